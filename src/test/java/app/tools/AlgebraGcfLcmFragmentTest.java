package app.tools;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TableLayout;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class AlgebraGcfLcmFragmentTest extends AppTest {

    /** Types into the value field of a row the tool added (the newest row is on top). */
    private void typeRow(TableLayout table, int row, String text) {
        type((EditText) table.getChildAt(row).findViewById(R.id.field_input), text);
    }

    @Test
    public void gcfAndLcmOfThreeValues() {
        start(false);
        open("math_algebra_gcflcm");
        TableLayout table = activity.findViewById(R.id.math_algebra_gcflcm_fields);
        typeRow(table, 0, "4");
        typeRow(table, 1, "6");
        assertEquals("2", text(R.id.math_algebra_gcflcm_gcf));
        assertEquals("12", text(R.id.math_algebra_gcflcm_lcm));

        click(R.id.math_algebra_gcflcm_add);
        typeRow(table, 0, "10");
        assertEquals("2", text(R.id.math_algebra_gcflcm_gcf));
        assertEquals("60", text(R.id.math_algebra_gcflcm_lcm));
    }

    /** Two values whose product passes the long range still give their LCM. */
    @Test
    public void lcmOfLargeValues() {
        start(false);
        open("math_algebra_gcflcm");
        TableLayout table = activity.findViewById(R.id.math_algebra_gcflcm_fields);
        typeRow(table, 0, "6000000000");
        typeRow(table, 1, "4000000000");
        assertEquals("12000000000", text(R.id.math_algebra_gcflcm_lcm).replaceAll("[^0-9]", ""));
    }

    /** Back from another tool, the tool's new fields are the ones it computes from. */
    @Test
    public void computesAgainAfterGoingBack() {
        start(false);
        open("math_algebra_gcflcm");
        open("other_date");
        activity.onBackPressed();
        idle();
        TableLayout table = activity.findViewById(R.id.math_algebra_gcflcm_fields);
        typeRow(table, 0, "4");
        typeRow(table, 1, "6");
        assertEquals("12", text(R.id.math_algebra_gcflcm_lcm));
    }
}
