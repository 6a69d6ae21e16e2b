/*
 * Runs a volume converter in which each visible row holds one unit and is tied to a hidden base
 * field "X" that holds cubic meters. Each row carries a formula that computes it from X, and X
 * carries one formula per row that computes it back. onCreateView fills the unit table and wires
 * the edit, share, duplicate and drag handlers. It then calls rebuildFields, which reads the saved
 * row order (or the defaults), inflates a row for each known unit and registers every field with a
 * fresh CalcFieldManager. duplicateTool and shareResult read the same row order, and a second
 * pager page shows an HTML description.
 */
package com.solraNex.CalcKit;

import app.tools.CalcFieldManager;
import app.tools.CalcField;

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
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolumeConverterFragment extends Fragment {
    private View rootView;
    /**
     * EditTexts of the rows in the order rebuildFields created them; cleared and refilled on every
     * rebuild.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in displayed order; the swap listener keeps this in step with drags, so
     * shareResult lists rows as the user sees them.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private DragLinearLayout fieldsContainer;

    /**
     * Unit keys in row order, saved under toolId + "_fields"; index i here is row i and gets
     * fieldIds[i].
     */
    private ArrayList<String> activeFields;
    /**
     * Ids are handed out by row position, so the list length of 20 is why both build loops stop at
     * 20 rows; "X" is kept out because it names the base field.
     */
    private String[] fieldIds = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    // unit key -> [label, units, formula from the base unit X, formula to the base unit]
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {{

    }};

    /**
     * Replaced with a new manager on every rebuildFields call.
     */
    private CalcFieldManager fieldController;

    private String toolId = "convert_common_volume";
    /**
     * Its table entry has "X" as both formulas, so the base field's value is the cubic-meter value
     * itself.
     */
    private String baseUnitKey = "meter3";

    /**
     * Order used whenever storage holds no saved list for this tool.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("liter", "deciliter", "milliliter", "meter3", "centimeter3", "yard3", "foot3", "inch3", "barrel_us", "barrel_uk", "gallon_us", "gallon_uk", "quart_us", "quart_uk", "fluid_ounce_us", "fluid_ounce_uk"));

    /**
     * Builds a JSON calculator from the current rows and hands it to the host activity as a new
     * custom calculator.
     */
    private void duplicateTool() {
        try {
            JSONObject toolObject = new JSONObject();
            JSONArray fieldsArray = new JSONArray();

            String[] formulasArray = new String[activeFields.size()];
            // Same loop bounds and id assignment as rebuildFields, so the copy gets the same ids
            // as the live rows.
            for(int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if(fieldDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> fieldData = fieldDefinitions.get(activeFields.get(i));

                    // Example: liter in row 0 gives "A / 1000", so 500 typed into A yields 0.5 in
                    // X.
                    formulasArray[i] = fieldData.get(3).replace("X", fieldIds[i]);

                    JSONObject fieldObject_1 = new JSONObject();
                    fieldObject_1.put("type", "number");
                    fieldObject_1.put("id", fieldIds[i]);
                    fieldObject_1.put("label", fieldData.get(0));
                    fieldObject_1.put("units", fieldData.get(1));
                    // A visible field computes only from X; liter's "X * 1000" turns 0.5 m³ back
                    // into 500 l.
                    fieldObject_1.put("formulas", new JSONArray(new String[] {fieldData.get(2)}));

                    fieldsArray.put(fieldObject_1);
                }
            }

            // hidden base unit field, computed from any of the visible fields
            if(fieldDefinitions.containsKey(baseUnitKey)) {
                ArrayList<String> fieldData = fieldDefinitions.get(baseUnitKey);

                JSONObject fieldObject_2 = new JSONObject();
                fieldObject_2.put("type", "number");
                fieldObject_2.put("id", "X");
                fieldObject_2.put("label", fieldData.get(0));
                fieldObject_2.put("units", fieldData.get(1));
                // One formula per row, indexed by row position, so X can be derived from whichever
                // row holds a value.
                fieldObject_2.put("formulas", new JSONArray(formulasArray));
                fieldObject_2.put("is_hidden", true);

                fieldsArray.put(fieldObject_2);
            }

            // The title is read from the host activity's navbar, so the copy is named as the tool
            // currently shown.
            toolObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            toolObject.put("calculator", fieldsArray);
            // A fresh random id keeps each copy distinct even when the same tool is duplicated
            // twice.
            toolObject.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(toolObject.toString());
        } catch(Exception e) {
            // Any failure, from JSON building or the activity casts, ends here with a toast and
            // adds nothing.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the displayed values as text and passes it to the host activity for sharing.
     */
    private void shareResult() {
        try {
            ArrayList<String> resultStringArray = new ArrayList<>();

            resultStringArray.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultStringArray.add("");
            for(View field : fieldViews) {
                String value = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String label = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                // The unit text comes from the input hint that rebuildFields sets from the table.
                String units = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();

                // Example: label "Liter", value "2" and hint "l" give "Liter = 2 l"; an empty
                // value gives "Liter = " with no unit.
                resultStringArray.add(label + " = " + value + (value.equals("") ? "" : " " + units));
            }

            StringBuilder resultStringBuilder = new StringBuilder();
            for(String line : resultStringArray) {
                // The output is the uppercased title, a blank line and then one line per row;
                // every line, the last included, ends with "\n".
                resultStringBuilder.append(line).append("\n");
            }

            ((Calculator) getActivity()).shareText(resultStringBuilder.toString());
        } catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every row and the whole field manager from storage; it runs at start and after the
     * field editor returns.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty saved list means the user never customized the rows; the defaults are cloned so
        // later swaps cannot change defaultFields.
        if(Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            // The saved list is used as it is; the swap listener edits it in place and writes it
            // back.
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context tempContext = rootView.getContext();

        // The base field view survives rebuilds, so the old manager's watcher is removed first;
        // otherwise edits would reach both the old and the new manager.
        if(fieldController != null) {
            for(CalcField field : fieldController.getFields()) {
                if(field.isNumber()) {
                    field.getEditText().removeTextChangedListener(fieldController.inputWatcher);
                }
            }
        }

        fieldController = new CalcFieldManager(tempContext);
        inputFields.clear();

        String[] formulasArray = new String[activeFields.size()];

        fieldViews = new ArrayList<>();
        // A key with no table entry gets no row, but index i still advances, so the ids that
        // remain can have gaps.
        for(int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if(fieldDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> fieldData = fieldDefinitions.get(activeFields.get(i));

                String id = fieldIds[i];
                String label = fieldData.get(0);
                String units = fieldData.get(1);
                String formula = fieldData.get(2);
                String baseUnitFormula = fieldData.get(3).replace("X", id);

                // Inflated without attaching so the row can be set up first and then added at the
                // end of the container.
                View tempField = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView) tempField.findViewById(R.id.field_name)).setText(label);
                ((EditText) tempField.findViewById(R.id.field_input)).setHint(units);

                fieldViews.add(tempField);
                inputFields.add(((EditText) tempField.findViewById(R.id.field_input)));

                fieldsContainer.addView(tempField);

                formulasArray[i] = baseUnitFormula;

                // Each row is registered with the single formula that computes it from X.
                fieldController.addField(new CalcField(id, tempField.findViewById(R.id.field_input), new String[] {formula}));
            }
        }

        // X is added last, after every row id it refers to has been registered.
        fieldController.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), formulasArray));

        // Listeners go onto every registered field, X included; unit and choice spinners are wired
        // only when the field has one.
        for(CalcField field : fieldController.getFields()) {
            if(field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }
            } else if(field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        // The whole row is used as its own drag handle.
        for(int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View tempField = fieldsContainer.getChildAt(i);

            fieldsContainer.setViewDraggable(tempField, tempField);
        }

        // The navbar clear icon is rebound on each rebuild so it calls the current manager, not
        // the one just replaced.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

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
        // 20002 is the request code used by the edit-fields button; resultCode is not checked, so
        // the rows reload from storage whatever the editor returned.
        if(requestCode == 20002) {
            rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below run in order: the table and fieldsContainer must be set before
        // rebuildFields, which reads both.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Each entry holds the label, unit, formula from m³ and formula to m³; example: 1 m³ shows
        // as 1 / 0.764554857984 ≈ 1.308 yd³, and 2 yd³ maps back to 1.529 m³.
        fieldDefinitions.put("liter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_liter), "l", "X * 1000", "X / 1000")));
        fieldDefinitions.put("deciliter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_deciliter), "dl", "X * 10000", "X / 10000")));
        fieldDefinitions.put("milliliter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_milliliter), "ml", "X * 1000000", "X / 1000000")));
        fieldDefinitions.put("meter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_meter3), "m³", "X", "X")));
        fieldDefinitions.put("centimeter3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_centimeter3), "cm³", "X * 1000000", "X / 1000000")));
        fieldDefinitions.put("yard3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_yard3), "yd³", "X / 0.764554857984", "X * 0.764554857984")));
        fieldDefinitions.put("foot3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_foot3), "ft³", "X / 0.028316846592", "X * 0.028316846592")));
        fieldDefinitions.put("inch3", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_inch3), "in³", "X / 0.000016387064", "X * 0.000016387064")));
        fieldDefinitions.put("barrel_us", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_barrel_us), "bbl", "X / 0.119240471196", "X * 0.119240471196")));
        fieldDefinitions.put("barrel_uk", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_barrel_uk), "bbl", "X / 0.16365924", "X * 0.16365924")));
        fieldDefinitions.put("gallon_us", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gallon_us), "gal", "X / 0.003785411784", "X * 0.003785411784")));
        fieldDefinitions.put("gallon_uk", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gallon_uk), "gal", "X / 0.00454609", "X * 0.00454609")));
        fieldDefinitions.put("quart_us", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_quart_us), "qt", "X / 0.000946352946", "X * 0.000946352946")));
        fieldDefinitions.put("quart_uk", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_quart_uk), "qt", "X / 0.0011365225", "X * 0.0011365225")));
        fieldDefinitions.put("fluid_ounce_us", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_fluid_ounce_us), "fl oz", "X / 0.0000295735295625", "X * 0.0000295735295625")));
        fieldDefinitions.put("fluid_ounce_uk", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_fluid_ounce_uk), "fl oz", "X / 0.0000284130625", "X * 0.0000284130625")));

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // The editor receives the unit table and current order; its result comes back through
        // onActivityResult with code 20002.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateTool());

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // fromPosition and toPosition are indexes into the container; rowIndex maps them to
        // activeFields. The new order is saved at once, so the next rebuild keeps it.
        fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, target, toPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, toPosition);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);

            // fieldViews matches container children one to one, so it is swapped by the raw
            // positions, not through rowIndex.
            Collections.swap(fieldViews, fromPosition, toPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        rebuildFields();

        FieldPagerAdapter pagerAdapter = new FieldPagerAdapter();
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            // The cast requires the root view's context to be the Calculator activity.
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(pagerAdapter);

        WebView desctiptionWebView = (WebView) rootView.findViewById(R.id.tool_description_webview);

        desctiptionWebView.getSettings().setBuiltInZoomControls(true);
        desctiptionWebView.getSettings().setDisplayZoomControls(false);

        desctiptionWebView.getSettings().setJavaScriptEnabled(true);

        desctiptionWebView.setWebChromeClient(new WebChromeClient());
        desctiptionWebView.setWebViewClient(new WebViewClient());

        // For this tool this loads descriptions/convert_common_volume.html from the app assets.
        desctiptionWebView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");

        // Downloads started inside the description are handed to another app through an
        // ACTION_VIEW intent on the URL.
        desctiptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Pages the two views already in the layout: the calculator page and the description page.
     */
    class FieldPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private String[] titles = new String[]{
                VolumeConverterFragment.this.getResources().getString(R.string.settings_calculator),
                VolumeConverterFragment.this.getResources().getString(R.string.progcalc_description)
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
            // Returns existing views from the layout instead of inflating or adding any; a
            // position other than 0 or 1 throws.
            switch (position) {
                case 0: {
                    return rootView.findViewById(R.id.tool_viewpager_1);
                }

                case 1: {
                    return rootView.findViewById(R.id.tool_viewpager_2);
                }

                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return (view == o);
        }
    }
}
