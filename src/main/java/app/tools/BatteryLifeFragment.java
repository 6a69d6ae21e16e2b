/*
 * Builds a battery-life calculator that links capacity, current draw and estimated hours so any
 * one can be computed from the other two (capacity = hours × current). onCreateView inflates the
 * layout, restores saved unit choices, registers the three fields with a CalcFieldManager and
 * wires their listeners. It then sets up a two-page ViewPager and a WebView that shows a bundled
 * description page. The share and duplicate buttons both read these same fields: one turns their
 * current text into a plain-text summary, the other rebuilds their definitions as JSON for a
 * custom calculator.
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

public class BatteryLifeFragment extends Fragment {

    private View rootView;

    /**
     * Storage prefix: "_units" is appended to it to read the saved unit choices, and the bare key
     * is passed to prepareUnitsSave.
     */
    private String storageKey = "elo_batterylife";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get and set the view automatically by the fragment
        rootView = inflater.inflate(R.layout.v4_tool_elo_batterylife, container, false);

        // Hide Android Keyboard
        KeypadController.hideKeypad();

        // To control the automatic calculations, add the fields to the inputField object:
        CalcFieldManager X = new CalcFieldManager(rootView.getContext());

        // Save and get units
        String units = Calculator.storage.getString(storageKey + "_units");
        // Starts empty so that missing or unparsable saved data makes every optString lookup below
        // return null.
        JSONObject unitsjson = new JSONObject();
        try {
            // The saved units are a JSON object keyed by field id, read back with optString("A")
            // and optString("B") below.
            if(!units.isEmpty()) unitsjson = new JSONObject(units);
        }catch (Exception ignored){}

        // Gets the same key the saved units were read from above.
        X.prepareUnitsSave(storageKey);

        // Capacity A = C*B, e.g. 10 h × 0.2 A = 2 Ah. The factors are per Ah and follow the label
        // order, so 2 Ah is 2000 mAh (factor 1E3). The 4 matches the position of mAh in the label
        // array.
        X.addField(new CalcField("A", rootView.findViewById(R.id.elo_batterylife_capacity), new String[]{"C*B"},
                (Spinner) rootView.findViewById(R.id.elo_batterylife_capacity_unit),
                new String[]{"GAh","MAh","kAh","Ah","mAh","\u00B5Ah","nAh","pAh"}, new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"}, 4, unitsjson.optString("A", null)));
        // Current B = A/C, e.g. 2 Ah / 10 h = 0.2 A. Its factors are per ampere on the same scale
        // as capacity, and position 4 is mA.
        X.addField(new CalcField("B", rootView.findViewById(R.id.elo_batterylife_current), new String[]{"A/C"},
                (Spinner) rootView.findViewById(R.id.elo_batterylife_current_unit),
                new String[]{"GA","MA","kA","A","mA","\u00B5A","nA","pA"}, new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"}, 4, unitsjson.optString("B", null)));
        // Hours C = A/B, e.g. 2 Ah / 0.2 A = 10 h. It gets no unit spinner, so hours is its only
        // unit.
        X.addField(new CalcField("C", rootView.findViewById(R.id.elo_batterylife_life), new String[]{"A/B"}));

        // Add the listeners for auto-calculations from the CalcInputController object
        for(CalcField i : X.getFields()){
            // Add listeners to number fields
            if (i.isNumber()) {
                // Number fields copy on long press, recalculate on each text change and use the
                // math keypad focus handler. A unit spinner is wired only when the field has one.
                i.getEditText().setOnLongClickListener(X.copyListener);
                i.getEditText().addTextChangedListener(X.inputWatcher);
                i.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(i.hasUnits())
                    i.getUnitSpinner().setOnItemSelectedListener(X.unitSelectedListener);
            }
            // Add listeners to choice fields
            else if(i.isChoice()){
                // Choice fields recalculate when their spinner selection changes.
                i.getChoiceSpinner().setOnItemSelectedListener(X.choiceSelectedListener);
            }
        }
        // Add listener to the clear button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(X.clearListener);

        // Force a first refresh of the fields
        X.refresh("");

        // Share button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v->shareResult());

        // Duplicate button
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v->duplicateCalculator());

        // Calculator tabs
        TabAdapter tabAdapter = new TabAdapter();
        // The clear icon, looked up above through getActivity(), is in the activity's navigation
        // bar rather than in rootView.
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int position) {}

            // Casts the view's context to Calculator, so this fragment must be hosted by that
            // activity or a page change throws ClassCastException.
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(tabAdapter);

        // Webview
        WebView webView = rootView.findViewById(R.id.tool_description_webview);
        // Allows pinch zoom without the on-screen zoom buttons; JavaScript is enabled for the
        // bundled description page.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Loads a local asset page named after the tool key.
        webView.loadUrl("file:///android_asset/descriptions/"+ "elo_batterylife" +".html");

        // The first argument is the download URL. It is handed to whichever app handles
        // ACTION_VIEW instead of being downloaded in the WebView.
        webView.setDownloadListener((s, s1, s2, s3, l) -> {
            // Start an intent to Open and Download the file
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(s));
            startActivity(i);
        });

        return rootView;
    }

    /**
     * Builds the title line, a blank line and one "label = value unit" line per field, then passes
     * the text to the activity's share action.
     */
    private void shareResult(){
        try {
            // Create a list and add the elements to write and then concatenate using the StringBuilder:
            ArrayList<String> resultsarray = new ArrayList<>();

            // Add the calculator name to the result
            resultsarray.add(((android.widget.TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

            // Add a blank line
            resultsarray.add("");

            String v = ((EditText) rootView.findViewById(R.id.elo_batterylife_capacity)).getText().toString();
            // A unit is appended only when the field has text. For example, "2000" with mAh
            // selected gives "<label> = 2000 mAh", while an empty field gives "<label> = ".
            resultsarray.add(getResources().getString(R.string._elo_battery_capacity) + " = " + v + (v.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_batterylife_capacity_unit)).getSelectedItem().toString()));
            String i = ((EditText) rootView.findViewById(R.id.elo_batterylife_current)).getText().toString();
            resultsarray.add(getResources().getString(R.string._elo_device_consumption) + " = " + i + (i.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_batterylife_current_unit)).getSelectedItem().toString()));
            String t = ((EditText) rootView.findViewById(R.id.elo_batterylife_life)).getText().toString();
            // Hours has no spinner, so its unit comes from a fixed string resource.
            resultsarray.add(getResources().getString(R.string._elo_estimated_hours) + " = " + t + (t.equals("") ? "" : " " + getResources().getString(R.string._elo_unit_hours)));

            StringBuilder resultsstring = new StringBuilder();
            // Every line, including the last, ends with a newline.
            for(String str : resultsarray) resultsstring.append(str).append("\n");

            // Share the result
            ((Calculator) getActivity()).shareText(resultsstring.toString());
        } catch (Exception e){
            // Any failure in the lookups, casts or sharing ends in this one generic toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the three fields as a JSON layout of id, label, units and formulas, and passes it
     * to the activity as a new custom calculator.
     */
    private void duplicateCalculator(){
        try{

            JSONObject sharedlayout = new JSONObject();
            JSONArray fields = new JSONArray();

            JSONObject field1 = new JSONObject();
            field1.put("type","number");
            field1.put("id","A");
            field1.put("label", getResources().getString(R.string._elo_battery_capacity));
            // Units are written as [factor, label] pairs in the same order and with the same
            // factors as the addField call above. Both lists must be changed together.
            field1.put("units",new JSONArray(new String[][]{{"1E-9", "GAh"}, {"1E-6", "MAh"}, {"1E-3", "kAh"}, {"1", "Ah"}, {"1E3", "mAh"}, {"1E6", "\u00B5Ah"}, {"1E9", "nAh"}, {"1E12", "pAh"}}));
            // The formulas are copied from the addField calls, so a change in one place must also
            // be made in the other.
            field1.put("formulas",new JSONArray(new String[]{"C*B"}));
            fields.put(field1);

            JSONObject field2 = new JSONObject();
            field2.put("type","number");
            field2.put("id","B");
            field2.put("label", getResources().getString(R.string._elo_device_consumption));
            field2.put("units",new JSONArray(new String[][]{{"1E-9", "GA"}, {"1E-6", "MA"}, {"1E-3", "kA"}, {"1", "A"}, {"1E3", "mA"}, {"1E6", "\u00B5A"}, {"1E9", "nA"}, {"1E12", "pA"}}));
            field2.put("formulas",new JSONArray(new String[]{"A/C"}));
            fields.put(field2);

            JSONObject field3 = new JSONObject();
            field3.put("type","number");
            field3.put("id","C");
            field3.put("label", getResources().getString(R.string._elo_estimated_hours));
            // A single unit is stored as a plain string rather than as an array of pairs.
            field3.put("units", getResources().getString(R.string._elo_unit_hours));
            field3.put("formulas",new JSONArray(new String[]{"A/B"}));
            fields.put(field3);

            // Unlike in shareResult, the title is kept as is and not upper-cased.
            sharedlayout.put("title", ((android.widget.TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            sharedlayout.put("calculator", fields);
            // A random UUID lets repeated duplicates of the same tool stay distinct.
            sharedlayout.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(sharedlayout.toString());
        } catch (Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    class TabAdapter extends PagerAdapter {
        /**
         * Titles are resolved when the adapter is built, so it must be created while the fragment
         * is attached. Their count drives getCount.
         */
        private String[] titles = new String[]{
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Returns child views that already exist in the inflated layout instead of creating
            // and adding new ones. Page 0 is the calculator and page 1 is the description.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    // Only two pages exist, matching the two titles.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position){
            return titles[position];
        }
    }

    /**
     * These lifecycle overrides only call the superclass and add no behavior.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
