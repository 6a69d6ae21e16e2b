/*
 * Checks that dragging a favourite reorders both the grid and the stored id list, and that the new
 * order is read back after a restart.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragmentTest extends ListAppTest {

    /** The stored favourites also hold an id the grid cannot show: the drag must move the right ids. */
    @Test
    public void aDragReordersTheFavouritesAndTheOrderSurvivesARestart() {
        start(false);
        // The list is stored before restart(), so the grid shows only three tiles, in this order:
        // Ohm's Law, Equations, Electronics Resources.
        Calculator.storage.putStringList("favoriteToolsList",
                new ArrayList<>(List.of("deleted_tool", "elo_ohmslaw", "math_equations", "resources_elo")));
        restart();
        // Row 0, Ohm's Law, is dragged to position 2, the last tile.
        drag(R.id.v4_frag_favorites_recyclerview, 0, 2);
        List<String> moved = List.of("Equations", "Electronics Resources", "Ohm's Law");
        assertEquals(moved, titles(R.id.v4_frag_favorites_recyclerview, R.id.v4_frag_favorites_item_label));
        // deleted_tool keeps its place at the front, and elo_ohmslaw moves to the end.
        assertEquals(List.of("deleted_tool", "math_equations", "resources_elo", "elo_ohmslaw"),
                Calculator.storage.getStringList("favoriteToolsList"));

        restart();
        assertEquals(moved, titles(R.id.v4_frag_favorites_recyclerview, R.id.v4_frag_favorites_item_label));
    }
}
