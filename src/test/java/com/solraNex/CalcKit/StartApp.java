/*
 * Launches Calculator from the launcher intent and answers the first-start question with item 0,
 * printing both options first. It then prints the text of every visible view on the home screen
 * and draws the decor view into a PNG. Native graphics mode and the fixed 400×760 dp mdpi screen
 * give the views real sizes to draw.
 */
package com.solraNex.CalcKit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches Calculator as a device's launcher does, answers the
 * first-run question with the standard set, prints the home screen's visible texts and writes
 * a picture of it to target/calckit-home.png. It is left out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-mdpi")
public class StartApp extends AppTest {

    /**
     * Walks the tree depth first, printing non-empty texts in layout order.
     */
    private static void print(View view) {
        // getGlobalVisibleRect returns false when no part of the view is on screen; such a view
        // and all its children are skipped.
        if (!view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void start() throws Exception {
        // Uses the literal package name instead of the context's, so the launcher intent must
        // exist for that package.
        controller = org.robolectric.Robolectric.buildActivity(Calculator.class,
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage("com.solraNex.CalcKit")).setup();
        activity = controller.get();
        idle();
        // getLatestAlertDialog is dereferenced directly, so this throws if no first-start question
        // was shown.
        System.out.println("First start asks: " + ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0)
                + " / " + ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1) + " -> the standard set");
        // Item 0 picks the standard set, as start(false) does in AppTest.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Home screen:");
        print(root);
        // The bitmap takes the decor view's laid-out size, which the screen qualifiers fix.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist; try-with-resources
        // closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/calckit-home.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/calckit-home.png");
    }
}
