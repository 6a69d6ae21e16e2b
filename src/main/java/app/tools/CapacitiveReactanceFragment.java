/*
 * Sets up the capacitive reactance tool screen. It inflates its layout, registers three linked
 * number fields (capacitance, frequency and reactance), each with a unit spinner, in a
 * CalcFieldManager, and wires the manager's listeners to them. Unit labels saved under toolKey +
 * "_units" are read back and passed to each field as its preselected unit. A two-page ViewPager
 * shows the calculator and an HTML description loaded into a WebView. Two buttons export the
 * current state: one shares the values with their units as text, the other rebuilds the same field
 * definitions as JSON and hands them to the host Calculator as a new custom calculator.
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

public class CapacitiveReactanceFragment extends Fragment {
    private View rootView;
    /**
     * Serves as the prefix for this tool's storage key and as the argument to prepareUnitsSave.
     */
    private String toolKey = "elo_capacitivereactance";

    /**
     * Serves pages that already exist in the inflated layout instead of creating views, so
     * rootView must be set before it is used; only positions 0 and 1 are valid.
     */
    class TabAdapter extends PagerAdapter {
        /**
         * The titles are read from resources when the adapter is built, which happens inside
         * onCreateView while the fragment is attached.
         */
        private String[] tabTitles = new String[]{
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Returns the existing child view for the page and adds nothing to the container, so
            // isViewFromObject can compare that view with itself.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);

                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);

                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle saveInstanceState) {
        // Inflated first because every later lookup, including those in shareResult and
        // duplicateCalculator, goes through rootView.
        rootView = inflater.inflate(R.layout.v4_tool_elo_capacitivereactance, container, false);
        KeypadController.hideKeypad();


        // Calculator
        // Add fields to the manager
        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());
        // Holds a JSON object string that maps a field key to a unit label; an empty string means
        // nothing was saved.
        String savedUnitsString = Calculator.storage.getString(toolKey+"_units"); // saved units of this tool
        JSONObject savedUnits = new JSONObject();
        // An empty string and unparsable JSON both leave savedUnits as an empty object, so each
        // optString below yields null and that field starts at its default unit.
        try{
            savedUnits = savedUnitsString.isEmpty() ? new JSONObject() :  new JSONObject(savedUnitsString);
        }catch (Exception ex){
        }
        // Called before any field is added.
        calcFieldManager.prepareUnitsSave(toolKey);
        // Key B is capacitance; its formula uses C (frequency) and A (reactance), and each of the
        // three fields is expressed through the other two. Default index 5 selects "µF", paired by
        // position with value "1E6".
        calcFieldManager.addField(new CalcField("B", rootView.findViewById(R.id.elo_capacitivereactance_C), new String[]{"1/(2*pi*C*A)"}, rootView.findViewById(R.id.elo_capacitivereactance_C_unit), new String[]{"GF", "MF", "kF", "F", "mF", "\u00b5F", "nF", "pF"}, new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"}, 5, savedUnits.optString("B", null)));
        // Frequency, key C, defaults to index 3, which is "Hz" with value "1".
        calcFieldManager.addField(new CalcField("C", rootView.findViewById(R.id.elo_capacitivereactance_f), new String[]{"1/(2*pi*B*A)"}, rootView.findViewById(R.id.elo_capacitivereactance_f_unit), new String[]{"GHz", "MHz", "kHz", "Hz", "mHz", "\u00b5Hz", "nHz", "pHz"}, new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"}, 3, savedUnits.optString("C", null)));
        // Reactance, key A, also defaults to index 3, which is "Ω" with value "1".
        calcFieldManager.addField(new CalcField("A", rootView.findViewById(R.id.elo_capacitivereactance_X), new String[]{"1/(2*pi*C*B)"}, rootView.findViewById(R.id.elo_capacitivereactance_X_unit), new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"}, new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"}, 3, savedUnits.optString("A", null)));

        // Set custom listeners
        for (CalcField calcField : calcFieldManager.getFields()){
            // All three fields here are number fields with units, so only the first branch runs
            // for them; the choice branch covers fields built with the choice constructor.
            if(calcField.isNumber()){ // treats number fields
                calcField.getEditText().setOnLongClickListener(calcFieldManager.copyListener);
                calcField.getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
                calcField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(calcField.hasUnits())
                    calcField.getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener); // listens to unit changes
            } else if(calcField.isChoice()){ // treats special fields, such as choices
                calcField.getChoiceSpinner().setOnItemSelectedListener(calcFieldManager.choiceSelectedListener);
            }
        }
        
        // append clear all listener to clear icon in toolbar
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcFieldManager.clearListener);
        // Called with an empty argument once every field and listener has been registered.
        calcFieldManager.refresh("");

        // Share button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());

        // Duplicate button
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());

        // ViewPager
        TabAdapter tabAdapter = new TabAdapter();
        final ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // Only page selection is acted on: the host Calculator is told each time the visible page
        // changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(tabAdapter);

        // Webviews
        WebView descriptionWebView = rootView.findViewById(R.id.tool_description_webview);
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the description page bundled in the app's assets.
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());
        descriptionWebView.loadUrl("file:///android_asset/descriptions/elo_capacitivereactance.html");
        // Downloads started from the description are not handled inside the WebView; their URL is
        // handed to whatever activity accepts ACTION_VIEW.
        descriptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Private Methods
    private void shareResult() {
        // Builds the uppercased toolbar title, a blank line, and then one "name = value unit" line
        // per field; any failure, such as a view not being found, ends in a short "Error!" toast.
        try{
            ArrayList<String> resultLines = new ArrayList();
            String title = ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase();
            resultLines.add(title);
            resultLines.add("");
            //C
            String resultC = ((EditText)rootView.findViewById(R.id.elo_capacitivereactance_C)).getText().toString();
            // The unit label is appended only when the field has text: "10" with "µF" selected
            // gives "C = 10 µF", while an empty field gives "C = ".
            String resultCUnit = resultC.equals("") ? "" : " "+((Spinner)rootView.findViewById(R.id.elo_capacitivereactance_C_unit)).getSelectedItem().toString();
            resultLines.add("C = " + resultC + resultCUnit);
            //f
            String resultf = ((EditText)rootView.findViewById(R.id.elo_capacitivereactance_f)).getText().toString();
            String resultfUnit = resultf.equals("") ? "" : " "+((Spinner)rootView.findViewById(R.id.elo_capacitivereactance_f_unit)).getSelectedItem().toString();
            resultLines.add("f = " + resultf + resultfUnit);
            //X
            String resultX = ((EditText)rootView.findViewById(R.id.elo_capacitivereactance_X)).getText().toString();
            String resultXUnit = resultX.equals("") ? "" : " "+((Spinner)rootView.findViewById(R.id.elo_capacitivereactance_X_unit)).getSelectedItem().toString();
            resultLines.add("X = " + resultX + resultXUnit);

            StringBuilder result = new StringBuilder();

            // Every line, the last one included, ends with a newline.
            for (String resultLine : resultLines) {
                result.append(resultLine).append("\n");
            }
            ((Calculator)getActivity()).shareText(result.toString());

        }catch (Exception ex){
            String errorMsg = "Error!";
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds this tool's definition as JSON: a title, a "calculator" array of field objects, and
     * a fresh id.
     */
    private void duplicateCalculator(){
        try{
            JSONObject json = new JSONObject();
            JSONArray jsonFields = new JSONArray();

            JSONObject tempJsonField = new JSONObject();
            tempJsonField.put("type", "number");
            // Field ids repeat the keys used in onCreateView, so the copied formulas still refer
            // to the right fields.
            tempJsonField.put("id", "B");
            tempJsonField.put("label", "Capacitance (C)");
            // Units are stored as [value, label] pairs, the same pairing the unit spinner uses by
            // index.
            JSONArray tempCUnits = new JSONArray(new String[][]{
                    {"1E-9","GF"}, {"1E-6","MF"}, {"1E-3","kF"}, {"1","F"}, {"1E3","mF"}, {"1E6","\u00b5F"}, {"1E9","nF"}, {"1E12","pF"}
            });
            tempJsonField.put("units", tempCUnits);
            JSONArray tempCFormulas = new JSONArray(new String[]{
                    "1/(2*pi*C*A)"
            });
            tempJsonField.put("formulas", tempCFormulas);
            jsonFields.put(tempJsonField);


            tempJsonField = new JSONObject();
            tempJsonField.put("type", "number");
            tempJsonField.put("id", "C");
            tempJsonField.put("label", "Frequency (f)");
            JSONArray tempfUnits = new JSONArray(new String[][]{
                    {"1E-9","GHz"}, {"1E-6","MHz"}, {"1E-3","kHz"}, {"1","Hz"}, {"1E3","mHz"}, {"1E6","\u00b5Hz"}, {"1E9","nHz"}, {"1E12","pHz"}
            });
            tempJsonField.put("units", tempfUnits);
            JSONArray tempfFormulas = new JSONArray(new String[]{
                    "1/(2*pi*B*A)"
            });
            tempJsonField.put("formulas", tempfFormulas);
            jsonFields.put(tempJsonField);


            tempJsonField = new JSONObject();
            tempJsonField.put("type", "number");
            tempJsonField.put("id", "A");
            tempJsonField.put("label", "Reactance (X)");
            JSONArray tempXUnits = new JSONArray(new String[][]{
                    {"1E-9","G\u03a9"}, {"1E-6","M\u03a9"}, {"1E-3","k\u03a9"}, {"1","\u03a9"}, {"1E3","m\u03a9"}, {"1E6","\u00b5\u03a9"}, {"1E9","n\u03a9"}, {"1E12","p\u03a9"}
            });
            tempJsonField.put("units", tempXUnits);
            JSONArray tempXFormulas = new JSONArray(new String[]{
                    "1/(2*pi*C*B)"
            });
            tempJsonField.put("formulas", tempXFormulas);
            jsonFields.put(tempJsonField);

            // The title is taken as shown, unlike in shareResult, which uppercases it.
            String title = ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString();



            json.put("title",title);
            json.put("calculator", jsonFields);
            // A new random id is made on every call, so pressing the button twice passes two
            // definitions with different ids.
            String id = UUID.randomUUID().toString(); // generate a new unique id
            json.put("id", id);

            ((Calculator)getActivity()).addCustomCalculator(json.toString());
        }catch (Exception ex) {
            String errorMsg = "Error!";
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
