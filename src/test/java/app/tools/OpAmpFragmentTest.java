/*
 * Checks the operational amplifier tool: with Vin 1, Vout 11 and R1 10000 typed, the gain shows as
 * Vout/Vin = 11/1 = 11 and the second resistor field is filled in from that gain and R1.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class OpAmpFragmentTest extends AppTest {

    @Test
    public void nonInvertingGainAndR2() {
        start(false);
        open("elo_operationalamplifier");
        type(R.id.elo_operationalamplifier_Vin, "1");
        type(R.id.elo_operationalamplifier_Vout, "11");
        type(R.id.elo_operationalamplifier_R1, "10000");
        assertEquals("11", text(R.id.elo_operationalamplifier_Gain));
        assertEquals("1000", text(R.id.elo_operationalamplifier_R2)); // 10000 / (11 - 1)
    }
}
