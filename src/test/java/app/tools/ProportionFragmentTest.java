/*
 * Checks the proportion tool in its direct mode and, after switching the spinner, its inverse
 * mode.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class ProportionFragmentTest extends AppTest {

    @Test
    public void directThenInverse() {
        start(false);
        open("math_algebra_proportion");
        type(R.id.math_algebra_proportion_a, "2");
        type(R.id.math_algebra_proportion_b, "4");
        type(R.id.math_algebra_proportion_x, "3");
        // Direct: a/b = x/y, so y = 3·4/2 = 6.
        assertEquals("6", text(R.id.math_algebra_proportion_y));

        select(R.id.math_algebra_proportion_spinner, 1);
        assertEquals("a × b ＝ x × y", text(R.id.math_algebra_proportion_formula));
        // Inverse: y = a·b/x = 8/3 = 2.6667, shown to four decimals.
        assertEquals("2.6667", text(R.id.math_algebra_proportion_y));
    }
}
