/*
 * Checks the matrix tool: a 2×2 product and a determinant are read from the result dialog, and an
 * operation on matrices of unequal size is refused.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.TextView;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MatrixFragmentTest extends AppTest {

    /**
     * Fills matrix a or b: sets spinner position 1 for rows and columns, then types the cells in
     * the order 1x1, 1x2, 2x1, 2x2.
     */
    private void twoByTwo(String m, String... cells) {
        boolean a = m.equals("a");
        select(a ? R.id.math_matrix_a_spinner_rows : R.id.math_matrix_b_spinner_rows, 1);
        select(a ? R.id.math_matrix_a_spinner_columns : R.id.math_matrix_b_spinner_columns, 1);
        type(a ? R.id.math_matrix_a_1x1 : R.id.math_matrix_b_1x1, cells[0]);
        type(a ? R.id.math_matrix_a_1x2 : R.id.math_matrix_b_1x2, cells[1]);
        type(a ? R.id.math_matrix_a_2x1 : R.id.math_matrix_b_2x1, cells[2]);
        type(a ? R.id.math_matrix_a_2x2 : R.id.math_matrix_b_2x2, cells[3]);
    }

    /**
     * Returns the scroll text inside the latest alert dialog, which is where the result is read.
     */
    private String result() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.view_alert_scroll_text)).getText().toString();
    }

    @Test
    public void productAndDeterminant() {
        start(false);
        open("math_matrix");
        twoByTwo("a", "1", "2", "3", "4");
        twoByTwo("b", "5", "6", "7", "8");
        select(R.id.math_matrix_operation, 1);
        click(R.id.math_matrix_calculate);
        // The product is 1·5 + 2·7 = 19, 1·6 + 2·8 = 22, 3·5 + 4·7 = 43 and 3·6 + 4·8 = 50, with
        // each cell padded to a width of three.
        assertEquals(" 19  22\n 43  50", result());

        select(R.id.math_matrix_operation, 4);
        click(R.id.math_matrix_calculate);
        // Position 4 gives the determinant of A: 1·4 − 2·3 = −2.
        assertEquals("|A| = -2", result());
    }

    @Test
    public void mismatchedSizesAreRefused() {
        start(false);
        open("math_matrix");
        twoByTwo("a", "1", "2", "3", "4");
        select(R.id.math_matrix_operation, 2);
        // Only A was filled and resized; B is left untouched, so operation 2 must be refused.
        click(R.id.math_matrix_calculate);
        assertEquals("Matrices A and B must have the same size", ShadowToast.getTextOfLatestToast());
        // The latest dialog must not contain the result text view.
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.view_alert_scroll_text));
    }
}
