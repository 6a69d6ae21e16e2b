/*
 * Tests the currency converter against a local Python rates server started before each test and
 * stopped after it. The server's URL is handed over through the system property calckit.rates.url,
 * and both that property and the default time zone are restored afterwards so other tests are
 * unaffected. openAndFetch waits for the background fetch by queueing a marker behind it on
 * AsyncTask's serial executor. The first test shows that rates already fetched keep working with
 * an unchanged update date once the server is gone. The second test hides a currency through the
 * field editor.
 */
package com.solraNex.CalcKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The currency converter with the rates stand-in (stubs/rates-server, rates of 2023-12-29) on loopback. */
public class CurrencyConverterFragmentTest extends AppTest {
    /**
     * The server process lives for one test; it is created in startServer and destroyed in
     * stopServer.
     */
    private Process server;
    /**
     * Read when the instance is built, before startServer overwrites the property, so the earlier
     * value can be put back.
     */
    private final String oldUrl = System.getProperty("calckit.rates.url");
    private final TimeZone oldZone = TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the script pick a free port; stderr is discarded so it cannot fill a pipe
        // and block the process.
        server = new ProcessBuilder("python3", "stubs/rates-server/server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The server's first stdout line is taken as its base URL; readLine returns null if the
        // process ends without printing.
        String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(url, url != null && url.startsWith("http://127.0.0.1:"));
        // Set after the loopback check, so a failed start never points the app at a bad URL.
        System.setProperty("calckit.rates.url", url);
    }

    @After
    public void stopServer() throws Exception {
        // waitFor after destroy makes sure the process has ended before the next test starts its
        // own.
        server.destroy();
        server.waitFor();
        // System.setProperty rejects null, so a property that was unset before is cleared instead.
        if (oldUrl == null) System.clearProperty("calckit.rates.url"); else System.setProperty("calckit.rates.url", oldUrl);
        TimeZone.setDefault(oldZone);
    }

    /** Opens the tool and waits for its RatesFetchTask: the serial executor runs this marker after it. */
    private ViewGroup openAndFetch() throws Exception {
        open("finance_currency");
        CountDownLatch fetched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        // The 30-second bound turns a hung fetch into a failed assertion rather than a stuck run.
        assertTrue("rates fetch did not end", fetched.await(30, TimeUnit.SECONDS));
        // The fetch result is posted to the main looper, so it needs one idle pass before the rows
        // and date show it.
        idle();
        return activity.findViewById(R.id.converter_fields_container);
    }

    private String in(ViewGroup rows, String code) {
        return PowerConverterFragmentTest.input(rows, code).getText().toString();
    }

    private void typeUsd(ViewGroup rows, String amount) {
        type(PowerConverterFragmentTest.input(rows, "USD"), amount);
    }

    @Test
    public void ratesLoadConvertAndStayWhenTheServerIsDown() throws Exception {
        start(false);
        ViewGroup rows = openAndFetch();
        // The last-update date is kept so the offline fetch below can be compared with it.
        String date = text(R.id.finance_currency_lastupdate);
        assertFalse(date.isEmpty());
        typeUsd(rows, "100");
        // 100 × 0.9052 = 90.52.
        assertEquals("90.52", in(rows, "EUR")); // EUR 0.9052 per USD
        // 100 × 1.3243 = 132.43.
        assertEquals("132.43", in(rows, "CAD")); // CAD 1.3243
        click(R.id.btn_shareresult);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("CURRENCY CONVERTER\n\nUSD = 100\nEUR = 90.52\n"));
        // Clearing empties every row, including the computed ones.
        click(R.id.navbar_default_clear_icon);
        assertEquals("", in(rows, "EUR"));

        // Once the server is down, the second fetch cannot reach it.
        server.destroy();
        server.waitFor();
        // With an offset of 5:45, any freshly written update time would read differently from the
        // stored date.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:45")); // a new fetch would write another time
        rows = openAndFetch();
        // An unchanged date shows that the stored rates and their time were kept after the failed
        // fetch.
        assertEquals(date, text(R.id.finance_currency_lastupdate));
        typeUsd(rows, "100");
        assertEquals("90.52", in(rows, "EUR"));
        // 100 × 89.69 = 8969, shown without decimals.
        assertEquals("8969", in(rows, "RUB")); // RUB 89.69
    }

    @Test
    public void aCurrencyHiddenInTheEditorIsNoLongerShown() throws Exception {
        start(false);
        ViewGroup rows = openAndFetch();
        // The default currency set gives six rows.
        assertEquals(6, rows.getChildCount());
        click(R.id.btn_editfields);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Parcel parcel = Parcel.obtain(); // the system hands the editor a parcelled copy
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(getClass().getClassLoader());

        // The editor is built from the parcelled copy, so only parcelable extras reach it.
        Converter_Variables editor = Robolectric.buildActivity(Converter_Variables.class, received).setup().get();
        // The child at index 1 is the EUR entry, as the label check below confirms.
        CheckBox eur = ((ViewGroup) editor.findViewById(R.id.converter_variables_list)).getChildAt(1).findViewById(R.id.converter_variables_item_check);
        assertEquals("EUR - Euro (EUR)", eur.getText().toString());
        eur.setChecked(false);
        editor.findViewById(R.id.converter_variables_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The result is delivered with null data, so the fragment has to find the new selection
        // without extras from the result intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        // Unchecking EUR takes six rows down to five, and the loop confirms that none of them is
        // EUR.
        assertEquals(5, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertFalse("EUR".equals(((TextView) rows.getChildAt(i).findViewById(R.id.field_name)).getText().toString()));
        }
    }
}
