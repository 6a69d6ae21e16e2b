/*
 * Converts electrical conductivity between siemens, absiemens and statsiemens per meter through a
 * hidden base value X held in S/m. onCreateView fills toolFields with each unit's label, unit text
 * and two formulas, wires the buttons, then calls rebuildFields. rebuildFields turns the stored or
 * default list of unit ids into draggable rows, each bound to a CalcField whose formula computes
 * it from X, plus the base field X whose formulas compute X back from each row. Dragging swaps
 * activeFields and fieldViews and saves the order, and returning from the field editor rebuilds
 * everything. shareResult and duplicateTool read the same rows and formulas to produce shareable
 * text or a JSON custom calculator.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConductivityConverterFragment extends Fragment {

    /**
     * Row input boxes in the order they were added; cleared and refilled by each rebuild.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in on-screen order; rebuildFields replaces the list and the swap listener reorders
     * it, so shareResult reports rows top to bottom.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Replaced on every rebuild; the previous one is kept only long enough to detach its watcher
     * from the base field.
     */
    private CalcFieldManager fieldManager;
    /**
     * Unit ids of the shown rows in display order; an id's index at rebuild time picks its
     * variable letter.
     */
    private ArrayList<String> activeFields;
    private View rootView;
    private DragLinearLayout fieldsContainer;

    /**
     * Variable ids handed out by activeFields index; there are 20, which is why both loops stop at
     * 20, and "X" is not among them because it names the base field.
     */
    private String[] variableNames = new String[]{
            "A", "B", "C", "D",
            "F", "G", "H", "I",
            "J", "K", "L", "M",
            "N", "O", "P", "Q",
            "R", "S", "T", "U"
    };

    private HashMap<String, ArrayList<String>> toolFields = new HashMap<String, ArrayList<String>>() {{
        /*
            Map Structure
            - Key = field-id
            - Elements:
                [0] Name
                [1] Units
                [2] Function of X
                [3] X-function of field
         */
    }};
    /**
     * Prefix of the storage key toolId + "_fields" and the id passed to the field editor.
     */
    private String toolId = "convert_electricity_conductivity";
    /**
     * Key whose label and units describe the hidden X field in a duplicated tool; its own formulas
     * are both "X", so X is in S/m.
     */
    private String defaultUnit = "siemens_per_meter";
    /**
     * Rows shown when storage holds no saved list; rebuildFields clones it, so later swaps do not
     * alter this list.
     */
    private ArrayList<String> defaultActiveFields = new ArrayList<>(Arrays.asList(new String[]{
            "siemens_per_meter", "absiemens_per_meter", "statsiemens_per_meter"
    }));

    /**
     * Builds a custom calculator in the JSON form addCustomCalculator takes: one number field per
     * known active unit with ids A, B, C and so on, then a hidden field X listing the X-functions.
     * Any exception, including a null activity, ends in an "Error!" toast and no tool is added.
     */
    private void duplicateTool(){
        try {
            JSONObject newTool = new JSONObject();
            JSONArray fields = new JSONArray();

            // Create X-Function
            String[] fieldXFunctions = new String[activeFields.size()];
            for(int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if(toolFields.containsKey(activeFields.get(i))) {
                    ArrayList<String> field = toolFields.get(activeFields.get(i));
                    // Example: absiemens at index 1 gets id B and X-function "B / 0.000000001",
                    // which gives X in S/m from that field.
                    fieldXFunctions[i] = field.get(3).replace("X", variableNames[i]);

                    JSONObject fieldObj = new JSONObject();
                    fieldObj.put("type", "number");
                    fieldObj.put("id", variableNames[i]);
                    fieldObj.put("label", field.get(0));
                    fieldObj.put("units", field.get(1));
                    // The row formula keeps X unchanged, so each visible field is computed from
                    // the hidden base field.
                    fieldObj.put("formulas", new JSONArray(new String[]{field.get(2)}));

                    fields.put(fieldObj);
                }
            }

            // X is appended after the rows, taking the default unit's label and units and one
            // formula per activeFields index.
            if(toolFields.containsKey(defaultUnit)) {
                ArrayList<String> field = toolFields.get(defaultUnit);
                JSONObject defaultFieldObj = new JSONObject();
                defaultFieldObj.put("type", "number");
                defaultFieldObj.put("id", "X");
                defaultFieldObj.put("label", field.get(0));
                defaultFieldObj.put("units", field.get(1));
                defaultFieldObj.put("formulas", new JSONArray(fieldXFunctions));
                defaultFieldObj.put("is_hidden", true);

                fields.put(defaultFieldObj);
            }

            // The navbar title becomes the new tool's title, and a random UUID keeps its id
            // distinct from existing tools.
            newTool.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            newTool.put("calculator", fields);
            newTool.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(newTool.toString());
        }
        catch(Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text from the on-screen rows: the uppercased navbar title, a blank line, then
     * one "name = value units" line per row in fieldViews order, each ending in a newline. Units
     * come from the input hint set in rebuildFields and are dropped when the box is empty, e.g.
     * "<name> = 3 S/m" versus "<name> = ".
     */
    private void shareResult(){
        try {
            ArrayList<String> shareOutput = new ArrayList<>();
            String title = ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase();
            shareOutput.add(title);
            shareOutput.add("");

            for(View view: fieldViews){
                String value = ((EditText)view.findViewById(R.id.field_input)).getText().toString() ;
                String cleanedName = ((TextView)view.findViewById(R.id.field_name)).getText().toString();
                String units = ((EditText)view.findViewById(R.id.field_input)).getHint().toString();
                shareOutput.add(cleanedName + " = " + value + (value.equals("") ? "" : " " + units));
            }

            StringBuilder sb = new StringBuilder();
            for(String i : shareOutput) sb.append(i).append("\n");
            ((Calculator)getActivity()).shareText(sb.toString());
        }
        catch(Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recreates every row and a fresh CalcFieldManager from the saved list, so it must run after
     * toolFields is filled and fieldsContainer is found. It runs once from onCreateView and again
     * after the field editor returns.
     */
    private void rebuildFields(){
        fieldsContainer.removeAllViews();
        // An empty saved list is treated as no saved order, so the defaults are used.
        if(Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Create fields from default variables
            activeFields = (ArrayList<String>) defaultActiveFields.clone();
        }
        else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context context = rootView.getContext();
        // The base field survives rebuilds, unlike the rows, so the old manager's watcher must be
        // removed or it would keep receiving that field's edits alongside the new one.
        if(fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);
        inputFields.clear();

        // Create X-Function and field
        String[] fieldXFunctions = new String[activeFields.size()];
        fieldViews = new ArrayList<>();
        // Letters follow activeFields indexes, not the row count, so an id missing from toolFields
        // leaves its letter and its fieldXFunctions slot unused.
        for(int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if(toolFields.containsKey(activeFields.get(i))) {
                ArrayList<String> field = toolFields.get(activeFields.get(i));
                String id = variableNames[i];
                String fieldName = field.get(0);
                String fieldUnits = field.get(1);
                String fieldFormula = field.get(2);
                // Only the X-function is rewritten: with id C, "X / 898752432400" becomes "C /
                // 898752432400", while the row formula still reads X.
                String fieldXFunction = field.get(3).replace("X", id);

                // Inflated against the container for its layout params but attached later by
                // addView, after its label and hint are set.
                View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, (ViewGroup) fieldsContainer, false);
                ((TextView) fieldView.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) fieldView.findViewById(R.id.field_input)).setHint(fieldUnits);
                fieldViews.add(fieldView);
                inputFields.add(fieldView.findViewById(R.id.field_input));
                fieldsContainer.addView(fieldView);

                fieldXFunctions[i] = fieldXFunction;
                // Each row's CalcField holds a single formula in terms of X.
                fieldManager.addField(new CalcField(id, (EditText) fieldView.findViewById(R.id.field_input), new String[]{fieldFormula}));
            }
        }

        // Added after all rows; its formula array holds one X-function per activeFields index.
        fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), fieldXFunctions));

        // Set interactions
        for(CalcField field : fieldManager.getFields()) {
            // The loop also covers the X field, so the base input gets the same copy, watcher and
            // keypad focus listeners as the rows.
            if(field.isNumber()){
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(field.hasUnits()){
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            }
            else if(field.isChoice()){
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Each row serves as its own drag handle.
        for(int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View v = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(v, v);
        }

        // Set Clear Button Listener
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        // The navbar clear icon set just above is rebound to this manager on every rebuild;
        // refresh then runs once with an empty string.
        fieldManager.refresh("");
    }

    /**
     * Only defers to the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // Each entry holds the label, the unit text, the row formula computed from X, and the
        // X-function computed from the row. These must be present before rebuildFields runs below.
        toolFields.put("siemens_per_meter", new ArrayList<>(Arrays.asList(new String[]{getResources().getString(R.string._convert_siemens_per_meter), "S/m", "X", "X"})));
        // Worked example: with X = 5 S/m this row shows 5 * 0.000000001 = 0.000000005, and typing
        // 0.000000005 here gives X = 0.000000005 / 0.000000001 = 5.
        toolFields.put("absiemens_per_meter", new ArrayList<>(Arrays.asList(new String[]{getResources().getString(R.string._convert_absiemens_per_meter), "abS/m", "X * 0.000000001", "X / 0.000000001"})));
        // Worked example: with X = 2 S/m this row shows 2 * 898752432400 = 1797504864800.
        toolFields.put("statsiemens_per_meter", new ArrayList<>(Arrays.asList(new String[]{getResources().getString(R.string._convert_statsiemens_per_meter), "statS/m", "X * 898752432400", "X / 898752432400"})));

        // Setup the Fields
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // Set Edit Fields Listener
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((v) -> {
            // The editor receives the whole unit map and the current order, and is started for a
            // result under request code 20002.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", toolFields);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        // Set Share Result Listener
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v) -> {
            shareResult();
        });

        // Set Duplicate Button Listener
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((v) -> {
            duplicateTool();
        });

        // Set Element Swap Listener
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Keeps activeFields in the on-screen order and saves it, so the next rebuild restores
        // that order. rowIndex maps the positions to activeFields, skipping ids without a row.
        fieldsContainer.setOnViewSwapListener((view, firstPosition, view2, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, secondPosition);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);

            // fieldViews uses the raw container positions, unlike activeFields, because it holds
            // exactly one entry per row.
            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Create Fields
        rebuildFields();

        // The two tabs are the calculator page and the description page, both already present in
        // the inflated layout.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int position) { }
            @Override
            public void onPageSelected(int position) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(pagerAdapter);

        // Shows a bundled HTML description with pinch zoom but no on-screen zoom buttons; the
        // WebViewClient keeps link navigation inside the view.
        WebView webView = rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/descriptions/convert_electricity_conductivity.html");
        // Downloads are not handled here; the URL is handed to whatever app handles ACTION_VIEW.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds whatever the resultCode is, so the rows reflect what the editor saved under
        // toolId + "_fields".
        if(requestCode == 20002) {
            rebuildFields();
        }
    }


    /**
     * Page views are looked up inside rootView rather than created or added to the container.
     */
    class TabPagerAdapter extends PagerAdapter {
        /**
         * Titles are read from resources when the adapter is built, which happens inside
         * onCreateView while the fragment is attached.
         */
        private String[] titles = {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    // Only positions 0 and 1 exist, matching the two titles.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison holds because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

    }
}
