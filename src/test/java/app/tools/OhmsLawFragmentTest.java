/*
 * Checks Ohm's law: two entered quantities give the other two in their chosen units. Share must
 * carry all four values, and clear must empty them.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class OhmsLawFragmentTest extends AppTest {

    @Test
    public void twoEntriesGiveTheOtherTwoInTheirUnits() {
        start(false);
        open("elo_ohmslaw");
        type(R.id.elo_ohmslaw_V, "10");
        type(R.id.elo_ohmslaw_I, "2");
        // R = 10 / 2 = 5 Ω and P = 10 · 2 = 20 W.
        assertEquals("5", text(R.id.elo_ohmslaw_R));
        assertEquals("20", text(R.id.elo_ohmslaw_P));

        select(R.id.elo_ohmslaw_P_unit, 4); // mW
        // Position 4 of the power unit spinner shows the same 20 W as 20000 mW.
        assertEquals("20000", text(R.id.elo_ohmslaw_P));
    }

    @Test
    public void shareHandsOnTheValues() {
        start(false);
        open("elo_ohmslaw");
        type(R.id.elo_ohmslaw_V, "12");
        type(R.id.elo_ohmslaw_R, "4");
        click(R.id.btn_shareresult);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // I = 12 / 4 = 3 A and P = 12 · 3 = 36 W. Only the start of the text is checked, so lines
        // after Power may follow.
        assertTrue(text, text.startsWith("OHM'S LAW\n\nVoltage (V) = 12 V\nCurrent (I) = 3 A\nResistance (R) = 4 Ω\nPower (P) = 36 W"));
    }

    @Test
    public void clearEmptiesEveryField() {
        start(false);
        open("elo_ohmslaw");
        type(R.id.elo_ohmslaw_V, "10");
        type(R.id.elo_ohmslaw_I, "2");
        click(R.id.navbar_default_clear_icon);
        // Both a computed field and a typed one must be empty after clear.
        assertEquals("", text(R.id.elo_ohmslaw_R));
        assertEquals("", text(R.id.elo_ohmslaw_V));
    }
}
