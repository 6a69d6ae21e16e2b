/*
 * Checks the arithmetic, geometric and harmonic means, first for two rows and then after a third
 * row is added.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TableLayout;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class AverageFragmentTest extends AppTest {

    /** Types into the value field of a row the tool added (the newest row is on top). */
    private void typeRow(TableLayout table, int row, String text) {
        type((EditText) table.getChildAt(row).findViewById(R.id.field_input), text);
    }

    @Test
    public void meansOfTwoValuesThenOfThree() {
        start(false);
        open("math_algebra_average");
        TableLayout table = activity.findViewById(R.id.math_algebra_average_fields);
        typeRow(table, 0, "2");
        typeRow(table, 1, "8");
        // For 2 and 8: (2 + 8)/2 = 5, √16 = 4, and 2/(1/2 + 1/8) = 3.2.
        assertEquals("5", text(R.id.math_algebra_average_arithmetic));
        assertEquals("4", text(R.id.math_algebra_average_geometric));
        assertEquals("3.2", text(R.id.math_algebra_average_harmonic));

        // The new row goes on top, so row 0 now takes the third value while 2 and 8 move down.
        click(R.id.math_algebra_average_add);
        typeRow(table, 0, "4");
        // For 2, 8 and 4: 14/3 ≈ 4.6667, ∛64 = 4, and 3/(1/2 + 1/8 + 1/4) = 3/0.875 ≈ 3.4286.
        assertEquals("4.6667", text(R.id.math_algebra_average_arithmetic));
        assertEquals("4", text(R.id.math_algebra_average_geometric));
        assertEquals("3.4286", text(R.id.math_algebra_average_harmonic));
    }
}
