/*
 * Shows a temperature converter that has one input row for each active unit, all linked through a
 * base field "X" that holds Celsius. Each row's formula computes it from X, and X gets one
 * back-conversion formula per row. The formulas are handed to CalcFieldManager as strings.
 * onCreateView fills conversionFormulas and finds fieldsContainer before it calls rebuildFields,
 * which reads the ordered unit list saved under toolId + "_fields" and recreates the rows and
 * bindings. Row order can change by dragging, by editing the list in Converter_Variables, or by
 * rebuilding after that activity returns. shareResult and duplicateTool read the same rows to
 * build text or a custom-calculator JSON.
 */
package com.solraNex.CalcKit;

import app.tools.CalcFieldManager;
import app.tools.CalcField;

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

public class TemperatureConverterFragment extends Fragment {

    /**
     * Holds the row views in display order; dragged rows report their swaps through the listener
     * set in onCreateView.
     */
    private DragLinearLayout fieldsContainer;

    private View rootView;

    /**
     * The letter at position i becomes the variable id of the i-th active unit. The array has 20
     * entries, which is why both field loops stop at Math.min(20, activeFields.size()).
     */
    private String[] fieldLetters = new String[] {
            "A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U"
    };
    /**
     * Replaced on every rebuild, so the old instance's watcher must first be detached from the
     * base field, which survives rebuilds.
     */
    private CalcFieldManager fieldBinder;
    /**
     * Unit keys in on-screen order; loaded from storage in rebuildFields and written back after
     * each drag swap.
     */
    private ArrayList<String> activeFields;

    /**
     * Maps a unit key to [label, hint, formula from X in Celsius to this unit, formula from this
     * unit back to Celsius with X standing for the unit's own value]. Every hint added here is
     * empty.
     */
    private HashMap<String, ArrayList<String>> conversionFormulas =  new HashMap<String, ArrayList<String>>() {{
    }};
    /**
     * Row views in the same order as the visible rows; shareResult reads values from them.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private ArrayList<EditText> inputFields = new ArrayList<>();

    /**
     * Used as the storage key prefix, as an intent extra, and as the help page file name.
     */
    private String toolId = "convert_common_temperature";

    /**
     * Celsius is the base, so its formulas in both directions are the identity "X".
     */
    private String baseUnit = "celsius";
    /**
     * Default order used when storage has no saved list for this tool.
     */
    private ArrayList<String> allUnits = new ArrayList<String>(Arrays.asList("celsius", "fahrenheit", "kelvin",
            "rankine", "delisle", "newton", "reaumur", "romer"));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        // The keypad is hidden whenever the view is created, before any field gets focus.
        KeypadController.hideKeypad();

