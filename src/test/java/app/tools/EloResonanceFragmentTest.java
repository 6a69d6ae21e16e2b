/*
 * Checks that 1 µF and 1000 µH give a resonant frequency of 5032.9212, the same value the LC
 * filter test expects for these parts.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class EloResonanceFragmentTest extends AppTest {

    @Test
    public void capacitanceAndInductanceGiveTheFrequency() {
        start(false);
        open("elo_resonance");
        type(R.id.elo_resonance_C, "1"); // µF
        type(R.id.elo_resonance_L, "1000"); // µH
        assertEquals("5032.9212", text(R.id.elo_resonance_f)); // 1 / (2π · √(1E-3 · 1E-6))
    }
}
