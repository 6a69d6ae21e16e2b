/*
 * Converts one inductance value across many units by routing every visible field through a hidden
 * base field "X" that holds the value in henries. onCreateView fills toolFields with each unit's
 * label, symbol and pair of formulas, then calls loadFields. loadFields builds one row per active
 * unit and registers every row, plus the base field, with a new CalcFieldManager that recomputes
 * the others when one is edited. The list of active units and their order is persisted under
 * toolId+"_fields" and reloaded after the edit-fields screen returns. shareResult and
 * duplicateTool read the same rows and formulas to export plain text or a custom-calculator JSON.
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

public class InductanceConverterFragment extends Fragment {

    /**
     * Inflated layout from onCreateView; loadFields, the pager adapter and the swap listener all
     * look up views through it.
     */
    private View rootView;

    private   ArrayList<EditText> inputFields=new ArrayList<>();
    /**
     * Row views in display order, kept parallel to the container's children so shareResult emits
     * rows in the order the user arranged them.
     */
    private   ArrayList<View> fieldViews=new ArrayList<>();
    /**
     * Exactly 20 ids, which is why both loops cap at Math.min(20, ...). "X" is not among them, so
     * a row id never clashes with the hidden base variable.
     */
    private   String[] variableNames={
            "A","B","C","D","F","G","H", //7
            "I","J","K","L","M","N","O", //7
            "P","Q","R","S","T","U"}; //6, Total 20

    // Field name, field unit, formula input to base, formula base to input
    private HashMap<String, ArrayList<String>> toolFields=new HashMap<String, ArrayList<String>>(){};

    /**
     * Prefix of the storage key for the saved unit list, and also passed to the edit-fields
     * screen.
     */
    private String toolId="convert_electricity_inductance";
    /**
     * Key into toolFields for the unit describing the hidden "X" variable when a calculator is
     * duplicated.
     */
    private String baseUnit="henry";

    /**
     * Ordered toolFields keys currently shown; entry i gets id variableNames[i].
     */
    private ArrayList<String> activeFields;
    private ArrayList<String> defaultUnits=new ArrayList<>(Arrays.asList(
            "megahenry", "kilohenry", "henry", "millihenry", "microhenry",
            "nanohenry", "weber_per_ampere", "abhenry", "emu_of_inductance",
            "stathenry", "esu_of_inductance"));

    /**
     * Rebuilt on every loadFields; its listeners are attached to all row inputs and the base
     * field.
     */
    private CalcFieldManager fieldController;
    private DragLinearLayout fieldsContainer;

    /**
     * Mirrors loadFields but emits JSON instead of views. Each known active unit becomes a visible
     * number variable with one formula computing it from X. The hidden X variable gets
     * baseFormulas, whose entry i computes X back from row i. The whole definition, with the
     * nav-bar title and a fresh random UUID id, goes to Calculator.addCustomCalculator. Any
     * exception, such as a missing view or a non-Calculator activity, ends in an "Error!" toast.
     */
    private void duplicateTool(){
        try{
            JSONObject updatedJSON=new JSONObject();
            JSONArray variablesJSONArray=new JSONArray();

            String[] baseFormulas=new String[activeFields.size()];

            for (int i=0;i<Math.min(20, activeFields.size());i++){

                if(toolFields.containsKey(activeFields.get(i))){

                    ArrayList<String> field=toolFields.get(activeFields.get(i));
                    // Every "X" in the reverse formula becomes this row's id. For megahenry at
                    // index 0, "X / 0.000001" becomes "A / 0.000001", so 3 MH in A gives X =
                    // 3,000,000 H.
                    baseFormulas[i]=field.get(3).replace("X", variableNames[i]);

                    JSONObject variable=new JSONObject();
                    variable.put("type", "number");
                    variable.put("id", variableNames[i]);
                    variable.put("label", field.get(0));
                    variable.put("units", field.get(1));
                    variable.put("formulas", new JSONArray(new String[]{field.get(2)}));
                    variablesJSONArray.put(variable);

                }

            }

            if(toolFields.containsKey(baseUnit)){
                ArrayList<String> field=toolFields.get(baseUnit);

                JSONObject baseVariable=new JSONObject();
                baseVariable.put("type", "number");
                baseVariable.put("id", "X");
                baseVariable.put("label", field.get(0));
                baseVariable.put("units", field.get(1));
                // Entries stay indexed by row position, matching the ids given in the loop above.
                baseVariable.put("formulas", new JSONArray(baseFormulas));
                baseVariable.put("is_hidden", true);
                variablesJSONArray.put(baseVariable);
            }

            updatedJSON.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            updatedJSON.put("calculator", variablesJSONArray);
            updatedJSON.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(updatedJSON.toString());
        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds text such as "TITLE", a blank line, then "Megahenry = 2 MH" per row. The unit is read
     * back from the input's hint, where loadFields stored the symbol. Every part ends with "\n",
     * including the last one.
     */
    private void shareResult(){
        try{
            ArrayList<String> resultParts=new ArrayList<>();
            resultParts.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultParts.add("");

            for (View fieldView : fieldViews) {
                String fieldValue = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();

                String fieldName = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();

                // An empty input is shared as "Name = " with no unit after it.
                resultParts.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldUnit));
            }

            StringBuilder finalResult=new StringBuilder();
            for (String resultPart : resultParts) {
                finalResult.append(resultPart);
                finalResult.append("\n");
            }

            ((Calculator)getActivity()).shareText(finalResult.toString());
        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds the rows from the saved unit list, or from defaultUnits when nothing is saved.
     * toolFields must already be filled, so onCreateView calls this only after populating it.
     */
    private void loadFields(){
        fieldsContainer.removeAllViews();

        if(Calculator.storage.getStringList(toolId+"_fields").size()==0){
            // Cloning keeps later swaps on activeFields from altering defaultUnits.
            activeFields=(ArrayList)defaultUnits.clone();
        }
        else{
            activeFields=Calculator.storage.getStringList(toolId+"_fields");
        }

        // The base field survives reloads while the manager is replaced, so the old watcher is
        // detached first; otherwise the stale manager would keep reacting to edits of X.
        if(fieldController!=null){
            ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController=new CalcFieldManager(rootView.getContext());
        inputFields.clear();

        // Sized to the whole list, while only positions of known units below 20 are filled.
        String[] baseFormulas=new String[activeFields.size()];
        fieldViews=new ArrayList<>();

        for (int i=0;i<Math.min(20, activeFields.size());i++) {

            if(toolFields.containsKey(activeFields.get(i))){

                ArrayList<String> field=toolFields.get(activeFields.get(i));
                String variableName=variableNames[i];
                String fieldName=field.get(0);
                String fieldUnit=field.get(1);
                String formula=field.get(2);
                // Same substitution as in duplicateTool: this string becomes row i's entry in the
                // base field's formula list.
                String baseFormula=field.get(3).replace("X", variableName);


                // Inflated with the container as parent only for layout params; the row is
                // attached explicitly a few lines below.
                View fieldView=getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView)fieldView.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText)fieldView.findViewById(R.id.field_input)).setHint(fieldUnit);

                fieldViews.add(fieldView);

                inputFields.add(((EditText)fieldView.findViewById(R.id.field_input)));
                fieldsContainer.addView(fieldView);

                baseFormulas[i]=baseFormula;
                // The row computes its own value from X through its single forward formula.
                fieldController.addField(new CalcField(variableName, ((EditText)fieldView.findViewById(R.id.field_input)), new String[]{formula}));

            }

        }

        // The base field is registered last, after every row id it refers to has been added.
        fieldController.addField(new CalcField("X", ((EditText)rootView.findViewById(R.id.converter_base_field)), baseFormulas));

        // Listeners are wired by field kind: number fields get copy-on-long-press,
        // recompute-on-typing and keypad focus, and choice fields get a selection listener.
        for(CalcField field:fieldController.getFields()){

            if(field.isNumber()){
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(field.hasUnits()){
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }
            }
            else if(field.isChoice()){
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }

        }

        // Every row can now be dragged by its whole view; reordering is handled by the swap
        // listener set in onCreateView.
        for(int i=0;i<fieldsContainer.getChildCount();i++) {
            View child = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(child, child);
        }

        // The nav-bar clear icon is rebound to the current manager on each reload.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // Runs an initial computation pass over the freshly registered fields.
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

        // 20002 is the request code used when opening Converter_Variables; on return, rows are
        // rebuilt from storage whatever the result code.
        if (requestCode == 20002) {
            loadFields();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Index 2 is the formula computing this unit from X (henries), and index 3 computes X from
        // this unit. For example, 2 H gives megahenry "2 * 0.000001" = 0.000002 MH.
        toolFields.put("megahenry", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megahenry), "MH", "X * 0.000001", "X / 0.000001"))); //Megahenry
        toolFields.put("kilohenry", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilohenry), "kH", "X * 0.001", "X / 0.001"))); //Kilohenry
        // Henry is the base unit, so both directions are the identity.
        toolFields.put("henry", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_henry), "H", "X", "X"))); //Henry
        toolFields.put("millihenry", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millihenry), "mH", "X * 1000", "X / 1000"))); //Millihenry
        toolFields.put("microhenry", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_microhenry), "μH", "X * 1000000", "X / 1000000"))); //Microhenry
        toolFields.put("nanohenry", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_nanohenry), "nH", "X * 1000000000", "X / 1000000000"))); //Nanohenry
        toolFields.put("weber_per_ampere", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_weber_per_ampere), "Wb/A", "X", "X"))); //Weber per ampere
        toolFields.put("abhenry", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_abhenry), "abH", "X * 1000000000", "X / 1000000000"))); //Abhenry
        toolFields.put("emu_of_inductance", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_emu_of_inductance), "EMU", "X * 1000000000", "X / 1000000000"))); //EMU of inductance
        toolFields.put("stathenry", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_stathenry), "statH", "X * 1.11265003E-12", "X / 1.11265003E-12"))); //Stathenry
        toolFields.put("esu_of_inductance", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_esu_of_inductance), "ESU", "X * 1.11265003E-12", "X / 1.11265003E-12"))); //ESU of inductance



        fieldsContainer=(DragLinearLayout)rootView.findViewById(R.id.converter_fields_container);

        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            // The edit screen receives the tool id, the whole unit table (a serializable HashMap)
            // and the current order.
            Intent editFieldsIntent=new Intent(rootView.getContext(), Converter_Variables.class);
            editFieldsIntent.putExtra("toolId", toolId);
            editFieldsIntent.putExtra("toolFieldsObject", toolFields);
            editFieldsIntent.putStringArrayListExtra("toolActiveFields", activeFields);

            startActivityForResult(editFieldsIntent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateTool());

        fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Container positions are mapped to activeFields indices by rowIndex. Each swap is
        // saved at once under the tool's storage key.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, secondPosition);
            String item=activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, item);
            // fieldViews is swapped by container position while activeFields is swapped by mapped
            // index, keeping shareResult in on-screen order.
            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId+"_fields", activeFields);
        });

        loadFields();

        // Pages switch between the calculator and the description; each change notifies the
        // hosting Calculator.
        ViewPager pager=(ViewPager)rootView.findViewById(R.id.tool_viewpager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int state) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        pager.setAdapter(new ConverterPagerAdapter());

        // Shows the bundled description page with JavaScript and pinch zoom but no zoom buttons.
        WebView webViewDescription=(WebView)rootView.findViewById(R.id.tool_description_webview);

        webViewDescription.getSettings().setBuiltInZoomControls(true);
        webViewDescription.getSettings().setDisplayZoomControls(false);
        webViewDescription.getSettings().setJavaScriptEnabled(true);
        webViewDescription.setWebChromeClient(new WebChromeClient());
        webViewDescription.setWebViewClient(new WebViewClient());
        webViewDescription.loadUrl("file:///android_asset/descriptions/convert_electricity_inductance.html");

        // Downloads started from the description are handed to an external viewer through
        // ACTION_VIEW instead of being handled in the WebView.
        webViewDescription.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent browserIntent1 = new Intent(Intent.ACTION_VIEW);
            browserIntent1.setData(Uri.parse(url));
            startActivity(browserIntent1);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Serves two pages that already exist inside rootView, so instantiateItem only looks them up
     * and inflates nothing.
     */
    class ConverterPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Titles are read from resources at construction, so the adapter must be created while the
         * fragment is attached.
         */
        private String[] titles={getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(View container, int pagerPosition) {

            // Position 0 is the calculator page and position 1 the description; any other position
            // throws.
            switch (pagerPosition){
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);

                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);

                default:
                    throw new RuntimeException("Invalid Tab Position");
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view==object;
        }

    }
}
