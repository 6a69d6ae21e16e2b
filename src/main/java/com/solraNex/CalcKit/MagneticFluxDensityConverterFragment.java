/*
 * Drives a unit converter for magnetic flux density: fieldSpecs maps each unit key to a display
 * name, a unit symbol, a formula from the base value X to that unit, and a formula from that unit
 * back to X. refreshFields reads the stored order of active units, or the defaults, and inflates
 * one lettered row per known unit. It registers those rows in a fresh CalcFieldManager, together
 * with a base field X whose formulas are built from every row. Dragging rows swaps keys in
 * selectedFields and saves the order at once, and returning from the field editor rebuilds every
 * row. Share and duplicate both walk the active rows, one into plain text and the other into a
 * JSON calculator definition handed to the host activity, which must be a Calculator because
 * several calls cast to it.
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
 * Every view lookup goes through rootView, so the methods below assume onCreateView has already
 * run.
 */
public class MagneticFluxDensityConverterFragment extends Fragment {

    // Root View
    private View rootView;

    // Field Container
    private DragLinearLayout fieldsContainer;

    // Fields
    private CalcFieldManager fieldManager;
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in container order: refreshFields rebuilds the list, the swap listener reorders
     * it, and shareResult walks it, so shared lines follow the on-screen order.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Twenty letters handed to rows by list position. "E" is absent, and "X" is not among them
     * because it names the hidden base field. The count also caps how many rows are built.
     */
    private String[] fieldLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

    // Active Fields
    private ArrayList<String> selectedFields;

    // All Available Fields
    private HashMap<String, ArrayList<String>> fieldSpecs = new HashMap<String, ArrayList<String>>() {};

