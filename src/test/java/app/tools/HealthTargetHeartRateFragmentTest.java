/*
 * Checks the target heart rate at age 40 with a resting rate of 60, which gives a reserve of 220 −
 * 40 − 60 = 120.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class HealthTargetHeartRateFragmentTest extends AppTest {

    @Test
    public void karvonenRate() {
        start(false);
        open("health_targetheartrate");
        type(R.id.health_targetheartrate_age, "40");
        type(R.id.health_targetheartrate_restingrate, "60");
        // The default intensity gives 60 + 0.55 · 120 = 126, and position 2 gives 60 + 0.75 · 120
        // = 150.
        assertEquals("126", text(R.id.health_targetheartrate_result));
        select(R.id.health_targetheartrate_intensity, 2);
        assertEquals("150", text(R.id.health_targetheartrate_result));
    }
}
