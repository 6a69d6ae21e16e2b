/*
 * Converts a surface tension value between nine units by routing every visible field through a
 * hidden base field X expressed in newtons per meter. rebuildFields reads the saved or default
 * unit order, inflates one row per known unit key and registers it with a fresh CalcFieldManager:
 * each row gets a formula deriving it from X, and X gets one formula per row deriving X back from
 * that row's letter. Dragging rows swaps and persists the order, the edit button opens a field
 * picker whose return triggers another rebuild, and the share and duplicate buttons read the
 * current rows to build plain text or a JSON custom calculator. A two-page ViewPager shows the
 * calculator and an HTML description.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurfaceTensionFragment extends Fragment{
    /**
     * Replaced on every rebuild; the previous instance is kept until then so its input watcher can
     * be detached from the base field.
     */
    private CalcFieldManager fieldManager;

    private View rootView;
    private DragLinearLayout fieldsContainer;

    /**
     * Input boxes of the rows, in creation order; cleared and refilled by rebuildFields.
     */
    private ArrayList<EditText> fieldInputs = new ArrayList<EditText>();
    /**
     * Row views in on-screen order: rebuilt in rebuildFields, swapped on drag, and walked by
     * shareResult so shared text follows the visible order.
     */
    private ArrayList<View> fieldViews = new ArrayList<View>();

    /**
     * Unit keys in display order, either loaded from storage under toolId + "_fields" or copied
     * from defaultFieldKeys, and saved back after every drag swap.
     */
    private ArrayList<String> activeFieldNames;
    // "E" is left out of the field letters
    private String[] fieldLetters = new String[]{"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
    //"tag"               : [_titleString, _unitsString, _formulaFromX, _formulaToX]
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};

    /**
     * Used both as the storage key prefix and as the tool identity passed to the field picker.
     */
    private String toolId = "convert_fluids_surfacetension";
    /**
     * The unit the hidden X field is expressed in; duplicateTool takes the hidden field's label
     * and symbol from this key's definition.
     */
    private String defaultUnitKey = "newton_per_meter";
    /**
     * Used only when storage holds no saved order; rebuildFields clones it so later swaps never
     * touch this list.
     */
    private ArrayList<String> defaultFieldKeys = new ArrayList<>(Arrays.asList(
            "kilonewton_per_meter",
            defaultUnitKey,
            "millinewton_per_meter",
            "gram_force_per_centimeter",
            "dyne_per_centimeter",
            "erg_per_centimeter2",
            "erg_per_millimeter2",
            "poundal_per_inch",
            "poundal_force_per_inch"
    ));



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);


        //=========================================
        //=========================================
        // SETUP KEYPAD AND FULL FRAGMENT LAYOUT
        KeypadController.hideKeypad();
        //=========================================


        //=========================================
        // SETUP DEFINITIONS
        fieldDefinitions.put("kilonewton_per_meter",       new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilonewton_per_meter   ), "kN/m",      "X * 0.001",       "X / 0.001"      )));
        // Identity formulas because X itself is already in newtons per meter.
        fieldDefinitions.put("newton_per_meter",           new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_newton_per_meter       ), "N/m",       "X",               "X"              )));
        // Index 2 derives the row from X and index 3 derives X from the row: 0.072 N/m gives 0.072
        // * 1000 = 72 mN/m, and if this key sits third its reverse becomes "C / 1000".
        fieldDefinitions.put("millinewton_per_meter",      new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millinewton_per_meter  ), "mN/m",      "X * 1000",        "X / 1000"       )));
        fieldDefinitions.put("gram_force_per_centimeter",  new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gram_force_per_centimeter), "gf/cm",     "X * 1.019716213", "X / 1.019716213")));
        fieldDefinitions.put("dyne_per_centimeter",        new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_dyne_per_centimeter      ), "dyn/cm",    "X * 1000",        "X / 1000"       )));
        fieldDefinitions.put("erg_per_centimeter2",        new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_erg_per_centimeter2      ), "erg/cm²", "X * 1000",        "X / 1000"       )));
        fieldDefinitions.put("erg_per_millimeter2",        new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_erg_per_millimeter2      ), "erg/mm²", "X * 10",          "X / 10"         )));
        fieldDefinitions.put("poundal_per_inch",           new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_poundal_per_inch         ), "pdl/in",    "X * 0.1837185501","X / 0.1837185501")));
        fieldDefinitions.put("poundal_force_per_inch",     new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_poundal_force_per_inch   ), "lbf/in",   "X * 0.005710147098","X / 0.005710147098")));
        //=========================================


        //=========================================
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);
        // Hands the picker the whole definitions map plus the current order; request code 20002 is
        // the one onActivityResult checks before rebuilding.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId"          , toolId          );
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFieldNames);
            startActivityForResult(intent, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> {
            duplicateTool();
        });
        //=========================================


        //=========================================
        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Drag positions are row positions in the container; they are mapped to indices in
        // activeFieldNames through DragLinearLayout.rowIndex, while fieldViews is swapped by raw
        // position because it holds exactly one entry per shown row.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFieldNames, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFieldNames, fieldDefinitions, secondPosition);
            Collections.swap(activeFieldNames, firstIndex, secondIndex);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Persisting right away means the next rebuildFields, for example after returning from
            // the picker, restores the dragged order.
            Calculator.storage.putStringList(toolId + "_fields", activeFieldNames); //SAVE TOOL STATE
        });
        //=========================================


        //=========================================
        rebuildFields();
        //=========================================




        //=========================================
        //=========================================
        // SETUP VIEW PAGER CONTROLLER
        TabsAdapter tabsAdapter = new TabsAdapter();
        ViewPager m_ViewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // Only page selection matters; the host activity is told whenever the user switches
        // between the calculator and description pages.
        m_ViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        // Set after the listener so the initial page setup also goes through the registered
        // callbacks.
        m_ViewPager.setAdapter(tabsAdapter);

        //=========================================
        //=========================================
        // SETUP DESCRIPTION WEBVIEW
        WebView html = (WebView) rootView.findViewById(R.id.tool_description_webview);
        html.getSettings().setBuiltInZoomControls(true);
        html.getSettings().setDisplayZoomControls(false);
        // The description is a bundled asset page loaded from the app's own files, with JavaScript
        // and pinch zoom enabled but no on-screen zoom buttons.
        html.getSettings().setJavaScriptEnabled(true);
        html.setWebChromeClient(new WebChromeClient());
        html.setWebViewClient(new WebViewClient());
        html.loadUrl("file:///android_asset/descriptions/convert_fluids_surfacetension.html");
        // Downloads started in the description page are not handled by the WebView; their URL is
        // handed to whatever app answers ACTION_VIEW.
        html.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });
        //=========================================


        //return the generated view
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rebuild runs whatever the result code is, so a cancelled picker still reloads the
        // order from storage.
        if (requestCode == 20002) {
            rebuildFields();
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * Exports the current rows as a custom calculator: one visible number field per row plus a
     * hidden X field that ties them together, mirroring what rebuildFields registers.
     */
    private void duplicateTool() {
        try {
            JSONObject ret;
            JSONObject fieldObj;
            ArrayList<String> list;

            String[] xFormulas;

            ret = new JSONObject();
            JSONArray calc = new JSONArray();
            xFormulas = new String[activeFieldNames.size()];
            // The cap matches the twenty entries in fieldLetters, so any active keys past the
            // twentieth get no field and no letter.
            for (int i = 0; i < Math.min(20, activeFieldNames.size()); i++) {
                if(fieldDefinitions.containsKey(activeFieldNames.get(i))) {
                    list = fieldDefinitions.get(activeFieldNames.get(i));
                    // Letters follow list position: the mN/m key at index 2 gets letter C and the
                    // X formula "C / 1000".
                    xFormulas[i] = list.get(3).replace("X", fieldLetters[i]);
                    fieldObj = new JSONObject();
                    fieldObj.put("type", "number");
                    fieldObj.put("id", fieldLetters[i]);
                    fieldObj.put("label", list.get(0));
                    fieldObj.put("units", list.get(1));
                    fieldObj.put("formulas", new JSONArray(new String[]{list.get(2)}));
                    calc.put(fieldObj);
                }
            }
            // The hidden X field collects one reverse formula per row, so editing any row
            // recomputes X and through it every other row.
            if(fieldDefinitions.containsKey(defaultUnitKey)) {
                list = fieldDefinitions.get(defaultUnitKey);
                fieldObj = new JSONObject();
                fieldObj.put("type", "number");
                fieldObj.put("id", "X");
                fieldObj.put("label", list.get(0));
                fieldObj.put("units", list.get(1));
                fieldObj.put("formulas", new JSONArray(xFormulas));
                fieldObj.put("is_hidden", true);
                calc.put(fieldObj);
            }
            ret.put("title"             , ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            ret.put("calculator"        , calc)
            ;
            // A random id keeps every duplicate distinct even when the title and fields are
            // identical.
            ret.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(ret.toString());
        } catch (Exception e) {
            // Any failure, such as a JSON error or a missing title view, ends in this short toast
            // and nothing is added.
            Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds text of the upper-cased title, a blank line, then one "name = value units" line per
     * row; a row with 0.072 typed in gives "... = 0.072 N/m", and an empty row gives just "... = "
     * with no units.
     */
    private void shareResult() {
        try {
            ArrayList<String> tempResult = new ArrayList<String>();
            tempResult.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            tempResult.add("");
            for(View v : fieldViews) {
                String vInput = ((EditText) v.findViewById(R.id.field_input)).getText().toString();
                // The hint doubles as the unit symbol, since rebuildFields sets each input's hint
                // to the unit string.
                tempResult.add(((TextView) v.findViewById(R.id.field_name)).getText().toString() + " = " + vInput + (vInput.equals("")?"":(" "+((EditText) v.findViewById(R.id.field_input)).getHint().toString())) );
            }
            StringBuilder temp = new StringBuilder();
            for(String i : tempResult) {
                temp.append(i).append("\n");
            }
            ((Calculator) getActivity()).shareText(temp.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the rows and the field manager from scratch; it runs at view creation and again
     * after the picker returns, so every registration must start from an empty state.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();
        //
        // Update fieldOrder list
        if(Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Init fieldsOrder
            activeFieldNames = (ArrayList<String>) defaultFieldKeys.clone();
        } else {
            // A non-empty saved list replaces the defaults entirely, including any order set by
            // the picker or by dragging.
            activeFieldNames = Calculator.storage.getStringList(toolId + "_fields");
        }


        //=========================================
        Context context = rootView.getContext();
        // Without this the base field would keep the old manager's watcher and feed edits into
        // fields that no longer exist.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);
        fieldInputs.clear();

        //=========================================
        // PROCESS FIELDS
        String[] xFormulas = new String[activeFieldNames.size()];
        fieldViews = new ArrayList<View>();
        // Keys missing from fieldDefinitions are skipped without a row, but their index still
        // consumes a letter and leaves that xFormulas slot unset.
        for (int i = 0; i < Math.min(20, activeFieldNames.size()); i++) {
            if (fieldDefinitions.containsKey(activeFieldNames.get(i))) {
                ArrayList<String> definition = fieldDefinitions.get(activeFieldNames.get(i));
                // The letter is the variable name used in formulas: this row's own formula reads
                // X, and X's formula for this row reads this letter.
                String token = fieldLetters[i];
                String tokenFullName = definition.get(0);
                String tokenUnits = definition.get(1);
                String formulaToken = definition.get(2);
                String formulaX = definition.get(3).replace("X", token);

                //=========================================
                // INSERT FIELD TO FULL LIST
                View tempView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) tempView.findViewById(R.id.field_name)).setText((tokenFullName));
                ((EditText) tempView.findViewById(R.id.field_input)).setHint(tokenUnits);
                fieldViews.add(tempView);
                fieldInputs.add(tempView.findViewById(R.id.field_input));
                //=========================================

                fieldsContainer.addView(tempView);

                xFormulas[i] = formulaX;
                // Each row field carries a single formula computing it from X.
                fieldManager.addField(new CalcField(token, tempView.findViewById(R.id.field_input), new String[]{formulaToken}));
            }
        }
        // X is registered last, after all rows exist, with the whole array of reverse formulas.
        fieldManager.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), xFormulas));


        //=========================================
        //=========================================
        // SETUP FIELD LISTENERS (COPY ON LONG CLICK, TEXT CHANGES, FOCUS, SPINNERS)
        for (CalcField m : fieldManager.getFields()) {
            // Number fields get copy on long press, recalculation on typing and the math keypad on
            // focus; choice fields only get a selection listener.
            if(m.isNumber()) {
                m.getEditText().setOnLongClickListener(fieldManager.copyListener);
                m.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                m.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(m.hasUnits()){
                    m.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if(m.isChoice()) {
                m.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        //=========================================

        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            // Every row is its own drag handle, so a drag can start anywhere on the row.
            View iView = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(iView, iView);
        }

        //=========================================
        //=========================================
        // SETUP CLEAR BUTTON
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Starts a first calculation pass so the fields reflect their current contents.
        fieldManager.refresh("");
        //=========================================
    }




    /**
     * Serves two pages already present in the inflated layout instead of creating views; getCount
     * is taken from the number of titles.
     */
    class TabsAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] tabTitles = new String[2];

        public TabsAdapter() {
            tabTitles[0] = getResources().getString(R.string.settings_calculator);
            tabTitles[1] = getResources().getString(R.string.progcalc_description);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Returns the existing child view for each page; any position other than 0 or 1 is
            // treated as an error.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public CharSequence getPageTitle(int position) { return tabTitles[position]; }

        /**
         * Works because instantiateItem returns the page view itself as the key object.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }
    }

}
