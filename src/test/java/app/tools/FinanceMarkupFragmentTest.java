/*
 * Checks that a cost of 80 and revenue of 100 give a profit of 20, a margin of 20/100 = 20% and a
 * markup of 20/80 = 25%.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class FinanceMarkupFragmentTest extends AppTest {

    @Test
    public void costAndRevenueGiveMarginAndMarkup() {
        start(false);
        open("finance_markup");
        type(R.id.finance_markup_cost, "80");
        type(R.id.finance_markup_revenue, "100");
        assertEquals("20", text(R.id.finance_markup_profit));
        assertEquals("20", text(R.id.finance_markup_margin));
        assertEquals("25", text(R.id.finance_markup_markup));
    }
}
