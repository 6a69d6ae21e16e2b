/*
 * Checks all four counting modes of the combinations tool on one input, five items taken two at a
 * time, by flipping the repeat and order spinners in turn.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class AlgebraCombinationsFragmentTest extends AppTest {

    @Test
    public void permutationsAndCombinationsOfFiveTakenTwo() {
        start(false);
        open("math_algebra_combinations");
        // Both spinners start at item 0, which this test reads as order mattering and repetition
        // allowed; each later select leaves the other spinner as it was last set.
        type(R.id.math_algebra_combinations_num_total, "5");
        type(R.id.math_algebra_combinations_num_used, "2");
        // order matters, items may repeat: 5^2
        assertEquals("Permutations", text(R.id.math_algebra_combinations_type));
        assertEquals("25", text(R.id.math_algebra_combinations_result));
        // order matters, no repetition: 5!/3!
        select(R.id.math_algebra_combinations_spinner_repeat, 1);
        assertEquals("20", text(R.id.math_algebra_combinations_result));
        // order does not matter, no repetition: 5!/(2!·3!)
        select(R.id.math_algebra_combinations_spinner_order, 1);
        // The type label changes from Permutations to Combinations once order stops mattering.
        assertEquals("Combinations", text(R.id.math_algebra_combinations_type));
        assertEquals("10", text(R.id.math_algebra_combinations_result));
        // order does not matter, items may repeat: 6!/(2!·4!)
        select(R.id.math_algebra_combinations_spinner_repeat, 0);
        assertEquals("15", text(R.id.math_algebra_combinations_result));
    }
}
