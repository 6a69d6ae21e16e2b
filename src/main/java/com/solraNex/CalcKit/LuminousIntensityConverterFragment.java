/*
 * Shows a luminous intensity converter with one input row per selected unit and a second tab
 * holding an HTML description. Each row's value comes from a hidden base field X, and X carries
 * one formula per row that recovers it from that row. onCreateView fills fieldTemplates, wires the
 * buttons, the drag listener and the pager, then calls loadFields. loadFields reads the saved unit
 * list, or the defaults, and registers every row and the base field with a new CalcFieldManager.
 * The unit list in selectedFields is shared with the field editor activity and with storage under
 * toolId + "_fields"; drags rewrite it, and the editor's return triggers a reload.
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

public class LuminousIntensityConverterFragment extends Fragment {
    private View rootView;
    /**
     * Row inputs in screen order; the list is cleared and refilled on each loadFields.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in screen order, read by shareResult and swapped on drags.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Row ids assigned by position in selectedFields. There are 20 letters, which is why the loops
     * stop at 20.
     */
    private String[] fieldLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    private DragLinearLayout fieldsContainer;
    // Per field: full name, unit abbreviation, equation from base field X, equation for base field X
    private HashMap<String, ArrayList<String>> fieldTemplates = new HashMap<String, ArrayList<String>>(){{
    }};
    /**
     * Names the storage key prefix and the description asset.
     */
    private String toolId = "convert_light_intensity";

    /**
     * On export, the hidden X field takes this unit's label and units. Its formulas are plain X,
     * so X is measured in candles.
     */
    private String defaultField = "candle";
    /**
     * Used when nothing is stored; loadFields clones it, so drags never alter this list.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
            "candela", "candle", "candle_german", "candle_uk",
            "hefner_candle", "carcel_unit", "lumen_per_steradian"
    ));
    /**
     * Current unit order, null until the first loadFields.
     */
    private ArrayList<String> selectedFields;
    /**
     * Replaced on every loadFields.
     */
    private CalcFieldManager fieldController;

    /**
     * Exports the converter as custom calculator JSON. Each known selected unit becomes a number
     * field with its from-X formula, followed by a hidden X field whose formulas recover X from
     * each row. Any exception ends in an "Error!" toast.
     */
    private void createDuplicateCalculator() {
        try {
            JSONObject JSON_DATA = new JSONObject();
            JSONArray JSON_CALCULATOR = new JSONArray();

            String[] baseEquations = new String[selectedFields.size()];

            for (int i = 0; i < Math.min(20, selectedFields.size()); i++) {
                if (fieldTemplates.containsKey(selectedFields.get(i))) {
                    ArrayList<String> currentFieldData = fieldTemplates.get(selectedFields.get(i));

                    // For example, hefner_candle at index 4 turns "X / 10 * 9" into "F / 10 * 9",
                    // since the letter list goes A, B, C, D, F.
                    baseEquations[i] = currentFieldData.get(3).replace("X", fieldLetters[i]);

                    JSONObject field = new JSONObject();
                    field.put("type", "number");
                    field.put("id", fieldLetters[i]);
                    field.put("label", currentFieldData.get(0));
                    field.put("units", currentFieldData.get(1));
                    field.put("formulas", new JSONArray(new String[]{currentFieldData.get(2)}));
                    JSON_CALCULATOR.put(field);
                }
            }

            // Added last, and only when the default unit has a template.
            if (fieldTemplates.containsKey(defaultField)) {
                ArrayList<String> baseFieldData = fieldTemplates.get(defaultField);

                JSONObject baseField = new JSONObject();
                baseField.put("type", "number");
                baseField.put("id", "X");
                baseField.put("label", baseFieldData.get(0));
                baseField.put("units", baseFieldData.get(1));
                baseField.put("formulas", new JSONArray(baseEquations));
                baseField.put("is_hidden", true);
                JSON_CALCULATOR.put(baseField);
            }

            JSON_DATA.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            JSON_DATA.put("calculator", JSON_CALCULATOR);
            // A new id is made for each export, so duplicates stay separate.
            JSON_DATA.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(JSON_DATA.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the title in upper case, a blank line, then one "label = value unit" line per row in
     * screen order. The unit is dropped when the input is empty, and every line ends with a
     * newline.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();

            result.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");

            for (View field : fieldViews) {
                String fieldInput = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String fieldLabel = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                // The unit comes back from the hint set in loadFields. carcel_unit has an empty
                // unit, so a filled carcel line ends in a space.
                String fieldUnit = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();

                result.add(fieldLabel + " = " + fieldInput + (fieldInput.equals("") ? "" : (" " + fieldUnit)));
            }

            StringBuilder resultString = new StringBuilder();
            for (String line : result) {
                resultString.append(line).append("\n");
            }

            ((Calculator)getActivity()).shareText(resultString.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the rows from the saved unit list. It needs rootView, fieldsContainer and
     * fieldTemplates ready, and it runs again after the editor returns.
     */
    private void loadFields() {
        fieldsContainer.removeAllViews();

        // When nothing is stored yet, the defaults are used.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            selectedFields = (ArrayList<String>) defaultFields.clone();
        } else {
            selectedFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context context = rootView.getContext();

        // The base field persists across reloads, so the old manager's watcher is detached before
        // the new manager takes over.
        if (fieldController != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController = new CalcFieldManager(context);
        inputFields.clear();

        // Holds one inverse formula per row, indexed like selectedFields; these become the
        // formulas of X.
        String[] baseEquations = new String[selectedFields.size()];

        fieldViews = new ArrayList<>();

        for (int i = 0; i < Math.min(20, selectedFields.size()); i++) {
            // Unknown ids get no row but still use up their letter.
            if (fieldTemplates.containsKey(selectedFields.get(i))) {
                ArrayList<String> baseFieldData = fieldTemplates.get(selectedFields.get(i));

                String fieldLetter = fieldLetters[i];
                String fieldTitle = baseFieldData.get(0);
                String fieldUnit = baseFieldData.get(1);
                String[] fieldEquations = new String[] {baseFieldData.get(2)};
                // For example, candle_german at i = 2 turns "X / 0.95" into "C / 0.95", so a row
                // value of 0.95 gives X = 1.
                String fieldBaseEquation = baseFieldData.get(3).replace("X", fieldLetter);

                View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) field.findViewById(R.id.field_name)).setText(fieldTitle);
                ((EditText) field.findViewById(R.id.field_input)).setHint(fieldUnit);

                fieldViews.add(field);

                inputFields.add((EditText) field.findViewById(R.id.field_input));

                fieldsContainer.addView(field);

                baseEquations[i] = fieldBaseEquation;

                // Each row's only formula reads X.
                fieldController.addField(new CalcField(fieldLetter, field.findViewById(R.id.field_input), fieldEquations));
            }
        }

        // The base field is added after the rows, carrying one formula per row.
        fieldController.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), baseEquations));

        // Every registered field, X included, gets the manager's shared listeners. The spinner
        // branches apply only to fields with units or choices.
        for (CalcField currentField : fieldController.getFields()) {
            if (currentField.isNumber()) {
                currentField.getEditText().setOnLongClickListener(fieldController.copyListener);
                currentField.getEditText().addTextChangedListener(fieldController.inputWatcher);
                currentField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (currentField.hasUnits()) {
                    currentField.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }
            } else if (currentField.isChoice()) {
                currentField.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View tempView = fieldsContainer.getChildAt(i);
            // The whole field serves as its own drag handle
            fieldsContainer.setViewDraggable(tempView, tempView);
        }

        // Rebound on each load so the navbar clear button acts on the current manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // Called once every field and listener is in place.
        fieldController.refresh("");
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for any result code; data is ignored and the new order is read back from
        // storage.
        if (requestCode == 20002) {
            loadFields();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}

    /**
     * Setup order: templates, buttons and the drag listener come first, then loadFields, then the
     * pager and the description page.
     */
    @Override
    public View onCreateView(LayoutInflater vi, ViewGroup container, Bundle savedInstanceState) {
        rootView = vi.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Row formulas read X in candles; candela, candle and lumen_per_steradian are identities.
        fieldTemplates.put("candela", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_candela), "cd", "X", "X")));
        fieldTemplates.put("candle", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_candle), "c", "X", "X")));
        // X = 1 shows 0.95 German candles, and 0.95 maps back to X = 1.
        fieldTemplates.put("candle_german", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_candle_german), "c", "X * 0.95", "X / 0.95")));
        fieldTemplates.put("candle_uk", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_candle_uk), "c", "X * 0.96", "X / 0.96")));
        // The conversion is written as two steps: X = 9 shows 9 * 10 / 9 = 10 HK, and 10 HK gives
        // 10 / 10 * 9 = 9.
        fieldTemplates.put("hefner_candle", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_hefner_candle), "HK", "X * 10 / 9", "X / 10 * 9")));
        fieldTemplates.put("carcel_unit", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_carcel_unit), "", "X * 0.1040582726", "X / 0.1040582726")));
        fieldTemplates.put("lumen_per_steradian", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_lumen_per_steradian), "lm/sr", "X", "X")));

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldTemplates);
            intent.putStringArrayListExtra("toolActiveFields", selectedFields);
            // Code 20002 is matched in onActivityResult, which then reloads.
            startActivityForResult(intent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> createDuplicateCalculator());

        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, swapTargetView, toPosition) -> {
            // Positions index selectedFields through rowIndex, which skips ids without a
            // template. The new order is saved so it survives the next load.
            int firstIndex = DragLinearLayout.rowIndex(selectedFields, fieldTemplates, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(selectedFields, fieldTemplates, toPosition);
            String temp = selectedFields.get(firstIndex);
            selectedFields.set(firstIndex, selectedFields.get(secondIndex));
            selectedFields.set(secondIndex, temp);
            // fieldViews holds just the visible rows, so it is swapped by raw position.
            Collections.swap(fieldViews, fromPosition, toPosition);
            Calculator.storage.putStringList(toolId + "_fields", selectedFields);
        });

        loadFields();

        TabPagerAdapter toolPagerAdapter = new TabPagerAdapter();

        ViewPager toolPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // Page changes are reported to the activity, which is cast to Calculator.
        toolPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {}
            @Override public void onPageScrollStateChanged(int i) {}
            @Override public void onPageSelected(int i) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        toolPager.setAdapter(toolPagerAdapter);

        WebView descriptionContainer = rootView.findViewById(R.id.tool_description_webview);
        descriptionContainer.getSettings().setBuiltInZoomControls(true);
        descriptionContainer.getSettings().setDisplayZoomControls(false);
        descriptionContainer.getSettings().setJavaScriptEnabled(true);
        descriptionContainer.setWebChromeClient(new WebChromeClient());
        descriptionContainer.setWebViewClient(new WebViewClient());
        // The asset path is built from toolId.
        descriptionContainer.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");

        // Download links from the description open in an app that handles ACTION_VIEW.
        descriptionContainer.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the two existing pages from rootView rather than creating views, so the identity
     * check in isViewFromObject matches. Titles are read from resources when the adapter is
     * constructed.
     */
    class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] tabTitles = new String[]{LuminousIntensityConverterFragment.this.getResources().getString(R.string.settings_calculator),
                                                  LuminousIntensityConverterFragment.this.getResources().getString(R.string.progcalc_description)};

        @Override public int getCount() {return tabTitles.length;}
        @Override public boolean isViewFromObject(View view, Object o) {return view == o;}

        @Override
        public CharSequence getPageTitle(int position) {return tabTitles[position];}

        @Override
        public Object instantiateItem(View container, int position) {
            switch(position) {

                // Calculator
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);

                // Description
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);

                // Only positions 0 and 1 exist, matching getCount.
                default: throw new RuntimeException("Invalid Tab Position");

            }
        }
    }
}
