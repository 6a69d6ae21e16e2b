/*
 * Shows a flow-rate converter: one editable row per selected unit plus a base field in cubic
 * metres per second, all registered with a CalcFieldManager through formulas that link each row to
 * the base. onCreateView fills unitTable, wires the buttons, drag handling, pager and description
 * page, then calls rebuildFields. rebuildFields reads the saved unit order from Calculator.storage
 * and recreates the rows, symbols and formulas. It runs again whenever the field editor returns
 * with request code 20002. Dragging rows swaps entries in activeFieldKeys and fieldViews and saves
 * the order; shareResult turns the row views into text, and duplicateTool writes the same
 * row-and-base layout as JSON.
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

/**
 * Several handlers cast getActivity() or the root view's context to Calculator and use its navbar
 * views, so the hosting activity must be a Calculator.
 */
public class FlowConverterFragment extends Fragment {
    /**
     * Kept so that later callbacks (rebuild, pager, listeners) can look views up after
     * onCreateView returns.
     */
    private View rootView;
    /**
     * EditTexts of the current rows, cleared and refilled by each rebuildFields; the base field is
     * not in it.
     */
    private ArrayList<EditText> inputFields = new ArrayList<EditText>();
    /**
     * Holds the row views, and its child order is the on-screen order in which the swap listener
     * reports positions.
     */
    private DragLinearLayout fieldsContainer;
    /**
     * Row views in display order, exactly one per row added to the container; shareResult walks
     * it, and the swap listener keeps it in step with drags.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Symbol per list position: the key at position g of activeFieldKeys is named fieldSymbols[g],
     * which caps the rows at 20. E and X are absent, and X is the name the base field is
     * registered under.
     */
    private String[] fieldSymbols = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    //Unit key -> [label, units, formula for this unit from the base value X, formula for the base value from this unit ("X" stands for the field's symbol)]
    private HashMap<String, ArrayList<String>> unitTable = new HashMap<String, ArrayList<String>>() {};

    /**
     * Unit keys in display order, either loaded from Calculator.storage under toolId + "_fields"
     * or copied from allUnitKeys; drags change it in place and save it back.
     */
    private ArrayList<String> activeFieldKeys;
    /**
     * Replaced on every rebuild, after its watcher is detached from the base field.
     */
    private CalcFieldManager fieldController;
    /**
     * toolId builds the storage key, the description asset path and the editor extra;
     * defaultUnitKey picks the base unit, whose formulas are both the identity.
     */
    private String toolId = "convert_fluids_flow", defaultUnitKey = "meter3_per_second";
    /**
     * Used when nothing is stored. unitTable also has keys missing here (the UK gallon and the
     * ounce entries), and these appear only if a stored list names them.
     */
    private ArrayList<String> allUnitKeys = new ArrayList<>(Arrays.asList("meter3_per_hour","meter3_per_minute","meter3_per_second","centimeter3_per_minute","centimeter3_per_second","liter_per_minute","liter_per_second","milliliter_per_minute","milliliter_per_second","gallon_us_per_minute","gallon_us_per_second","barrel_us_per_minute","barrel_us_per_second","yard3_per_minute","yard3_per_second","foot3_per_minute","foot3_per_second","inch3_per_minute","inch3_per_second" ));




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the screen once, in an order that matters: unitTable must be filled and
     * fieldsContainer found before rebuildFields runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        //Hide the keyboard if already displayed
        KeypadController.hideKeypad();

