/*
 * Checks the unit price tool: computed unit prices cannot be edited, and the lower of the two is
 * coloured.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class UnitPriceFragmentTest extends AppTest {

    @Test
    public void theCheaperUnitPriceIsMarked() {
        start(false);
        open("finance_unitprice");
        click(R.id.finance_unitprice_a_unitprice);
        // The result field refuses focus, and clicking it leaves the keypad hidden.
        assertFalse(activity.findViewById(R.id.finance_unitprice_a_unitprice).requestFocus());
        assertEquals(View.GONE, activity.findViewById(R.id.keypad).getVisibility());
        type(R.id.finance_unitprice_a_price, "10");
        type(R.id.finance_unitprice_a_quantity, "4");
        type(R.id.finance_unitprice_b_price, "9");
        type(R.id.finance_unitprice_b_quantity, "3");
        assertEquals("2.5", text(R.id.finance_unitprice_a_unitprice));
        // 10/4 = 2.5 and 9/3 = 3.
        assertEquals("3", text(R.id.finance_unitprice_b_unitprice));
        // The lower price, A's 2.5, gets the marking colour.
        assertEquals(Color.parseColor("#198754"), ((TextView) activity.findViewById(R.id.finance_unitprice_a_unitprice)).getCurrentTextColor());
    }
}
