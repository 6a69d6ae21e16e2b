package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.solraNex.CalcKit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Checks the custom tools list: pasting tools from the clipboard, filtering the list by search
 * text, and reordering it by drag. After the drag, the stored JSON order is read back from
 * preferences.
 */
public class ProgCalcToolsFragmentTest extends ListAppTest {

    /** A stored tool without a title is not listed: the drag must still move the right tools. */
    @Test
    public void theListPastesFiltersAndReorders() {
        start(false);
        // The untitled tool is stored between the others but never shown, so list positions and
        // stored positions differ.
        activity.addCustomCalculator("{\"title\":\"Ohm\",\"id\":\"ohm\",\"calculator\":[]}");
        activity.addCustomCalculator("{\"id\":\"untitled\",\"calculator\":[]}");
        click(R.id.navbar_btn_customtools);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("tools",
                "[{\"title\":\"Circle area\",\"calculator\":[]},{\"title\":\"Sphere volume\",\"calculator\":[]}]"));
        // The clipboard holds a JSON array of two tools; the paste is confirmed through the alert
        // dialog's positive button.
        click(R.id.progcalc_btn_paste);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The pasted tools follow the existing one, and the untitled one is missing from the list.
        assertEquals(List.of("Ohm", "Circle area", "Sphere volume"), titles(R.id.v4_frag_categoryprogcalc_recyclerview));

        search(R.id.navbar_categorysearch_search, "area");
        assertEquals(List.of("Circle area"), titles(R.id.v4_frag_categoryprogcalc_recyclerview));
        // Clearing the search restores the full list before the drag, so row indexes refer to all
        // listed tools.
        search(R.id.navbar_categorysearch_search, "");

        // Moving row 0 to row 2 puts Ohm last.
        drag(R.id.v4_frag_categoryprogcalc_recyclerview, 0, 2);
        assertEquals(List.of("Circle area", "Sphere volume", "Ohm"), titles(R.id.v4_frag_categoryprogcalc_recyclerview));
        String stored = activity.getSharedPreferences("com.example.calckit", Context.MODE_PRIVATE).getString("progcalc_tools", "");
        // In storage, the untitled tool keeps the front place, and the listed tools follow in
        // their new order; Ohm appears by its id "ohm".
        assertTrue(stored, stored.matches("\\[\\{\"id\":\"untitled\".*\"Circle area\".*\"Sphere volume\".*\"ohm\".*"));
    }
}
