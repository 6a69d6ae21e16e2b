/*
 * Drives the airflow converter through the AppTest helpers: each test types a duct size and one
 * flow value, then reads the values the tool fills in for the other units.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class AirflowConverterFragmentTest extends AppTest {

    @Test
    public void velocityInACircularDuct() {
        start(false);
        open("convert_engineering_airflow");
        type(R.id.convert_engineering_airflow_R, "10");
        type(R.id.convert_engineering_airflow_ms, "1");
        // 1 m/s is 196.8504 ft/min, and the two flow figures match R read in inches: π·10² =
        // 314.159 in² ≈ 2.1817 ft² gives 429.4609 ft³/min, and ≈ 0.202683 m² gives 202.683 l/s.
        assertEquals("196.8504", text(R.id.convert_engineering_airflow_flmin));
        assertEquals("429.4609", text(R.id.convert_engineering_airflow_ft3min));
        assertEquals("202.683", text(R.id.convert_engineering_airflow_ls));
    }

    @Test
    public void flowInARectangularDuctInCentimetres() {
        start(false);
        open("convert_engineering_airflow");
        select(R.id.convert_engineering_airflow_spinner_shape, 1);
        select(R.id.convert_engineering_airflow_spinner_unit, 3);
        type(R.id.convert_engineering_airflow_W, "50");
        type(R.id.convert_engineering_airflow_H, "40");
        type(R.id.convert_engineering_airflow_ls, "100");
        // 50 cm × 40 cm is 0.2 m², so 100 l/s = 0.1 m³/s moves at 0.5 m/s, and 0.1 m³/s × 3600 s
        // is 360 m³/h.
        assertEquals("0.5", text(R.id.convert_engineering_airflow_ms));
        assertEquals("360", text(R.id.convert_engineering_airflow_m3h));
    }
}
