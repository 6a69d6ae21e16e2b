/*
 * Shows an acceleration converter whose unit fields all convert through one hidden base field in
 * m/s². onCreateView fills unitTable, wires the buttons, the drag-swap listener, the two tabs and
 * the description WebView, then calls rebuildFields. rebuildFields reads the saved field order
 * from Calculator.storage and inflates one input per known unit. It registers each input, plus the
 * base field "X", with a new CalcFieldManager. exportToolJson and shareResult read the same
 * activeFields, unitTable and fieldViews state to build a custom tool JSON or a plain-text
 * summary.
 */
package com.solraNex.CalcKit;

import app.tools.CalcFieldManager;
import app.tools.CalcField;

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

public class AccelerationConverterFragment extends Fragment {

    // Interface Elements
    private View rootView;
    /**
     * Holds only the inflated unit rows; the hidden base field lives elsewhere in rootView and
     * survives rebuilds.
     */
    private DragLinearLayout fieldsContainer;
    /**
     * Cleared and refilled by each rebuildFields call, in the same order as fieldViews.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();

    // Field views
    private ArrayList<View> fieldViews = new ArrayList<>();

    // Fields Controller
    private CalcFieldManager fieldManager;

    // Field names for toolFields system
    private String fieldIds[] = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

    // The unitTable which is in the form: unitName -> unitDisplayName, unitDisplayUnit, fromBaseFormula, toBaseFormula. Loaded by the onCreateView method.
    private HashMap<String, ArrayList<String>> unitTable = new HashMap<String, ArrayList<String>>() {{}};

    // Preferences
    private ArrayList<String> activeFields;
    private String toolId = "convert_engineering_acceleration";
    private String defaultUnit = "meter_per_s2";
    /**
     * Used when storage holds no saved list; rebuildFields clones it so later swaps never reorder
     * this default.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("kilometer_per_s2", "meter_per_s2", "millimeter_per_s2", "micrometer_per_s2", "nanometer_per_s2", "mile_per_s2", "yard_per_s2", "foot_per_s2", "inch_per_s2", "gal", "galileo", "acceleration_of_gravity"));

    // Duplicate
    private void exportToolJson() {

        // Duplicates the selected number fields into a new tool

        try {

            // Mirrors rebuildFields, but writes each field as JSON instead of a view, so the copy
            // gets the same ids, labels and formulas as the screen.
            JSONObject toolObject = new JSONObject();
            JSONArray calculatorArray = new JSONArray();
            // Indexed by position in activeFields, so a skipped unknown unit leaves a null slot
            // and later ids stay tied to their position.
            String[] baseFormulas = new String[activeFields.size()];
            // fieldIds has 20 entries, so at most 20 fields are exported and any further saved
            // units are ignored.
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {

                // Skip fields that aren't part of this Acceleration Converter

                if (!unitTable.containsKey(activeFields.get(i))) {
                    continue;
                }

                ArrayList<String> unit = unitTable.get(activeFields.get(i));

                // Turns the to-base formula into one that reads this field, for example "X /
                // 0.001" at position 0 becomes "A / 0.001".
                baseFormulas[i] = unit.get(3).replace("X", fieldIds[i]);

                JSONObject currentField = new JSONObject();
                currentField.put("type", "number");
                currentField.put("id", fieldIds[i]);
                currentField.put("label", unit.get(0));
                currentField.put("units", unit.get(1));
                // Each visible field has a single formula, the from-base one, written in terms of
                // the base id "X".
                currentField.put("formulas", new JSONArray(new String[]{unit.get(2)}));

                calculatorArray.put(currentField);

            }

            // The hidden base field uses the default unit's label and units and carries every
            // field's to-base formula.
            if (unitTable.containsKey(defaultUnit)) {

                ArrayList<String> unit = unitTable.get(defaultUnit);

                JSONObject baseField = new JSONObject();
                baseField.put("type", "number");
                baseField.put("id", "X");
                baseField.put("label", unit.get(0));
                baseField.put("units", unit.get(1));
                baseField.put("formulas", new JSONArray(baseFormulas));
                baseField.put("is_hidden", true);

                calculatorArray.put(baseField);

            }

            // Takes the title from the activity's navbar, so the copy is named after the tool
            // currently shown.
            toolObject.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            toolObject.put("calculator", calculatorArray);
            // A fresh random id is drawn on every call, so duplicating twice yields two separate
            // tools.
            toolObject.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(toolObject.toString());

        } catch (Exception e) {
            // Any failure, including a missing navbar view or a host that is not a Calculator,
            // ends in this generic toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }

    }

    // Share

    private void shareResult() {
        try {

            // The lines are the upper-cased title, a blank line, then one "label = value unit"
            // line per field.
            ArrayList<String> fields = new ArrayList<>();
            fields.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            fields.add("");

            // Walks fieldViews rather than the container, which is why the swap listener keeps
            // fieldViews in the dragged order.
            for(View fieldView : fieldViews) {

                String input = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
                String label = ((TextView)fieldView.findViewById(R.id.field_name)).getText().toString();
                String hint = ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString();
                // The unit is appended only for non-empty input, e.g. "9.8" with hint "m/s²" gives
                // "label = 9.8 m/s²", while an empty field gives "label = ".
                String unit = input.equals("") ? "" : " " + hint;

                fields.add(label + " = " + input + unit);

            }

            StringBuilder s = new StringBuilder();

            for(String f : fields) {
                s.append(f);
                s.append("\n");
            }

            ((Calculator)getActivity()).shareText(s.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!",Toast.LENGTH_SHORT).show();
        }
    }

    // Builds the fields; also called when returning from Converter_Variables.

    private void rebuildFields() {

        // Update the activeFields.

        fieldsContainer.removeAllViews();

        // An empty saved list means nothing was customised yet, so the defaults are used.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>)defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // Rebuild fieldsContainer

        Context context = rootView.getContext();
        // The base field is the same EditText across rebuilds, so the old manager's watcher is
        // removed first; otherwise both managers would react to it.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);

        // Same position-indexed layout as in exportToolJson, so base formula i reads field
        // fieldIds[i].
        String[] baseFormulas = new String[activeFields.size()];

        fieldViews = new ArrayList<>();
        inputFields.clear();
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {

            // Skip fields that aren't part of this Acceleration Converter

            if (!unitTable.containsKey(activeFields.get(i))) {
                continue;
            }

            ArrayList<String> unit = unitTable.get(activeFields.get(i));

            String id = fieldIds[i];
            String label = unit.get(0);
            String unitId = unit.get(1);
            String formula = unit.get(2);
            // For example, kilometer_per_s2 at position 0 becomes "A / 0.001", so 5 km/s² gives 5
            // / 0.001 = 5000 m/s² at the base field. The millimeter field's "X * 1000" then gives
            // 5,000,000.
            String baseFormula = unit.get(3).replace("X", id);

            View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
            ((TextView)field.findViewById(R.id.field_name)).setText(label);
            ((EditText)field.findViewById(R.id.field_input)).setHint(unitId);
            fieldViews.add(field);
            inputFields.add(((EditText)field.findViewById(R.id.field_input)));
            fieldsContainer.addView(field);

            baseFormulas[i] = baseFormula;
            // Each visible field derives its value from the base field through its from-base
            // formula.
            fieldManager.addField(new CalcField(id, ((EditText)field.findViewById(R.id.field_input)), new String[]{formula}));
        }

        // Hidden base field that every visible field converts through
        fieldManager.addField(new CalcField("X", ((EditText)rootView.findViewById(R.id.converter_base_field)), baseFormulas));

        // Listeners are attached only after every field, the base field included, is registered
        // with the manager.
        ArrayList<CalcField> arrayfields = fieldManager.getFields();
        for (CalcField field : arrayfields) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Runs after all rows are added, because only children already in the container can be
        // made draggable.
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View field = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(field, field); // Each field is its own drag handle
        }

        // Rebound on each rebuild so the navbar clear button always targets the current manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener); // Clear the Fields button.

        // Gives the freshly built fields their first computed state.
        fieldManager.refresh("");

    }

    // Fragment Lifecycle

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20002 is the request code used by the edit-fields button, and the fields are rebuilt
        // whatever result code comes back.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later lookup and the unitTable labels need this view and its resources, so it is
        // created first.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        // Hide keypad.

        KeypadController.hideKeypad();

        // Assign unitTable

        unitTable.put("kilometer_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilometer_per_s2), "km/s\u00b2", "X * 0.001", "X / 0.001")));
        // Each entry holds label, unit symbol, the from-base formula and the to-base formula, all
        // relative to m/s²; meter_per_s2 is the identity.
        unitTable.put("meter_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_meter_per_s2), "m/s\u00b2", "X", "X")));
        unitTable.put("millimeter_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimeter_per_s2), "mm/s\u00b2", "X * 1000", "X / 1000")));
        unitTable.put("micrometer_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_micrometer_per_s2), "\u03bcm/s\u00b2", "X * 1000000", "X / 1000000")));
        unitTable.put("nanometer_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_nanometer_per_s2), "nm/s\u00b2", "X * 1000000000", "X / 1000000000")));
        unitTable.put("mile_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mile_per_s2), "mi/s\u00b2", "X * 0.0006213711922373", "X / 0.0006213711922373")));
        unitTable.put("yard_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_yard_per_s2), "yd/s\u00b2", "X * 1.093613298338", "X / 1.093613298338")));
        unitTable.put("foot_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_foot_per_s2), "ft/s\u00b2", "X * 3.280839895013", "X / 3.280839895013")));
        unitTable.put("inch_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_inch_per_s2), "in/s\u00b2", "X * 39.37007874016", "X / 39.37007874016")));
        unitTable.put("gal", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gal), "gal", "X * 100", "X / 100")));
        unitTable.put("galileo", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_galileo), "Gal", "X * 100", "X / 100")));
        unitTable.put("acceleration_of_gravity", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_acceleration_of_gravity), "g", "X * 0.1019716212978", "X / 0.1019716212978")));

        // Fields container

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);


        // Edit Fields OnClickListener

        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            // The editor gets the full unitTable and the current order, and returns through
            // onActivityResult with request code 20002.
            Intent intent=new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId",toolId);
            intent.putExtra("toolFieldsObject", unitTable);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        // Share Result and Duplicate OnClickListeners
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        // Both actions read state that rebuildFields has to have filled, which it does below.
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> exportToolJson());

        // Draggable Fields Listener
        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // After a drag, mirrors the new order into activeFields and fieldViews and saves it at
        // once, so the next rebuild and share keep the order.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            // Swap saved fields
            int firstIndex = DragLinearLayout.rowIndex(activeFields, unitTable, firstPosition);
            // View positions are mapped to activeFields indices through DragLinearLayout.rowIndex,
            // with unitTable passed in, before swapping.
            int secondIndex = DragLinearLayout.rowIndex(activeFields, unitTable, secondPosition);
            String tempItemId = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, tempItemId);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Saving under toolId + "_fields" is the same key rebuildFields reads.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });
        // Called last, once unitTable, fieldsContainer and the listeners exist, because it depends
        // on all of them.
        rebuildFields();

        // Tabs: calculator and description

        class AccelerationConverterPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

            /**
             * Two titles give two pages, matching the two cases in instantiateItem.
             */
            private String tabTitles[] = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are identified by identity, since instantiateItem returns the page view
                // itself.
                return view == (Object)object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @Override
            public Object instantiateItem(View container, int position) {

                // Returns views already present in the inflated layout rather than creating new
                // ones.
                switch (position) {
                    case 0:
                        return rootView.findViewById(R.id.tool_viewpager_1);
                    case 1:
                        return rootView.findViewById(R.id.tool_viewpager_2);
                }

                // Reached only for positions other than 0 and 1, which getCount does not produce.
                throw new RuntimeException("Invalid Tab Position");
            }

        }

        // The adapter is a local class so it can reach rootView and the resources of this
        // fragment.
        AccelerationConverterPagerAdapter converterPagerAdapter = new AccelerationConverterPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageScrollStateChanged(int arg0) { }

            @Override
            public void onPageSelected(int position) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }

        });
        // Set after the page listener, so page selections from this point on are reported to the
        // activity.
        viewPager.setAdapter(converterPagerAdapter);

        // Description
        WebView description = rootView.findViewById(R.id.tool_description_webview);
        description.getSettings().setBuiltInZoomControls(true);
        description.getSettings().setDisplayZoomControls(false);
        description.getSettings().setJavaScriptEnabled(true);
        description.setWebChromeClient(new WebChromeClient());
        description.setWebViewClient(new WebViewClient());
        // The description is a bundled HTML asset named after toolId.
        description.loadUrl("file:///android_asset/descriptions/convert_engineering_acceleration.html");
        // Downloads started from the description are handed to an external app through an
        // ACTION_VIEW intent.
        description.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;

    }

    @Override
    public void onPause() {
        // Nothing is saved here, because drag swaps already persist the field order as they
        // happen.
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
