/*
 * Runs a kinematic viscosity converter screen in which typing a value in any unit field updates
 * all the others through a hidden base field in square meters per second. onCreateView fills the
 * unit table, wires the buttons, drag reordering, the two tabs and the description page, then
 * calls rebuildFields. rebuildFields reads the stored list of active unit ids (or the defaults),
 * inflates one row per known id, and registers each row with a fresh CalcFieldManager under a
 * letter taken from its list position. The base field X holds one formula per row to compute
 * itself from that row. The edit button, drag swaps and the stored list all share activeFields,
 * and shareResult and duplicateTool read the current rows.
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


public class ViscosityConverterFragment extends Fragment {

    private View rootView;
    /**
     * Holds the unit rows; its child order is the on-screen order used by the swap listener.
     */
    private DragLinearLayout fieldsContainer;
    private ArrayList<EditText> inputFields = new ArrayList<EditText>();
    /**
     * Rows in display order, rebuilt on each rebuild and reordered on each drag swap, so shared
     * text follows what the user sees.
     */
    private ArrayList<View> fieldViews = new ArrayList<View>();
    private CalcFieldManager fieldManager;
    /**
     * Letter ids given to rows by their index in activeFields; with 20 entries, only the first 20
     * active ids can get a field, which is why both loops cap at Math.min(20, ...).
     */
    private String[] fieldLetters = new String[] { "A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U" };


    // - - - Tool fields params
    private HashMap<String, ArrayList<String>> fieldConfigs = new HashMap<String, ArrayList<String>>() { /*
    Format:
    String UNIT_ID, ArrayList<String> [
      0. field label
      1. field units
      2. formula to convert from meter2_per_second into this unit
      3. formula to convert from this unit to meter2_per_second ("X" is replaced with the field letter)
    ]*/ };

    /**
     * Prefix of the storage key that keeps the user's field list, and the id passed to the field
     * editor.
     */
    private String toolId = "convert_fluids_viscositykinematic";
    /**
     * Ordered unit ids currently shown; loaded in rebuildFields and changed in place by drag swaps
     * before being saved.
     */
    private ArrayList<String> activeFields;
    /**
     * Unit of the hidden X field that every row converts through.
     */
    private String baseUnitId = "meter2_per_second";

    // - - - Load default fields if not set
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
        "meter2_per_hour",
        "meter2_per_second",
        "centimeter2_per_second",
        "millimeter2_per_second",
        "foot2_per_hour",
        "foot2_per_second",
        "inch2_per_second",
        "megastokes",
        "kilostokes",
        "stokes",
        "millistokes",
        "microstokes"
    ));




    /**
     * Exports the current converter as a custom calculator definition in JSON and hands it to the
     * activity; any failure along the way, such as a missing view, shows a short error toast and
     * nothing is added.
     */
    private void duplicateTool() {
        try {
            JSONObject toolData = new JSONObject();
            JSONArray fieldsData = new JSONArray();
            // Indexed like activeFields, so each entry lines up with the letter its row received.
            String[] baseFormulas = new String[activeFields.size()];

            // - - - Calculate fields to use, fill data
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                // Ids without a unit entry are skipped, but i still advances, so later rows keep
                // the letter of their list position.
                if (fieldConfigs.containsKey(activeFields.get(i))) {
                    // - - - Tool param config, generate formulas
                    ArrayList<String> hconfig = fieldConfigs.get(activeFields.get(i));
                    // Turns this unit's to-base formula into one over its letter; for
                    // meter2_per_hour at index 0 this gives "A / 3600".
                    baseFormulas[i] = hconfig.get(3).replace("X", fieldLetters[i]);
                    // - - - - - - -
                    JSONObject field = new JSONObject();
                    field.put("type", "number");
                    field.put("id", fieldLetters[i]);
                    field.put("label", hconfig.get(0));
                    field.put("units", hconfig.get(1));
                    // The visible field computes itself from X using the from-base formula.
                    field.put("formulas", new JSONArray(new String[]{ hconfig.get(2) }));
                    fieldsData.put(field);
                }
            }
            // - - - Add base field unit
            if (fieldConfigs.containsKey(baseUnitId)) {
                ArrayList<String> hconfig = fieldConfigs.get(baseUnitId);
                JSONObject field = new JSONObject();
                field.put("type", "number");
                field.put("id", "X");
                field.put("label", hconfig.get(0));
                field.put("units", hconfig.get(1));
                field.put("formulas", new JSONArray(baseFormulas));
                field.put("is_hidden", true);
                fieldsData.put(field);
            }

            // - - - Finalize toolData and save it
            toolData.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            toolData.put("calculator", fieldsData);
            // A random id keeps each duplicate separate from earlier copies of the same converter.
            toolData.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(toolData.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }






    // - - - - - - Share Result [ Method ]
    private void shareResult() {
        // Builds plain text: the upper-cased screen title, a blank line, then one line per row,
        // and passes it to the activity's share method; errors end in the toast.
        try {
            ArrayList<String> shareContentLines = new ArrayList<>();
            shareContentLines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            shareContentLines.add("");            // - - - Add tool name and empty line

            // - - - - - - - Fill in lines
            for (View fieldView : fieldViews) {                         // - - - Loop fields
                String fieldval = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();         // - - - Get value
                String fieldtitle = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();              // - - - Get name
                String fieldunits = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();     // - - - Get units
                // Units come from the input hint and are left off an empty value, giving a line
                // such as "label = 2 St" or "label = ".
                shareContentLines.add(fieldtitle + " = " + fieldval + (fieldval.equals("") ? "" : " " + fieldunits));
            }

            // - - - - - - - Create content string
            StringBuilder shareContent = new StringBuilder();
            for (String s : shareContentLines) shareContent.append(s).append("\n");

            ((Calculator)getActivity()).shareText(shareContent.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }



    // - - - - - - Update Visible Fields
    private void rebuildFields() {

        // - - - - - Clear older views and elements
        fieldsContainer.removeAllViews();

        // - - - Reload active fields
        activeFields = Calculator.storage.getStringList(toolId + "_fields").size() == 0 ? (ArrayList<String>) defaultFields.clone() : Calculator.storage.getStringList(toolId + "_fields");


        // - - - - - Re-read data and set labels, required fields array holds the formulas computing the base field from each field
        if (fieldManager != null) ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        fieldManager = new CalcFieldManager(rootView.getContext());
        // One slot per active id, filled at the row's list index; it becomes the formula list of
        // the hidden X field.
        String[] requiredFields = new String[activeFields.size()];
        fieldViews = new ArrayList<>();
        inputFields.clear();
        ArrayList<String> row;
        String fieldLetter, fieldName, fieldUnits, fieldLink, fieldGetValueFormula;
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (fieldConfigs.containsKey(activeFields.get(i))) {

                // - - - Get settings
                row = fieldConfigs.get(activeFields.get(i));
                fieldLetter = fieldLetters[i];
                fieldName = row.get(0);
                fieldUnits = row.get(1);
                fieldLink = row.get(2);
                // Every X in the to-base formula becomes this row's letter, as in "B" for
                // meter2_per_second at index 1, giving "B".
                fieldGetValueFormula = row.get(3).replace("X", fieldLetter);

                // - - - Get view and assign values
                View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView)field.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText)field.findViewById(R.id.field_input)).setHint(fieldUnits);
                fieldViews.add(field);
                inputFields.add((EditText)field.findViewById(R.id.field_input));
                fieldsContainer.addView(field);

                // - - - Fill required fields for base calc (load data), init manager
                requiredFields[i] = fieldGetValueFormula;
                // Each row computes itself from X; after the loop X is added with requiredFields,
                // so editing any row recomputes X and X recomputes the rest.
                fieldManager.addField(new CalcField(fieldLetter, ((EditText)field.findViewById(R.id.field_input)), new String[]{ fieldLink }));
            }
        }








        // - - - - - Data Initialized, setup manager
        // - - - - - - Add base field
        fieldManager.addField(new CalcField(
            "X",
            ((EditText)rootView.findViewById(R.id.converter_base_field)),
            requiredFields
        ));

        // - - - - - - Attach listeners to all fields
        for (CalcField cf : fieldManager.getFields()) {
            // Number fields get copy on long press, live recalculation and the math keypad on
            // focus, plus a unit listener when they have a unit spinner; choice fields only get
            // their selection listener.
            if (cf.isNumber()) {
                cf.getEditText().setOnLongClickListener(fieldManager.copyListener);
                cf.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                cf.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (cf.hasUnits()) cf.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
            } else if (cf.isChoice()) {
                cf.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // - - - - - - Setup swapping views
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            // Each row serves as its own drag handle, so the whole row can be dragged to swap
            // places.
            fieldsContainer.setViewDraggable(fieldsContainer.getChildAt(i), fieldsContainer.getChildAt(i));
        }



        // - - - - - Setup clear button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);


        // - - - - - Update data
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

    /**
     * 20002 is the request code used by the edit-fields button, so returning from the editor
     * reloads the saved list and rebuilds the rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20002) rebuildFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Inflates the converter layout and sets up everything that does not depend on the chosen
     * units; the unit table must be filled before rebuildFields, which ignores ids it cannot find.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // - - - - - Initialize fragment view and hide keypad
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        // Each entry below holds a label, a unit symbol, a from-base formula and a to-base formula
        // over X; for meter2_per_hour, 2 m²/s becomes 7200 m²/h through X * 3600 and returns
        // through X / 3600.
        KeypadController.hideKeypad();

        // - - - - - Fill in fields structure
        fieldConfigs.put("meter2_per_hour", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_meter2_per_hour), "m\u00b2/h", "X * 3600", "X / 3600")));
        // The base unit maps to itself in both directions, so its row shows the same number as X.
        fieldConfigs.put("meter2_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_meter2_per_second), "m\u00b2/s", "X", "X")));
        fieldConfigs.put("centimeter2_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_centimeter2_per_second), "cm\u00b2/s", "X * 10000", "X / 10000")));
        fieldConfigs.put("millimeter2_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimeter2_per_second), "mm\u00b2/s", "X * 1000000", "X / 1000000")));
        fieldConfigs.put("foot2_per_hour", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_foot2_per_hour), "ft\u00b2/h", "X * 38750.07750016", "X / 38750.07750016")));
        fieldConfigs.put("foot2_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_foot2_per_second), "ft\u00b2/s", "X * 10.7639104167", "X / 10.7639104167")));
        fieldConfigs.put("inch2_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_inch2_per_second), "in\u00b2/s", "X * 1550.003100006", "X / 1550.003100006")));
        fieldConfigs.put("megastokes", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megastokes), "MSt", "X * 0.01", "X / 0.01")));
        fieldConfigs.put("kilostokes", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilostokes), "kSt", "X * 10", "X / 10")));
        fieldConfigs.put("stokes", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_stokes), "St", "X * 10000", "X / 10000")));
        fieldConfigs.put("millistokes", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millistokes), "mSt", "X * 10000000", "X / 10000000")));
        fieldConfigs.put("microstokes", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_microstokes), "\u00b5St", "X * 10000000000", "X / 10000000000")));


        // - - - - - Interface setup. Initialize locals
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
        // Kept so the lambdas below can start activities from the fragment rather than from the
        // view.
        final ViscosityConverterFragment fragment = this;


        // - - - - - Setup buttons
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {          // - - - Edit variables
            // The editor gets the tool id, the full unit table and the current order, and returns
            // through onActivityResult with request 20002.
            Intent intent = new Intent(fragment.rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldConfigs);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            fragment.startActivityForResult(intent, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateTool());
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // fp and sp are view positions; rowIndex maps them to indices in activeFields, which can
        // differ from view positions when ids were skipped.
        fieldsContainer.setOnViewSwapListener((ft, fp, st, sp) -> {

            // - - - Swap order of fields
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldConfigs, fp);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldConfigs, sp);
            String aFieldId = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, aFieldId);

            // fieldViews is indexed by view position, so it is swapped with fp and sp directly.
            Collections.swap(fieldViews, fp, sp);
            // - - - Save changes
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });



        // - - - - - Setup views
        rebuildFields();



        // - - - - - Setup tabs
        ToolPagerAdapter toggleToolPagerAdapter = new ToolPagerAdapter();
        ViewPager toolViewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // Only page selection matters; the activity is told whenever the user switches between the
        // calculator and description tabs.
        toolViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int position) {}

            @Override
            public void onPageSelected(int state) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

        });
        // The adapter is set after the listener so the first page change is also reported.
        toolViewPager.setAdapter(toggleToolPagerAdapter);



        // - - - - - WebView attach
        WebView webview = (WebView) rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        // The description page comes from the app's bundled assets under this tool's id.
        webview.loadUrl("file:///android_asset/descriptions/convert_fluids_viscositykinematic.html");
        // Downloads started in the page are handed to another app by opening their URL with
        // ACTION_VIEW.
        webview.setDownloadListener((url, ua, cd, mt, l2) -> {
            Intent http = new Intent(Intent.ACTION_VIEW);
            http.setData(Uri.parse(url));
            fragment.startActivity(http);
        });


        // - - - - - Return root view
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }







    // - - - - - - - - - - - Pager Adapter
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Two tabs: calculator and description; their count sets getCount.
         */
        private String[] tabTitles = new String[]{ getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };
        @Override
        public int getCount() { return tabTitles.length; }

        @Override
        public CharSequence getPageTitle(int position) { return tabTitles[position]; }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Returns views already inside rootView instead of inflating new ones, so both pages
            // exist before the adapter runs; isViewFromObject then matches by identity, and any
            // position other than 0 or 1 throws.
            switch (position) {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }
        @Override
        public boolean isViewFromObject(View vw, Object object) { return vw == object; }
    }



}
