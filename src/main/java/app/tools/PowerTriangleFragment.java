/*
 * Builds the power-triangle tool screen. It inflates a layout and binds five linked number fields
 * to listeners of a shared CalcFieldManager: active, reactive and apparent power, phase and power
 * factor. Each field carries formulas written in terms of the other fields' ids. Unit choices for
 * the three power fields are restored from Calculator.storage as a JSON map keyed by field id. A
 * ViewPager swipes from the calculator page to a WebView showing a bundled HTML description. Two
 * buttons either copy the same field definitions into a new custom calculator or share the current
 * values as text; both cast the activity to Calculator, so the fragment only works inside it.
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
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PowerTriangleFragment extends Fragment {
    private View rootView;
    /**
     * Prefix for this tool's stored state; the unit map is read from the key
     * "elo_powertriangle_units".
     */
    private String toolKey = "elo_powertriangle";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //*********************************** Layout ***********************************
        // Create view + hide keypad
        rootView = (View) inflater.inflate(R.layout.v4_tool_elo_powertriangle, container, false);
        KeypadController.hideKeypad();

        // Assign elements from view similarly as in the .xml layout
        CalcFieldManager fields = new CalcFieldManager(rootView.getContext());

        // Restore previously selected units in the form {"var": "unit", "var": "unit",...}
        String prefMemory = Calculator.storage.getString(toolKey + "_units");
        // Starts empty, so a missing stored string or a parse failure, which is swallowed below,
        // leaves an empty map and every optString lookup falls back to null.
        JSONObject unitPreference = new JSONObject();
        try {
            if (!prefMemory.isEmpty()) unitPreference = new JSONObject(prefMemory);
        }
        catch(Exception ignored) {}

        fields.prepareUnitsSave(toolKey);
        // Formulas refer to fields by one-letter id: B is active power, C reactive, A apparent, D
        // the phase and F its cosine. Several formulas per field let it be derived from different
        // pairs of the others. Example: A = 5 and C = 3 give B = sqrt(25 - 9) = 4, then D =
        // acosd(4/5) ≈ 36.87 and F = cosd(D) = 0.8. Unit names and factor strings are parallel
        // arrays matched by position, such as "kW" with "1E-3".
        fields.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.elo_powertriangle_P),new String[]{"sqrt(A*A-C*C)","C/tand(D)","A*cosd(D)"},(Spinner) rootView.findViewById(R.id.elo_powertriangle_P_unit),new String[]{"GW","MW","kW","W","mW","\u00b5W","nW","pW"},new String[]{"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},3,unitPreference.optString("B",null))); // Active power
        // Reactive power has a single formula, so it can only come from A and B, never from the
        // phase.
        fields.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.elo_powertriangle_Q),new String[]{"sqrt(A*A-B*B)"},(Spinner) rootView.findViewById(R.id.elo_powertriangle_Q_unit),new String[]{"GVAR","MVAR","kVAR","VAR","mVAR","\u00b5VAR","nVAR","pVAR"},new String[]{"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},3,unitPreference.optString("C",null))); // Reactive power
        fields.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.elo_powertriangle_S),new String[]{"sqrt(B*B+C*C)","C/sind(D)","B/cosd(D)"},(Spinner) rootView.findViewById(R.id.elo_powertriangle_S_unit),new String[]{"GVA","MVA","kVA","VA","mVA","\u00b5VA","nVA","pVA"},new String[]{"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},3,unitPreference.optString("A",null))); // Apparent power
        // D and F tie the angle to the powers: F = 0.8 gives D ≈ 36.87 through acosd(F), and with
        // A = 5, B = A*cosd(D) = 4 follows, after which C = sqrt(25 - 16) = 3.
        fields.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.elo_powertriangle_fi),new String[]{"acosd(F)","acosd(B/A)"})); // Phase
        fields.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.elo_powertriangle_cosfi),new String[]{"cosd(D)"})); // Cos fi

        // Apply listeners
        for (CalcField i: fields.getFields()) {
            // All number fields share the manager's single copy, input and unit listeners, so
            // edits from every field reach one object; a unit spinner is hooked only where the
            // field was given units.
            if (i.isNumber()) {
                i.getEditText().setOnLongClickListener(fields.copyListener);
                i.getEditText().addTextChangedListener(fields.inputWatcher);
                i.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (i.hasUnits()) i.getUnitSpinner().setOnItemSelectedListener(fields.unitSelectedListener);
            } else if (i.isChoice()) {
                i.getChoiceSpinner().setOnItemSelectedListener(fields.choiceSelectedListener);
            }
        }
        // The clear icon belongs to the activity's navigation bar, not to this layout, so it is
        // found through getActivity() and its listener is replaced each time this view is created.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fields.clearListener);

        fields.refresh("");


        // Sharing this result with other apps
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());

        // Duplicate this result in open tab
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateResult());

        // To handle swipe: Page 1 - calculator; Page 2 - description
        ToolPagerAdapter adapter = new ToolPagerAdapter();

        // Selecting either page notifies the host activity; the cast requires the view's context
        // to be the Calculator activity.
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(adapter);

        // Handle WebView = show description
        WebView webView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the description page loaded from the app's assets, and the
        // plain WebViewClient keeps followed links inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/descriptions/elo_powertriangle.html");
        // Only the first argument, the URL, is used; user agent, content disposition, MIME type
        // and length are ignored.
        webView.setDownloadListener((s, s1, s2, s3, l) -> { // Hand download URLs to an external app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(s));
            startActivity(intent);
        });

        return rootView;
    }

    // Duplicate open result
    private void duplicateResult() {
        // Rebuilds the five field definitions as a JSON array of objects with type, id, label,
        // units and formulas. It reuses the ids and formulas from onCreateView so the copy
        // computes the same way. Labels are string resources plus the symbol, e.g. the active
        // power label ends in " (P)". Any failure while building or pushing the JSON ends in a
        // short error toast, and nothing is added.
        try {
            // Helper variables
            JSONObject expressionObj, calculationObj;
            JSONArray units, formulas, calculator;

            // Create JSON
            calculationObj = new JSONObject();
            calculator = new JSONArray();
            // Add active power variable
            expressionObj = new JSONObject();
            expressionObj.put("type", "number");
            expressionObj.put("id", "B");
            expressionObj.put("label",getResources().getString(R.string._elo_active_power)+" (P)");
            // Each unit is a [factor, name] pair, such as ["1E3","mW"], and the pairs keep the
            // same order as the spinner entries above.
            units = new JSONArray(new String[][]{
                    { "1E-9","GW"}, {"1E-6","MW"}, { "1E-3", "kW"}, { "1", "W"}, {"1E3","mW"}, { "1E6", "\u00b5W"}, {"1E9","nW"}, { "1E12", "pW"}
            });
            expressionObj.put("units",units);
            formulas = new JSONArray(new String[]{"sqrt(A*A-C*C)","C/tand(D)","A*cosd(D)"});
            expressionObj.put("formulas", formulas);
            calculator.put(expressionObj);

            // Add reactive power variable
            expressionObj = new JSONObject();
            expressionObj.put("type", "number");
            expressionObj.put("id", "C");
            expressionObj.put("label", getResources().getString(R.string._elo_reactive_power)+" (Q)");
            units = new JSONArray(new String[][]{{ "1E-9","GVAR"},{"1E-6","MVAR"},{ "1E-3", "kVAR"},{ "1", "VAR"},{"1E3","mVAR"}, { "1E6", "\u00b5VAR"}, {"1E9","nVAR"}, { "1E12", "pVAR"}});
            expressionObj.put("units",units);
            formulas = new JSONArray(new String[]{"sqrt(A*A-B*B)"});
            expressionObj.put("formulas", formulas);
            calculator.put(expressionObj);

            // Add apparent power variable
            expressionObj = new JSONObject();
            expressionObj.put("type", "number");
            expressionObj.put("id", "A");
            expressionObj.put("label", getResources().getString(R.string._elo_apparent_power)+" (S)");
            units = new JSONArray(new String[][]{{ "1E-9","GVA"},{"1E-6","MVA"},{ "1E-3", "kVA"},{ "1", "VA"},{"1E3","mVA"}, { "1E6", "\u00b5VA"}, {"1E9","nVA"}, { "1E12", "pVA"}});
            expressionObj.put("units",units);
            formulas = new JSONArray(new String[]{"sqrt(B*B+C*C)","C/sind(D)","B/cosd(D)"});
            expressionObj.put("formulas", formulas);
            calculator.put(expressionObj);

            // Add phase variable
            expressionObj = new JSONObject();
            expressionObj.put("type", "number");
            expressionObj.put("id", "D");
            expressionObj.put("label", getResources().getString(R.string._elo_phase)+" (\u03C6)");
            // The phase gets a single unit string instead of an array of pairs, and the power
            // factor below gets no units key at all.
            expressionObj.put("units", "\u00B0");
            formulas = new JSONArray(new String[]{"acosd(F)","acosd(B/A)"});
            expressionObj.put("formulas", formulas);
            calculator.put(expressionObj);

            // Add power factor variable
            expressionObj = new JSONObject();
            expressionObj.put("type", "number");
            expressionObj.put("id", "F");
            expressionObj.put("label", getResources().getString(R.string._elo_power_factor)+" (cos\u03C6)");
            formulas = new JSONArray(new String[]{"cosd(D)"});
            expressionObj.put("formulas", formulas);
            calculator.put(expressionObj);

            // assemble the calculation
            calculationObj.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculationObj.put("calculator", calculator);
            calculationObj.put("id", UUID.randomUUID().toString());

            // Push calculation to main activity
            ((Calculator) getActivity()).addCustomCalculator(calculationObj.toString());
        } catch (Exception err) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    // Share result via another app
    private void shareResult() {
        // Reads the five fields straight from the views and joins the title, a blank line and one
        // line per quantity, ending every line, including the last, with "\n".
        try {
            // Helper variables
            String output_str;
            List<String> output_list = new ArrayList<>();

            // Assemble result (using lists created by joining values with "\n" on each index)
            output_list.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            output_list.add("");

            String val_P = ((EditText) rootView.findViewById(R.id.elo_powertriangle_P)).getText().toString();
            // The spinner's unit is appended only when the field has text, so an empty field
            // shares as "(P) = " while 4 with W selected shares as "(P) = 4 W".
            output_list.add(getResources().getString(R.string._elo_active_power) + " (P) = " + val_P + ((val_P.equals("")) ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_powertriangle_P_unit)).getSelectedItem().toString())));

            String val_Q = ((EditText) rootView.findViewById(R.id.elo_powertriangle_Q)).getText().toString();
            output_list.add(getResources().getString(R.string._elo_reactive_power)+" (Q) = "+ val_Q + ((val_Q.equals("")) ? "" : (" "+ ((Spinner) rootView.findViewById(R.id.elo_powertriangle_Q_unit)).getSelectedItem().toString()) ));

            String val_S = ((EditText) rootView.findViewById(R.id.elo_powertriangle_S)).getText().toString();
            output_list.add(getResources().getString(R.string._elo_apparent_power)+" (S) = "+val_S + ((val_S.equals("")) ? "" : (" "+((Spinner) rootView.findViewById(R.id.elo_powertriangle_S_unit)).getSelectedItem().toString())));

            String val_ang = ((EditText) rootView.findViewById(R.id.elo_powertriangle_fi)).getText().toString();
            // The phase always gets the degree sign and the power factor no unit, since neither
            // has a spinner.
            output_list.add(getResources().getString(R.string._elo_phase)+" (\u03C6) = "+val_ang + ((val_ang.equals("")) ? "" : " \u00B0"));

            String val_cosang = ((EditText) rootView.findViewById(R.id.elo_powertriangle_cosfi)).getText().toString();
            output_list.add(getResources().getString(R.string._elo_power_factor)+" (cos\u03C6) = "+val_cosang);

            // Join result list to get output string
            StringBuilder sb = new StringBuilder();
            for (String i: output_list) {sb.append(i).append("\n");}
            output_str = sb.toString();

            // Push result to main activity
            ((Calculator) getActivity()).shareText(output_str);
        } catch(Exception err) {Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Adapter for view swipe
    class ToolPagerAdapter extends PagerAdapter {
        /**
         * Titles are resolved when the adapter is constructed, so it must be built while the
         * fragment is attached, as onCreateView does; their count fixes the page count at two.
         */
        private String[] titles = {
                PowerTriangleFragment.this.getResources().getString(R.string.settings_calculator),
                PowerTriangleFragment.this.getResources().getString(R.string.progcalc_description)
        };

        ToolPagerAdapter() {
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are not inflated here: both already exist inside rootView and are returned as they
         * are, which is why isViewFromObject can compare by identity. Any position other than 0 or
         * 1 throws.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (position == 0) {
                return rootView.findViewById(R.id.tool_viewpager_1);
            } else if (position == 1) {
                return rootView.findViewById(R.id.tool_viewpager_2);
            } else {
                throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }
    }
}
