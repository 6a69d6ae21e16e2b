/*
 * Checks custom tools: a copy of a built-in tool, a tool added from JSON with units and a choice,
 * and an edit made through the tool's JSON dialog. The copy and edit cases share copyOhmsLaw,
 * which leaves the custom tools list open. Field values are read and typed by index in the tool's
 * calculator box.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.solraNex.CalcKit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ProgCalcToolFragmentTest extends ListAppTest {

    /** Saves a copy of Ohm's law and opens it from the home screen's list of custom tools. */
    private void copyOhmsLaw() {
        // Back and idle() return to the home screen before its custom tools button is clicked, so
        // the list is built after the copy was saved.
        open("elo_ohmslaw");
        click(R.id.btn_duplicate);
        activity.onBackPressed();
        idle();
        click(R.id.navbar_btn_customtools);
    }

    @Test
    public void aToolsCopyIsListedAndRunsWithTheSameResults() {
        start(false);
        copyOhmsLaw();
        assertEquals("Custom tools", text(R.id.navbar_default_title));
        // The copy keeps the original tool's title.
        assertEquals(List.of("Ohm's Law"), titles(R.id.v4_frag_categoryprogcalc_recyclerview));
        clickRow(R.id.v4_frag_categoryprogcalc_recyclerview, 0);
        assertEquals("Ohm's Law", text(R.id.navbar_default_title));
        typeField(0, "10");
        typeField(1, "2");
        // With 10 and 2 typed, the third field comes out as 10/2 = 5 and the fourth as 10·2 = 20.
        assertEquals("5", field(2));
        assertEquals("20", field(3));
    }

    @Test
    public void aCustomToolWithUnitsAndAChoiceComputes() {
        start(false);
        // A is a length in m or cm, B a choice worth 2 or 3, a divider text row, and C = A*B shown
        // in m or cm.
        activity.addCustomCalculator("{\"title\":\"Stretch\",\"id\":\"stretch\",\"calculator\":["
                + "{\"type\":\"number\",\"id\":\"A\",\"label\":\"Length\",\"units\":[[\"1\",\"m\"],[\"100\",\"cm\"]]},"
                + "{\"type\":\"choice\",\"id\":\"B\",\"label\":\"Factor\",\"choices\":[[\"2\",\"Double\"],[\"3\",\"Triple\"]]},"
                + "{\"type\":\"text\",\"content\":\"Result\",\"is_divider\":true},"
                + "{\"type\":\"number\",\"id\":\"C\",\"label\":\"Stretched\",\"units\":[[\"1\",\"m\"],[\"100\",\"cm\"]],\"formulas\":[\"A*B\"]}]}");
        open("stretch");
        typeField(0, "5");
        // The choice is the first field_spinner in the calculator box; index 1 selects Triple, so
        // C = 5·3 = 15 m.
        Spinner factor = (Spinner) all(activity.findViewById(R.id.progcalc_tool_calculator_box), R.id.field_spinner).get(0);
        factor.setSelection(1);
        idle();
        assertEquals("15", field(1));
        ((Spinner) all(activity.findViewById(R.id.progcalc_tool_calculator_box), R.id.field_unit_spinner).get(1)).setSelection(1);
        idle();
        assertEquals("1500", field(1));
    }

    @Test
    public void anEditChangesTheTool() {
        start(false);
        copyOhmsLaw();
        clickRow(R.id.v4_frag_categoryprogcalc_recyclerview, 0);
        click(R.id.progcalc_tool_btn_edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's editor has no id of its own, so the first EditText under its decor view is
        // taken.
        EditText editor = (EditText) all(dialog.getWindow().getDecorView(), View.NO_ID).stream()
                .filter(v -> v instanceof EditText).findFirst().get();
        // Only the quoted title inside the tool's JSON is replaced; the rest of the definition
        // stays as it was.
        editor.setText(editor.getText().toString().replace("\"Ohm's Law\"", "\"Ohm's law, mine\""));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Ohm's law, mine", text(R.id.navbar_default_title));
        // The new title is checked both on screen and in the stored progcalc_tools string.
        assertTrue(activity.getSharedPreferences("com.example.calckit", Context.MODE_PRIVATE)
                .getString("progcalc_tools", "").contains("\"title\":\"Ohm's law, mine\""));
        typeField(0, "10");
        typeField(1, "2");
        // The edited tool still computes as before: 10/2 = 5.
        assertEquals("5", field(2));
    }
}
