/*
 * Shows a pace and speed converter in which every row is derived from one shared base value X, and
 * X can be derived back from each row. onCreateView fills the unit table, wires the buttons, the
 * drag listener, the tabs and the description page, and then calls rebuildFields. rebuildFields
 * reads the saved row order from Calculator.storage, or the defaults when none is saved. It
 * inflates one row per known key and registers each row, plus an unseen base field X, with a fresh
 * CalcFieldManager. Dragging rows reorders activeFields and saves it at once, returning from the
 * field editor rebuilds everything, and shareResult and duplicateTool turn the same rows and table
 * into text and into a JSON custom calculator.
 */
package com.solraNex.CalcKit;

import app.tools.CalcField;
import app.tools.CalcFieldManager;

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

public class PaceConverterFragment extends Fragment {

    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in the same order as fieldsContainer's children; onSwap keeps them aligned, so
     * shareResult lists rows in on-screen order.
     */
    private ArrayList<View> fieldViews = new ArrayList();
    /**
     * Variable names are given by position in activeFields. The list has no "E", so the fifth row
     * is "F", and its 20 entries are why both loops stop at 20 rows.
     */
    private String[] fieldLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O","P", "Q", "R","S","T","U"};

    private CalcFieldManager fieldManager;
    private DragLinearLayout fieldsContainer;
    private View rootView;

    /**
     * Maps a unit key to [label, unit, formula for this row from X, formula for X from this row
     * with X as placeholder]. It is filled in onCreateView, where put overwrites, so a repeated
     * onCreateView does not add duplicate keys.
     */
    private HashMap<String, ArrayList<String>> toolDefinitions = new HashMap<String, ArrayList<String>>() {};

