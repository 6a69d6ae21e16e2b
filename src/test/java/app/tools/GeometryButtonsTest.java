/*
 * Runs every geometry and analytic-geometry tool through the same round: type 7.5 into one field,
 * then check the keypad, the shared text, the save-a-copy toast, the clear button and, where one
 * exists, the description page. Each tool is listed as a space-separated tool:field pair, which is
 * expanded into a full tool key and a resource id through the id and check helpers of
 * GeometryTools. Each assertion passes the tool key as its message, so a failure names the tool.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.solraNex.CalcKit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class GeometryButtonsTest extends GeometryTools {
    /**
     * Each entry is a suffix of the tool key, followed after the colon by the suffix of the field
     * id that id() joins to it.
     */
    private static final String TOOLS = "triangle:a righttriangle:a square:a rectangle:a parallelogram:a rhombus:a trapezoid:a "
            + "trapez:a hexagon:a polygon:n circle:r circlesegment:r circlesector:r ellipse:a cube:a cuboid:a prism:n pyramid:n "
            + "pyramidalfrustum:n tetrahedron:a octahedron:a dodecahedron:a icosahedron:a cylinder:r cylinderplaneface:r cone:r "
            + "conefrustum:R sphere:r sphericalcap:r sphericalsector:r sphericalsegment:a sphericalwedge:R torus:r";
    private static final String ANALYTICS = "distance2points2d:x1 distance2points3d:x1 trianglearea:x1 circleequation:x1 sphereequation:x1";

    /** On every tool the keypad opens on a field, share and save a copy hand on the tool, clear empties it. */
    @Test
    public void everyToolSharesSavesClearsAndDescribes() throws Exception {
        start(false);
        // The replace puts the prefix before every entry except the first, and the leading literal
        // covers the first one: "triangle:a" becomes "math_geometry_triangle:a".
        String all = ("math_geometry_" + TOOLS.replace(" ", " math_geometry_") + " math_analytics_" + ANALYTICS.replace(" ", " math_analytics_"));
        for (String tool : all.split(" ")) {
            String[] parts = tool.split(":");
            int field = id(parts[0], parts[1]);
            check(parts[0], parts[1] + "=7.5");
            assertEquals(tool, View.VISIBLE, activity.findViewById(R.id.keypad).getVisibility());

            click(R.id.btn_shareresult);
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            String shared = send.getStringExtra(Intent.EXTRA_TEXT);
            // The shared text comes from the EXTRA_INTENT inside the started chooser, and the
            // title prefix is the one shown in the navbar, upper-cased.
            assertTrue(shared, shared.startsWith(text(R.id.navbar_default_title).toUpperCase() + "\n\n") && shared.contains("7.5"));

            click(R.id.btn_duplicate);
            assertEquals(tool, "Saved as a custom tool", ShadowToast.getTextOfLatestToast());

            click(R.id.navbar_default_clear_icon);
            assertEquals(tool, "", text(field));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // the clear's delayed step

            WebView description = activity.findViewById(R.id.tool_description_webview);
            if (description != null) {
                // The asset URL is cut down to a path under assets, and that page must contain an
                // h2 heading that starts with the tool's title.
                String url = shadowOf(description).getLastLoadedUrl().replace("file:///android_asset/", "");
                assertTrue(url, new String(activity.getAssets().open(url).readAllBytes()).contains("<h2>" + text(R.id.navbar_default_title)));
            }
        }
    }
}