        //Populate map of conversion formulas
        conversionFormulas.put("celsius", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_celsius), "", "X", "X"
        )));
        // Worked example: X = 100 gives 100 * 9 / 5 + 32 = 212, and (212 - 32) * 5 / 9 gives 100
        // back.
        conversionFormulas.put("fahrenheit", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_fahrenheit), "", "X * 9 / 5 + 32", "(X - 32) * 5 / 9"
        )));
        // 0 °C gives 273.15 K, and 273.15 - 273.15 gives 0 back.
        conversionFormulas.put("kelvin", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_kelvin), "", "X + 273.15", "X - 273.15"
        )));
        // 0 °C gives 32 + 459.67 = 491.67 °R; the reverse subtracts both offsets before scaling.
        conversionFormulas.put("rankine", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_rankine), "", "X * 9 / 5 + 32 + 459.67", "(X - 459.67 - 32) * 5 / 9"
        )));
        // This scale runs downward: 0 °C gives (100 - 0) * 1.5 = 150, and 100 - 150 * 2/3 gives 0
        // back.
        conversionFormulas.put("delisle", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_delisle), "", "(100 - X) * 1.5", "100 - (X * 2/3)"
        )));
        // 100 °C gives 33; the reverse 33 * 100 / 33 gives 100.
        conversionFormulas.put("newton", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_newton), "", "X * 0.33", "X * 100 / 33"
        )));
        // 100 °C gives 80; the reverse 80 * 5 / 4 gives 100.
        conversionFormulas.put("reaumur", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_reaumur), "", "X * 0.8", "X * 5 / 4"
        )));
        // 100 °C gives 100 * 21 / 40 + 7.5 = 60; the reverse (60 - 7.5) * 40 / 21 gives 100.
        conversionFormulas.put("romer", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_romer), "", "X * 21 / 40 + 7.5", "(X - 7.5) * 40 / 21"
        )));

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v-> {
            // The editor receives the whole formula map and the current order. The result is
            // matched by request code 20002 in onActivityResult.
            Intent myIntent = new Intent(rootView.getContext(), Converter_Variables.class);
            myIntent.putExtra("toolId", toolId);
            myIntent.putExtra("toolFieldsObject", conversionFormulas);
            myIntent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(myIntent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v->shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v->duplicateTool());

        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Drag positions are turned into activeFields indexes through DragLinearLayout.rowIndex,
        // while fieldViews below is swapped by the raw positions.
        fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, newView, toPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, conversionFormulas, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, conversionFormulas, toPosition);
            String fieldId = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, fieldId);

            // Keeps fieldViews in on-screen order so shared text lists rows as they are displayed.
            Collections.swap(fieldViews, fromPosition, toPosition);
            // Update db
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        //Create calculator fields
        rebuildFields();

        //Setup ViewPager
        ToolPagerAdapter myPagerAdapter = new ToolPagerAdapter();
        ViewPager myViewPager = rootView.findViewById(R.id.tool_viewpager);
        // Only page selection is acted on; the activity is told so it can react to the tab change.
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        myViewPager.setAdapter(myPagerAdapter);

        //Setup Help Tab
        WebView web = rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient());
        // The help page is the bundled asset whose file name is the toolId.
        web.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // Downloads started from the help page are passed to an external ACTION_VIEW intent
        // instead of being handled here.
        web.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        //Return root view
        return rootView;
    }

    /**
     * Serves two fixed pages that already exist in the inflated layout, so nothing is created or
     * removed here.
     */
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Titles are read from resources when the adapter is constructed; their count sets
         * getCount.
         */
        private String[] tabTitles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return this.tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the matching rule.
            return arg0==arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.tabTitles[position];
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            View result;
            switch (position){
                case 0: result = rootView.findViewById(R.id.tool_viewpager_1); break;
                case 1: result = rootView.findViewById(R.id.tool_viewpager_2); break;
                // Only positions 0 and 1 are valid because getCount is 2.
                default: throw new RuntimeException("Invalid Tab Position");
            }
            return result;
        }
    }

    /**
     * Builds the text as the screen title in upper case, a blank line, then one "name = value
     * unit" line per row. The unit is left out when the value is empty. Any failure, such as a
     * missing view, ends in a short error toast.
     */
    private void shareResult()
    {
        try {
            ArrayList<String> resultString = new ArrayList<>();
            resultString.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultString.add("");

            for (View view : fieldViews) {
                String fieldValue = ((EditText) view.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) view.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit = ((EditText) view.findViewById(R.id.field_input)).getHint().toString();
                resultString.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldUnit));
            }

            StringBuilder resultStringComplete = new StringBuilder();
            for (String row : resultString) {
                resultStringComplete.append(row);
                resultStringComplete.append("\n");
            }

            ((Calculator) getActivity()).shareText(resultStringComplete.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the current rows into a custom calculator definition: one number field per row,
     * lettered as in rebuildFields, plus a hidden Celsius field "X" that holds every
     * back-conversion. It is stored through the activity with a fresh UUID as its id.
     */
    private void duplicateTool()
    {
        try {
            JSONObject toolDump = new JSONObject();
            JSONArray toolFields = new JSONArray();
            String[] baseExpression = new String[activeFields.size()];

            //Iterate on each field
            for (int index = 0; index < Math.min(20, activeFields.size()); index++) {
                // Unknown keys are skipped, but index still advances, so each letter stays tied to
                // its list position.
                if (conversionFormulas.containsKey(activeFields.get(index))) {
                    ArrayList<String> currentField = conversionFormulas.get(activeFields.get(index));
                    String fieldName = currentField.get(0);
                    String fieldHint = currentField.get(1);
                    String fieldConversionExp = currentField.get(2);
                    String fieldNameLetter = fieldLetters[index];

                    // The back-conversion is rewritten in terms of the row's letter, e.g.
                    // fahrenheit at position 1 gives "(B - 32) * 5 / 9".
                    String fieldBaseExp = currentField.get(3).replace("X", fieldNameLetter);
                    baseExpression[index] = fieldBaseExp;

                    JSONObject curr = new JSONObject();
                    curr.put("type", "number");
                    curr.put("id", fieldNameLetter);
                    curr.put("label", fieldName);
                    curr.put("units", fieldHint);
                    curr.put("formulas", new JSONArray(new String[]{fieldConversionExp}));
                    toolFields.put(curr);
                }
            }

            // The base field is only emitted when the base unit has formulas; it is flagged hidden
            // so only the unit rows show.
            if (conversionFormulas.containsKey(baseUnit)) {
                ArrayList<String> currentField = conversionFormulas.get(baseUnit);
                String fieldName = currentField.get(0);
                String fieldHint = currentField.get(1);

                JSONObject curr = new JSONObject();
                curr.put("type", "number");
                curr.put("id", "X");
                curr.put("label", fieldName);
                curr.put("units", fieldHint);
                curr.put("formulas", new JSONArray(baseExpression));
                curr.put("is_hidden", true);
                toolFields.put(curr);
            }

            toolDump.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            toolDump.put("calculator", toolFields);
            toolDump.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(toolDump.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recreates all rows from the saved order and rebinds every listener. It must run after
     * conversionFormulas is filled and fieldsContainer is found, and it runs again when the field
     * editor returns.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty saved list means nothing was chosen yet, so a copy of allUnits is used, keeping
        // the default list itself unchanged.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>) allUnits.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        //Prepare
        String[] baseUnitExpression = new String[activeFields.size()];
        fieldViews  = new ArrayList<>();
        inputFields = new ArrayList<>();
        // The base EditText is reused across rebuilds, so without this the old manager would keep
        // reacting to its edits.
        if (fieldBinder != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldBinder.inputWatcher);
        }
        fieldBinder = new CalcFieldManager(rootView.getContext());

        //Add new fields
        for (int index = 0; index < Math.min(20, activeFields.size()); index++) {
            // Keys without formulas get no row, which leaves their slot in baseUnitExpression
            // null.
            if (conversionFormulas.containsKey(activeFields.get(index))) {
                ArrayList<String> currentField = conversionFormulas.get(activeFields.get(index));
                String fieldLetter = fieldLetters[index];
                String fieldName = currentField.get(0);
                String fieldHint = currentField.get(1);
                String fieldConversionExp = currentField.get(2);
                String fieldBaseExp = currentField.get(3).replace("X", fieldLetter);

                //Create new field layout
                View formFieldLayout = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) formFieldLayout.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) formFieldLayout.findViewById(R.id.field_input)).setHint(fieldHint);
                fieldViews.add(formFieldLayout);
                inputFields.add((EditText) formFieldLayout.findViewById(R.id.field_input));

                fieldsContainer.addView(formFieldLayout);

                // Each row's single formula computes its value from X.
                fieldBinder.addField(new CalcField(fieldLetter, (EditText) formFieldLayout.findViewById(R.id.field_input), new String[] { fieldConversionExp  }));
                baseUnitExpression[index] = fieldBaseExp;
            }
        }

        // X is given the back-conversion of every row, indexed like the rows, e.g. ["X", "(B - 32)
        // * 5 / 9", ...] for the default order.
        fieldBinder.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), baseUnitExpression));

        //Bind Listeners
        for (CalcField field : fieldBinder.getFields()) {
            // Number fields get copy on long press, recalculation on edit, and the math keypad on
            // focus; choice fields only get the selection listener.
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldBinder.copyListener);
                field.getEditText().addTextChangedListener(fieldBinder.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) { field.getUnitSpinner().setOnItemSelectedListener(fieldBinder.unitSelectedListener); }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldBinder.choiceSelectedListener);
            }
        }

        //Make fields draggable
        for (int index = 0; index < fieldsContainer.getChildCount(); index++) {
            // Each row acts as its own drag handle.
            View child = fieldsContainer.getChildAt(index);
            fieldsContainer.setViewDraggable(child, child);
        }

        //Bind clear button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldBinder.clearListener);

        //Refresh
        fieldBinder.refresh("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The list is rebuilt from storage whatever resultCode is, so the new order is taken from
        // storage and not from the returned intent.
        if (requestCode == 20002) {
            rebuildFields();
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
}
