/*
 * Checks the quadratic tool for two real roots, and for an equation with none, where both root
 * fields stay empty.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class QuadraticFragmentTest extends AppTest {

    @Test
    public void twoRealRoots() {
        start(false);
        open("math_equations_quadratic");
        type(R.id.math_equations_a, "1");
        type(R.id.math_equations_b, "-3");
        type(R.id.math_equations_c, "2");
        assertEquals("2", text(R.id.math_equations_x1));
        // x² − 3x + 2: √(9 − 8) = 1, so x1 = (3 + 1)/2 = 2 and x2 = (3 − 1)/2 = 1.
        assertEquals("1", text(R.id.math_equations_x2));
    }

    @Test
    public void noRealRootsLeavesBothEmpty() {
        start(false);
        open("math_equations_quadratic");
        // a is left untyped; with b = 0 and c = 1 the discriminant 0 − 4a·1 is negative for any
        // positive a.
        type(R.id.math_equations_b, "0");
        type(R.id.math_equations_c, "1");
        assertEquals("", text(R.id.math_equations_x1));
        assertEquals("", text(R.id.math_equations_x2));
    }
}
