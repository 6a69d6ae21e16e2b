/*
 * Converts an electric field strength between the units held in fieldDefinitions, with volt per
 * meter as the hidden base value X. rebuildFields reads the user's stored field list, or the
 * defaults, and gives each recognised unit a variable name in list order. It registers every row
 * with a CalcFieldManager: each row derives its value from X, and the hidden base field derives X
 * back from any row. The activeFields and fieldViews lists are shared by the rebuild, the
 * drag-swap listener, sharing and duplication, and must stay in the same order. Rebuilding reruns
 * after the field editor activity returns.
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

public class FieldStrengthConverterFragment extends Fragment {

    // Class Variables
    private View rootView;
    /**
     * Replaced on every rebuild; the previous instance is kept only so its text watcher can be
     * detached from the base field, which outlives rebuilds.
     */
    private CalcFieldManager fieldController;
    /**
     * Row inputs in on-screen order; cleared and refilled by each rebuild.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in the same order as the container's children, so share output follows the dragged
     * order.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private DragLinearLayout fieldsContainer;
    /**
     * Twenty variable names with no E, one per row slot; index i of activeFields uses
     * variableNames[i], which is why both loops stop at 20 rows.
     */
    private String[] variableNames = new String[] {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    // Format: [Label, Units, formula from base, formula to base]
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};
    /**
     * Prefix of the storage key that holds the chosen field order, and the id passed to the field
     * editor.
     */
    private String toolId = "convert_electricity_fieldstrength";
    private ArrayList<String> activeFields;
    private String defaultField = "volt_per_meter";
    /**
     * Fallback list used whenever nothing is stored; its 13 entries map to names A through N.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("kilovolt_per_meter", "volt_per_meter", "millivolt_per_meter", "microvolt_per_meter", "kilovolt_per_centimeter", "volt_per_centimeter", "kilovolt_per_inch", "volt_per_inch", "volt_per_mil", "abvolt_per_centimeter", "statvolt_per_centimeter", "statvolt_per_inch", "newton_per_coulomb"));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get Layout View
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // Add field definitions to fieldDefinitions
        fieldDefinitions.put("kilovolt_per_meter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilovolt_per_meter), "kV/m", "X * 0.001", "X / 0.001")));
        // Base unit, so both directions are the identity; every other entry's formulas are
        // expressed in volts per meter.
        fieldDefinitions.put("volt_per_meter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_volt_per_meter), "V/m", "X", "X")));
        fieldDefinitions.put("millivolt_per_meter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millivolt_per_meter), "mV/m", "X * 1000", "X / 1000")));
        fieldDefinitions.put("microvolt_per_meter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_microvolt_per_meter), "\u03BCV/m", "X * 1000000", "X / 1000000")));
        fieldDefinitions.put("kilovolt_per_centimeter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilovolt_per_centimeter), "kV/cm", "X * 0.00001", "X / 0.00001")));
        fieldDefinitions.put("volt_per_centimeter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_volt_per_centimeter), "V/cm", "X * 0.01", "X / 0.01")));
        // kV/in and V/mil share a factor because one mil is a thousandth of an inch. For example,
        // 1000 V/m gives 1000 * 0.0000254 = 0.0254 on either row.
        fieldDefinitions.put("kilovolt_per_inch", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilovolt_per_inch), "kV/in", "X * 0.0000254", "X / 0.0000254")));
        fieldDefinitions.put("volt_per_inch", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_volt_per_inch), "V/in", "X * 0.0254", "X / 0.0254")));
        fieldDefinitions.put("volt_per_mil", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_volt_per_mil), "V/mil", "X * 0.0000254", "X / 0.0000254")));
        fieldDefinitions.put("abvolt_per_centimeter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_abvolt_per_centimeter), "abV/cm", "X * 1000000", "X / 1000000")));
        fieldDefinitions.put("statvolt_per_centimeter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_statvolt_per_centimeter), "statV/cm", "X * 0.0000333565", "X / 0.0000333565")));
        fieldDefinitions.put("statvolt_per_inch", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_statvolt_per_inch), "statV/in", "X * 0.0000847254", "X / 0.0000847254")));
        fieldDefinitions.put("newton_per_coulomb", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_newton_per_coulomb), "N/C", "X", "X")));

        // Get containers
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // Toolbar buttons
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            // Opens the field editor with the full definition map and the current list; request
            // code 20002 is matched in onActivityResult to trigger a rebuild.
            Intent i = new Intent(rootView.getContext(), Converter_Variables.class);
            i.putExtra("toolId", toolId);
            i.putExtra("toolFieldsObject", fieldDefinitions);
            i.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(i, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateResult());

        // Set drag list settings
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Drag positions are mapped to activeFields indices through DragLinearLayout.rowIndex
        // before swapping, while fieldViews is swapped by raw position, since its order matches
        // the container's children.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String tmp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, tmp);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Persisting the swapped list lets the next rebuild restore the dragged order instead
            // of the defaults.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Rebuild fields
        rebuildFields();

        // Setup ViewPager
        ToolPagerAdapter adapter = new ToolPagerAdapter();
        ViewPager settingsViewPager = rootView.findViewById(R.id.tool_viewpager);
        // Only page selection is handled; it notifies the host, which must be a Calculator or the
        // cast fails.
        settingsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        settingsViewPager.setAdapter(adapter);

        // WebView Stuff
        WebView webView = rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/descriptions/convert_electricity_fieldstrength.html");
        // Downloads started from the description page are handed to whichever app handles an
        // ACTION_VIEW of the URL.
        webView.setDownloadListener((s, s1, s2, s3, l) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(s));
            startActivity(i);
        });
        return rootView;
    }

    /**
     * Builds plain text: the upper-cased navbar title, a blank line, then one "name = value units"
     * line per row in fieldViews order. Units come from the input's hint and are left off when the
     * value is empty.
     */
    private void shareResult() {
        try {
            ArrayList<String> fieldValues = new ArrayList<>();
            fieldValues.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            fieldValues.add("");
            for (View fieldView : fieldViews) {
                String value = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
                String name = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
                String units = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();
                fieldValues.add(name + " = " + value + (value.equals("") ? "" : " " + units));
            }
            StringBuilder fieldStr = new StringBuilder();
            for (String field : fieldValues) {
                fieldStr.append(field).append("\n");
            }
            ((Calculator) getActivity()).shareText(fieldStr.toString());
        } catch (Exception e) {
            // Any failure while gathering the text, including a host that is not a Calculator,
            // ends in a short error toast and nothing is shared.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serialises the current converter as a custom calculator in JSON. There is one visible number
     * input per recognised row, with its variable name, label, units and from-base formula, plus a
     * hidden X input whose formulas compute the base from each row. A random UUID is the id.
     */
    private void duplicateResult() {
        try {
            JSONObject result = new JSONObject();
            // A local JSON array, separate from the inputFields member of the same name.
            JSONArray inputFields = new JSONArray();
            // Sized to the whole list, but a slot is filled only for a recognised key within the
            // first 20, so other slots stay null.
            String[] fieldFormulas = new String[activeFields.size()];
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (fieldDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));
                    // Same to-base rewrite as in rebuildFields, e.g. "X / 0.001" at index 0
                    // becomes "A / 0.001".
                    String fieldFormula = fieldDefinition.get(3).replace("X", variableNames[i]);
                    fieldFormulas[i] = fieldFormula;

                    JSONObject inputField = new JSONObject();
                    inputField.put("type", "number");
                    inputField.put("id", variableNames[i]);
                    inputField.put("label", fieldDefinition.get(0));
                    inputField.put("units", fieldDefinition.get(1));
                    inputField.put("formulas", new JSONArray(new String[]{fieldDefinition.get(2)}));
                    inputFields.put(inputField);
                }
            }
            // The hidden base input uses the volt-per-meter label and units and carries every
            // row's to-base formula.
            if (fieldDefinitions.containsKey(defaultField)) {
                ArrayList<String> fieldDefinition = fieldDefinitions.get(defaultField);
                JSONObject inputField = new JSONObject();
                inputField.put("type", "number");
                inputField.put("id", "X");
                inputField.put("label", fieldDefinition.get(0));
                inputField.put("units", fieldDefinition.get(1));
                inputField.put("formulas", new JSONArray(fieldFormulas));
                inputField.put("is_hidden", true);
                inputFields.put(inputField);
            }
            result.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            result.put("calculator", inputFields);
            result.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(result.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only delegates to the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The rebuild runs for any result code from the editor, so a cancelled edit still reloads
        // the stored list.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    /**
     * Clears the container and recreates each row from the stored or default list. It then wires a
     * fresh CalcFieldManager, with one CalcField per row plus the base field X, and resets
     * listeners, drag handles and the clear button.
     */
    private void rebuildFields() {
        // Clear current field views
        fieldsContainer.removeAllViews();

        // Get active fields
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Cloned because the swap listener edits activeFields in place, which would otherwise
            // alter the default list.
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // Create field controller
        Context context = rootView.getContext();
        // The base EditText is part of rootView and is not recreated, so the old controller's
        // watcher must be detached or both controllers would react to it.
        if (fieldController != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController = new CalcFieldManager(context);
        inputFields.clear();
        // Indexed by row slot, so an unrecognised key leaves a null gap at its index.
        String[] fieldFormulas = new String[activeFields.size()];

        fieldViews = new ArrayList<>();
        // Unknown keys are skipped but still use up their slot, so later rows keep the variable
        // name of their list index.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (fieldDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));
                String varName = variableNames[i];
                String fieldName = fieldDefinition.get(0);
                String fieldUnits = fieldDefinition.get(1);
                String fieldFromBase = fieldDefinition.get(2);
                // The row reads from X and writes to X. For example, millivolt_per_meter at index
                // 2 gets name C, from-base "X * 1000" and to-base "C / 1000", so 5 V/m shows 5000
                // mV/m.
                String fieldFormula = fieldDefinition.get(3).replace("X", varName);
                View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) fieldView.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) fieldView.findViewById(R.id.field_input)).setHint(fieldUnits);
                fieldViews.add(fieldView);
                inputFields.add(fieldView.findViewById(R.id.field_input));
                fieldsContainer.addView(fieldView);
                fieldFormulas[i] = fieldFormula;
                // Each row's only formula computes it from the base, so entering a row feeds X,
                // which feeds the other rows.
                fieldController.addField(new CalcField(varName, fieldView.findViewById(R.id.field_input), new String[]{fieldFromBase}));
            }
        }

        // Add base field
        fieldController.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), fieldFormulas));

        // Set listeners for number and choice fields
        for (CalcField field : fieldController.getFields()) {
            // Number fields get copy-on-long-press, the recalculating watcher and the keypad focus
            // handler; choice fields only get a selection listener.
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                // Unit spinners are wired only on fields that report units.
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        // Make each field draggable by itself
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View view = fieldsContainer.getChildAt(i);
            // The whole row acts as its own drag handle.
            fieldsContainer.setViewDraggable(view, view);
        }

        // Set clear listener
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // Refresh fields
        fieldController.refresh("");
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Tool Description ViewPager Stuff
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Two titles, so the pager shows exactly two pages: the calculator and the description.
         */
        private String[] tabTitles = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are matched by identity with the object returned from instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Returns views already in the inflated layout rather than inflating or adding pages
            // to the container.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    // Positions other than 0 and 1 are rejected, matching getCount.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }
}
