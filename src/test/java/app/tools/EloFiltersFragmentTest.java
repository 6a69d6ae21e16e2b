/*
 * Checks the cutoff frequency for the RC, RL and LC cases. Each test starts the app afresh, and
 * each result is expected to four decimal places.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class EloFiltersFragmentTest extends AppTest {

    @Test
    public void rcCutoff() {
        start(false);
        open("elo_filters");
        type(R.id.elo_filters_R, "1000");
        type(R.id.elo_filters_C, "1"); // µF
        assertEquals("159.1549", text(R.id.elo_filters_fc)); // 1 / (2π · 1000 · 1E-6)
    }

    @Test
    public void rlCutoffOfAHighPass() {
        start(false);
        open("elo_filters");
        // Position 1 on both the pass and the filter spinner gives the high-pass RL case the test
        // is named for.
        select(R.id.elo_filters_spinner_pass, 1);
        select(R.id.elo_filters_spinner_filter, 1);
        type(R.id.elo_filters_R, "1000");
        type(R.id.elo_filters_L, "1000"); // µH
        assertEquals("159154.9431", text(R.id.elo_filters_fc)); // 1000 / (2π · 1E-3)
    }

    @Test
    public void lcCutoff() {
        start(false);
        open("elo_filters");
        // Position 2 of the filter spinner gives the LC case, and R is left empty.
        select(R.id.elo_filters_spinner_filter, 2);
        type(R.id.elo_filters_L, "1000"); // µH
        type(R.id.elo_filters_C, "1"); // µF
        assertEquals("5032.9212", text(R.id.elo_filters_fc)); // 1 / (2π · √(1E-3 · 1E-6))
    }
}
