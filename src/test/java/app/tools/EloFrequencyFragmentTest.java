/*
 * Checks that 1000 Hz at 340 m/s gives a period of 1/1000 s, a wavelength of 340/1000 m, and the
 * table entries for the second harmonic.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class EloFrequencyFragmentTest extends AppTest {

    @Test
    public void frequencyAndSpeedGivePeriodWavelengthAndHarmonics() {
        start(false);
        open("elo_frequency");
        type(R.id.elo_frequency_frequency, "1000");
        type(R.id.elo_frequency_speed, "340");
        assertEquals("0.001", text(R.id.elo_frequency_period));
        assertEquals("0.34", text(R.id.elo_frequency_wavelength));
        // The second row doubles the frequency, which halves the wavelength: 340 / 2000 = 0.17.
        assertEquals("2000", text(R.id.elo_frequency_table_f_2));
        assertEquals("0.17", text(R.id.elo_frequency_table_w_2));
    }
}
