/*
 * Checks the returns when 1000 grows to 1210 over two periods.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class FinanceRoiFragmentTest extends AppTest {

    @Test
    public void gainOverTwoYears() {
        start(false);
        open("finance_roi");
        type(R.id.finance_roi_initial, "1000");
        type(R.id.finance_roi_final, "1210");
        type(R.id.finance_roi_period, "2");
        assertEquals("210", text(R.id.finance_roi_totalgain));
        assertEquals("21", text(R.id.finance_roi_totalroi));
        // The total of 21% split evenly gives 10.5 per period. Compounded, it gives √1.21 − 1 =
        // 10% per period.
        assertEquals("10.5", text(R.id.finance_roi_simple));
        assertEquals("10", text(R.id.finance_roi_compound));
    }
}
