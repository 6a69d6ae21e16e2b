/*
 * Checks the adjustable regulator tool: R1 240 and R2 720 give an output of 5 V.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class VoltageRegulatorFragmentTest extends AppTest {

    @Test
    public void resistorsSetTheOutputVoltage() {
        start(false);
        open("elo_voltageregulator");
        type(R.id.elo_voltageregulator_R1, "240");
        type(R.id.elo_voltageregulator_R2, "720");
        assertEquals("5", text(R.id.elo_voltageregulator_Vout)); // 1.25 * (1 + 720/240)
    }
}
