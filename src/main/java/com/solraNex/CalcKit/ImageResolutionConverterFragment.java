/*
 * Builds a resolution converter in which each visible unit field is computed from one base field
 * in dots per millimetre, and the base field carries one back-conversion formula per visible
 * field. rebuildFields reads the stored field order, or the defaults, and inflates one row per
 * defined key. It registers every row and the base field with a fresh CalcFieldManager.
 * duplicateTool writes the same wiring as JSON for a custom calculator, and shareResult turns the
 * rows into text. activeFields is shared by the swap listener, the edit screen and both builders,
 * and onCreateView must fill fieldDefinitions and fieldsContainer before its first call to
 * rebuildFields.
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
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

//Convert: Image resolution

public class ImageResolutionConverterFragment extends Fragment {

    /* Views */
    private View rootView;
    /**
     * Drag-sortable parent of the unit rows; its child order matches fieldViews, and the swap
     * listener maps child positions back to activeFields.
     */
    private DragLinearLayout fieldsContainer;
    /**
     * Input boxes of the current rows, cleared and refilled in row order on each rebuild.
     */
    private ArrayList<EditText> inputs = new ArrayList<EditText>();
    /**
     * Row views in on-screen order; shareResult walks it, and the swap listener swaps its entries
     * so the shared text follows a drag.
     */
    private ArrayList<View> fieldViews = new ArrayList<View>();

    /* Logic */
    private CalcFieldManager fieldManager;

    /* Field Order */
    private String[] variableIds = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    //Field structure: {title, unit, formula (from base), formula (to base)}
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {{
    }};
    /**
     * Unit keys in display order; null until the first rebuildFields, then either a copy of
     * defaultFields or the list from storage. Keys without a definition keep their index but get
     * no row.
     */
    private ArrayList<String> activeFields;

    /* Tool Configuration */
    private String toolId = "convert_other_imageresolution";
    /**
     * Unit whose label and symbol describe the hidden base field X in a duplicated tool; its
     * formulas are both identity, so X holds dots per millimetre.
     */
    private String defaultUnitKey = "dot_per_millimeter";
    /**
     * Order used when storage holds no saved list for this tool.
     */
    private ArrayList<String> defaultFields = new ArrayList<String>(
            Arrays.asList(
                    "dot_per_meter",
                    "dot_per_millimeter",
                    "dot_per_inch",
                    "pixel_per_inch"
            )
    );



    /**
     * Serialises the layout as a custom calculator: one number field per defined active key with
     * its from-base formula, then a hidden field X whose formula list holds each field's to-base
     * formula written in that field's letter. For the defaults this gives fields A to D and X with
     * formulas A / 1000, B, C / 25.4 and D / 25.4. The title is the navbar text and the id a
     * random UUID, so each duplicate is distinct; any exception only shows a toast.
     */
    private void duplicateTool() {
        try {
            JSONObject newTool = new JSONObject();

            JSONArray calculatorFieldOrder = new JSONArray();
            // Sized to all active keys, though at most 20 are filled; slots for skipped keys stay
            // null.
            String[] proportionalFormulas = new String[activeFields.size()];
            // The cap of 20 equals the number of letters in variableIds, so variableIds[i] stays
            // inside the array.
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (fieldDefinitions.containsKey(activeFields.get(i))) {
                    //Get field configuration
                    ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));

                    //Set variable formulas
                    proportionalFormulas[i] = fieldDefinition.get(3).replace("X", variableIds[i]);

                    JSONObject fieldClient = new JSONObject();
                    fieldClient.put("type", "number");
                    fieldClient.put("id", variableIds[i]);
                    fieldClient.put("label", fieldDefinition.get(0));
                    fieldClient.put("units", fieldDefinition.get(1));
                    fieldClient.put("formulas", new JSONArray(new String[]{fieldDefinition.get(2)}));
                    calculatorFieldOrder.put(fieldClient);
                }
            }

            //Set base unit formula (X)
            if (fieldDefinitions.containsKey(defaultUnitKey)) {
                //Get field configuration
                ArrayList<String> fieldDefinition = fieldDefinitions.get(defaultUnitKey);

                JSONObject fieldClient = new JSONObject();
                fieldClient.put("type", "number");
                // The base always takes the id X, the placeholder every definition's formulas are
                // written in.
                fieldClient.put("id", "X");
                fieldClient.put("label", fieldDefinition.get(0));
                fieldClient.put("units", fieldDefinition.get(1));
                fieldClient.put("formulas", new JSONArray(proportionalFormulas));
                fieldClient.put("is_hidden", true);
                calculatorFieldOrder.put(fieldClient);
            }

            // Reads the hosting activity's navbar title; if the fragment has no activity the
            // resulting exception lands in the catch and shows the toast.
            newTool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            newTool.put("calculator", calculatorFieldOrder);
            newTool.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(newTool.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text: the tool title in upper case, a blank line, then one "label = value unit"
     * line per row in fieldViews order. The unit comes from the input hint, which rebuildFields
     * set to the unit symbol. An empty value drops the unit, so a row holding 300 reads "<label> =
     * 300 dpi" and an empty one "<label> = ".
     */
    private void shareResult() {
        try {
            ArrayList<String> output = new ArrayList<String>();
            String toolTitle = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString();

            output.add(toolTitle.toUpperCase());
            output.add("");
            for (View fieldView: fieldViews) {
                String fieldValue = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
                String fieldTitle = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();

                output.add(fieldTitle + " = " + fieldValue + (
                        fieldValue.equals("") ? "" : " " + fieldUnit
                ));
            }

            // Every line, the last included, gets a trailing newline.
            StringBuilder finalOutput = new StringBuilder();
            for (String line: output) {
                finalOutput.append(line).append("\n");
            }

            ((Calculator) getActivity()).shareText(finalOutput.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tears down and recreates every row and the field manager from the saved order; called once
     * from onCreateView and again when the edit screen returns.
     */
    private void rebuildFields() {
        //Clear fields
        fieldsContainer.removeAllViews();

        //Load active fields
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Cloned so later swaps on activeFields do not reorder defaultFields itself.
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            // Swaps change this list in place before it is written back with putStringList.
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context ctx = rootView.getContext();
        // The base input lives in the root layout and survives rebuilds, unlike the rows; the old
        // manager's watcher is removed so base edits stop reaching a manager whose rows were
        // discarded.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        // A new manager per rebuild, so no field of the previous layout is kept.
        fieldManager = new CalcFieldManager(ctx);
        inputs.clear();

        //Formulas of the base field
        String[] proportionalFormulas = new String[activeFields.size()];

        fieldViews = new ArrayList<View>();
        // The letter comes from the index in activeFields, not the row count: if the second key
        // has no definition, the third defined unit is still C and B goes unused.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (fieldDefinitions.containsKey(activeFields.get(i))) {

                //Get variable specifications
                ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));
                String fieldId = variableIds[i];
                String fieldTitle = fieldDefinition.get(0);
                String fieldUnit = fieldDefinition.get(1);
                String fieldOtherFormula = fieldDefinition.get(2);
                // Rewrites the to-base formula in this field's letter, so "X / 25.4" for
                // dot_per_inch at index 2 becomes "C / 25.4".
                String fieldThisFormula = fieldDefinition.get(3).replace("X", fieldId);

                //Generate variable field
                View fieldViewTemp = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) fieldViewTemp.findViewById(R.id.field_name)).setText(fieldTitle);
                ((EditText) fieldViewTemp.findViewById(R.id.field_input)).setHint(fieldUnit);

                //Add to collection of fields
                fieldViews.add(fieldViewTemp);
                inputs.add(fieldViewTemp.findViewById(R.id.field_input));

                //Add field
                fieldsContainer.addView(fieldViewTemp);

                //Append proportional formula
                proportionalFormulas[i] = fieldThisFormula;
                // Each row's only formula derives it from X, so 2 dpmm in the base gives 2 * 25.4
                // = 50.8 in the dot_per_inch row and 2 * 1000 = 2000 in the dot_per_meter row.
                fieldManager.addField(new CalcField(
                        fieldId,
                        (EditText) fieldViewTemp.findViewById(R.id.field_input),
                        new String[]{
                                // Formula from X
                                fieldOtherFormula
                        }
                ));
            }
        }

        //Add universal proportional field
        fieldManager.addField(new CalcField(
                "X",
                (EditText) rootView.findViewById(R.id.converter_base_field),
                proportionalFormulas
        ));

        //Set listeners
        for (CalcField field: fieldManager.getFields()) {
            // Listeners are attached only after every field, the base included, has been added, so
            // all of them come from the same new manager.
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

        //Enable touch for swapping
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View container = fieldsContainer.getChildAt(i);
            // Passing the row as its own handle lets a drag start anywhere on the row.
            fieldsContainer.setViewDraggable(container, container);
        }

        //Clear button
        View clearBtnView = getActivity().findViewById(R.id.navbar_default_clear_icon);
        // The clear icon belongs to the activity's navbar, so it is repointed to the current
        // manager on each rebuild.
        clearBtnView.setOnClickListener(fieldManager.clearListener);

        //Refresh field values
        fieldManager.refresh("");
    }

    /**
     * Only delegates; the field order is stored when rows are swapped, not on pause.
     */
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

        // Matches the request code the edit button starts Converter_Variables with; the result
        // code is not checked, so any return from that screen rebuilds the fields from storage.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because rebuildFields, the pager adapter and all the listeners look views
        // up through rootView.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        //Hide keypad
        KeypadController.hideKeypad();

        //Init field object
        fieldDefinitions.put("dot_per_meter", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_dot_per_meter),
                "dpm",
                "X * 1000",
                "X / 1000"
        )));
        // The base unit, identity in both directions. put replaces existing keys, so a recreated
        // view still leaves four definitions.
        fieldDefinitions.put("dot_per_millimeter", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_dot_per_millimeter),
                "dpmm",
                "X",
                "X"
        )));
        // One inch is 25.4 mm, so dpi = dpmm * 25.4, and 300 dpi goes back to 300 / 25.4 ≈ 11.81
        // dpmm.
        fieldDefinitions.put("dot_per_inch", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_dot_per_inch),
                "dpi",
                "X * 25.4",
                "X / 25.4"
        )));
        // Same factors as dot_per_inch, so these two rows always show equal numbers.
        fieldDefinitions.put("pixel_per_inch", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_pixel_per_inch),
                "ppi",
                "X * 25.4",
                "X / 25.4"
        )));

        //Init swappable layout
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        //Edit mode button
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // The edit screen gets the tool id, the whole definitions map (a HashMap, so
            // Serializable) and the current order.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            // The result comes back through onActivityResult under this request code.
            startActivityForResult(intent, 20002);
        });

        //Set share result listener
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        //Set duplicate listener
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateTool());

        //Create tabbed container for calculator and description
        ToolPagerAdapter pagerAdapter = new ToolPagerAdapter();

        //Set scroll view
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));

        // Positions are child indices; rowIndex converts them to activeFields indices, which
        // differ once a key without a definition sits before them. No rebuild follows, so rows
        // keep their letters until the next rebuildFields assigns letters from the saved order.
        fieldsContainer.setOnViewSwapListener((draggedView, startPosition, swappedView, endPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, startPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, endPosition);
            String tmp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, tmp);
            // fieldViews mirrors the children, so it is swapped by child position, not by
            // activeFields index.
            Collections.swap(fieldViews, startPosition, endPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        //Init field order
        rebuildFields();

        //Link viewpager
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            // Tells the hosting activity about the page change; the cast needs the view's context
            // to be the Calculator activity.
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });

        //Set viewpager adapter
        pager.setAdapter(pagerAdapter);

        //Set description webview
        WebView wv = rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom works without on-screen zoom buttons.
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());
        // The description is a bundled asset named after toolId.
        wv.loadUrl("file:///android_asset/descriptions/convert_other_imageresolution.html");

        // Downloads started in the page are handed to whatever app handles ACTION_VIEW for that
        // URL.
        wv.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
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
     * Serves two pages whose views already exist in the inflated layout, so instantiateItem only
     * looks them up and adds nothing to the container.
     */
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Read when the adapter is constructed, so it must be created while the fragment is
         * attached.
         */
        private String[] tabTitles = new String[]{
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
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
                case 0: return ((View) rootView.findViewById(R.id.tool_viewpager_1));
                case 1: return ((View) rootView.findViewById(R.id.tool_viewpager_2));
            }

            // Reached for any position other than 0 or 1.
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity decides the match.
            return view == object;
        }
    }
}
