/*
 * Shows a volume charge density converter in which each visible unit field is linked to a hidden
 * base field, X, in coulombs per cubic metre, so an entry in any field updates the others.
 * onCreateView registers the unit table, the buttons, drag reordering, the two-page pager and the
 * description page. Then loadFields builds the rows and a new CalcFieldManager from the saved
 * field list or the defaults. activeFields is the shared state: loadFields sets it, swaps reorder
 * and save it, the editor receives it, and createDuplicate reads it together with
 * toolFieldsObject. Sharing and duplicating work from whatever loadFields last built.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolumeChargeConverterFragment extends Fragment {
    private CalcFieldManager fieldManager;

    private View rootView;
    private DragLinearLayout fieldsContainer;
    /**
     * Input boxes of the current rows, cleared and refilled on every load.
     */
    private ArrayList<EditText> fieldInputs = new ArrayList<EditText>();
    private ArrayList<View> fieldViews = new ArrayList<View>();
    /**
     * One letter per activeFields index; twenty of them caps the loops at 20, and X is left for
     * the base field.
     */
    private String[] fieldLetters = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Unit key to label, unit hint, the formula for the unit from X, and the formula for X from
     * the unit. In the last one, X is a placeholder for the unit's own letter.
     */
    private HashMap<String, ArrayList<String>> toolFieldsObject = new HashMap<String, ArrayList<String>>(){};
    /**
     * Ordered keys of the rows on screen; set by loadFields and reordered in place by drag swaps.
     */
    private ArrayList<String> activeFields;

    private String toolId = "convert_electricity_volumecharge";
    /**
     * Row that labels the hidden X field in a duplicate; its two formulas are plain X.
     */
    private String baseUnitKey = "coulomb_per_meter3";
    private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList(
            "coulomb_per_meter3", "coulomb_per_cm3", "coulomb_per_inch3",
            "abcoulomb_per_meter3", "abcoulomb_per_cm3", "abcoulomb_per_inch3"
    ));

    /**
     * Serializes the current converter as a custom calculator. Each visible field carries its
     * letter and one forward formula, and a final hidden X carries baseValues. For example,
     * coulomb_per_cm3 at index 1 gets id B and formula "X * 0.000001", while baseValues[1] is "B /
     * 0.000001". The JSON string goes to the host activity, and a failure anywhere, including a
     * host that is not Calculator, shows Error!.
     */
    private void createDuplicate() {
        try {
            JSONObject duplicateData = new JSONObject();
            JSONArray duplicateFields = new JSONArray();
            // Sized to activeFields and filled by index, so a key missing from the table leaves
            // its slot empty.
            String[] baseValues = new String[activeFields.size()];
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if(toolFieldsObject.containsKey(activeFields.get(i))){
                    ArrayList<String> fieldData = toolFieldsObject.get(activeFields.get(i));
                    baseValues[i] = fieldData.get(3).replace("X", fieldLetters[i]);

                    JSONObject v3EditText = new JSONObject();
                    v3EditText.put("type", "number");
                    v3EditText.put("id", fieldLetters[i]);
                    v3EditText.put("label", fieldData.get(0));
                    v3EditText.put("units", fieldData.get(1));
                    v3EditText.put("formulas", new JSONArray(new String[]{fieldData.get(2)}));
                    duplicateFields.put(v3EditText);
                }
            }
            //store base field separately
            if(toolFieldsObject.containsKey(baseUnitKey)){
                ArrayList<String> fieldData = toolFieldsObject.get(baseUnitKey);

                JSONObject v3EditText = new JSONObject();
                v3EditText.put("type", "number");
                v3EditText.put("id", "X");
                v3EditText.put("label", fieldData.get(0));
                v3EditText.put("units", fieldData.get(1));
                v3EditText.put("formulas", new JSONArray(baseValues));
                v3EditText.put("is_hidden", true);
                duplicateFields.put(v3EditText);
            }
            //created object
            duplicateData.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            duplicateData.put("calculator", duplicateFields);
            // A fresh UUID on every call keeps duplicates distinct from one another.
            duplicateData.put("id", UUID.randomUUID().toString());

            //create tool
            Calculator activity = (Calculator)getActivity();
            activity.addCustomCalculator(duplicateData.toString());

        }catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects a text block headed by the uppercased title and a blank line, then one line per row
     * in fieldViews order, which follows drag swaps. A row named Coulomb per cubic metre with
     * value 2 and hint C/m³ gives "... = 2 C/m³"; an empty value drops the unit.
     */
    private void shareResult() {
        try {
            ArrayList<String> lines = new ArrayList<String>();

            lines.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");
            for(View field : fieldViews){
                String temp_value = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String temp_name = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String temp_unit = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                lines.add(temp_name + " = " + temp_value + (temp_value.equals("") ? "" : " " + temp_unit));
            }

            //output
            String output = "";
            for(String line : lines) {
                // Every line, the last included, ends with a newline.
                output += line + "\n";
            }

            //share data
            Calculator activity = (Calculator)getActivity();
            activity.shareText(output);

        }catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tears down and rebuilds the rows, the manager and its listeners; runs from onCreateView and
     * again after the editor returns.
     */
    private void loadFields() {
        fieldsContainer.removeAllViews();

        //get visible config
        if(Calculator.storage.getStringList(toolId + "_fields").size() == 0){
            // Cloned so that later swaps on activeFields leave defaultFields as it was.
            activeFields = (ArrayList<String>)defaultFields.clone();
        }else{
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        //generate fields
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        // The base field outlives reloads, so the previous manager's watcher is removed just above
        // before this one takes over; otherwise X would feed two managers.
        fieldManager = new CalcFieldManager(rootView.getContext());
        fieldInputs.clear();


        //add unit conversion fields
        String[] decimals = new String[activeFields.size()];
        // The decimals array is indexed by activeFields position and becomes the formula list of
        // X.
        fieldViews = new ArrayList<View>();
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if(toolFieldsObject.containsKey(activeFields.get(i))){
                ArrayList<String> fieldData = toolFieldsObject.get(activeFields.get(i));

                String fieldLetter = fieldLetters[i];
                String fieldName = fieldData.get(0);
                String unitValue = fieldData.get(1);
                String unitConvert_steps = fieldData.get(2);
                // For abcoulomb_per_meter3 at index 3 the letter is D, so this reads "D / 0.1".
                // D's own formula, "X * 0.1", gives 50 * 0.1 = 5 abC/m³ for X = 50 C/m³.
                String unitConvert = fieldData.get(3).replace("X", fieldLetter);
                View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) field.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) field.findViewById(R.id.field_input)).setHint(unitValue);
                fieldViews.add(field);
                fieldInputs.add((EditText) field.findViewById(R.id.field_input));
                fieldsContainer.addView(field);

                //store field
                decimals[i] = unitConvert;
                // Field ids follow activeFields indices, so a key missing from the table leaves a
                // gap in the letters instead of shifting the rest.
                fieldManager.addField(new CalcField(fieldLetter, (EditText) field.findViewById(R.id.field_input), new String[]{unitConvert_steps}));
            }
        }

        //add base unit conversion
        fieldManager.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), decimals));

        //add input action listeners
        for (CalcField field : fieldManager.getFields()) {
            // Only the new manager's listeners are attached, and only once every field, X
            // included, exists.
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

        //add drag support
        for(int i=0; i<fieldsContainer.getChildCount(); i++){
            View v = fieldsContainer.getChildAt(i);
            // The row serves as its own drag handle.
            fieldsContainer.setViewDraggable(v, v);
        }

        //add clear data support
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20002 pairs with the edit-fields request; rows are rebuilt from the saved list for any
        // result code.
        switch (requestCode) {
            case 20002:
                loadFields();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        //define toolFieldsObject
        toolFieldsObject.put("coulomb_per_meter3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_coulomb_per_meter3), "C/m³", "X", "X")));
        // Each factor converts C/m³ into the unit. For example, 2 C/m³ is 2 * 0.000001 = 0.000002
        // C/cm³, and the reverse divides by the same factor.
        toolFieldsObject.put("coulomb_per_cm3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_coulomb_per_cm3), "C/cm³", "X * 0.000001", "X / 0.000001")));
        toolFieldsObject.put("coulomb_per_inch3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_coulomb_per_inch3), "C/in³", "X * 0.0000163871", "X / 0.0000163871")));
        toolFieldsObject.put("abcoulomb_per_meter3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_abcoulomb_per_meter3), "abC/m³", "X * 0.1", "X / 0.1")));
        toolFieldsObject.put("abcoulomb_per_cm3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_abcoulomb_per_cm3), "abC/cm³", "X * 0.0000001", "X / 0.0000001")));
        toolFieldsObject.put("abcoulomb_per_inch3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_abcoulomb_per_inch3), "abC/in³", "X * 0.0000016387", "X / 0.0000016387")));


        // Assigned before loadFields, which fills it.
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        //define buttons
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            // The whole map goes over as a Serializable extra, together with the current order.
            intent.putExtra("toolFieldsObject", toolFieldsObject);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> createDuplicate());

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // keep the stored field order in sync with drag-and-drop swaps
        fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, droppedView, toPosition) -> {
            // Positions are view indices; rowIndex maps them to activeFields, because unknown
            // keys add no view.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFieldsObject, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFieldsObject, toPosition);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);
            // fieldViews holds only views, so it swaps by raw position; the order is saved
            // immediately so the next load keeps it.
            Collections.swap(fieldViews, fromPosition, toPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });
        // Runs only after the unit table, the container and the swap listener are in place.
        loadFields();

        //define mainActivity views
        ConverterPagerAdapter pagerAdapter = new ConverterPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                Calculator activity = (Calculator)rootView.getContext();
                // Any page change is reported to the host activity, which must be a Calculator.
                activity.onToolPageChanged();
            }
        });
        viewPager.setAdapter(pagerAdapter);

        //define webview
        WebView webview = (WebView)rootView.findViewById(R.id.tool_description_webview);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        // The asset page name is built from toolId; any download the page starts is opened through
        // an ACTION_VIEW intent.
        webview.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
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
     * Two fixed pages, calculator and description, taken from rootView instead of being inflated,
     * so isViewFromObject compares identity.
     */
    class ConverterPagerAdapter extends PagerAdapter {
        private String[] pageTitles = new String[] { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                // getCount is 2, so only positions 0 and 1 are valid.
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
