/*
 * Checks the search screen: a match on a word in a tool's title, a match on a word outside its
 * title, and the boolean passed to start(). With start(true), the converter titled Electric Charge
 * shows up for "charge"; with start(false), it does not.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solraNex.CalcKit.R;

import org.junit.Test;

public class SearchFragmentTest extends ListAppTest {

    @Test
    public void findsAToolByAWordOfItsTitleAndByATag() {
        start(false);
        click(R.id.navbar_btn_search);
        assertEquals("Search", text(R.id.navbar_default_title));
        search(R.id.navbar_search_search, "law");
        assertTrue(titles(R.id.v4_frag_search_recyclerview).contains("Ohm's Law"));

        // "electricity" is not in the title "Ohm's Law", so this match comes from another field of
        // the tool.
        search(R.id.navbar_search_search, "electricity");
        // The row is found by title because the result order is not checked here.
        int row = titles(R.id.v4_frag_search_recyclerview).indexOf("Ohm's Law");
        clickRow(R.id.v4_frag_search_recyclerview, row);
        assertEquals("Ohm's Law", text(R.id.navbar_default_title));
    }

    @Test
    public void extendedConvertersAreFoundOnlyInTheExtendedSet() {
        start(false);
        click(R.id.navbar_btn_search);
        search(R.id.navbar_search_search, "charge");
        assertFalse(titles(R.id.v4_frag_search_recyclerview).contains("Electric Charge"));
    }

    @Test
    public void theExtendedSetFindsTheExtendedConverters() {
        start(true);
        click(R.id.navbar_btn_search);
        search(R.id.navbar_search_search, "charge");
        assertTrue(titles(R.id.v4_frag_search_recyclerview).contains("Electric Charge"));
    }
}
