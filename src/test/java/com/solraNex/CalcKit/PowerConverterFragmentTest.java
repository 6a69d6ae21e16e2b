/*
 * Exercises the shared converter template on the power converter: conversion through a base unit,
 * sharing and clearing, hiding and reordering units in the field editor, and dragging a row. The
 * field editor is run as a separate activity from a parcelled copy of its intent, and its result
 * is fed back to the calculator. A drag is simulated with raw touch events on the row container,
 * and a restart checks that the new order was stored.
 */
package com.solraNex.CalcKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The shared converter template, on the power converter: rows, field editor, drag to reorder. */
public class PowerConverterFragmentTest extends AppTest {

    /**
     * Looked up again on each call, so rows rebuilt after an editor result are found.
     */
    private ViewGroup rows() {
        return activity.findViewById(R.id.converter_fields_container);
    }

    /**
     * Reads the unit label of the row at the given index.
     */
    private String label(int row) {
        return ((TextView) rows().getChildAt(row).findViewById(R.id.field_name)).getText().toString();
    }

    /** The input of the row whose label is name. */
    static EditText input(ViewGroup rows, String name) {
        // The search is linear and returns the first row whose label text equals name exactly.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.field_name)).getText().toString().equals(name)) return row.findViewById(R.id.field_input);
        }
        // A missing label fails the test directly instead of returning null.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void powerConvertsThroughTheBaseUnit() {
        start(false);
        open("convert_common_power");
        // 2 kW is 2000 W, which is the value the other rows are derived from.
        type(input(rows(), "Kilowatt"), "2");
        assertEquals("2000", input(rows(), "Watt").getText().toString());
        assertEquals("2000000", input(rows(), "Milliwatt").getText().toString());
        // 2000 W / 735.49875 W per metric horsepower = 2.7192.
        assertEquals("2.7192", input(rows(), "Horsepower (metric)").getText().toString());

        click(R.id.btn_shareresult);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the upper-case title, a blank line, then one line per row as name =
        // value symbol, starting with Megawatt's 0.002 MW.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("POWER\n\nMegawatt = 0.002 MW\nKilowatt = 2 kW\nWatt = 2000 W\n"));
        click(R.id.navbar_default_clear_icon);
        assertEquals("", input(rows(), "Watt").getText().toString());
    }

    @Test
    public void theEditorHidesAUnit() {
        start(false);
        open("convert_common_power");
        assertEquals("Megawatt", label(0));
        // The editor is expected to start for a result; the recorded intent is reused below to
        // deliver that result.
        click(R.id.btn_editfields);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The system hands the editor a parcelled copy of the intent.
        Parcel parcel = Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(getClass().getClassLoader());

        Converter_Variables editor = Robolectric.buildActivity(Converter_Variables.class, received).setup().get();
        ViewGroup list = editor.findViewById(R.id.converter_variables_list);
        // Editor entries show the name with the symbol in brackets, in the current row order.
        assertEquals("Megawatt (MW)", ((CheckBox) list.getChildAt(0).findViewById(R.id.converter_variables_item_check)).getText().toString());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.converter_variables_item_check)).setChecked(false);
        // Clicking up on the entry at index 2 swaps Watt with Kilowatt above it.
        list.getChildAt(2).findViewById(R.id.converter_variables_item_up).performClick(); // watt above kilowatt
        editor.findViewById(R.id.converter_variables_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The result is delivered with null data, so the new selection and order cannot come from
        // result extras.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        // Hiding Megawatt leaves 13 rows.
        assertEquals(13, rows().getChildCount());
        // With Megawatt hidden and Watt moved up, the first three rows are Watt, Kilowatt and
        // Milliwatt.
        assertEquals(Arrays.asList("Watt", "Kilowatt", "Milliwatt"), Arrays.asList(label(0), label(1), label(2)));
    }

    private void touch(View view, int action, float y) {
        // Down and event time are both now; x is fixed at 4 px, near the left edge, and only y
        // varies.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 4, y, 0);
        // The event goes to the container, not the row, so the container's own touch handling
        // performs the drag.
        view.dispatchTouchEvent(event);
        // Recycled once dispatched, since obtain takes events from a shared pool.
        event.recycle();
    }

    @Test
    public void aDraggedRowSwapsAndKeepsItsPlace() {
        start(false);
        open("convert_common_power");
        ViewGroup rows = rows();
        View first = rows.getChildAt(0);
        // The drag starts at the vertical middle of the first row.
        float y = first.getTop() + first.getHeight() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, y);
        // The first move goes half a row down, to the boundary with the second row.
        touch(rows, MotionEvent.ACTION_MOVE, y + first.getHeight() / 2f);
        // The second move ends 1.2 rows below the start, inside the second row, so the two rows
        // swap.
        touch(rows, MotionEvent.ACTION_MOVE, y + first.getHeight() * 1.2f);
        touch(rows, MotionEvent.ACTION_UP, y + first.getHeight() * 1.2f);
        idle();
        assertEquals("Kilowatt", label(0));
        assertEquals("Megawatt", label(1));

        // Restarting rebuilds the activity, so the order read afterwards must come from storage.
        restart();
        open("convert_common_power");
        assertEquals("Kilowatt", label(0));
        assertEquals("Megawatt", label(1));
        // Watt keeps third place, so only the dragged pair changed.
        assertEquals("Watt", label(2));
    }
}
