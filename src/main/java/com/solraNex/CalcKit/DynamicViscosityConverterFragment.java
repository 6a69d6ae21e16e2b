/*
 * Runs a dynamic-viscosity unit converter with one input row per active unit key, a hidden base
 * field X tied to pascal_second, and a description tab. onCreateView fills fieldDefinitions, wires
 * the edit, share and duplicate buttons and the drag-reorder listener, then reloadFields builds
 * the rows and a new CalcFieldManager from activeFields. Each row holds a formula from X, and X
 * holds one formula per row from that row's letter. activeFields, fieldViews and the container's
 * children share one order. A drag swaps entries in the first two and stores activeFields under
 * toolId + "_fields", which reloadFields reads back.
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
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicViscosityConverterFragment extends Fragment {
    private View rootView;

    private DragLinearLayout fieldsContainer;
    /**
     * Twenty letters cap the row count through the loops' Math.min. A row's letter is picked by
     * its key's index in activeFields.
     */
    private String[] variableLetters = new String[]{"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
    private ArrayList<EditText> fieldInputs = new ArrayList<>();
    /**
     * Row views in container child order; shareResult reads them, and they are swapped together
     * with the children on drag.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Rebuilt on every reload; its input watcher is detached from the base field first.
     */
    private CalcFieldManager fieldManager;

    /**
     * Active keys in display order. A key with no definition keeps its slot and letter but gets no
     * row.
     */
    private ArrayList<String> activeFields;
    /**
     * In each entry the third string turns X into the unit, and the fourth turns the row's letter
     * back into X. The map is filled in onCreateView because the labels come from resources.
     */
    private HashMap<String,ArrayList<String>> fieldDefinitions = new HashMap<String,ArrayList<String>>() {{
        // name, units, formula, base formula
    }};

    private String toolId = "convert_fluids_viscositydynamic";
    /**
     * Definition used for the hidden X field when duplicating.
     */
    private String baseUnit = "pascal_second";
    /**
     * Used when storage holds an empty list for this tool.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("pascal_second", "megapoise", "kilopoise", "poise", "millipoise", "micropoise", "poiseuille"));

    /**
     * Writes a custom tool from the active rows as number fields, plus a hidden X field whose
     * formulas convert each row back, and hands it to the host activity. Any exception shows an
     * error toast instead.
     */
    private void duplicateTool(){
        try{
            JSONObject toolObj = new JSONObject();
            JSONArray jsonFields = new JSONArray();
            String[] baseFormulas = new String[activeFields.size()];

            for(int i=0; i<Math.min(variableLetters.length,activeFields.size()); i++){
                if(fieldDefinitions.containsKey(activeFields.get(i))){
                    ArrayList<String> fieldDef = fieldDefinitions.get(activeFields.get(i));
                    // For example, poise at default index 3 gives D / 10 here, while the field
                    // itself keeps X * 10.
                    baseFormulas[i] = fieldDef.get(3).replace("X",variableLetters[i]);

                    JSONObject fieldObj = new JSONObject();
                    fieldObj.put("type","number");
                    fieldObj.put("id",variableLetters[i]);
                    fieldObj.put("label", fieldDef.get(0));
                    fieldObj.put("units", fieldDef.get(1));
                    fieldObj.put("formulas", new JSONArray(new String[]{fieldDef.get(2)}));
                    jsonFields.put(fieldObj);
                }
            }

            // Skipped when the base key has no definition, which leaves the copy without an X
            // field.
            if(fieldDefinitions.containsKey(baseUnit)){
                ArrayList<String> fieldDef = fieldDefinitions.get(baseUnit);

                JSONObject fieldObj = new JSONObject();
                fieldObj.put("type","number");
                fieldObj.put("id","X");
                fieldObj.put("label", fieldDef.get(0));
                fieldObj.put("units", fieldDef.get(1));
                fieldObj.put("formulas", new JSONArray(baseFormulas));
                fieldObj.put("is_hidden", true);
                jsonFields.put(fieldObj);
            }

            String toolName = ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString();
            toolObj.put("title",toolName);
            toolObj.put("calculator",jsonFields);
            // A fresh random UUID keeps the copy's id distinct.
            toolObj.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(toolObj.toString());
        }catch(Exception e){
            Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces the upper-case title, a blank line, and a "name = value hint" line per row in
     * current order. Rows with no value omit the hint, and a failure shows an error toast.
     */
    private void shareResult(){
        try{
            ArrayList<String> resultLines = new ArrayList<>();
            resultLines.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultLines.add("");

            for(View field : fieldViews){
                String value = ((EditText)field.findViewById(R.id.field_input)).getText().toString();
                String name = ((TextView)field.findViewById(R.id.field_name)).getText().toString();
                String hint = ((EditText)field.findViewById(R.id.field_input)).getHint().toString();

                resultLines.add(name+" = "+value+(value.equals("")?"":" "+hint));
            }

            String resultDataStr = "";
            for(String resultLine : resultLines){ resultDataStr += resultLine+"\n"; }

            ((Calculator)getActivity()).shareText(resultDataStr);
        }catch(Exception e){
            Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called on creation and after the field editor returns. It rebuilds the rows from the stored
     * or default key list.
     */
    private void reloadFields(){
        fieldsContainer.removeAllViews();
        // An empty stored list means no saved order. The defaults are cloned so later swaps don't
        // alter defaultFields.
        if(Calculator.storage.getStringList(toolId+"_fields").size() == 0){
            activeFields = (ArrayList<String>)defaultFields.clone();
        }else{
            activeFields = Calculator.storage.getStringList(toolId+"_fields");
        }

        Context context = rootView.getContext();
        // The base field is not rebuilt, so this keeps the discarded manager's watcher from
        // staying attached to it.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);
        fieldInputs.clear();
        // One slot per key; slots for undefined keys or keys beyond the twentieth stay null.
        String[] baseFormulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        // Index i also picks the letter, so letters skip over undefined keys.
        for(int i=0; i<Math.min(variableLetters.length,activeFields.size()); i++){
            if(fieldDefinitions.containsKey(activeFields.get(i))){
                ArrayList<String> fieldDef = fieldDefinitions.get(activeFields.get(i));
                String fieldVarLetter = variableLetters[i];
                String fieldName = fieldDef.get(0);
                String fieldUnits = fieldDef.get(1);
                String fieldFormula = fieldDef.get(2);
                // For example, kilopoise at index 2 yields C / 0.01 for the base field, while the
                // row keeps X * 0.01.
                String fieldBaseFormula = fieldDef.get(3).replace("X",fieldVarLetter);

                View newField = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView)newField.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText)newField.findViewById(R.id.field_input)).setHint(fieldUnits);

                fieldViews.add(newField);
                fieldInputs.add(((EditText)newField.findViewById(R.id.field_input)));
                fieldsContainer.addView(newField);
                baseFormulas[i] = fieldBaseFormula;
                fieldManager.addField(new CalcField(fieldVarLetter,((EditText)newField.findViewById(R.id.field_input)),new String[]{fieldFormula}));
            }
        }
        // Base field X goes in last, carrying every row's conversion back to X.
        fieldManager.addField(new CalcField("X",((EditText)rootView.findViewById(R.id.converter_base_field)),baseFormulas));

        for(CalcField field : fieldManager.getFields()){
            // Number fields get the manager's listeners; a choice field gets only its spinner
            // listener.
            if(field.isNumber()){
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(field.hasUnits()){ field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener); }
            }else if(field.isChoice()){
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        for(int i=0; i<fieldsContainer.getChildCount(); i++){
            View dragView = fieldsContainer.getChildAt(i);
            // The row is its own handle, so a vertical move past the touch slop anywhere on it,
            // the input included, becomes a drag.
            fieldsContainer.setViewDraggable(dragView,dragView);
        }

        // Bound on each reload so clearing reaches the current manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        fieldManager.refresh("");
    }

    @Override
    public void onViewCreated(View rootView,Bundle saveInstanceState){
        super.onViewCreated(rootView,saveInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description,container,false);
        KeypadController.hideKeypad();

        // Base unit: both formulas are X, so this row mirrors X directly.
        fieldDefinitions.put("pascal_second", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pascal_second),"Pa\u2022s",   "X","X")));
        fieldDefinitions.put("megapoise",     new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_megapoise),"MP",      "X * 0.00001","X / 0.00001")));
        fieldDefinitions.put("kilopoise",     new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilopoise),"kP",      "X * 0.01"   ,"X / 0.01")));
        // For example, X = 2 gives 2 * 10 for poise.
        fieldDefinitions.put("poise",         new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_poise),"P",          "X * 10"     ,"X / 10")));
        fieldDefinitions.put("millipoise",    new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_millipoise),"mP",     "X * 10000"   ,"X / 10000")));
        fieldDefinitions.put("micropoise",    new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_micropoise),"\u00b5P",     "X * 10000000",  "X / 10000000")));
        // Also uses identity formulas, so this row shows the same number as pascal_second.
        fieldDefinitions.put("poiseuille",    new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_poiseuille),"Pl","X","X")));


        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        rootView.findViewById(R.id.btn_editfields).setOnClickListener((View view) -> {
            // The field editor gets all definitions and the active keys; request code 20002 routes
            // its return to reloadFields.
            Intent converterVarsIntent = new Intent(rootView.getContext(), Converter_Variables.class);
            converterVarsIntent.putExtra("toolId", toolId);
            converterVarsIntent.putExtra("toolFieldsObject", fieldDefinitions);
            converterVarsIntent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(converterVarsIntent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View view) -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View view) -> duplicateTool());

        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Positions are child indexes, which rowIndex turns into activeFields indexes by skipping
        // keys without definitions. For example, [pascal_second, unknown, poise] at child position
        // 1 gives 2.
        fieldsContainer.setOnViewSwapListener((View draggedView, int fromPosition, View targetView, int toPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, toPosition);
            String fromFieldLetter = activeFields.get(firstIndex);
            activeFields.set(firstIndex,activeFields.get(secondIndex));
            activeFields.set(secondIndex,fromFieldLetter);

            // fieldViews mirrors the children, so it is swapped at child positions before the
            // order is saved.
            Collections.swap(fieldViews, fromPosition, toPosition);
            Calculator.storage.putStringList(toolId+"_fields",activeFields);
        });

        // Needs fieldDefinitions filled above, since rows are built only for keys found there.
        reloadFields();

        DescriptionPagerAdapter pagerAdapter = new DescriptionPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) { ((Calculator)rootView.getContext()).onToolPageChanged(); }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        viewPager.setAdapter(pagerAdapter);

        WebView webView = rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // The asset path is built from toolId.
        webView.loadUrl("file:///android_asset/descriptions"+"/"+toolId+".html");
        // Links that start a download are opened in another app through ACTION_VIEW.
        webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimeType, long contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, cancel included, reloads the rows from storage.
        if(requestCode == 20002) {
            reloadFields();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Two fixed tabs whose pages are views already inside rootView, so nothing is inflated.
     */
    class DescriptionPagerAdapter extends PagerAdapter{
        private String[] tabTitles = new String[]{  getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount(){
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            // Works because instantiateItem returns the page view as its own key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position){
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position){
            switch(position){
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    // Positions past the two titles are rejected.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }
    }
}
