/*
 * Checks the percentage change tool in both directions, with the same initial value and change
 * amount.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class PercentFragmentTest extends AppTest {

    @Test
    public void increaseThenDecrease() {
        start(false);
        open("math_algebra_percent");
        type(R.id.math_algebra_percent_initial_value, "50");
        type(R.id.math_algebra_percent_change_value, "10");
        // 10 on 50 is 10/50 = 20 %; the final value is 50 + 10 = 60, which is 120 % of the initial
        // value.
        assertEquals("20", text(R.id.math_algebra_percent_change_percent));
        assertEquals("60", text(R.id.math_algebra_percent_final_value));
        assertEquals("120", text(R.id.math_algebra_percent_final_percent));

        // Index 1 turns the change into a decrease: the change stays 20 %, the final value is 50 −
        // 10 = 40, which is 80 % of the start.
        select(R.id.math_algebra_percent_change_type, 1);
        assertEquals("20", text(R.id.math_algebra_percent_change_percent));
        assertEquals("40", text(R.id.math_algebra_percent_final_value));
        assertEquals("80", text(R.id.math_algebra_percent_final_percent));
    }
}
