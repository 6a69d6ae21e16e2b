/*
 * Converts solution concentration between units. Each shown unit row computes its value from a
 * base field X, which holds kilograms per liter, and X is computed back from whichever row is
 * edited. CalcFieldManager evaluates these formulas. onCreateView fills fieldTemplates from string
 * resources, wires the buttons, drag swaps, pager and description page, and then calls
 * rebuildFields, which depends on fieldTemplates and fieldsContainer being set. rebuildFields
 * reads the saved key order from Calculator.storage and creates a fresh manager each time,
 * including after the field editor returns. shareResult and duplicateResult work from the rows and
 * order left by the most recent rebuild.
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

public class SolutionConcentrationConverterFragment extends Fragment {

    // General variables
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Ordered unit keys on screen. rebuildFields reassigns the list, and it is written back to
     * storage after every drag swap.
     */
    private ArrayList<String> activeFields;
    /**
     * Replaced on every rebuild; the previous manager is used only to detach its watcher from the
     * base field.
     */
    private CalcFieldManager fieldManager;
    /**
     * Letters are handed out by row position, so no more than 20 rows can be shown. X is left out
     * because it is both the base field's id and the placeholder in formulas.
     */
    private String[] variableNames = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    // plain HashMap so it can be passed as a Serializable intent extra
    private HashMap<String, ArrayList<String>> fieldTemplates = new HashMap<>();
    // Unique to Tool
    private String toolId = "convert_fluids_concentrationsolution";
    /**
     * Supplies the label and units for the hidden X field in duplicateResult. Its formulas are "X"
     * both ways, so X holds the kg/l value.
     */
    private String defaultUnit = "kilogram_per_liter";
    /**
     * The order used when storage has no saved list. It is cloned before use so that swaps never
     * edit it.
     */
    private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList(
        "kilogram_per_liter",
        "gram_per_liter",
        "milligram_per_liter",
        "part_per_million",
        "grain_per_gallon_us",
        "grain_per_gallon_uk",
        "pound_per_gallon_us",
        "pound_per_gallon_uk",
        "pound_per_foot3"
    ));
    // Fields
    private ArrayList<View> fieldViews = new ArrayList<>();
    // Elements & Layouts
    private View rootView;
    /**
     * Drag-enabled container holding one inflated row per shown key, in activeFields order.
     */
    private DragLinearLayout fieldsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // Add conversions to preset hashmap
        fieldTemplates.put("kilogram_per_liter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilogram_per_liter), "kg/l", "X", "X")));
        // Each entry is the label, the unit hint, the formula for the row from X, and the formula
        // for X from the row. For example, 0.5 kg/l makes this row "X * 1000" = 500 g/l.
        fieldTemplates.put("gram_per_liter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gram_per_liter), "g/l", "X * 1000", "X / 1000")));
        fieldTemplates.put("milligram_per_liter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_milligram_per_liter), "mg/l", "X * 1000000", "X / 1000000")));
        // Uses the same factor as mg/l, so 0.002 kg/l shows 2000 in both rows.
        fieldTemplates.put("part_per_million", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_part_per_million), "ppm", "X * 1000000", "X / 1000000")));
        fieldTemplates.put("grain_per_gallon_us", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_grain_per_gallon_us), "gpg", "X * 58417.8306", "X / 58417.8306")));
        fieldTemplates.put("grain_per_gallon_uk", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_grain_per_gallon_uk), "gpg", "X * 70156.88929", "X / 70156.88929")));
        fieldTemplates.put("pound_per_gallon_us", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound_per_gallon_us), "lb/gal", "X * 8.345404374", "X / 8.345404374")));
        fieldTemplates.put("pound_per_gallon_uk", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound_per_gallon_uk), "lb/gal", "X * 10.02241276", "X / 10.02241276")));
        fieldTemplates.put("pound_per_foot3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound_per_foot3), "lb/ft³", "X * 62.42796", "X / 62.42796")));

        // Field container fragment layout feature
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);
        // Launches the field editor under request code 20002 with the tool id, all templates and
        // the current order; onActivityResult rebuilds when it comes back.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((v) -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldTemplates);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v) -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((v) -> duplicateResult());
        fieldsContainer.setContainerScrollView((
                (ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview)));
        // Translates each container position into an activeFields index through
        // DragLinearLayout.rowIndex and swaps those keys. It then swaps fieldViews at the
        // container positions themselves and stores the order immediately.
        fieldsContainer.setOnViewSwapListener((draggedView, draggedPosition, swappedIntoView, swappedIntoPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldTemplates, draggedPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldTemplates, swappedIntoPosition);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);
            Collections.swap(fieldViews, draggedPosition, swappedIntoPosition);
            Calculator.storage.putStringList(toolId+"_fields", activeFields);
        });

        // Must come after the templates are filled and the container is looked up, and before the
        // pager setup.
        rebuildFields();

        // Add description tabs to viewpager
        TabAdapter tabAdapter = new TabAdapter();
        // Two pages, the calculator rows and the description; every page change calls
        // Calculator.onToolPageChanged.
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
            @Override
            public void onPageScrollStateChanged(int arg0) { }

            @Override
            public void onPageSelected(int arg0) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(tabAdapter);
        // The description is a fixed asset page named like toolId. JavaScript is on, built-in zoom
        // works without on-screen buttons, and the default WebViewClient keeps links inside this
        // WebView.
        WebView mWebView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl("file:///android_asset/descriptions/convert_fluids_concentrationsolution.html");
        // Downloads are passed out as an ACTION_VIEW intent for the URL.
        mWebView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            SolutionConcentrationConverterFragment.this.startActivity(i);
        });

        return rootView;
    }

    /**
     * Rebuilds the rows and the formula network. For each of the first 20 keys that has a
     * template, it inflates a row, gives it the letter at the same position and the forward
     * formula from X, and records the reverse formula in srcFields. X is then registered with
     * srcFields. Keys without a template are skipped but still consume their letter, so letters
     * follow positions in activeFields, not the row count.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews(); // remove all the visible input fields from the calculator
        if (Calculator.storage.getStringList(toolId+"_fields").size() == 0) { // load the template active fields to user tool if no previously saved fields
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else { // load the previously set active fields if saved
            activeFields = Calculator.storage.getStringList(toolId+"_fields");
        }
        final Context context = rootView.getContext();
        String vName;
        String vLabel;
        String vUnits;
        String vConvert;
        String outputConvert;
        // Only the base field survives the rebuild, because removeAllViews dropped the old rows.
        // Detaching the watcher stops the old manager from reacting to edits on it.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);
        inputFields.clear();
        // One slot per activeFields position; positions past 20 or without a template stay null.
        final String[] srcFields = new String[activeFields.size()];

        fieldViews = new ArrayList<View>(); // create a new Arraylist to store input fields
        for (int av = 0; av < Math.min(20, activeFields.size()); av++) {
            if (fieldTemplates.containsKey(activeFields.get(av))) {
                vName = variableNames[av];
                vLabel = (fieldTemplates.get(activeFields.get(av))).get(0);
                vUnits = (fieldTemplates.get(activeFields.get(av))).get(1);
                vConvert = (fieldTemplates.get(activeFields.get(av))).get(2);
                outputConvert = (fieldTemplates.get(activeFields.get(av))).get(3);
                View newFieldLayout = getLayoutInflater().inflate(
                        R.layout.v4_temp_convert_field,
                        fieldsContainer, // parent container for the field to be added
                        false); // dont attach now
                ((TextView) newFieldLayout.findViewById(R.id.field_name)).setText(vLabel);
                ((EditText) newFieldLayout.findViewById(R.id.field_input)).setHint(vUnits);
                fieldViews.add(newFieldLayout);
                inputFields.add((EditText) newFieldLayout.findViewById(R.id.field_input));
                fieldsContainer.addView(newFieldLayout);
                // For example, pound_per_gallon_us at position 6 gets the letter H, giving "H /
                // 8.345404374" as the way to compute X.
                srcFields[av] = outputConvert.replace("X", vName);
                fieldManager.addField(new CalcField(
                        vName /* Variable Name */,
                        (((EditText) newFieldLayout.findViewById(R.id.field_input))) /* Edittext field */,
                        new String[]{ vConvert } /* Conversions */));
            }
        }

        // Registered last, after every row. Entering 500 in the g/l row (B) sets X to 500 / 1000 =
        // 0.5, and each row's forward formula reads from X.
        fieldManager.addField(new CalcField(
                "X" /* Variable Name */,
                ((EditText) rootView.findViewById(R.id.converter_base_field)) /* Edittext field */,
                srcFields /* Conversions */));

        // Wires listeners by field kind. Number fields get the long-press copyListener, the shared
        // input watcher and the keypad focus listener, plus the unit spinner listener when
        // present; choice fields get the choice listener.
        for (CalcField field: fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            }
            else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Every row is its own drag handle.
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View v = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(v, v);
        }

        // Rebinding on each rebuild points the navbar clear button at the new manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        fieldManager.refresh("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds for any result code, so the order is re-read from storage whenever the editor
        // closes.
        if (requestCode == 20002) {
            rebuildFields();
        }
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

    /**
     * A typical line is "label = 500 g/l", with rows in on-screen order after the capitalised
     * title and a blank line. Rows left empty omit the unit.
     */
    private void shareResult() {
        try {
            ArrayList<String> shareBody = new ArrayList<>(); // create empty array to store output before merging into string
            shareBody.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase()); // first element is the tool title
            shareBody.add(""); // this will create a newline after the title

            String value; // string for edit texts values
            String varName;
            String varUnit;
            for (View f: fieldViews) { // loop through and search the visible fields (in edit texts) to get entered values
                value = ((EditText) f.findViewById(R.id.field_input)).getText().toString(); // set string value from the text in the nth edit text box
                varName = ((TextView) f.findViewById(R.id.field_name)).getText().toString(); // set the variable name string
                varUnit = ((EditText) f.findViewById(R.id.field_input)).getHint().toString(); // set the unit text
                shareBody.add(varName + " = " + value + (value.equals("") ? "" : " " + varUnit)); // append the name and current value to the output array list
            }

            StringBuilder bodyBuilder = new StringBuilder(); // init string builder to merge array list into a single string
            for (String segment : shareBody) { // append all elements of the output from array list to the string builder
                bodyBuilder.append(segment).append("\n"); // append element value and newline
            }
            ((Calculator) getActivity()).shareText(bodyBuilder.toString());
        } catch (Exception error) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); // show error if it fails
        }
    }

    /**
     * Exports the converter as custom-calculator JSON with a title, a field array and a random
     * UUID. Each shown row becomes a number field with its letter, label, units and forward
     * formula, and a hidden X field with the kg/l label and units carries the reverse formulas.
     * With the first two defaults this gives A = "X", B = "X * 1000" and X formulas ["A", "B /
     * 1000"]. The result goes to Calculator.addCustomCalculator.
     */
    private void duplicateResult() {
        try {
            JSONObject jTool = new JSONObject(); // create json tool object for storing tool metadata and details
            JSONArray jFields = new JSONArray(); // create json array for fields
            // Indexed by row position to match the letters; unmatched positions stay null.
            String[] xFields = new String[activeFields.size()];
            ArrayList<String> currentField;

            for (int i = 0; i < Math.min(20, activeFields.size()); i++ ) {
                if (fieldTemplates.containsKey(activeFields.get(i))) {
                    currentField = fieldTemplates.get(activeFields.get(i));
                    // Every X becomes the row's letter, so "X / 1000000" at position 2 turns into
                    // "C / 1000000".
                    xFields[i] = currentField.get(3).replace("X", variableNames[i]);

                    JSONObject jField = new JSONObject(); // create json object for field
                    jField.put("type", "number"); // put type as calculator field
                    jField.put("id", variableNames[i]); // set id as variable name
                    jField.put("label", currentField.get(0)); // set label for field
                    jField.put("units", currentField.get(1)); // set units for field
                    jField.put("formulas", new JSONArray(new String[]{currentField.get(2)})); // create json array for formulas
                    jFields.put(jField); // put field into array
                }
            }

            // Appended after all rows, and only if defaultUnit has a template.
            if (fieldTemplates.containsKey(defaultUnit)) {
                currentField = fieldTemplates.get(defaultUnit);

                JSONObject jField2 = new JSONObject(); // create json object for field
                jField2.put("type", "number"); // put type as calculator field
                jField2.put("id", "X"); // set id as variable name
                jField2.put("label", currentField.get(0)); // set label for field
                jField2.put("units", currentField.get(1)); // set units for field
                jField2.put("formulas", new JSONArray(xFields)); // create json array for formulas
                jField2.put("is_hidden", true);
                jFields.put(jField2); // put field into array
            }
            jTool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString()); // put tool title
            jTool.put("calculator", jFields); // put fields array
            jTool.put("id", UUID.randomUUID().toString()); // set the object ID to uuid

            ((Calculator) getActivity()).addCustomCalculator(jTool.toString());
        } catch (Exception error) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); // show error if it fails
        }
    }

    /**
     * Returns the two page views already inflated in rootView instead of creating any. Titles come
     * from resources when onCreateView constructs the adapter.
     */
    class TabAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] tabTitles = new String[] {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() { return tabTitles.length; }

        @Override
        public boolean isViewFromObject(View view, Object o) { return view == o; }

        @Override
        public CharSequence getPageTitle(int position) { return tabTitles[position]; }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                // Positions beyond the two counted by getCount are rejected.
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }
    }
}
