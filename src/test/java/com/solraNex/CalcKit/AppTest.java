package com.solraNex.CalcKit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app the way a launcher does and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<Calculator> controller;
    protected Calculator activity;

    /** Builds Calculator from its launcher intent; on the first start answers the mode question. */
    protected Calculator start(boolean extended) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(launch, extended);
    }

    protected Calculator start(Intent intent, boolean extended) {
        controller = Robolectric.buildActivity(Calculator.class, intent).setup();
        activity = controller.get();
        idle();
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(extended ? 1 : 0);
            idle();
        }
        return activity;
    }

    /** Stops the activity and starts it again, as after the app was closed. */
    protected Calculator restart() {
        controller.pause().stop().destroy();
        ShadowAlertDialog.reset();
        return start(false);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected View open(String toolId) {
        activity.openTool(toolId);
        idle();
        return activity.findViewById(R.id.fragment_container);
    }

    /** Focuses a field; Robolectric's activity reports the focus only when it is told. */
    protected EditText focus(int id) {
        return focus((EditText) activity.findViewById(id));
    }

    protected EditText focus(EditText field) {
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        idle();
        return field;
    }

    /** Types into a field the way the keypad does: the field has the focus while its text changes. */
    protected void type(int id, String text) {
        type((EditText) activity.findViewById(id), text);
    }

    protected void type(EditText field, String text) {
        focus(field).setText(text);
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
