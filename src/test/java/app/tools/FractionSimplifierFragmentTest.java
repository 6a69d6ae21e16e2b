/*
 * Checks that 6/4 is reduced by its common factor 2 to 3 / 2, and is also shown as the decimal
 * 1.5.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class FractionSimplifierFragmentTest extends AppTest {

    @Test
    public void simplifies() {
        start(false);
        open("math_algebra_fractionsimplifier");
        type(R.id.math_algebra_fractionsimplifier_left, "6");
        type(R.id.math_algebra_fractionsimplifier_right, "4");
        assertEquals("3 / 2", text(R.id.math_algebra_fractionsimplifier_simple));
        assertEquals("1.5", text(R.id.math_algebra_fractionsimplifier_decimal));
    }
}
