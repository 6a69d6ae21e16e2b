/*
 * Builds the Ohm's-law tool screen. Voltage, current, resistance and power fields (ids A, B, C, D)
 * each get formulas in terms of the others and are registered with a CalcFieldManager that watches
 * input, unit changes and clearing. onCreateView restores each field's chosen unit from JSON kept
 * in Calculator.storage, wires the listeners and refreshes the fields. It then sets up a two-page
 * ViewPager and a WebView showing the tool's bundled description. The share and duplicate buttons
 * and the pager cast the host activity to Calculator, so the fragment must be hosted by one.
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

public class OhmsLawFragment extends Fragment {

    /**
     * Set once in onCreateView and read later by shareResult and by the pager adapter, which both
     * look up views inside it.
     */
    private View rootView;
    /**
     * Prefix shared by the unit storage key (elo_ohmslaw_units), the prepareUnitsSave call and the
     * description asset path (descriptions/elo_ohmslaw.html), so a new value needs a matching
     * asset file and starts with no saved units.
     */
    private String toolKey = "elo_ohmslaw";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflated with attachToRoot false so the fragment returns the view itself; every later
        // findViewById on rootView relies on this layout holding the ids used below.
        rootView = inflater.inflate(R.layout.v4_tool_elo_ohmslaw, parent, false);
        // Hide keypad
        KeypadController.hideKeypad();

        CalcFieldManager calcFieldManager= new CalcFieldManager(rootView.getContext());
        String units = Calculator.storage.getString(toolKey+"_units");
        JSONObject id_unit = new JSONObject();
        // Saved units are read as a JSON object keyed by field id; an empty string or any parse
        // failure leaves id_unit empty, so each optString below yields null for its field.
        try {
            if(!units.isEmpty()){
                id_unit = new JSONObject(units);
            }
        } catch (Exception e){}
        // Save units
        calcFieldManager.prepareUnitsSave(toolKey);
        // Add calculator fields and units
        calcFieldManager.addField(
                new CalcField(
                        "A",
                        rootView.findViewById(R.id.elo_ohmslaw_V),
                        new String[]{"B*C", "D/B", "sqrt(D*C)"},
                        rootView.findViewById(R.id.elo_ohmslaw_V_unit),
                        new String[]{"GV", "MV", "kV", "V", "mV", "\u00b5V", "nV", "pV"},
                        new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                        3,
                        id_unit.optString("A", null)
                )
        );

        // As with field A, unit labels and factor strings are matched by index, and index 3 holds
        // the base unit with factor 1 (kA at index 2 pairs with 1E-3, mA at index 4 with 1E3). The
        // formulas express current through the others: with A = 12, C = 6 and D = 24, D/A, A/C and
        // sqrt(D/C) all give B = 2.
        calcFieldManager.addField(
                new CalcField(
                        "B",
                        rootView.findViewById(R.id.elo_ohmslaw_I),
                        new String[]{"D/A", "A/C", "sqrt(D/C)"},
                        rootView.findViewById(R.id.elo_ohmslaw_I_unit),
                        new String[]{"GA", "MA", "kA", "A", "mA", "\u00b5A", "nA", "pA"},
                        new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                        3,
                        id_unit.optString("B", null)
                )
        );

        // Resistance has a single formula, so with A = 12 and B = 2 it gives C = 6; the factor
        // list is the same for all four fields and only the labels differ.
        calcFieldManager.addField(
                new CalcField(
                        "C",
                        rootView.findViewById(R.id.elo_ohmslaw_R),
                        new String[]{"A/B"},
                        rootView.findViewById(R.id.elo_ohmslaw_R_unit),
                        new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                        new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                        3,
                        id_unit.optString("C", null)
                )
        );

        // Power is derived only as A*B, so 12 V and 2 A give D = 24; the last argument restores
        // the unit saved under "D", or null when none was stored.
        calcFieldManager.addField(
                new CalcField(
                        "D",
                        rootView.findViewById(R.id.elo_ohmslaw_P),
                        new String[]{"A*B"},
                        rootView.findViewById(R.id.elo_ohmslaw_P_unit),
                        new String[]{"GW", "MW", "kW", "W", "mW", "\u00b5W", "nW", "pW"},
                        new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                        3,
                        id_unit.optString("D", null)
                )
        );

        // Adding listeners to the field views
        for (CalcField field : calcFieldManager.getFields()) {
            // Number fields get copy on long press, the shared input watcher and the keypad focus
            // listener, plus a spinner listener only when they have units; choice fields get only
            // the choice listener.
            if(field.isNumber()){
                field.getEditText().setOnLongClickListener(calcFieldManager.copyListener);
                field.getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(field.hasUnits()){
                    field.getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
                }
            } else if(field.isChoice()){
                field.getChoiceSpinner().setOnItemSelectedListener(calcFieldManager.choiceSelectedListener);
            }
        }
        // Clear listener
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcFieldManager.clearListener);

        // Refresh fields
        calcFieldManager.refresh("");

        // Button to share results
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener( __ -> shareResult());
        // Button to duplicate calculator
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(__ -> duplicateCalculator());


        // Initialize the ViewPager and set an adapter
        ToolPagerAdapter adapter = new ToolPagerAdapter();
        // The adapter's pages are existing children of rootView rather than freshly inflated
        // views.
        ViewPager pager = (androidx.viewpager.widget.ViewPager) rootView.findViewById(R.id.tool_viewpager);
        pager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float offset, int offsetPixels) {}

                    @Override
                    public void onPageScrollStateChanged(int value) {}

                    // Runs on each page change; the context of rootView is cast to Calculator, so
                    // any other host would throw ClassCastException here.
                    @Override
                    public void onPageSelected(int position) {
                        ((Calculator) rootView.getContext()).onToolPageChanged();
                    }
                }
        );
        pager.setAdapter(adapter);

        // Initialize and set description Webview
        WebView descr_webview = rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden; JavaScript is on
        // for the bundled description page.
        descr_webview.getSettings().setBuiltInZoomControls(true);
        descr_webview.getSettings().setDisplayZoomControls(false);
        descr_webview.getSettings().setJavaScriptEnabled(true);
        descr_webview.setWebChromeClient(new WebChromeClient());
        descr_webview.setWebViewClient(new WebViewClient());
        // Loads the HTML page named after toolKey from the app's assets folder.
        descr_webview.loadUrl("file:///android_asset/descriptions/"+toolKey+".html");
        // Downloads offered by the page are not fetched by the WebView; their URL is handed to
        // whatever app handles ACTION_VIEW for it.
        descr_webview.setDownloadListener( (url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } );
        return rootView;
    }

    /** share a copy of the calculator state to other application */
    private void shareResult(){

        try{

            ArrayList<String> lines = new ArrayList<>();
            // The first line is the activity's title bar text in upper case, followed by a blank
            // line.
            lines.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");

            // Volts
            String caption = "Voltage (V) = ";
            String value = ((EditText)rootView.findViewById(R.id.elo_ohmslaw_V)).getText().toString();
            // The unit label is appended only when the field has text, so an empty voltage field
            // yields "Voltage (V) = " while 12 with kV selected yields "Voltage (V) = 12 kV".
            String unit = value.equals("")?"":" "+((Spinner)rootView.findViewById(R.id.elo_ohmslaw_V_unit)).getSelectedItem().toString();
            lines.add(caption + value + unit);

            // Amperes
            caption = "Current (I) = ";
            value = ((EditText)rootView.findViewById(R.id.elo_ohmslaw_I)).getText().toString();
            unit = value.equals("")?"":" "+((Spinner)rootView.findViewById(R.id.elo_ohmslaw_I_unit)).getSelectedItem().toString();
            lines.add(caption + value + unit);

            // Resistance
            caption = "Resistance (R) = ";
            value = ((EditText)rootView.findViewById(R.id.elo_ohmslaw_R)).getText().toString();
            unit = value.equals("")?"":" "+((Spinner)rootView.findViewById(R.id.elo_ohmslaw_R_unit)).getSelectedItem().toString();
            lines.add(caption + value + unit);

            // Power
            caption = "Power (P) = ";
            value = ((EditText)rootView.findViewById(R.id.elo_ohmslaw_P)).getText().toString();
            unit = value.equals("")?"":" "+((Spinner)rootView.findViewById(R.id.elo_ohmslaw_P_unit)).getSelectedItem().toString();
            lines.add(caption + value + unit);

            // Create text
            StringBuilder textBuilder = new StringBuilder();
            // Every line, the last included, ends with a newline, so the shared text ends in "\n".
            for (String line : lines) {
                textBuilder.append(line);
                textBuilder.append("\n");
            }

            ((Calculator) getActivity()).shareText(textBuilder.toString());

        } catch (Exception e){
            // Any failure here, such as a missing view or a host that is not a Calculator, ends in
            // this toast and nothing is shared.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /** duplicate the calculator state or copy it to a new instance */
    private void duplicateCalculator(){

        try{
            // Describes the calculator's structure, not its entered values: the title, a
            // "calculator" array with one descriptor per field, and a fresh random id.
            JSONObject data = new JSONObject();
            JSONArray units = new JSONArray();

            // A (Volt)
            JSONObject obj1 = new JSONObject();
            obj1.put("type", "number");
            obj1.put("id", "A");
            obj1.put("label", "Voltage (V)");
            // Each unit entry becomes a two-element array of factor then label; these lists and
            // the formulas must stay in step with the addField calls in onCreateView for the copy
            // to behave like this tool.
            JSONArray values = new JSONArray(new String[][]{
                    {"1E-9", "GV"},
                    {"1E-6", "MV"},
                    {"1E-3", "kV"},
                    {"1", "V"},
                    {"1E3", "mV"},
                    {"1E6", "\u00b5V"},
                    {"1E9", "nV"},
                    {"1E12", "pV"}}
            );
            obj1.put("units", values);
            obj1.put("formulas", new JSONArray(new String[]{"B*C", "D/B", "sqrt(D*C)"}));
            units.put(obj1);

            // B (Ampere)
            JSONObject obj2 = new JSONObject();
            obj2.put("type", "number");
            obj2.put("id", "B");
            obj2.put("label", "Current (I)");
            values = new JSONArray(new String[][]{
                    {"1E-9", "GA"},
                    {"1E-6", "MA"},
                    {"1E-3", "kA"},
                    {"1", "A"},
                    {"1E3", "mA"},
                    {"1E6", "\u00b5A"},
                    {"1E9", "nA"},
                    {"1E12", "pA"}}
            );
            obj2.put("units", values);
            obj2.put("formulas", new JSONArray(new String[]{"D/A", "A/C", "sqrt(D/C)"}));
            units.put(obj2);

            // C (Resistance)
            JSONObject obj3 = new JSONObject();
            obj3.put("type", "number");
            obj3.put("id", "C");
            obj3.put("label", "Resistance (R)");
            values = new JSONArray(new String[][]{
                    {"1E-9", "G\u03a9"},
                    {"1E-6", "M\u03a9"},
                    {"1E-3", "k\u03a9"},
                    {"1", "\u03a9"},
                    {"1E3", "m\u03a9"},
                    {"1E6", "\u00b5\u03a9"},
                    {"1E9", "n\u03a9"},
                    {"1E12", "p\u03a9"}}
            );
            obj3.put("units", values);
            obj3.put("formulas", new JSONArray(new String[]{"A/B"}));
            units.put(obj3);

            // D (Power)
            JSONObject obj4 = new JSONObject();
            obj4.put("type", "number");
            obj4.put("id", "D");
            obj4.put("label", "Power (P)");
            values = new JSONArray(new String[][]{
                    {"1E-9", "GW"},
                    {"1E-6", "MW"},
                    {"1E-3", "kW"},
                    {"1", "W"},
                    {"1E3", "mW"},
                    {"1E6", "\u00b5W"},
                    {"1E9", "nW"},
                    {"1E12", "pW"}}
            );
            obj4.put("units", values);
            obj4.put("formulas", new JSONArray(new String[]{"A*B"}));
            units.put(obj4);

            // Put to data
            data.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            data.put("calculator", units);
            // randomUUID gives a new id on every press, so pressing twice sends two payloads with
            // different ids.
            data.put("id", UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(data.toString());

        }catch (Exception e){
            // Any JSON, cast or host-side exception ends here with a toast instead of propagating.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds nothing beyond the base class, like onPause and onDestroyView below; all view setup
     * happens in onCreateView.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Inner class so it can reach the fragment's rootView and resources; it must be built while
     * the fragment is attached, because the titles are read from getResources() at construction.
     */
    class ToolPagerAdapter extends PagerAdapter {
        // Data for pager
        private String[] titles = new String[]{
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)};

        // General pager methods.
        // These methods take care of displaying and configuring each page in our pager.
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 maps to the settings_calculator string and position 1 to
            // progcalc_description.
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return (view == o);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View returnView = null;

            // Only positions 0 and 1 exist, matching the two titles; any other position throws
            // rather than returning null.
            switch (position) {
                case 0:
                    returnView = rootView.findViewById( R.id.tool_viewpager_1);
                    break;
                case 1:
                    returnView = rootView.findViewById( R.id.tool_viewpager_2);
                    break;
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
            return returnView;
        }
    }
}
