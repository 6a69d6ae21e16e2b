/*
 * Shows a thermal-expansion unit converter: a draggable column of unit rows, each tied to a hidden
 * base field named X whose value is per kelvin. buildFields reads the saved row order, or the
 * defaults, inflates one row per defined key and registers every row plus X with a fresh
 * CalcFieldManager. It runs when the view is created and again when the field editor returns.
 * Dragging rows rewrites and saves that same ordered key list, and the share and duplicate actions
 * walk the current rows or the list. A two-page pager switches between the converter and an HTML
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
import android.webkit.DownloadListener;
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

public class ThermalExpansionConverterFragment extends Fragment {
    
    /**
     * Input boxes of the current rows, cleared and refilled in row order on each rebuild.
     */
    private ArrayList<EditText> inputs = new ArrayList<>();
    /**
     * Row views in display order; shareResult walks this list, and the swap listener reorders it
     * so shared lines follow the dragged order.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    
    // Variable names for the unit fields; "E" is left out
    private String[] variableNames = {"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};

    // Unit key -> [label, symbol, formula base -> unit, formula unit -> base]
    private HashMap<String,ArrayList<String>> fieldDefinitions = new HashMap<String,ArrayList<String>>() {{
    }};
    
    /**
     * Inflated layout; buildFields, the pager adapter and the click handlers all look up their
     * views through it, so it must be set before buildFields runs.
     */
    private View rootView;
    private DragLinearLayout fieldsContainer;
    
    /**
     * Manager for the current set of fields; it is replaced on each rebuild, and the old one's
     * watcher is first taken off the base field.
     */
    private CalcFieldManager fieldController;
    /**
     * Prefix of the storage key toolId + "_fields" and the id handed to the field editor.
     */
    private String toolId = "convert_heat_thermalexpansion";

    /**
     * Entry used for the hidden X field when duplicating; its formulas are identity, so X carries
     * the per-kelvin value.
     */
    private String defaultFieldKey = "length_per_length_per_kelvin";
    /**
     * Ordered definition keys for the rows; null until buildFields first runs, then mutated in
     * place by the swap listener.
     */
    private ArrayList<String> activeFields;
    /**
     * Fallback order, copied rather than shared whenever storage holds no list for this tool.
     */
    private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList(
        "length_per_length_per_kelvin",
        "length_per_length_per_celsius",
        "length_per_length_per_fahrenheit",
        "length_per_length_per_rankine",
        "length_per_length_per_reaumur"
    ));
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup superContainer, Bundle savedInstanceState) {
        // Layout holds the draggable fields container, the hidden base field, the pager pages and
        // the description web view.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, superContainer, false);
        
        KeypadController.hideKeypad();

        // Definitions are filled here because getResources needs the fragment attached; each entry
        // follows [label, symbol, base to unit, unit to base], and kelvin uses identity formulas,
        // as does celsius below.
        fieldDefinitions.put("length_per_length_per_kelvin", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_length_per_length_per_kelvin),
            "1/K",
            "X",
            "X"
        )));

        fieldDefinitions.put("length_per_length_per_celsius", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_length_per_length_per_celsius),
            "1/°C",
            "X",
            "X"
        )));

        // Fahrenheit: base to unit multiplies by 10/18, so X = 1.8e-5 gives 1e-5 1/°F, and the
        // reverse divides by 10 and multiplies by 18 to recover 1.8e-5.
        fieldDefinitions.put("length_per_length_per_fahrenheit", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_length_per_length_per_fahrenheit),
            "1/°F",
            "X * 10 / 18",
            "X / 10 * 18"
        )));

        // Rankine uses the same 10/18 factor as Fahrenheit.
        fieldDefinitions.put("length_per_length_per_rankine", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_length_per_length_per_rankine),
            "1/°R",
            "X * 10 / 18",
            "X / 10 * 18"
        )));
        
        // Réaumur: X = 1e-5 per kelvin becomes 1.25e-5 per degree Réaumur, and dividing by 1.25
        // returns it.
        fieldDefinitions.put("length_per_length_per_reaumur", new ArrayList<String>(Arrays.asList(
            getResources().getString(R.string._convert_length_per_length_per_reaumur),
            "1/°Re",
            "X * 1.25",
            "X / 1.25"
        )));
        
        // Get handles
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Edit Fields
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // The editor receives the tool id, the whole definition map (sent as a Serializable
            // HashMap) and the current order; it reports back to onActivityResult under request
            // code 20002.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            shareResult();
        });

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> {
            duplicateTool();
        });

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));

        // On a drop, both view positions are mapped to list indices through
        // DragLinearLayout.rowIndex, the two keys swap in activeFields, the row views swap in
        // fieldViews, and the new order is saved so the next buildFields restores it.
        fieldsContainer.setOnViewSwapListener((draggedView, draggedPos, swapTarget, targetPos) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, draggedPos);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, targetPos);
            String mainTempVar = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, mainTempVar);
            Collections.swap(fieldViews, draggedPos, targetPos);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Runs only after fieldDefinitions and fieldsContainer are set, since it dereferences
        // both.
        buildFields();

        ToolPagerAdapter pagerAdapter = new ToolPagerAdapter();

        ViewPager viewpager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
         // Only page selection is handled; the cast requires the view's context to be the
         // Calculator activity.
         viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int p1, float p2, int p3) {
                }

                @Override
                public void onPageScrollStateChanged(int p1) {
                }

                @Override
                public void onPageSelected(int p1) {
                    ((Calculator) rootView.getContext()).onToolPageChanged();
                }
            });
        viewpager.setAdapter(pagerAdapter);

        WebView descriptionWebView = (WebView) rootView.findViewById(R.id.tool_description_webview);
         descriptionWebView.getSettings().setBuiltInZoomControls(true); 
        descriptionWebView.getSettings().setDisplayZoomControls(false); 
         // The description is a bundled asset; JavaScript is on, and the plain WebViewClient keeps
         // link navigation inside the web view.
         descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());
        descriptionWebView.loadUrl("file:///android_asset/descriptions/convert_heat_thermalexpansion.html");
        // Downloads are not handled in the web view; the URL goes to whichever app answers
        // ACTION_VIEW.
        descriptionWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                       i.setData(Uri.parse(url));
                       startActivity(i);
            }
        });

        
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds on any result code, cancel included, so the rows always match the stored list.
        switch (requestCode) {
            case 20002:
                buildFields();
                break;
            default:
                break;
        }
    }
    

    /**
     * Turns the current converter into custom calculator JSON: one number field per defined active
     * key, with its id taken from variableNames by position and its base-to-unit formula, plus a
     * hidden X field whose formulas are the unit-to-base expressions rewritten with those ids; any
     * exception, such as a missing title view, shows a generic toast.
     */
    private void duplicateTool() {
        try {
            JSONObject toolToAdd = new JSONObject();
            JSONArray fieldsArray = new JSONArray();

            String baseFormula[] = new String[activeFields.size()];

            // Stops at 20 because variableNames has 20 entries; a key without a definition is
            // skipped, and the name at its position goes unused.
            for (int i = 0; i < Math.min(20,activeFields.size()); i++) {
                if (fieldDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> fieldObj = fieldDefinitions.get(activeFields.get(i));

                    // With the default order, the Fahrenheit row sits at position 2 and this
                    // yields "C / 10 * 18".
                    baseFormula[i] = fieldObj.get(3).replace("X", variableNames[i]);

                    JSONObject fieldObject = new JSONObject();
                    fieldObject.put("type", "number");
                    fieldObject.put("id", variableNames[i]);
                    fieldObject.put("label",fieldObj.get(0));
                    fieldObject.put("units",fieldObj.get(1));
                    // The unit field's single formula stays in terms of X.
                    fieldObject.put("formulas", new JSONArray(new String[] { fieldObj.get(2) }));

                    fieldsArray.put(fieldObject);
                }
            }

            // X is appended last, and only if the default key is defined; its label and units come
            // from that entry.
            if (fieldDefinitions.containsKey(defaultFieldKey)) {
                ArrayList<String> fieldObj = fieldDefinitions.get(defaultFieldKey);

                JSONObject fieldObject = new JSONObject();
                fieldObject.put("type", "number");
                fieldObject.put("id", "X");
                fieldObject.put("label",fieldObj.get(0));
                fieldObject.put("units",fieldObj.get(1));
                fieldObject.put("formulas", new JSONArray(baseFormula));
                fieldObject.put("is_hidden", true);

                fieldsArray.put(fieldObject);
            }

            // The title is read from the activity's navbar, so the copy takes whatever heading is
            // shown.
            toolToAdd.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            toolToAdd.put("calculator", fieldsArray);
            // Each copy gets a new random id.
            toolToAdd.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(toolToAdd.toString());
            
        } catch (Exception e) {Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();}
    }

    /**
     * Builds plain text: the uppercased title, a blank line, then one "label = value unit" line
     * per row in display order, e.g. "... = 2 1/°F". The unit comes from the input hint and is
     * left off when the box is empty. The text goes to Calculator.shareText, and errors show a
     * toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> output = new ArrayList<String>();

            output.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            output.add("");

            for (View fieldView : fieldViews) {
                String fieldVal = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
                String fieldTitle = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();

                String units = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();

                output.add(fieldTitle + " = " + fieldVal + (fieldVal.equals("") ? "" : " " + units));
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (String outputLine : output) {
                stringBuilder.append(outputLine).append("\n");
            }
            ((Calculator) getActivity()).shareText(stringBuilder.toString());
        } catch (Exception e) {Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();}
    }

    /**
     * Rebuilds every row from scratch. It picks the saved order or a copy of the defaults,
     * inflates a row for each defined key (at most 20) and gives each row a formula in X. X gets
     * one reverse formula per row. Then it attaches listeners, makes the rows draggable and
     * refreshes.
     */
    private void buildFields() {
        fieldsContainer.removeAllViews();
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // Cloned so that swaps, which edit activeFields in place, never alter defaultFields.
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context c = rootView.getContext();
        // The base field is looked up from rootView and reused across rebuilds rather than
        // inflated again, so the previous manager's watcher is detached before a new manager
        // replaces it.
        if (fieldController != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController = new CalcFieldManager(c);
        inputs.clear();

        // Indexed by row position; entry i becomes X's formula solved from row i's variable.
        String baseFormula[] = new String[activeFields.size()];

        fieldViews = new ArrayList<View>();
        // Capped at 20, the number of available variable names.
        for (int i = 0; i < Math.min(20,activeFields.size()); i++) {
            if (fieldDefinitions.containsKey(activeFields.get(i))) {
            ArrayList<String> fieldObj = fieldDefinitions.get(activeFields.get(i));

            String varName = variableNames[i];
            String description = fieldObj.get(0);
            String symbol = fieldObj.get(1);
            String unitFromBase = fieldObj.get(2);
            // Example: the Réaumur key at position 4 gets name F, so this becomes "F / 1.25".
            String baseFormulaToUnit = fieldObj.get(3).replace("X", varName);
            View selectedFieldLayout;

            // Inflated with the container as parent for layout params, but attached only by
            // addView below.
            selectedFieldLayout = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

            ((TextView) selectedFieldLayout.findViewById(R.id.field_name)).setText(description);

            ((EditText) selectedFieldLayout.findViewById(R.id.field_input)).setHint(symbol);

            fieldViews.add(selectedFieldLayout);
            inputs.add((EditText) selectedFieldLayout.findViewById(R.id.field_input));

            fieldsContainer.addView(selectedFieldLayout);

            baseFormula[i] = baseFormulaToUnit;
            // The row's only formula derives it from X, e.g. "X * 1.25" for Réaumur.
            fieldController.addField(new CalcField(varName, ((EditText) selectedFieldLayout.findViewById(R.id.field_input)), new String[]{unitFromBase}));
            }
        }

        // Hidden base field that all unit fields convert through
        fieldController.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), baseFormula));

        // Listeners are attached only after every field, X included, is registered, so all of them
        // use the current manager's handlers.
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

        // Each row serves as its own drag handle.
        for (int childI = 0; childI < fieldsContainer.getChildCount(); childI++) {
            View child = fieldsContainer.getChildAt(childI);
            fieldsContainer.setViewDraggable(child, child);
        }

        // Re-pointed on every rebuild so the navbar clear button acts on the current manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // Runs once, after all fields and listeners are in place.
        fieldController.refresh("");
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

    /**
     * Two fixed pages whose views already exist inside rootView; instantiateItem returns them
     * instead of inflating, and isViewFromObject matches by identity.
     */
    class ToolPagerAdapter extends PagerAdapter {

            /**
             * Titles are read when the adapter is built in onCreateView, while resources are
             * reachable.
             */
            private String[] tabTitles
             = new String[] { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles
                [position];
            }

            
            @Override
            public int getCount() {
                return tabTitles
                 .length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(View collection, int position) {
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

        }
}
