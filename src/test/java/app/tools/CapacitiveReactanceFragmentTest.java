/*
 * Checks the capacitive-reactance tool with 1 µF at 50 Hz, reading the reactance it shows rounded
 * to four decimals.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class CapacitiveReactanceFragmentTest extends AppTest {

    @Test
    public void capacitanceAndFrequencyGiveTheReactance() {
        start(false);
        open("elo_capacitivereactance");
        type(R.id.elo_capacitivereactance_C, "1"); // µF
        type(R.id.elo_capacitivereactance_f, "50");
        assertEquals("3183.0989", text(R.id.elo_capacitivereactance_X)); // 1 / (2π · 50 · 1E-6)
    }
}
