package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class WireResistivityFragmentTest extends AppTest {

    @Test
    public void copperWireGivesResistanceAndConductance() {
        start(false);
        open("elo_wireresistivity");
        assertEquals("16.8", text(R.id.elo_wireresistivity_resistivity)); // copper, nΩm
        type(R.id.elo_wireresistivity_length, "10"); // m
        type(R.id.elo_wireresistivity_area, "2"); // mm²
        assertEquals("0.084", text(R.id.elo_wireresistivity_resistance)); // 1.68E-8 · 10 / 2E-6
        assertEquals("11.9", text(R.id.elo_wireresistivity_conductance)); // 5.95E7 · 2E-6 / 10
    }

    /** A typed conductivity gives its reciprocal, not a value rounded away in base units. */
    @Test
    public void conductivityGivesResistivity() {
        start(false);
        open("elo_wireresistivity");
        type(R.id.elo_wireresistivity_conductivity, "0.003"); // MS/m
        assertEquals("333333.3333", text(R.id.elo_wireresistivity_resistivity).replace(",", "")); // nΩm
    }
}
