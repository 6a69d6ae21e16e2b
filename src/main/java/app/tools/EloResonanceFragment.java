/*
 * Ties capacitance (field H), inductance (I) and resonant frequency (J) together through f =
 * 1/(2π√(LC)), on a screen with a calculator tab and a description tab. onCreateView reads the
 * unit choices saved under toolKey. It then registers the three fields with their formula, unit
 * spinner, unit labels and factors, default unit index and saved unit, and wires listeners, share,
 * duplicate and tabs. shareResult writes each value with its selected unit label.
 * duplicateCalculation repeats the fields as JSON with factor and label pairs for the host. Both
 * cast the host activity to Calculator.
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

public class EloResonanceFragment extends Fragment {


    private View rootView;
    /**
     * Prefix of the storage key read in onCreateView ("elo_resonance_units") and the name passed
     * to prepareUnitsSave; with a different value, units stored under the old key are no longer
     * read here.
     */
    private String toolKey = "elo_resonance";


    // Duplicate calculation
    private void duplicateCalculation() {
        try {

            // Prepare fields JSON
            JSONObject duplicateFieldsJson = new JSONObject();

            JSONArray fields = new JSONArray();

            JSONObject fieldJson = new JSONObject();
            fieldJson.put("type", "number");
            fieldJson.put("id", "H");
            fieldJson.put("label", "Capacitance (C)");

            // Each pair holds a factor and a label, in the same order as the spinner arrays in
            // onCreateView. The factor is how many of that unit make one base unit: 1 F = 1E9 nF
            // and 1 F = 1E-9 GF.
            JSONArray units = new JSONArray(new String[][]{
                    {"1E-9", "GF"},
                    {"1E-6", "MF"},
                    {"1E-3", "kF"},
                    {"1", "F"},
                    {"1E3", "mF"},
                    {"1E6", "\u00b5F"},
                    {"1E9", "nF"},
                    {"1E12", "pF"}
            });


            fieldJson.put("units", units);
            JSONArray formulas = new JSONArray();
            // C = 1/(4π²f²L); with L = 1 H and f = 1/(2π) ≈ 0.159 Hz, 4π²f² = 1, so C = 1 F.
            formulas.put("1/(4*pi^2*J^2*I)");
            fieldJson.put("formulas", formulas);
            fields.put(fieldJson);

            fieldJson = new JSONObject();
            fieldJson.put("type", "number");
            fieldJson.put("id", "I");
            fieldJson.put("label", "Inductance (L)");


            units = new JSONArray(new String[][]{
                    {"1E-9", "GH"},
                    {"1E-6", "MH"},
                    {"1E-3", "kH"},
                    {"1", "H"},
                    {"1E3", "mH"},
                    {"1E6", "\u00b5H"},
                    {"1E9", "nH"},
                    {"1E12", "pH"}
            });
            fieldJson.put("units", units);
            formulas = new JSONArray();
            // L = 1/(4π²f²C), the same relation solved for inductance; the example above gives L =
            // 1 H back.
            formulas.put("1/(4*pi^2*J^2*H)");
            fieldJson.put("formulas", formulas);
            fields.put(fieldJson);

            fieldJson = new JSONObject();
            fieldJson.put("type", "number");
            fieldJson.put("id", "J");
            fieldJson.put("label", "Resonant Frequency (f)");

            units = new JSONArray(new String[][]{
                    {"1E-9", "GHz"},
                    {"1E-6", "MHz"},
                    {"1E-3", "kHz"},
                    {"1", "Hz"},
                    {"1E3", "mHz"},
                    {"1E6", "\u00b5Hz"},
                    {"1E9", "nHz"},
                    {"1E12", "pHz"}
            });
            fieldJson.put("units", units);
            formulas = new JSONArray();
            // f = 1/(2π√(LC)); with L = 1 H and C = 1 F this is 1/(2π) ≈ 0.159 Hz, and a zero L or
            // C makes the denominator zero.
            formulas.put("1/(2*pi*sqrt(I*H))");
            fieldJson.put("formulas", formulas);
            fields.put(fieldJson);


            duplicateFieldsJson.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            duplicateFieldsJson.put("calculator", fields);
            // A random UUID keeps each duplicate distinct from earlier copies.
            duplicateFieldsJson.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(duplicateFieldsJson.toString());


        } catch (Exception e) {
            // Errors while building the JSON or reaching the host only show a toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }


    // Share result
    private void shareResult() {

        try {
            ArrayList<String> results = new ArrayList<String>();

            // Add title
            results.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            results.add("");

            // One variable is reused for all three fields and overwritten before each line is
            // added.
            String fieldP = ((EditText) rootView.findViewById(R.id.elo_resonance_C)).getText().toString();


            // The unit label is appended only for a non-empty value, so a blank capacitance shares
            // as "C = " and 10 with µF selected shares as "C = 10 µF".
            results.add("C = " + fieldP + (fieldP.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_resonance_C_unit)).getSelectedItem().toString()));

            // Field L
            fieldP = ((EditText) rootView.findViewById(R.id.elo_resonance_L)).getText().toString();
            results.add("L = " + fieldP + (fieldP.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_resonance_L_unit)).getSelectedItem().toString()));


            // Field f
            fieldP = ((EditText) rootView.findViewById(R.id.elo_resonance_f)).getText().toString();
            // Frequency follows the same rule as C and L, using the label its spinner shows, such
            // as "f = 50 Hz".
            results.add("f = " + fieldP + (fieldP.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_resonance_f_unit)).getSelectedItem().toString()));

            // Join results as a string
            StringBuilder shareableString = new StringBuilder();
            for (String result : results) {
                // Each line, the last one too, ends with a newline.
                shareableString.append(result).append("\n");
            }

            // Share result
            ((Calculator) getActivity()).shareText(shareableString.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_elo_resonance, container, false);

        KeypadController.hideKeypad();


        // Create field manager
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());


        // The saved unit choices are a JSON string, and an empty string means nothing was saved.
        String unitsJson = Calculator.storage.getString(toolKey + "_units");

        // Starts empty, so when nothing is saved or the text fails to parse, every optString
        // lookup below falls back to null.
        JSONObject unitsSave = new JSONObject();

        try {
            if (!unitsJson.isEmpty())
                unitsSave = new JSONObject(unitsJson);
        } catch (Exception exception) {
            // No saved units
        }

        // Called before any field is added, with the key used above. The capacitance field H
        // follows with eight labels and factors, default index 5 (µF), and its saved unit, or null
        // when none is stored.
        fieldManager.prepareUnitsSave(toolKey);

        // Add fields
        // Field H
        fieldManager.addField(new CalcField(
                "H",
                (EditText) rootView.findViewById(R.id.elo_resonance_C),
                new String[]{"1/(4*pi^2*J^2*I)"},
                (Spinner) rootView.findViewById(R.id.elo_resonance_C_unit),
                new String[]{"GF", "MF", "kF", "F", "mF", "\u00b5F", "nF", "pF"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                5,
                unitsSave.optString("H", null)
        ));


        fieldManager.addField(new CalcField(
                "I",
                (EditText) rootView.findViewById(R.id.elo_resonance_L),
                new String[]{"1/(4*pi^2*J^2*H)"},
                (Spinner) rootView.findViewById(R.id.elo_resonance_L_unit),
                new String[]{"GH", "MH", "kH", "H", "mH", "\u00b5H", "nH", "pH"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                5,
                unitsSave.optString("I", null)
        ));


        // Frequency J defaults to index 3, which selects Hz.
        fieldManager.addField(new CalcField(
                "J",
                (EditText) rootView.findViewById(R.id.elo_resonance_f),
                new String[]{"1/(2*pi*sqrt(I*H))"},
                (Spinner) rootView.findViewById(R.id.elo_resonance_f_unit),
                new String[]{"GHz", "MHz", "kHz", "Hz", "mHz", "\u00b5Hz", "nHz", "pHz"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                unitsSave.optString("J", null)
        ));


        // Listeners go to every registered field: number fields get copy, input watching and
        // keypad focus, and all three here also get the unit spinner listener.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                // Add listeners for input fields
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits()) {
                    // Add listeners for unit spinners
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                // Add listeners for choice spinners
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }


        // Clear this calculator
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Recalculate the fields once on start
        fieldManager.refresh("");


        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        // Share and duplicate read the view and host at click time.
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculation());


        // Calculator/Details tabs
        final TabAdapter viewAdapter = new TabAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // Only page selection is acted on, and it notifies the host Calculator through the view's
        // context.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(viewAdapter);

        WebView webView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the bundled description page, and pinch zoom works with the
        // on-screen buttons hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
        });
        // The description is a local asset page.
        webView.loadUrl("file:///android_asset/descriptions/elo_resonance.html");


        // Open downloads with a view intent
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // A download link is handed to whichever app opens ACTION_VIEW for that URL.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });


        return rootView;
    }


    /**
     * Maps positions 0 and 1 to the calculator and description pages that already exist in
     * rootView.
     */
    class TabAdapter extends PagerAdapter {

        private String[] titles;

        public TabAdapter() {
            // The title order must match the positions returned by instantiateItem.
            titles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // No page is created; the existing child views are returned and also serve as the page
            // keys.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, which fits the views returned as keys above.
            return view == object;
        }
    }

}
