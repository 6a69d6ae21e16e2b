/*
 * Checks the delta-to-wye resistor conversion: three delta resistances typed through the shared
 * AppTest helpers give each wye resistance as the product of two of them over their sum.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class YdTransformFragmentTest extends AppTest {

    @Test
    public void deltaGivesTheWye() {
        start(false);
        open("elo_ydtransform");
        type(R.id.elo_ydtransform_R1, "10");
        type(R.id.elo_ydtransform_R2, "20");
        type(R.id.elo_ydtransform_R3, "30");
        // The sum is 10 + 20 + 30 = 60, so 200 / 60 shows as 3.3333, which is four decimals.
        assertEquals("3.3333", text(R.id.elo_ydtransform_Ra)); // 10·20 / 60
        assertEquals("10", text(R.id.elo_ydtransform_Rb)); // 20·30 / 60
        assertEquals("5", text(R.id.elo_ydtransform_Rc)); // 10·30 / 60
    }
}
