/*
 * Checks the time tool's difference and add/subtract sections. Time fields are set through the
 * pick helper's picker dialog, and the other inputs are typed. Each expected result is read back
 * as field text once the input has been applied.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OtherTimeFragmentTest extends AppTest {

    /**
     * Clicking the field opens a TimePickerDialog, which is taken as the latest shown dialog; its
     * time is set and the positive button is pressed as a user would, and idle() lets the result
     * reach the field before the test reads it.
     */
    private void pick(int field, int hour, int minute) {
        click(field);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void differenceOverMidnight() {
        start(false);
        open("other_time");
        // 22:30 to 01:15 crosses midnight: 1:30 up to 24:00 plus 1:15 after it makes 2 h 45 min,
        // not a negative span.
        pick(R.id.other_time_dif_from, 22, 30);
        pick(R.id.other_time_dif_to, 1, 15);
        assertEquals("22:30", text(R.id.other_time_dif_from));
        assertEquals("2", text(R.id.other_time_dif_result_hours));
        assertEquals("45", text(R.id.other_time_dif_result_minutes));
    }

    @Test
    public void addAndSubtractTime() {
        start(false);
        open("other_time");
        pick(R.id.other_time_add_from, 22, 30);
        type(R.id.other_time_add_hours, "3");
        type(R.id.other_time_add_minutes, "45");
        // 22:30 + 3:45 = 26:15, which wraps past midnight to 02:15.
        assertEquals("02:15", text(R.id.other_time_add_result));
        // Method index 1 subtracts the same amount: 22:30 − 3:45 = 18:45.
        select(R.id.other_time_add_method, 1);
        assertEquals("18:45", text(R.id.other_time_add_result));
    }
}
