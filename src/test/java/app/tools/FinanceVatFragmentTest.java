/*
 * Checks VAT at 20%, both added to a net price and taken out of a gross one.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class FinanceVatFragmentTest extends AppTest {

    @Test
    public void vatIsAddedToTheNetPrice() {
        start(false);
        open("finance_vat");
        type(R.id.finance_vat_amount, "100");
        type(R.id.finance_vat_percent, "20");
        // Adding VAT: 100 · 20% = 20, which makes 120 in all.
        assertEquals("20", text(R.id.finance_vat_vat));
        assertEquals("120", text(R.id.finance_vat_final));
    }

    @Test
    public void vatIsExtractedFromTheGrossPrice() {
        start(false);
        open("finance_vat");
        // Spinner position 1 switches to extracting VAT: 120 / 1.2 = 100 net, which leaves 20 of
        // VAT.
        select(R.id.finance_vat_spinner, 1);
        type(R.id.finance_vat_amount, "120");
        type(R.id.finance_vat_percent, "20");
        assertEquals("20", text(R.id.finance_vat_vat));
        assertEquals("100", text(R.id.finance_vat_final));
    }
}
