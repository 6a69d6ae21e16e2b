/*
 * Converts surface current density between six default units. onCreateView fills unitDefinitions,
 * which gives each unit key a label, a symbol, a formula from the hidden base letter X and a
 * formula back to X. reloadFields turns the stored or default key list into draggable rows
 * registered with a fresh CalcFieldManager. It also registers converter_base_field as X, which
 * carries every back formula. Row swaps rewrite and store the key order, and returning from
 * Converter_Variables under code 20002 rebuilds everything. duplicateTool and shareResult export
 * the rows as calculator JSON or text, while ToolPagerAdapter pages the converter and an HTML
 * description.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurfaceCurrentConverterFragment extends Fragment {
    /**
     * Holds the inflated unit rows; reloadFields empties and refills it.
     */
    private DragLinearLayout fieldsContainer;
    private View rootView;
    /**
     * Recreated on each reloadFields; the previous instance is only used to unhook its watcher
     * from the base field.
     */
    private CalcFieldManager fieldController;

    /**
     * Unit keys shown as rows; a clone of defaultFields or the stored list, and edited in place
     * when rows are swapped.
     */
    private ArrayList<String> activeFields;
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in container order, read by shareResult and swapped by position on each drag.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * A letter is picked by the row's index in activeFields: index 3 is D, index 4 is F; 20
     * letters cap both building loops at 20 rows, leaving X for the base field.
     */
    private String[] variableLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Unit key to [label, symbol, formula for this unit from X, formula for X from this unit with
     * X as the row letter]; empty until onCreateView.
     */
    private HashMap<String, ArrayList<String>> unitDefinitions = new HashMap<String, ArrayList<String>>() {};

    private String toolId = "convert_electricity_surfacecurrent";
    /**
     * Its label and symbol name the hidden X field in a duplicated tool.
     */
    private String defaultUnit = "ampere_per_meter2";
    /**
     * Used only when nothing is stored under toolId + "_fields".
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("ampere_per_meter2", "ampere_per_centimeter2", "ampere_per_inch2", "ampere_per_mil2", "ampere_per_circular_mil", "abampere_per_centimeter2"));

    /**
     * Writes the rows out as a custom calculator JSON: visible number fields per known key, then
     * the hidden X field holding all back formulas. Any failure ends in a toast.
     */
    private void duplicateTool() {
        try {
            JSONObject tool = new JSONObject();
            JSONArray fieldCollection = new JSONArray();
            // Indexed like activeFields so slot i matches variableLetters[i].
            String baseFormulas[] = new String[activeFields.size()];

            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (unitDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> field = unitDefinitions.get(activeFields.get(i));
                    // ampere_per_centimeter2 at index 1 gives "B / 0.0001", so B = 0.2 yields X =
                    // 2000.
                    String formula = field.get(3).replace("X", variableLetters[i]);
                    JSONObject formObj = new JSONObject();
                    baseFormulas[i] = formula;
                    formObj.put("type", "number");
                    formObj.put("id", variableLetters[i]);
                    formObj.put("label", field.get(0));
                    formObj.put("units", field.get(1));
                    // Each visible field keeps its formula in terms of X, for example "X *
                    // 0.0001".
                    formObj.put("formulas", new JSONArray(new String[]{ field.get(2) }));
                    fieldCollection.put(formObj);
                }
            }

            // Only added when the default unit is defined; it is hidden and last, mirroring the
            // live converter's X field.
            if (unitDefinitions.containsKey(defaultUnit)) {
                ArrayList<String> field = unitDefinitions.get(defaultUnit);
                JSONObject formObj = new JSONObject();
                formObj.put("type", "number");
                formObj.put("id", "X");
                formObj.put("label", field.get(0));
                formObj.put("units", field.get(1));
                formObj.put("formulas", new JSONArray(baseFormulas));
                formObj.put("is_hidden", true);
                fieldCollection.put(formObj);
            }

            // The title is the text currently shown in the navbar, and the UUID separates this
            // copy from earlier ones.
            tool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            tool.put("calculator", fieldCollection);
            tool.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(tool.toString());

        } catch(Exception er) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the upper-cased title, a blank line and one "label = value unit" line per row to
     * Calculator.shareText.
     */
    private void shareResult() {
        try {
            ArrayList<String> shareContent = new ArrayList<>();
            shareContent.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            shareContent.add("");

            for (View field : fieldViews) {
                String fieldValue = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String fieldLabel = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String fieldSymbol = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                // The symbol is the input's hint and is left off for an empty value, so an empty
                // row reads "label = ".
                shareContent.add(fieldLabel + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldSymbol));
            }

            StringBuilder result = new StringBuilder();

            // A newline follows every entry, including the last.
            for (String r : shareContent) {
                result.append(r).append("\n");
            }

            ((Calculator) getActivity()).shareText(result.toString());

        } catch(Exception er) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recreates every row and the CalcFieldManager from the stored order; called from onCreateView
     * and after the field editor returns.
     */
    private void reloadFields() {
        fieldsContainer.removeAllViews();

        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Cloned because row swaps write into activeFields, which would otherwise change
            // defaultFields.
            activeFields = (ArrayList<String>) defaultFields.clone();

        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context c = rootView.getContext();

        // converter_base_field is reused across reloads, so the old watcher must come off before
        // the new manager attaches its own.
        if (fieldController != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController = new CalcFieldManager(c);
        inputFields.clear();
        // Slot i receives the back formula of the row at index i, for the X field.
        String baseFormulas[] = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        // An unknown key adds no row yet still consumes its letter, since the letter is chosen by
        // i.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (unitDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> field = unitDefinitions.get(activeFields.get(i));
                String letter = variableLetters[i];
                String fieldName = field.get(0);
                String fieldUnits = field.get(1);
                String fieldParam = field.get(2);
                String baseParam = field.get(3).replace("X", letter);
                // Parented to the container for layout params only; addView attaches it.
                View inflated = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) inflated.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) inflated.findViewById(R.id.field_input)).setHint(fieldUnits);
                fieldViews.add(inflated);
                inputFields.add((EditText) inflated.findViewById(R.id.field_input));
                fieldsContainer.addView(inflated);
                baseFormulas[i] = baseParam;
                fieldController.addField(new CalcField(letter, (EditText) inflated.findViewById(R.id.field_input), new String[] {fieldParam} ));
            }
        }

        // Registered after the loop so it sees every back formula.
        fieldController.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), baseFormulas));

        // Number fields get copy, input-watch and keypad-focus listeners, plus the unit listener
        // if they have units; choice fields get the choice listener.
        for (CalcField field : fieldController.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }

            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        // Every row is draggable by its whole view.
        for (int n = 0; n < fieldsContainer.getChildCount(); n++) {
            View fields = fieldsContainer.getChildAt(n);
            View top = fields;
            fieldsContainer.setViewDraggable(fields, top);
        }

        // Rebound on each reload so the clear icon targets the current manager, not a discarded
        // one.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        //Calculate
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

        // Matches the code used by the edit button; rebuilding ignores resultCode.
        if (requestCode == 20002) {
            reloadFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything else here, and reloadFields, looks views up through rootView.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();


        // Filled before reloadFields, which reads these entries; repeated puts on the same keys
        // keep one entry per unit.
        unitDefinitions.put("ampere_per_meter2", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_ampere_per_meter2),
                "A/m²",
                "X",
                "X"
        )));
        unitDefinitions.put("ampere_per_centimeter2", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_ampere_per_centimeter2),
                "A/cm²",
                "X * 0.0001",
                "X / 0.0001"
        )));
        unitDefinitions.put("ampere_per_inch2", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_ampere_per_inch2),
                "A/in²",
                "X * 0.00064516",
                "X / 0.00064516"
        )));
        // X = 1 gives 6.4516E-10 in this row; 1 in this row gives 1 / 6.4516E-10 ≈ 1.55E9 for X.
        unitDefinitions.put("ampere_per_mil2", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_ampere_per_mil2),
                "A/mil²",
                "X * 6.4516E-10",
                "X / 6.4516E-10"
        )));
        // X = 2 gives 2 * 5.06707479E-10 = 1.013414958E-9 in this row.
        unitDefinitions.put("ampere_per_circular_mil", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_ampere_per_circular_mil),
                "A/cmil",
                "X * 5.06707479E-10",
                "X / 5.06707479E-10"
        )));
        // X = 20000 gives 0.2 in this row, and 0.2 / 0.00001 returns 20000.
        unitDefinitions.put("abampere_per_centimeter2", new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string._convert_abampere_per_centimeter2),
                "abA/cm²",
                "X * 0.00001",
                "X / 0.00001"
        )));



        // Set before reloadFields empties and fills it.
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        /* EDIT FIELD CONTENT */
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // Carries the tool id, the full definition map as a Serializable extra and the current
            // order; the result comes back through onActivityResult.
            Intent edit = new Intent(rootView.getContext(), Converter_Variables.class);
            edit.putExtra("toolId", toolId);
            edit.putExtra("toolFieldsObject", unitDefinitions);
            edit.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(edit, 20002);
        });

        /* SHARE INPUTS AND RESULTS */
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            shareResult();
        });

        /* DUPLICATE TOOL */
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> {
            duplicateTool();
        });

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Swap positions index activeFields through rowIndex. The new order is saved at once so
        // a reload keeps it.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, secondPosition);
            String a1 = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, a1);
            // fieldViews is swapped by container position directly, since it mirrors the
            // container's children; CalcField letters stay with their rows until the next reload.
            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Runs after definitions, container and swap listener are ready.
        reloadFields();

        ToolPagerAdapter frags = new ToolPagerAdapter();
        ViewPager mViewPager = rootView.findViewById(R.id.tool_viewpager);
        // Selecting either tab notifies the hosting Calculator; scrolling is ignored.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageScrollStateChanged(int i) { }

            @Override
            public void onPageSelected(int i) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        mViewPager.setAdapter(frags);

        // Sets up the description tab: zoomable without on-screen buttons, JavaScript enabled, and
        // links kept inside the WebView by the plain WebViewClient.
        WebView wv = rootView.findViewById(R.id.tool_description_webview);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());
        // The page name comes from toolId, so the asset must be named after it.
        wv.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // Downloads open through an ACTION_VIEW intent for the URL.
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
     * Pages the two existing views under rootView rather than creating pages; its titles are read
     * at construction, inside onCreateView.
     */
    class ToolPagerAdapter extends PagerAdapter {
        private String[] tabTitles = {
                SurfaceCurrentConverterFragment.this.getResources().getString(R.string.settings_calculator),
                SurfaceCurrentConverterFragment.this.getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page object is its own view, so identity decides.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Position 0 is the converter view and 1 the description; any other position throws,
         * matching the two titles.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            Object view;
            switch (position) {
                case 0:
                    view = rootView.findViewById(R.id.tool_viewpager_1);
                    break;
                case 1:
                    view = rootView.findViewById(R.id.tool_viewpager_2);
                    break;
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }

            return view;
        }
    }
}
