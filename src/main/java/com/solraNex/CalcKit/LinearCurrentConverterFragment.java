/*
 * Builds a linear current density converter screen in which each active unit gets an input row
 * tied to a letter, and one base field X in amperes per meter links all the rows. rebuildFields
 * reads the unit order from Calculator.storage, or from the default list when none is stored. It
 * inflates the rows into a draggable container and registers them with a fresh CalcFieldManager:
 * each row holds a formula from X, and X holds the inverse formulas back from every row. Dragging
 * rows swaps their keys and saves the order, the edit screen's return triggers a rebuild, and the
 * share and duplicate buttons read the same rows and definitions. onCreateView must fill
 * fieldDefinitions before its rebuildFields call, because rows are made only for keys found in
 * that map.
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

public class LinearCurrentConverterFragment extends Fragment {

    /**
     * Replaced on each rebuild; the clear icon and every field listener point at the current
     * instance.
     */
    private CalcFieldManager fieldController;

    // View
    private View rootView;
    /**
     * Rows are added here in activeFields order and keys with no definition are skipped, so a view
     * position can differ from its key's list index.
     */
    private DragLinearLayout fieldsContainer;
    private ArrayList<EditText> inputFields = new ArrayList<EditText>();
    /**
     * Row views in display order; shareResult walks this list, and drag swaps reorder it alongside
     * activeFields.
     */
    private ArrayList<View> fieldViews = new ArrayList<View>();

    // Logic
    private String[] fieldLetters = {"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
    /**
     * Maps a unit key to four strings: the label, the unit hint, the formula giving the unit from
     * X, and the inverse formula giving X from the unit, where X is in the base unit.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};
    private String toolId = "convert_electricity_linearcurrent";
    /**
     * Key of the hidden base field written when duplicating; its forward and inverse formulas are
     * both plain X.
     */
    private String defaultUnit = "ampere_per_meter";
    /**
     * Used whenever storage holds no saved order, and cloned there so later swaps don't alter this
     * list.
     */
    private ArrayList<String> defaultUnits = new ArrayList<>(Arrays.asList(
            "ampere_per_meter",
            "ampere_per_centimeter",
            "ampere_per_inch",
            "abampere_per_meter",
            "abampere_per_centimeter",
            "abampere_per_inch",
            "oersted",
            "gilbert_per_centimeter"
    ));
    /**
     * Current unit key order. Index i decides the letter fieldLetters[i], and at most 20 entries
     * are shown because there are 20 letters.
     */
    private ArrayList<String> activeFields;

    /**
     * Serializes the current rows as a custom calculator JSON: one visible number field per row
     * whose formula computes it from X, then a hidden X field carrying the inverse formulas. For
     * example, ampere_per_centimeter in position 1 becomes field B with formula X * 0.01 and adds
     * B / 0.01 to X, so B = 5 yields X = 500 A/m. Any exception, such as a missing title view,
     * only shows an Error toast.
     */
    private void duplicateTool() {
        try {
            JSONObject obj = new JSONObject();
            JSONArray calculator = new JSONArray();
            String[] formulas = new String[activeFields.size()];
            for(int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if(fieldDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));
                    // The inverse formula with X replaced by this row's letter; slots for skipped
                    // keys or for positions past 20 stay null.
                    formulas[i] = fieldDefinition.get(3).replace("X", fieldLetters[i]);
                    JSONObject field = new JSONObject();
                    field.put("type", "number");
                    field.put("id", fieldLetters[i]);
                    field.put("label", fieldDefinition.get(0));
                    field.put("units", fieldDefinition.get(1));
                    JSONArray tmpFormulas = new JSONArray(new String[] {fieldDefinition.get(2)});
                    field.put("formulas", tmpFormulas);
                    calculator.put(field);
                }
            }
            if(fieldDefinitions.containsKey(defaultUnit)) {
                ArrayList<String> fieldDefinition = fieldDefinitions.get(defaultUnit);
                JSONObject field = new JSONObject();
                field.put("type", "number");
                field.put("id", "X");
                field.put("label", fieldDefinition.get(0));
                field.put("units", fieldDefinition.get(1));
                JSONArray tmpFormulas = new JSONArray(formulas);
                field.put("formulas", tmpFormulas);
                field.put("is_hidden", true);
                calculator.put(field);
            }

            // The title comes from the hosting activity's navigation bar, so this needs the
            // fragment to be attached.
            TextView title = ((TextView) getActivity().findViewById(R.id.navbar_default_title));
            obj.put("title", title.getText().toString());
            obj.put("calculator", calculator);
            // A random id, so each duplicate gets an id of its own.
            obj.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(obj.toString());
        } catch(Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Formats the uppercased title, a blank line, then one "name = value unit" line per row in
     * display order, and hands the text to the activity. An empty row gives "name = " with no
     * unit, while 2 typed in the oersted row gives "label = 2 Oe".
     */
    private void shareResult() {
        try {
            ArrayList<String> lines = new ArrayList<String>();
            TextView title = ((TextView) getActivity().findViewById(R.id.navbar_default_title));
            lines.add(title.getText().toString().toUpperCase());
            lines.add("");
            for(View fieldView : fieldViews) {
                // This holds the typed value; the unit comes from the hint that rebuildFields set.
                String hint = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
                String name = ((TextView)fieldView.findViewById(R.id.field_name)).getText().toString();

                String unit = ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString();
                lines.add(name + " = " + hint + (hint.equals("") ? "" : " " + unit));
            }
            StringBuilder builder = new StringBuilder();
            for (String line: lines) { builder.append(line).append("\n"); }
            ((Calculator)getActivity()).shareText(builder.toString());
        } catch(Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Recreates all rows and the controller from the stored order. It runs from onCreateView and
     * after the edit screen returns, and both callers rely on fieldDefinitions being filled
     * already.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty stored list means no saved order, so the defaults are cloned.
        if(Calculator.storage.getStringList(toolId+"_fields").size() == 0) {
            activeFields = (ArrayList<String>) defaultUnits.clone();
        } else {
            // The returned list becomes activeFields, which drag swaps then mutate and save back.
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context context      = rootView.getContext();
        // A fresh controller on every rebuild, so fields registered by an earlier rebuild are not
        // carried into it. The previous controller's watchers are detached first.
        if(fieldController != null) {
            for(CalcField field : fieldController.getFields()) {
                if(field.isNumber()) {
                    field.getEditText().removeTextChangedListener(fieldController.inputWatcher);
                }
            }
        }
        fieldController      = new CalcFieldManager(context);
        inputFields.clear();
        // One slot per active key; entry i is the inverse formula of row i and becomes one of X's
        // formulas.
        String[] formulas = new String[activeFields.size()];
        fieldViews = new ArrayList<View>();
        // The letter follows the position in activeFields, so a key without a definition still
        // uses up its letter.
        for(int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if(fieldDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));
                String fieldLetter  = fieldLetters[i];
                String fieldName    = fieldDefinition.get(0);
                String fieldUnit    = fieldDefinition.get(1);
                String fieldHint    = fieldDefinition.get(2);
                // Example: row C for ampere_per_inch keeps X * 0.0254 as its own formula and
                // stores C / 0.0254 here for X.
                String fieldFormula = fieldDefinition.get(3).replace("X", fieldLetter);
                View fieldView      = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) fieldView.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) fieldView.findViewById(R.id.field_input)).setHint(fieldUnit);
                fieldViews.add(fieldView);
                inputFields.add(((EditText) fieldView.findViewById(R.id.field_input)));
                fieldsContainer.addView(fieldView);
                formulas[i] = fieldFormula;
                // Add field to controller
                fieldController.addField(new CalcField(fieldLetter, ((EditText)fieldView.findViewById(R.id.field_input)), new String[] {fieldHint}));
            }
        }
        // X is the base field outside the drag container, so it is not draggable; it is added
        // last, after every row.
        fieldController.addField(new CalcField("X",
                ((EditText) rootView.findViewById(R.id.converter_base_field)),
                formulas
        ));

        // Wires the current controller's listeners onto every registered field, X included.
        for(CalcField field : fieldController.getFields()) {
            if(field.isNumber()) {
                // Numberinput reactions
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                // This is the watcher that the next rebuild detaches before it replaces the
                // controller.
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                // Unit toggle reactions
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }
            } else if(field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        // Set drag/sort listener
        for(int i = 0; i < fieldsContainer.getChildCount(); i++) {
            // Each row acts as its own drag handle.
            View view = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(view, view);
        }

        // Setup action bar
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

        // Refresh view
        fieldController.refresh("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // Add tool fields to the definitions map
        fieldDefinitions.put("ampere_per_meter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_ampere_per_meter),
                "A/m",
                "X",
                "X"
        )));
        // Forward formulas give the unit from A/m: 250 A/m times 0.01 is 2.5 A/cm, and the inverse
        // divides back to 250. These puts repeat on every onCreateView call and overwrite the same
        // keys.
        fieldDefinitions.put("ampere_per_centimeter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_ampere_per_centimeter),
                "A/cm",
                "X * 0.01",
                "X / 0.01"
        )));
        fieldDefinitions.put("ampere_per_inch", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_ampere_per_inch),
                "A/in",
                "X * 0.0254",
                "X / 0.0254"
        )));
        fieldDefinitions.put("abampere_per_meter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_abampere_per_meter),
                "abA/m",
                "X * 0.1",
                "X / 0.1"
        )));
        fieldDefinitions.put("abampere_per_centimeter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_abampere_per_centimeter),
                "abA/cm",
                "X * 0.001",
                "X / 0.001"
        )));
        fieldDefinitions.put("abampere_per_inch", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_abampere_per_inch),
                "abA/in",
                "X * 0.00254",
                "X / 0.00254"
        )));
        // Oersted and gilbert per centimeter use the same factor, so equal values appear in both
        // rows.
        fieldDefinitions.put("oersted", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_oersted),
                "Oe",
                "X * 0.0125663706",
                "X / 0.0125663706"
        )));
        fieldDefinitions.put("gilbert_per_centimeter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_gilbert_per_centimeter),
                "Gi/cm",
                "X * 0.0125663706",
                "X / 0.0125663706"
        )));

        // Field Edit button
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            // Opens the field editor with the tool id, all definitions and the current order; its
            // return under request code 20002 triggers a rebuild.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        // Share and duplicate button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateTool());

        // Set scroll container on drag container
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));

        // Set new on drop reorder listener
        fieldsContainer.setOnViewSwapListener((dragView, position, viewAtPosition, item2Position) -> {
            // The view positions are passed together with activeFields and fieldDefinitions to get
            // the indices swapped in activeFields, while fieldViews is swapped by position
            // directly.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, position);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, item2Position);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);
            // Only the order is swapped and saved; letters and formulas in the controller keep
            // their old binding until the next rebuild reassigns them by the new order.
            Collections.swap(fieldViews, position, item2Position);
            Calculator.storage.putStringList(toolId+"_fields", activeFields);
        });

        // Create fields
        rebuildFields();

        // Setup Tabbers and Viewpager
        ConverterPagerAdapter pagerAdapter = new ConverterPagerAdapter();
        ViewPager pager = rootView.findViewById(R.id.tool_viewpager);
        // Every page change notifies the hosting activity, which is cast to Calculator.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int position) { }
            @Override
            public void onPageSelected(int position) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        // Both pages already exist in the inflated layout; the adapter only returns them.
        pager.setAdapter(pagerAdapter);

        // WebView
        WebView wv = (WebView) rootView.findViewById(R.id.tool_description_webview);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());

        wv.setWebViewClient(new WebViewClient());
        // The description is a bundled asset named after toolId.
        wv.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");

        // Downloads started from the description are handed to an ACTION_VIEW intent instead of
        // being fetched here.
        wv.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds for this request code whatever resultCode is, which picks up any order the
        // editor saved.
        if (requestCode == 20002) {
            // Rebuild fields
            rebuildFields();
        }
    }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onDestroyView() { super.onDestroyView(); }

    /**
     * Serves two pages, the calculator and the description, by returning views that already sit in
     * rootView rather than inflating new ones.
     */
    class ConverterPagerAdapter extends PagerAdapter {

        /**
         * The titles are read at construction, which needs the fragment to be attached.
         */
        private String tabTitles[] = new String[] {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description),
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
        public Object instantiateItem(View container, int position) {
            switch(position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // This matches because instantiateItem returns the page view itself as its key.
            return view == o;
        }

    }
}
