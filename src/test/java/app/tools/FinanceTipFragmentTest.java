/*
 * Checks that a 20% tip on a bill of 50 is 10, which makes 60 in all, or 30 for each of two
 * people.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class FinanceTipFragmentTest extends AppTest {

    @Test
    public void billTipAndPeopleGiveTheShares() {
        start(false);
        open("finance_tip");
        type(R.id.finance_tip_bill, "50");
        type(R.id.finance_tip_people, "2");
        type(R.id.finance_tip_percent, "20");
        assertEquals("10", text(R.id.finance_tip_tip));
        assertEquals("60", text(R.id.finance_tip_total));
        assertEquals("30", text(R.id.finance_tip_person));
    }
}
