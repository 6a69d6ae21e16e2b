/*
 * Shows a cooking-volume converter whose visible rows are number fields linked through a hidden
 * litre field with id X. onCreateView fills unitTable, wires the edit, share and duplicate
 * buttons, drag reordering, the two-tab pager and the description WebView, then calls
 * rebuildFields. rebuildFields reads the chosen unit list from storage or the defaults and
 * registers one CalcField per row, plus the base field, with a new CalcFieldManager. activeFields
 * is shared by rebuilding, drag swaps, sharing, duplicating and the field editor, so onCreateView
 * has to run first.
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

public class CookingConverterFragment extends Fragment {
    private View rootView;
    private DragLinearLayout fieldsContainer;
    /**
     * Replaced on every rebuild; only the current instance should be listening on the base field
     * and the clear icon.
     */
    private CalcFieldManager fieldManager;

    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in on-screen order, read by shareResult and kept in step with drags by the swap
     * listener.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();

    /**
     * Twenty variable ids assigned by list position; none is "X", so no row collides with the base
     * field.
     */
    private String[] fieldIds = new String[]{"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};

    /**
     * Stays empty until onCreateView, because the labels come from getResources(), which needs an
     * attached context.
     */
    private HashMap<String, ArrayList<String>> unitTable = new HashMap<String, ArrayList<String>>(){{
    }};

    /**
     * Used as the storage key prefix, the id sent to the field editor and the name of the
     * description asset.
     */
    private String toolId = "convert_common_cooking";
    private String baseUnit = "litre";

    /**
     * Initial row order when nothing is stored: 19 keys, under the 20-row cap.
     */
    private ArrayList<String> defaultUnits = new ArrayList<>(Arrays.asList(new String[]{
            "litre",
            "millilitre",

            "teaspoon_us",
            "teaspoon_uk",
            "teaspoon_eu",

            "tablespoon_us",
            "tablespoon_uk",
            "tablespoon_eu",

            "cup_us",
            "cup_uk",
            "cup_eu",

            "fluid_ounce_us",
            "fluid_ounce_uk",

            "pint_us",
            "pint_uk",

            "quart_us",
            "quart_uk",

            "gallon_us",
            "gallon_uk"
    }));

    /**
     * Unit keys currently shown; the key at position i gets fieldIds[i] as its id.
     */
    private ArrayList<String> activeFields;

    /**
     * Turns the visible units into a JSON calculator description: one number field per known unit,
     * with its id, label, unit and from-litre formula, plus a hidden X field. The nav bar title
     * becomes the title and a random UUID the id. The result goes to
     * Calculator.addCustomCalculator; any exception shows a short "Error!" toast, and nothing is
     * added.
     */
    private void duplicateResult() {
        try {
            JSONObject calculation = new JSONObject();

            JSONArray calculator = new JSONArray();
            // base[i] is row i's back-to-litre formula with X replaced by its id; for example,
            // with the default list cup_eu sits at position 10 (id L) and gives "L / 4".
            String[] base = new String[activeFields.size()];

            for (int i=0; i < Math.min(20, activeFields.size()); i++) {

                if (unitTable.containsKey(activeFields.get(i))) {
                    ArrayList<String> field = unitTable.get(activeFields.get(i));
                    base[i] = field.get(3).replace("X", fieldIds[i]);

                    JSONObject fieldObject = new JSONObject();
                    fieldObject.put("type","number");
                    fieldObject.put("id",fieldIds[i]);
                    fieldObject.put("label",field.get(0));
                    fieldObject.put("units",field.get(1));
                    fieldObject.put("formulas",new JSONArray(new String[]{field.get(2)}));
                    calculator.put(fieldObject);
                }
            }
            if (unitTable.containsKey(baseUnit)) {
                ArrayList<String> field = unitTable.get(baseUnit);

                // hidden base field converting back from every visible unit
                JSONObject fieldObject = new JSONObject();
                fieldObject.put("type","number");
                fieldObject.put("id","X");
                fieldObject.put("label",field.get(0));
                fieldObject.put("units",field.get(1));
                fieldObject.put("formulas",new JSONArray(base));
                fieldObject.put("is_hidden",true);
                calculator.put(fieldObject);
            }

            // Needs the host activity's nav bar title view, so the fragment must be attached.
            calculation.put("title", ((TextView) this.getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculation.put("calculator", calculator);
            calculation.put("id", UUID.randomUUID().toString());

            ((Calculator)this.getActivity()).addCustomCalculator(calculation.toString());
        } catch (Exception e) {
            Toast.makeText(this.getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the nav bar title in capitals, a blank line and one "label = value unit" line per row
     * in on-screen order. An empty value drops the unit, so 250 in millilitres gives "<label> =
     * 250 ml" and an empty row gives "<label> = ". Errors show a short "Error!" toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> shareData = new ArrayList<>();

            shareData.add(((TextView) this.getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            shareData.add("");

            for (View field : fieldViews) {
                String value = ((EditText)field.findViewById(R.id.field_input)).getText().toString();
                String label = ((TextView)field.findViewById(R.id.field_name)).getText().toString();
                // The unit symbol comes back from the hint, where rebuildFields put it.
                String unit = ((EditText)field.findViewById(R.id.field_input)).getHint().toString();

                shareData.add(label + " = " + value + ((value.equals("")) ? "" : " " + unit));
            }

            // Each line, the last one included, is followed by a newline.
            StringBuilder msg = new StringBuilder();

            for (String message : shareData) {
                msg.append(message).append("\n");
            }

            ((Calculator)this.getActivity()).shareText(msg.toString());

        } catch (Exception e) {
            Toast.makeText(this.getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears and rebuilds all rows, then hands them and the base field to a new CalcFieldManager
     * and refreshes it. rootView, fieldsContainer and unitTable must be ready first, because keys
     * missing from the table get no row.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty stored list means nothing has been saved yet; the defaults are cloned so drag
        // swaps never reorder defaultUnits.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>) defaultUnits.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context context = rootView.getContext();

        // The base field is not recreated by a rebuild, so the previous manager's watcher is
        // removed from it to stop the old manager reacting to its edits.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);
        inputFields.clear();
        String[] base = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        // Ids follow list position, so a skipped key still uses up its id and leaves base[i]
        // unset.
        for (int i=0; i < Math.min(20, activeFields.size()); i++) {


            if (unitTable.containsKey(activeFields.get(i))) {
                ArrayList<String> field = unitTable.get(activeFields.get(i));
                // Despite the name, this is the variable id (A, B, …), not the display text, which
                // is name.
                final String label = fieldIds[i];
                final String name = field.get(0);
                final String unit = field.get(1);
                final String formula = field.get(2);
                // The back formula renamed to this row's id; for example, millilitre at position 1
                // gives "B / 1000".
                final String revers = field.get(3).replace("X", label);

                // The row is added to the container by hand below, so attachToRoot is false.
                View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView)fieldView.findViewById(R.id.field_name)).setText(name);
                ((EditText)fieldView.findViewById(R.id.field_input)).setHint(unit);

                fieldViews.add(fieldView);
                inputFields.add((EditText)fieldView.findViewById(R.id.field_input));

                fieldsContainer.addView(fieldView);
                base[i] = revers;

                // For example, with X = 1 litre the cup_us row computes 1 / 0.2365882365, about
                // 4.227.
                fieldManager.addField(new CalcField(label, (EditText) fieldView.findViewById(R.id.field_input), new String[]{formula}));
            }
        }

        // add base unit
        fieldManager.addField(
                new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), base)
        );

        // Wiring depends on the field kind. Number fields get long-press copy, the input watcher
        // and the keypad focus listener, plus the unit listener if they have a unit spinner;
        // choice fields get the choice listener.
        for (CalcField field : fieldManager.getFields()) {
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

        // Each row is registered as its own drag handle.
        for (int i=0; i < fieldsContainer.getChildCount(); i++) {
            View view = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(view, view);
        }

        // Points the nav bar clear icon at the new manager, replacing the listener from any
        // earlier build.
        this.getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        fieldManager.refresh("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // build unit table: label, unit, formula from base, formula back to base
        unitTable.put("litre", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_litre), "l", "X", "X" })));
        unitTable.put("millilitre", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_millilitre), "ml", "X * 1000", "X / 1000" })));

        unitTable.put("teaspoon_us", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_teaspoon_us), "tsp", "X * 202.8841362111", "X / 202.8841362111" })));
        unitTable.put("teaspoon_uk", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_teaspoon_uk), "tsp", "X * 168.9363826937", "X / 168.9363826937" })));
        unitTable.put("teaspoon_eu", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_teaspoon_eu), "tsp", "X * 200", "X / 200" })));

        unitTable.put("tablespoon_us", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_tablespoon_us), "tbsp", "X * 67.62804540369", "X / 67.62804540369" })));
        unitTable.put("tablespoon_uk", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_tablespoon_uk), "tbsp", "X * 56.31212756457", "X / 56.31212756457" })));
        // Factors take two forms: units per litre, multiplied (teaspoon_eu X * 200, so one is 5
        // ml), or litres per unit, divided (X / 0.015 here, so 1 l is about 66.67 tbsp). Each back
        // formula inverts the same factor.
        unitTable.put("tablespoon_eu", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_tablespoon_eu), "tbsp", "X / 0.015", "X * 0.015" })));

        unitTable.put("cup_us", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_cup_us), "cup", "X / 0.2365882365", "X * 0.2365882365" })));
        unitTable.put("cup_uk", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_cup_uk), "cup", "X / 0.284130625", "X * 0.284130625" })));
        // X * 4 means four cups per litre, so one cup is 250 ml.
        unitTable.put("cup_eu", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_cup_eu), "cup", "X * 4", "X / 4" })));

        unitTable.put("fluid_ounce_us", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_fluid_ounce_us), "fl oz", "X / 0.0295735295625", "X * 0.0295735295625" })));
        unitTable.put("fluid_ounce_uk", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_fluid_ounce_uk), "fl oz", "X / 0.0284130625", "X * 0.0284130625" })));

        unitTable.put("pint_us", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_pint_us), "pint", "X / 0.473176473", "X * 0.473176473" })));
        unitTable.put("pint_uk", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_pint_uk), "pint", "X / 0.56826125", "X * 0.56826125" })));

        unitTable.put("quart_us", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_quart_us), "quart", "X / 0.946352946", "X * 0.946352946" })));
        unitTable.put("quart_uk", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_quart_uk), "quart", "X / 1.1365225", "X * 1.1365225" })));

        unitTable.put("gallon_us", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_gallon_us), "gal", "X / 3.785411784", "X * 3.785411784" })));
        unitTable.put("gallon_uk", new ArrayList<>(Arrays.asList(new String[]{ getResources().getString(R.string._convert_gallon_uk), "gal", "X / 4.54609", "X * 4.54609" })));

        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
        
        // add button listeners

        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // Opens the field editor with the unit table and the current list; onActivityResult
            // rebuilds when request code 20002 comes back.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);

            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", unitTable);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            CookingConverterFragment.this.startActivityForResult(intent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateResult());

        // container reorder

        fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));

        // rowIndex turns a container position into the matching index in activeFields. The two
        // keys swap there, fieldViews swaps by position, and the new order is saved so the next
        // rebuild keeps it.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, unitTable, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, unitTable, secondPosition);
            String a = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, a);

            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // build real fields

        rebuildFields();

        // tool pager

        ToolPagerAdapter toolPagerAdapter = new ToolPagerAdapter();
        // Swiping between the calculator and description tabs notifies the host activity through
        // onToolPageChanged.
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                ((Calculator) CookingConverterFragment.this.rootView.getContext()).onToolPageChanged();
            }
        });

        viewPager.setAdapter(toolPagerAdapter);

        // The description is an app asset page. Pinch zoom stays on with the on-screen buttons
        // hidden, and a plain WebViewClient keeps link loads inside this view.
        WebView wv = (WebView) rootView.findViewById(R.id.tool_description_webview);

        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());

        wv.loadUrl("file:///android_asset/descriptions/"+toolId+".html");

        // open downloads in an external viewer
        wv.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // The URL goes to whatever app handles ACTION_VIEW; nothing is downloaded here.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            CookingConverterFragment.this.startActivity(i);
        });

        return rootView;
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds on any result code, cancel included, so the stored list is re-read after the
        // editor closes.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    /**
     * Serves two fixed pages, calculator and description. instantiateItem returns views that
     * already exist in rootView instead of inflating or adding them, and any other position
     * throws.
     */
    class ToolPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Pages are the views themselves, so identity is the match.
            return v == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {

            switch (position) {
                case 0: {
                    return rootView.findViewById(R.id.tool_viewpager_1);
                }
                case 1: {
                    return rootView.findViewById(R.id.tool_viewpager_2);
                }
                default: {
                    throw new RuntimeException("Invalid Tab Position");
                }
            }
        }

        /**
         * Declared after the methods but still set when the adapter is constructed, before
         * getCount or getPageTitle can run.
         */
        private String tabTitles[] = new String[] { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };
    }
}
