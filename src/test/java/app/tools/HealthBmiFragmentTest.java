/*
 * Checks the BMI tool: metric height and weight give a rounded BMI and a matching category in a
 * spinner, and the swap button changes to imperial inputs.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class HealthBmiFragmentTest extends AppTest {

    /**
     * Returns the label of the spinner's selected item, which is where the category is read.
     */
    private String category(int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
    }

    @Test
    public void metricHeightAndWeightGiveBmi() {
        start(false);
        open("health_bmi");
        type(R.id.health_bmi_metric_height, "180");
        type(R.id.health_bmi_metric_weight, "81");
        // 81 / 1.8² = 81 / 3.24 = 25, which falls in Overweight.
        assertEquals("25", text(R.id.health_bmi_metric_bmi));
        assertEquals("Overweight", category(R.id.health_bmi_metric_category));
    }

    @Test
    public void eachBmiFallsInItsCategory() {
        start(false);
        open("health_bmi");
        type(R.id.health_bmi_metric_height, "200");
        // At 2 m the height squared is 4, so each weight divided by 4 gives the BMI: 17, 22, 27
        // and 32, one in each category.
        String[][] cases = {{"68", "17", "Underweight"}, {"88", "22", "Normal weight"}, {"108", "27", "Overweight"}, {"128", "32", "Obese"}};
        for (String[] c : cases) {
            type(R.id.health_bmi_metric_weight, c[0]);
            assertEquals(c[1], text(R.id.health_bmi_metric_bmi));
            assertEquals(c[2], category(R.id.health_bmi_metric_category));
        }
    }

    @Test
    public void swapToImperialUnits() {
        start(false);
        open("health_bmi");
        click(R.id.btn_swapunits);
        assertEquals("Imperial units", text(R.id.btn_swapunits));
        type(R.id.health_bmi_imperial_height_ft, "5");
        type(R.id.health_bmi_imperial_height_in, "10");
        type(R.id.health_bmi_imperial_weight, "160");
        // 5 ft 10 in is 1.778 m and 160 lb is about 72.57 kg, so the BMI is 72.57 / 3.161 ≈ 22.96,
        // shown as 23.
        assertEquals("23", text(R.id.health_bmi_imperial_bmi));
        assertEquals("Normal weight", category(R.id.health_bmi_imperial_category));
    }
}
