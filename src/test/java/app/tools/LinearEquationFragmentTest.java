/*
 * Checks that 2x − 6 = 0 solves to x = 3, and that share, save-a-copy and clear all work on this
 * tool.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LinearEquationFragmentTest extends AppTest {

    @Test
    public void solvesSharesSavesAndClears() {
        start(false);
        open("math_equations_linear");
        type(R.id.math_equations_a, "2");
        type(R.id.math_equations_b, "-6");
        assertEquals("3", text(R.id.math_equations_x));

        click(R.id.btn_shareresult);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is matched in full: the upper-cased title, the equation with its sign,
        // and then the root, with a blank line between each block.
        assertEquals("LINEAR EQUATION\n\n2x - 6 = 0\n\nx = 3\n", send.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.btn_duplicate);
        assertEquals(activity.getString(R.string.progcalc_custom_tool_saved), ShadowToast.getTextOfLatestToast());

        click(R.id.navbar_default_clear_icon);
        // Clear must empty both the typed coefficient and the computed result.
        assertEquals("", text(R.id.math_equations_a));
        assertEquals("", text(R.id.math_equations_x));
    }
}