    /**
     * Prefix of the storage key toolId + "_fields", and the id sent to the field editor.
     */
    private String toolId = "convert_other_pace";
    /**
     * Row whose label and unit the hidden X takes in duplicateTool; both its formulas are "X", so
     * X is in metres per second.
     */
    private String defaultFieldKey = "meters_per_second";
    private ArrayList<String> activeFields;
    /**
     * Row order used while storage holds no list for this tool.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("meters_per_second", "minutes_per_mile", "seconds_per_metre", "seconds_per_yard", "seconds_per_100m", "seconds_per_100yd", "minutes_per_km", "kilometres_per_hour", "miles_per_hour"));



    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Builds a copy of this converter as JSON and passes it to addCustomCalculator. There is one
     * visible number field per known key, carrying its forward formula, and a hidden X whose
     * formulas are the reverse formulas with each row's letter filled in. The copy is titled from
     * the navbar and given a random UUID. Any exception ends in a short "Error!" toast instead.
     */
    private void duplicateTool() {
        try {
            JSONObject result = new JSONObject();
            JSONArray resultCalculator = new JSONArray();

            // active fields
            String[] baseFields = new String[activeFields.size()];
            // Letters follow the index in activeFields, so a key missing from toolDefinitions
            // leaves its letter and its baseFields slot unused, and keys past the twentieth are
            // dropped.
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) { // 20 max variables
                if(toolDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> field = toolDefinitions.get(activeFields.get(i));

                    // set value
                    baseFields[i] = field.get(3).replace("X", fieldLetters[i]);

                    // field
                    JSONObject jsonfield = new JSONObject();
                    jsonfield.put("type", "number");
                    jsonfield.put("id", fieldLetters[i]);
                    jsonfield.put("label", field.get(0));
                    jsonfield.put("units", field.get(1));
                    // Example: minutes_per_mile at index 1 gets id "B" and formula "26.8224 / X",
                    // and adds "26.8224 / B" to baseFields.
                    jsonfield.put("formulas", new JSONArray(new String[]{field.get(2)}));
                    resultCalculator.put(jsonfield);
                }
            }

            // resulting field
            if(toolDefinitions.containsKey(defaultFieldKey)) {
                ArrayList<String> field = toolDefinitions.get(defaultFieldKey);

                JSONObject jsonfield = new JSONObject();
                jsonfield.put("type", "number");
                jsonfield.put("id", "X");
                jsonfield.put("label", field.get(0));
                jsonfield.put("units", field.get(1));
                // X gets every row's reverse formula, mirroring the base field that rebuildFields
                // registers.
                jsonfield.put("formulas", new JSONArray(baseFields));
                // Hidden, like the base field, which is not one of the rows in fieldsContainer.
                jsonfield.put("is_hidden", true);
                resultCalculator.put(jsonfield);
            }

            // old tool title
            TextView toolTitle = (TextView) getActivity().findViewById(R.id.navbar_default_title);

            result.put("title", toolTitle.getText().toString());
            result.put("calculator", resultCalculator);
            // A new random id on each press, so duplicating twice yields two calculators with
            // distinct ids.
            result.put("id", UUID.randomUUID().toString());
            Calculator activity = (Calculator) getActivity();
            activity.addCustomCalculator(result.toString());

        }catch(Exception err){
            Toast.makeText(getActivity(), "Error!" , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text: the uppercased navbar title, a blank line, then one "name = value unit"
     * line per row in fieldViews order, each followed by a newline. The unit is the input's hint
     * and is left off when the value is empty, so a row gives "Speed = 12 km/h" or just "Speed =
     * ".
     */
    private void shareResult(){
        try {
            ArrayList<String> shareResult = new ArrayList<>();
            for(View view : fieldViews){
                String fieldValue = ((EditText) view.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) view.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit = ((EditText) view.findViewById(R.id.field_input)).getHint().toString();

                shareResult.add(fieldName + " = " + fieldValue + ((fieldValue.equals("")) ? "" : " " + fieldUnit));
            }

            // Inserted at 0 and 1 after the loop so the title and the blank line head the list.
            shareResult.add(0, ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            shareResult.add(1, "");

            String result = "";
            for(String resultLine : shareResult){
                result += resultLine;
                result += "\n";
            }

            Calculator activity = (Calculator) getActivity();
            activity.shareText(result);

        }catch(Exception err){
            Toast.makeText(getActivity(), "Error!" , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recreates all rows from the saved order and registers them with a new CalcFieldManager. It
     * runs from onCreateView and after the field editor returns. The container is cleared first,
     * the manager is replaced before rows are added, listeners are attached only once every field
     * is registered, and refresh comes last.
     */
    private void rebuildFields(){
        fieldsContainer.removeAllViews();

        // check for custom fields
        if(Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Cloned so that swaps in onSwap edit the copy and defaultFields stays intact; once a
            // swap saves a list, storage is no longer empty and this branch is skipped.
            activeFields = (ArrayList<String>) defaultFields.clone();
        }else{
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // create manager
        if(fieldManager != null){
            for(CalcField field : fieldManager.getFields()){
                if(field.isNumber()){
                    field.getEditText().removeTextChangedListener(fieldManager.inputWatcher);
                }
            }
        }
        fieldManager = new CalcFieldManager(rootView.getContext());
        inputFields.clear();

        // active fields
        String[] baseFields = new String[activeFields.size()];
        fieldViews = new ArrayList<View>();
        // Same lettering as duplicateTool: with the defaults, kilometres_per_hour is index 7,
        // letter "I", forward "X * 3.6" and reverse "I / 3.6".
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) { // 20 max variables
            if(toolDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> field = toolDefinitions.get(activeFields.get(i));

                // get field attributes
                String letter = fieldLetters[i];
                String name = field.get(0);
                String unit = field.get(1);
                String fieldFormula = field.get(2);
                // replace swaps every "X", so for a row lettered "J", "X / 3600 * 1609.344"
                // becomes "J / 3600 * 1609.344".
                String resultFormula = field.get(3).replace("X", letter);

                // create view
                View view = getLayoutInflater().inflate(R.layout.v4_temp_convert_field,fieldsContainer,false);


                // populate view
                ((TextView) view.findViewById(R.id.field_name)).setText(name);
                ((EditText) view.findViewById(R.id.field_input)).setHint(unit);

                // insert view
                fieldViews.add(view);
                inputFields.add((EditText) view.findViewById(R.id.field_input));
                fieldsContainer.addView(view);

                // add formula
                baseFields[i] = resultFormula;
                // Each row is a CalcField named by its letter, holding the one formula that
                // derives it from X.
                fieldManager.addField(new CalcField(letter, (EditText) view.findViewById(R.id.field_input), new String[]{fieldFormula}));
            }
        }

        // resulting field
        fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), baseFields));

        // add copy & ad fields listeners
        for(CalcField field : fieldManager.getFields()){
            // Runs over the manager's fields, so the base field X gets the same copy, input and
            // keypad listeners as the rows.
            if(field.isNumber()){
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(field.hasUnits()){
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            }else if(field.isChoice()){
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // add field moving functionality
        for(int i = 0; i < fieldsContainer.getChildCount(); i++){
            View child = fieldsContainer.getChildAt(i);
            // Each whole row serves as its own drag handle.
            fieldsContainer.setViewDraggable(child, child);
        }

        // clear
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // new interface
        fieldManager.refresh("");
    }

    // on coming back from tool options
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 20002 is the request code the edit-fields button uses; rows are rebuilt from storage
        // whatever the resultCode.
        if(requestCode == 20002){ // refresh from settings
            rebuildFields();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState){super.onCreate(savedInstanceState);}

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        // close keyboards
        KeypadController.hideKeypad();

        // field data
        toolDefinitions.put("meters_per_second", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_meters_per_second), "m/s", "X", "X")));
        // Column 2 gives the row from X, and column 3 gives X back: with X = 4, "26.8224 / X" is
        // 6.7056, and "26.8224 / B" with B = 6.7056 returns 4.
        toolDefinitions.put("minutes_per_mile", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_minutes_per_mile), "min/mi", "26.8224 / X", "26.8224 / X")));
        toolDefinitions.put("seconds_per_metre", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_seconds_per_metre), "s/m", "1 / X", "1 / X")));
        toolDefinitions.put("seconds_per_yard", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_seconds_per_yard), "s/yd", "0.9144 / X", "0.9144 / X")));
        toolDefinitions.put("seconds_per_100m", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_seconds_per_100m), "s/100m", "100 / X", "100 / X")));
        toolDefinitions.put("seconds_per_100yd", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_seconds_per_100yd), "s/100yd", "91.44 / X", "91.44 / X")));
        // Evaluated left to right: X = 5 gives 16.666… / 5 ≈ 3.333.
        toolDefinitions.put("minutes_per_km", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_minutes_per_km), "min/km", "1000 / 60 / X", "1000 / 60 / X")));
        // Speed rows use a reverse formula different from the forward one: X = 10 gives 36, and 36
        // / 3.6 returns 10.
        toolDefinitions.put("kilometres_per_hour", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilometres_per_hour), "km/h", "X * 3.6", "X / 3.6")));
        // X = 1609.344 gives 3600, and 3600 / 3600 * 1609.344 returns 1609.344.
        toolDefinitions.put("miles_per_hour", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_miles_per_hour), "mi/h", "X * 3600 / 1609.344", "X / 3600 * 1609.344")));

        // main fragment
        this.fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // button links
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // Sends the tool id, the whole unit table and the current order; the editor's return
            // arrives in onActivityResult under code 20002.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", toolDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateTool());

        // add field moving settings
        fieldsContainer.setContainerScrollView(((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview)));
        // Swap positions are container child indexes; rowIndex maps them to activeFields. The
        // new order is saved at once.
        fieldsContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                // swap variable definitions
                int firstIndex = DragLinearLayout.rowIndex(activeFields, toolDefinitions, firstPosition);
                int secondIndex = DragLinearLayout.rowIndex(activeFields, toolDefinitions, secondPosition);
                String swapVar = activeFields.get(firstIndex);
                activeFields.set(firstIndex, activeFields.get(secondIndex));
                activeFields.set(secondIndex, swapVar);

                // fieldViews is indexed like the container, so it swaps by the raw positions,
                // while activeFields uses the mapped indexes.
                Collections.swap(fieldViews, firstPosition, secondPosition);
                // update memory
                Calculator.storage.putStringList(toolId + "_fields", activeFields);
            }
        });

        // rebuild
        rebuildFields();

        // secondary fragments
        TabAdapter tabAdapter = new TabAdapter();
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageScrollStateChanged(int i) {
            }

            // Each page change is reported to the Calculator activity that hosts rootView.
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(tabAdapter);

        // description
        WebView descriptionWebView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());

        // Loads a bundled HTML page from the app's assets, named after this tool.
        descriptionWebView.loadUrl("file:///android_asset/descriptions/" + "convert_other_pace" + ".html");

        // Downloads started inside the page are handed to whatever app handles ACTION_VIEW for
        // that URL.
        descriptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
    }

    @Override public void onDestroyView(){super.onDestroyView();}
    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Serves two pages whose views already exist in rootView: position 0 is the calculator and
     * position 1 is the description. instantiateItem returns them without adding anything to the
     * container, and isViewFromObject matches by identity.
     */
    class TabAdapter extends PagerAdapter {
        private String[] tabTitles = new String[]{PaceConverterFragment.this.getResources().getString(R.string.settings_calculator),PaceConverterFragment.this.getResources().getString(R.string.progcalc_description)};

        TabAdapter() {
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch(position) {
                case 0:
                    return PaceConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return PaceConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    // Only two positions exist, matching getCount.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }
    }
}
