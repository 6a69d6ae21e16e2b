/*
 * Checks a system of two linear equations solved for x and y.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class LinearEquationsFragmentTest extends AppTest {

    @Test
    public void solvesTwoEquations() {
        start(false);
        open("math_equations_2x2");
        // x + y = 3, x - y = 1 (empty a and b count as 1)
        type(R.id.math_equations_c1, "3");
        // Adding the two equations gives 2x = 4, so x = 2, and then y = 3 − 2 = 1.
        type(R.id.math_equations_b2, "-1");
        type(R.id.math_equations_c2, "1");
        assertEquals("2", text(R.id.math_equations_x));
        assertEquals("1", text(R.id.math_equations_y));
    }
}
