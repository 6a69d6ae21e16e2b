/*
 * Checks the ideal weight for a height of 180 cm, which is about 70.87 in, or 10.87 in over 5 ft.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class IdealWeightFragmentTest extends AppTest {

    @Test
    public void manOf180cmByDevineAndRobinson() {
        start(false);
        open("health_idealweight");
        type(R.id.health_idealweight_metric_height, "180");
        // 50 + 2.3 · 10.87 ≈ 75. The range runs from 18.5 · 1.8² ≈ 59.9 to 25 · 1.8² = 81.
        assertEquals("75", text(R.id.health_idealweight_metric_weight));
        assertEquals("59.9", text(R.id.health_idealweight_metric_minweight));
        assertEquals("81", text(R.id.health_idealweight_metric_maxweight));
        select(R.id.health_idealweight_metric_formula, 2);
        // Formula position 2 gives 52 + 1.9 · 10.87 ≈ 72.65, which is expected as 72.6.
        assertEquals("72.6", text(R.id.health_idealweight_metric_weight));
    }
}
