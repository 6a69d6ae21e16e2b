/*
 * Converts a mass flow value among up to 20 user-chosen units by routing every row through a
 * hidden base field "X" that holds kilograms per second. Each unit definition holds a label, a
 * symbol, a formula from X to the unit and a formula back to X. rebuildFields turns the active
 * units into CalcField rows and gives each row its from-base formula. It gives X every row's
 * to-base formula, with X replaced by that row's id. The active list and its order are stored in
 * Calculator.storage under toolId + "_fields", changed by drag swaps and by the field editor, and
 * reread on each rebuild. duplicateTool writes the same layout out as a JSON custom calculator,
 * and shareResult turns the shown rows into text.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MassFlowConverterFragment extends Fragment {

    //
    // Views
    //
    private ArrayList<EditText> inputViews = new ArrayList<EditText>();
    /**
     * Root of the inflated layout; rebuildFields, the pager adapter and the swap listener find
     * their views through it, so onCreateView must set it before any of them run.
     */
    private View rootView;
    /**
     * Row views in display order, replaced on every rebuild and reordered by drag swaps;
     * shareResult reads the values from these.
     */
    private ArrayList<View> fieldViews = new ArrayList<View>();
    /**
     * Holds the rows and reports drag swaps; it is set in onCreateView before the first rebuild.
     */
    private DragLinearLayout fieldsContainer;

    // Managers
    private CalcFieldManager fieldManager;

    // Vars
    private String[] fieldIds = {
        "A", "B", "C", "D",
        "F", "G", "H", "I", "J", "K", "L",
        "M", "N", "O", "P", "Q", "R", "S", "T", "U",
    };
    /**
     * Unit keys currently shown, in order; rebuildFields loads it, and swaps change it in place
     * before it is saved.
     */
    private ArrayList<String> activeFields;
    /**
     * Filled in onCreateView because the labels come from string resources; active keys with no
     * entry here get no row.
     */
    private HashMap<String, ArrayList<String>> toolFieldDefinitions = new HashMap<String, ArrayList<String>>() {
        // unit_id - label, unit, formula from base, formula to base
    };
    /**
     * Prefix of the storage key for the active list, and the id passed to the field editor.
     */
    private String toolId = "convert_fluids_flowmass";
    /**
     * Only duplicateTool reads it, to label the hidden X field; its definition's formulas are both
     * plain "X", so kg/s is the identity unit.
     */
    private String baseUnit = "kilogram_per_second";
    /**
     * Default active units and their order, used whenever nothing is stored.
     */
    private ArrayList<String> unitKeys = new ArrayList<String>(
        Arrays.asList(
            "kilogram_per_second",
            "kilogram_per_minute",
            "gram_per_second",
            "gram_per_minute",
            "milligram_per_second",
            "milligram_per_minute",
            "ton_per_second",
            "ton_per_minute",
            "pound_per_second",
            "pound_per_minute"
        )
    );

    /**
     * Serializes the converter as a custom calculator, matching the wiring built in rebuildFields.
     * It writes one number field per known active unit, up to 20, and then a hidden X field that
     * holds the rows' to-base formulas. The title comes from the navbar, and a random UUID becomes
     * the new tool's id. Any exception, such as a JSONException or a missing view, only shows an
     * "Error!" toast.
     */
    private void duplicateTool() {
        try {
            JSONObject newToolObject = new JSONObject();
            JSONArray calculatorFields = new JSONArray();
            String[] formulas = new String[activeFields.size()];
            for (int i=0; i<Math.min(20, activeFields.size()); i++) {
                // A key with no definition is skipped, but i still advances, so its id is left
                // unused and the next row keeps its positional id.
                if (!toolFieldDefinitions.containsKey(activeFields.get(i))) continue;
                ArrayList<String> fieldInfo = toolFieldDefinitions.get(activeFields.get(i));

                // For kilogram_per_minute at index 1, "X / 60" becomes "B / 60", the expression X
                // uses to get kg/s back from that row.
                formulas[i] = fieldInfo.get(3).replace("X", fieldIds[i]);

                JSONObject field = new JSONObject();
                field.put("type", "number");
                field.put("id", fieldIds[i]);
                field.put("label", fieldInfo.get(0));
                field.put("units", fieldInfo.get(1));
                field.put("formulas", new JSONArray(new String[]{fieldInfo.get(2)}));
                calculatorFields.put(field);
            }

            // The hidden field takes its label and units from the base unit definition; if that
            // entry is missing, only the rows are written.
            if (toolFieldDefinitions.containsKey(baseUnit)) {
                ArrayList<String> fieldInfo = toolFieldDefinitions.get(baseUnit);

                JSONObject field = new JSONObject();
                field.put("type", "number");
                field.put("id", "X");
                field.put("label", fieldInfo.get(0));
                field.put("units", fieldInfo.get(1));
                field.put("formulas", new JSONArray(formulas));
                field.put("is_hidden", true);
                calculatorFields.put(field);
            }

            newToolObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            newToolObject.put("calculator", calculatorFields);
            newToolObject.put("id", UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(newToolObject.toString());
        }
        catch (Exception ex) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text from what is on screen: the uppercased navbar title, a blank line, then
     * one "label = value units" line per row, each ending in a newline. Units come from the
     * input's hint, which rebuildFields sets to the unit symbol. An empty row reads "label = ",
     * while 120 reads "label = 120 kg/min".
     */
    private void shareResult() {
        try {
            ArrayList<String> tmp = new ArrayList<String>();

            tmp.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            tmp.add("");

            // The swap listener keeps fieldViews in the same order as the container, so the lines
            // follow the order shown.
            for (View fieldView: fieldViews) {
                String value = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
                String label = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
                String units = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();

                tmp.add(label + " = " + value + (value.equals("") ? "" : " " + units));
            }

            StringBuilder resultBuilder = new StringBuilder();
            for (String t: tmp)
                resultBuilder.append(t).append("\n");

            ((Calculator)getActivity()).shareText(resultBuilder.toString());
        }
        catch (Exception ex) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pages between two views that already sit inside rootView, the calculator and the
     * description; instantiateItem only looks them up. Because it returns the view itself,
     * isViewFromObject can compare by identity.
     */
    class TabPagerAdapter extends PagerAdapter {
        /**
         * Resolved when the adapter is constructed, which needs the fragment attached to a
         * context; onCreateView creates it.
         */
        private String[] tabTitles = {
            getResources().getString(R.string.settings_calculator),
            getResources().getString(R.string.progcalc_description),
        };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);

                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }

            // Only positions 0 and 1 exist, so any other position fails immediately.
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Tears down and recreates every row from the stored active list and wires a fresh
     * CalcFieldManager. It needs rootView and fieldsContainer from onCreateView, and an attached
     * activity for the navbar clear icon. It runs when the view is created and again after the
     * field editor returns.
     */
    private void rebuildFields() {
        // Clear up the Fields Container first
        fieldsContainer.removeAllViews();

        // Load the active fields, falling back to the default ones
        if (Calculator.storage.getStringList(toolId+"_fields").size() == 0) {
            // With nothing stored, all ten units in unitKeys order are used; the clone keeps later
            // swaps from reordering unitKeys itself.
            activeFields = (ArrayList<String>)unitKeys.clone();
        }
        else {
            // A stored list wins over the defaults, so the editor's selection and any saved drag
            // order are kept.
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context viewContext = rootView.getContext();
        // The base field stays across rebuilds while the rows are re-inflated, so the old
        // manager's watcher has to be removed first or it would stay attached beside the new one.
        if (fieldManager != null)
            ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        fieldManager = new CalcFieldManager(viewContext);
        inputViews.clear();

        // Indexed by row position like fieldIds, so formulas[i] belongs to the row whose id is
        // fieldIds[i].
        String[] formulas = new String[activeFields.size()];
        fieldViews = new ArrayList<View>();

        // Capped at 20 because fieldIds has exactly 20 ids; active units beyond the twentieth get
        // no row.
        for (int i=0; i<Math.min(20, activeFields.size()); i++) {
            if (!toolFieldDefinitions.containsKey(activeFields.get(i))) continue;
            ArrayList<String> fieldInfo = toolFieldDefinitions.get(activeFields.get(i));
            String id = fieldIds[i];
            String label = fieldInfo.get(0);
            String units = fieldInfo.get(1);
            String baseToUnit = fieldInfo.get(2);
            // Rewrites the to-base formula in terms of this row's id, so gram_per_second at index
            // 2 gives "C / 1000"; baseToUnit keeps X because it reads the base field.
            String formula = fieldInfo.get(3).replace("X", id);

            // The container is passed for layout params only; the row is attached by the addView
            // below.
            View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

            ((TextView)fieldView.findViewById(R.id.field_name)).setText(label);
            ((EditText)fieldView.findViewById(R.id.field_input)).setHint(units);

            fieldViews.add(fieldView);
            inputViews.add((EditText)fieldView.findViewById(R.id.field_input));
            fieldsContainer.addView(fieldView);

            formulas[i] = formula;
            fieldManager.addField(new CalcField(id, (EditText)fieldView.findViewById(R.id.field_input), new String[]{baseToUnit}));
        }
        // Registered after all rows, with every to-base formula gathered above.
        fieldManager.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), formulas));

        // Go through all Fields
        for (CalcField field: fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            }
            else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        // Handling Drag and Drop
        for (int i=0; i<fieldsContainer.getChildCount(); i++) {
            View view = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(view, view);
        }

        // And set the OnClick Listener for Clear Button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Runs once all fields and listeners are in place; the clear icon above is rebound on
        // every rebuild so that it always targets the current manager.
        fieldManager.refresh("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20002 is the code used to launch the field editor; rows are rebuilt whatever the result
        // code, picking up any list the editor saved to storage.
        if (requestCode == 20002)
            rebuildFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing is set up here; everything that needs views or resources happens in
        // onCreateView.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Worked example: for kg/min, X = 2 kg/s gives 2 * 60 = 120, and 120 converts back as 120
        // / 60 = 2.
        toolFieldDefinitions.put("kilogram_per_second", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_kilogram_per_second),
            "kg/s", "X", "X"
        )));
        toolFieldDefinitions.put("kilogram_per_minute", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_kilogram_per_minute),
            "kg/min", "X * 60", "X / 60"
        )));
        toolFieldDefinitions.put("gram_per_second", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_gram_per_second),
            "g/s", "X * 1000", "X / 1000"
        )));
        toolFieldDefinitions.put("gram_per_minute", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_gram_per_minute),
            "g/min", "X * 60000", "X / 60000"
        )));
        toolFieldDefinitions.put("milligram_per_second", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_milligram_per_second),
            "mg/s", "X * 1000000", "X / 1000000"
        )));
        toolFieldDefinitions.put("milligram_per_minute", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_milligram_per_minute),
            "mg/min", "X * 60000000", "X / 60000000"
        )));
        // Tonne here means 1000 kg, since 1 kg/s equals 0.001 t/s; per minute that becomes 0.06.
        toolFieldDefinitions.put("ton_per_second", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_ton_per_second),
            "t/s", "X * 0.001", "X / 0.001"
        )));
        toolFieldDefinitions.put("ton_per_minute", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_ton_per_minute),
            "t/min", "X * 0.06", "X / 0.06"
        )));
        // 2.204622621849 lb per kg; the per-minute factor 132.2773573109 is this value times 60.
        toolFieldDefinitions.put("pound_per_second", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_pound_per_second),
            "lb/s", "X * 2.204622621849", "X / 2.204622621849"
        )));
        toolFieldDefinitions.put("pound_per_minute", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_pound_per_minute),
            "lb/min", "X * 132.2773573109", "X / 132.2773573109"
        )));

        // Must be found before the swap listener is set and before rebuildFields runs.
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // Edit Fields
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // The editor receives the tool id, the full definition map and the current active
            // list; its result comes back through onActivityResult with code 20002.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", toolFieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        // Share result
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        // Duplicate Tool
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateTool());

        ////////
        // Drag and Drop Container
        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));

        // The swap positions index activeFields through rowIndex. The new order is persisted
        // right away, so the next
        // rebuild keeps it.
        fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, targetView, toPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFieldDefinitions, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFieldDefinitions, toPosition);
            String t = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, t);
            // fieldViews holds exactly the shown rows, so it is swapped by raw position to keep
            // shareResult in display order.
            Collections.swap(fieldViews, fromPosition, toPosition);
            // Once saved, the stored list is no longer empty, so later rebuilds stop falling back
            // to unitKeys.
            Calculator.storage.putStringList(toolId+"_fields", activeFields);
        });

        // Init Fields
        rebuildFields();

        ////////
        // Pager and Description Webview
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter();
        ViewPager tabViewPager = rootView.findViewById(R.id.tool_viewpager);
        // Only page selection is acted on: the hosting Calculator activity is told that the tab
        // changed.
        tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener( ) {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageScrollStateChanged(int i) { }

            @Override
            public void onPageSelected(int i) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }

        });
        tabViewPager.setAdapter(tabPagerAdapter);

        WebView descriptionWebView = rootView.findViewById(R.id.tool_description_webview);
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the bundled description page; zoom works by pinch, with the
        // on-screen zoom buttons hidden.
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());
        descriptionWebView.loadUrl("file:///android_asset/descriptions/convert_fluids_flowmass.html");
        // Downloads started from the description page are not handled in the WebView; the URL goes
        // to an ACTION_VIEW intent for another app to open.
        descriptionWebView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimeType, long contentLength) -> {
            Intent externalBrowserIntent = new Intent(Intent.ACTION_VIEW);
            externalBrowserIntent.setData(Uri.parse(url));
            startActivity(externalBrowserIntent);
        });

        // Return the Root View
        return rootView;
    }

    /**
     * This method, onPause and onDestroyView only defer to the superclass; all setup lives in
     * onCreateView and rebuildFields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
