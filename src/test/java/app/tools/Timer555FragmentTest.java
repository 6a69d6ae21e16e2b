/*
 * Checks the 555 timer tool in its monostable mode, and after switching the spinner, its astable
 * mode. In each mode, the test also checks which result rows are shown.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class Timer555FragmentTest extends AppTest {

    @Test
    public void monostablePulseIsElevenTenthsOfRC() {
        start(false);
        open("elo_555timer");
        // In the starting mode, the frequency row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.elo_555timer_line_f).getVisibility());
        type(R.id.elo_555timer_R1, "10000");
        type(R.id.elo_555timer_C1, "100"); // µF
        assertEquals("1.1", text(R.id.elo_555timer_T)); // 1.1 · 10000 · 1E-4 s
    }

    @Test
    public void astableGivesFrequencyAndDutyCycle() {
        start(false);
        open("elo_555timer");
        // Index 1 selects astable mode, which shows the duty cycle row.
        select(R.id.elo_555timer_spinner, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.elo_555timer_line_Duty).getVisibility());
        type(R.id.elo_555timer_R1, "1000");
        type(R.id.elo_555timer_R2, "10000");
        type(R.id.elo_555timer_C1, "0.01"); // µF
        // R1 + 2R2 = 1000 + 20000 = 21000 Ω, and 0.01 µF = 1E-8 F.
        assertEquals("6869.9764", text(R.id.elo_555timer_f)); // 1 / (ln2 · 1E-8 · 21000)
        // Duty = (R1 + R2)/(R1 + 2R2).
        assertEquals("52.381", text(R.id.elo_555timer_Duty)); // 11000 / 21000 · 100
    }
}
