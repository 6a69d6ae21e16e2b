/*
 * Checks decimal-to-fraction conversion in lowest terms and with its sign: 0.75 = 75/100 = 3/4,
 * and −1.125 = −9/8, with the minus sign on the numerator.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class DecimalToFractionFragmentTest extends AppTest {

    @Test
    public void converts() {
        start(false);
        open("math_algebra_decimaltofraction");
        type(R.id.math_algebra_decimaltofraction_decimal, "0.75");
        assertEquals("3 / 4", text(R.id.math_algebra_decimaltofraction_fraction));
        type(R.id.math_algebra_decimaltofraction_decimal, "-1.125");
        assertEquals("-9 / 8", text(R.id.math_algebra_decimaltofraction_fraction));
    }
}
