/*
 * Shows a converter between areal energy units, such as joules per square metre, calories per
 * square centimetre and Btu per square foot, on one ViewPager page beside a bundled HTML
 * description. onCreateView fills fieldDefinitions, wires the buttons and the drag-swap listener,
 * then calls reloadFields. reloadFields builds one CalcField per active unit, plus a hidden base X
 * in joules per square metre, under a new CalcFieldManager. Unit fields are computed from X and X
 * from any unit field, so values convert through the base. activeFields holds the order shared by
 * dragging, storage, duplicateTool and the field editor.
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
import android.webkit.DownloadListener;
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

public class HeatDensityConverterFragment extends Fragment {

    /**
     * Set in onCreateView before reloadFields and the swap listener use it.
     */
    private DragLinearLayout fieldsContainer;
    /**
     * Cleared and refilled with each unit field's input during reloadFields.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Twenty letters without "E"; every loop caps at 20, so fieldLetters[i] stays in range.
     */
    private String[] fieldLetters = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Each value lists the label, the unit suffix, the formula from X and a back-formula whose X
     * is replaced by the field's letter.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>( ) { };

    /**
     * Prefix of the storage key for the saved order, and the id sent to the field editor.
     */
    private String toolId = "convert_heat_density";
    /**
     * Names the definition that describes hidden X in duplicateTool; its formulas are plain "X",
     * so X is measured in J/m².
     */
    private String baseUnit = "joule_per_meter2";
    /**
     * Fallback order used when storage holds no list; it is cloned before use, so swaps leave it
     * unchanged.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
            "joule_per_meter2",
            "calorie_th_per_centimeter2",
            "langley",
            "btu_it_per_foot2",
            "btu_th_per_foot2"
    ));
    /**
     * The key at position i gets fieldLetters[i] as its id in the formulas.
     */
    private ArrayList<String> activeFields;

    private View rootView;
    /**
     * Replaced on each reload; the old instance is only used to detach its watcher from the base
     * field.
     */
    private CalcFieldManager converterAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the content layout
        rootView = inflater.inflate( R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();
        // Captured so the anonymous listener classes below can reach the fragment, since this
        // inside them refers to the listener.
        final HeatDensityConverterFragment fragment = this;

        // Set Values to fieldDefinitions
        this.fieldDefinitions.put("joule_per_meter2", new ArrayList<String>(Arrays.asList(getResources( ).getString(R.string._convert_joule_per_meter2), "J/m\u00B2", "X", "X")));
        // The factor multiplies X to give the unit, and the back-formula divides by it to give X;
        // 41840 J/m² times 0.00002390057361377 is about 1 cal/cm².
        this.fieldDefinitions.put("calorie_th_per_centimeter2", new ArrayList<String>(Arrays.asList(getResources( ).getString(R.string._convert_calorie_th_per_centimeter2), "cal/cm\u00B2", "X * 0.00002390057361377", "X / 0.00002390057361377")));
        // Uses the same factor as calorie_th_per_centimeter2, so the two fields always show equal
        // values.
        this.fieldDefinitions.put("langley", new ArrayList<String>(Arrays.asList(getResources( ).getString(R.string._convert_langley), "Ly", "X * 0.00002390057361377", "X / 0.00002390057361377")));
        // Here 10000 J/m² shows as about 0.8806 Btu/ft², and dividing that by the factor gives
        // back about 10000.
        this.fieldDefinitions.put("btu_it_per_foot2", new ArrayList<String>(Arrays.asList(getResources( ).getString(R.string._convert_btu_it_per_foot2), "Btu/ft\u00B2", "X * 0.00008805509184115", "X / 0.00008805509184115")));
        this.fieldDefinitions.put("btu_th_per_foot2", new ArrayList<String>(Arrays.asList(getResources( ).getString(R.string._convert_btu_th_per_foot2), "Btu/ft\u00B2", "X * 0.00008811401972288", "X / 0.00008811401972288")));

        // Activate Drag and Drop
        this.fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Edit fields button click listener
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to Converter_Variables activity
                Intent intent = new Intent(fragment.rootView.getContext(), Converter_Variables.class);
                // The extras carry the tool id, the definitions map as a Serializable and the
                // current order.
                intent.putExtra("toolId", toolId);
                intent.putExtra("toolFieldsObject", fieldDefinitions);
                intent.putStringArrayListExtra("toolActiveFields", activeFields);
                // 20002 is the code onActivityResult checks before reloading.
                startActivityForResult(intent, 20002);
            }
        });

        // Share Result button click listener
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.shareResult();
            }
        });

        // Duplicate button click listener
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.duplicateTool();
            }
        });

        this.fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));

        // Drag Listener
        this.fieldsContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int fromPosition, View secondView, int toPosition) {
                // Update the order
                int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, fromPosition);
                int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, toPosition);
                String shifted = fragment.activeFields.get(firstIndex);
                fragment.activeFields.set(firstIndex, fragment.activeFields.get(secondIndex));
                fragment.activeFields.set(secondIndex, shifted);
                Collections.swap(fragment.fieldViews, fromPosition, toPosition);
                // Persisting immediately keeps the new order; the letters in the formulas are
                // reassigned only on the next reload.
                Calculator.storage.putStringList(fragment.toolId+"_fields", fragment.activeFields);
            }
        });

        // Needs fieldDefinitions and fieldsContainer, both of which are set above.
        this.reloadFields();

        // Set Viewpager
        final ConverterTabAdapter tabAdapter = new ConverterTabAdapter();
        ViewPager toolViewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        toolViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int position) {

            }
            // Each selected page is reported to the host, so rootView's context must be a
            // Calculator.
            @Override
            public void onPageSelected(int position) {
                ((Calculator)fragment.rootView.getContext()).onToolPageChanged();
            }
        });
        toolViewPager.setAdapter(tabAdapter);


        // Set up description
        final String description_url = "file:///android_asset/descriptions/convert_heat_density.html";
        WebView webview = ((WebView) rootView.findViewById(R.id.tool_description_webview));
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the bundled asset page.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(description_url);
        // Downloads from the description open through an ACTION_VIEW intent instead of inside the
        // WebView.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                // Open in the browser
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                fragment.startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Returns the two pages that already exist in rootView rather than creating them; the identity
     * check in isViewFromObject ties each page to its view.
     */
    class ConverterTabAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Built when the adapter is created in onCreateView, so resources can be read.
         */
        private String[] tabTitles = new String[] { getResources( ).getString(R.string.settings_calculator), getResources( ).getString(R.string.progcalc_description) };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object objectValue) {
            return view == objectValue;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    break;
            }
            // Reached only for positions other than 0 and 1.
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * The text is the upper-cased title, a blank line and one "label = value unit" line per field
     * in displayed order, each ending in a newline. An empty value prints "label = " with no unit.
     * The unit is read from the hint set in reloadFields. Any failure shows an "Error!" toast.
     */
    private void shareResult() {
        try {
            // Make Calculation String
            ArrayList<String> calculationOutput = new ArrayList<>();
            calculationOutput.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            calculationOutput.add("");

            // Create Result String
            for (View view : this.fieldViews) {
                String fieldInput = ((EditText)view.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView)view.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit = ((EditText)view.findViewById(R.id.field_input)).getHint().toString();
                calculationOutput.add(fieldName + " = " + fieldInput + (fieldInput.equals("")?"":" "+fieldUnit));
            }

            String output = "";
            for (String i : calculationOutput) {
                output += i + "\n";
            }
            ((Calculator)getActivity()).shareText(output);

        } catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serializes the converter as custom calculator JSON: one number field per defined active unit
     * with its from-X formula, then hidden X with all the back-formulas, a title taken from the
     * nav bar and a random UUID. Any exception shows an "Error!" toast and nothing is added.
     */
    private void duplicateTool() {
        try {
            JSONObject storeObject = new JSONObject();

            // Make new calculator object
            JSONArray calculator = new JSONArray();

            // Make temp constant fields
            String[] tempConstantFields = new String[this.activeFields.size()];

            // Make convert fields
            for (int i = 0; i < Math.min(20, this.activeFields.size()); i++) {
                // Only defined keys produce a field, but letters follow list position, so a
                // skipped key leaves an unused letter and a null back-formula.
                if (this.fieldDefinitions.containsKey(this.activeFields.get(i))) {
                    ArrayList<String> fieldObject = this.fieldDefinitions.get(this.activeFields.get(i));

                    // Modify temp constant fields
                    tempConstantFields[i] = fieldObject.get(3).replace("X", this.fieldLetters[i]);

                    // Make object
                    JSONObject calculatorObject = new JSONObject();
                    calculatorObject.put("type", "number");
                    calculatorObject.put("id", this.fieldLetters[i]);
                    calculatorObject.put("label", fieldObject.get(0));
                    calculatorObject.put("units", fieldObject.get(1));

                    // Make formulas
                    JSONArray fieldFormulas = new JSONArray(new String[]{fieldObject.get(2)});
                    // A visible field holds one formula, which computes its value from X.
                    calculatorObject.put("formulas", fieldFormulas);

                    // Store in array
                    calculator.put(calculatorObject);
                }
            }

            // Make hidden field
            if (this.fieldDefinitions.containsKey(this.baseUnit)) {
                ArrayList<String> fieldObject = this.fieldDefinitions.get(this.baseUnit);

                // Make object
                JSONObject calculatorObject = new JSONObject();
                calculatorObject.put("type", "number");
                calculatorObject.put("id", "X");
                calculatorObject.put("label", fieldObject.get(0));
                calculatorObject.put("units", fieldObject.get(1));

                // Make formulas
                JSONArray fieldFormulas = new JSONArray(tempConstantFields);
                // X carries every back-formula, for example "B / 0.00002390057361377" for the unit
                // at index 1, so any field can set X.
                calculatorObject.put("formulas", fieldFormulas);
                // Flags X as hidden in the copy.
                calculatorObject.put("is_hidden", true);

                // Store in array
                calculator.put(calculatorObject);
            }

            // Set Title and Calculator Object
            storeObject.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            storeObject.put("calculator", calculator);
            // A fresh UUID keeps repeated duplicates distinct.
            storeObject.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(storeObject.toString());
        } catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recreates all unit fields from the stored order. It runs once from onCreateView and again
     * when the editor returns, and needs fieldDefinitions and fieldsContainer to be set.
     */
    private void reloadFields() {
        // Reset the selected fields
        this.fieldsContainer.removeAllViews();

        // Init Active Fields
        if (Calculator.storage.getStringList(this.toolId+"_fields").size() == 0) {
            this.activeFields = (ArrayList<String>)this.defaultFields.clone();
        } else {
            // A stored list takes precedence over the default whenever it has at least one entry.
            this.activeFields = Calculator.storage.getStringList(this.toolId+"_fields");
        }

        // Initialize Converter
        final Context context = this.rootView.getContext();
        // The base field survives reloads, so the old manager's watcher is removed first;
        // otherwise it would keep reacting to edits of X.
        if (this.converterAdapter != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(this.converterAdapter.inputWatcher);
        }
        this.converterAdapter = new CalcFieldManager(context);
        inputFields.clear();

        // Same length as activeFields; indexes skipped below stay null.
        String[] tempConstantFields = new String[this.activeFields.size()];
        this.fieldViews = new ArrayList<>();

        // Add fields
        for (int i = 0; i < Math.min(20, this.activeFields.size()); i++) {
            if (this.fieldDefinitions.containsKey(this.activeFields.get(i))) {
                // Read Values
                ArrayList<String> fieldOptions = this.fieldDefinitions.get(this.activeFields.get(i));
                String fieldLetter = this.fieldLetters[i];
                String fieldLabel = fieldOptions.get(0);
                String fieldUnit = fieldOptions.get(1);
                String fieldFormula = fieldOptions.get(2);
                // Its X placeholder is replaced by this field's letter next, so "X /
                // 0.00008805509184115" at index 3 becomes "D / 0.00008805509184115".
                String tempConstantField = fieldOptions.get(3);

                // Extend temp constant fields
                tempConstantFields[i] = tempConstantField.replace("X", fieldLetter);

                // Add a quantity field for the convert
                final View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, this.fieldsContainer, false);
                ((TextView) field.findViewById(R.id.field_name)).setText(fieldLabel);
                ((EditText) field.findViewById(R.id.field_input)).setHint(fieldUnit);
                this.fieldViews.add(field);
                // Kept in the same order as fieldViews, one entry per visible unit.
                this.inputFields.add((EditText)field.findViewById(R.id.field_input));

                // Add to container
                this.fieldsContainer.addView(field);

                // Add a converter field item
                this.converterAdapter.addField(new CalcField(fieldLetter, (EditText) field.findViewById(R.id.field_input), new String[]{fieldFormula}));
            }
        }

        // Add reference field to converter
        this.converterAdapter.addField(new CalcField("X", (EditText)this.rootView.findViewById(R.id.converter_base_field), tempConstantFields));

        // Modify Additional Handlers
        for (CalcField converterField : this.converterAdapter.getFields()) {
            // Number fields get copy, input watching and keypad focus, plus the unit spinner
            // listener when they have units; non-number choice fields get only the choice
            // listener.
            if (converterField.isNumber()) {
                converterField.getEditText().setOnLongClickListener(this.converterAdapter.copyListener);
                converterField.getEditText().addTextChangedListener(this.converterAdapter.inputWatcher);
                converterField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (converterField.hasUnits()) {
                    converterField.getUnitSpinner().setOnItemSelectedListener(this.converterAdapter.unitSelectedListener);
                }
            } else if (converterField.isChoice()) {
                converterField.getChoiceSpinner().setOnItemSelectedListener(this.converterAdapter.choiceSelectedListener);
            }
        }

        // Make each child draggable by itself
        for (int i=0; i<this.fieldsContainer.getChildCount(); i++) {
            // get child
            View child = this.fieldsContainer.getChildAt(i);

            // The row is its own drag handle, so a drag can start anywhere on it.
            this.fieldsContainer.setViewDraggable(child, child);
        }

        // Nav bar clear listener
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(this.converterAdapter.clearListener);

        // Calculate output fields
        this.converterAdapter.refresh("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload Fields
        if (requestCode == 20002) {
            // Any result code triggers the reload, which re-reads the stored order.
            this.reloadFields();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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
    public void onDestroyView() {
        super.onDestroyView();
    }
}
