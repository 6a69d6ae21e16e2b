/*
 * Builds a converter screen where each active SI prefix gets its own number field, and all fields
 * are linked through one base field X, so typing in any field updates the others. The field order
 * comes from the list stored under toolId + "_fields". When that list is empty, the default prefix
 * list is used instead. reloadFields turns the order into views and CalcField entries on a fresh
 * CalcFieldManager. Dragging a row swaps and saves list entries, the field editor triggers a
 * rebuild through onActivityResult, and the share and duplicate buttons read the same list and
 * views to produce text or a calculator JSON.
 */
package com.solraNex.CalcKit;

import app.tools.CalcFieldManager;
import app.tools.CalcField;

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

public class PrefixesConverterFragment extends Fragment {
    private DragLinearLayout fieldsContainer;
    private View rootView;
    private CalcFieldManager fieldManager;
    /**
     * EditTexts of the prefix rows in build order; cleared at the start of each reload so it never
     * mixes views from two builds.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in on-screen order: rebuilt in reloadFields and kept in step with drags by the
     * swap listener, so shareResult lists rows as the user sees them.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();

    /**
     * Keys into prefixData in display order. A key with no entry is skipped when building, so a
     * container position and a list index need not match.
     */
    private ArrayList<String> activeFields;
    /**
     * The field built from list index i is named prefixSymbols[i], so these 20 names cap how many
     * rows can be built; none of them is X, the base field's name.
     */
    private String[] prefixSymbols = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Filled in onCreateView, because getResources needs the fragment attached to a host. Each
     * value is [label, unit symbol, formula giving this unit from base X, formula giving the base
     * from this unit, written with X].
     */
    private HashMap<String, ArrayList<String>> prefixData = new HashMap<String, ArrayList<String>>() {
        {
        }
    };
    /**
     * Used as the stored-order key (toolId + "_fields"), as the extra passed to the field editor
     * and as the description asset name.
     */
    private String toolId = "convert_common_prefixes";
    /**
     * Entry used for the hidden base field in duplicateTool; its empty symbol and identity
     * formulas make the base value the plain unprefixed quantity.
     */
    private String defaultPrefix = "none";
    /**
     * Order used when nothing is stored; yotta and yocto have entries in prefixData but appear
     * only if the stored list names them.
     */
    private ArrayList<String> defaultPrefixes = new ArrayList<String>(Arrays.asList("zetta", "exa", "peta", "tera", "giga", "mega", "kilo", "hecto", "deka", "none", "deci", "centi", "milli", "micro", "nano", "pico", "femto", "atto", "zepto"));

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // Defaults
        prefixData.put("yotta", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_yotta), "Y", "X * 1E-24", "X / 1E-24")));
        // Forward formulas scale the base value into this prefix, and reverse formulas undo the
        // scaling.
        prefixData.put("zetta", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_zetta), "Z", "X * 1E-21", "X / 1E-21")));
        prefixData.put("exa", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_exa), "E", "X * 1E-18", "X / 1E-18")));
        prefixData.put("peta", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_peta), "P", "X * 1E-15", "X / 1E-15")));
        prefixData.put("tera", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_tera), "T", "X * 1E-12", "X / 1E-12")));
        prefixData.put("giga", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_giga), "G", "X * 1E-9", "X / 1E-9")));
        prefixData.put("mega", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_mega), "M", "X * 0.000001", "X / 0.000001")));
        // Worked case: base X = 5000 gives kilo = 5000 * 0.001 = 5, and typing 5 in the kilo row
        // gives back X = 5 / 0.001 = 5000.
        prefixData.put("kilo", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilo), "k", "X * 0.001", "X / 0.001")));
        prefixData.put("hecto", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_hecto), "h", "X * 0.01", "X / 0.01")));
        prefixData.put("deka", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_deka), "da", "X * 0.1", "X / 0.1")));
        // The base entry has identity formulas both ways, so a none row always shows the same
        // number as the base field.
        prefixData.put("none", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_none), "", "X", "X")));
        prefixData.put("deci", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_deci), "d", "X * 10", "X / 10")));
        prefixData.put("centi", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_centi), "c", "X * 100", "X / 100")));
        prefixData.put("milli", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_milli), "m", "X * 1000", "X / 1000")));
        prefixData.put("micro", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_micro), "µ", "X * 1000000", "X / 1000000")));
        prefixData.put("nano", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_nano), "n", "X * 1E9", "X / 1E9")));
        prefixData.put("pico", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pico), "p", "X * 1E12", "X / 1E12")));
        prefixData.put("femto", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_femto), "f", "X * 1E15", "X / 1E15")));
        prefixData.put("atto", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_atto), "a", "X * 1E18", "X / 1E18")));
        prefixData.put("zepto", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_zepto), "z", "X * 1E21", "X / 1E21")));
        prefixData.put("yocto", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_yocto), "y", "X * 1E24", "X / 1E24")));

        // Container Drag Layout
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Open the field editor
        View btn_editfields = rootView.findViewById(R.id.btn_editfields);
        // The editor receives the whole prefix table and the current order; onActivityResult
        // handles its return under request code 20002.
        btn_editfields.setOnClickListener(v -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", prefixData);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        // Setup Share Result
        View btn_shareresult = rootView.findViewById(R.id.btn_shareresult);
        btn_shareresult.setOnClickListener(v -> {
            shareResult();
        });

        View btn_duplicate = rootView.findViewById(R.id.btn_duplicate);
        btn_duplicate.setOnClickListener(v -> {
            duplicateTool();
        });

        // Scroll the container while dragging
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // rowIndex turns a container position into an index of activeFields, because skipped keys
        // leave no row. fieldViews holds only built rows, so it is swapped by container position.
        // Saving at once lets the next reloadFields keep the new order.
        fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, newView, toPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, prefixData, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, prefixData, toPosition);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);
            Collections.swap(fieldViews, fromPosition, toPosition);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Build the prefix fields
        reloadFields();

        final ViewPager tabsPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);

        // Only page selection matters: the host activity is told each time the user switches
        // between the calculator and description pages.
        tabsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });

        ToolPagerAdapter tabsAdapter = new ToolPagerAdapter();
        tabsPager.setAdapter(tabsAdapter);

        // The description page comes from the app assets by toolId. Setting a plain WebViewClient
        // keeps link navigation inside this view.
        WebView descWebView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        descWebView.getSettings().setBuiltInZoomControls(true);
        descWebView.getSettings().setDisplayZoomControls(false);
        descWebView.getSettings().setJavaScriptEnabled(true);
        descWebView.setWebChromeClient(new WebChromeClient());
        descWebView.setWebViewClient(new WebViewClient());
        descWebView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");

        // Downloads started from the description are handed to whatever app handles ACTION_VIEW
        // for that URL.
        descWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
            downloadIntent.setData(Uri.parse(url));
            startActivity(downloadIntent);
        });

        return rootView;
    }

    /**
     * Turns the current converter into a custom calculator JSON. Each built row becomes a visible
     * number field named by its symbol and computed from X by its forward formula. A hidden base
     * field X holds every row's reverse formula. The JSON goes to addCustomCalculator, and any
     * exception, including JSON errors, shows an Error toast.
     */
    private void duplicateTool() {
        try {
            JSONObject duplicateCalculator = new JSONObject();
            JSONArray fieldsArray = new JSONArray();

            // Sized to the full list and indexed by list position, so the slot of a skipped key,
            // or of any index past 20, stays null.
            String[] formulas = new String[activeFields.size()];

            for (int x = 0; x < Math.min(20, activeFields.size()); x++) {

                if (!prefixData.containsKey(activeFields.get(x)))
                    continue;

                ArrayList<String> currentPrefix = prefixData.get(activeFields.get(x));

                // With kilo at index 6 of the default list, "X / 0.001" becomes "H / 0.001", the
                // formula that yields X from field H.
                String reverseFormula = currentPrefix.get(3);
                reverseFormula = reverseFormula.replace("X", prefixSymbols[x]);
                formulas[x] = reverseFormula;

                JSONObject currentFieldPrefix = new JSONObject();
                currentFieldPrefix.put("type", "number");
                currentFieldPrefix.put("id", prefixSymbols[x]);

                currentFieldPrefix.put("label", currentPrefix.get(0));
                currentFieldPrefix.put("units", currentPrefix.get(1));
                currentFieldPrefix.put("formulas", new JSONArray(new String[]{currentPrefix.get(2)}));

                fieldsArray.put(currentFieldPrefix);
            }

            // If there is no none entry, no base field is added to the copy.
            if (prefixData.containsKey(defaultPrefix)) {
                ArrayList<String> currentPrefix = prefixData.get(defaultPrefix);
                JSONObject defaultFieldPrefix = new JSONObject();
                defaultFieldPrefix.put("type", "number");
                defaultFieldPrefix.put("id", "X");

                defaultFieldPrefix.put("label", currentPrefix.get(0));
                defaultFieldPrefix.put("units", currentPrefix.get(1));
                defaultFieldPrefix.put("formulas", new JSONArray(formulas));
                defaultFieldPrefix.put("is_hidden", true);
                fieldsArray.put(defaultFieldPrefix);
            }

            // The copy is titled with whatever name the activity's nav bar shows.
            duplicateCalculator.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            duplicateCalculator.put("calculator", fieldsArray);
            // A new random id each call, so duplicating twice gives two separate calculators.
            duplicateCalculator.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(duplicateCalculator.toString());
        } catch (Exception exc) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text: the nav bar title in upper case, a blank line, then one "name = value
     * unit" line per row in on-screen order. Every line ends in a newline.
     */
    private void shareResult() {
        try {
            ArrayList<String> shareList = new ArrayList<>();

            // Add Title
            shareList.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            shareList.add("");

            for (View fieldView : fieldViews) {
                String fieldValue = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();
                // The hint serves as the unit and is added only after a value. A row labelled Kilo
                // holding 5 with hint k gives "Kilo = 5 k"; an empty row gives "Kilo = ".
                shareList.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldUnit));
            }

            StringBuilder toShare = new StringBuilder();

            for (String s : shareList)
                toShare.append(s + "\n");

            ((Calculator) getActivity()).shareText(toShare.toString());
        } catch (Exception exc) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every row and a new CalcFieldManager from the stored order. Rows come from the
     * first 20 list entries that have a prefixData entry. Each row becomes field prefixSymbols[i]
     * with its forward formula. The base EditText becomes field X with all reverse formulas, so an
     * edit anywhere reaches the others through X.
     */
    private void reloadFields() {
        fieldsContainer.removeAllViews();

        // An empty stored list means the defaults. Cloning keeps later drag swaps from changing
        // defaultPrefixes itself.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0)
            activeFields = (ArrayList<String>) defaultPrefixes.clone();
        else
            activeFields = Calculator.storage.getStringList(toolId + "_fields");

        // Initialize Field Manager
        if (fieldManager != null)
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        // A new manager for each build. The watcher removal just above is needed because the base
        // EditText survives reloads and would otherwise keep reacting through the previous
        // manager.
        fieldManager = new CalcFieldManager(rootView.getContext());
        inputFields.clear();

        // Insert Fields in Layout
        String[] formulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();
        // Index i drives both prefixSymbols and formulas, so a skipped key leaves its symbol and
        // its formula slot unused.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {

            if (!prefixData.containsKey(activeFields.get(i)))
                continue;

            final ArrayList<String> currentPrefix = prefixData.get(activeFields.get(i));
            String fieldKey = prefixSymbols[i];
            String fieldName = currentPrefix.get(0);
            String fieldHint = currentPrefix.get(1);
            String prefixFormula = currentPrefix.get(2);
            // Every X becomes this row's symbol. Deci at index 10 turns "X / 10" into "L / 10", so
            // 50 in that row gives base 5.
            String reverseFormula = currentPrefix.get(3).replace("X", fieldKey);

            // Create the view
            final View prefixView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

            // Add data to the view
            ((TextView) prefixView.findViewById(R.id.field_name)).setText(fieldName);
            ((EditText) prefixView.findViewById(R.id.field_input)).setHint(fieldHint);

            fieldViews.add(prefixView);
            inputFields.add(((EditText) prefixView.findViewById(R.id.field_input)));

            // Add view to the layout
            fieldsContainer.addView(prefixView);

            // Add formula for base unit
            formulas[i] = reverseFormula;

            // Add prefix to the math tool
            fieldManager.addField(new CalcField(fieldKey, ((EditText) prefixView.findViewById(R.id.field_input)), new String[]{prefixFormula}));
        }

        // Added after all rows, with one formula per list index, so X can be computed from
        // whichever row was edited.
        fieldManager.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), formulas));

        // Initialize the fields
        for (CalcField calcField : fieldManager.getFields()) {
            // Number fields get the copy, watcher and keypad listeners; choice fields get only
            // their spinner listener.
            if (calcField.isNumber()) {
                calcField.getEditText().setOnLongClickListener(fieldManager.copyListener);
                calcField.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                calcField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (calcField.hasUnits())
                    calcField.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
            } else if (calcField.isChoice()) {
                calcField.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Make each field draggable by itself
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View draggableView = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(draggableView, draggableView);
        }

        // Setup Tool Clear Button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        fieldManager.refresh("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads on the editor's request code whatever the result code, picking up the order
        // stored under toolId + "_fields".
        if (requestCode == 20002) {
            reloadFields();
        }
    }

    /**
     * The two pages are views already present in the inflated layout. instantiateItem returns them
     * without adding anything, and isViewFromObject matches them by identity. Any position other
     * than 0 or 1 throws.
     */
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] pageTitles = new String[]{
                // Convert Tool
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return (view == o);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                // Convert Tool
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
