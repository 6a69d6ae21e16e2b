/*
 * Checks the voltage divider tool with equal resistors, and that the clear icon empties the
 * results.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class VoltageDividerFragmentTest extends AppTest {

    @Test
    public void equalResistorsHalveTheVoltage() {
        start(false);
        open("elo_voltagedivider");
        type(R.id.elo_voltagedivider_Vin, "10");
        type(R.id.elo_voltagedivider_R1, "1000");
        type(R.id.elo_voltagedivider_R2, "1000");
        // Vout = 10 · 1000/(1000 + 1000) = 5.
        assertEquals("5", text(R.id.elo_voltagedivider_Vout));
        assertEquals("50", text(R.id.elo_voltagedivider_Ptot)); // 25/1000 + 25/1000 W in mW
        assertEquals("", text(R.id.elo_voltagedivider_PRL)); // no load given

        // The clear icon in the navigation bar empties the computed fields as well as the inputs.
        click(R.id.navbar_default_clear_icon);
        assertEquals("", text(R.id.elo_voltagedivider_Vout));
    }
}
