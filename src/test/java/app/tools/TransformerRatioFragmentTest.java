/*
 * Checks the transformer tool: two voltages give the turns ratio, and that ratio with N2 gives N1.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class TransformerRatioFragmentTest extends AppTest {

    @Test
    public void voltagesGiveTheRatioAndTheTurns() {
        start(false);
        open("elo_transformerratio");
        type(R.id.elo_transformerratio_V1, "230");
        type(R.id.elo_transformerratio_V2, "23");
        assertEquals("10", text(R.id.elo_transformerratio_ratio));
        type(R.id.elo_transformerratio_N2, "50");
        // N1 = N2 · ratio = 50 · 10.
        assertEquals("500", text(R.id.elo_transformerratio_N1));
    }
}
