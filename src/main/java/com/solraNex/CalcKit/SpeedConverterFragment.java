/*
 * Speed conversion screen built around a hidden base value X in meters per second. Each unit
 * definition holds a label, a unit hint, a formula from X to that unit, and a formula from that
 * unit back to X. rebuildFields reads the stored unit order (or the defaults), inflates one row
 * per known unit, and registers each row with CalcFieldManager under a letter whose formula reads
 * X. It also registers the base field X, whose formulas are every row's inverse with X replaced by
 * that row's letter. Dragging rows and returning from the selection activity both go through the
 * stored list, and duplicateTool exports the same letter and formula layout as a JSON calculator.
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

public class SpeedConverterFragment extends Fragment {

    private View rootView;
    /**
     * Holds one inflated row per active unit, in display order; drag swaps are reported from here.
     */
    private DragLinearLayout fieldsContainer;

    /**
     * Rebuilt in step with fieldViews on each rebuildFields call, so both lists always have the
     * same length and order.
     */
    private ArrayList<EditText> inputEditTexts = new ArrayList<>();
    private ArrayList<View> fieldViews = new ArrayList<>();

    /**
     * The letters exclude X, so replacing X in an inverse formula never collides with a row's own
     * letter. Index i of activeFields always takes fieldLetters[i], which is why the loops stop at
     * 20.
     */
    private String[] fieldLetters = { "A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U" }; // 20 available

    // FIELD DATA (Field ID = Upper Text ; Lower Text ; Conversion Formula For Factor ; Conversion Formula For Base), filled in onCreateView
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>(){};
    /**
     * Used as the prefix of the storage key toolId + "_fields" and passed to the selection
     * activity.
     */
    private String toolId = "convert_common_speed";
    private ArrayList<String> activeFields;
    /**
     * Its forward and inverse formulas are both plain X, which makes it the base unit whose label
     * and hint the exported X field borrows.
     */
    private String defaultField = "meter_per_second";
    /**
     * Used only when the stored list is empty; it is cloned there so later edits to activeFields
     * do not change this list.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("meter_per_second", "kilometer_per_hour", "mile_per_hour", "foot_per_second", "knot", "knot_uk", "mach", "speed_of_light", "kilometer_per_minute", "meter_per_minute"));

    /**
     * Replaced on every rebuild; the previous instance is needed only to detach its watcher from
     * the base field.
     */
    private CalcFieldManager fieldController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // FIELD DATA
        // Speed
        fieldDefinitions.put("meter_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_meter_per_second), "m/s", "X", "X")));
        // Example: with X = 10 m/s the forward formula gives 36 km/h, and the inverse with letter
        // B becomes "B / 3.6", which turns 36 back into 10.
        fieldDefinitions.put("kilometer_per_hour", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilometer_per_hour), "km/h", "X * 3.6", "X / 3.6")));
        fieldDefinitions.put("mile_per_hour", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mile_per_hour), "mi/h", "X / 0.44704", "X * 0.44704")));
        fieldDefinitions.put("foot_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_foot_per_second), "ft/s", "X / 0.3048", "X * 0.3048")));
        fieldDefinitions.put("knot", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_knot), "kt", "X / 0.514444", "X * 0.514444")));
        fieldDefinitions.put("knot_uk", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_knot_uk), "kt", "X / 0.51477333", "X * 0.51477333")));
        fieldDefinitions.put("mach", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mach), "M", "X / 340.29", "X * 340.29")));
        fieldDefinitions.put("speed_of_light", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_speed_of_light), "", "X / 299792458", "X * 299792458")));
        fieldDefinitions.put("kilometer_per_minute", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilometer_per_minute), "km/min", "X * 0.06", "X / 0.06")));
        fieldDefinitions.put("meter_per_minute", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_meter_per_minute), "m/min", "X * 60", "X / 60")));

        // ACTIVATE FIELDS SELECTION ACTIVITY
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // The selection activity receives the full definition map and the current order;
            // request code 20002 is what onActivityResult matches to trigger a rebuild.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        // SHARE RESULT BUTTON
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            shareResult();
        });

        // DUPLICATE
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> {
            duplicateTool();
        });

        // BUILD DRAG AND DROP FORM
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
        fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Drag positions refer to rows on screen, so rowIndex translates them before the ids in
        // activeFields are swapped. fieldViews holds only the inflated rows and is swapped by the
        // raw positions. The new order is written to storage so the next rebuild shows it.
        fieldsContainer.setOnViewSwapListener((item, fromPosition, target, toPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, toPosition);
            String tempFieldDef = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, tempFieldDef);
            Collections.swap(fieldViews, fromPosition, toPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });
        // Must run after fieldsContainer is assigned and its swap listener is set, because it
        // clears that container and makes each new row draggable.
        rebuildFields();

        // VIEWPAGER INITIALISATION FOR DESCRIPTION TAB
        ConverterPagerAdapter pagerAdapter = new ConverterPagerAdapter();
        ViewPager toolViewPager = rootView.findViewById(R.id.tool_viewpager);
        toolViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            // Notifies the host activity on every tab switch between the calculator page and the
            // description page.
            @Override public void onPageSelected(int i) { ((Calculator)rootView.getContext()).onToolPageChanged(); }
            @Override public void onPageScrolled(int i, float v, int i1) { }
            @Override public void onPageScrollStateChanged(int i) { }
        });
        toolViewPager.setAdapter(pagerAdapter);

        // SETUP WEBVIEW
        WebView descriptionWebView = rootView.findViewById(R.id.tool_description_webview);
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());
        // Loads the local description page; the download listener below passes any download URL to
        // an external viewer through ACTION_VIEW.
        descriptionWebView.loadUrl("file:///android_asset/descriptions/convert_common_speed.html");
        descriptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        return rootView;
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

    // REBUILD FIELDS AFTER RETURNING FROM FIELDS SELECTION
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the rows are rebuilt from the stored list even if the
        // selection activity was cancelled.
        if(requestCode == 20002){
            rebuildFields();
        }
    }

    /**
     * Exports the current converter as a custom calculator. Each visible unit becomes a number
     * field with its letter and forward formula, and the base unit becomes a hidden X field
     * holding all inverse formulas. Any exception shows an error toast instead of adding the
     * calculator.
     */
    private void duplicateTool(){
        try{
            // CREATE NEW ORIGINAL OBJECT
            JSONObject newClipboardObject = new JSONObject();
            JSONArray calculatorFields = new JSONArray();

            // BUILD FIELDS
            String[] linkArray = new String[activeFields.size()];
            // Uses the same index-to-letter rule as rebuildFields, so the exported letters match
            // the rows on screen; ids without a definition leave their linkArray slot unset.
            for(int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if(this.fieldDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> fieldData = this.fieldDefinitions.get(activeFields.get(i));
                    // Example: the third active unit, mile_per_hour, gets letter C, and its
                    // inverse becomes "C * 0.44704".
                    linkArray[i] = fieldData.get(3).replace("X", fieldLetters[i]);

                    JSONObject tempField = new JSONObject();
                    tempField.put("type", "number");
                    tempField.put("id", fieldLetters[i]);
                    tempField.put("label", fieldData.get(0));
                    tempField.put("units", fieldData.get(1));
                    tempField.put("formulas", new JSONArray(new String[]{fieldData.get(2)}));

                    calculatorFields.put(tempField);
                }
            }

            // ADD X FIELD
            if(this.fieldDefinitions.containsKey(this.defaultField)) {
                ArrayList<String> fieldData = this.fieldDefinitions.get(this.defaultField);
                JSONObject tempField = new JSONObject();
                tempField.put("type", "number");
                tempField.put("id", "X");
                tempField.put("label", fieldData.get(0));
                tempField.put("units", fieldData.get(1));
                tempField.put("formulas", new JSONArray(linkArray));
                tempField.put("is_hidden", true);

                calculatorFields.put(tempField);
            }

            // SAVE NEW OBJECT
            newClipboardObject.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            newClipboardObject.put("calculator", calculatorFields);
            newClipboardObject.put("id", UUID.randomUUID().toString());

            // PASS NEW TOOL TO ACTIVITY
            ((Calculator)getActivity()).addCustomCalculator(newClipboardObject.toString());
        } catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Builds plain text from the title in upper case, a blank line, then one line per row in
     * display order. Example: "Kilometer per hour = 36 km/h". An empty input produces "label = "
     * with no unit hint.
     */
    private void shareResult(){
        try{
            // GET DATA FROM FIELDS
            ArrayList<String> linesArray = new ArrayList<>();
            linesArray.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            linesArray.add("");
            for(View fieldView : fieldViews){
                // GET FIELD DATA
                String[] dataArray = {
                        ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString(),
                        ((TextView)fieldView.findViewById(R.id. field_name)).getText().toString(),
                        ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString()
                };

                // GENERATE LINE
                linesArray.add(dataArray[1] + " = "
                        + dataArray[0] + (dataArray[0].equals("") ? "" : (" " + dataArray[2])));
            }

            // BUILD CLIPBOARD STRING
            StringBuilder clipboardContent = new StringBuilder();
            // Every line, including the last, ends with a newline.
            for(String line : linesArray){
                clipboardContent.append(line).append("\n");
            }

            // CALL ACTIVITY CLIPBOARD
            ((Calculator)getActivity()).shareText(clipboardContent.toString());
        } catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Recreates all rows and a new CalcFieldManager from the stored unit order. Steps run in this
     * order: clear the container, load the list, detach the old watcher, inflate and register the
     * rows, add X, attach listeners, enable dragging, then refresh.
     */
    private void rebuildFields(){
        // DRAG LIST
        fieldsContainer.removeAllViews();

        // RELOAD ACTIVE FIELDS ARRAYLIST
        if(Calculator.storage.getStringList(toolId + "_fields").size() == 0){
            activeFields = (ArrayList<String>)defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // GET CONTEXT
        Context context = rootView.getContext();
        // The base EditText lives in rootView and survives rebuilds, unlike the rows. Without
        // removing the old manager's watcher, edits to X would also reach the discarded manager.
        if (fieldController != null) {
            ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController = new CalcFieldManager(context);

        // GENERATE FIELDS & ADD BASE FIELD
        String[] linkArray = new String[activeFields.size()];
        // Fresh lists are created here, not cleared, so any earlier reference to them keeps its
        // old rows.
        fieldViews = new ArrayList<>();
        inputEditTexts = new ArrayList<>();
        // Caps the rows at 20 because fieldLetters has only 20 entries; unknown ids are skipped
        // without consuming a row, yet they still take their letter index.
        for(int i = 0; i < Math.min(20, activeFields.size()); i++){
            if(fieldDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> fieldData = fieldDefinitions.get(activeFields.get(i));
                String fieldLetter = fieldLetters[i];
                String labelText = fieldData.get(0);
                String fieldUnits = fieldData.get(1);
                String xOutputFormula = fieldData.get(2);
                // Example: the second active unit, kilometer_per_hour, has letter B, forward
                // formula "X * 3.6" and inverse "B / 3.6".
                String xInputFormula = fieldData.get(3).replace("X", fieldLetter);

                // INFLATE FIELD
                View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView)field.findViewById(R.id.field_name)).setText(labelText);
                ((EditText)field.findViewById(R.id.field_input)).setHint(fieldUnits);
                // The row view, its input, and its CalcField are added together, so fieldViews,
                // inputEditTexts and the container stay aligned.
                fieldViews.add(field);
                inputEditTexts.add(field.findViewById(R.id.field_input));
                fieldsContainer.addView(field);

                // BUILD INPUT FORMULA
                linkArray[i] = xInputFormula;

                // BUILD FIELD
                fieldController.addField(new CalcField(fieldLetter, field.findViewById(R.id.field_input), new String[]{ xOutputFormula }));
            }
        }

        // ADD BASE X FIELD
        fieldController.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), linkArray));

        // SETUP FIELD CONTROLLER EVENT HANDLERS
        for(CalcField field : fieldController.getFields()){
            if(field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
            } else if(field.isChoice()){
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        // SETUP DRAG AND DROP FIELDS
        for(int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View draggedField = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(draggedField, draggedField);
        }

        // CLEAR TEXT BUTTON
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // INITIAL REFRESH
        fieldController.refresh("");
    }

    /**
     * Serves two pages, calculator and description. Both views already exist in the inflated
     * layout and are looked up rather than created.
     */
    class ConverterPagerAdapter extends PagerAdapter {
        private String[] tabTitles = new String[] {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount() { return tabTitles.length; }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(View container, int position) {
            // Any position other than 0 or 1 throws, which getCount keeps from happening.
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.tool_viewpager_1;
                    break;
                case 1:
                    resId = R.id.tool_viewpager_2;
                    break;
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
            // The returned view is also the page key, which is why isViewFromObject compares by
            // identity.
            return rootView.findViewById(resId);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from string resources read when the adapter is constructed.
            return tabTitles[position];
        }
    }
}
