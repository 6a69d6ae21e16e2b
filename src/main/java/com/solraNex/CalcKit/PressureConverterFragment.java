/*
 * A pressure unit converter screen. It builds one input row per active unit key, reading the keys
 * from storage or from a default list, and registers each row with a CalcFieldManager. A hidden
 * base field "X" holds the value in pascals. Each visible row carries a formula from X to its
 * unit, and X carries every row's formula back to pascals. Drag-swaps rewrite the stored key
 * order, and returning from the field editor rebuilds the rows. Share and duplicate read the same
 * rows and definitions to build text or a JSON calculator. A second ViewPager page shows an HTML
 * description from the app assets.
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

public class PressureConverterFragment extends Fragment {
    private View rootView;
    private DragLinearLayout fieldsContainer;
    private CalcFieldManager fieldManager;
    /**
     * Inputs of the visible rows, in the order they were added. Replaced with a new list on every
     * rebuild.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in the same order as inputFields. The swap listener keeps this in screen order, so
     * shareResult lists rows as they appear.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * The id of a row is the entry at its index in activeFields. There are 20 entries, which is
     * why both loops cap at Math.min(20, ...). "X" is not among them, so it stays free for the
     * hidden base field.
     */
    private String[] fieldIds = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Filled in onCreateView. Formula strings use X for the value in pascals.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() { // <Unit name, <Name, Unit, Formula, Inverse Formula>>
    };
    /**
     * Ordered unit keys currently shown. The swap listener mutates this list and writes it back to
     * storage.
     */
    private ArrayList<String> activeFields;
    /**
     * Used three ways: as the storage key prefix ("convert_common_pressure_fields"), as an extra
     * for the field editor, and as the description asset file name.
     */
    private String toolId = "convert_common_pressure";
    /**
     * Only duplicateCalculator reads this, to label the hidden X field with the pascal definition.
     */
    private String baseUnit = "pascal";
    /**
     * Used when storage holds no list. "millibar" and "micron" are defined in fieldDefinitions but
     * do not appear here.
     */
    private ArrayList<String> defaultUnits = new ArrayList<>(Arrays.asList(
            "megapascal",
            "kilopascal",
            "hectopascal",
            "pascal",
            "bar",
            "pounds_inch2",
            "pounds_foot2",
            "kilograms_meter2",
            "newtons_meter2",
            "atmosphere",
            "centimeter_water",
            "inch_water",
            "foot_water",
            "millimeter_mercury",
            "inch_mercury",
            "torr"
    ));

    /**
     * Rebuilds every row from storage and wires a fresh CalcFieldManager. It runs once from
     * onCreateView and again after the field editor returns.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // A clone, so that later swaps edit a copy and leave defaultUnits unchanged.
            this.activeFields = (ArrayList<String>) this.defaultUnits.clone();
        } else {
            this.activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }
        Context context = this.rootView.getContext();
        // The base field sits outside fieldsContainer and survives removeAllViews. Without this
        // step the previous manager's watcher would stay attached alongside the new one.
        if (this.fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(this.fieldManager.inputWatcher);
        }
        this.fieldManager = new CalcFieldManager(context);
        // Holds one inverse formula per index. It is handed to the hidden X field once the loop
        // ends.
        String[] formulaSet = new String[activeFields.size()];
        this.fieldViews = new ArrayList<>();
        this.inputFields = new ArrayList<>();
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            // Keys with no definition get no row. The id still comes from index i, so ids can skip
            // letters.
            if (this.fieldDefinitions.containsKey(this.activeFields.get(i))) {
                View field;

                //Data
                ArrayList<String> data = this.fieldDefinitions.get(this.activeFields.get(i));
                String fieldId = this.fieldIds[i];
                String fieldName = data.get(0);
                String hint = data.get(1);
                String formulaStdToVal = data.get(2);
                // Example: "kilopascal" at index 1 gets id "B", and "X / 0.001" becomes "B /
                // 0.001". An input of 2 kPa then gives X = 2000 Pa. From there the megapascal row
                // "X * 0.000001" gives 0.002.
                String formulaValToStd = data.get(3).replace("X", fieldIds[i]);

                // Inflated without attaching, because the row is added explicitly to
                // fieldsContainer below.
                field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) field.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) field.findViewById(R.id.field_input)).setHint(hint);

                this.fieldViews.add(field);
                this.inputFields.add((EditText) field.findViewById(R.id.field_input));
                fieldsContainer.addView(field);
                formulaSet[i] = formulaValToStd;
                // Each visible row has exactly one formula, which computes its value from X.
                fieldManager.addField(new CalcField(fieldId, ((EditText) field.findViewById(R.id.field_input)), new String[]{formulaStdToVal}));
            }
        }
        // Added after all rows, with every row's inverse formula, so the base field can be derived
        // from whichever row holds a value.
        fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), formulaSet));
        // Listeners are chosen by field kind. Number fields get copy, input, focus and, where they
        // have units, unit-spinner listeners. Choice fields get only a selection listener.
        for (CalcField i : this.fieldManager.getFields()) {
            if (i.isNumber()) {
                i.getEditText().setOnLongClickListener(this.fieldManager.copyListener);
                i.getEditText().addTextChangedListener(this.fieldManager.inputWatcher);
                i.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (i.hasUnits()) {
                    i.getUnitSpinner().setOnItemSelectedListener(this.fieldManager.unitSelectedListener);
                }
            } else if (i.isChoice()) {
                i.getChoiceSpinner().setOnItemSelectedListener(this.fieldManager.choiceSelectedListener);
            }
        }
        // Each row is its own drag handle, so the whole row can be dragged.
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            fieldsContainer.setViewDraggable(fieldsContainer.getChildAt(i), fieldsContainer.getChildAt(i));
        }
        // The navbar clear icon belongs to the activity. It is rebound on each rebuild so it
        // targets the current manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(this.fieldManager.clearListener);
        // Runs last, so the manager sees the complete field set with its listeners attached.
        this.fieldManager.refresh("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used by the edit-fields button. resultCode is not checked, so a
        // cancelled edit still rebuilds from storage.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    /**
     * Builds a text block: the upper-cased navbar title, a blank line, then one "name = value
     * unit" line per row in screen order. The block goes to the activity's shareText.
     */
    private void shareResult() {
        try {
            ArrayList<String> sharedString = new ArrayList<>();
            sharedString.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            sharedString.add("");
            for (View i : this.fieldViews) {
                String fieldValue = ((EditText) i.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) i.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit = ((EditText) i.findViewById(R.id.field_input)).getHint().toString();
                // The unit comes from the input hint. An empty input yields "Bar = " with no unit,
                // while "2" yields "Bar = 2 bar".
                sharedString.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldUnit));
            }
            StringBuilder resultString = new StringBuilder();
            for (String i : sharedString) {
                resultString.append(i).append("\n");
            }
            ((Calculator) getActivity()).shareText(resultString.toString());
        } catch (Exception e) {
            // Any exception shows this toast, including a failed cast when the activity is not a
            // Calculator.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serialises the current converter as a custom calculator JSON. It has one number field per
     * defined active key plus a hidden X field, a navbar title and a random id, and is passed to
     * addCustomCalculator.
     */
    private void duplicateCalculator() {
        try {
            JSONObject calculatorJson = new JSONObject();
            JSONArray calculatorArray = new JSONArray();
            String[] formulaSet = new String[this.activeFields.size()];
            // Uses the same index-to-id mapping and 20-row cap as rebuildFields, so the ids and
            // formulas match the live rows.
            for (int i = 0; i < Math.min(20, this.activeFields.size()); i++) {
                if (this.fieldDefinitions.containsKey(this.activeFields.get(i))) {
                    ArrayList<String> data = this.fieldDefinitions.get(this.activeFields.get(i));
                    formulaSet[i] = data.get(3).replace("X", this.fieldIds[i]);
                    JSONObject field = new JSONObject();
                    field.put("type", "number");
                    field.put("id", this.fieldIds[i]);
                    field.put("label", data.get(0));
                    field.put("units", data.get(1));
                    field.put("formulas", new JSONArray(new String[]{
                            data.get(2)
                    }));
                    calculatorArray.put(field);
                }
            }
            // The X field is written only when baseUnit has a definition. It reuses that
            // definition's label and unit.
            if (this.fieldDefinitions.containsKey(this.baseUnit)) {
                ArrayList<String> data = this.fieldDefinitions.get(this.baseUnit);
                JSONObject field = new JSONObject();
                field.put("type", "number");
                field.put("id", "X");
                field.put("label", data.get(0));
                field.put("units", data.get(1));
                field.put("formulas", new JSONArray(formulaSet));
                // Marks X as hidden, the same way it is not shown as a row on this screen.
                field.put("is_hidden", true);
                calculatorArray.put(field);
            }
            calculatorJson.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculatorJson.put("calculator", calculatorArray);
            // A new random UUID each time, so repeated duplicates get distinct ids.
            calculatorJson.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(calculatorJson.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the converter page, the description page, the base field and the
        // buttons.
        this.rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        //region Field Definitions
        this.fieldDefinitions.put("megapascal", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megapascal), "MPa", "X * 0.000001", "X / 0.000001")));
        // Multiplying gives the unit from pascals, and dividing goes back. For example, 1500 Pa *
        // 0.001 = 1.5 kPa, and 1.5 / 0.001 = 1500 Pa.
        this.fieldDefinitions.put("kilopascal", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilopascal), "kPa", "X * 0.001", "X / 0.001")));
        this.fieldDefinitions.put("hectopascal", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_hectopascal), "hPa", "X * 0.01", "X / 0.01")));
        // Pascal is the base, so both directions are identity. The same holds for
        // "newtons_meter2".
        this.fieldDefinitions.put("pascal", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_pascal), "Pa", "X", "X")));
        this.fieldDefinitions.put("bar", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_bar), "bar", "X * 0.00001", "X / 0.00001")));
        this.fieldDefinitions.put("millibar", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millibar), "mbar", "X * 0.01", "X / 0.01")));
        this.fieldDefinitions.put("pounds_inch2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_pounds_inch2), "psi", "X * 0.00014503773773", "X / 0.00014503773773")));
        this.fieldDefinitions.put("pounds_foot2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_pounds_foot2), "psf", "X * 0.02088543423312", "X / 0.02088543423312")));
        // Units defined per pascal-multiple divide instead. For example, 98.0665 Pa / 9.80665 = 10
        // kg/m², and the inverse multiplies back.
        this.fieldDefinitions.put("kilograms_meter2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilograms_meter2), "kg/m²", "X / 9.80665", "X * 9.80665")));
        this.fieldDefinitions.put("newtons_meter2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_newtons_meter2), "N/m²", "X", "X")));
        this.fieldDefinitions.put("atmosphere", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_atmosphere), "atm", "X / 101325", "X * 101325")));
        this.fieldDefinitions.put("millimeter_mercury", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimeter_mercury), "mmHg", "X / 133.322", "X * 133.322")));
        this.fieldDefinitions.put("inch_mercury", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_inch_mercury), "inHg", "X / 3386.38", "X * 3386.38")));
        this.fieldDefinitions.put("torr", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_torr), "Torr", "X * 0.00750061682704", "X / 0.00750061682704")));
        this.fieldDefinitions.put("micron", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_micron), "mTorr", "X * 7.50061682704", "X / 7.50061682704")));
        this.fieldDefinitions.put("centimeter_water", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_centimeter_water), "cmH₂O", "X / 98.0665", "X * 98.0665")));
        this.fieldDefinitions.put("inch_water", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_inch_water), "inH₂O", "X / 249.0889", "X * 249.0889")));
        this.fieldDefinitions.put("foot_water", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_foot_water), "ftH₂O", "X / 2989.0668", "X * 2989.0668")));
        this.fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
        // Gives the drag container its enclosing ScrollView.
        this.fieldsContainer.setContainerScrollView(((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview)));
        // The editor receives the tool id, the full definition map and the current order. Its
        // result comes back through onActivityResult with code 20002.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            Intent editVariables = new Intent(rootView.getContext(), Converter_Variables.class);
            editVariables.putExtra("toolId", toolId);
            editVariables.putExtra("toolFieldsObject", fieldDefinitions);
            editVariables.putStringArrayListExtra("toolActiveFields", activeFields);
            this.startActivityForResult(editVariables, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());
        // The listener swaps two keys in activeFields and the matching entries in fieldViews, then
        // saves the new order. View positions are mapped to activeFields indexes through
        // DragLinearLayout.rowIndex, which receives the active keys and definitions.
        this.fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String fieldTempName = this.activeFields.get(firstIndex);
            this.activeFields.set(firstIndex, this.activeFields.get(secondIndex));
            this.activeFields.set(secondIndex, fieldTempName);

            // fieldViews is swapped by screen position, not by the mapped index, because it holds
            // only the rows on screen.
            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Saved at once, so the next rebuild or screen open keeps the dragged order.
            Calculator.storage.putStringList(this.toolId + "_fields", this.activeFields);
        });
        //endregion
        rebuildFields();

        //region Description Webview
        class ToolPagerAdapter extends PagerAdapter {
            /**
             * Two pages: the calculator and the description.
             */
            private String[] pageTitles = new String[]{
                    getResources().getString(R.string.settings_calculator),
                    getResources().getString(R.string.progcalc_description),
            };

            @Override
            public int getCount() {
                return pageTitles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles[position];
            }

            /**
             * Returns views that already exist in the layout instead of inflating new ones.
             * Because the same object is returned, the identity check in isViewFromObject holds.
             */
            @Override
            public Object instantiateItem(View container, int position) {
                switch (position) {
                    case 0:
                        return rootView.findViewById(R.id.tool_viewpager_1);
                    case 1:
                        return rootView.findViewById(R.id.tool_viewpager_2);
                }
                // Only positions 0 and 1 exist, matching getCount.
                throw new RuntimeException("Invalid Tab Position");
            }
        }
        ToolPagerAdapter toolPager = new ToolPagerAdapter();
        ViewPager toolPagerObject = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // Only a page selection is acted on. It notifies the hosting Calculator activity.
        toolPagerObject.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        toolPagerObject.setAdapter(toolPager);
        WebView descriptionObject = (WebView) rootView.findViewById(R.id.tool_description_webview);
        descriptionObject.getSettings().setBuiltInZoomControls(true);
        descriptionObject.getSettings().setDisplayZoomControls(false);
        // Enables JavaScript for the bundled description page.
        descriptionObject.getSettings().setJavaScriptEnabled(true);
        descriptionObject.setWebChromeClient(new WebChromeClient());
        descriptionObject.setWebViewClient(new WebViewClient());
        // Resolves to descriptions/convert_common_pressure.html in the app assets.
        descriptionObject.loadUrl("file:///android_asset/descriptions/" + this.toolId + ".html");
        // Downloads are not handled in the WebView. The URL is handed to an ACTION_VIEW intent
        // instead.
        descriptionObject.setDownloadListener((downloadUrl, cD, cTD, mimetype, length) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(downloadUrl));
            startActivity(i);
        });
        //endregion

        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
