package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class ThreeByThreeEquationsFragmentTest extends AppTest {

    @Test
    public void solvesThreeEquations() {
        start(false);
        open("math_equations_3x3");
        // 2x + y + z = 4, x + 3y + z = 5, x + y + 4z = 6 (empty a, b, c count as 1)
        type(R.id.math_equations_a1, "2");
        type(R.id.math_equations_d1, "4");
        type(R.id.math_equations_b2, "3");
        type(R.id.math_equations_d2, "5");
        type(R.id.math_equations_c3, "4");
        type(R.id.math_equations_d3, "6");
        assertEquals("1", text(R.id.math_equations_x));
        assertEquals("1", text(R.id.math_equations_y));
        assertEquals("1", text(R.id.math_equations_z));
    }

    @Test
    public void singularSystem() {
        start(false);
        open("math_equations_3x3");
        // the last two rows are both x + y + z: the determinant is 0
        type(R.id.math_equations_a1, "2");
        assertEquals("Infinitely many solutions", text(R.id.math_equations_x));
        // x + y + z = 1 and x + y + z = 0 contradict: no solution, nothing shown
        type(R.id.math_equations_d2, "1");
        assertEquals("", text(R.id.math_equations_x));
        assertEquals("", text(R.id.math_equations_y));
        assertEquals("", text(R.id.math_equations_z));
    }
}