        //Fill the unit table
        unitTable.put("meter3_per_hour",          new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_meter3_per_hour),           "m³/h",         "X * 3600",             "X / 3600")));
        // Example of the third and fourth items: m³/h multiplies the base by 3600, so 0.5 m³/s
        // reads 1800 m³/h, and 1800 / 3600 gives 0.5 back.
        unitTable.put("meter3_per_minute",        new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_meter3_per_minute),         "m³/min",       "X * 60",               "X / 60")));
        // The base unit: both formulas are the identity, matching defaultUnitKey.
        unitTable.put("meter3_per_second",        new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_meter3_per_second),         "m³/s",         "X",                    "X")));

        unitTable.put("centimeter3_per_minute",       new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_centimeter3_per_minute),     "cm³/min",      "X * 60000000",         "X / 60000000")));
        unitTable.put("centimeter3_per_second",       new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_centimeter3_per_second),     "cm³/s",        "X * 1000000",          "X / 1000000")));

        unitTable.put("liter_per_minute",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_liter_per_minute),        "l/min",        "X * 60000",            "X / 60000")));
        unitTable.put("liter_per_second",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_liter_per_second),        "l/s",          "X * 1000",             "X / 1000")));

        unitTable.put("milliliter_per_minute",        new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_milliliter_per_minute),       "ml/min",       "X * 60000000",         "X / 60000000")));
        unitTable.put("milliliter_per_second",        new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_milliliter_per_second),       "ml/s",         "X * 1000000",          "X / 1000000")));


        unitTable.put("gallon_us_per_minute",          new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_gallon_us_per_minute),         "gal/min",      "X * 15850.32314149",    "X / 15850.32314149")));
        unitTable.put("gallon_us_per_second",          new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_gallon_us_per_second),         "gal/s",        "X * 264.1720523581",   "X / 264.1720523581")));

        // The UK gallon rows reuse the "gal/min" and "gal/s" hints of the US rows, so only the
        // label tells them apart, both on screen and in shared text.
        unitTable.put("gallon_uk_per_minute",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_gallon_uk_per_minute),        "gal/min",      "X * 13198.15489795",    "X / 13198.15489795")));
        unitTable.put("gallon_uk_per_second",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_gallon_uk_per_second),        "gal/s",        "X * 219.9692482991",   "X / 219.9692482991")));

        unitTable.put("barrel_us_per_minute",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_barrel_us_per_minute),        "bbl/min",      "X * 377.3886462259",    "X / 377.3886462259")));
        unitTable.put("barrel_us_per_second",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_barrel_us_per_second),        "bbl/s",        "X * 6.289810770432",    "X / 6.289810770432")));

        unitTable.put("ounce_per_minute",             new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_ounce_per_minute),       "oz/min",        "X * 2028841.362111",    "X / 2028841.362111")));
        unitTable.put("ounce_per_second",             new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_ounce_per_second),       "oz/s",        "X * 33814.02270184",    "X / 33814.02270184")));

        // As with the gallons, both ounce variants share the "oz/min" and "oz/s" hints.
        unitTable.put("ounce_uk_per_minute",             new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_ounce_uk_per_minute),       "oz/min",        "X * 2111704.652737",    "X / 2111704.652737")));
        unitTable.put("ounce_uk_per_second",             new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_ounce_uk_per_second),       "oz/s",        "X * 35195.07754562",    "X / 35195.07754562")));

        unitTable.put("yard3_per_minute",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_yard3_per_minute),        "yd³/min",      "X * 78.47703715502",   "X / 78.47703715502")));
        unitTable.put("yard3_per_second",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_yard3_per_second),        "yd³/s",        "X * 1.30795061925",    "X / 1.30795061925")));

        unitTable.put("foot3_per_minute",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_foot3_per_minute),        "ft³/min",      "X * 2118.880003185",    "X / 2118.880003185")));
        unitTable.put("foot3_per_second",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_foot3_per_second),        "ft³/s",        "X * 35.31466671976",   "X / 35.31466671976")));

        unitTable.put("inch3_per_minute",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_inch3_per_minute),        "in³/min",      "X * 3661424.645684",    "X / 3661424.645684")));
        unitTable.put("inch3_per_second",         new ArrayList<>(Arrays.asList((String)getResources().getString(R.string._convert_inch3_per_second),        "in³/s",        "X * 61023.74409473",   "X / 61023.74409473")));

        //Set the default fields
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        //Edit fields button
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // The editor gets the full unit table and the current order; its return is handled in
            // onActivityResult under request code 20002.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", unitTable);
            intent.putStringArrayListExtra("toolActiveFields", activeFieldKeys);
            startActivityForResult(intent, 20002);
        });

        //Share result button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            shareResult();
        });

        //Duplicate Button
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> {
            duplicateTool();
        });


        //When the view is dragged inside the draggablelinearlayout
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Container positions count only rows that got a view, while activeFieldKeys may also hold
        // skipped, unrecognised keys. Each position therefore goes through
        // DragLinearLayout.rowIndex before the key list is touched. fieldViews is swapped by raw
        // position because it has one entry per view.
        fieldsContainer.setOnViewSwapListener((draggedView, draggedPosition, replacementView, replacementPosition) -> {
            //swap the elements in the activeFields list;
            int firstIndex = DragLinearLayout.rowIndex(activeFieldKeys, unitTable, draggedPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFieldKeys, unitTable, replacementPosition);
            String tempItem = activeFieldKeys.get(firstIndex);
            activeFieldKeys.set(firstIndex, activeFieldKeys.get(secondIndex));
            activeFieldKeys.set(secondIndex, tempItem);
            Collections.swap(fieldViews, draggedPosition, replacementPosition);
            // Saving at once lets the next rebuildFields restore the dragged order. Until then,
            // each view keeps the symbol and formula it was built with.
            Calculator.storage.putStringList(toolId + "_fields", activeFieldKeys);
        });





        //Create the fields
        rebuildFields();


        //TABLAYOUT AND VIEWPAGER
        ToolPagerAdapter pagerAdapter = new ToolPagerAdapter();
        ViewPager vpPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // Selecting either page notifies the Calculator activity through onToolPageChanged.
        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The adapter only returns views already in the layout, so nothing is inflated when it is
        // set.
        vpPager.setAdapter(pagerAdapter);

        //DRAW THE WEBVIEW AND ALLOW ZOOMING
        WebView wv = (WebView) rootView.findViewById(R.id.tool_description_webview);
        // The description comes from an app asset named after toolId; pinch zoom is on and the
        // on-screen zoom buttons are hidden.
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // Links that start a download are handed to another app through ACTION_VIEW, rather than
        // being fetched inside the WebView.
        wv.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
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
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for 20002 rebuilds, whatever resultCode is. rebuildFields rereads the stored
        // key list, so the returned intent's data is never read.
        if (requestCode == 20002) {
            //The fields were edited
            rebuildFields();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }






    /**
     * Tears down and recreates every row and the field manager from the stored key order. It
     * relies on getActivity() and getLayoutInflater(), so it must run while the fragment is
     * attached.
     */
    private void rebuildFields() {

        //Remove all previosly drawn fields
        fieldsContainer.removeAllViews();

        // An empty stored list means nothing is saved, so the defaults are cloned rather than
        // shared; later in-place swaps then leave allUnitKeys untouched.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFieldKeys = (ArrayList<String>) allUnitKeys.clone();
        } else {
            activeFieldKeys = Calculator.storage.getStringList(toolId + "_fields");
        }

        final Context c = rootView.getContext();    //The context to create layouts in
        // Unlike the row views, the base EditText lives in rootView and survives rebuilds, so the
        // old manager's watcher must come off or it would stay attached alongside the new one.
        if (fieldController != null) {
            ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController = new CalcFieldManager(c);
        inputFields.clear();


        // Slot g holds the formula for the base from the row at list position g, which keeps it
        // aligned with fieldSymbols.
        String formulasToMeters[] = new String[activeFieldKeys.size()];
        fieldViews = new ArrayList<View>();

        //use a Temporary Layout to create and add
        for (int g=0; g<Math.min(20, activeFieldKeys.size()); g++) {

            //Make sure the unit key is a recognised key
            if (unitTable.containsKey(activeFieldKeys.get(g)) == false) {
                // Unknown keys get no row, but g still advances, so later rows keep the symbol of
                // their list position: if the second key is unknown, the third row is still C.
                continue;
            }

            //For ease of code writing
            final String symbol = fieldSymbols[g];
            final String name = unitTable.get(activeFieldKeys.get(g)).get(0);
            final String defaultHint = unitTable.get(activeFieldKeys.get(g)).get(1);
            final String formulaToMeters = unitTable.get(activeFieldKeys.get(g)).get(2);
            // The X placeholder in the fourth item becomes this row's symbol. For
            // liter_per_second, the seventh default key and so symbol H, "X / 1000" becomes "H /
            // 1000".
            final String formulaToUnits = unitTable.get(activeFieldKeys.get(g)).get(3).replace("X", symbol);

            // Inflated with the container as parent for its layout params but not attached;
            // addView below attaches it.
            View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
            ((TextView)field.findViewById(R.id.field_name)).setText(name);
            ((EditText)field.findViewById(R.id.field_input)).setHint(defaultHint);
            fieldViews.add(field);
            inputFields.add(((EditText)field.findViewById(R.id.field_input)));
            fieldsContainer.addView(field);

            //Set the conversion rules
            formulasToMeters[g] = formulaToUnits;
            // The row's own formula is the third item, still written in X, so the row derives from
            // the base. With 5 typed in row H, H / 1000 gives 0.005 m³/s for X, and row A's 0.005
            // * 3600 gives 18 m³/h.
            fieldController.addField(new CalcField(symbol, ((EditText)field.findViewById(R.id.field_input)), new String[]{formulaToMeters}));
        }
        //Set the conversion rules
        fieldController.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), formulasToMeters));

        // The base field X, added just above with every row's formula, is included in fields along
        // with the rows.
        ArrayList<CalcField> fields = fieldController.getFields();

        //set the required listeners to all fields
        for (final CalcField field : fields) {
            // Number fields get the copy, watcher and keypad-focus listeners; choice fields get
            // only a spinner listener, and any other field gets none.
            if (field.isNumber()) {
                /////////////////
                // SET EVENTS  //
                /////////////////
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                //Add the valueChanges listener to the spinner
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }

            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }//END for

        //Make every field draggable
        for (int i=0; i<fieldsContainer.getChildCount(); i++) {
            View v = fieldsContainer.getChildAt(i);
            // Rows are created fresh on each rebuild, so they must be registered as draggable
            // again every time.
            fieldsContainer.setViewDraggable(v, v);
        }

        //Add the clear all event
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);
        // Called last, once every field and listener is in place. The clear icon belongs to the
        // activity and is rebound on each rebuild, so it targets the current manager.
        fieldController.refresh("");
    }//END rebuildFields






    /**
     * Builds the text from what the views show: the navbar title in upper case, a blank line, then
     * one line per row in fieldViews order. Any exception, such as a missing view or a host that
     * is not a Calculator, ends in an "Error!" toast.
     */
    private void shareResult() {
        try {

            ArrayList<String> sb = new ArrayList<>();
            sb.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            sb.add("");

            //format the fields
            for(View v : fieldViews) {
                String fieldVal = ((EditText) v.findViewById(R.id.field_input)).getText().toString();   //Extract the field value
                String fieldName = ((TextView) v.findViewById(R.id.field_name)).getText().toString();   //Extract the field name
                String fieldUnits = ((EditText) v.findViewById(R.id.field_input)).getHint().toString();  //Extract the field's units

                // Units come from the input's hint and are added only when there is a value: a
                // filled l/s row reads "label = 5 l/s", an empty one "label = ".
                sb.add(fieldName + " = " + fieldVal + ((fieldVal.equals("")) ? "" : " " + fieldUnits));
            }


            //Build the entire string
            StringBuilder finalStr = new StringBuilder();
            // Every line ends with a newline, the last one included.
            for (String s : sb) {
                finalStr.append(s).append("\n");
            }

            //Share the results
            ((Calculator) getActivity()).shareText(finalStr.toString());



        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }

    }



        /**
         * Writes the current layout as a JSON calculator definition: number rows with the symbols
         * and formulas rebuildFields would build, then a base item X. It adds the navbar title and
         * a random UUID, and passes the string to Calculator.addCustomCalculator. Any exception
         * shows an "Error!" toast.
         */
        private void duplicateTool() {
        try {
            JSONObject vars = new JSONObject();
            JSONArray field;
            String[] formulas = new String[activeFieldKeys.size()];

            //Add the unit fields
            field = new JSONArray();

            // Same 20-row cap, skip rule and position-based symbols as rebuildFields, so each
            // row's id lines up with its slot in formulas.
            for (int i=0; i<Math.min(20, activeFieldKeys.size()); i++){
                //Only if the selected unit exists
                if (unitTable.containsKey(activeFieldKeys.get(i))) {
                    final ArrayList<String> unitArray = unitTable.get(activeFieldKeys.get(i));
                    formulas[i] = unitArray.get(3).replace("X", fieldSymbols[i]);

                    JSONObject item = new JSONObject();
                    item.put("type", "number");
                    item.put("id", fieldSymbols[i]);
                    item.put("label", unitArray.get(0));
                    item.put("units", unitArray.get(1));
                    // Each row is again computed from X with the third item, for example "X *
                    // 1000" for l/s.
                    item.put("formulas", new JSONArray(new String[]{ unitArray.get(2) }));

                    field.put(item);
                }
            }

            //Default Unit last
            if (unitTable.containsKey(defaultUnitKey)) {

                // The base item takes its label and units from defaultUnitKey (m³/s) and one
                // formula per list position, as the base field does in rebuildFields. It is
                // flagged is_hidden.
                final ArrayList<String> unitArray = unitTable.get(defaultUnitKey);

                JSONObject item = new JSONObject();
                item.put("type", "number");
                item.put("id", "X");
                item.put("label", unitArray.get(0));
                item.put("units", unitArray.get(1));
                item.put("formulas", new JSONArray(formulas));
                item.put("is_hidden", true);

                field.put(item);
            }

            vars.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            vars.put("calculator", field);
            // A fresh random id on each call, so repeated duplicates carry distinct ids.
            vars.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(vars.toString());

            return;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
            return;
        }

    }//END duplicateTool














    /////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //
    //      The PAGER ADAPTER that holds the different forms of display
    //                  (standard result and description)
    //
    //
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Two pages, the calculator and the description, titled from string resources; getCount
         * follows this array's length.
         */
        private String[] pageTitles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};


        @Override
        public int getCount() {
            return pageTitles.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }


        /**
         * Nothing is inflated here: both pages already exist in the fragment's layout, and the
         * matching view is returned, which isViewFromObject then compares by identity.
         */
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


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }





}
