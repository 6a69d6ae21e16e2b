/*
 * Checks the path from a static launcher shortcut to a pinned shortcut. The test duplicates Ohm's
 * law into the programmable tools, then opens the picker activity with the intent that the
 * launcher activity's shortcuts XML declares. Clicking the first entry pins one shortcut, and
 * starting Calculator with that shortcut's intent opens the tool.
 */
package com.solraNex.CalcKit;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

public class Shortcuts_CustomTest extends AppTest {

    /** The static shortcut that the launcher activity declares (res/xml/shortcuts.xml). */
    private Intent launcherShortcut() throws Exception {
        // The shortcuts resource id is found in the meta-data of the Calculator activity.
        ActivityInfo launcher = activity.getPackageManager().getActivityInfo(
                new ComponentName(activity, Calculator.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = activity.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        // Skips events until the first intent start tag; the empty body is intended.
        while (xml.next() != XmlPullParser.START_TAG || !xml.getName().equals("intent")) { }
        String android = "http://schemas.android.com/apk/res/android";
        // The action, target package and target class are read with the Android attribute
        // namespace, as the XML declares them.
        return new Intent(xml.getAttributeValue(android, "action")).setClassName(
                xml.getAttributeValue(android, "targetPackage"), xml.getAttributeValue(android, "targetClass"));
    }

    @Test
    public void thePickerPinsAShortcutThatOpensTheTool() throws Exception {
        start(false);
        open("elo_ohmslaw");
        // Duplicating puts Ohm's law in the programmable tools list, giving the picker an entry at
        // index 0.
        click(R.id.btn_duplicate);

        Shortcuts_Custom picker = Robolectric.buildActivity(Shortcuts_Custom.class, launcherShortcut()).setup().get();
        ((ViewGroup) picker.findViewById(R.id.progcalc_list)).getChildAt(0).performClick();
        idle();
        // Pinned shortcuts are read from the picker's ShortcutManager after the click.
        List<ShortcutInfo> pinned = picker.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Ohm's Law", pinned.get(0).getShortLabel().toString());

        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(Calculator.class.getName(), shortcut.getComponent().getClassName());
        // Starting from the pinned intent must reach the tool directly.
        start(shortcut, false);
        assertEquals("Ohm's Law", text(R.id.navbar_default_title));
        // The first section of the tool's calculator box is expected to hold four children.
        assertEquals(4, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.progcalc_tool_calculator_box)).getChildAt(0)
                .findViewById(R.id.progcalc_tool_section_inside)).getChildCount());
    }
}
