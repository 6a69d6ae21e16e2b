/*
 * Presents a thermal-resistance unit converter in which every visible unit row is linked to a
 * hidden base field X measured in K/W. rebuildFields loads the stored row order or the defaults,
 * inflates one row per defined key and registers them with a new CalcFieldManager. onCreateView
 * calls it once, and onActivityResult calls it again after the field editor. The drag listener
 * edits and saves that same ordered list, shareResult reads the current rows, and duplicateTool
 * turns the list into a custom calculator description.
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

public class ThermalResistanceConverterFragment extends Fragment {

    /**
     * Root of the inflated layout; rebuildFields, the adapter and the listeners all find their
     * views through it.
     */
    private View rootView;
    /**
     * Input boxes of the rows, cleared and refilled on each rebuild.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Rows in on-screen order, walked by shareResult and reordered on drag.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private DragLinearLayout fieldsContainer;
    /**
     * Current field manager; a new one is made on each rebuild.
     */
    private CalcFieldManager fieldController;

    /**
     * Key to [label, symbol, base to unit, unit to base]; filled in onCreateView once resources
     * are available.
     */
    private HashMap<String, ArrayList<String>> toolFields = new HashMap<String, ArrayList<String>>() {{}};
    /**
     * Used in the storage key toolId + "_fields" and passed to the field editor.
     */
    private String toolId = "convert_heat_thermalresistance";
    /**
     * Its entry labels the hidden X field in duplicates; its formulas are identity, so X is in
     * K/W.
     */
    private String baseFieldKey = "kelvin_per_watt";
    /**
     * Fallback order when nothing is stored; cloned before use.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
            "kelvin_per_watt",
            "fahrenheit_hour_per_btu_it",
            "fahrenheit_hour_per_btu_th",
            "fahrenheit_second_per_btu_it",
            "fahrenheit_second_per_btu_th"
    ));
    /**
     * Current ordered keys; set by rebuildFields and mutated in place by the drag listener.
     */
    private ArrayList<String> activeFields;
    /**
     * Row variable names by position; there are 20 entries, which is why the loops stop at 20.
     */
    private String[] fieldIds =  new String[] {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // define views
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // create the fields object
        toolFields.put("kelvin_per_watt", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kelvin_per_watt), "K/W", "X", "X")));
        // Hour-based factors: X = 1 K/W gives about 0.5275 °F•h/Btu (IT), and the reverse divides
        // by the same number.
        toolFields.put("fahrenheit_hour_per_btu_it", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_fahrenheit_hour_per_btu_it), "°F•h/Btu", "X * 0.52752792631", "X / 0.52752792631")));
        toolFields.put("fahrenheit_hour_per_btu_th", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_fahrenheit_hour_per_btu_th), "°F•h/Btu", "X * 0.5271751322445", "X / 0.5271751322445")));
        // Each second-based factor is its hour-based one times 3600, e.g. 0.52752792631 × 3600 =
        // 1899.100534716; the IT and thermochemical variants share a symbol, so only the label
        // tells them apart in shared text.
        toolFields.put("fahrenheit_second_per_btu_it", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_fahrenheit_second_per_btu_it), "°F•s/Btu", "X * 1899.100534716", "X / 1899.100534716")));
        toolFields.put("fahrenheit_second_per_btu_th", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_fahrenheit_second_per_btu_th), "°F•s/Btu", "X * 1897.8304760802", "X / 1897.8304760802")));

        // construct the page
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
        // The editor gets the id, the definition map and the current order, and it returns under
        // request code 20002.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((view) -> {
            Intent toolIntent = new Intent(rootView.getContext(), Converter_Variables.class);
            toolIntent.putExtra("toolId", toolId);
            toolIntent.putExtra("toolFieldsObject", toolFields);
            toolIntent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(toolIntent, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((view) -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((view) -> duplicateTool());
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Drop positions are converted to list indices via DragLinearLayout.rowIndex before the
        // two keys swap; the views swap by position, and the new order is stored for the next
        // rebuild.
        fieldsContainer.setOnViewSwapListener((view, firstPosition, view1, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, secondPosition);
            String fieldName = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, fieldName);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Needs toolFields and fieldsContainer, both set above.
        rebuildFields();

        // define view pager
        TabPagerAdapter horizontalScrollAdapter = new TabPagerAdapter();
        final ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // Requires the hosting context to be Calculator, since it is cast without a check.
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(horizontalScrollAdapter);

        // process the webview
        WebView webview = (WebView) rootView.findViewById(R.id.tool_description_webview);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl("file:///android_asset/descriptions/convert_heat_thermalresistance.html");
        // Download requests are forwarded to an external ACTION_VIEW handler, with the URL as
        // data.
        webview.setDownloadListener((s, s1, s2, s3, l) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(s));
            startActivity(i);
        });

        return rootView;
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
        // the field editor returns with this request code
        if (requestCode == 20002) {
            // Runs whatever the result code, so a cancelled edit still reloads the order from
            // storage.
            rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Serializes the converter as a custom calculator. Each defined active key becomes a number
     * field with id fieldIds[i] and a formula in X. A hidden X field follows, whose formulas
     * invert each row using that row's id. The JSON, with the navbar title and a random UUID, goes
     * to addCustomCalculator, and any exception becomes a toast.
     */
    private void duplicateTool() {
        try {
            JSONObject tool = new JSONObject();
            JSONArray toolFormulas = new JSONArray();
            JSONObject fieldObject;
            String[] formulas = new String[activeFields.size()];
            // Keys absent from toolFields are skipped, and the id at their position goes unused.
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (toolFields.containsKey(activeFields.get(i))) {
                    ArrayList<String> field = toolFields.get(activeFields.get(i));
                    // Example: in the default order, D (seconds, IT) yields "D / 1899.100534716".
                    formulas[i] = field.get(3).replace("X", fieldIds[i]);
                    fieldObject = new JSONObject();
                    fieldObject.put("type", "number");
                    fieldObject.put("id", fieldIds[i]);
                    fieldObject.put("label", field.get(0));
                    fieldObject.put("units", field.get(1));
                    fieldObject.put("formulas", new JSONArray(new String[]{field.get(2)}));
                    toolFormulas.put(fieldObject);
                }
            }
            // X is added last, and only when the base key is defined.
            if (toolFields.containsKey(baseFieldKey)) {
                ArrayList<String> field = toolFields.get(baseFieldKey);
                fieldObject = new JSONObject();
                fieldObject.put("type", "number");
                fieldObject.put("id", "X");
                fieldObject.put("label", field.get(0));
                fieldObject.put("units", field.get(1));
                fieldObject.put("formulas", new JSONArray(formulas));
                fieldObject.put("is_hidden", true);
                toolFormulas.put(fieldObject);
            }
            tool.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            tool.put("calculator", toolFormulas);
            tool.put("id", UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(tool.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces the uppercased title, an empty line and a "name = value unit" line per row in
     * screen order, dropping the unit for empty inputs, then passes the text to
     * Calculator.shareText.
     */
    private void shareResult() {
        try {
            ArrayList<String> results = new ArrayList<>();
            results.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            results.add("");
            for (View adapter : fieldViews) {
                String value = ((EditText)adapter.findViewById(R.id.field_input)).getText().toString();
                String name = ((TextView)adapter.findViewById(R.id.field_name)).getText().toString();
                // The unit is the hint set from the symbol during rebuild.
                String unit = ((EditText)adapter.findViewById(R.id.field_input)).getHint().toString();
                results.add(name + " = " + value + (value.equals("") ? "" : " " + unit));
            }
            StringBuilder share = new StringBuilder();
            for (String line : results) {
                share.append(line).append("\n");
            }
            ((Calculator)getActivity()).shareText(share.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Discards the old rows, selects the stored order or a copy of the defaults, inflates up to 20
     * rows each tied to X, and adds X last with one inverse formula per row.
     */
    private void rebuildFields() {
        String name;
        String unit;
        String formula1;
        String formula2;
        String alias;

        fieldsContainer.removeAllViews();

        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // The clone keeps drag swaps from altering defaultFields.
            activeFields = (ArrayList<String>)defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // create a calc base field that has the other fields as formulas
        if (fieldController != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        // The previous manager's watcher was detached from the reused base field above, so only
        // this manager's watcher is added to it below.
        fieldController = new CalcFieldManager((Context)rootView.getContext());
        // Position i holds X expressed through row i's id.
        String[] formulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();
        inputFields.clear();
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (toolFields.containsKey(activeFields.get(i))) {
                ArrayList<String> field = toolFields.get(activeFields.get(i));
                alias = fieldIds[i];
                name = field.get(0);
                unit = field.get(1);
                formula1 = field.get(2);
                formula2 = field.get(3).replace("X", alias);
                // The row is inflated with layout params from the container, then added
                // explicitly.
                View adapter = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) adapter.findViewById(R.id.field_name)).setText(name);
                ((EditText) adapter.findViewById(R.id.field_input)).setHint(unit);
                fieldViews.add(adapter);
                inputFields.add((EditText) adapter.findViewById(R.id.field_input));
                fieldsContainer.addView(adapter);
                formulas[i] = formula2;
                // The row formula is in X, e.g. "X * 0.5271751322445" for the thermochemical hour
                // unit.
                fieldController.addField(new CalcField(alias, (EditText) adapter.findViewById(R.id.field_input), new String[]{formula1}));
            }

        }
        // Registered after every row, so formulas already holds each row's expression.
        fieldController.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), formulas));

        // set the listeners for each of the fields
        for (CalcField field : fieldController.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        // make every field view draggable by itself
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View child = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(child, child);
        }

        // assign the listeners to the clear icon
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // One refresh, after all listeners are attached.
        fieldController.refresh("");
    }

    /**
     * The pages are the two views already in rootView; instantiateItem returns them by position,
     * and isViewFromObject compares by identity.
     */
    class TabPagerAdapter extends PagerAdapter {

        private String [] tabTitles;

        TabPagerAdapter() {
            // Titles are read once, while attached, in onCreateView.
            tabTitles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    // Positions beyond the two counted pages are rejected.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

    }
}
