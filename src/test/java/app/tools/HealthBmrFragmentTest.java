/*
 * Checks a 30-year-old at 180 cm and 80 kg: 10·80 + 6.25·180 − 5·30 + 5 = 1780.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class HealthBmrFragmentTest extends AppTest {

    @Test
    public void manOfThirtyAtModerateActivity() {
        start(false);
        open("health_bmr");
        type(R.id.health_bmr_metric_age, "30");
        type(R.id.health_bmr_metric_height, "180");
        type(R.id.health_bmr_metric_weight, "80");
        assertEquals("1780", text(R.id.health_bmr_metric_bmr));
        // The default lifestyle gives 1780 · 1.2 = 2136, and position 2 gives 1780 · 1.55 ≈ 2759.
        assertEquals("2136", text(R.id.health_bmr_metric_burn));
        select(R.id.health_bmr_metric_lifestyle, 2);
        assertEquals("2759", text(R.id.health_bmr_metric_burn));
    }
}
