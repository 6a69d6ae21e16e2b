/*
 * Checks that 1000 µH, that is 1 mH, at 1000 Hz gives a reactance of 6.2832, to four decimal
 * places.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class InductiveReactanceFragmentTest extends AppTest {

    @Test
    public void inductanceAndFrequencyGiveTheReactance() {
        start(false);
        open("elo_inductivereactance");
        type(R.id.elo_inductivereactance_L, "1000"); // µH
        type(R.id.elo_inductivereactance_f, "1000");
        assertEquals("6.2832", text(R.id.elo_inductivereactance_X)); // 2π · 1000 · 1E-3
    }
}
