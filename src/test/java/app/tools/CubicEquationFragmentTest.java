/*
 * Solves three cubics with the leading coefficient left at the tool's default: one with three
 * distinct real roots, one with a real root and a complex pair, and one with a triple root.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class CubicEquationFragmentTest extends AppTest {

    @Test
    public void threeRealRootsThenAComplexPair() {
        start(false);
        open("math_equations_cubic");
        // x³ - 6x² + 11x - 6 = (x - 1)(x - 2)(x - 3)
        type(R.id.math_equations_b, "-6");
        type(R.id.math_equations_c, "11");
        type(R.id.math_equations_d, "-6");
        // The three distinct roots are expected in the order 3, 1, 2.
        assertEquals("3", text(R.id.math_equations_x1));
        assertEquals("1", text(R.id.math_equations_x2));
        assertEquals("2", text(R.id.math_equations_x3));

        // x³ - 1 = 0: 1 and -1/2 ± i·√3/2
        type(R.id.math_equations_b, "0");
        type(R.id.math_equations_c, "0");
        type(R.id.math_equations_d, "-1");
        assertEquals("1", text(R.id.math_equations_x1));
        // A complex root is written as the real part, then + or − i × the imaginary part, here
        // √3/2 ≈ 0.866025.
        assertEquals("-0.5 + i × 0.866025", text(R.id.math_equations_x2));
        assertEquals("-0.5 - i × 0.866025", text(R.id.math_equations_x3));

        // (x - 1)³ = x³ - 3x² + 3x - 1: one triple root
        type(R.id.math_equations_b, "-3");
        type(R.id.math_equations_c, "3");
        type(R.id.math_equations_d, "-1");
        assertEquals("1", text(R.id.math_equations_x1));
        // A triple root fills only x1, and x2 and x3 stay empty.
        assertEquals("", text(R.id.math_equations_x2));
        assertEquals("", text(R.id.math_equations_x3));
    }
}
