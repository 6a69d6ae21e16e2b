/*
 * Builds a power unit converter screen in which each visible row is a CalcField whose formula
 * derives its value from a hidden base field X holding watts, while X carries one formula per row
 * to turn any typed row back into watts. onCreateView fills the unit table toolFields, wires the
 * buttons and the drag container, then calls rebuildFields, which reads the saved row order or the
 * defaults, inflates the rows and registers them with a fresh CalcFieldManager. Dragging rows
 * swaps entries in activeFields and saves them, and the edit-fields activity reports back through
 * onActivityResult, which rebuilds. Sharing and saving as a custom calculator read the same rows
 * and the same table.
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

public class PowerConverterFragment extends Fragment {
    private View rootView;
    private CalcFieldManager fieldController;
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in the order they sit in fieldsContainer; rebuildFields replaces the list and the
     * swap listener keeps it in step with drags, so shareResult lists rows in on-screen order.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private DragLinearLayout fieldsContainer;
    /**
     * Twenty ids, matching the cap of 20 in the loops; index x of activeFields always gets
     * variableIds[x], so a skipped unknown key leaves its letter unused. X is not in the list,
     * which keeps it free for the hidden base field.
     */
    private String[] variableIds = {"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
    /**
     * Unit keys in display order; loaded from storage or cloned from defaultFields in
     * rebuildFields, then changed in place by drag swaps.
     */
    private ArrayList<String> activeFields;
    /**
     * Unit key to a four-item list: display label, unit symbol, formula giving this unit from the
     * watt value X, and formula giving watts from this row, where X is later replaced by the row's
     * variable id. Starts empty and is filled in onCreateView, so rebuildFields must not run
     * before that.
     */
    private HashMap<String, ArrayList<String>> toolFields = new HashMap<String, ArrayList<String>>() {{
    }};
    /**
     * Prefix of the storage key for the saved order, and the name of the description page loaded
     * in the WebView.
     */
    private String toolId = "convert_common_power";
    /**
     * Key of the table entry used for the hidden base field; both of its formulas are just X, so
     * the base field and a watt row hold equal values.
     */
    private String baseUnitKey = "watt";
    /**
     * Used when storage has no saved list; rebuildFields clones it, so drag swaps never alter it.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("megawatt","kilowatt","watt","milliwatt","hp_mechanic","hp_metric","hp_electric","btu_it_per_hour","btu_th_per_hour","calorie_it_per_hour","calorie_th_per_hour","pound_foot_per_hour","joule_per_second","erg_per_second"));


    /**
     * Serializes the current rows as a custom calculator definition in the same shape
     * rebuildFields registers: one visible number variable per known key, then a hidden X variable
     * whose formulas convert each of them to watts. The JSON string goes to the host Calculator
     * activity; any exception only shows an error toast.
     */
    private void saveAsNewCalculator() {

        try {

            JSONObject calculatorObject = new JSONObject();
            JSONArray variables         = new JSONArray();

            // Sized to activeFields; slots for unknown keys or past the twentieth entry stay null.
            String[] baseUnitFormulas   = new String[activeFields.size()];

            for (int x = 0; x < Math.min(20, activeFields.size()); x++) {

                if (toolFields.containsKey(activeFields.get(x))) {

                    ArrayList<String> field = toolFields.get(activeFields.get(x));

                    // Example: kilowatt at index 1 gets id B, so its back formula X / 0.001
                    // becomes B / 0.001.
                    baseUnitFormulas[x]     = field.get(3).replace("X", variableIds[x]);

                    JSONObject fieldObject  = new JSONObject();

                    fieldObject.put("type",     "number");
                    fieldObject.put("id",       variableIds[x]);
                    fieldObject.put("label",    field.get(0));
                    fieldObject.put("units",    field.get(1));
                    // The row's own formula stays written in X, the hidden base variable.
                    fieldObject.put("formulas", new JSONArray(new String[]{ field.get(2) }));

                    variables.put(fieldObject);

                }

            }

            // Appended after the rows, so the base variable is always the last entry in the
            // variables array.
            if (toolFields.containsKey(baseUnitKey)) {

                ArrayList<String> field = toolFields.get(baseUnitKey);

                JSONObject fieldObject  = new JSONObject();

                fieldObject.put("type",       "number");
                fieldObject.put("id",         "X");
                fieldObject.put("label",      field.get(0));
                fieldObject.put("units",      field.get(1));
                fieldObject.put("formulas",   new JSONArray(baseUnitFormulas));
                fieldObject.put("is_hidden",  true);

                variables.put(fieldObject);

            }

            // The title is whatever the activity's navbar title currently shows, and a random UUID
            // gives each save a new id, so saving twice yields two separate entries.
            calculatorObject.put("title",       ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculatorObject.put("calculator",  variables);
            calculatorObject.put("id",          UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(calculatorObject.toString());

        } catch (Exception exception) {

            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Builds plain text of the tool title in capitals, a blank line, then one line per row in
     * fieldViews order, and passes it to the host's shareText; any exception shows a toast.
     */
    private void shareResult() {

        try {

            ArrayList<String> fieldArrayList = new ArrayList<>();

            // Tool Name

            String toolNameFormatted = ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString();

            fieldArrayList.add(toolNameFormatted.toUpperCase());
            fieldArrayList.add("");

            // Formatting

            for (View inputField : fieldViews) {

                String fieldValue = ((EditText)inputField.findViewById(R.id.field_input)).getText().toString();

                String fieldName    = ((TextView)inputField.findViewById(R.id.field_name)).getText().toString();
                // The hint was set to the unit symbol in rebuildFields, so it doubles as the unit
                // label here.
                String fieldUnits    = ((EditText)inputField.findViewById(R.id.field_input)).getHint().toString();

                // Units are appended only when a value is present. Example: a row labelled
                // Kilowatt holding 2 gives Kilowatt = 2 kW, while an empty one gives Kilowatt =
                // with nothing after it.
                fieldArrayList.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldUnits));

            }

            // Append Array

            StringBuilder fieldStringBuilder = new StringBuilder();

            for (String field : fieldArrayList) {

                // Every line, including the last, ends with a newline.
                fieldStringBuilder.append(field).append("\n");

            }

            ((Calculator)getActivity()).shareText(fieldStringBuilder.toString());

        } catch (Exception exception) {

            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Discards and recreates all rows and the field manager from the saved order; runs at creation
     * and after the edit-fields activity returns.
     */
    private void rebuildFields() {

        fieldsContainer.removeAllViews();

        // An empty saved list falls back to a clone of the defaults.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {

            activeFields = (ArrayList<String>)defaultFields.clone();

        } else {

            activeFields = Calculator.storage.getStringList(toolId + "_fields");

        }

        Context currentContext  = rootView.getContext();
        // The base field view survives rebuilds while the rows are new views, so the previous
        // manager's watcher is detached from it first; otherwise edits to it would also drive the
        // discarded manager.
        if (fieldController != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController         = new CalcFieldManager(currentContext);
        inputFields.clear();

        String[] baseUnitFormulas = new String[activeFields.size()];

        fieldViews = new ArrayList<>();
        // x indexes activeFields, not created rows, so each id stays tied to list position.
        for (int x = 0; x < Math.min(20, activeFields.size()); x++) {

            if (toolFields.containsKey(activeFields.get(x))) {

                ArrayList<String> field = toolFields.get(activeFields.get(x));

                String fieldId          = variableIds[x];
                String fieldName        = field.get(0);
                String fieldUnits       = field.get(1);
                String fieldFormula     = field.get(2);
                // Example: hp_mechanic at index 4 gets id F and back formula F * 745.6998715823.
                String baseUnitFormula  = field.get(3).replace("X", fieldId);

                // Inflated without attaching; the row is added explicitly below, after its texts
                // are set.
                View fieldView          = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView)fieldView.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText)fieldView.findViewById(R.id.field_input)).setHint(fieldUnits);

                fieldViews.add(fieldView);
                inputFields.add(fieldView.findViewById(R.id.field_input));
                fieldsContainer.addView(fieldView);

                baseUnitFormulas[x] = baseUnitFormula;

                // Example: by these formulas, 2 typed in kilowatt gives X = B / 0.001 = 2000, and
                // megawatt then shows X * 0.000001 = 0.002.
                fieldController.addField(new CalcField(fieldId, fieldView.findViewById(R.id.field_input), new String[]{ fieldFormula }));

            }

        }

        // Registered after every row, carrying one back formula per row position so a value typed
        // in any row can be turned into watts.
        fieldController.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), baseUnitFormulas));

        // This local list shadows the toolFields map for the rest of the method.
        ArrayList<CalcField> toolFields = fieldController.getFields();

        for (CalcField field : toolFields) {

            // Number fields get copy, input and focus listeners, plus a unit listener when they
            // have units; choice fields get only a selection listener.
            if (field.isNumber()) {

                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);

            } else if (field.isChoice()) {

                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);

            }

        }

        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {

            View child = fieldsContainer.getChildAt(i);
            // Each row view is passed as both the draggable view and its own drag handle.
            fieldsContainer.setViewDraggable(child, child);

        }

        // The clear icon belongs to the activity, so every rebuild rebinds it to the new manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        fieldController.refresh("");

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 20002 is the request code used by the edit-fields button; rows are rebuilt from storage
        // whatever the result code.
        if (requestCode == 20002) { rebuildFields(); }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        // RESET UI

        KeypadController.hideKeypad();

        // Tool Fields

        toolFields.put("megawatt",              new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megawatt),               "MW",           "X * 0.000001",             "X / 0.000001")));
        // Example entry: 2000 W in X shows as 2000 * 0.001 = 2 in the kilowatt row, and 2 typed
        // there gives back 2 / 0.001 = 2000 W.
        toolFields.put("kilowatt",              new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilowatt),               "kW",           "X * 0.001",                "X / 0.001")));
        toolFields.put("watt",                  new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_watt),                   "W",            "X",                        "X")));
        toolFields.put("milliwatt",             new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_milliwatt),              "mW",           "X * 1000",                 "X / 1000")));
        // Entries that divide forward and multiply back hold their factor as watts per unit;
        // entries that multiply forward hold it as units per watt.
        toolFields.put("hp_mechanic",           new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_hp_mechanic),            "hp",           "X / 745.6998715823",       "X * 745.6998715823")));
        toolFields.put("hp_metric",             new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_hp_metric),              "hp",           "X / 735.49875",            "X * 735.49875")));
        toolFields.put("hp_electric",           new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_hp_electric),            "hp",           "X / 746",                  "X * 746")));
        toolFields.put("btu_it_per_hour",       new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_it_per_hour),        "btu/h",        "X * 3.412141633128",       "X / 3.412141633128")));
        toolFields.put("btu_th_per_hour",       new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_th_per_hour),        "btu/h",        "X * 3.41442594972",        "X / 3.41442594972")));
        toolFields.put("calorie_it_per_hour",   new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_calorie_it_per_hour),    "cal/h",        "X * 859.845227859",        "X / 859.845227859")));
        toolFields.put("calorie_th_per_hour",   new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_calorie_th_per_hour),    "cal/h",        "X * 860.4206500956",       "X / 860.4206500956")));
        toolFields.put("pound_foot_per_hour",   new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_pound_foot_per_hour),    "lbf•ft/h",     "X * 2655.223737402",       "X / 2655.223737402")));
        toolFields.put("joule_per_second",      new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_joule_per_second),       "J/s",          "X",                        "X")));
        toolFields.put("erg_per_second",        new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_erg_per_second),         "erg/s",        "X * 10000000",             "X / 10000000")));

        // Fields Container

        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Button Listeners

        rootView.findViewById(R.id.btn_editfields).setOnClickListener((view -> {

            // The editor gets the tool id, the whole unit table and the current order; its result
            // returns through onActivityResult under this same request code.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);

            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", toolFields);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);

            startActivityForResult(intent, 20002);

        }));

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((view) -> shareResult());

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((view) -> saveAsNewCalculator());

        // ScrollView Related

        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));

        // DragLinearLayout

        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {

            // SWAP

            int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, firstPosition);
            // Container positions count only created rows, while activeFields may also hold keys
            // with no table entry, so rowIndex maps each position to a list index.
            int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, secondPosition);
            String firstItem = activeFields.get(firstIndex);
            // Swaps in place at the activeFields indices of the container positions. The list is
            // then saved so the next rebuild keeps the new order.
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, firstItem);

            // SAVE ORDER

            Collections.swap(fieldViews, firstPosition, secondPosition);
            // fieldViews was swapped by container positions just above, keeping it in screen
            // order; the list saved under toolId plus _fields is what rebuildFields reads next
            // time.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);

        });

        // BUILD FIELDS

        rebuildFields();

        // ViewPager Data

        TabPagerAdapter pagerAdapter = new TabPagerAdapter();
        ViewPager adapterView = (ViewPager)rootView.findViewById(R.id.tool_viewpager);

        adapterView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {}
            @Override public void onPageScrollStateChanged(int i) {}
            // Page changes are reported to the host, which must be a Calculator for this cast to
            // succeed.
            @Override public void onPageSelected(int i) {

                ((Calculator)rootView.getContext()).onToolPageChanged();

            }
        });

        adapterView.setAdapter(pagerAdapter);

        // Tool Description Webview

        WebView toolDescriptionWebView = (WebView)rootView.findViewById(R.id.tool_description_webview);

        toolDescriptionWebView.getSettings().setBuiltInZoomControls(true);
        toolDescriptionWebView.getSettings().setDisplayZoomControls(false);
        toolDescriptionWebView.getSettings().setJavaScriptEnabled(true);
        toolDescriptionWebView.setWebChromeClient(new WebChromeClient());
        toolDescriptionWebView.setWebViewClient(new WebViewClient());
        // Loads the bundled page named after toolId, convert_common_power.html in the descriptions
        // asset folder.
        toolDescriptionWebView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");

        // WebView Tweaks

        toolDescriptionWebView.setDownloadListener(((url, userAgent, contentDisposition, mimetype, contentLength) -> {

            // Downloads started in the description page are handed to whichever app handles the
            // URL, not the WebView.
            Intent webIntent = new Intent(Intent.ACTION_VIEW);

            webIntent.setData(Uri.parse(url));

            startActivity(webIntent);

        }));

        return rootView;

    } @Override public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Two-page adapter over views already present in the layout, the calculator page and the
     * description page; instantiateItem returns those existing views without inflating or adding
     * anything, and isViewFromObject matches them by identity.
     */
    class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Titles must stay in the same order as the cases in instantiateItem, since getCount reads
         * this array's length.
         */
        private String[] tabTitles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {

            switch(position) {

                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);

            }

            // Reached for any position other than 0 or 1, which getCount never reports.
            throw new RuntimeException("Invalid Tab Position");

        }
    }
}
