/*
 * Builds the inductive reactance tool screen, where three linked number fields for inductance,
 * frequency and reactance each carry a formula in terms of the other two, so X = 2·π·f·L can be
 * solved for the value left out. onCreateView must run first: it inflates the layout into
 * rootView, registers the fields with a CalcFieldManager, restores the units saved under toolKey
 * and wires the clear, share and duplicate buttons. The share and duplicate handlers run later
 * from button clicks and read rootView and the activity's navbar title. A two-page ViewPager
 * switches between the calculator and an HTML description shown in a WebView.
 */
package app.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class InductiveReactanceFragment extends Fragment {
    private View rootView;
    /**
     * Prefix for this tool's storage key: onCreateView reads saved unit choices from toolKey +
     * "_units", that is "elo_inductivereactance_units", and passes the same value to
     * prepareUnitsSave.
     */
    private String toolKey = "elo_inductivereactance";

    /**
     * Exports the calculator as a JSON definition for a custom calculator, with one entry per
     * field holding its id, label, [factor, label] unit pairs and formulas, plus the current title
     * and a fresh random UUID so each duplicate gets its own id.
     */
    private void sendInductanceDuplicate() {
        try {
            JSONObject mainObj = new JSONObject();
            JSONArray mainArr = new JSONArray();
            JSONObject c1 = new JSONObject();
            c1.put("type", "number");
            c1.put("id", "F");
            c1.put("label", "Inductance (L)");
            // Same unit labels and factors as field F in onCreateView, written here as [factor,
            // label] pairs; the base unit H has factor 1 and the other units use powers of ten.
            c1.put("units", new JSONArray(new String[][]{
                    {"1E-9", "GH"}, {"1E-6", "MH"}, {"1E-3", "kH"}, {"1", "H"}, {"1E3", "mH"}, {"1E6", "\u00B5H"}, {"1E9", "nH"}, {"1E12", "pH"}
            }));
            // Ids and formulas here must stay in step with onCreateView, or the duplicated
            // calculator would solve differently from this screen.
            c1.put("formulas", new JSONArray(new String[]{"D/2/pi/G"}));
            mainArr.put(c1);
            JSONObject c2 = new JSONObject();
            c2.put("type", "number");
            c2.put("id", "G");
            c2.put("label", "Frequency (f)");
            c2.put("units", new JSONArray(new String[][]{
                    {"1E-9", "GHz"}, {"1E-6", "MHz"}, {"1E-3", "kHz"}, {"1", "Hz"}, {"1E3", "mHz"}, {"1E6", "\u00B5Hz"}, {"1E9", "nHz"}, {"1E12", "pHz"}
            }));
            c2.put("formulas", new JSONArray(new String[]{"D/2/pi/F"}));
            mainArr.put(c2);
            JSONObject c3 = new JSONObject();
            c3.put("type", "number");
            c3.put("id", "D");
            c3.put("label", "Reactance (X)");
            c3.put("units", new JSONArray(new String[][]{
                    {"1E-9", "G\u03A9"}, {"1E-6", "M\u03A9"}, {"1E-3", "k\u03A9"}, {"1", "\u03A9"}, {"1E3", "m\u03A9"}, {"1E6", "\u00B5\u03A9"}, {"1E9", "n\u03A9"}, {"1E12", "p\u03A9"}
            }));
            // Worked example: with G = 50 and F = 0.1, 2*pi*G*F gives about 31.42.
            c3.put("formulas", new JSONArray(new String[]{"2*pi*G*F"}));
            mainArr.put(c3);
            // Needs the fragment to be attached to a Calculator activity; a missing view or a
            // failed cast throws and ends in the catch below.
            mainObj.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            mainObj.put("calculator", mainArr);
            mainObj.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(mainObj.toString());
        } catch (Exception e) {
            // Any failure, whether a JSON error, a missing view or a cast, is reported only as a
            // short toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain-text summary and hands it to the activity's shareText: the upper-cased title,
     * a blank line, then one "name = value unit" line per field. For example, L typed as 10 with
     * mH selected gives "L = 10 mH", while an empty field gives just "L = " with no unit.
     */
    private void shareInductanceResult() {
        try {
            // Variables
            String entry = "";
            ArrayList<String> stringsToShare = new ArrayList<>();

            // Add the titles
            stringsToShare.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            // entry is still empty at this point, so this adds the blank separator line under the
            // title.
            stringsToShare.add(entry);

            entry = ((EditText) this.rootView.findViewById(R.id.elo_inductivereactance_L)).getText().toString();
            // The unit spinner is read only when the field has text, so an empty field never shows
            // a unit.
            stringsToShare.add("L = " + entry + (entry.equals("") ? "" : " " + ((Spinner) this.rootView.findViewById(R.id.elo_inductivereactance_L_unit)).getSelectedItem().toString()));
            entry = ((EditText) this.rootView.findViewById(R.id.elo_inductivereactance_f)).getText().toString();
            stringsToShare.add("f = " + entry + (entry.equals("") ? "" : " " + ((Spinner) this.rootView.findViewById(R.id.elo_inductivereactance_f_unit)).getSelectedItem().toString()));
            entry = ((EditText) this.rootView.findViewById(R.id.elo_inductivereactance_X)).getText().toString();
            stringsToShare.add("X = " + entry + (entry.equals("") ? "" : " " + ((Spinner) this.rootView.findViewById(R.id.elo_inductivereactance_X_unit)).getSelectedItem().toString()));

            // Every line, the last one included, ends with a newline.
            StringBuilder finalStringBuilder = new StringBuilder();
            for (String s : stringsToShare) {
                finalStringBuilder.append(s).append("\n");
            }

            ((Calculator) getActivity()).shareText(finalStringBuilder.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pager adapter that creates no pages: both pages already exist inside the inflated layout,
     * and instantiateItem just returns them by id.
     */
    class TabAdapter extends PagerAdapter {
        /**
         * Resolved when the adapter is built, so the adapter must be created while the fragment is
         * attached to a context, as it is in onCreateView.
         */
        private String[] tabTitles = {
                InductiveReactanceFragment.this.getResources().getString(R.string.settings_calculator),
                InductiveReactanceFragment.this.getResources().getString(R.string.progcalc_description)};

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return this.tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.tabTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Position 0 is the calculator page and position 1 the description page, in the same
            // order as tabTitles; any other position throws.
            switch (position) {
                case 0:
                    return InductiveReactanceFragment.this.rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return InductiveReactanceFragment.this.rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the right layout
        this.rootView = inflater.inflate(R.layout.v4_tool_elo_inductivereactance, container, false);

        // Hide keypad
        KeypadController.hideKeypad();

        // Variables
        final CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        // Saved units are a JSON object keyed by field id. An empty string or unparsable text
        // leaves SAUVEGARDE_UNITSOBJ empty, so optString then passes null to each field below.
        String SAUVEGARDE_UNITS = Calculator.storage.getString(toolKey + "_units");
        JSONObject SAUVEGARDE_UNITSOBJ = new JSONObject();
        try {
            if (!SAUVEGARDE_UNITS.isEmpty())
                SAUVEGARDE_UNITSOBJ = new JSONObject(SAUVEGARDE_UNITS);
        } catch (Exception e) {
        }

        fieldManager.prepareUnitsSave(toolKey);


        // Field ids are the letters used in the formulas: F is inductance, G frequency and D
        // reactance. The unit labels and factor strings are parallel arrays and must keep the same
        // length and order. The last argument is the unit saved for this id, or null when none was
        // saved.
        fieldManager.addField(new CalcField(
                "F",
                this.rootView.findViewById(R.id.elo_inductivereactance_L),
                new String[]{"D/2/pi/G"},
                this.rootView.findViewById(R.id.elo_inductivereactance_L_unit),
                new String[]{"GH", "MH", "kH", "H", "mH", "\u00B5H", "nH", "pH"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                5,
                SAUVEGARDE_UNITSOBJ.optString("F", null)
        ));

        fieldManager.addField(new CalcField(
                "G",
                this.rootView.findViewById(R.id.elo_inductivereactance_f),
                new String[]{"D/2/pi/F"},
                this.rootView.findViewById(R.id.elo_inductivereactance_f_unit),
                new String[]{"GHz", "MHz", "kHz", "Hz", "mHz", "\u00B5Hz", "nHz", "pHz"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                SAUVEGARDE_UNITSOBJ.optString("G", null)
        ));

        fieldManager.addField(new CalcField(
                "D",
                this.rootView.findViewById(R.id.elo_inductivereactance_X),
                new String[]{"2*pi*G*F"},
                this.rootView.findViewById(R.id.elo_inductivereactance_X_unit),
                new String[]{"G\u03A9", "M\u03A9", "k\u03A9", "\u03A9", "m\u03A9", "\u00B5\u03A9", "n\u03A9", "p\u03A9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                SAUVEGARDE_UNITSOBJ.optString("D", null)
        ));

        // Wires each registered field by kind. Number fields get the long-press copy, input and
        // keypad focus listeners, plus a unit listener when they have units; choice fields get the
        // choice listener.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Add clear listener
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Called only after all three fields are registered and their listeners attached.
        fieldManager.refresh("");

        // Add listeners
        this.rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> InductiveReactanceFragment.this.shareInductanceResult());

        this.rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> InductiveReactanceFragment.this.sendInductanceDuplicate());

        //Instantiate a ViewPager and a PagerAdapter.
        final PagerAdapter adapter = new TabAdapter();
        ViewPager viewPager = this.rootView.findViewById(R.id.tool_viewpager);
        // Tells the Calculator activity whenever a different page is selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);

        // Add description webview
        WebView webview = this.rootView.findViewById(R.id.tool_description_webview);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the description page, which is loaded from the app's bundled
        // assets.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient makes links in the description open inside this WebView instead of
        // in another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl("file:///android_asset/descriptions/elo_inductivereactance.html");
        // Downloads started from the description are not handled by the WebView; the URL is handed
        // to another app through an ACTION_VIEW intent.
        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            InductiveReactanceFragment.this.startActivity(i);
        });

        return this.rootView;

    }
}
