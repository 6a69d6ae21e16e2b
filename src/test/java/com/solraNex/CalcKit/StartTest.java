/*
 * Tests the home screen and navigation. The texts helper gathers every non-empty TextView text
 * under the calculator root, depth first. The tests check which folders and tools appear for the
 * standard and extended sets, that opening and backing out changes the title, that the favourite
 * toggle adds and removes a home entry, and that the recent row starts with the tool opened last.
 */
package com.solraNex.CalcKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {

    /**
     * A view that is not VISIBLE is skipped along with its children; views inside a scroll
     * container but off screen are still collected.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Starting from calculator_root keeps out texts drawn outside it.
     */
    private List<String> screen() {
        List<String> out = new ArrayList<>();
        texts(activity.findViewById(R.id.calculator_root), out);
        return out;
    }

    @Test
    public void homeShowsTheFoldersOfTheChosenSet() {
        start(false);
        List<String> texts = screen();
        // The first text in tree order is the title, CalcKit.
        assertEquals("CalcKit", texts.get(0));
        assertTrue(texts.containsAll(List.of("Algebra", "Geometry", "Electronics", "Finance", "Health", "Converters", "Other")));
        assertTrue(texts.contains("Ohm's Law"));
        // Electric Charge belongs only to the extended set, so it must be absent after
        // start(false).
        assertTrue(!texts.contains("Electric Charge"));

        activity.openTool("elo_ohmslaw");
        idle();
        assertEquals("Ohm's Law", text(R.id.navbar_default_title));
        // Back from a tool returns to home, whose title is CalcKit.
        activity.onBackPressed();
        idle();
        assertEquals("CalcKit", text(R.id.navbar_default_title));
    }

    @Test
    public void extendedSetAddsTheExtraConverters() {
        start(true);
        assertTrue(screen().contains("Electric Charge"));
        // extendedMode is a static flag, so it reflects the last start in this JVM.
        assertTrue(Calculator.extendedMode);
    }

    @Test
    public void favoriteToggleAddsTheToolToHome() {
        start(false);
        open("elo_ohmslaw");
        click(R.id.navbar_btn_favorite);
        // The button text turns to a filled star once the tool is a favourite.
        assertEquals("★", text(R.id.navbar_btn_favorite));
        activity.onBackPressed();
        idle();
        // Only the first favourite label inside the list is checked.
        TextView label = activity.findViewById(R.id.v4_frag_favorites_recyclerview).findViewById(R.id.v4_frag_favorites_item_label);
        assertEquals("Ohm's Law", label.getText().toString());

        open("elo_ohmslaw");
        click(R.id.navbar_btn_favorite);
        activity.onBackPressed();
        idle();
        // A second toggle removes the only favourite, and the whole favourites box is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.v4_frag_favorites_box).getVisibility());
    }

    @Test
    public void recentRowStartsWithTheLastOpenedTool() {
        start(false);
        open("elo_ohmslaw");
        activity.onBackPressed();
        idle();
        ViewGroup recent = activity.findViewById(R.id.v4_frag_favorites_recent);
        assertEquals("Ohm's Law", ((TextView) recent.getChildAt(0).findViewById(R.id.v4_frag_favorites_item_label)).getText().toString());
        // The click goes to the item's container, which opens the tool.
        recent.getChildAt(0).findViewById(R.id.v4_frag_favorites_item_container).performClick();
        idle();
        assertEquals("Ohm's Law", text(R.id.navbar_default_title));
    }
}
