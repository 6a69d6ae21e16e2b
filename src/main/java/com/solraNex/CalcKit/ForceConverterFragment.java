/*
 * Shows a force unit converter whose rows are computed through a hidden base value X, held in
 * newtons. onCreateView fills fieldDefinitions, which maps each unit key to a label, a symbol, a
 * formula from X and a formula back to X. It then calls loadFields, which builds one row per key
 * in activeFields and registers each row with a CalcFieldManager under a letter from fieldLetters.
 * The base field X is registered with it too. Dragging rows, opening the field editor, sharing as
 * text and duplicating as a JSON custom calculator all work on the shared activeFields, fieldViews
 * and fieldDefinitions.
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

/**
 * Most fields stay null until onCreateView runs, so the private helpers are only reached through
 * listeners that onCreateView installs.
 */
public class ForceConverterFragment extends Fragment {
    private View rootView;
    private DragLinearLayout fieldsContainer;
    private CalcFieldManager fieldController;
    /**
     * Input boxes of the current rows, in the order they were added; every loadFields call clears
     * and refills this list.
     */
    private ArrayList<EditText> inputs = new ArrayList<>();
    /**
     * Rows in display order; shareResult walks this list, and the swap listener keeps it in step
     * with the container after a drag.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Unit keys in row order, taken from storage or from a copy of defaultFields; the key at index
     * i gets variable fieldLetters[i].
     */
    private ArrayList<String> activeFields;
    /**
     * Variable names indexed by row position; "X" is kept for the base field, and both loops stop
     * at 20 rows so they never index past this 20-entry array.
     */
    private String[] fieldLetters = new String[] {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Entries are [label, symbol, formula computing this unit from X, formula computing X from
     * this unit]; they are filled in onCreateView because getResources needs an attached fragment.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};
    /**
     * Forms the storage key "convert_common_force_fields" and the name of the bundled description
     * page.
     */
    private String toolId = "convert_common_force";
    /**
     * The base field in a duplicated calculator takes this unit's label and symbol; newton's
     * formulas are both plain "X", so X is in newtons.
     */
    private String baseUnit = "newton";
    /**
     * Used only when nothing is stored; loadFields clones it so later swaps of activeFields leave
     * this list unchanged.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("newton", "kilonewton", "gram_force", "kilogram_force", "pound_force", "ounce_force", "joule_per_meter", "dyne", "poundal", "pond"));
    /**
     * Serves the two pages that already exist inside rootView instead of creating views, so it
     * must be built after rootView is inflated; its titles come from resources when the adapter is
     * constructed.
     */
    class ConverterPagerAdapter extends PagerAdapter {
        private String[] titles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity check is enough to
            // match a view to its key object.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Only positions 0 and 1 exist, which matches getCount; any other position throws.
            switch(position) {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }
    }
    /**
     * Turns the current rows into a JSON calculator with one visible number field per row and a
     * hidden X field that gathers every row's reverse formula, then hands it to the activity.
     */
    private void duplicateTool() {
        try {
            JSONObject newTool = new JSONObject();
            JSONArray fieldsData = new JSONArray();
            // Sized to the whole list; slots for unknown keys or for positions past 20 stay null.
            String[] baseFormulas = new String[activeFields.size()];
            for(int i=0; i<Math.min(20, activeFields.size()); i++) {
                if (!fieldDefinitions.containsKey(activeFields.get(i))) continue;
                ArrayList<String> fieldDef = fieldDefinitions.get(activeFields.get(i));
                // Example: kilogram_force at index 3 gets letter "D", so "X * 9.80665" becomes "D
                // * 9.80665", and X is computed from D.
                baseFormulas[i] = fieldDef.get(3).replace("X", fieldLetters[i]);
                JSONObject field = new JSONObject();
                field.put("type", "number");
                field.put("id", fieldLetters[i]);
                field.put("label", fieldDef.get(0));
                field.put("units", fieldDef.get(1));
                // A row keeps its forward formula with X unchanged, so each row is computed from
                // the base value.
                field.put("formulas", new JSONArray(new String[]{fieldDef.get(2)}));
                fieldsData.put(field);
            }
            // The hidden base field is appended last, and only when baseUnit has a definition.
            if(fieldDefinitions.containsKey(baseUnit)) {
                ArrayList<String> baseDef = fieldDefinitions.get(baseUnit);
                JSONObject baseField = new JSONObject();
                baseField.put("type", "number");
                baseField.put("id", "X");
                baseField.put("label", baseDef.get(0));
                baseField.put("units", baseDef.get(1));
                baseField.put("formulas", new JSONArray(baseFormulas));
                baseField.put("is_hidden", true);
                fieldsData.put(baseField);
            }
            // A missing title view, a failed cast or a JSON error all reach the catch block and
            // show a short "Error!" toast.
            newTool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            newTool.put("calculator", fieldsData);
            newTool.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(newTool.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the text as the upper-cased navbar title, a blank line, and one line per row; a row
     * with label L, value 2.5 and hint "kN" gives "L = 2.5 kN".
     */
    private void shareResult() {
        try {
            ArrayList<String> outputData = new ArrayList<>();
            outputData.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            outputData.add("");
            for(View field : fieldViews) {
                String inputValue = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String units = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String name = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                // The hint holds the unit symbol set in loadFields, and it is appended only when
                // the value is not empty, so an empty row reads "L = ".
                outputData.add(units+" = "+inputValue+(inputValue.equals("") ? "" : (" "+name)));
            }
            StringBuilder result = new StringBuilder();
            for(String str : outputData)
                result.append(str).append("\n");
            ((Calculator) getActivity()).shareText(result.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Rebuilds every row and a new CalcFieldManager from activeFields; it runs from onCreateView
     * and again each time the field editor returns.
     */
    private void loadFields() {
        fieldsContainer.removeAllViews();
        // An empty stored list means no saved order exists; otherwise the stored keys decide which
        // units appear and in what order.
        if(Calculator.storage.getStringList(toolId+"_fields").size() == 0)
            activeFields = (ArrayList<String>) defaultFields.clone();
        else
            activeFields = Calculator.storage.getStringList(toolId+"_fields");
        Context context = rootView.getContext();
        // The base field lives in rootView and outlives rebuilds, so the old manager's watcher is
        // removed first, leaving only the new manager's watcher on it; the row views are inflated
        // anew each time.
        if(fieldController != null)
            ((TextView) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        fieldController = new CalcFieldManager(context);
        inputs.clear();
        String[] baseFormulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();
        for(int i=0; i<Math.min(20, activeFields.size()); i++) {
            // An unknown key is skipped but still uses up its letter, because the letter comes
            // from position i.
            if (!fieldDefinitions.containsKey(activeFields.get(i))) continue;
            ArrayList<String> fieldDef = fieldDefinitions.get(activeFields.get(i));
            String fieldLetter = fieldLetters[i];
            String fieldName = fieldDef.get(0);
            String fieldUnits = fieldDef.get(1);
            String fieldInitFormula = fieldDef.get(2);
            String fieldBaseFormula = fieldDef.get(3).replace("X", fieldLetter);
            // Inflated with attachToRoot false so that the row is added explicitly below, after it
            // is set up.
            View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
            ((TextView) field.findViewById(R.id.field_name)).setText(fieldName);
            ((EditText) field.findViewById(R.id.field_input)).setHint(fieldUnits);
            fieldViews.add(field);
            inputs.add(((EditText) field.findViewById(R.id.field_input)));
            fieldsContainer.addView(field);
            baseFormulas[i] = fieldBaseFormula;
            // Each row is registered with its letter and forward formula, and X is registered last
            // with every reverse formula.
            fieldController.addField(new CalcField(fieldLetter, field.findViewById(R.id.field_input), new String[]{fieldInitFormula}));
        }
        fieldController.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), baseFormulas));
        // Attaches the manager's shared long-press, text-change and focus listeners to every
        // registered field, and spinner listeners where the field reports units or choices.
        for(CalcField calcField : fieldController.getFields())
            if(calcField.isNumber()) {
                calcField.getEditText().setOnLongClickListener(fieldController.copyListener);
                calcField.getEditText().addTextChangedListener(fieldController.inputWatcher);
                calcField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(calcField.hasUnits())
                    calcField.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
            } else if(calcField.isChoice())
                calcField.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
        // Runs after every row has been added, so each row present now is registered with the drag
        // container.
        for(int i=0; i<fieldsContainer.getChildCount(); i++)
            fieldsContainer.setViewDraggable(fieldsContainer.getChildAt(i), fieldsContainer.getChildAt(i));
        // The clear icon is rebound on every rebuild so that it acts on the current manager rather
        // than a discarded one.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);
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
        // 20002 is the code used by the edit-fields button; the result code and data are ignored,
        // so the fields always reload from storage.
        if (requestCode == 20002)
            loadFields();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();
        // Создание дефиниций полей
        fieldDefinitions.put("newton", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_newton), "N", "X", "X")));
        fieldDefinitions.put("kilonewton", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilonewton), "kN", "X * 0.001", "X / 0.001")));
        fieldDefinitions.put("gram_force", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gram_force), "gf", "X / 0.00980665", "X * 0.00980665")));
        fieldDefinitions.put("kilogram_force", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilogram_force), "kgf", "X / 9.80665", "X * 9.80665")));
        fieldDefinitions.put("pound_force", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_pound_force), "lbf", "X / 4.44822161526052", "X * 4.44822161526052")));
        fieldDefinitions.put("ounce_force", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_ounce_force), "ozf", "X * 3.59694308959537", "X / 3.59694308959537")));
        fieldDefinitions.put("joule_per_meter", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_joule_per_meter), "J/m", "X", "X")));
        fieldDefinitions.put("dyne", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_dyne), "dyn", "X * 100000", "X / 100000")));
        fieldDefinitions.put("poundal", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_poundal), "pdl", "X * 7.23301385121", "X / 7.23301385121")));
        fieldDefinitions.put("pond", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_pond), "p", "X / 0.00980665", "X * 0.00980665")));
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);
        // Opens the field editor with the tool id, the full definitions map and the current key
        // list.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((view) -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((view) -> {
            shareResult();
        });
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((view) -> {
            duplicateTool();
        });
        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // rowIndex maps the container positions to activeFields indices; the keys are swapped
        // there, fieldViews is swapped at the raw positions, and the new order is saved so the
        // next loadFields restores it.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String firstLetter = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, firstLetter);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId+"_fields", activeFields);
        });
        // Must follow the definitions and the container lookup, because loadFields reads both.
        loadFields();
        PagerAdapter adapter = new ConverterPagerAdapter();
        ViewPager pager = rootView.findViewById(R.id.tool_viewpager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        pager.setAdapter(adapter);
        // Shows the bundled description page with JavaScript on and pinch zoom without on-screen
        // zoom buttons.
        WebView webview = rootView.findViewById(R.id.tool_description_webview);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // A download link is handed to another app through an ACTION_VIEW intent carrying its URL.
        webview.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent joinGroup = new Intent("android.intent.action.VIEW");
            joinGroup.setData(Uri.parse(url));
            startActivity(joinGroup);
        });
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
