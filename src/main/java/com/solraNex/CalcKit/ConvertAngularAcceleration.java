/*
 * Runs an angular acceleration unit converter inside a fragment: each chosen unit becomes an input
 * row, and all rows convert through one base field, X, in revolutions per second squared.
 * rebuildFields reads the saved unit list, gives each row a letter, and registers every row and
 * the base field with a new CalcFieldManager. Each row's formula derives it from X, and X holds
 * one back-formula per row, so editing any row updates the others through X. Reordering rows by
 * drag, editing the unit list through another activity, sharing values as text and exporting the
 * set as a custom calculator all go through the shared activeFields and fieldDefinitions.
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

public class ConvertAngularAcceleration extends Fragment {

    private View rootView;
    private DragLinearLayout fieldsContainer;

    /**
     * Ordered unit ids on screen; position i gets letter variableLetters[i], and the list is saved
     * under toolId + "_fields", the key rebuildFields reads back.
     */
    private ArrayList < String > activeFields;
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in display order; drag swaps keep it in step with activeFields, and shareResult
     * walks it to list values in the order shown.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private CalcFieldManager fieldHelper;
    /**
     * Twenty letters, which is why both field loops stop at Math.min(20, ...).
     */
    private String[] variableLetters = new String[] {"A", "B", "C", "D", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

    /**
     * Maps a unit id to {title, units, expression giving this unit from X, expression giving X
     * from this unit}, where the last is rewritten to use the row's letter.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};

    private String toolId = "convert_engineering_angularacceleration";
    /**
     * Its title and units label the hidden X field that duplicateCalculator emits.
     */
    private String defaultField = "revolution_per_s2";
    private ArrayList<String> defaultActiveFields = new ArrayList<String>(Arrays.asList("revolution_per_s2", "revolution_per_min2", "radian_per_s2", "radian_per_min2"));

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch(requestCode) {
            // Same request code as the edit-fields button, so returning from that screen rebuilds
            // the rows from storage.
            case 20002:
                rebuildFields();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // id, {title, units, formula to base, formula from base}
        fieldDefinitions.put("revolution_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_revolution_per_s2), "r/s²", "X", "X")));
        // Worked example: X = 1 r/s² gives "X * 3600" = 3600 r/min², and a row value of 3600 gives
        // "B / 3600" = 1 back in X.
        fieldDefinitions.put("revolution_per_min2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_revolution_per_min2), "r/min²", "X * 3600", "X / 3600")));
        fieldDefinitions.put("radian_per_s2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_radian_per_s2), "rad/s²", "X * 2 * pi", "X / 2 / pi")));
        fieldDefinitions.put("radian_per_min2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_radian_per_min2), "rad/min²", "X * 22619.46710469", "X / 22619.46710469")));

        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            Intent i = new Intent(rootView.getContext(), Converter_Variables.class);
            i.putExtra("toolId", toolId);
            // The edit screen gets both the full definitions and the current order, keyed by
            // toolId.
            i.putExtra("toolFieldsObject", fieldDefinitions);
            i.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(i, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> { shareResult(); });
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> { duplicateCalculator(); });

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // View positions go through DragLinearLayout.rowIndex before indexing activeFields, while
        // fieldViews is swapped by the raw positions.
        fieldsContainer.setOnViewSwapListener((fromView, fromPosition, toView, toPosition) -> {
            // save the new order
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, toPosition);
            String originalFieldId = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, originalFieldId);
            Collections.swap(fieldViews, fromPosition, toPosition);
            // Saving here makes the new order survive the next rebuildFields, which reloads from
            // storage.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });
        // Must run after fieldDefinitions is filled above, since rebuildFields looks every active
        // id up there.
        rebuildFields();

        ToolPagerAdapter adapter = new ToolPagerAdapter();

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}

            // Tells the host Calculator activity each time the calculator/description tab changes.
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(adapter);

        WebView webView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // The description page is a bundled asset named after toolId.
        webView.loadUrl("file:///android_asset/descriptions/"+ toolId +".html");
        // Downloads started inside the description are handed to an ACTION_VIEW intent rather than
        // handled by the WebView.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Two tabs: the calculator page and the description page.
         */
        private String[] tabTitles = new String[]{ getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Both pages already exist in the inflated layout, so they are looked up, not created; any
         * position past 1 throws.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the right match.
            return view == object;
        }
    }


    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty saved list means the user has never saved a choice, so the defaults apply.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // nothing saved yet, use the default fields
            activeFields = (ArrayList<String>) defaultActiveFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // The base field view outlives rebuilds, so the old manager's watcher is detached before
        // it is replaced; otherwise both managers would react to its edits.
        if (fieldHelper != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldHelper.inputWatcher);
        }
        fieldHelper = new CalcFieldManager(rootView.getContext());
        inputFields.clear();
        // One back-formula per active id, filled by position and later handed to the base field X.
        String[] formulas = new String[activeFields.size()];

        /* *********************** List Fields *********************** */
        fieldViews = new ArrayList<>();
        for (int i = 0; i< Math.min(20, activeFields.size()); ++i) {
            if (fieldDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));
                // field should exist in both converter_variable list and this list
                String id = variableLetters[i];
                String title = field.get(0);
                String units = field.get(1);
                // 2 is the formula to base, 3 is the formula from base
                String formula = field.get(2);
                // Back-formula with X replaced by this row's letter, e.g. "X / 2 / pi" for row C
                // becomes "C / 2 / pi".
                String reverse = field.get(3).replace("X", id);

                View newField = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView) newField.findViewById(R.id.field_name)).setText(title);
                ((EditText) newField.findViewById(R.id.field_input)).setHint(units);

                fieldViews.add(newField);
                inputFields.add((EditText) newField.findViewById(R.id.field_input));
                fieldsContainer.addView(newField);

                formulas[i] = reverse;
                fieldHelper.addField(new CalcField(id, (EditText) newField.findViewById(R.id.field_input), new String[]{formula}));
            }
        }
        // With the defaults, X gets {"A", "B / 3600", "C / 2 / pi", "D / 22619.46710469"}, so
        // whichever row the user edits can set X.
        fieldHelper.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), formulas));
        // Only number fields get copy, input and keypad focus listeners; choice fields get just a
        // spinner listener.
        for (CalcField field : fieldHelper.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldHelper.copyListener);
                field.getEditText().addTextChangedListener(fieldHelper.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldHelper.unitSelectedListener);
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldHelper.choiceSelectedListener);
            }
        }

        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View v = fieldsContainer.getChildAt(i);
            // Each row is its own drag handle, so the whole row can be dragged.
            fieldsContainer.setViewDraggable(v, v);
        }

        // The activity's clear icon is rebound each rebuild so it clears the current manager's
        // fields, not a discarded one.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldHelper.clearListener);
        // Runs an initial refresh with an empty argument once all fields and listeners are in
        // place.
        fieldHelper.refresh("");
    }

    /**
     * Shares the current values as text
     **/
    private void shareResult() {
        try {
            // Init
            ArrayList<String> lines = new ArrayList<>();

            // Title
            lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");

            // Describe Fields
            String text;
            // Builds one "name = value unit" line per row, e.g. "Title = 6.28 rad/s²", using the
            // hint as the unit text.
            for (View field : fieldViews) {
                String value = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String name = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String unit = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                // An empty value gets no unit, giving just "Title = ".
                text = name + " = " + value + (!value.equals("") ? " " + unit : "");
                lines.add(text);
            }

            text = "";
            for (String line : lines) {
                text += line + "\n";
            }

            ((Calculator) getActivity()).shareText(text);

        } catch (Exception e) {
            // Any failure while reading views or sharing ends with a short toast and no share.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private void duplicateCalculator() {
        try {
            // We are going to recreate this calculator with the selected conversions

            JSONObject calculator = new JSONObject();
            JSONArray fields = new JSONArray();

            // As we generate fields, we need to also hold back the formulas, so we can apply them after
            String[] formulas = new String[activeFields.size()];

            // Generate Fields
            ArrayList<String> field;
            JSONObject text;
            String id;
            // Uses the same position-to-letter rule as rebuildFields, so the exported ids and
            // formulas match what is shown.
            for (int i = 0; i < Math.min(20, activeFields.size()); ++i) {
                if (fieldDefinitions.containsKey(activeFields.get(i))) {
                    field = fieldDefinitions.get(activeFields.get(i));
                    // field should exist in both converter_variable list and this list
                    id = variableLetters[i];

                    // 3 is formula from base
                    formulas[i] = field.get(3).replace("X", id);

                    text = new JSONObject();
                    text.put("type", "number");
                    text.put("id", id);
                    text.put("label", field.get(0));
                    text.put("units", field.get(1));
                    // Each exported row keeps its one formula in terms of X, as in the live
                    // calculator.
                    text.put("formulas", new JSONArray(new String[]{field.get(2)})); // 2 is formula to base
                    fields.put(text);
                }
            }

            // The base field is exported as the hidden field "X" carrying every row's
            // back-formula, mirroring the live base field.
            if (fieldDefinitions.containsKey(defaultField)) {
                field = fieldDefinitions.get(defaultField);
                text = new JSONObject();
                text.put("type", "number");
                text.put("id", "X");
                text.put("label", field.get(0));
                text.put("units", field.get(1));
                text.put("formulas", new JSONArray(formulas));
                text.put("is_hidden", true);
                fields.put(text);
            }

            // Build Calculator
            calculator.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculator.put("calculator", fields);
            // A random UUID gives each duplicate its own id, so duplicating twice yields two
            // distinct calculators.
            calculator.put("id", UUID.randomUUID().toString());

            // And pass the new calculator to the parent activity
            ((Calculator) getActivity()).addCustomCalculator(calculator.toString());

        } catch (Exception e) {
            // Any JSON or view failure shows a short toast and adds nothing.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
