/*
 * Shows a temperature-interval converter in which each visible unit row and a base field with id X
 * are tied by linear formulas and recomputed by a CalcFieldManager; the kelvin row mirrors X one
 * to one. onCreateView fills the unit definitions and wires the toolbar buttons, drag reordering,
 * a two-page pager and a description WebView, then calls rebuildFields. rebuildFields reads the
 * stored field order, or the defaults, inflates one row per known unit and registers each row with
 * a fresh manager. The field order is shared state: drag swaps rewrite activeFields and save it
 * under toolId + "_fields", and a return from the field editor triggers another rebuild.
 * duplicateCalculator and shareResult read the same order and rows to export the tool as JSON or
 * as plain text.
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

public class TemperatureIntervalConverterFragment extends Fragment {

    /**
     * Definition keys in screen order, taken from storage or copied from defaultFields; keys
     * missing from fieldDefinitions are skipped wherever the list is read.
     */
    private ArrayList<String> activeFields;
    private CalcFieldManager fieldController;

    private View rootView;
    private DragLinearLayout fields_container;
    private ArrayList<EditText> inputs = new ArrayList<>();
    private ArrayList<View> fieldViews = new ArrayList<>();

    /**
     * The index of a key in activeFields picks its letter here, so a skipped key still uses up its
     * letter: with an unknown key at index 1, the next row gets C. The 20 entries are why the
     * loops stop at 20, and none of them is X, which the base field uses.
     */
    private String[] fieldSymbols = {"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
    /**
     * Each key maps to [label, units, formula giving this field from X, formula giving X from this
     * field with X standing for the field's letter]. For fahrenheit at index 2, the row's formula
     * is "X * 1.8" and X's formula is "C / 1.8".
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};
    private String toolId = "convert_heat_temperatureinterval";
    /**
     * Used only by duplicateCalculator, to label the hidden X field in the copy.
     */
    private String baseUnit = "kelvin";
    /**
     * Used when nothing is stored. It is cloned, so drag swaps on activeFields never reorder this
     * list.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("kelvin", "celsius", "fahrenheit", "rankine", "reaumur"));

    /**
     * Exports the current layout as a standalone calculator definition: one number field per known
     * active unit, keyed by its letter, plus a hidden X field whose formulas array holds one entry
     * per active slot. Any exception, including a failed cast of the activity to Calculator, only
     * shows an "Error!" toast.
     */
    private void duplicateCalculator() {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonFields = new JSONArray();
            String[] jsonFormulas = new String[activeFields.size()];

            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (!fieldDefinitions.containsKey(activeFields.get(i))) continue;
                ArrayList<String> attr = fieldDefinitions.get(activeFields.get(i));
                // The same letter substitution as rebuildFields, so the copy keeps the on-screen
                // letters.
                jsonFormulas[i] = attr.get(3).replace("X", fieldSymbols[i]);

                JSONObject jsonField = new JSONObject();
                jsonField.put("type", "number");
                jsonField.put("id", fieldSymbols[i]);
                jsonField.put("label", attr.get(0));
                jsonField.put("units", attr.get(1));
                jsonField.put("formulas", new JSONArray(new String[]{ attr.get(2) }));

                jsonFields.put(jsonField);
            }

            // Hidden base field, computed from any of the visible fields
            if (fieldDefinitions.containsKey(baseUnit)) {
                ArrayList<String> attr = fieldDefinitions.get(baseUnit);
                JSONObject jsonField = new JSONObject();
                jsonField.put("type", "number");
                jsonField.put("id", "X");
                jsonField.put("label", attr.get(0));
                jsonField.put("units", attr.get(1));
                jsonField.put("formulas", new JSONArray(jsonFormulas));
                jsonField.put("is_hidden", true);
                jsonFields.put(jsonField);
            }

            String toolname = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString();

            jsonObj.put("title", toolname);
            jsonObj.put("calculator", jsonFields);
            // A fresh random id, so duplicating twice gives two separate calculators.
            jsonObj.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(jsonObj.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds text with the uppercased tool title, a blank line, and one "name = value units" line
     * per row, for example "Fahrenheit = 18 °F". The units are left out when the input is empty,
     * giving "Fahrenheit = ".
     */
    private void shareResult() {
        try {
            ArrayList<String> strings = new ArrayList<>();
            strings.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            strings.add("");

            for (View view : fieldViews) {
                String input = ((EditText) view.findViewById(R.id.field_input)).getText().toString();
                String name = ((TextView) view.findViewById(R.id.field_name)).getText().toString();
                // The hint holds the unit symbol that rebuildFields set on the input.
                String hint = ((EditText) view.findViewById(R.id.field_input)).getHint().toString();
                strings.add(name + " = " + input + (input.equals("") ? "" : " " + hint));
            }

            StringBuilder myFullText = new StringBuilder();

            for (String string : strings) {
                myFullText.append(string).append("\n");
            }

            ((Calculator) getActivity()).shareText(myFullText.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every row and the manager from the stored order. It needs rootView,
     * fields_container and fieldDefinitions, so onCreateView calls it only after setting them.
     */
    private void rebuildFields() {
        fields_container.removeAllViews();

        // An empty stored list falls back to the defaults.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            this.activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            this.activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context context = rootView.getContext();
        // The base EditText belongs to rootView and survives rebuilds, so the old manager's
        // watcher is removed first. Without this, the old manager would keep reacting to edits.
        // The rows are newly inflated each time and need no removal.
        if (this.fieldController != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(this.fieldController.inputWatcher);
        }
        this.fieldController = new CalcFieldManager(context);
        inputs.clear();
        String[] jsonFormulas = new String[activeFields.size()];

        this.fieldViews = new ArrayList<>();

        // Units past the 20th are ignored because no letters remain for them.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (!fieldDefinitions.containsKey(activeFields.get(i))) continue;
            ArrayList<String> attr = fieldDefinitions.get(activeFields.get(i));
            String fieldId = fieldSymbols[i];
            String fieldName = attr.get(0);
            String fieldUnit = attr.get(1);
            String fieldFormulaToBase = attr.get(2);
            String fieldFormulaToUnit = attr.get(3).replace("X", fieldSymbols[i]);

            View fieldLayout = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fields_container, false);
            ((TextView) fieldLayout.findViewById(R.id.field_name)).setText(fieldName);
            ((EditText) fieldLayout.findViewById(R.id.field_input)).setHint(fieldUnit);
            fieldViews.add(fieldLayout);
            inputs.add(((EditText) fieldLayout.findViewById(R.id.field_input)));
            fields_container.addView(fieldLayout);
            jsonFormulas[i] = fieldFormulaToUnit;

            // Each row is a field with a single formula in X, so its value follows the base field.
            fieldController.addField(new CalcField(fieldId, ((EditText) fieldLayout.findViewById(R.id.field_input)), new String[]{fieldFormulaToBase}));
        }

        // The base field is added after the loop, once every row's reverse formula is collected,
        // giving X one formula per visible field.
        fieldController.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), jsonFormulas));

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

        // Each row is set as its own drag handle.
        for (int i = 0; i < fields_container.getChildCount(); i++) {
            View child = fields_container.getChildAt(i);
            fields_container.setViewDraggable(child, child);
        }

        // The clear icon lives in the activity's navbar, so it is rebound to the new manager on
        // every rebuild.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // Runs only after all fields and listeners are registered.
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

        // Rebuilds on return from the editor whatever the result code is. The order is reread from
        // storage, and the returned data is not used.
        if (requestCode == 20002) {
            this.rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Labels come from getResources, which needs the fragment attached, so the definitions are
        // filled here. Putting the same keys again on a later onCreateView replaces the earlier
        // entries.
        fieldDefinitions.put("kelvin", new ArrayList(Arrays.asList(getResources().getString(R.string._convert_kelvin), "K", "X", "X")));
        fieldDefinitions.put("celsius", new ArrayList(Arrays.asList(getResources().getString(R.string._convert_celsius), "°C", "X", "X")));
        fieldDefinitions.put("fahrenheit", new ArrayList(Arrays.asList(getResources().getString(R.string._convert_fahrenheit), "°F", "X * 1.8", "X / 1.8")));
        fieldDefinitions.put("rankine", new ArrayList(Arrays.asList(getResources().getString(R.string._convert_rankine), "°R", "X * 1.8", "X / 1.8")));
        fieldDefinitions.put("reaumur", new ArrayList(Arrays.asList(getResources().getString(R.string._convert_reaumur), "°r", "X * 0.8", "X / 0.8")));

        this.fields_container = rootView.findViewById(R.id.converter_fields_container);

        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            Intent iActivity = new Intent(rootView.getContext(), Converter_Variables.class);
            iActivity.putExtra("toolId", toolId);
            // Passing the HashMap as an extra works because HashMap is Serializable.
            iActivity.putExtra("toolFieldsObject", fieldDefinitions);
            iActivity.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(iActivity, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());
        fields_container.setContainerScrollView(((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview)));
        fields_container.setOnViewSwapListener((draggedView, draggedPosition, receiverView, receiverPosition) -> {
            // Drag positions are mapped to indexes into activeFields by rowIndex. The new order is
            // saved at once, so a rebuild keeps it.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, draggedPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, receiverPosition);
            String dragPositionTitle = activeFields.get(firstIndex);

            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, dragPositionTitle);

            // fieldViews holds only the inflated rows in container order, so it is swapped by raw
            // position to keep shareResult in screen order. The rows keep their letters until the
            // next rebuild, which gives out letters by the new order.
            Collections.swap(fieldViews, draggedPosition, receiverPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        rebuildFields();

        ToolPagerAdapter adapter = new ToolPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });

        viewPager.setAdapter(adapter);

        WebView description_webview = rootView.findViewById(R.id.tool_description_webview);
        description_webview.getSettings().setBuiltInZoomControls(true);
        description_webview.getSettings().setDisplayZoomControls(false);
        description_webview.getSettings().setJavaScriptEnabled(true);
        description_webview.setWebChromeClient(new WebChromeClient());
        description_webview.setWebViewClient(new WebViewClient());
        description_webview.loadUrl("file:///android_asset/descriptions/convert_heat_temperatureinterval.html");
        // Downloads from the description page are handed to whatever app handles ACTION_VIEW for
        // the URL.
        description_webview.setDownloadListener((url, s1, s2, s3, l) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Supplies two pages that already exist in the inflated layout instead of creating views. It
     * does not override destroyItem, so pages are never removed.
     */
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] tabTitles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(View collection, int position)
        {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }

            // Reached only for a position other than 0 or 1, which getCount never allows.
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Identity works because instantiateItem returns the page view itself.
            return arg0 == arg1;
        }

    }
}
