/*
 * Checks monthly payments on a loan of 10000 at 12%, with the term given in years, given in
 * months, and at a zero rate.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class FinanceLoanFragmentTest extends AppTest {

    /**
     * Selects the term unit before typing. Index 0 reads the term as years and index 1 as months,
     * as the expected term_months values show.
     */
    private void loan(int unit, String term) {
        start(false);
        open("finance_loan");
        select(R.id.finance_loan_term_unit, unit);
        type(R.id.finance_loan_amount, "10000");
        type(R.id.finance_loan_rate, "12");
        type(R.id.finance_loan_term, term);
    }

    @Test
    public void termInYears() {
        loan(0, "1");
        assertEquals("12", text(R.id.finance_loan_term_months));
        // At 1% a month, 10000 · 0.01 / (1 − 1.01^−12) ≈ 888.49, and twelve payments total
        // 10661.88.
        assertEquals("888.49", text(R.id.finance_loan_monthly));
        assertEquals("10661.88", text(R.id.finance_loan_total));
        assertEquals("661.88", text(R.id.finance_loan_interest));
    }

    @Test
    public void termInMonths() {
        loan(1, "24");
        assertEquals("24", text(R.id.finance_loan_term_months));
        assertEquals("470.73", text(R.id.finance_loan_monthly));
        assertEquals("11297.52", text(R.id.finance_loan_total));
        assertEquals("1297.52", text(R.id.finance_loan_interest));
    }

    @Test
    public void interestFreeLoanSplitsTheAmount() {
        loan(0, "1");
        type(R.id.finance_loan_rate, "0");
        // With no interest the amount is split evenly: 10000 / 12 ≈ 833.33. The expected total of
        // 9999.96 equals 12 · 833.33.
        assertEquals("833.33", text(R.id.finance_loan_monthly));
        assertEquals("9999.96", text(R.id.finance_loan_total));
    }
}
