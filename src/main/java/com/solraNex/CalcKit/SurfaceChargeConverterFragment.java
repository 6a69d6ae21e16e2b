/*
 * Builds a converter for surface charge density units. onCreateView fills fieldDefinitions, which
 * gives each unit key a label, a unit symbol, a formula from the hidden base letter X and a
 * formula back to X. reloadFields turns the stored or default key list into draggable input rows,
 * each registered with a new CalcFieldManager. It also registers converter_base_field as X,
 * carrying the back formula of every row. Dragging rows rewrites and saves the key order, and the
 * edit button's result rebuilds the rows. duplicateConverter and shareResult read the same rows to
 * export a custom-calculator JSON or a text summary.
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
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurfaceChargeConverterFragment extends Fragment {

    /**
     * Inflated in onCreateView; reloadFields, the pager adapter and the page listener all look
     * their views up in it, so it must be set before any of them run.
     */
    private View rootView;
    /**
     * Replaced by a new CalcFieldManager on every reloadFields; the previous one is kept only long
     * enough to detach its input watcher from the base field, which survives reloads.
     */
    private CalcFieldManager fieldManager;

    /**
     * EditTexts of the unit rows in build order, cleared and refilled on each reload.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views kept in the same order as the container's children; the swap listener swaps
     * entries by container position, so shareResult walks rows in on-screen order.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();

    /**
     * Holds the inflated unit rows; reloadFields empties it, refills it and makes each child
     * draggable.
     */
    private DragLinearLayout fieldsContainer;

    /**
     * Pages the calculator and description tabs over two views that already exist in rootView
     * rather than creating new ones.
     */
    class ConverterPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Read when the adapter is built in onCreateView, so the fragment must be attached then;
         * the array length is the page count.
         */
        private String[] tabTitles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
        @Override
        public int getCount() {
            return tabTitles.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the view itself, so identity is the match.
            if (view == o) { return true; }
            return false;
        }
        /**
         * Returns the existing child for position 0 or 1 without adding it to the container.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View page;
            switch (position) {
                case 0: page = rootView.findViewById(R.id.tool_viewpager_1); break;
                case 1: page = rootView.findViewById(R.id.tool_viewpager_2); break;
                // Only two titles exist, so any other position is rejected here.
                default: throw new RuntimeException("Invalid Tab Position");
            }
            return page;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Letters are handed out by activeFields index, so index 2 gets C and index 4 gets F; with 20
     * letters, both building loops stop at 20 rows, and X stays free for the hidden base field.
     */
    private String[] fieldIds = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Maps a unit key to [label, unit symbol, formula giving this unit from X, formula giving X
     * from this unit with X standing for the row letter]; empty until onCreateView fills it.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {{

    }};
    /**
     * Unit keys shown as rows, in order; either a clone of defaultFields or the stored list, and
     * edited in place by row swaps.
     */
    private ArrayList<String> activeFields;
    /**
     * Forms the storage key toolId + "_fields" and is sent to the field editor.
     */
    private String toolId = "convert_electricity_surfacecharge";
    /**
     * Supplies the label and symbol of the hidden X field in a duplicated calculator.
     */
    private String defaultUnitKey = "coulomb_per_meter2";
    /**
     * Rows used whenever the stored list is empty.
     */
    private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList(new String[]{ "coulomb_per_meter2", "coulomb_per_centimeter2", "coulomb_per_inch2", "abcoulomb_per_meter2", "abcoulomb_per_centimeter2", "abcoulomb_per_inch2" }));

    /**
     * Exports the current rows as a custom calculator, with one visible number field per known
     * active key. A hidden X field follows, whose formulas convert every row back to the base
     * unit.
     */
    private void duplicateConverter() {
        try {
            JSONObject template = new JSONObject();
            JSONArray calculator = new JSONArray();
            // Filled by activeFields index, so slot i lines up with letter fieldIds[i].
            String[] resultFormulas = new String[activeFields.size()];

            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (fieldDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));
                    // With coulomb_per_centimeter2 at index 1 this yields "B / 0.0001", so B =
                    // 0.0005 gives X = 5.
                    resultFormulas[i] = fieldDefinition.get(3).replace("X", fieldIds[i]);

                    JSONObject minimizedField = new JSONObject();
                    minimizedField.put("type", "number");
                    minimizedField.put("id", fieldIds[i]);
                    minimizedField.put("label", fieldDefinition.get(0));
                    minimizedField.put("units", fieldDefinition.get(1));
                    // The row's own formula stays in terms of X; for C/cm², "X * 0.0001" turns X =
                    // 5 into 0.0005.
                    minimizedField.put("formulas", new JSONArray(new String[]{ fieldDefinition.get(2) }));
                    calculator.put(minimizedField);
                }
            }

            // Appended last and hidden, so the exported calculator keeps the same X hub as the
            // live converter; skipped when the default key has no definition.
            if (fieldDefinitions.containsKey(defaultUnitKey)) {
                ArrayList<String> fieldDefinition = fieldDefinitions.get(defaultUnitKey);
                JSONObject minimizedField = new JSONObject();
                minimizedField.put("type", "number");
                minimizedField.put("id", "X");
                minimizedField.put("label", fieldDefinition.get(0));
                minimizedField.put("units", fieldDefinition.get(1));
                minimizedField.put("formulas", new JSONArray(resultFormulas));
                minimizedField.put("is_hidden", true);
                calculator.put(minimizedField);
            }

            // The visible navbar title becomes the new calculator's title.
            template.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            template.put("calculator", calculator);
            // A random UUID gives each duplicate its own id, even when the title and fields match
            // an earlier copy.
            template.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(template.toString());
        }
        catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); return; }
    }

    /**
     * Hands a plain-text summary to Calculator.shareText: the upper-cased title, a blank line,
     * then one line per row; any exception shows a toast instead.
     */
    private void shareResult() {
        try {
            ArrayList<String> values = new ArrayList<>();
            values.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            values.add("");

            Iterator<View> iterator = fieldViews.iterator();
            while (iterator.hasNext()) {
                View field = iterator.next();

                String value = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String hint = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String unit = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                // A row holding 0.0005 in C/cm² gives "label = 0.0005 C/cm²"; an empty row gives
                // "label = " with no unit, and the unit comes from the input's hint.
                values.add(hint + " = " + value + (value.equals("") ? "" : " " + unit));
            }

            StringBuilder result = new StringBuilder();
            Iterator<String> valueIterator = values.iterator();
            // Every line, the last included, ends with a newline.
            while (valueIterator.hasNext()) { result.append(valueIterator.next()).append("\n"); }
            ((Calculator) getActivity()).shareText(result.toString());
        }
        catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); return; }
    }

    /**
     * Rebuilds all rows and the CalcFieldManager from activeFields; onCreateView calls it once,
     * and it runs again each time the field editor returns.
     */
    private void reloadFields() {
        fieldsContainer.removeAllViews();

        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Cloned so the swap listener's in-place edits of activeFields leave defaultFields
            // unchanged.
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // Initialize Field Manager
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        // Only the base EditText carries over between reloads, which is why just its watcher is
        // removed above; row inputs are freshly inflated below.
        fieldManager = new CalcFieldManager(rootView.getContext());
        inputFields.clear();

        // Slot i will hold the formula that computes X from the row at index i.
        String[] baseFormulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        // A key missing from fieldDefinitions is skipped but still uses up its letter, because the
        // letter comes from i, not from the number of rows added.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (fieldDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));

                String _fieldId = fieldIds[i];
                String _fieldHint = fieldDefinition.get(0);
                String _fieldUnit = fieldDefinition.get(1);
                String _baseFormulas = fieldDefinition.get(2);
                String _resultFormulas = fieldDefinition.get(3).replace("X", _fieldId);

                // Inflated against the container for layout params but not attached; addView
                // attaches it below.
                final View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) field.findViewById(R.id.field_name)).setText(_fieldHint);
                ((EditText) field.findViewById(R.id.field_input)).setHint(_fieldUnit);
                fieldViews.add(field);
                inputFields.add(((EditText) field.findViewById(R.id.field_input)));

                fieldsContainer.addView(field);
                // The same per-row back formula that duplicateConverter builds, collected here for
                // X.
                baseFormulas[i] = _resultFormulas;
                fieldManager.addField(new CalcField(_fieldId, ((EditText) field.findViewById(R.id.field_input)), new String[]{ _baseFormulas }));
            }
        }

        // Added after all rows so its formula array is complete; the manager then holds every row
        // plus the X hub.
        fieldManager.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), baseFormulas));

        // Update Listeners
        for (CalcField field : fieldManager.getFields()) {
            // Number fields get the manager's copy, input and keypad-focus listeners, plus its
            // unit listener when they have a unit spinner; choice fields get only the choice
            // listener.
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) { field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener); }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        // Each row serves as its own drag handle.
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View child = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(child, child);
        }

        // Set onClicks
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Refresh
        fieldManager.refresh("");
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
        // 20002 is the code the edit button launches with; the rows are rebuilt from storage
        // whatever resultCode is.
        if (requestCode == 20002) { reloadFields(); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, since every later lookup here and in reloadFields goes through
        // rootView.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // Definitions are filled before reloadFields reads them; each put replaces the same key,
        // so a second onCreateView still leaves one entry per unit.
        fieldDefinitions.put("coulomb_per_meter2", new ArrayList<String>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_coulomb_per_meter2),
                "C/m²",
                "X",
                "X",
        })));
        fieldDefinitions.put("coulomb_per_centimeter2", new ArrayList<String>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_coulomb_per_centimeter2),
                "C/cm²",
                "X * 0.0001",
                "X / 0.0001",
        })));
        // X = 10 gives 10 * 0.00064516 = 0.0064516 in this row, and that value divided by
        // 0.00064516 gives back 10.
        fieldDefinitions.put("coulomb_per_inch2", new ArrayList<String>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_coulomb_per_inch2),
                "C/in²",
                "X * 0.00064516",
                "X / 0.00064516",
        })));
        // X = 3 gives 0.3 in this row, and 0.3 here gives 0.3 / 0.1 = 3 for X.
        fieldDefinitions.put("abcoulomb_per_meter2", new ArrayList<String>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_abcoulomb_per_meter2),
                "abC/m²",
                "X * 0.1",
                "X / 0.1",
        })));
        fieldDefinitions.put("abcoulomb_per_centimeter2", new ArrayList<String>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_abcoulomb_per_centimeter2),
                "abC/cm²",
                "X * 0.00001",
                "X / 0.00001",
        })));
        fieldDefinitions.put("abcoulomb_per_inch2", new ArrayList<String>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_abcoulomb_per_inch2),
                "abC/in²",
                "X * 0.000064516",
                "X / 0.000064516",
        })));

        // Assigned before reloadFields, because that method empties and fills it.
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);
        // Sends the tool id, the whole definition map (a HashMap, so it travels as a Serializable
        // extra) and the current order; the return is handled in onActivityResult under code
        // 20002.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((base) -> {
            Intent conf = new Intent(rootView.getContext(), Converter_Variables.class);
            conf.putExtra("toolId", toolId);
            conf.putExtra("toolFieldsObject", fieldDefinitions);
            conf.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(conf, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((base) -> { shareResult(); });
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((base) -> { duplicateConverter(); });
        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Positions are container child indexes, which DragLinearLayout.rowIndex maps to
        // activeFields indexes using the definitions. fieldViews is swapped by position directly
        // because it mirrors the container. The new order is stored at once, but each CalcField
        // keeps its letter until the next reloadFields.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });
        // Runs only once the definitions, the container and the swap listener are in place.
        reloadFields();

        ConverterPagerAdapter adapterViewPager = new ConverterPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // Every tab change notifies the hosting Calculator activity; scroll callbacks are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int position) {}
            @Override
            public void onPageSelected(int position) { ((Calculator) rootView.getContext()).onToolPageChanged(); }
        });
        viewPager.setAdapter(adapterViewPager);

        // Sets up the description tab: an asset HTML page with built-in zoom but no on-screen zoom
        // buttons, JavaScript on, and a plain WebViewClient so links load inside this WebView.
        WebView wv = rootView.findViewById(R.id.tool_description_webview);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl("file:///android_asset/descriptions/convert_electricity_surfacecharge.html");
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL.
        wv.setDownloadListener((_url, _ua, _cd, _m, _s) -> {
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
            downloadIntent.setData(Uri.parse(_url));
            startActivity(downloadIntent);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
