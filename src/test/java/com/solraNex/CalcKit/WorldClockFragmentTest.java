package com.solraNex.CalcKit;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

/** The world clock: a time picked for one zone moves every other zone's row to that instant. */
public class WorldClockFragmentTest extends AppTest {

    private EditText row(String name) {
        return PowerConverterFragmentTest.input(activity.findViewById(R.id.converter_fields_container), name);
    }

    @Test
    public void aPickedTimeMovesEveryZone() {
        start(false);
        open("other_worldclock");
        row("America/New York").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        date.updateDate(2024, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        time.updateTime(12, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 12:00 EST (UTC-5) is 17:00 in London (GMT) and 02:00 the next day in Tokyo (UTC+9).
        assertEquals("1/15/24 12:00 PM", row("America/New York").getText().toString());
        assertEquals("1/15/24 5:00 PM", row("Europe/London").getText().toString());
        assertEquals("1/16/24 2:00 AM", row("Asia/Tokyo").getText().toString());
    }

    /** Coming back to the clock from another tool shows each default zone once. */
    @Test
    public void theDefaultZonesStayOnceAfterGoingBack() {
        start(false);
        open("other_worldclock");
        int zones = ((android.view.ViewGroup) activity.findViewById(R.id.converter_fields_container)).getChildCount();
        open("other_date");
        activity.onBackPressed();
        idle();
        assertEquals(zones, ((android.view.ViewGroup) activity.findViewById(R.id.converter_fields_container)).getChildCount());
    }
}
