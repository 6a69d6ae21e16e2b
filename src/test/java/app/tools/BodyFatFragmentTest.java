/*
 * Estimates body fat from age, height and weight: 81 kg at 1.80 m is a BMI of 25, and 1.2·25 +
 * 0.23·30 − 10.8 − 5.4 = 20.7.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class BodyFatFragmentTest extends AppTest {

    @Test
    public void manWithBmi25() {
        start(false);
        open("health_bodyfat");
        type(R.id.health_bodyfat_metric_age, "30");
        type(R.id.health_bodyfat_metric_height, "180");
        type(R.id.health_bodyfat_metric_weight, "81");
        assertEquals("20.7", text(R.id.health_bodyfat_metric_fat));
    }
}
