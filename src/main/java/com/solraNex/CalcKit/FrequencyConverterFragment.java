/*
 * Shows a frequency converter built in the same way: every visible unit row is computed from a
 * hidden base value X in hertz, and X is computed back from whichever row is edited. Unit
 * definitions are filled in onCreateView. rebuildFields then turns the active key list, either
 * stored or the defaults, into rows registered with a fresh CalcFieldManager. Drag swaps, the
 * field editor, text sharing and JSON duplication all read or change the same activeFields,
 * fieldViews and fieldDefinitions, so rebuildFields must run before any of them.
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
import android.webkit.WebSettings;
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

public class FrequencyConverterFragment extends Fragment {
    /**
     * Drag-enabled row container; rebuildFields empties and refills it.
     */
    private DragLinearLayout fieldsContainer;
    private View rootView;
    /**
     * Input boxes of the current rows, cleared and refilled by each rebuildFields call.
     */
    private ArrayList<EditText> fieldInputs = new ArrayList<>();

    /**
     * Row views in display order; shareResult reads them, and the swap listener reorders them
     * together with activeFields.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Row i is addressed in formulas by variableNames[i]; because there are 20 names, both loops
     * stop at 20 rows.
     */
    private String[] variableNames = new String[] { "A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U" };
    /**
     * Null until rebuildFields runs; the edit button and the swap listener use this list, so both
     * depend on it being set.
     */
    private ArrayList<String> activeFields;

    private CalcFieldManager fieldManager;

    /**
     * Starts empty and is filled in onCreateView, since reading the labels from resources needs an
     * attached fragment.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {
        {
            // LABEL - UNITS - FORMULA FROM BASE VALUE X - FORMULA FOR BASE VALUE FROM THIS FIELD
        }
    };

    /**
     * Forms the storage key "convert_other_frequency_fields".
     */
    private String toolId = "convert_other_frequency";
    /**
     * The hidden X field takes this unit's label and symbol; hertz uses plain "X" both ways, so X
     * holds hertz.
     */
    private String baseUnit = "hertz";
    /**
     * Default row order when storage holds no list; rebuildFields copies it before use.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
            "gigahertz",
            "megahertz",
            "kilohertz",
            "hertz",
            "revolutions_per_minute",
            "revolutions_per_second",
            "degrees_per_minute",
            "degrees_per_second",
            "radians_per_minute",
            "radians_per_second",
            "rpm"
    ));

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Creates a standalone calculator definition: one number field per known active key with its
     * forward formula, plus a hidden X field whose formula list holds each row's reverse formula
     * with X replaced by that row's variable.
     */
    private void duplicateTool() {
        try {
            JSONObject obj = new JSONObject();
            JSONArray arr = new JSONArray();

            // Indexed by row position like variableNames; positions without a definition leave
            // their slot null.
            String[] referenceTo = new String[activeFields.size()];

            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (this.fieldDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> fieldDefinition = this.fieldDefinitions.get(activeFields.get(i));
                    // Example: degrees_per_second at index 7 gets variable "I", and its reverse
                    // formula "X / 360" becomes "I / 360".
                    referenceTo[i] = fieldDefinition.get(3).replace("X", variableNames[i]);

                    JSONObject firstGen = new JSONObject();
                    firstGen.put("type", "number");
                    firstGen.put("id", variableNames[i]);
                    firstGen.put("label", fieldDefinition.get(0));
                    firstGen.put("units", fieldDefinition.get(1));
                    firstGen.put("formulas", new JSONArray(new String[] { fieldDefinition.get(2) }));

                    arr.put(firstGen);
                }
            }

            // The base field is added only when baseUnit is defined, and it goes after all row
            // fields.
            if (this.fieldDefinitions.containsKey(this.baseUnit)) {
                ArrayList<String> baseUnitDefinition = this.fieldDefinitions.get(this.baseUnit);

                JSONObject secondGen = new JSONObject();
                secondGen.put("type", "number");
                secondGen.put("id", "X");
                secondGen.put("label", baseUnitDefinition.get(0));
                secondGen.put("units", baseUnitDefinition.get(1));
                secondGen.put("formulas", new JSONArray(referenceTo));
                secondGen.put("is_hidden", true);

                arr.put(secondGen);
            }


            // The navbar title becomes the new calculator's title; if the view is missing or any
            // JSON call fails, the catch block shows a toast instead.
            String currentTitle = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString();

            obj.put("title", currentTitle);
            obj.put("calculator", arr);
            obj.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(obj.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the upper-cased title, a blank line, then "label = value symbol" for each row in
     * display order, and passes the joined text to the activity's share method.
     */
    private void shareResult() {
        try {
            ArrayList<String> shareText = new ArrayList<>();
            shareText.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            shareText.add("");

            for (View field : fieldViews) {
                String fieldValue = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String fieldUnits = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();

                // An empty value gets no symbol, so the line ends right after "= ".
                shareText.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : (" " + fieldUnits)));
            }


            StringBuilder sb = new StringBuilder();
            for (String elem : shareText) {
                sb.append(elem).append("\n");
            }

            ((Calculator) getActivity()).shareText(sb.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Discards all rows and the old manager, then builds rows, field registrations and listeners
     * again from the current activeFields.
     */
    private void rebuildFields() {
        this.fieldsContainer.removeAllViews();

        // An empty stored list falls back to a clone of the defaults, so swaps on activeFields
        // never change defaultFields.
        if (Calculator.storage.getStringList(this.toolId + "_fields").size() == 0) {
            this.activeFields = (ArrayList<String>) this.defaultFields.clone();
        } else {
            this.activeFields = Calculator.storage.getStringList(this.toolId + "_fields");
        }

        Context context = rootView.getContext();
        // converter_base_field is not re-inflated, so the previous manager's watcher is taken off
        // it before a new manager is created, leaving only one watcher attached.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);
        fieldInputs.clear();

        String[] referenceTo = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        // Position i picks the variable, so skipping an unknown key leaves a gap in the letters
        // instead of shifting later rows.
        for(int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (this.fieldDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> fieldDefinition = this.fieldDefinitions.get(activeFields.get(i));
                String variableName = this.variableNames[i];
                String fieldTitle = fieldDefinition.get(0);
                String fieldUnits = fieldDefinition.get(1);
                String fieldToBase = fieldDefinition.get(2);
                // Only the reverse formula gets the row's variable; the forward formula keeps X
                // because it reads from the base field.
                String fieldFromBase = fieldDefinition.get(3).replace("X", variableName);

                // attachToRoot is false because the row is added to the container by hand after
                // its label and hint are set.
                View tempconvert_field = this.getLayoutInflater().inflate(R.layout.v4_temp_convert_field, this.fieldsContainer, false);

                TextView field_name = tempconvert_field.findViewById(R.id.field_name);
                field_name.setText(fieldTitle);
                EditText field_input = tempconvert_field.findViewById(R.id.field_input);
                field_input.setHint(fieldUnits);
                fieldViews.add(tempconvert_field);

                fieldInputs.add(tempconvert_field.findViewById(R.id.field_input));
                this.fieldsContainer.addView(tempconvert_field);

                referenceTo[i] = fieldFromBase;
                // Registers the row under its variable with its single forward formula; rows
                // registered here are what the X field's formulas refer to.
                fieldManager.addField(new CalcField(variableName, tempconvert_field.findViewById(R.id.field_input), new String[]{fieldToBase}));
            }
        }
        // X is registered after every row, with one reverse formula per position, so any edited
        // row can update the base value.
        fieldManager.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), referenceTo));

        // The manager's listeners are wired to the views of every registered field, the hidden X
        // field included.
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

        // each field row serves as its own drag handle
        for(int i = 0; i < this.fieldsContainer.getChildCount(); i++) {
            View extracted = this.fieldsContainer.getChildAt(i);
            this.fieldsContainer.setViewDraggable(extracted, extracted);
        }

        // Rebound on each rebuild so that the clear action goes to the manager just created.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        // Called last, after every field and listener is in place.
        fieldManager.refresh("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the editor started with code 20002 rebuilds the rows from storage,
        // whatever the result code.
        if (requestCode == 20002) {
            this.rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // Example: 2 GHz entered gives X = 2 / 0.000000001 = 2,000,000,000 Hz, and the megahertz
        // row then shows X * 0.000001 = 2000 MHz.
        fieldDefinitions.put("gigahertz", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gigahertz), "GHz", "X * 0.000000001", "X / 0.000000001")));
        fieldDefinitions.put("megahertz", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_megahertz), "MHz", "X * 0.000001", "X / 0.000001")));
        fieldDefinitions.put("kilohertz", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilohertz), "kHz", "X * 0.001", "X / 0.001")));
        fieldDefinitions.put("hertz", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_hertz), "Hz", "X", "X")));
        fieldDefinitions.put("revolutions_per_minute", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_revolutions_per_minute), "rev/min", "X * 60", "X / 60")));
        fieldDefinitions.put("revolutions_per_second", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_revolutions_per_second), "rev/s", "X", "X")));
        // 1 Hz is 360 degrees per second, so 21600 = 360 × 60 per minute.
        fieldDefinitions.put("degrees_per_minute", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_degrees_per_minute), "°/min", "X * 21600", "X / 21600")));
        fieldDefinitions.put("degrees_per_second", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_degrees_per_second), "°/s", "X * 360", "X / 360")));
        // The reverse formula divides by 120 and then by pi; for example 120π rad/min gives 1 Hz.
        fieldDefinitions.put("radians_per_minute", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_radians_per_minute), "rad/min", "X * 120 * pi", "X / 120 / pi")));
        fieldDefinitions.put("radians_per_second", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_radians_per_second), "rad/s", "X * 2 * pi", "X / 2 / pi")));
        fieldDefinitions.put("rpm", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_rpm), "RPM", "X * 60", "X / 60")));

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // Hands the editor the tool id, the whole definitions map and the current key order.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);

            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);

            startActivityForResult(intent, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> {
            shareResult();
        });
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> {
            duplicateTool();
        });
        this.fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));

        // Swap positions are container child indices; rowIndex maps them to activeFields.
        this.fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            // Example: swapping the first two rows of the default list moves "megahertz" to index
            // 0 and "gigahertz" to index 1, and that order is saved for the next rebuild.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String gen = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, gen);

            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Needs fieldDefinitions and fieldsContainer, both set just above.
        this.rebuildFields();

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);

        // Each page change is reported to the hosting activity.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setAdapter(tabPagerAdapter);

        // The description page allows JavaScript and pinch zoom, with the on-screen zoom buttons
        // hidden.
        WebView webView = this.rootView.findViewById(R.id.tool_description_webview);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/descriptions/" + "convert_other_frequency" + ".html");

        // Download links are sent out as an ACTION_VIEW intent with the link's URL.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Supplies two existing pages from rootView, so it must be created after rootView is inflated;
     * the tab titles come from resources at construction.
     */
    class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String tabTitles[] = new String[] {
                FrequencyConverterFragment.this.getResources().getString(R.string.settings_calculator),
                FrequencyConverterFragment.this.getResources().getString(R.string.progcalc_description)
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
        public Object instantiateItem(View collection, int position) {

            int resId = 0;
            // Only positions 0 and 1 return a page; any other position reaches the throw.
            switch (position) {
                case 0: return FrequencyConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return FrequencyConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_2);
            }
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are returned as views by instantiateItem, so a view matches only itself.
            return arg0 == arg1;
        }

    }
}
