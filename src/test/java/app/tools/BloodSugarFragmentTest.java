/*
 * Converts blood glucose both ways; the expected values fit a factor of 18: 5.5 mmol/L × 18 = 99
 * mg/dL, and 180 mg/dL / 18 = 10 mmol/L.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class BloodSugarFragmentTest extends AppTest {

    @Test
    public void mmolToMgAndBack() {
        start(false);
        open("health_bloodsugar");
        type(R.id.health_bloodsugar_mmolL, "5.5");
        assertEquals("99", text(R.id.health_bloodsugar_mgdL));
        type(R.id.health_bloodsugar_mgdL, "180");
        assertEquals("10", text(R.id.health_bloodsugar_mmolL));
    }
}
