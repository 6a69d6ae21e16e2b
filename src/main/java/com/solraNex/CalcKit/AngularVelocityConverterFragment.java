/*
 * Converts an angular velocity typed into any row into every other listed unit by routing it
 * through a hidden base field X measured in degrees per second. onCreateView fills
 * fieldDefinitions, wires the edit, share and duplicate buttons and drag swapping, then calls
 * rebuildFields. rebuildFields reads the saved row order from Calculator.storage, inflates a row
 * for each known name, and registers those rows and X with a fresh CalcFieldManager. Reordering
 * saves the order at once, and returning from the field editor rebuilds everything. shareResult
 * and duplicateTool read the current rows and the same definitions.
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

public class AngularVelocityConverterFragment extends Fragment {

    /**
     * Inflated once in onCreateView; holds the hidden base field, both pager pages and the web
     * view, and the pager adapter looks its pages up through it.
     */
    private View rootView;

    /**
     * Replaced on every rebuild; rebuildFields uses the old instance only to detach its watcher
     * from the base field.
     */
    private CalcFieldManager fieldManager;

    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * One row per created field, in container order; the swap listener keeps it in step with the
     * screen so shareResult prints rows in display order.
     */
    private ArrayList<View> fieldRows = new ArrayList<>();
    /**
     * Ids go by row position, not by unit, so moving a row changes its letter; twenty letters are
     * why the loops stop at Math.min(20, ...).
     */
    private String[] variableLetters = new String[]
            {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K",
             "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Starts empty and is filled in onCreateView, so rebuildFields, shareResult and duplicateTool
     * depend on the view having been created.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>(){{
        // Variable Name : [label, unit, formula from base 'X', formula to base 'X']
    }};
    /**
     * Unit names in display order; names without a definition get no row but still use a position
     * and its letter.
     */
    private ArrayList<String> activeFields;
    private DragLinearLayout fieldsContainer;

    private String toolId = "convert_engineering_angularvelocity";

    /**
     * Used only to label the hidden X in a duplicated tool; its formulas are "X" both ways, so X
     * holds degrees per second.
     */
    private String defaultField = "degree_per_second";
    private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList(new String[]{
            "radian_per_second", "radian_per_minute", "radian_per_hour", "radian_per_day",
            "degree_per_second", "degree_per_minute", "degree_per_hour", "degree_per_day",
            "revolution_per_second", "revolution_per_minute", "revolution_per_hour", "revolution_per_day"
    }));

    /**
     * Serialises the current rows into a JSON calculator and hands it to the activity as a new
     * custom calculator. Each known row becomes a visible number field whose single formula reads
     * X, and a hidden X gets the per-row formulas; any exception ends in an "Error!" toast.
     */
    private void duplicateTool() {
        try {
            final JSONObject toolObject = new JSONObject();
            final JSONArray tempFields = new JSONArray();
            final String[] baseFieldFormulas = new String[activeFields.size()]; // The array of formulas for the new temp field, 'X'
            for (int l = 0; l < Math.min(20, activeFields.size()); l++) {
                if (fieldDefinitions.containsKey(activeFields.get(l))) {
                    ArrayList<String> varDef = fieldDefinitions.get(activeFields.get(l));
                    // With radian_per_minute at position 1, its to-X formula becomes "B /
                    // 1.047197551197", so X can be computed from field B.
                    baseFieldFormulas[l] = varDef.get(3).replace("X", variableLetters[l]);
                    // Add new fields with formulas from 'X'
                    JSONObject newField = new JSONObject();
                    newField.put("type", "number");
                    newField.put("id", variableLetters[l]);
                    newField.put("label", varDef.get(0));
                    newField.put("units", varDef.get(1));
                    newField.put("formulas", new JSONArray(new String[]{ varDef.get(2) }));
                    tempFields.put(newField);
                }
            }
            // The hidden X takes label and units from the degree_per_second definition and carries
            // every row's formula in row order.
            if (fieldDefinitions.containsKey(defaultField)) {
                ArrayList<String> varDef = fieldDefinitions.get(defaultField);
                JSONObject newTempField = new JSONObject();
                newTempField.put("type", "number");
                newTempField.put("id", "X");
                newTempField.put("label", varDef.get(0));
                newTempField.put("units", varDef.get(1));
                // This field is not visible, the result of all fields is that of 'X'
                newTempField.put("formulas", new JSONArray(baseFieldFormulas));
                newTempField.put("is_hidden", true);
                tempFields.put(newTempField);
            }
            // The copy is titled with whatever the navigation bar currently shows and gets a fresh
            // random UUID as its id.
            toolObject.put("title",
                    ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());

            toolObject.put("calculator", tempFields);
            toolObject.put("id", UUID.randomUUID().toString());
            Calculator a = (Calculator) getActivity();
            a.addCustomCalculator(toolObject.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text from the title upper-cased, a blank line and one "label = value unit" line
     * per row, then hands it to Calculator.shareText; any exception ends in an "Error!" toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> text = new ArrayList<>();
            // Title
            text.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            // Add an empty line
            text.add("");
            // For each field
            for (View row : fieldRows) {
                String fieldValue = ((EditText) row.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) row.findViewById(R.id.field_name)).getText().toString();
                // The unit comes back from the input hint, where rebuildFields stored it.
                String fieldUnits = ((EditText) row.findViewById(R.id.field_input)).getHint().toString();
                // A filled row prints as "label = 10800 °/min"; an empty one prints without a
                // unit.
                text.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : (" " + fieldUnits)));
            }
            StringBuilder sb = new StringBuilder();
            for (String s : text) {
                sb.append(s); sb.append("\n");
            }
            Calculator a = (Calculator) getActivity();
            a.shareText(sb.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every row from scratch; it runs once from onCreateView and again after the field
     * editor returns. Rows are added first, then X, which needs the filled formula array, then
     * listeners are attached to all registered fields, and refresh runs last.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();
        // An empty saved list means nothing has been stored yet, so the defaults are used; clone
        // keeps later swaps from reordering defaultFields itself.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context context = rootView.getContext();
        // The base field is part of rootView and outlives rebuilds, while rows are inflated anew,
        // so the old manager's watcher is removed from it before a new manager is created.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);
        inputFields.clear();

        // Slot l is filled only when name l has a definition; others get no value.
        final String[] baseFieldFormulas = new String[activeFields.size()]; // The array of formulas for the new temp field, 'X'
        fieldRows = new ArrayList<>();
        for (int l = 0; l < Math.min(20, activeFields.size()); l++) {
            if (fieldDefinitions.containsKey(activeFields.get(l))) {
                ArrayList<String> varDef = fieldDefinitions.get(activeFields.get(l));
                String varName = variableLetters[l];
                String label = varDef.get(0);
                String unit = varDef.get(1);
                // baseFormula holds entry 2, which computes this row from X, while fromBaseFormula
                // holds entry 3, which computes X from this row, with X replaced by the row's
                // letter.
                String baseFormula = varDef.get(2);
                String fromBaseFormula = varDef.get(3).replace("X", varName);
                View row = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) row.findViewById(R.id.field_name)).setText(label);
                ((EditText) row.findViewById(R.id.field_input)).setHint(unit);
                fieldRows.add(row);
                inputFields.add((EditText) row.findViewById(R.id.field_input));
                fieldsContainer.addView(row);
                // Example: 30 typed into revolution_per_minute at letter J gives X = 30 * 6 = 180
                // °/s.
                baseFieldFormulas[l] = fromBaseFormula; // Formula giving 'X' from this field
                // Each visible row is computed from X: with X = 180, radian_per_second gives 180 *
                // 0.01745329251994 ≈ 3.1416, revolution_per_minute gives 180 / 6 = 30 and
                // revolution_per_day gives 180 * 240 = 43200.
                fieldManager.addField(new CalcField(varName, ((EditText) row.findViewById(R.id.field_input)),
                        new String[]{ baseFormula }));
            }
        }
        // Temp field (not visible)
        fieldManager.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)),
                baseFieldFormulas));
        // Attaches the current manager's listeners to every field it holds, including X; number
        // fields get copy-on-long-click, the input watcher and the keypad focus listener, plus the
        // unit spinner listener when they have units.
        for (CalcField f : fieldManager.getFields()) {
            if (f.isNumber()) {
                f.getEditText().setOnLongClickListener(fieldManager.copyListener);
                f.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (f.hasUnits()) {
                    f.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (f.isChoice()) {
                f.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Each row acts as its own drag handle.
        for (int l = 0; l < fieldsContainer.getChildCount(); l++) {
            View fieldRow = fieldsContainer.getChildAt(l);
            fieldsContainer.setViewDraggable(fieldRow, fieldRow);
        }

        // Clear button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Runs last so every field and listener is in place before values are recomputed.
        fieldManager.refresh("");
    }

    /**
     * onPause, onViewCreated, onCreate and onDestroyView only call the superclass; all setup
     * happens in onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20002 matches the edit-fields request; result code and data are ignored because
        // rebuildFields rereads the order from storage.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle b) {
        rootView = li.inflate(R.layout.v4_tool_convert_with_description, vg, false);

        KeypadController.hideKeypad();

        // Each entry is [label, unit, formula from X, formula to X]; the last two are inverse,
        // e.g. 1 rad/s here comes from X = 1 / 0.01745329251994 ≈ 57.3 °/s.
        fieldDefinitions.put("radian_per_second", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_radian_per_second), "rad/s", "X * 0.01745329251994","X / 0.01745329251994" })));
        fieldDefinitions.put("radian_per_minute", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_radian_per_minute), "rad/min", "X * 1.047197551197","X / 1.047197551197" })));
        fieldDefinitions.put("radian_per_hour", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_radian_per_hour), "rad/h", "X * 62.8318530718","X / 62.8318530718" })));
        fieldDefinitions.put("radian_per_day", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_radian_per_day), "rad/d", "X * 1507.964473723","X / 1507.964473723" })));
        fieldDefinitions.put("degree_per_second", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_degree_per_second), "°/s", "X", "X" })));
        fieldDefinitions.put("degree_per_minute", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_degree_per_minute), "°/min", "X * 60", "X / 60" })));
        fieldDefinitions.put("degree_per_hour", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_degree_per_hour), "°/h", "X * 3600","X / 3600" })));
        fieldDefinitions.put("degree_per_day", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_degree_per_day), "°/d", "X * 86400","X / 86400" })));
        // Revolutions divide by 360: X = 720 °/s shows as 2 r/s, and the to-X formula multiplies
        // back.
        fieldDefinitions.put("revolution_per_second", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_revolution_per_second), "r/s", "X / 360","X * 360" })));
        fieldDefinitions.put("revolution_per_minute", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_revolution_per_minute), "r/min", "X / 6","X * 6" })));
        // Per hour and per day multiply X: 1 °/s shows as 10 r/h and 240 r/d.
        fieldDefinitions.put("revolution_per_hour", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_revolution_per_hour), "r/h", "X * 10","X / 10" })));
        fieldDefinitions.put("revolution_per_day", new ArrayList<String>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_revolution_per_day), "r/d", "X * 240","X / 240" })));

        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Kept so the edit-button lambda can reach rootView and startActivityForResult through an
        // explicit reference.
        AngularVelocityConverterFragment fragment = this;

        // Edit fields button
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            // Opens the field editor with the tool id, the full definition map and the current
            // order; its return is handled in onActivityResult.
            Context context = fragment.rootView.getContext();
            Intent editVariables = new Intent(context, Converter_Variables.class);
            editVariables.putExtra("toolId", toolId);
            editVariables.putExtra("toolFieldsObject", fieldDefinitions);
            editVariables.putStringArrayListExtra("toolActiveFields", activeFields);
            fragment.startActivityForResult(editVariables, 20002);
        });
        // Share result button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> {
            shareResult();
        });
        // Duplicate tool button
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> {
            duplicateTool();
        });
        // Base fields
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Drag positions count only created rows, so DragLinearLayout.rowIndex is given
        // activeFields and fieldDefinitions to map them to indices in activeFields. Names are
        // swapped there, fieldRows is swapped by position, and the new order is saved at once.
        fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, receivedView, toPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, toPosition);
            String prevTemp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, prevTemp);
            Collections.swap(fieldRows, fromPosition, toPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });
        // Called after fieldDefinitions is filled and fieldsContainer is found, since
        // rebuildFields reads both.
        rebuildFields();

        // Tabs
        ToolPagerAdapter mAdapter = new ToolPagerAdapter();
        ViewPager tabPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int i) {}

            // Tells the Calculator activity a different tool tab is showing; the other two
            // callbacks do nothing.
            @Override
            public void onPageSelected(int tabIndex){
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        tabPager.setAdapter(mAdapter);

        // The description tab shows a bundled HTML asset with JavaScript enabled and pinch zoom
        // without on-screen zoom buttons.
        WebView wv = rootView.findViewById(R.id.tool_description_webview);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl("file:///android_asset/descriptions/convert_engineering_angularvelocity.html");

        // Downloads started from the page open in whatever app can view the URL.
        wv.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
    }

    /**
     * Two tabs, calculator and description, whose pages already exist in the layout; they are
     * fetched from rootView rather than inflated, so isViewFromObject compares by identity.
     */
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] tabTitles = new String[]{ AngularVelocityConverterFragment.this.getResources().getString(R.string.settings_calculator),
                AngularVelocityConverterFragment.this.getResources().getString(R.string.progcalc_description) };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int p) {
            return tabTitles[p];
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            switch (position) {
                case 0:
                    return AngularVelocityConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return AngularVelocityConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    // Only positions 0 and 1 exist, matching the two entries in tabTitles.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
