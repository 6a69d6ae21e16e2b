/*
 * Checks that the battery-life tool divides capacity by load current: 2000 mAh at 100 mA gives 20
 * hours.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class BatteryLifeFragmentTest extends AppTest {

    @Test
    public void capacityOverCurrentGivesTheHours() {
        start(false);
        open("elo_batterylife");
        type(R.id.elo_batterylife_capacity, "2000"); // mAh
        type(R.id.elo_batterylife_current, "100"); // mA
        assertEquals("20", text(R.id.elo_batterylife_life));
    }
}
