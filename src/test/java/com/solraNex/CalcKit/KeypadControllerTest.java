/*
 * Drives the keypad on the Ohm's law tool: focusing a field shows the keypad, and key clicks build
 * an expression in that field. Equals evaluates it, a solved value appears once two inputs are
 * set, and back first hides the keypad while the tool stays open.
 */
package com.solraNex.CalcKit;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class KeypadControllerTest extends AppTest {

    @Test
    public void keysTypeIntoTheFocusedFieldAndEqualsEvaluates() {
        start(false);
        open("elo_ohmslaw");
        focus(R.id.elo_ohmslaw_V);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keypad).getVisibility());
        // Each click appends its key's text to the focused field.
        for (int key : new int[]{R.id.keypad_btn_1, R.id.keypad_btn_2, R.id.keypad_btn_plus, R.id.keypad_btn_3}) click(key);
        assertEquals("12+3", text(R.id.elo_ohmslaw_V));
        // Equals replaces the expression with its value, 12 + 3 = 15.
        click(R.id.keypad_btn_equal);
        assertEquals("15", text(R.id.elo_ohmslaw_V));

        focus(R.id.elo_ohmslaw_I);
        // With V = 15 and I = 3, the tool fills R = 15 / 3 = 5.
        click(R.id.keypad_btn_3);
        assertEquals("5", text(R.id.elo_ohmslaw_R));

        // Back closes the keypad, and the title shows that the tool is still open.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.keypad).getVisibility());
        assertEquals("Ohm's Law", text(R.id.navbar_default_title));
    }
}
