/*
 * Checks the power triangle tool: P and Q give S, the phase angle and the power factor. The test
 * then uses the share and duplicate buttons on the same results. The shared text is read from the
 * intent carried inside the next started activity.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PowerTriangleFragmentTest extends AppTest {

    @Test
    public void activeAndReactivePowerGiveTheRest() {
        start(false);
        open("elo_powertriangle");
        type(R.id.elo_powertriangle_P, "3");
        type(R.id.elo_powertriangle_Q, "4");
        // S = √(3² + 4²) = 5 and cos φ = P/S = 3/5.
        assertEquals("5", text(R.id.elo_powertriangle_S));
        assertEquals("53.1301", text(R.id.elo_powertriangle_fi)); // acos(3/5) in degrees
        assertEquals("0.6", text(R.id.elo_powertriangle_cosfi));

        click(R.id.btn_shareresult);
        // The started activity wraps the send intent in EXTRA_INTENT, so the shared text is read
        // from that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("POWER TRIANGLE\n\nActive power (P) = 3 W\nReactive power (Q) = 4 VAR\nApparent power (S) = 5 VA\n"
                + "Phase angle (φ) = 53.1301 °\nPower factor (cosφ) = 0.6\n", send.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.btn_duplicate);
        // Duplicating the tool confirms with a toast of the saved-tool string.
        assertEquals(activity.getString(R.string.progcalc_custom_tool_saved), ShadowToast.getTextOfLatestToast());
    }
}
