/*
 * Shows a luminance converter with one editable row per selected unit, plus a second tab holding
 * an HTML description. Each row's formula reads a hidden base field X, and X is given one inverse
 * formula per row, so all rows are linked through X. onCreateView fills the unit table and wires
 * the buttons, the drag-reorder listener and the pager, then calls rebuildFields. rebuildFields
 * reads the saved unit list, or the defaults, inflates the rows and registers them and the base
 * field with a fresh CalcFieldManager. The unit list is shared with the field editor activity and
 * with storage under toolId + "_fields", and it drives both the text share and the JSON export.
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

public class LuminanceConverterFragment extends Fragment {

    /**
     * Input EditText of each row, in the same order as fieldViews; rebuildFields replaces both
     * lists.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Inflated row views in on-screen order. shareResult walks this list, so the swap listener
     * keeps it in step with drags.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private DragLinearLayout fieldsContainer;
    private View rootView;
    /**
     * A new manager is made on every rebuild, so the old one's watcher has to be detached from the
     * base field first.
     */
    private CalcFieldManager fieldManager;

    /**
     * Letter ids are given to rows by their position in activeFields. There are 20 letters, which
     * is why every loop over activeFields stops at 20; X is not among them because it names the
     * hidden base field.
     */
    private String[] variableIds = new String[]{"A", "B", "C", "D", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

    /**
     * Unit key to its four strings, listed in onCreateView. The map stays empty until onCreateView
     * fills it, so rebuildFields and the editor intent must come after that.
     */
    private HashMap<String, ArrayList<String>> fieldData = new HashMap<String, ArrayList<String>>() {{
    }};

    /**
     * Unit keys in display order, null until the first rebuildFields. The list is loaded from
     * storage, or cloned from defaultFields when nothing is stored, and written back to storage on
     * each drag swap.
     */
    private ArrayList<String> activeFields;

    /**
     * Prefix of the storage key for the saved unit list, and also the name of the description
     * asset.
     */
    private String toolId = "convert_light_luminance";
    /**
     * On export, the hidden X field takes this unit's label and units. Both of its formulas are
     * plain X, so X is measured in cd/m².
     */
    private String defaultFieldKey = "candela_per_meter2";


    /**
     * Units shown when no list is stored. rebuildFields clones this list, so later swaps never
     * change it.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(new String[]{
            "candela_per_meter2",
            "candela_per_centimeter2",
            "candela_per_foot2",
            "candela_per_inch2",
            "stilb",
            "lumen_per_meter2_per_steradian",
            "lumen_per_cm2_per_steradian",
            "lumen_per_foot2_per_steradian",
            "nit",
            "millinit",
            "lambert",
            "millilambert",
            "foot_lambert",
    }));

    /**
     * Exports the converter as a custom calculator in JSON. Each known active unit becomes a
     * number field carrying its from-X formula, and a hidden X field gets the inverse formulas
     * rewritten with each row's letter. The title is copied from the activity's navbar. Any
     * exception, such as a missing view or an activity that is not a Calculator, only shows an
     * "Error!" toast.
     */
    private void duplicateCalculator(){
        try {
            JSONObject newCalculator = new JSONObject();
            JSONArray calculatorFields = new JSONArray();

            String[] fieldFormulas = new String[activeFields.size()];

            for(int i = 0, fieldCount = Math.min(20, activeFields.size()); i < fieldCount; i++){
                if(fieldData.containsKey(activeFields.get(i))){
                    ArrayList<String> fieldObject = fieldData.get(activeFields.get(i));

                    // For example, candela_per_centimeter2 at index 1 turns "X / 0.0001" into "B /
                    // 0.0001". replace swaps every X in the string, so formulas must use X only as
                    // the variable.
                    fieldFormulas[i] = fieldObject.get(3).replace("X", variableIds[i]);

                    JSONObject newField = new JSONObject();
                    newField.put("type", "number");
                    newField.put("id", variableIds[i]);
                    newField.put("label", fieldObject.get(0));
                    newField.put("units", fieldObject.get(1));
                    newField.put("formulas", new JSONArray(new String[]{fieldObject.get(2)}));

                    calculatorFields.put(newField);
                }
            }

            // The base field is added last, and only when the default unit has an entry.
            if(fieldData.containsKey(this.defaultFieldKey)){
                ArrayList<String> fieldObject = fieldData.get(this.defaultFieldKey);

                JSONObject newField = new JSONObject();
                newField.put("type", "number");
                newField.put("id", "X");
                newField.put("label", fieldObject.get(0));
                newField.put("units", fieldObject.get(1));
                newField.put("formulas", new JSONArray(fieldFormulas));
                newField.put("is_hidden", true);

                calculatorFields.put(newField);
            }

            newCalculator.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            newCalculator.put("calculator", calculatorFields);
            // A fresh UUID is made on each call, so duplicating twice yields two separate
            // calculators.
            newCalculator.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(newCalculator.toString());

        } catch (Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain text summary and hands it to the activity's share method. It contains the
     * title in upper case, a blank line, then one "label = value units" line per row in screen
     * order. Units are left off empty rows, so a nit row holding 3 gives "... = 3 nt", while an
     * empty one ends at "= ".
     */
    private void shareResult(){
        try {
            ArrayList<String> fieldArray = new ArrayList<>();

            fieldArray.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            fieldArray.add("");

            for(View field : fieldViews){
                String calcFieldInput = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String calcFieldName = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                // The unit text is read back from the input's hint, where rebuildFields stored it.
                String calcFieldUnits = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();

                fieldArray.add(calcFieldName + " = " + calcFieldInput + (calcFieldInput.equals("") ? "" : (" " + calcFieldUnits)));
            }

            StringBuilder combinedFields = new StringBuilder();

            // Every line, the last one included, ends with a newline.
            for(String field : fieldArray){
                combinedFields.append(field).append("\n");
            }

            ((Calculator) getActivity()).shareText(combinedFields.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds all rows from the saved unit list. It needs rootView inflated and fieldData filled
     * first. It runs from onCreateView and again when the field editor returns.
     */
    private void rebuildFields(){
        this.fieldsContainer.removeAllViews();

        // An empty stored list, as on first use, falls back to the defaults.
        if(Calculator.storage.getStringList(this.toolId + "_fields").size() == 0){
            this.activeFields = (ArrayList<String>) this.defaultFields.clone();
        } else {
            this.activeFields = Calculator.storage.getStringList(this.toolId + "_fields");
        }


        Context context = rootView.getContext();
        // The base field lives outside fieldsContainer and survives rebuilds, so the previous
        // manager's watcher is removed here; otherwise both managers would react to its edits. Row
        // inputs are freshly inflated each time and need no such cleanup.
        if (this.fieldManager != null) {
            ((TextView) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(this.fieldManager.inputWatcher);
        }
        this.fieldManager = new CalcFieldManager(context);

        // Holds one inverse formula per row, indexed like activeFields; the array becomes the
        // formula list of X.
        String[] formulas = new String[this.activeFields.size()];
        this.fieldViews = new ArrayList<>();
        this.inputFields = new ArrayList<>();

        // Keys missing from fieldData get no row, but they still use up a letter, because the
        // letter comes from the position x.
        for (int x = 0, fieldCount = Math.min(20, this.activeFields.size()); x < fieldCount; x++) {

            if (this.fieldData.containsKey(this.activeFields.get(x))) {
                ArrayList<String> data = this.fieldData.get(this.activeFields.get(x));

                String field = variableIds[x];
                String label = data.get(0);
                String units = data.get(1);
                String fieldFormula = data.get(2);
                // This is the inverse formula with X renamed to the row's letter; for example, "X
                // / 0.0001" at x = 0 becomes "A / 0.0001".
                String parsedFormula = data.get(3).replace("X", field);

                // The row is inflated with the container as parent for layout params but is not
                // attached; addView below attaches it.
                View newField = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, this.fieldsContainer, false);

                ((TextView) newField.findViewById(R.id.field_name)).setText(label);
                ((EditText) newField.findViewById(R.id.field_input)).setHint(units);

                this.fieldViews.add(newField);
                this.inputFields.add(newField.findViewById(R.id.field_input));
                this.fieldsContainer.addView(newField);


                formulas[x] = parsedFormula;

                // Each row is registered with only its forward formula, which reads X.
                fieldManager.addField(new CalcField(field,
                        newField.findViewById(R.id.field_input),
                        new String[]{fieldFormula}));
            }
        }

        // The base field is registered after all rows, carrying one formula per row for computing
        // X from that row.
        fieldManager.addField(new CalcField("X",
                rootView.findViewById(R.id.converter_base_field),
                formulas));


        // Hooks the manager's shared listeners onto every registered field, the base field
        // included. The unit and choice branches only apply to fields that have those spinners.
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

        // Each row is its own drag handle, so dragging it anywhere moves it.
        for(int x = 0; x < this.fieldsContainer.getChildCount(); x++){
            View draggableView = this.fieldsContainer.getChildAt(x);
            this.fieldsContainer.setViewDraggable(draggableView, draggableView);
        }


        // The navbar clear button is rebound on each rebuild so that it acts on the current
        // manager.
        this.getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        // Called last, once all fields and listeners are in place.
        this.fieldManager.refresh("");
    }

    /**
     * Setup runs in a fixed order: the unit table, the buttons and drag listener, the rows, then
     * the two-page pager and the description page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate Tool View
        this.rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);


        KeypadController.hideKeypad();


        // Each entry: label, units, value from the base X, base X from the value
        fieldData.put("candela_per_meter2", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_candela_per_meter2),
                "cd/m²",
                "X",
                "X"
        })));

        // 1 cd/m² is 0.0001 cd/cm², so this row shows X * 0.0001, and X is the row value divided
        // by the same factor; a row value of 0.5 gives X = 5000.
        fieldData.put("candela_per_centimeter2", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_candela_per_centimeter2),
                "cd/cm²",
                "X * 0.0001",
                "X / 0.0001"
        })));

        fieldData.put("candela_per_foot2", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_candela_per_foot2),
                "cd/ft²",
                "X * 0.09290304000008",
                "X / 0.09290304000008"
        })));

        fieldData.put("candela_per_inch2", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_candela_per_inch2),
                "cd/in²",
                "X * 0.00064516",
                "X / 0.00064516"
        })));

        fieldData.put("stilb", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_stilb),
                "sb",
                "X * 0.0001",
                "X / 0.0001"
        })));

        fieldData.put("lumen_per_meter2_per_steradian", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_lumen_per_meter2_per_steradian),
                "lm/m²/sr",
                "X",
                "X"
        })));

        fieldData.put("lumen_per_cm2_per_steradian", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_lumen_per_cm2_per_steradian),
                "lm/cm²/sr",
                "X * 0.0001",
                "X / 0.0001"
        })));

        fieldData.put("lumen_per_foot2_per_steradian", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_lumen_per_foot2_per_steradian),
                "lm/ft²/sr",
                "X * 0.09290304000008",
                "X / 0.09290304000008"
        })));

        fieldData.put("nit", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_nit),
                "nt",
                "X",
                "X"
        })));

        // X = 1 nt shows 1000 mnt, and 1000 mnt maps back to X = 1.
        fieldData.put("millinit", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_millinit),
                "mnt",
                "X * 1000",
                "X / 1000"
        })));

        // X = 1 cd/m² shows 0.000314159265359 L, and 1 L maps back to about 3183 cd/m².
        fieldData.put("lambert", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_lambert),
                "L",
                "X * 0.000314159265359",
                "X / 0.000314159265359"
        })));

        fieldData.put("millilambert", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_millilambert),
                "mL",
                "X * 0.314159265359",
                "X / 0.314159265359"
        })));

        fieldData.put("foot_lambert", new ArrayList<>(Arrays.asList(new String[]{
                getResources().getString(R.string._convert_foot_lambert),
                "fL",
                "X * 0.2918635079604",
                "X / 0.2918635079604"
        })));


        // fieldsContainer must be set before the swap listener and rebuildFields use it.
        this.fieldsContainer = this.rootView.findViewById(R.id.converter_fields_container);

        // Opens the field editor with the full unit table and the current order. Request code
        // 20002 is matched in onActivityResult.
        this.rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            Intent fieldEditor = new Intent(LuminanceConverterFragment.this.rootView.getContext(), Converter_Variables.class);
            fieldEditor.putExtra("toolId", LuminanceConverterFragment.this.toolId);
            fieldEditor.putExtra("toolFieldsObject", LuminanceConverterFragment.this.fieldData);
            fieldEditor.putStringArrayListExtra("toolActiveFields", LuminanceConverterFragment.this.activeFields);
            LuminanceConverterFragment.this.startActivityForResult(fieldEditor, 20002);
        });

        this.rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());

        this.rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());

        fieldsContainer.setContainerScrollView(this.rootView.findViewById(R.id.converter_fields_container_scrollview));

        // rowIndex maps container positions to activeFields indices. The new order is saved at
        // once, so the next
        // rebuild reads it back.
        this.fieldsContainer.setOnViewSwapListener((draggableView, oldPosition, newView, newPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldData, oldPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldData, newPosition);
            String buffer = this.activeFields.get(firstIndex);

            this.activeFields.set(firstIndex, this.activeFields.get(secondIndex));
            this.activeFields.set(secondIndex, buffer);

            // fieldViews holds only the visible rows, so it is swapped by raw position.
            Collections.swap(fieldViews, oldPosition, newPosition);
            Calculator.storage.putStringList(this.toolId + "_fields", this.activeFields);
        });


        // Runs after fieldData and fieldsContainer are ready.
        rebuildFields();


        ToolPagerAdapter adapter = new ToolPagerAdapter();

        ViewPager viewPager = (ViewPager) this.rootView.findViewById(R.id.tool_viewpager);
        // Every page change is reported to the activity, which is cast to Calculator.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageSelected(int position) { ((Calculator) rootView.getContext()).onToolPageChanged(); }
        });

        viewPager.setAdapter(adapter);


        WebView webView = (WebView) this.rootView.findViewById(R.id.tool_description_webview);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        // The asset name matches toolId.
        webView.loadUrl("file:///android_asset/descriptions/convert_light_luminance.html");
        // Downloads started from the description page are handed to whatever app handles
        // ACTION_VIEW for that URL.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });



        return this.rootView;
    }

    /**
     * Serves the two existing child views of the tool pager instead of inflating pages: index 0 is
     * the calculator and index 1 the description. Because instantiateItem returns the view itself,
     * isViewFromObject can compare by identity. Titles are read from resources when the adapter is
     * created, so it needs an attached fragment.
     */
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] tabTitles = new String[] {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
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
                default:
                    // Only positions 0 and 1 exist, matching getCount.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }
    }

    /**
     * Rebuilds for any result code under 20002. The returned data is ignored; rebuildFields
     * rereads the unit list from storage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 20002){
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



}
