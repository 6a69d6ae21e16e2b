/*
 * Checks simple and compound interest over two periods, using two separate input groups of the
 * same tool.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class FinanceInterestFragmentTest extends AppTest {

    @Test
    public void simpleAndCompoundInterestOverTwoYears() {
        start(false);
        open("finance_interest");
        type(R.id.finance_interest_simple_initial, "1000");
        type(R.id.finance_interest_simple_rate, "5");
        type(R.id.finance_interest_simple_period, "2");
        // Simple interest: 1000 · 5% · 2 = 100, which is added to the 1000 to give 1100.
        assertEquals("1100", text(R.id.finance_interest_simple_final));
        assertEquals("100", text(R.id.finance_interest_simple_interest));

        type(R.id.finance_interest_compound_initial, "1000");
        type(R.id.finance_interest_compound_rate, "10");
        type(R.id.finance_interest_compound_period, "2");
        // Compound interest: 1000 · 1.1² = 1210, so 210 of it is interest.
        assertEquals("1210", text(R.id.finance_interest_compound_final));
        assertEquals("210", text(R.id.finance_interest_compound_interest));
    }
}