    // Tool Data
    private String toolId = "convert_magnetism_density";
    /**
     * Its name and symbol label the hidden base field X in duplicateTool. Its spec has identity
     * formulas, so X holds a value in this unit.
     */
    private String defaultField = "tesla";
    /**
     * Used when nothing is stored for this tool; all eleven keys have specs below. refreshFields
     * clones it, so drag swaps never reorder this list.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("tesla", "weber_per_m2", "weber_per_cm2", "weber_per_in2", "maxwell_per_m2", "maxwell_per_cm2", "maxwell_per_in2", "gauss", "line_per_cm2", "line_per_in2", "gamma"));


    // Create Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One layout holds both the converter rows and the description page. The pager adapter
        // hands out its existing children instead of inflating pages.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // PUT ALL FIELDS IN
        fieldSpecs.put("tesla", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_tesla), "T", "X", "X")));
        // Each spec is [name, symbol, formula from X to this unit, formula from this unit back to
        // X]. Weber per square metre shares tesla's identity pair, so both rows show the same
        // number.
        fieldSpecs.put("weber_per_m2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_weber_per_m2), "Wb/m\u00B2", "X", "X")));
        fieldSpecs.put("weber_per_cm2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_weber_per_cm2), "Wb/cm\u00B2", "X * 0.0001", "X / 0.0001")));
        // Example: X = 2 gives 2 * 0.00064516 = 0.00129032 in this row, and the back formula
        // divides by the same factor to recover 2.
        fieldSpecs.put("weber_per_in2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_weber_per_in2), "Wb/in\u00B2", "X * 0.00064516", "X / 0.00064516")));
        fieldSpecs.put("maxwell_per_m2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_maxwell_per_m2), "Mx/m\u00B2", "X * 100000000", "X / 100000000")));
        fieldSpecs.put("maxwell_per_cm2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_maxwell_per_cm2), "Mx/cm\u00B2", "X * 10000", "X / 10000")));
        fieldSpecs.put("maxwell_per_in2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_maxwell_per_in2), "Mx/in\u00B2", "X * 64516", "X / 64516")));
        // Gauss, maxwell per cm² and line per cm² share the factor 10000, so X = 1 shows 10000 in
        // each of those rows.
        fieldSpecs.put("gauss", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gauss), "G", "X * 10000", "X / 10000")));
        fieldSpecs.put("line_per_cm2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_line_per_cm2), "l/cm\u00B2", "X * 10000", "X / 10000")));
        fieldSpecs.put("line_per_in2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_line_per_in2), "l/in\u00B2", "X * 64516", "X / 64516")));
        // For X = 1 the gamma row shows 1000000000.
        fieldSpecs.put("gamma", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gamma), "\u03B3", "X * 1000000000", "X / 1000000000")));

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // Opens the field editor with the tool id, the whole spec map and the current active keys.
        // Request code 20002 is the code onActivityResult matches before rebuilding rows.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {

            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldSpecs);
            intent.putStringArrayListExtra("toolActiveFields", selectedFields);
            startActivityForResult(intent, 20002);

        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        }));

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duplicateTool();
            }
        }));

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Positions are child indexes in fieldsContainer. rowIndex turns each one into an index in
        // selectedFields using fieldSpecs, and the two keys are swapped there.
        fieldsContainer.setOnViewSwapListener((v, firstPosition, view, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(selectedFields, fieldSpecs, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(selectedFields, fieldSpecs, secondPosition);
            String tmp = selectedFields.get(firstIndex);
            selectedFields.set(firstIndex, selectedFields.get(secondIndex));
            selectedFields.set(secondIndex, tmp);

            // fieldViews is indexed like the container, so it takes the raw positions. Row letters
            // are not reassigned until the next refreshFields.
            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Saving at once makes the next refreshFields build rows in the dragged order. Once
            // something is saved, the stored list is no longer empty and the defaults stop
            // applying.
            Calculator.storage.putStringList(toolId + "_fields", selectedFields);
        });


        // Runs only after the container and its swap listener exist, because it fills that
        // container.
        refreshFields();

        // Tabs
        ToolPagerAdapter toolAdapter = new ToolPagerAdapter();
        ViewPager toolViewPager = rootView.findViewById(R.id.tool_viewpager);
        toolViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            // Any tab change notifies the host, which must be a Calculator for this cast to
            // succeed.
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        toolViewPager.setAdapter(toolAdapter);


        // Load Description
        WebView descriptionWebView = rootView.findViewById(R.id.tool_description_webview);

        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());
        // Loads the bundled page named after toolId, here
        // descriptions/convert_magnetism_density.html.
        descriptionWebView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // Downloads started from the description page are not fetched here; the URL is handed to
        // whatever app handles ACTION_VIEW.
        descriptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {

            Intent i = new Intent(Intent.ACTION_VIEW);

            i.setData(Uri.parse(url));

            startActivity(i);

        });


        // Return root view
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 20002 rebuilds rows whatever resultCode is, so rows always follow the list
        // stored at that moment.
        switch (requestCode) {
            case 20002:
                refreshFields();
                break;
        }

    }


    /**
     * Tears down and recreates every row and the CalcFieldManager. Letters follow list position:
     * with the defaults, tesla is A, weber_per_m2 is B and gamma is L, because E is skipped.
     */
    private void refreshFields() {

        // Clear Layout
        fieldsContainer.removeAllViews();

        // Add Fields
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Cloned so the swap listener's set calls change a copy and defaultFields keeps its
            // order.
            selectedFields = (ArrayList<String>) defaultFields.clone();
        } else {
            selectedFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context rv = rootView.getContext();
        // The base field lives outside the container and survives rebuilds. The old manager's
        // watcher is removed first, or each refresh would stack another watcher on it.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(rv);
        inputFields.clear();
        // Sized to the whole list. Slots for keys without a spec, or past the twentieth, stay
        // null.
        String[] fieldnums = new String[selectedFields.size()];

        fieldViews = new ArrayList<>();

        // The cap of 20 keeps fieldLetters[index] in range.
        for (int index = 0; index < Math.min(20, selectedFields.size()); index++) {
            // A key without a spec is skipped but still uses up its letter, because letters come
            // from the list index.
            if (fieldSpecs.containsKey(selectedFields.get(index))) {

                ArrayList<String> val = fieldSpecs.get(selectedFields.get(index));
                String val_letter = fieldLetters[index];
                String val_name = val.get(0);
                String val_units = val.get(1);
                String val_calculator = val.get(2);
                String val_storage = val.get(3);

                // Rewrites the back formula over this row's letter. For example, weber_per_cm2 at
                // index 2 gives "C / 0.0001". The base field receives all of these.
                fieldnums[index] = val_storage.replace("X", val_letter);

                View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) fieldView.findViewById(R.id.field_name)).setText(val_name);
                ((EditText) fieldView.findViewById(R.id.field_input)).setHint(val_units);
                fieldViews.add(fieldView);
                inputFields.add(fieldView.findViewById(R.id.field_input));
                fieldsContainer.addView(fieldView);

                // Each row is registered under its letter with a single formula written in terms
                // of X.
                fieldManager.addField(new CalcField(val_letter, fieldView.findViewById(R.id.field_input), new String[]{val_calculator}));
            }
        }

        // The base field is registered last, with one back formula per list position, each naming
        // that row's letter.
        fieldManager.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), fieldnums));

        // Attaches the manager's shared listeners to every registered field, the base field
        // included.
        for (CalcField f : fieldManager.getFields()) {
            if (f.isNumber()) {
                f.getEditText().setOnLongClickListener(fieldManager.copyListener);
                f.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (f.hasUnits()) {
                    f.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (f.isChoice()) {
                f.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        for (int index = 0; index < fieldsContainer.getChildCount(); index++) {

            View e = fieldsContainer.getChildAt(index);
            // Each row serves as its own drag handle.
            fieldsContainer.setViewDraggable(e, e);

        }

        // The clear icon sits in the activity's nav bar, outside this fragment's views, so each
        // rebuild rebinds it to the current manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        fieldManager.refresh("");
    }


    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Titles are read from resources when the adapter is built, and their count fixes the page
         * count at two.
         */
        private String[] titles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Returns child views that already exist in rootView, so isViewFromObject can match by
         * identity. Any position other than 0 or 1 throws.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Output is the upper-cased nav bar title, a blank line, then one "name = value symbol" line
     * per row in fieldViews order. For example, a gauss row holding 5 ends "= 5 G", and an empty
     * input leaves out the symbol.
     */
    private void shareResult() {
        try {
            ArrayList<String> t = new ArrayList<String>();

            t.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            t.add("");

            for (View f : fieldViews) {
                String text = ((EditText) f.findViewById(R.id.field_input)).getText().toString();
                String unit = ((TextView) f.findViewById(R.id.field_name)).getText().toString();
                // The hint carries the unit symbol that refreshFields set.
                String type = ((EditText) f.findViewById(R.id.field_input)).getHint().toString();

                t.add(unit + " = " + text + (text.equals("") ? "" : (" " + type)));
            }


            StringBuilder output = new StringBuilder();
            for (String s : t) {
                output.append(s).append("\n");
            }

            ((Calculator) getActivity()).shareText(output.toString());

        } catch (Exception e) {
            // Any failure, including a host that is not a Calculator, ends in a short toast, and
            // nothing is shared.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a JSON calculator from the active rows: one number field per known key with its
     * letter, label, symbol and X-based formula, then a hidden field X holding the collected back
     * formulas.
     */
    private void duplicateTool() {
        try {
            JSONObject output = new JSONObject();

            JSONArray saveobj = new JSONArray();

            // Filled exactly as in refreshFields, so the copy's X formulas name the same letters
            // as its rows.
            String[] fieldnums = new String[selectedFields.size()];
            for (
                    int index = 0; index < Math.min(20, selectedFields.size());
                    index++) {

                if (fieldSpecs.containsKey(selectedFields.get(index))) {

                    ArrayList<String> val = fieldSpecs.get(selectedFields.get(index));

                    String val_letter = fieldLetters[index];
                    String val_name = val.get(0);
                    String val_units = val.get(1);
                    String val_calculator = val.get(2);
                    String val_storage = val.get(3);

                    fieldnums[index] = val_storage.replace("X", val_letter);

                    JSONObject obj = new JSONObject();
                    obj.put("type", "number");
                    obj.put("id", val_letter);
                    obj.put("label", val_name);
                    obj.put("units", val_units);
                    obj.put("formulas", new JSONArray(new String[]{val_calculator}));

                    saveobj.put(obj);
                }
            }

            // Add base field
            if (fieldSpecs.containsKey(defaultField)) {

                // Skipped entirely when defaultField has no spec, leaving the copy without an X
                // field.
                ArrayList<String> val = fieldSpecs.get(defaultField);

                String val_letter = "X";
                String val_name = val.get(0);
                String val_units = val.get(1);

                JSONObject obj = new JSONObject();
                obj.put("type", "number");
                obj.put("id", val_letter);
                obj.put("label", val_name);
                obj.put("units", val_units);
                obj.put("formulas", new JSONArray(fieldnums));
                obj.put("is_hidden", true);

                saveobj.put(obj);
            }


            output.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            output.put("calculator", saveobj);
            // A fresh UUID on each call, so duplicating twice yields two distinct ids.
            output.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(output.toString());

        } catch (Exception e) {
            // A JSON or cast failure only shows a toast, and no calculator is added.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * These lifecycle overrides only call through to Fragment; all setup lives in onCreateView.
     */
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
