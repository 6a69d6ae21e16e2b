/*
 * Checks the ADC tool: with 8 bits of resolution and a 0 to 5.12 V reference, the digital value
 * 100 must map to 2000 mV.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class EloAdcFragmentTest extends AppTest {

    @Test
    public void digitalValueGivesTheAnalogValue() {
        start(false);
        open("elo_adc");
        type(R.id.elo_adc_resolution, "8");
        type(R.id.elo_adc_reference_low, "0");
        type(R.id.elo_adc_reference_high, "5.12");
        type(R.id.elo_adc_values_digital, "100");
        // Eight bits give 2^8 = 256 levels.
        assertEquals("256", text(R.id.elo_adc_levels_number));
        assertEquals("20", text(R.id.elo_adc_levels_voltage)); // 5.12 / 256 V in mV
        assertEquals("2000", text(R.id.elo_adc_values_analog)); // 100 · 20 mV
        // The range is one level wide, from 2000 mV up to 2000 + 20.
        assertEquals("2000 - 2020", text(R.id.elo_adc_values_inputrange));
    }
}
