/*
 * Converts a heat flux density value between units by pairing one visible input row per chosen
 * unit with a hidden base field in watts per square metre. onCreateView fills the unit table,
 * wires the edit, share, duplicate and drag-swap actions, calls rebuildFields and sets up a
 * two-tab pager whose second tab loads a bundled HTML description. rebuildFields loads the saved
 * unit order or the default one and registers each row with a fresh CalcFieldManager. Each row's
 * formula is written in terms of X, the id of the hidden base field, and the base field holds
 * every row's formula back to the base unit. Returning from the field editor (request 20002)
 * triggers rebuildFields again, and sharing or duplicating reads whatever rows are currently on
 * screen.
 */
package com.solraNex.CalcKit;

import app.tools.CalcField;
import app.tools.CalcFieldManager;

import android.content.Context;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/*
Converter Heat FluxDensity
*/

public class HeatFluxDensityConverterFragment extends Fragment {

    /**
     * Inflated layout that the pager adapter, the helpers and rebuildFields all search for their
     * views.
     */
    private View rootView;
    /**
     * Replaced on every rebuildFields call; before that, the old manager's inputWatcher is
     * detached from the base field.
     */
    private CalcFieldManager fieldAdapter;
    private DragLinearLayout fieldsContainer;
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in on-screen order; the swap listener keeps it in step with dragging, and
     * shareResult reads it.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * The row at position i of activeFields gets variableIds[i]; the array holds 20 ids, which is
     * why both loops stop at 20 rows, and "X" is kept out for the hidden base field.
     */
    private String[] variableIds = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Unit keys in display order, either loaded from storage or copied from defaultFields, and
     * saved again after each drag swap.
     */
    private ArrayList<String> activeFields;
    /**
     * Maps a unit key to four strings: field name, unit label, formula from the base value X, and
     * formula from this unit back to the base. It is filled in onCreateView.
     */
    private HashMap<String, ArrayList<String>> unitDefinitions = new HashMap<String, ArrayList<String>>() {{
        // <entry KEY: {FIELD_NAME, UNIT_LABEL, CONVERSION_FORMULA (Relative to Base Unit), UNIT_CORRESPONDING_TO_BASE_UNIT (from Base Unit)}>
    }};
    /**
     * Used as the storage key prefix for the saved order, as an extra for the field editor, and as
     * the description asset file name.
     */
    private String toolId = "convert_heat_fluxdensity";
    /**
     * Only duplicateCalculator reads this, to take the label and unit of the hidden base field.
     */
    private String baseUnit = "watt_per_meter2"; // The Default Unit corresponding to Base Unit
    /**
     * Order used when nothing is saved; rebuildFields clones it so reordering activeFields never
     * alters this list.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
        "kilowatt_per_meter2", "watt_per_meter2", "watt_per_centimeter2", "watt_per_inch2", "joule_per_second_per_meter2", "kilocalorie_it_per_hour_per_meter2", "kilocalorie_it_per_hour_per_foot2", "dyne_per_hour_per_centimeter", "erg_per_hour_per_millimeter2", "foot_pound_per_minute_per_foot2", "horsepower_per_foot2", "horsepower_metric_per_foot2", "btu_it_per_second_per_foot2", "btu_it_per_minute_per_foot2", "btu_it_per_hour_per_foot2", "btu_th_per_second_per_foot2", "btu_th_per_minute_per_foot2", "btu_th_per_hour_per_foot2", "chu_per_hour_foot2"
    ));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        // Hide Keypad
        KeypadController.hideKeypad();

        /*
        Add Units information (to HashMap and Array)
        Format: {FIELD_NAME, UNIT_LABEL, CONVERSION_FORMULA (Relative to Base Unit), UNIT_CORRESPONDING_TO_BASE_UNIT (from Base Unit)}
        */
        unitDefinitions.put("kilowatt_per_meter2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_kilowatt_per_meter2), "kW/m²", "X * 0.001", "X / 0.001"
        )));
        // This is the base unit, so both formulas are the identity; the joule-per-second entry
        // below is the same quantity and uses identity formulas too.
        unitDefinitions.put("watt_per_meter2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_watt_per_meter2), "W/m²", "X", "X"
        )));
        // Example: 10000 W/m² in the base gives "X * 0.0001" = 1 W/cm², and 1 W/cm² gives back "X
        // / 0.0001" = 10000.
        unitDefinitions.put("watt_per_centimeter2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_watt_per_centimeter2), "W/cm²", "X * 0.0001", "X / 0.0001"
        )));
        unitDefinitions.put("watt_per_inch2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_watt_per_inch2), "W/in²", "X * 0.0006451599995", "X / 0.0006451599995"
        )));
        unitDefinitions.put("joule_per_second_per_meter2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_joule_per_second_per_meter2), "J/s/m²", "X", "X"
        )));
        unitDefinitions.put("kilocalorie_it_per_hour_per_meter2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_kilocalorie_it_per_hour_per_meter2), "kcal/h/m²", "X * 0.8598452279", "X / 0.8598452279"
        )));
        unitDefinitions.put("kilocalorie_it_per_hour_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_kilocalorie_it_per_hour_per_foot2), "kcal/h/ft²", "X * 0.07988223556", "X / 0.07988223556"
        )));
        unitDefinitions.put("dyne_per_hour_per_centimeter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_dyne_per_hour_per_centimeter), "dyn/h/cm", "X * 3600000", "X / 3600000"
        )));
        unitDefinitions.put("erg_per_hour_per_millimeter2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_erg_per_hour_per_millimeter2), "erg/h/mm²", "X * 36000", "X / 36000"
        )));
        unitDefinitions.put("foot_pound_per_minute_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_foot_pound_per_minute_per_foot2), "ft•lb/min/ft²", "X * 4.111305952", "X / 4.111305952"
        )));
        unitDefinitions.put("horsepower_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_horsepower_per_foot2), "hp/ft²", "X * 0.0001245850288", "X / 0.0001245850288"
        )));
        // Uses the same label "hp/ft²" as the entry above, so only the field name tells the two
        // horsepower rows apart, both on screen and in shared text.
        unitDefinitions.put("horsepower_metric_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_horsepower_metric_per_foot2), "hp/ft²", "X * 0.0001263129815", "X / 0.0001263129815"
        )));
        unitDefinitions.put("btu_it_per_second_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_btu_it_per_second_per_foot2), "Btu/s/ft²", "X * 0.0000880550918412", "X / 0.0000880550918412"
        )));
        unitDefinitions.put("btu_it_per_minute_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_btu_it_per_minute_per_foot2), "Btu/min/ft²", "X * 0.005283305459", "X / 0.005283305459"
        )));
        unitDefinitions.put("btu_it_per_hour_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_btu_it_per_hour_per_foot2), "Btu/h/ft²", "X * 0.316998330628", "X / 0.316998330628"
        )));
        // The thermochemical Btu rows reuse the unit labels of the IT Btu rows, so here too only
        // the field name separates them.
        unitDefinitions.put("btu_th_per_second_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_btu_th_per_second_per_foot2), "Btu/s/ft²", "X * 0.0000881140197229", "X / 0.0000881140197229"
        )));
        unitDefinitions.put("btu_th_per_minute_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_btu_th_per_minute_per_foot2), "Btu/min/ft²", "X * 0.00528684118337", "X / 0.00528684118337"
        )));
        unitDefinitions.put("btu_th_per_hour_per_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_btu_th_per_hour_per_foot2), "Btu/h/ft²", "X * 0.317210471002", "X / 0.317210471002"
        )));
        unitDefinitions.put("chu_per_hour_foot2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_chu_per_hour_foot2), "CHU/h/ft²", "X * 0.1761101819", "X / 0.1761101819"
        )));

        // Must be looked up before rebuildFields runs, because that method adds every row to this
        // container.
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Hook Up: "Edit Variables" Button
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // The editor gets the tool id, the whole definitions map (a HashMap, so it can travel
            // as a Serializable extra) and the current order; request code 20002 is matched in
            // onActivityResult.
            Intent editVariableIntent = new Intent(rootView.getContext(), Converter_Variables.class);
            editVariableIntent.putExtra("toolId", toolId);
            editVariableIntent.putExtra("toolFieldsObject", unitDefinitions);
            editVariableIntent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(editVariableIntent, 20002);
        });

        // Hook Up: "Share Result" Button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        // Hook Up: "Duplicate Calculator" Button
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // View positions are first mapped to indexes in activeFields with rowIndex, then those
        // keys are swapped, while fieldViews is swapped by view position. Variable ids are only
        // reassigned on the next rebuildFields call.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, secondPosition);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Saving here lets the next rebuildFields call restore the dragged order.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Runs only after unitDefinitions is filled and fieldsContainer is set, since it reads
        // both.
        rebuildFields();

        /* ViewPager For Tabs - Calculator Interface and Tool Description */
        final ConverterPagerAdapter adapter = new ConverterPagerAdapter();
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int position) {}
            // The cast requires the host activity to be Calculator; any other host would throw a
            // ClassCastException on every tab change.
            @Override
            public void onPageSelected(int position) {
                // Notify the activity that the tab has changed
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(adapter);

        /* ------------- Load Tool Description -------------- */
        /* Following Block of Code is responsible for Loading the "Description/References" Tab */
        // Initialize WebView and enable zoom and JavaScript
        WebView TD_WebView = (WebView)rootView.findViewById(R.id.tool_description_webview);
        TD_WebView.getSettings().setBuiltInZoomControls(true);
        TD_WebView.getSettings().setDisplayZoomControls(false);
        // Script is enabled for the bundled description page; zoom works by pinch alone because
        // the on-screen zoom buttons are hidden.
        TD_WebView.getSettings().setJavaScriptEnabled(true);
        TD_WebView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links followed inside the description open in this WebView
        // itself instead of being handed to another app.
        TD_WebView.setWebViewClient(new WebViewClient());

        // URL to Load in the WebView
        String TD_URL = "file:///android_asset/descriptions/".concat(toolId).concat(".html");

        // Load URL Asynchronously in it
        TD_WebView.loadUrl(TD_URL);

        // Handle Downloads
        TD_WebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Downloads are not handled here; the URL is passed to whatever app accepts
            // ACTION_VIEW for it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });
        /* End of Load Tool Description Block */

        return rootView;
    }

    /**
     * Both pages already exist in the inflated layout, so the adapter returns those views instead
     * of creating them, and isViewFromObject compares by identity.
     */
    class ConverterPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Titles are read from resources when the adapter is built, which happens inside
         * onCreateView while the fragment is attached.
         */
        private String[] tabTitles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Returns the pre-inflated page without adding it to the container; any position other
         * than 0 or 1 throws.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
            }
            throw new RuntimeException("Invalid Tab Position");
        }
    }

    /**
     * Builds plain text with the uppercased tool title, a blank line and one line per row, then
     * hands it to Calculator.shareText. Any exception, such as a host that is not Calculator, ends
     * in a short error toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> resultTextLines = new ArrayList<>();
            String line;

            // Set Tool Title (and Capitalize it)
            line = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase();
            resultTextLines.add(line);
            resultTextLines.add("");

            // Foreach Field:
            for (View fieldView : fieldViews) {
                String fieldValue = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
                // The unit label comes from the hint, which rebuildFields set to the unit label of
                // each row.
                String fieldUnitLabel = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();

                // Example: name "N", value "5" and hint "W/m²" give "N = 5 W/m²"; an empty value
                // gives "N = " without a unit.
                line = fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : (" " + fieldUnitLabel));
                resultTextLines.add(line);
            }

            // Build the String to Share
            StringBuilder sb = new StringBuilder();
            // Every line, the last included, ends with a newline.
            for (String _line : resultTextLines) {
                sb.append(_line).append("\n");
            }

            // Share the String
            ((Calculator)getActivity()).shareText(sb.toString());
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a JSON calculator definition that mirrors the current rows plus a hidden base field,
     * with a fresh UUID, and passes it to Calculator.addCustomCalculator. Any exception shows an
     * error toast.
     */
    private void duplicateCalculator() {
        // Try-Catch, for error handling
        try {
            // Initialize JSON Objects and Array
            JSONObject toolJsonObject = new JSONObject();
            JSONArray fields = new JSONArray();
            JSONObject fieldJsonObject;

            // Loop through each Field and get the corresponding formulas
            String[] baseUnitFormulas = new String[activeFields.size()];
            // Uses the same position-to-id rule and the same 20-row cap as rebuildFields, so ids
            // in the copy match the ones on screen.
            for (int i = 0; i < Math.min(20, activeFields.size()); ++i) {
                if (unitDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> fieldDefinition = unitDefinitions.get(activeFields.get(i));
                    // fieldDefinition: {FieldLabel, UnitLabel, Formula, Formula (Base)}

                /*
                Add Base Unit Formulas (These will be used to make the "Hidden Base Field")
                Add field objects to the Array
                */
                    // e.g. "X / 0.001" becomes "A / 0.001"
                    baseUnitFormulas[i] = fieldDefinition.get(3).replace("X", variableIds[i]);
                    fieldJsonObject = new JSONObject();
                    // Set Field Type = Number
                    fieldJsonObject.put("type", "number");
                    fieldJsonObject.put("id", variableIds[i]);
                    fieldJsonObject.put("label", fieldDefinition.get(0));
                    fieldJsonObject.put("units", fieldDefinition.get(1));
                    // Each row carries a single formula written in terms of X, the id of the base
                    // field added below.
                    fieldJsonObject.put("formulas", new JSONArray(
                        new String[] {fieldDefinition.get(2)}
                            ));

                    fields.put(fieldJsonObject);
                }
            }

            /*
             Add Base Field (Hidden)
             Id is "X", Units is Base Unit, Formulas is base unit formulas
             */
            if (unitDefinitions.containsKey(baseUnit)) {
                ArrayList<String> baseFieldDefinition = unitDefinitions.get(baseUnit);
                fieldJsonObject = new JSONObject();
                // Set Field Type = Number
                fieldJsonObject.put("type", "number");
                // This id must be "X", since every row formula refers to the base value by that
                // name.
                fieldJsonObject.put("id", "X");
                fieldJsonObject.put("label", baseFieldDefinition.get(0));
                fieldJsonObject.put("units", baseFieldDefinition.get(1));
                // One formula per row position, each turning that row's id back into the base
                // unit, e.g. "A / 0.001".
                fieldJsonObject.put("formulas", new JSONArray(
                    baseUnitFormulas
                        ));
                // Marks the base field so the copy keeps it out of view, like converter_base_field
                // here.
                fieldJsonObject.put("is_hidden", true);

                fields.put(fieldJsonObject);
            }

            // Root Json Object: { "title": <Tool_Name>, "calculator": <fields>, "id": <UUID_Of_Tool>}
            // Set Tool Name
            toolJsonObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            toolJsonObject.put("calculator", fields);
            // A random UUID gives each duplicate its own id, even when the same tool is duplicated
            // twice.
            toolJsonObject.put("id", UUID.randomUUID().toString()); // Set UUID, so that Tools can be Uniquely Identified

            // Open the duplicated tool
            ((Calculator)getActivity()).addCustomCalculator(toolJsonObject.toString());
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds all rows from the saved or default order and wires them to a new CalcFieldManager,
     * including the base field. It is called from onCreateView and whenever the field editor
     * returns.
     */
    private void rebuildFields() {
        // Clears old rows first so repeated calls do not stack duplicate rows.
        fieldsContainer.removeAllViews();
        /*
        Restore Fields Order
        Get active Field order from the saved preferences
        If the Fields Order is not yet set, fill the ArrayList with default order
        */
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Use a copy of default fields
            activeFields = (ArrayList<String>)defaultFields.clone();
        }
        else {
            // An empty saved list counts as unset, so the defaults above are used in that case.
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context context = rootView.getContext();
        // The base field survives rebuilds while the row views do not; without this removal its
        // old watcher would stay attached and fire alongside the new one.
        if (fieldAdapter != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldAdapter.inputWatcher);
        }
        fieldAdapter = new CalcFieldManager(context);
        inputFields.clear();

        String[] baseUnitFormulas = new String[activeFields.size()];
        String[] formulas;
        ArrayList<String> fieldDefinition;

        String variableId, fieldName, unitLabel, unitFormula, baseFormula;
        View fieldView;

        fieldViews = new ArrayList<>();

        /*
        Add View and input fields for each individual field
        Also add its formulas to the String array of base unit
        */
        for (int i = 0; i < Math.min(20, activeFields.size()); ++i) {
            if (unitDefinitions.containsKey(activeFields.get(i))) {
                fieldDefinition = unitDefinitions.get(activeFields.get(i));
                // fieldDefinition: {FieldLabel, UnitLabel, Formula, Formula (Base)}

                variableId = variableIds[i];
                fieldName = fieldDefinition.get(0);
                unitLabel = fieldDefinition.get(1);
                unitFormula = fieldDefinition.get(2);
                // Example: watt_per_centimeter2 at position 2 gets id "C", so "X / 0.0001" becomes
                // "C / 0.0001".
                baseFormula = fieldDefinition.get(3).replace("X", variableId);

                // Inflated without attaching so the row can be set up first; it is added
                // explicitly a few lines below.
                fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) fieldView.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) fieldView.findViewById(R.id.field_input)).setHint(unitLabel);
                fieldViews.add(fieldView);
                inputFields.add(((EditText) fieldView.findViewById(R.id.field_input)));
                fieldsContainer.addView(fieldView);

                // Indexed by list position, so it stays aligned with variableIds even if an
                // unknown key skips a row.
                baseUnitFormulas[i] = baseFormula;
                formulas = new String[]{unitFormula};
                fieldAdapter.addField(new CalcField(variableId, ((EditText) fieldView.findViewById(R.id.field_input)), formulas));
            }
        }

        /* Set Up Base Field */

        // Add Field
        fieldAdapter.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), baseUnitFormulas));

        // Set Fields Listeners
        for (CalcField field : fieldAdapter.getFields()) {
            // The base field was added last and also gets these listeners, which is why its
            // watcher is removed on the next rebuild.
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldAdapter.copyListener);
                field.getEditText().addTextChangedListener(fieldAdapter.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldAdapter.unitSelectedListener);
                }
            }
            else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldAdapter.choiceSelectedListener);
            }
        }

        // Make every field draggable by itself
        for (int i = 0; i < fieldsContainer.getChildCount(); ++i) {
            View v = fieldsContainer.getChildAt(i);
            // Each row serves as its own drag handle, so it can be dragged from anywhere on the
            // row.
            fieldsContainer.setViewDraggable(v, v);
        }


        // The clear icon lives in the activity's navbar, so it is bound again to each new manager
        // on every rebuild.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldAdapter.clearListener);

        fieldAdapter.refresh("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so rows are rebuilt however the editor closed, including a
        // cancel.
        if (requestCode == 20002) {
            // Rebuild Fields
            rebuildFields();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
