/*
 * A Fragment that converts sound levels between bel, decibel and neper through a hidden base field
 * X. onCreateView fills fieldDefinitions, where each key maps to a name, units, a formula from X
 * and a formula for X. rebuildFields then turns the stored or default key list into one input row
 * per key and registers every row, plus the base field, with a fresh CalcFieldManager. Dragging
 * rows reorders activeFields and saves the order. The edit button opens Converter_Variables, and a
 * result with code 20002 triggers a rebuild. Share and duplicate read the current rows to build a
 * text message or a JSON calculator definition, which they pass to the Calculator activity.
 */
package com.solraNex.CalcKit;

import app.tools.CalcField;
import app.tools.CalcFieldManager;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SoundConverterFragment extends Fragment {
    private View rootView;

    // Configuration attributes
    private DragLinearLayout fieldsContainer;
    /**
     * Holds the EditText of each row added by the last rebuild, in the same order as fieldViews,
     * and is cleared at the start of each rebuild.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Holds the row views in on-screen order; the drag callback swaps entries here, so shareResult
     * lists rows as they currently appear.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * A new manager is created on every rebuild, and the previous one is only used to detach its
     * watcher from the base field.
     */
    private CalcFieldManager fieldHelper;
    /**
     * Holds definition keys in display order, loaded from storage under toolId + "_fields"; keys
     * missing from fieldDefinitions are skipped when rows are built.
     */
    private ArrayList<String> activeFields;
    // 20 field IDs, one per field position
    private String[] fieldLetters = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    // Field Definitions: key -> (name, units, formula from X, formula for X)
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {{
    }};
    /**
     * Used as the storage key prefix, passed to the edit screen, and used as the description asset
     * file name.
     */
    private String toolId = "convert_other_sound";
    /**
     * The definition whose label and units describe the hidden X field in a duplicated calculator.
     */
    private String baseKey = "bel";

    // Default fields
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("bel", "decibel", "neper"));

    /**
     * Builds the same field graph as rebuildFields, but as JSON: each row gets the letter for its
     * position and its formula from X. The hidden X field gets one formula per row, each solving X
     * from that row. With the defaults bel, decibel and neper, the base formulas are "A", "B / 10"
     * and "C / 1.1512925465".
     */
    private void duplicateTool() {
        try {
            // Create JSON Object
            JSONObject jsonConverter = new JSONObject();
            JSONArray jsonCalculatorFields = new JSONArray();
            // Indexed by row position, so the slot of a skipped key stays null.
            String[] baseFormulas = new String[activeFields.size()];

            // Extract Data
            for (int c = 0; c < Math.min(20, activeFields.size()); c++) {
                if (fieldDefinitions.containsKey(activeFields.get(c))) {
                    ArrayList<String> fieldData = fieldDefinitions.get(activeFields.get(c));
                    // Substitutes the row's letter for X, so the base field can be computed from
                    // this row; for example, neper at position 2 gives "C / 1.1512925465".
                    baseFormulas[c] = fieldData.get(3).replace("X", fieldLetters[c]);
                    JSONObject jsonField = new JSONObject();
                    jsonField.put("type", "number");
                    jsonField.put("id", fieldLetters[c]);
                    jsonField.put("label", fieldData.get(0));
                    jsonField.put("units", fieldData.get(1));
                    // Left unchanged, so the visible field reads from the hidden field X.
                    jsonField.put("formulas", new JSONArray(new String[]{fieldData.get(2)}));
                    jsonCalculatorFields.put(jsonField);
                }
            }
            // The hidden field is appended after all visible fields, and only when baseKey has a
            // definition.
            if (fieldDefinitions.containsKey(baseKey)) {
                ArrayList<String> fieldData = fieldDefinitions.get(baseKey);
                JSONObject jsonField = new JSONObject();
                jsonField.put("type", "number");
                jsonField.put("id", "X");
                jsonField.put("label", fieldData.get(0));
                jsonField.put("units", fieldData.get(1));
                jsonField.put("formulas", new JSONArray(baseFormulas));
                jsonField.put("is_hidden", true);
                jsonCalculatorFields.put(jsonField);
            }
            jsonConverter.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            jsonConverter.put("calculator", jsonCalculatorFields);
            // A random UUID gives every duplicate its own id.
            jsonConverter.put("id", UUID.randomUUID().toString());

            // Start New Converter
            ((Calculator) getActivity()).addCustomCalculator(jsonConverter.toString());
        } catch (Exception e) {
            // Any failure here, such as a JSON error, a missing title view or an activity that is
            // not a Calculator, only shows a toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces an upper-cased title, a blank line, then one "label = value units" line per row,
     * such as "Decibel = 30 dB". The units are dropped when the value is empty, and the hidden
     * base field is never listed.
     */
    private void shareResult() {
        try {
            // Get contents
            ArrayList<String> message = new ArrayList<>();
            message.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            message.add("");
            for (View field : fieldViews) {
                String value = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String label = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                // The units are read back from the hint, which rebuildFields set to the units
                // string.
                String units = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                message.add(label + " = " + value + (value.equals("") ? "" : " " + units));
            }
            StringBuilder messageBuilder = new StringBuilder();
            for (String line : message) {
                // Every line, including the last, ends with a newline.
                messageBuilder.append(line).append("\n");
            }

            // Share
            ((Calculator) getActivity()).shareText(messageBuilder.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds all rows from scratch and wires them to a new manager. Row c gets fieldLetters[c]
     * as its id. The base field X, which lives in the layout and is not re-inflated, gets one
     * formula per row.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();
        // An empty stored list falls back to a clone of the defaults, so later in-place swaps
        // never modify defaultFields.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            // The list from storage is used directly; the drag callback mutates it and writes it
            // back.
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }
        Context context = rootView.getContext();
        // The base field view survives rebuilds, unlike the rows, so the old manager's watcher
        // must be removed or it would keep reacting to base edits.
        if (fieldHelper != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldHelper.inputWatcher);
        }
        fieldHelper = new CalcFieldManager(context);
        inputFields.clear();
        // Sized to the full list while the loop stops at 20 rows, so any positions past 20 keep
        // null formulas.
        String[] baseFormulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        // Add fields
        for (int c = 0; c < Math.min(20, activeFields.size()); c++) {
            if (fieldDefinitions.containsKey(activeFields.get(c))) {
                ArrayList<String> fieldData = fieldDefinitions.get(activeFields.get(c));
                // Create field model object
                String fieldID, fieldName, fieldUnits, fieldBaseFormula, fieldXFormula;
                fieldID = fieldLetters[c];
                fieldName = fieldData.get(0);
                fieldUnits = fieldData.get(1);
                fieldBaseFormula = fieldData.get(2);
                // For example, decibel at position 1 becomes "B / 10", which lets X be solved from
                // row B.
                fieldXFormula = fieldData.get(3).replace("X", fieldID);
                // Add Field
                View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) field.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) field.findViewById(R.id.field_input)).setHint(fieldUnits);
                fieldViews.add(field);
                inputFields.add((EditText) field.findViewById(R.id.field_input));
                fieldsContainer.addView(field);
                // Add Formulas
                baseFormulas[c] = fieldXFormula;
                // Add To Helper
                fieldHelper.addField(new CalcField(fieldID, (EditText) field.findViewById(R.id.field_input), new String[]{fieldBaseFormula}));
            }
        }
        // Add Base
        fieldHelper.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), baseFormulas));

        // Set Listeners
        for (CalcField field : fieldHelper.getFields()) {
            // Each field is wired according to its kind: number fields get copy on long press,
            // recalculation on text change and the keypad focus listener, and choice fields get a
            // selection listener.
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldHelper.copyListener);
                field.getEditText().addTextChangedListener(fieldHelper.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldHelper.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldHelper.choiceSelectedListener);
            }
        }
        // Each row is registered as its own drag handle, so the whole row can be dragged.
        for (int c = 0; c < fieldsContainer.getChildCount(); c++) {
            View field = fieldsContainer.getChildAt(c);
            fieldsContainer.setViewDraggable(field, field);
        }

        // Set Default Click Interactions
        (getActivity().findViewById(R.id.navbar_default_clear_icon)).setOnClickListener(fieldHelper.clearListener);

        // Refresh Output
        fieldHelper.refresh("");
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
        // 20002 matches the request code used by the edit button; the rebuild rereads the field
        // list from storage.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The definitions below must be in place before rebuildFields runs, since keys without a
        // definition produce no row.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        // Hide Keyboard
        KeypadController.hideKeypad();
        // Define Field Definitions
        fieldDefinitions.put("bel", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_bel), "B", "X", "X")));
        // Converts from bels by multiplying by 10, so 3 B shows as 30 dB, and back by dividing by
        // 10.
        fieldDefinitions.put("decibel", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_decibel), "dB", "X * 10", "X / 10")));
        // Uses the factor 1.1512925465 per bel, so 2 B shows as 2.302585093 Np.
        fieldDefinitions.put("neper", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_neper), "Np", "X * 1.1512925465", "X / 1.1512925465")));

        // Initialize Default Layout
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Field Edit Button
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((view) -> {
            // Sends the tool id, the whole definition map and the current key order to the field
            // editor.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            SoundConverterFragment.this.startActivityForResult(intent, 20002);
        });
        // Bottom Buttons Section
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((view) -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((view) -> duplicateTool());
        // Drag listeners of main scroll view
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Drag Callback
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            // The keys are swapped at the indices DragLinearLayout.rowIndex returns for the two
            // drag positions, while fieldViews is swapped at the raw positions.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String fieldCopy = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, fieldCopy);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            // The new order is saved immediately, so the next rebuild keeps it.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Build Calculator
        rebuildFields();

        // Tool viewpager setup
        ToolPagerAdapter adapter = new ToolPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // On every page switch, the hosting Calculator is told, so it can refresh the keyboard.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int value) {
            }

            @Override
            public void onPageSelected(int value) {
                // Refresh keyboard
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(adapter);

        // Description Webviews
        WebView descriptionWebview = rootView.findViewById(R.id.tool_description_webview);
        descriptionWebview.getSettings().setBuiltInZoomControls(true);
        descriptionWebview.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the local description page, which is why the lint warning is
        // suppressed above.
        descriptionWebview.getSettings().setJavaScriptEnabled(true);
        descriptionWebview.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView.
        descriptionWebview.setWebViewClient(new WebViewClient());
        // The page comes from app assets named after toolId, here
        // descriptions/convert_other_sound.html.
        descriptionWebview.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // Download links are handed to an ACTION_VIEW intent, so another app opens them.
        descriptionWebview.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            SoundConverterFragment.this.startActivity(i);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Serves two fixed pages that already exist in the inflated layout; no page views are created
     * here.
     */
    class ToolPagerAdapter extends PagerAdapter {
        private String[] tabTitles = new String[]{
                SoundConverterFragment.this.getResources().getString(R.string.settings_calculator),
                SoundConverterFragment.this.getResources().getString(R.string.progcalc_description),
        };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int _position) {
            return tabTitles[_position];
        }

        @Nullable
        @Override
        public Object instantiateItem(View container, int position) {
            // Position 0 is the calculator page and 1 is the description page; any other position
            // throws.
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
        public boolean isViewFromObject(View view, @NonNull Object object) {
            // Works because instantiateItem returns the page view itself as its key object.
            return view == object;
        }
    }
}
