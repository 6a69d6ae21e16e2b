/*
 * Checks a group screen: it shows the group title and lists its members in a fixed order. Clicking
 * a row of another group opens that member.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.R;

import org.junit.Test;

import java.util.List;

public class SubcategoryFragmentTest extends ListAppTest {

    @Test
    public void aGroupListsItsMembersAndOpensThem() {
        start(false);
        open("elo_reactance");
        assertEquals("Reactance", text(R.id.navbar_default_title));
        assertEquals(List.of("Capacitive Reactance", "Inductive Reactance", "LC Resonance"), titles(R.id.v4_frag_subcategory_recyclerview));

        open("resources_elo");
        // Row 1 of the resources group is the wire size page.
        clickRow(R.id.v4_frag_subcategory_recyclerview, 1);
        assertEquals("AWG Wire Sizes", text(R.id.navbar_default_title));
    }
}
