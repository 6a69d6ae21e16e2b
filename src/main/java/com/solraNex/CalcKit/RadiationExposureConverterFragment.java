/*
 * Builds a converter screen for radiation exposure units, where each active unit has its own
 * number field. All fields are linked through a base field X measured in roentgen. rebuildFields
 * reads the unit order stored under toolId + "_fields", falling back to defaultFields, and
 * registers one CalcField per row plus the base field on a new CalcFieldManager. Drag swaps are
 * saved to the stored list, and the field editor triggers a rebuild through onActivityResult with
 * REQ_EDITFIELDS. shareResult and duplicateTool turn the current rows into text or a custom
 * calculator JSON. The second pager page shows the description HTML.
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

public class RadiationExposureConverterFragment extends Fragment{
    private View rootView;
    private DragLinearLayout fieldsContainer;
    private ArrayList<EditText> inputFields = new ArrayList<>();
    private CalcFieldManager fieldController;
    /**
     * Built rows in on-screen order; the swap listener keeps it matched to drags, and shareResult
     * reads it.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Template keys in display order; keys without a template are skipped when building rows.
     */
    private ArrayList<String> activeFields;
    /**
     * The row built from list index i is named variableNames[i]; the 20 names match the cap on
     * rows, and none is X, the base field's name.
     */
    private String[] variableNames = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Filled in onCreateView, where getResources can be called. Each value is [label, unit symbol,
     * formula from base X, formula back to base written with X].
     */
    private HashMap<String, ArrayList<String>> fieldTemplates = new HashMap<String, ArrayList<String>>() {};

    /**
     * Shared by the edit button and onActivityResult, so a returning editor is recognised.
     */
    private static final int REQ_EDITFIELDS = 20002;

    private String toolId = "convert_radiation_exposure";
    /**
     * Template used for the hidden base field in duplicateTool; its identity formulas make base
     * values plain roentgen.
     */
    private String baseUnit = "roentgen";

    //units by default
    private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList(
            "roentgen",
            "coulomb_per_kilogram",
            "millicoulomb_per_kilogram",
            "microcoulomb_per_kilogram",
            "tissue_roentgen",
            "parker",
            "rep"
    ));

    /**
     * Creates a custom calculator from the current rows. Each templated row becomes a visible
     * number field named by its variable and computed from X. A hidden field X carries every row's
     * formula back to roentgen. The JSON is passed to addCustomCalculator, and any exception shows
     * an Error toast instead.
     */
    private void duplicateTool(){
        try {
            //declare variables
            JSONObject calcJSON = new JSONObject();
            JSONArray calcFields = new JSONArray();
            // One slot per list index; the slot of a skipped key, or of an index past 20, stays
            // null.
            String[] baseFields = new String[activeFields.size()];

            //setup calculator (append all fields)
            for(int i=0; i<Math.min(20, activeFields.size()); i++){
                if(fieldTemplates.containsKey(activeFields.get(i))){
                    //variable definitions
                    ArrayList<String> templateArray = fieldTemplates.get(activeFields.get(i));
                    // coulomb_per_kilogram at index 1 turns "X / 0.000258" into "B / 0.000258",
                    // which yields roentgen from field B.
                    baseFields[i] = templateArray.get(3).replace("X", variableNames[i]);
                    JSONObject field = new JSONObject();
                    field.put("type", "number");
                    field.put("id", variableNames[i]);
                    field.put("label", templateArray.get(0));
                    field.put("units", templateArray.get(1));
                    field.put("formulas", new JSONArray(new String[]{templateArray.get(2)}));
                    calcFields.put(field);
                }
            }

            //add base field (call this X)
            if(fieldTemplates.containsKey(baseUnit)){
                // Without a roentgen template, no base field is written.
                ArrayList<String> templateArray = fieldTemplates.get(baseUnit);
                JSONObject field = new JSONObject();
                field.put("type", "number");
                field.put("id", "X");
                field.put("label", templateArray.get(0));
                field.put("units", templateArray.get(1));
                field.put("formulas", new JSONArray(baseFields));
                field.put("is_hidden", true);
                calcFields.put(field);
            }

            //create calculator JSON object
            calcJSON.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calcJSON.put("calculator", calcFields);
            // A new random id on each call keeps every duplicate separate.
            calcJSON.put("id", UUID.randomUUID().toString());

            //load calculator
            ((Calculator) getActivity()).addCustomCalculator(calcJSON.toString());
        }catch (Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces the share text: the upper-cased nav bar title, a blank line, then one "name = value
     * unit" line per row in on-screen order.
     */
    private void shareResult(){
        try {
            //setup variables
            ArrayList<String> formattedFields = new ArrayList<String>();
            formattedFields.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            formattedFields.add("");

            //add all fields
            for (View v : fieldViews){
                String fieldInput = ((EditText)v.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView)v.findViewById(R.id.field_name)).getText().toString();
                // The hint doubles as the unit and follows only a non-empty value, so a roentgen
                // row holding 2 ends in "= 2 R", while an empty row ends in "= ".
                String fieldUnit = ((EditText)v.findViewById(R.id.field_input)).getHint().toString();

                //append entry
                formattedFields.add(fieldName + " = " + fieldInput + (fieldInput.equals("") ? "" : " " + fieldUnit));
            }

            //entire calculator
            String formattedString = "";
            // Every line, including the last, ends with a newline.
            for(String s : formattedFields){
                formattedString += s + "\n";
            }

            //share result
            ((Calculator) getActivity()).shareText(formattedString);
        }catch (Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds rows and a new CalcFieldManager from the stored order. The first 20 templated keys
     * each get a row with their forward formula. The base EditText becomes field X with all
     * reverse formulas, so any edit reaches the other rows through X.
     */
    private void rebuildFields(){
        //prepare
        fieldsContainer.removeAllViews();
        // An empty stored list means the defaults; the clone keeps drag swaps from changing
        // defaultFields.
        if(Calculator.storage.getStringList(toolId + "_fields").size() == 0){
            activeFields = (ArrayList<String>)defaultFields.clone();
        }else{
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }
        Context cont = rootView.getContext();
        // The base EditText survives rebuilds, so the old manager's watcher is removed before a
        // new manager is made; otherwise both managers would react to its edits.
        if (fieldController != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController = new CalcFieldManager(cont);
        inputFields.clear();

        //field x: [formula/from x]
        String[] baseFields = new String[activeFields.size()];
        fieldViews = new ArrayList<View>();
        // Index i feeds both variableNames and baseFields, so a skipped key leaves its name and
        // slot unused.
        for(int i=0; i<Math.min(20, activeFields.size()); i++){
            //add field
            if(fieldTemplates.containsKey(activeFields.get(i))) {
                //variable definitions
                ArrayList<String> templateArray = fieldTemplates.get(activeFields.get(i));
                String variableName = variableNames[i];
                String fieldLabel = templateArray.get(0);
                String fieldUnit = templateArray.get(1);
                String derivedFormula = templateArray.get(2);
                // Every X becomes this row's variable, giving the formula for roentgen from this
                // row.
                String baseFormula = templateArray.get(3).replace("X", variableName);

                //inflate field
                View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView)field.findViewById(R.id.field_name)).setText(fieldLabel);
                ((EditText)field.findViewById(R.id.field_input)).setHint(fieldUnit);
                fieldViews.add(field);
                inputFields.add((EditText) field.findViewById(R.id.field_input));
                fieldsContainer.addView(field);

                //add to calculator
                baseFields[i] = baseFormula;
                // Each row shows its forward formula applied to X; with X = 2 R, C/kg shows
                // 0.000516 and μC/kg shows 516.
                fieldController.addField(new CalcField(variableName, ((EditText) field.findViewById(R.id.field_input)), new String[]{derivedFormula}));
            }
        }
        //add base field (call this X)
        fieldController.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), baseFields));

        //add listeners
        for (CalcField field : fieldController.getFields()) {
            // Number fields get the copy, watcher and keypad listeners; choice fields get only
            // their spinner listener.
            if(field.isNumber()){
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }
            }else if(field.isChoice()){
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        //enable drag and drop feature
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            // Each row serves as its own drag handle.
            View view = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(view, view);
        }

        //add clear eventhandler (blank their fields)
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);
        fieldController.refresh("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds whatever the result code, reading the order stored under toolId + "_fields".
        if(requestCode == REQ_EDITFIELDS){
            rebuildFields();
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

    /**
     * Order matters here: templates must exist before rebuildFields, and fieldsContainer must be
     * set before the swap listener and the rebuild use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //add to rootview
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        //show/hide keypad
        KeypadController.hideKeypad();

        //add templates
        fieldTemplates.put("roentgen", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_roentgen), "R", "X", "X")));
        // 0.000258 C/kg per roentgen: 10 R shows 0.00258 C/kg, and typing 0.00258 there gives back
        // 10 R.
        fieldTemplates.put("coulomb_per_kilogram", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_coulomb_per_kilogram), "C/kg", "X * 0.000258", "X / 0.000258")));
        fieldTemplates.put("millicoulomb_per_kilogram", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_millicoulomb_per_kilogram), "mC/kg", "X * 0.258", "X / 0.258")));
        fieldTemplates.put("microcoulomb_per_kilogram", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_microcoulomb_per_kilogram), "μC/kg", "X * 258", "X / 258")));
        // These templates use X both ways, so tissue roentgen, parker and rep rows always show the
        // same number as the roentgen field.
        fieldTemplates.put("tissue_roentgen", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_tissue_roentgen), "TR", "X", "X")));
        fieldTemplates.put("parker", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_parker), "parker", "X", "X")));
        fieldTemplates.put("rep", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_rep), "rep", "X", "X")));

        //get container
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        //add event listeners to buttons
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(vi -> {
            // The editor gets the whole template table and the current order, and its return is
            // matched by REQ_EDITFIELDS.
            Intent i = new Intent(rootView.getContext(), Converter_Variables.class);
            i.putExtra("toolId", toolId);
            i.putExtra("toolFieldsObject", fieldTemplates);
            i.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(i, REQ_EDITFIELDS);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(vi -> {
            shareResult();
        });
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(vi -> {
            duplicateTool();
        });

        //add scrollChanged event : set containerScrollView
        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));

        //add swap listener
        fieldsContainer.setOnViewSwapListener((dragView, oldPosition, targetView, newPosition) -> {
            // Container positions are mapped to indices into activeFields. The swap is
            // saved at once so that the next rebuild keeps the new order.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldTemplates, oldPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldTemplates, newPosition);
            String tempTool = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, tempTool);
            Collections.swap(fieldViews, oldPosition, newPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        //rebuild fields
        rebuildFields();

        //setup/add pages
        ToolPagerAdapter adapter = new ToolPagerAdapter();
        ViewPager pager =  (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // Only page selection is handled; the host activity is told whenever the user switches
        // between the calculator and description pages.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged(int i) {}

            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        pager.setAdapter(adapter);

        //setup webview
        WebView myWebView = rootView.findViewById(R.id.tool_description_webview);
        // The description comes from the app assets with zoom enabled, and the plain WebViewClient
        // keeps link navigation inside this view.
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl("file:///android_asset/descriptions/convert_radiation_exposure.html");
        // Downloads from the description page open through any app that handles ACTION_VIEW for
        // the URL.
        myWebView.setDownloadListener(((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            //send Intent with ACTION_VIEW
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);  //for downloading content
        }));

        //return
        return rootView;
    }

    /**
     * Serves the two views already in the inflated layout; instantiateItem returns them without
     * adding anything, isViewFromObject matches them by identity, and any other position throws.
     */
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] titles = new String[] {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
