/*
 * Checks the series resistor for three LEDs of 2 V at 20 mA on a 12 V supply, together with the
 * power in the resistor and in each LED.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class LedResistorFragmentTest extends AppTest {

    @Test
    public void supplyLedAndCurrentGiveTheResistor() {
        start(false);
        open("elo_ledresistor");
        type(R.id.elo_ledresistor_Vcc, "12");
        type(R.id.elo_ledresistor_Vf, "2");
        type(R.id.elo_ledresistor_n, "3");
        type(R.id.elo_ledresistor_If, "20"); // mA
        // The three LEDs drop 6 V in all, which leaves 6 V across the resistor.
        assertEquals("300", text(R.id.elo_ledresistor_R)); // (12 - 3·2) / 0.02
        assertEquals("120", text(R.id.elo_ledresistor_Pr)); // 300 · 0.02² W in mW
        assertEquals("40", text(R.id.elo_ledresistor_Pd)); // 2 · 0.02 W in mW
    }
}
