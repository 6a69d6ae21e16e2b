/*
 * Shows a molar concentration unit converter as a fragment: reorderable unit rows linked through a
 * CalcFieldManager to a hidden base field "X" in mol/m³, beside a description page in a two-page
 * ViewPager. onCreateView fills the unit table fieldData and wires the edit, share and duplicate
 * buttons and the drag-swap listener. Only then does it call rebuildFields, which drops any row
 * whose key is not in the table. rebuildFields reads the row order, activeFields, from
 * Calculator.storage under toolId + "_fields" or clones the defaults. Swaps write that order back,
 * and the field editor's return with request code 20002 triggers a rebuild. fieldViews keeps the
 * displayed order for shareResult, and duplicateResult exports the same table and order as a JSON
 * custom calculator.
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

public class MolarConcentrationConverterFragment extends Fragment {

    /**
     * Inflated layout root; every view lookup here goes through it, so it must be set before
     * rebuildFields runs.
     */
    private View rootView;

    /**
     * Ordered unit keys on screen, persisted after each swap; when taken from the defaults it is a
     * clone, so swaps never alter defaultFields.
     */
    private ArrayList<String> activeFields;
    /**
     * Current field manager, replaced on each rebuild; its inputWatcher is detached from the base
     * EditText before the replacement is made.
     */
    private CalcFieldManager fieldsAdapter;
    private ArrayList<EditText> fieldInputs = new ArrayList<>();
    /**
     * Row views in display order, swapped along with drags and walked by shareResult.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private DragLinearLayout fieldsContainer;
    /**
     * Letter for each row position, used as the CalcField id and substituted into the
     * back-formula; the twenty letters match the Math.min(20, ...) caps.
     */
    private String[] fieldLetters = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Unit key to label, symbol, formula from base X to the unit, and formula from the unit back
     * to X; filled in onCreateView.
     */
    private HashMap<String, ArrayList<String>> fieldData = new HashMap<String, ArrayList<String>>() {{
    }};

    private String toolId = "convert_fluids_concentrationmolar";
    /**
     * Key of the unit that labels the hidden X field in a duplicate; its formulas are plain X, so
     * the base value is in mol/m³.
     */
    private String defaultBaseUnit = "mole_per_meter3";
    /**
     * Twelve rows shown when nothing is stored under toolId + "_fields".
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("kilomole_per_liter", "kilomole_per_meter3", "kilomole_per_centimeter3", "kilomole_per_millimeter3", "mole_per_liter", "mole_per_meter3", "mole_per_centimeter3", "mole_per_millimeter3", "millimole_per_liter", "millimole_per_meter3", "millimole_per_centimeter3", "millimole_per_millimeter3"));


    /**
     * Exports the current rows as a JSON custom calculator: one visible number field per known
     * active unit with its letter and from-base formula, then a hidden X field whose formulas are
     * the back-conversions by position. The title comes from the navbar and the id is a random
     * UUID; any exception shows an Error toast instead.
     */
    private void duplicateResult() {
        try {
            JSONObject calculatorObject = new JSONObject();
            JSONArray calculatorFields = new JSONArray();

            String[] baseFormulas = new String[activeFields.size()];

            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (fieldData.containsKey(activeFields.get(i))) {
                    ArrayList<String> unitData = fieldData.get(activeFields.get(i));

                    // The default order puts millimole_per_meter3 at index 9, letter K, so its
                    // back-formula X / 1000 becomes K / 1000.
                    baseFormulas[i] = unitData.get(3).replace("X", fieldLetters[i]);

                    JSONObject currentField = new JSONObject();
                    currentField.put("type", "number");
                    currentField.put("id", fieldLetters[i]);
                    currentField.put("label", unitData.get(0));
                    currentField.put("units", unitData.get(1));
                    currentField.put("formulas", new JSONArray(new String[]{unitData.get(2)}));
                    calculatorFields.put(currentField);
                }
            }

            // The hidden field is added only when the base unit key exists in the table.
            if (fieldData.containsKey(defaultBaseUnit)) {
                ArrayList<String> unitData = fieldData.get(defaultBaseUnit);

                JSONObject currentField = new JSONObject();
                currentField.put("type", "number");
                currentField.put("id", "X");
                currentField.put("label", unitData.get(0));
                currentField.put("units", unitData.get(1));
                currentField.put("formulas", new JSONArray(baseFormulas));
                currentField.put("is_hidden", true);
                calculatorFields.put(currentField);
            }

            calculatorObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculatorObject.put("calculator", calculatorFields);
            calculatorObject.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(calculatorObject.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shares the uppercased title, a blank line, then "name = value unit" per row in display
     * order; the unit is left off for an empty value, and each line ends with a newline.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();
            result.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");

            for (View field : fieldViews) {
                String inputText = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                // The hint holds the unit symbol set during rebuild, for example mmol/m³.
                String fieldHint = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                result.add(fieldName + " = " + inputText + (inputText.equals("") ? "" : " " + fieldHint));
            }

            StringBuilder resultBuilder = new StringBuilder();
            for (String line : result) {
                resultBuilder.append(line);
                resultBuilder.append("\n");
            }
            ((Calculator) getActivity()).shareText(resultBuilder.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Discards the old rows and manager and builds new ones from the stored order; runs at view
     * creation and after the field editor returns.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // Nothing stored means a clone of the defaults is used, so later in-place swaps leave
        // defaultFields untouched.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // Only the base EditText outlives a rebuild, since the rows are newly inflated, so only
        // its watcher from the previous manager needs removing; otherwise both managers would
        // handle its edits.
        if (fieldsAdapter != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldsAdapter.inputWatcher);
        }
        fieldsAdapter = new CalcFieldManager(rootView.getContext());
        fieldInputs.clear();
        String[] baseFormulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        // Unknown keys are skipped while i still advances, so letters stay tied to list positions
        // and the matching baseFormulas slot stays null.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (fieldData.containsKey(activeFields.get(i))) {
                ArrayList<String> unitData = fieldData.get(activeFields.get(i));
                String letter = fieldLetters[i];
                String name = unitData.get(0);
                String unit = unitData.get(1);
                String rFormula = unitData.get(2);
                // Worked case: millimole_per_meter3 at index 9 gets letter K and shows X * 1000 of
                // the base, so a base of 2 gives 2000. It hands K / 1000 to the base field, which
                // turns 2000 back into 2.
                String xFormula = unitData.get(3).replace("X", letter);

                View convField = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView) convField.findViewById(R.id.field_name)).setText(name);
                ((EditText) convField.findViewById(R.id.field_input)).setHint(unit);
                fieldViews.add(convField);
                fieldInputs.add(((EditText) convField.findViewById(R.id.field_input)));

                fieldsContainer.addView(convField);
                baseFormulas[i] = xFormula;
                fieldsAdapter.addField(new CalcField(letter, ((EditText) convField.findViewById(R.id.field_input)), new String[]{rFormula}));
            }
        }

        // The hidden base field is registered last, with the back-formulas of all rows indexed by
        // row position.
        fieldsAdapter.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), baseFormulas));

        // Listeners go on after every field is registered: number fields get the copy long-press,
        // the shared input watcher and the keypad focus listener, and spinners get the manager's
        // selection listeners.
        for (CalcField field : fieldsAdapter.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldsAdapter.copyListener);
                field.getEditText().addTextChangedListener(fieldsAdapter.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldsAdapter.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldsAdapter.choiceSelectedListener);
            }
        }

        // Each field serves as its own drag handle
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            final View dragView = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(dragView, dragView);
        }

        // Rebinding the activity's clear icon on every rebuild points it at the current manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldsAdapter.clearListener);
        // Runs once every field and listener is in place.
        fieldsAdapter.refresh("");
    }

    /**
     * Fills fieldData before rebuildFields so that rows can be created, then wires the buttons,
     * the drag-swap listener, the pager and the description WebView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Each entry holds a label from resources, a symbol, then the from-base and back-to-base
        // formulas; mole_per_meter3, with plain X both ways, is the base unit.
        fieldData.put("kilomole_per_liter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilomole_per_liter), "kmol/l", "X * 0.000001", "X / 0.000001")));
        fieldData.put("kilomole_per_meter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilomole_per_meter3), "kmol/m³", "X * 0.001", "X / 0.001")));
        fieldData.put("kilomole_per_centimeter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilomole_per_centimeter3), "kmol/cm³", "X * 1.0E-9", "X / 1.0E-9")));
        fieldData.put("kilomole_per_millimeter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilomole_per_millimeter3), "kmol/mm³", "X * 1.0E-12", "X / 1.0E-12")));
        fieldData.put("mole_per_liter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mole_per_liter), "mol/l", "X * 0.001", "X / 0.001")));
        fieldData.put("mole_per_meter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mole_per_meter3), "mol/m³", "X", "X")));
        fieldData.put("mole_per_centimeter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mole_per_centimeter3), "mol/cm³", "X * 0.000001", "X / 0.000001")));
        fieldData.put("mole_per_millimeter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mole_per_millimeter3), "mol/mm³", "X * 1.0E-9", "X / 1.0E-9")));
        fieldData.put("millimole_per_liter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimole_per_liter), "mmol/l", "X", "X")));
        fieldData.put("millimole_per_meter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimole_per_meter3), "mmol/m³", "X * 1000", "X / 1000")));
        fieldData.put("millimole_per_centimeter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimole_per_centimeter3), "mmol/cm³", "X * 0.001", "X / 0.001")));
        fieldData.put("millimole_per_millimeter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimole_per_millimeter3), "mmol/mm³", "X * 0.000001", "X / 0.000001")));

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // Opens the field editor with the tool id, the table and the current order; request code
        // 20002 brings control back to onActivityResult.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            Intent editFields = new Intent(rootView.getContext(), Converter_Variables.class);
            editFields.putExtra("toolId", toolId);
            editFields.putExtra("toolFieldsObject", fieldData);
            editFields.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(editFields, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateResult());

        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // The two view positions are mapped through DragLinearLayout.rowIndex before indexing
        // activeFields, while fieldViews swaps by raw position. The new order is saved immediately
        // so a rebuild keeps it.
        fieldsContainer.setOnViewSwapListener((firstView, firstViewIndex, secondView, secondViewIndex) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldData, firstViewIndex);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldData, secondViewIndex);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);
            Collections.swap(fieldViews, firstViewIndex, secondViewIndex);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        rebuildFields();

        // Start main viewpager
        ConverterPagerAdapter mPagerAdapter = new ConverterPagerAdapter();
        ViewPager mainViewPager = rootView.findViewById(R.id.tool_viewpager);
        // Page changes are reported to the host, which must be a Calculator because rootView's
        // context is cast to it.
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });

        mainViewPager.setAdapter(mPagerAdapter);

        // Start WebView
        WebView webView = rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // The asset name is the same as toolId.
        webView.loadUrl("file:///android_asset/descriptions/convert_fluids_concentrationmolar.html");
        // Downloads are handed to an ACTION_VIEW intent so another app opens them.
        webView.setDownloadListener((url, userA, contentD, mimetypeD, contentL) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent passedData) {
        super.onActivityResult(requestCode, resultCode, passedData);
        // resultCode is ignored, so even a cancelled edit rebuilds from storage.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    /**
     * Serves the two pages already in the layout instead of inflating them; position 0 is the
     * converter and 1 the description.
     */
    class ConverterPagerAdapter extends PagerAdapter {
        private String[] titles;

        ConverterPagerAdapter() {
            titles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            // Returning the existing views lets isViewFromObject compare by identity; positions
            // other than 0 and 1 throw.
            switch (position) {
                case 0:
                    return (View) rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return (View) rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Titles follow the same 0 and 1 order as instantiateItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
