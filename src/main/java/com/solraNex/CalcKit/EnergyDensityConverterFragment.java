/*
 * Shows an energy-per-volume unit converter in which every chosen unit gets an input row, and all
 * rows are linked through a base field X holding the value in joules per cubic metre. onCreateView
 * fills the unit table, wires the buttons, drag reordering, tab pager and description page, then
 * calls rebuildFields. rebuildFields reads the saved or default unit order, inflates one row per
 * unit and registers every row with a fresh CalcFieldManager. The order list activeFields is
 * shared by rebuilding, swapping, sharing and duplicating, and each drag swap saves it under the
 * tool id so the next rebuild shows the same order.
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

public class EnergyDensityConverterFragment extends Fragment {
    private View rootView;
    private CalcFieldManager converter;

    /**
     * inputFields and fieldViews get one entry per row built, in display order; fieldViews is
     * replaced on each rebuild and swapped on drag, so shareResult follows what is on screen.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    private ArrayList<View> fieldViews = new ArrayList<>();
    private DragLinearLayout fieldsContainer;

    /**
     * Variable names handed to rows by list position; there are twenty of them, which matches the
     * cap of 20 rows in rebuildFields and duplicateTool.
     */
    private String[] fieldLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    private HashMap<String, ArrayList<String>> unitDefinitions = new HashMap<String, ArrayList<String>>() {};
    /**
     * Keys both the storage entry "<toolId>_fields" and the name of the description asset page.
     */
    private String toolId = "convert_heat_fuelefficiencyvolume";
    /**
     * Unit that the base field X stands for in a duplicated calculator; its formulas are plain
     * "X", so X is the value in J/m³.
     */
    private String defaultUnit = "joule_per_meter3";
    /**
     * Order used whenever storage holds no saved list for this tool.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("joule_per_meter3", "joule_per_liter", "megajoule_per_meter3", "kilojoule_per_meter3", "kilocalorie_it_per_meter3", "calorie_it_per_centimeter3", "therm_per_foot3", "therm_per_gallon_uk", "btu_it_per_foot3", "btu_th_per_foot3", "chu_per_foot3", "meter3_per_joule", "liter_per_joule", "gallon_us_per_horsepower"));
    private ArrayList<String> activeFields;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Each unit: title, notation, formula from the base value X, formula back to X
        unitDefinitions.put("joule_per_meter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_joule_per_meter3), "J/m³", "X", "X")));
        // Example: with X = 1000 J/m³ this row shows 1000 * 0.001 = 1 J/l, and typing 1 here gives
        // X = 1 / 0.001 = 1000.
        unitDefinitions.put("joule_per_liter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_joule_per_liter), "J/l", "X * 0.001", "X / 0.001")));
        unitDefinitions.put("megajoule_per_meter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megajoule_per_meter3), "MJ/m³", "X * 0.000001", "X / 0.000001")));
        unitDefinitions.put("kilojoule_per_meter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilojoule_per_meter3), "kJ/m³", "X * 0.001", "X / 0.001")));
        unitDefinitions.put("kilocalorie_it_per_meter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilocalorie_it_per_meter3), "kcal/m³", "X * 0.0002388458966", "X / 0.0002388458966")));
        unitDefinitions.put("calorie_it_per_centimeter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_calorie_it_per_centimeter3), "cal/cm³", "X * 2.388458966E-7", "X / 2.388458966E-7")));
        unitDefinitions.put("therm_per_foot3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_therm_per_foot3), "therm/ft³", "X * 2.683919173E-10", "X / 2.683919173E-10")));
        unitDefinitions.put("therm_per_gallon_uk", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_therm_per_gallon_uk), "therm/gal", "X * 4.30886189E-11", "X / 4.30886189E-11")));
        unitDefinitions.put("btu_it_per_foot3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_it_per_foot3), "Btu/ft³", "X * 0.0000268391919932", "X / 0.0000268391919932")));
        unitDefinitions.put("btu_th_per_foot3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_th_per_foot3), "Btu/ft³", "X * 0.0000268571532115", "X / 0.0000268571532115")));
        unitDefinitions.put("chu_per_foot3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_chu_per_foot3), "CHU/ft³", "X * 0.00001491066207", "X / 0.00001491066207")));
        // Reciprocal units use the same formula in both directions, since applying it twice
        // returns the input; for liter_per_joule, X = 500 gives 1000 / 500 = 2, and 1000 / 2 gives
        // back 500.
        unitDefinitions.put("meter3_per_joule", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_meter3_per_joule), "m³/J", "1 / X", "1 / X")));
        unitDefinitions.put("liter_per_joule", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_liter_per_joule), "l/J", "1000 / X", "1000 / X")));
        unitDefinitions.put("gallon_us_per_horsepower", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gallon_us_per_horsepower), "gal/hp", "709175035.869 / X", "709175035.869 / X")));

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);
        // Opens the field editor with the tool id, the full unit table and the current order; the
        // request code 20002 is the one onActivityResult checks.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", this.unitDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", this.activeFields);
            startActivityForResult(intent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateTool());

        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // The two swapped positions are mapped through DragLinearLayout.rowIndex to indexes in
        // activeFields and swapped there, while fieldViews is swapped by the raw positions so both
        // lists keep the on-screen order.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, secondPosition);
            String movedItem = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, movedItem);

            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Persist the new field order
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Builds the rows from the saved or default order before the pager and description are set
        // up.
        rebuildFields();

        TabPagerAdapter adapter = new TabPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // Every page change is reported to the host activity, which the cast requires to be a
        // Calculator.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int position) {}

            @Override
            public void onPageSelected(int item) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

        });

        // The adapter's pages are views already present in this layout, so they must be found
        // under rootView.
        viewPager.setAdapter(adapter);

        final WebView webView = rootView.findViewById(R.id.tool_description_webview);

        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        // The description is a bundled asset page named after toolId.
        webView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // Downloads started from the description page are handed to whichever app handles
        // ACTION_VIEW for that URL.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent _intent = new Intent(Intent.ACTION_VIEW);
            _intent.setData(Uri.parse(url));
            startActivity(_intent);
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds on any result code, so even a cancelled edit reloads the order from storage.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty saved list means the defaults are used; cloning keeps later in-place swaps from
        // changing defaultFields itself.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>) this.defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context fieldContext = rootView.getContext();

        // The base field survives rebuilds while unit rows are re-inflated, so the old manager's
        // watcher is detached first, leaving only the new manager listening to it.
        if (this.converter != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(this.converter.inputWatcher);
        }
        this.converter = new CalcFieldManager(fieldContext);
        inputFields.clear();

        String[] allFields = new String[activeFields.size()];
        this.fieldViews = new ArrayList<>();

        // Rows past twenty are ignored; a key missing from unitDefinitions is skipped but still
        // uses up its index i, so each letter follows list position.
        for(int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if(this.unitDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> unitConfig = this.unitDefinitions.get(activeFields.get(i));
                String unitLetter = this.fieldLetters[i];
                String unitTitle = unitConfig.get(0);
                String unitNotation = unitConfig.get(1);
                // Index 2 computes this unit from X; index 3, with X replaced by the row letter,
                // computes X back from this row. Example: kilojoule_per_meter3 in slot 3 is row D,
                // gets "X * 0.001" and contributes "D / 0.001" to the base field.
                String unitReverse = unitConfig.get(2);
                String unitForward = unitConfig.get(3).replace("X", unitLetter);

                View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView) field.findViewById(R.id.field_name)).setText(unitTitle);
                ((EditText) field.findViewById(R.id.field_input)).setHint(unitNotation);

                this.fieldViews.add(field);
                this.inputFields.add(field.findViewById(R.id.field_input));

                this.fieldsContainer.addView(field);

                // Slot i of allFields holds the back-formula of the row lettered fieldLetters[i].
                allFields[i] = unitForward;

                this.converter.addField(new CalcField(unitLetter, field.findViewById(R.id.field_input), new String[]{unitReverse}));
            }
        }

        // The base field X is added after all rows and carries one back-formula per row.
        this.converter.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), allFields));

        // Number fields get copy-on-long-press, the input watcher and the keypad focus listener,
        // plus the unit listener when they have units; choice fields get only the choice listener.
        for(CalcField field: this.converter.getFields()) {
            if(field.isNumber()) {
                field.getEditText().setOnLongClickListener(this.converter.copyListener);
                field.getEditText().addTextChangedListener(this.converter.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(this.converter.unitSelectedListener);
                }
            } else if(field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(this.converter.choiceSelectedListener);
            }
        }

        // Each row is made its own drag handle, so the whole row can be dragged.
        for(int i = 0; i < fieldsContainer.getChildCount(); ++i) {
            View nextChild = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(nextChild, nextChild);
        }

        // The clear icon is rebound on each rebuild so it clears the current manager's fields
        // rather than a discarded one's.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(converter.clearListener);

        this.converter.refresh("");
    }

    /**
     * Turns the current converter into a JSON custom calculator and passes it to the host
     * activity, using the same row lettering and formulas as rebuildFields.
     */
    private void duplicateTool() {
        try {
            JSONObject duplicateTool = new JSONObject();
            JSONArray duplicateFields = new JSONArray();

            ArrayList<String> unitConfig;
            String[] allFields = new String[this.activeFields.size()];
            String unitLetter;
            String unitTitle;
            String unitNotation;
            String unitReverse;
            String unitForward;

            // Same numbering as rebuildFields, so the copy's ids and formulas match the live
            // converter row for row.
            for(int i = 0; i < Math.min(20, this.activeFields.size()); i++) {
                if(this.unitDefinitions.containsKey(this.activeFields.get(i))) {
                    unitConfig = this.unitDefinitions.get(this.activeFields.get(i));
                    unitLetter = this.fieldLetters[i];
                    unitTitle = unitConfig.get(0);
                    unitNotation = unitConfig.get(1);
                    unitReverse = unitConfig.get(2);
                    unitForward = unitConfig.get(3).replace("X", unitLetter);

                    allFields[i] = unitForward;

                    JSONObject duplicateField = new JSONObject();

                    duplicateField.put("type", "number");
                    duplicateField.put("id", unitLetter);
                    duplicateField.put("label", unitTitle);
                    duplicateField.put("units", unitNotation);
                    // Each row's formula computes its value from X, as in the live converter.
                    duplicateField.put("formulas", new JSONArray(new String[]{unitReverse}));

                    duplicateFields.put(duplicateField);
                }
            }

            // The base field is added only when defaultUnit has a definition; it is labelled with
            // that unit, hidden, and holds every row's back-formula.
            if(this.unitDefinitions.containsKey(this.defaultUnit)) {
                unitConfig = this.unitDefinitions.get(this.defaultUnit);
                unitTitle = unitConfig.get(0);
                unitNotation = unitConfig.get(1);

                JSONObject baseField = new JSONObject();

                baseField.put("type", "number");
                baseField.put("id", "X");
                baseField.put("label", unitTitle);
                baseField.put("units", unitNotation);
                baseField.put("formulas", new JSONArray(allFields));
                baseField.put("is_hidden", true);

                duplicateFields.put(baseField);
            }

            // The title is taken from the navbar, and a random UUID id keeps each copy distinct
            // from earlier ones.
            String getToolName = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString();

            duplicateTool.put("title", getToolName);
            duplicateTool.put("calculator", duplicateFields);
            duplicateTool.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(duplicateTool.toString());
        } catch (Exception e) {
            // Any failure while building or handing over the JSON only shows a generic toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text of the upper-cased tool title, a blank line and one "name = value unit"
     * line per row in screen order, then passes it to the host activity to share.
     */
    private void shareResult() {
        try {
            ArrayList<String> shareItems = new ArrayList<>();

            shareItems.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            shareItems.add("");

            for (View field : this.fieldViews) {
                String fieldInput = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String fieldNote = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();

                // The notation is appended only when the row has a value, so an empty row reads
                // "name = " with nothing after it.
                shareItems.add(
                    ((fieldName + " = " + fieldInput) + (!fieldInput.equals("") ? (" " + fieldNote) : ""))
                );
            }

            StringBuilder intentTextBuilder = new StringBuilder();

            // Every line ends with a newline, the last one included.
            for (String thisLine : shareItems) {
                intentTextBuilder.append(thisLine).append("\n");
            }

            ((Calculator) getActivity()).shareText(intentTextBuilder.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Two pages, calculator settings and description, so getCount returns 2.
         */
        private String[] pageTitles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object view_object) {
            return view == view_object;
        }

        @Override
        public CharSequence getPageTitle(int p1) {
            return pageTitles[p1];
        }

        /**
         * Returns views already in the layout instead of inflating new ones, and isViewFromObject
         * then matches them by identity; any position other than 0 or 1 throws.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    container = rootView.findViewById(R.id.tool_viewpager_1);
                    break;
                case 1:
                    container = rootView.findViewById(R.id.tool_viewpager_2);
                    break;
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }

            return container;
        }
    }
}
