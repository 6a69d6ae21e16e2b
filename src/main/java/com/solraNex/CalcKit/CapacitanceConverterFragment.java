/*
 * Builds a capacitance unit converter whose rows, one per chosen unit, are registered with a
 * CalcFieldManager around a hidden base field measured in farads. The unit list comes from storage
 * or defaultFields. rebuildFields turns each known key into an inflated row and a CalcField, then
 * gives the base field one back-conversion formula per row. toolFields must be filled in
 * onCreateView before the first rebuild. The edit screen result and drag swaps both update
 * activeFields, which the next rebuild reads back. Buttons share the values as text or copy the
 * layout as a custom calculator, and a two-tab pager shows a bundled HTML description.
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

// Capacitance Converter

public class CapacitanceConverterFragment extends Fragment {

    private View rootView;
    private ArrayList<EditText> inputFields = new ArrayList<>();
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Ids handed to rows by index; loops stop at 20, which equals this array's length, so no index
     * runs past it. "X" is kept for the base field and as the formula placeholder.
     */
    private String[] symbols = new String[] { "A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U" };
    private CalcFieldManager fieldController;
    private HashMap<String, ArrayList<String>> toolFields = new HashMap<String, ArrayList<String>>() {{
        // <unit_name, [Title, units, formula (from X to this), formula (to X from this)]
    }};
    private DragLinearLayout fieldsContainer;
    /**
     * Storage key prefix for the saved order, the id sent to the edit screen, and the description
     * file name.
     */
    private String toolId = "convert_electricity_capacitance";
    private ArrayList<String> activeFields;
    /**
     * Unit behind the hidden X field in duplicateTool; its formulas are "X", so X is in farads.
     */
    private String defaultUnit = "farad";
    /**
     * Order used when storage is empty; cloned on use so drag swaps never modify it.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("kilofarad", "farad", "millifarad", "microfarad", "nanofarad", "coulomb_per_volt", "abfarad", "emu_of_capacitance", "statfarad", "esu_of_capacitance"));


    /**
     * Emits one visible field per known active unit carrying the farad-to-unit formula, then a
     * hidden X field whose formulas are each row's unit-to-farad formula with X renamed to the
     * row's symbol. For example, kilofarad at index 0 gives field A with ["X * 0.001"], and slot 0
     * of X gets "A / 0.001". Any exception produces an "Error!" toast instead.
     */
    private void duplicateTool() {
        try {
            JSONObject calculatorObject = new JSONObject();
            JSONArray fields = new JSONArray();
            // Sized to every active key, so unknown keys and keys past index 19 leave null slots.
            String[] formulas = new String[activeFields.size()];
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) if (toolFields.containsKey(activeFields.get(i))) {
                ArrayList<String> activeToolField = toolFields.get(activeFields.get(i));
                formulas[i] = activeToolField.get(3).replace("X", symbols[i]);
                JSONObject formulaObject = new JSONObject();
                formulaObject.put("type", "number");
                formulaObject.put("id", symbols[i]);
                formulaObject.put("label", activeToolField.get(0));
                formulaObject.put("units", activeToolField.get(1));
                formulaObject.put("formulas", new JSONArray(new String[] { activeToolField.get(2) }));
                fields.put(formulaObject);
            }
            // Appended last, and only if defaultUnit is defined.
            if (toolFields.containsKey(defaultUnit)) {
                ArrayList<String> activeToolField = toolFields.get(defaultUnit);
                JSONObject formulaObject = new JSONObject();
                formulaObject.put("type", "number");
                formulaObject.put("id", "X");
                formulaObject.put("label", activeToolField.get(0));
                formulaObject.put("units", activeToolField.get(1));
                formulaObject.put("formulas", new JSONArray(formulas));
                formulaObject.put("is_hidden", true);
                fields.put(formulaObject);
            }
            calculatorObject.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculatorObject.put("calculator", fields);
            // Random id per duplicate, so each call creates a distinct calculator.
            calculatorObject.put("id", UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(calculatorObject.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the uppercased title, a blank line and one line per row in fieldViews order, which
     * drags keep in displayed order. Units come from the input hint, and they are left out when
     * the value is empty.
     */
    private void shareResult() {
        try {
            ArrayList<String> fieldStrings = new ArrayList<>();
            fieldStrings.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            fieldStrings.add("");
            for (View fieldView : fieldViews) {
                String fieldValue = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView)fieldView.findViewById(R.id.field_name)).getText().toString();
                String fieldUnits = ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString();
                // Example: "3" on the μF row gives "<label> = 3 μF"; an empty value gives "<label>
                // = ".
                fieldStrings.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : (" " + fieldUnits)));
            }
            StringBuilder output = new StringBuilder();
            for (String fieldString : fieldStrings) output.append(fieldString + "\n");
            ((Calculator)getActivity()).shareText(output.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty stored list falls back to a clone of the defaults; otherwise the stored list is
        // used directly.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) activeFields = (ArrayList<String>)defaultFields.clone();
        else activeFields = Calculator.storage.getStringList(toolId + "_fields");

        Context s = rootView.getContext();
        // The base field survives rebuilds while rows are re-inflated, so the previous manager's
        // watcher is removed first to keep it from staying attached beside the new one.
        if (fieldController != null) ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        fieldController = new CalcFieldManager(s);
        inputFields.clear();
        // Slot i gets row i's formula back to farads; the array becomes the base field's formulas.
        String[] formulas = new String[activeFields.size()];

        fieldViews = new ArrayList<>();
        // Keys missing from toolFields are skipped but still use up their index, so that symbol
        // goes unused, the formulas slot stays null, and container rows can number fewer than
        // activeFields.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) if (toolFields.containsKey(activeFields.get(i))) {
            ArrayList<String> field = toolFields.get(activeFields.get(i));
            String symbol = symbols[i];
            String title = field.get(0);
            String units = field.get(1);
            String toX = field.get(2);
            // Example: nanofarad at index 4 gets symbol "F", so fromX is "F / 1000000000" while
            // toX is "X * 1000000000"; 2 F shows as 2000000000 nF.
            String fromX = field.get(3).replace("X", symbol);

            View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
            ((TextView)fieldView.findViewById(R.id.field_name)).setText(title);
            ((EditText)fieldView.findViewById(R.id.field_input)).setHint(units);
            fieldViews.add(fieldView);
            inputFields.add(fieldView.findViewById(R.id.field_input));
            fieldsContainer.addView(fieldView);

            formulas[i] = fromX;

            fieldController.addField(new CalcField(symbol, (EditText)fieldView.findViewById(R.id.field_input), new String[] { toX }));
        }

        // Registered only after all rows so its formulas array is final.
        fieldController.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), formulas));

        for (CalcField field : fieldController.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                // Only number fields with units get the unit spinner listener; non-number choice
                // fields get the choice listener instead.
                if (field.hasUnits()) field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        for (int j = 0; j < fieldsContainer.getChildCount(); j++) {
            View child = fieldsContainer.getChildAt(j);
            fieldsContainer.setViewDraggable(child, child);
        }

        // Re-bound on every rebuild so clearing targets the current manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // Runs after all fields and listeners are registered.
        fieldController.refresh("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // <unit_name, [Title, units, formula from X, formula to X>
        toolFields.put("kilofarad", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilofarad), "kF", "X * 0.001", "X / 0.001")));
        // Farad is the base, so both formulas are identity; coulomb_per_volt below uses the same
        // identity pair. put overwrites by key, so a repeated onCreateView does not duplicate
        // entries.
        toolFields.put("farad", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_farad), "F", "X", "X")));
        toolFields.put("millifarad", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millifarad), "mF", "X * 1000", "X / 1000")));
        toolFields.put("microfarad", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_microfarad), "μF", "X * 1000000", "X / 1000000")));
        toolFields.put("nanofarad", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_nanofarad), "nF", "X * 1000000000", "X / 1000000000")));
        toolFields.put("coulomb_per_volt", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_coulomb_per_volt), "C/V", "X", "X")));
        toolFields.put("abfarad", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_abfarad), "abF", "X * 1E-9", "X / 1E-9")));
        toolFields.put("emu_of_capacitance", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_emu_of_capacitance), "emu", "X * 1E-9", "X / 1E-9")));
        // Example: 1 F becomes 1 * 898755178737 statF, and that value divided by the same factor
        // returns 1 F.
        toolFields.put("statfarad", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_statfarad), "statF", "X * 898755178737", "X / 898755178737")));
        toolFields.put("esu_of_capacitance", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_esu_of_capacitance), "esu", "X * 898755178737", "X / 898755178737")));

        fieldsContainer = (DragLinearLayout)rootView.findViewById(R.id.converter_fields_container);

        // Sends toolId, the definitions and the current order to the editing activity under
        // request code 20002, which onActivityResult matches.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            Intent intent = new Intent(CapacitanceConverterFragment.this.rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", CapacitanceConverterFragment.this.toolId);
            intent.putExtra("toolFieldsObject", CapacitanceConverterFragment.this.toolFields);
            intent.putStringArrayListExtra("toolActiveFields", CapacitanceConverterFragment.this.activeFields);
            startActivityForResult(intent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            shareResult();
        });

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> {
            duplicateTool();
        });

        fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            // Positions are row positions in the container; rowIndex maps them to activeFields.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, secondPosition);
            String mem = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, mem);
            // fieldViews lines up with container rows, so it is swapped by the raw positions
            // rather than the mapped indices.
            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        rebuildFields();

        // Instantiating the ViewPager
        ToolPagerAdapter c_ = new ToolPagerAdapter();
        ViewPager pager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
        // Each page change is reported to the host, which must be a Calculator for the cast to
        // succeed.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageSelected(int arg0) {
                ((Calculator)CapacitanceConverterFragment.this.rootView.getContext()).onToolPageChanged();
            }
        });
        pager.setAdapter(c_);

        // Bundled description page with JavaScript and pinch zoom enabled and the zoom buttons
        // hidden; its file name is built from toolId.
        WebView webView = rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // Page downloads are handed to another app through an ACTION_VIEW intent on the URL.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, l) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            CapacitanceConverterFragment.this.startActivity(intent);
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20002: Update Variables
        switch (requestCode) {
            // Rebuilds whatever resultCode is returned, since rebuildFields reloads the order from
            // storage.
            case 20002:
                rebuildFields();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adapter for the pager, which creates the tabs inside the body of the tool
     */
    class ToolPagerAdapter extends PagerAdapter {
        // Initializing the titles for the tabs
        private String[] titles = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
        // Overriding the total number of tabs
        @Override
        public int getCount() {
            // This method returns the number of tabs
            return titles.length;
        }
        // Overriding the title of individual tabs
        @Override
        public CharSequence getPageTitle(int position) {
            // Returning the respective title
            return titles[position];
        }
        // Overriding the instantiate item and filling the page
        @Override
        public Object instantiateItem(View container, int position) {
            switch(position) {
                case 0:
                    // returning the first page view, to be displayed for given position
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    // returning the second page view, to be displayed for given position
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
