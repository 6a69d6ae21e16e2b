/*
 * Converts absorbed-dose units through a base field X that holds the value in gray.
 * fieldDefinitions maps each unit key to a label, a symbol, a forward formula from X and a reverse
 * formula back to X. The ordered list of active keys comes from storage or a default list and
 * decides which rows exist and which letter each row gets. rebuildFields turns that list into
 * draggable rows with a fresh CalcFieldManager, at creation and whenever the field editor returns;
 * dragging rows swaps keys in the list and saves it. Share reads the rows, and duplicate reuses
 * the same definitions.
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

public class AbsorbedDoseConverterFragment extends Fragment {
    /**
     * Inputs of the current rows, cleared and refilled on each rebuild.
     */
    private ArrayList<EditText> fieldInputs = new ArrayList<>();
    /**
     * Row views in screen order; shareResult walks this list, and the swap listener keeps it in
     * step after a drag.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * The key at list index j gets fieldLetters[j], so this array also caps the rows at 20; "X" is
     * reserved for the base field.
     */
    private String[] fieldLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Filled in onCreateView because the labels come from string resources. Each entry is [label,
     * symbol, forward, reverse]. Forward turns the gray value X into the unit and reverse turns it
     * back, so 5 Gy gives 5 * 0.001 = 0.005 kGy and 0.005 kGy gives 0.005 / 0.001 = 5 Gy.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {{
        // [label, units, forward formula, reverse formula]
    }};
    /**
     * Passed to the field editor and used as the prefix of the storage key toolId + "_fields" that
     * holds the saved order.
     */
    private String toolId = "convert_radiation_absorbed";
    private DragLinearLayout fieldsContainer;
    private android.view.View rootView;
    /**
     * Its label and symbol describe the hidden X field in a duplicated calculator; if it is not a
     * key of fieldDefinitions, that field is left out.
     */
    private String baseUnit = "gray";
    /**
     * Order used when nothing is saved; rebuildFields works on a clone, so swaps never change this
     * list.
     */
    private ArrayList<String> defaultFieldList = new ArrayList<>(Arrays.asList(new String[]{"petagray", "teragray", "gigagray", "megagray", "kilogray", "gray", "milligray", "microgray", "nanogray", "picogray", "femtogray", "rad", "millirad", "joule_per_kilogram", "joule_per_gram", "joule_per_milligram"}));
    /**
     * Unit keys in row order, replaced on each rebuild and saved after each drag.
     */
    private ArrayList<String> activeFields;
    /**
     * Kept so the next rebuild can detach this manager's watcher from the base field; null before
     * the first rebuild.
     */
    private CalcFieldManager fieldManager;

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
        // 20002 matches the code passed to startActivityForResult for the field editor. Rows are
        // rebuilt from storage whatever the result code, so a cancelled edit redraws the same
        // list.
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
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        fieldDefinitions.put("petagray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_petagray), "PGy", "X * 0.000000000000001", "X / 0.000000000000001"})));
        fieldDefinitions.put("teragray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_teragray), "TGy", "X * 0.000000000001", "X / 0.000000000001"})));
        fieldDefinitions.put("gigagray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_gigagray), "GGy", "X * 0.000000001", "X / 0.000000001"})));
        fieldDefinitions.put("megagray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_megagray), "MGy", "X * 0.000001", "X / 0.000001"})));
        fieldDefinitions.put("kilogray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_kilogray), "kGy", "X * 0.001", "X / 0.001"})));
        fieldDefinitions.put("gray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_gray), "Gy", "X", "X"})));
        fieldDefinitions.put("milligray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_milligray), "mGy", "X * 1000", "X / 1000"})));
        fieldDefinitions.put("microgray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_microgray), "μGy", "X * 1000000", "X / 1000000"})));
        fieldDefinitions.put("nanogray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_nanogray), "nGy", "X * 1000000000", "X / 1000000000"})));
        fieldDefinitions.put("picogray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_picogray), "pGy", "X * 1000000000000", "X / 1000000000000"})));
        fieldDefinitions.put("femtogray",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_femtogray), "fGy", "X * 1000000000000000", "X / 1000000000000000"})));
        // 1 Gy is 100 rad, so rad multiplies X by 100 and millirad by 100000.
        fieldDefinitions.put("rad",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_rad), "rad", "X * 100", "X / 100"})));
        fieldDefinitions.put("millirad",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_millirad), "mrad", "X * 100000", "X / 100000"})));
        // 1 J/kg equals 1 Gy, so both formulas leave X unchanged, as for gray.
        fieldDefinitions.put("joule_per_kilogram",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_joule_per_kilogram), "J/kg", "X", "X"})));
        fieldDefinitions.put("joule_per_gram",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_joule_per_gram), "J/g", "X * 0.001", "X / 0.001"})));
        fieldDefinitions.put("joule_per_milligram",        new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_joule_per_milligram), "J/mg", "X * 0.000001", "X / 0.000001"})));

        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        rootView.findViewById(R.id.btn_editfields).setOnClickListener((final View v) -> {
            Intent fieldsEditorIntent = new Intent(rootView.getContext(), Converter_Variables.class);
            fieldsEditorIntent.putExtra("toolId", toolId);
            // The HashMap is Serializable, so the whole definition table travels in the extra
            // together with the current order.
            fieldsEditorIntent.putExtra("toolFieldsObject", fieldDefinitions);
            fieldsEditorIntent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(fieldsEditorIntent, 20002);
        });


        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));

        // On a drag swap, both screen positions are mapped through DragLinearLayout.rowIndex to
        // indices in activeFields, and the keys there trade places. fieldViews swaps at the raw
        // positions, and the new order is saved. Letters and formulas stay with their rows until
        // the next rebuild reassigns them by position.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String tx = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, tx);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Must come after fieldsContainer and fieldDefinitions are set, since rebuildFields reads
        // both.
        rebuildFields();

        ToolPagerAdapter adapter = new ToolPagerAdapter();

        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int i) {}

            // Needs the host to be the Calculator activity, or the cast fails when a page is
            // selected.
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        mViewPager.setAdapter(adapter);

        WebView descriptionWebView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());
        descriptionWebView.loadUrl("file:///android_asset/descriptions/convert_radiation_absorbed" + ".html");
        // Downloads from the description page are handed to an ACTION_VIEW intent for the URL.
        descriptionWebView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds a custom-calculator JSON from the active rows. Each defined key becomes a visible
     * number field with its letter and forward formula, and its reverse formula goes into
     * subfields at the same index. A hidden X field built from baseUnit then carries all of those
     * reverse formulas. The title comes from the nav bar, and a random UUID gives the copy its own
     * id.
     */
    private void duplicateCalculator() {
        try {
            JSONObject mObj = new JSONObject();
            mObj.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            JSONArray mArray = new JSONArray();
            mObj.put("calculator", mArray);
            mObj.put("id", UUID.randomUUID().toString());
            // Sized by the whole list, so slots for skipped keys and for entries past the 20th
            // stay null.
            String[] subfields = new String[activeFields.size()];
            for (int j = 0; j < Math.min(20, activeFields.size()); j++) {
                if (!fieldDefinitions.containsKey(activeFields.get(j))) continue;
                ArrayList<String> field = fieldDefinitions.get(activeFields.get(j));
                // The reverse formula's X becomes this row's letter, so kilogray at index 4 gives
                // the hidden field "F / 0.001".
                subfields[j] = field.get(3).replace("X", fieldLetters[j]);
                JSONObject t = new JSONObject();
                t.put("type", "number");
                t.put("id", fieldLetters[j]);
                t.put("label", field.get(0));
                t.put("units", field.get(1));
                t.put("formulas", new JSONArray(new String[]{
                    field.get(2)
                }));
                mArray.put(t);
            }
            // X is added last, and only when baseUnit has a definition; with "gray" it gets the
            // gray label and "Gy".
            if (fieldDefinitions.containsKey(baseUnit)) {
                ArrayList<String> field = fieldDefinitions.get(baseUnit);
                JSONObject t = new JSONObject();
                t.put("type", "number");
                t.put("id", "X");
                t.put("label", field.get(0));
                t.put("units", field.get(1));
                t.put("formulas", new JSONArray(subfields));
                t.put("is_hidden", true);
                mArray.put(t);
            }

            ((Calculator) getActivity()).addCustomCalculator(mObj.toString());
             
        } catch (Exception e) { 
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }; 

    /**
     * Shares the uppercased title, a blank line and one "label = value symbol" line per row in
     * screen order, taking the symbol from the input's hint. An empty value gets no symbol, and
     * any exception shows an "Error!" toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> lines = new ArrayList<>();
            lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");
            for (View field : fieldViews) {
                String fieldValue = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String fieldSpec = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                lines.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : (" " + fieldSpec)));
            }
            String allLines = "";
            for (String resLine : lines) {
                allLines += resLine + "\n";
            }
            ((Calculator) getActivity()).shareText(allLines);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Recreates the rows and the manager from the saved order. It runs from onCreateView and again
     * after the field editor returns.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty saved list counts as nothing saved; the clone keeps later swaps from editing
        // defaultFieldList.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0){
            activeFields = (ArrayList<String>) defaultFieldList.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context context = rootView.getContext();
        // The base field lives outside fieldsContainer and survives rebuilds, so the old manager's
        // watcher is removed first. Without this, each rebuild would leave one more watcher
        // feeding a discarded manager.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldInputs.clear();
        fieldManager = new CalcFieldManager(context);
        // Indexed by list position j, so a key missing from fieldDefinitions leaves its letter
        // unused and its slot null rather than shifting the letters of later rows.
        String[] subfields = new String[activeFields.size()];
        fieldViews = new ArrayList<View>();
        for (int j = 0; j < Math.min(20, activeFields.size()); j++) {
            if (!fieldDefinitions.containsKey(activeFields.get(j))) continue;
            ArrayList<String> field = fieldDefinitions.get(activeFields.get(j));
            String letter = fieldLetters[j];
            String label = field.get(0);
            String spec = field.get(1);
            String forwardFormula = field.get(2);
            String backwardFormula = field.get(3).replace("X", letter);
           
            
            // Inflated against fieldsContainer for layout params but not attached; addView below
            // attaches it.
            View unique_field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
            
            ((TextView) unique_field.findViewById(R.id.field_name)).setText(label);
            ((EditText) unique_field.findViewById(R.id.field_input)).setHint(spec);

            fieldViews.add(unique_field);
            fieldInputs.add(((EditText) unique_field.findViewById(R.id.field_input)));
            fieldsContainer.addView(unique_field); 
            subfields[j] = backwardFormula;
            // A row's only formula reads X, so every row is computed from the gray value.
            fieldManager.addField(new CalcField(letter, ((EditText) unique_field.findViewById(R.id.field_input)), new String[] {
                forwardFormula
            }));
        }
        // Added after all rows, X takes every reverse formula, so a value typed in any row can be
        // turned back into gray; with the default list its first formula is "A /
        // 0.000000000000001" from petagray.
        fieldManager.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), subfields));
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

        // Each row serves as its own drag handle; this runs after all rows are added so every
        // child is covered.
        for (int k = 0; k < fieldsContainer.getChildCount(); k++) {
            View child = fieldsContainer.getChildAt(k);
            fieldsContainer.setViewDraggable(child, child);
        }

        // Rebinds the activity's clear icon to the new manager, replacing the listener that
        // belonged to the discarded one.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        fieldManager.refresh("");
    }

    /**
     * Both pages already exist in rootView, so instantiateItem returns them directly, and
     * isViewFromObject compares identity.
     */
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] titles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(android.view.View collection, int position) {
            // getCount() returns 2, so only positions 0 and 1 are valid.
            if (position != 0 && position != 1) throw new RuntimeException("Invalid Tab Position");
            return ((android.view.View) rootView.findViewById((position == 0) ? R.id.tool_viewpager_1 : R.id.tool_viewpager_2));
        }

        @Override
        public boolean isViewFromObject(android.view.View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
