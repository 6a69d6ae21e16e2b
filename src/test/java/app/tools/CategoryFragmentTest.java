/*
 * Exercises a tool folder screen: opening it from the folder dialog, filtering it with the search
 * field, and reordering it by drag. The folder contents live as JSON in shared preferences under
 * "folders", so the drag test edits that store first, then checks both the rows shown and the
 * stored ids, before and after a restart.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.solraNex.CalcKit.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class CategoryFragmentTest extends ListAppTest {

    /** Opens the Electronics folder from the home screen's list of folders. */
    private void openElectronics() {
        click(R.id.navbar_btn_folders);
        // Item 2 of the folder dialog is the Electronics folder, as the title check confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
    }

    @Test
    public void aFolderListsItsToolsAndOpensOne() {
        start(false);
        openElectronics();
        assertEquals("Electronics", text(R.id.navbar_default_title));
        assertEquals(List.of("Resistor Color Code", "Inductor Color Code", "LED Resistor"),
                titles(R.id.v4_frag_category_recyclerview).subList(0, 3));
        // Row 4, the fifth tool in the folder, is Ohm's Law.
        clickRow(R.id.v4_frag_category_recyclerview, 4);
        assertEquals("Ohm's Law", text(R.id.navbar_default_title));
    }

    @Test
    public void theSearchFieldFiltersTheFolder() {
        start(false);
        openElectronics();
        search(R.id.navbar_categorysearch_search, "law");
        assertEquals(List.of("Ohm's Law"), titles(R.id.v4_frag_category_recyclerview));
    }

    /** The stored folder also holds an id it cannot show: the drag must move the right ids. */
    @Test
    public void aDragReordersTheFolderAndTheOrderSurvivesARestart() throws Exception {
        start(false);
        SharedPreferences prefs = activity.getSharedPreferences("com.example.calckit", Context.MODE_PRIVATE);
        JSONArray folders = new JSONArray(prefs.getString("folders", ""));
        JSONArray tools = new JSONArray("[\"deleted_tool\"]");
        // Copies the folder's existing ids in after the unknown one, so that id comes first in the
        // stored list but shows no row.
        for (int i = 0; i < folders.getJSONObject(2).getJSONArray("tools").length(); i++) tools.put(folders.getJSONObject(2).getJSONArray("tools").get(i));
        folders.getJSONObject(2).put("tools", tools);
        prefs.edit().putString("folders", folders.toString()).commit();

        openElectronics();
        // Moves the top row to position 2; the stored list must keep deleted_tool first and
        // reorder only the ids behind it.
        drag(R.id.v4_frag_category_recyclerview, 0, 2);
        List<String> moved = List.of("Inductor Color Code", "LED Resistor", "Resistor Color Code");
        assertEquals(moved, titles(R.id.v4_frag_category_recyclerview).subList(0, 3));
        JSONArray stored = new JSONObject(new JSONArray(prefs.getString("folders", "")).getString(2)).getJSONArray("tools");
        assertTrue(stored.toString(), stored.toString().startsWith(
                "[\"deleted_tool\",\"elo_inductorcolor\",\"elo_ledresistor\",\"elo_resistorcolor\",\"elo_components\","));

        // The restart reloads the folder from the stored JSON, so the new order has to come back
        // from there.
        restart();
        openElectronics();
        assertEquals(moved, titles(R.id.v4_frag_category_recyclerview).subList(0, 3));
    }
}
