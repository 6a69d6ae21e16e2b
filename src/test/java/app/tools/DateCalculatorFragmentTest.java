/*
 * Drives the date calculator: pick opens a field's date dialog, sets the date and presses the
 * positive button. The tests then read the difference between two dates, or the date reached by
 * adding or subtracting years, months and days.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;
import java.time.LocalDate;
import org.robolectric.shadows.ShadowDialog;

public class DateCalculatorFragmentTest extends AppTest {

    private void pick(int field, int year, int month, int day) {
        click(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so callers pass 0 for January and 2 for March.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void differenceOverAMonthEnd() {
        start(false);
        open("other_date");
        pick(R.id.other_date_dif_from, 2024, 0, 31);
        // From 31 Jan to 1 Mar 2024 is 29 days to 29 Feb plus one, 30 days in all: 1 month and 1
        // day, with the zero year count left blank, and 30 / 7 ≈ 4.2857 weeks.
        pick(R.id.other_date_dif_to, 2024, 2, 1);
        assertEquals("31 Jan 2024", text(R.id.other_date_dif_from));
        assertEquals("", text(R.id.other_date_dif_result_years));
        assertEquals("1", text(R.id.other_date_dif_result_months));
        assertEquals("1", text(R.id.other_date_dif_result_days));
        assertEquals("30", text(R.id.other_date_dif_result_total_days));
        assertEquals("4.2857", text(R.id.other_date_dif_result_total_weeks));
        assertEquals("1.0333", text(R.id.other_date_dif_result_total_months));
    }

    @Test
    public void addAndSubtractDays() {
        start(false);
        open("other_date");
        pick(R.id.other_date_add_from, 2024, 0, 31);
        type(R.id.other_date_add_months, "1");
        // One month after 31 Jan in a leap year lands on the last day of February.
        assertEquals("29 Feb 2024", text(R.id.other_date_add_result));
        // Method 1 subtracts: 31 Jan 2024 less one month and two days gives 29 Dec 2023.
        select(R.id.other_date_add_method, 1);
        type(R.id.other_date_add_days, "2");
        assertEquals("29 Dec 2023", text(R.id.other_date_add_result));

        // A count no date can reach leaves the start date instead of stopping the app.
        type(R.id.other_date_add_years, "999999999");
        assertEquals("31 Jan 2024", text(R.id.other_date_add_result));
    }

    /** After the clear button every date is today again, in the fields and in the sums. */
    @Test
    public void clearStartsTheDifferenceFromToday() {
        start(false);
        open("other_date");
        pick(R.id.other_date_dif_from, 2024, 0, 31);
        // Clearing resets the dates to today, so a To date ten days ahead must give 10 days.
        click(R.id.navbar_default_clear_icon);
        LocalDate inTenDays = LocalDate.now().plusDays(10);
        // LocalDate months run 1 to 12, so one is taken off for the zero-based dialog.
        pick(R.id.other_date_dif_to, inTenDays.getYear(), inTenDays.getMonthValue() - 1, inTenDays.getDayOfMonth());
        assertEquals("10", text(R.id.other_date_dif_result_total_days));
    }
}
