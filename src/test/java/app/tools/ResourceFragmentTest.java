/*
 * Checks that a resource page opens under its title and points its WebView at the bundled HTML
 * asset. The test then reads that asset to confirm its content.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solraNex.CalcKit.R;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResourceFragmentTest extends ListAppTest {

    @Test
    public void aResourcePageLoadsItsAsset() throws Exception {
        start(false);
        open("resources_elo_logicgates");
        assertEquals("Logic Gates", text(R.id.navbar_default_title));
        // The shadow WebView records the last URL loaded into it.
        String url = shadowOf((WebView) activity.findViewById(R.id.resources_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/resources/resources_elo_logicgates.html", url);
        try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>NAND</h3>"));
        }
    }
}
