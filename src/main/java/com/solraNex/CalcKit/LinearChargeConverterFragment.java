/*
 * Converts a linear charge density between coulomb and abcoulomb units per meter, centimeter and
 * inch, shown as a list of input rows beside a description tab. onCreateView fills fieldConfigs,
 * wires the buttons and the drag-swap listener, then calls loadFields. loadFields builds one
 * visible row per configured active key plus a hidden base field "X" inside a CalcFieldManager:
 * each row's formula is written in terms of X, and X holds the matching inverse formula for every
 * row. The order of active keys is kept in Calculator.storage under toolId + "_fields"; it is
 * rewritten after each drag swap and read again whenever the edit-fields activity returns.
 * shareResult and duplicateResult read the same rows and configs to export plain text or a custom
 * calculator JSON.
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
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinearChargeConverterFragment extends Fragment {

    /**
     * Inflated layout that holds the base field, the container and the pager; loadFields and the
     * pager adapter look views up through it, so it must be set before either runs.
     */
    private View rootView;

    // Fields
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Rows kept in the same order as the container's children, so the shared text follows what is
     * on screen; it is reordered together with activeFields on every drag swap.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();

    // Letters for the coresponding fields
    private String[] fieldLetters = {"A", "B", "C", "D", // 4 Fields
            "F", "G", "H", "I", "J", "K", "L", "M", "N", // 9 Fields
            "O", "P", "Q", "R", "S", "T", "U"}; // 7/20 Fields

    // Layout where the fields are used
    private DragLinearLayout fieldsContainer;

    /**
     * Replaced on every loadFields call; the previous instance is kept only long enough to remove
     * its watcher from the base field, which survives reloads.
     */
    private CalcFieldManager fieldController;

    // Tool id
    private String toolId = "convert_electricity_linearcharge";

    // Variables for the coresponding fields
    private ArrayList<String> activeFields;
    /**
     * Maps a unit key to four strings: index 0 is the label, 1 the units hint, 2 the row's value
     * in terms of X, and 3 X in terms of the row. It stays empty until onCreateView fills it, and
     * loadFields skips keys that are not in it.
     */
    private HashMap<String, ArrayList<String>> fieldConfigs = new HashMap<String, ArrayList<String>>() {{
        // The field key -> Language.string.field_name, field_units, field_formula, converted_field_formula
    }};

    /**
     * Matched in onActivityResult to reload the rows after the edit-fields activity returns.
     */
    public static final int EDIT_FIELDS_REQUEST_CODE = 20002;

    // Center of conversion
    private String baseFieldKey = "coulomb_per_meter";

    // Defaut active fields
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("coulomb_per_meter",
            "coulomb_per_centimeter", "coulomb_per_inch", "abcoulomb_per_meter",
            "abcoulomb_per_centimeter", "abcoulomb_per_inch"));

    ///////////////////////////////////	Format result as text to share

    private void shareResult() {
        // Any failure in the view lookups or in the casts to TextView, EditText or Calculator ends
        // in the error toast instead of a crash.
        try {
            // Format result as text
            ArrayList<String> resultAsStringArray = new ArrayList<>();
            // The first line is the navbar title in upper case, and the second line is left blank.
            resultAsStringArray.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultAsStringArray.add("");
            for (View field : fieldViews) {
                String fieldValue = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String fieldUnits = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                // For example, the value "5" with the hint "C/m" gives "label = 5 C/m"; an empty
                // value gives "label = " with no units.
                resultAsStringArray.add(fieldName + " = " + (fieldValue) + (fieldValue.equals("") ? "" : " " + fieldUnits));
            }

            // Convert to string
            StringBuilder resultAsString = new StringBuilder();
            // Every line, the last one included, ends with a newline.
            for (String s : resultAsStringArray) {
                resultAsString.append(s);
                resultAsString.append("\n");
            }
            // Share the result
            ((Calculator) getActivity()).shareText(resultAsString.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }


    ///////////////////////////////////	Duplicate conversion

    private void duplicateResult() {
        // The same catch-all toast covers JSON errors and failed casts while the calculator is
        // built.
        try {
            JSONObject calculatorJSON = new JSONObject();
            JSONArray fieldsArray = new JSONArray();
            // Convert to field
            String[] conversionFormulas = new String[activeFields.size()];
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (fieldConfigs.containsKey(activeFields.get(i))) {
                    ArrayList<String> field = fieldConfigs.get(activeFields.get(i));
                    // The letter follows the key's position in activeFields. For example,
                    // coulomb_per_centimeter at index 1 turns "X / 0.01" into "B / 0.01". A
                    // skipped key leaves its letter unused.
                    String formula = field.get(3).replace("X", fieldLetters[i]);
                    conversionFormulas[i] = formula;

                    // Create new field
                    JSONObject fieldObject = new JSONObject();
                    fieldObject.put("type", "number");
                    fieldObject.put("id", fieldLetters[i]);
                    fieldObject.put("label", field.get(0));
                    fieldObject.put("units", field.get(1));
                    // Each visible field keeps a single formula that is still written in terms of
                    // X, such as "X * 0.01".
                    fieldObject.put("formulas", new JSONArray(new String[]{field.get(2)}));
                    fieldsArray.put(fieldObject);
                }
            }
            // Add base field
            if (fieldConfigs.containsKey(baseFieldKey)) {
                ArrayList<String> field = fieldConfigs.get(baseFieldKey);

                // Create new field
                JSONObject fieldObject = new JSONObject();
                fieldObject.put("type", "number");
                fieldObject.put("id", "X");
                fieldObject.put("label", field.get(0));
                fieldObject.put("units", field.get(1));
                fieldObject.put("formulas", new JSONArray(conversionFormulas));
                fieldObject.put("is_hidden", true); // Hide the base field
                fieldsArray.put(fieldObject);
            }

            // Setup JSON
            calculatorJSON.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculatorJSON.put("calculator", fieldsArray);
            // A random UUID gives each duplicated calculator its own id.
            calculatorJSON.put("id", UUID.randomUUID().toString());

            // Load the calculator
            ((Calculator) getActivity()).addCustomCalculator(calculatorJSON.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }


    ///////////////////////////////////	Load shown fields

    private void loadFields() {

        // Delete fields from view
        fieldsContainer.removeAllViews();

        // Load active fields from preferences
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Cloned because the swap listener changes activeFields in place, and a shared list
            // would change the defaults too. An empty stored list means the defaults are used.
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            // The stored list is used as is; the swap listener changes it and writes it back.
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // Detach the previous manager's watcher from the base field
        if (fieldController != null)
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);

        // Crete field manager
        fieldController = new CalcFieldManager(rootView.getContext());
        // Rebuilt in step with fieldViews so that both lists hold the same rows.
        inputFields.clear();

        // Array of conversion formulas
        String[] conversionFormula = new String[activeFields.size()];

        // A fresh list is made because the old rows were removed from the container above.
        fieldViews = new ArrayList<>();

        // Prepare and process fields
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {

            // Load field
            if (fieldConfigs.containsKey(activeFields.get(i))) {
                ArrayList<String> field = fieldConfigs.get(activeFields.get(i));
                String fieldLetter = fieldLetters[i];
                String fieldName = field.get(0);
                String fieldUnits = field.get(1);
                String baseFormula = field.get(2);
                // Only the inverse formula gets the row's letter. For example, the
                // abcoulomb_per_meter row keeps "X * 0.1" and gives X the formula "D / 0.1" when
                // it sits at index 3.
                String conversionFormulaStr = field.get(3).replace("X", fieldLetter);

                // Inflate layout
                View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                // Set name and units
                ((TextView) fieldView.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) fieldView.findViewById(R.id.field_input)).setHint(fieldUnits);

                // Add to views list
                fieldViews.add(fieldView);
                // Collected alongside fieldViews so both lists index the same row.
                inputFields.add((EditText) fieldView.findViewById(R.id.field_input));

                // Add view
                fieldsContainer.addView(fieldView);

                // Add field to manager
                conversionFormula[i] = conversionFormulaStr;
                // Each visible row enters the manager under its letter, with the single formula
                // that reads X.
                fieldController.addField(new CalcField(
                        fieldLetter,
                        (EditText) fieldView.findViewById(R.id.field_input),
                        new String[]{baseFormula}
                ));
            }
        }

        // Add the unit conversion
        fieldController.addField(new CalcField(
                "X",
                (EditText) rootView.findViewById(R.id.converter_base_field),
                conversionFormula
        ));

        // Add listeners
        for (CalcField field : fieldController.getFields()) {
            // If field is number
            if (field.isNumber()) {
                // Add on focus
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                // Every number field gets the watcher, the base field X included. Because the base
                // EditText is reused across reloads while the rows are inflated again, loadFields
                // removes the old watcher from it first.
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                // Focus on a number field goes to the shared keypad listener.
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                // If has units
                if (field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                // If field is choice
            } else if (field.isChoice()) {
                // Choice spinners get the manager's own listener; number fields never reach this
                // branch.
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        // Make each field draggable by itself
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            // Each row is its own drag handle, so it can be dragged from anywhere on it.
            View child = fieldsContainer.getChildAt(i);
            // Registers the whole row with the container as both the dragged view and the handle.
            fieldsContainer.setViewDraggable(child, child);
        }

        // Add listener
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // Refresh equation
        fieldController.refresh("");
    }
    /////////////////////////// Lifecycle

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The rows are reloaded on any result code, a cancelled edit included.
        super.onActivityResult(requestCode, resultCode, data);

        // If edit fields request, refresh view
        switch (requestCode) {
            // Only the edit-fields request triggers a reload.
            case EDIT_FIELDS_REQUEST_CODE:
                // Reads the stored order again and rebuilds every row and the manager.
                loadFields();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Get root view
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        // Close keypad
        KeypadController.hideKeypad();

        // Add configs
        // -> Language.string.field_name, field_units, field_formula, converted_field_formula
        fieldConfigs.put("coulomb_per_meter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_coulomb_per_meter), "C/m", "X", "X")));
        fieldConfigs.put("coulomb_per_centimeter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_coulomb_per_centimeter), "C/cm", "X * 0.01", "X / 0.01")));
        fieldConfigs.put("coulomb_per_inch", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_coulomb_per_inch), "C/in", "X * 0.0254", "X / 0.0254")));
        fieldConfigs.put("abcoulomb_per_meter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_abcoulomb_per_meter), "abC/m", "X * 0.1", "X / 0.1")));
        fieldConfigs.put("abcoulomb_per_centimeter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_abcoulomb_per_centimeter), "abC/cm", "X * 0.001", "X / 0.001")));
        fieldConfigs.put("abcoulomb_per_inch", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_abcoulomb_per_inch), "abC/in", "X * 0.00254", "X / 0.00254")));

        // Get container of fields
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Setup edit fields button
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view1 -> {
            // The intent passes the tool id, the whole config map as a serializable HashMap, and
            // the current active keys; its result comes back to onActivityResult.
            Intent myIntent = new Intent(rootView.getContext(), Converter_Variables.class);
            myIntent.putExtra("toolId", toolId);
            myIntent.putExtra("toolFieldsObject", fieldConfigs);
            myIntent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(myIntent, EDIT_FIELDS_REQUEST_CODE);
        });

        // Setup share button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view12 -> shareResult());

        // Setup duplicate button
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view13 -> duplicateResult());

        // Setup scroll view of the fields container
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));

        // Setup swap listener
        fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, droppedView, toPosition) -> {
            // fromPosition and toPosition are container child indices; rowIndex maps them to
            // activeFields.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldConfigs, fromPosition);
            // fromPosition and toPosition count container children, while activeFields also counts
            // keys that show no row, so each position is mapped to a list index.
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldConfigs, toPosition);
            // Swaps the two keys so the stored order matches the new on-screen order.
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);
            // fieldViews holds only shown rows, so it is swapped by container position directly.
            Collections.swap(fieldViews, fromPosition, toPosition);
            // Saved after each swap so that the next loadFields keeps the dragged order.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        //
        // Load stored fields
        //
        loadFields();

        // Create the tab pager adapter
        TabPagerAdapter tabAdapter = new TabPagerAdapter();
        // Setup view page
        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // Notify the activity when the tab changes
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Unused; only page selection is reported.
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            // Unused; only page selection is reported.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Tells the hosting Calculator about the tab change; the cast assumes the view's
            // context is that activity.
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });

        // Add adapter
        mViewPager.setAdapter(tabAdapter);

        //
        // Setup the webview
        //
        WebView webview = (WebView) rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // JavaScript is turned on for the local description page.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        // With a plain WebViewClient, links open inside this view rather than in a browser.
        webview.setWebViewClient(new WebViewClient());
        // Load description
        webview.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // Download requests are passed to another app as an ACTION_VIEW intent for the URL.
        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, l) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        // The same view is kept in rootView for later lookups.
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

    // ############################   ViewPager Adapter

    class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Tab 0 shows the settings page and tab 1 the description.
         */
        private String tabTitles[] = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            // Always two tabs, one per title.
            return this.tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, since instantiateItem returns views that already exist in the
            // layout.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read straight from the array, so only positions 0 and 1 are valid.
            return this.tabTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Both pages already sit inside the inflated layout, so they are returned without
            // being added to the container; any other position throws.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }
    }
}
