/*
 * A magnetic flux converter screen builds one input row per active unit and links each row to a
 * hidden base field X through expression strings. It also lets the user reorder, edit, share or
 * export the set of rows. onCreateView fills the unit definition table first, wires the buttons
 * and drag-swap handler, then calls reloadFields, which reads the stored order (or the defaults),
 * inflates rows and registers each with a fresh CalcFieldManager. The active list, fieldViews and
 * the persisted string list are kept in step: a swap updates all three, and returning from the
 * field editor rebuilds everything. exportCalculator and shareResult read the same definitions and
 * rows to produce a JSON calculator description or a plain-text summary.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagneticFluxFragment extends Fragment {

    /**
     * Layout inflated in onCreateView; reloadFields and the pager adapter look up views under it,
     * so it must be set before either runs.
     */
    private View rootView;

    /**
     * Input boxes of the unit rows, cleared and refilled on each reload in the same order as
     * fieldViews.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Inflated unit rows in display order; shareResult walks this list, and the swap listener
     * reorders it to mirror drags.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Replaced on every reload; the old instance is kept only long enough to detach its watcher
     * from the base field.
     */
    private CalcFieldManager inputManager;

    /**
     * Short ids given to rows by position, so row i gets fieldIds[i] and its id changes when it
     * moves. The 20 ids bound the number of rows at 20, and "X" is not among them because it names
     * the hidden base field.
     */
    private String[] fieldIds = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

    /**
     * Maps a unit key to four strings: display name, short unit shown as the input hint,
     * expression giving the unit from base value X, and expression giving X from the unit with X
     * as a placeholder for the row's own id. Filled in onCreateView.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {{

    }};

    /**
     * Prefix of the stored field-list key and name of the description asset page; also passed to
     * the field editor.
     */
    private String toolId = "convert_magnetism_flux";
    /**
     * Key of the definition used for the hidden base field in exports.
     */
    private String baseUnit = "weber";
    /**
     * Units shown when the list stored under toolId + "_fields" is empty.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
            "weber",
            "milliweber",
            "microweber",
            "unit_pole",
            "megaline",
            "kiloline",
            "line",
            "maxwell",
            "tesla_m2",
            "tesla_cm2",
            "gauss_cm2",
            "magnetic_flux_quantum"
    ));

    /**
     * Unit keys in display order; either a clone of defaultFields or the stored list, and changed
     * in place by drag swaps.
     */
    private ArrayList<String> activeFields;
    /**
     * Row container with drag reordering; its child order matches fieldViews.
     */
    private DragLinearLayout fieldsContainer;

    public MagneticFluxFragment(){}

    /**
     * Builds a JSON calculator definition from the current rows and hands it to the host activity
     * as a new custom calculator. Each row becomes a number field whose formula derives it from X,
     * and the base unit becomes a hidden field X whose formulas derive it from each row. Any
     * exception shows a short error toast instead.
     */
    private void exportCalculator(){

        try {
            JSONObject newCalculator = new JSONObject();
            JSONArray newCalculatorFields = new JSONArray();
            JSONObject newCalculatorField;

            // One slot per active unit, so slot i lines up with row i and its id fieldIds[i].
            String[] newCalculatorBaseUnitFormulas = new String[activeFields.size()];

            for(int i=0; i<Math.min(20, activeFields.size()); i++) {
                if(!fieldDefinitions.containsKey(activeFields.get(i))) continue;

                ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));

                // Puts the row id in place of X; e.g. milliweber in its default position 1 gets id
                // "B", so "X / 1000" becomes "B / 1000".
                newCalculatorBaseUnitFormulas[i] = fieldDefinition.get(3).replace("X", fieldIds[i]);

                newCalculatorField = new JSONObject();
                newCalculatorField.put("type", "number");
                newCalculatorField.put("id", fieldIds[i]);
                newCalculatorField.put("label", fieldDefinition.get(0));
                newCalculatorField.put("units", fieldDefinition.get(1));
                newCalculatorField.put("formulas", new JSONArray(new String[] {
                        fieldDefinition.get(2)
                }));

                newCalculatorFields.put(newCalculatorField);
            }

            // If the base key has no definition, the export carries only the visible rows.
            if(fieldDefinitions.containsKey(baseUnit)){

                ArrayList<String> fieldDefinition = fieldDefinitions.get(baseUnit);

                newCalculatorField = new JSONObject();
                newCalculatorField.put("type", "number");
                // Id X is the name the row formulas such as "X * 1000" refer to.
                newCalculatorField.put("id", "X");
                newCalculatorField.put("label", fieldDefinition.get(0));
                newCalculatorField.put("units", fieldDefinition.get(1));
                newCalculatorField.put("formulas", new JSONArray(newCalculatorBaseUnitFormulas));
                newCalculatorField.put("is_hidden", true);

                newCalculatorFields.put(newCalculatorField);
            }

            // The toolbar title becomes the calculator's name, and a random UUID gives each export
            // its own id.
            newCalculator.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            newCalculator.put("calculator", newCalculatorFields);
            newCalculator.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(newCalculator.toString());

        }catch (Exception ignored){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a plain-text summary and passes it to the activity's share routine: the uppercased
     * title, a blank line, then one "label = value unit" line per row in display order. Errors
     * show a toast.
     */
    private void shareResult(){
        try {
            ArrayList<String> shareResultLines = new ArrayList<>();
            shareResultLines.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            shareResultLines.add("");
            for(View field : fieldViews){
                String value = ((EditText)field.findViewById(R.id.field_input)).getText().toString();
                String label = ((TextView)field.findViewById(R.id.field_name)).getText().toString();
                String unit = ((EditText)field.findViewById(R.id.field_input)).getHint().toString();

                // The unit comes from the input hint and is left off for an empty input, so a
                // filled row reads "label = 2000 mWb" and an empty one "label = ".
                shareResultLines.add(label + " = " + value + (value.equals("") ? "" : " " + unit));
            }

            StringBuilder shareResultString = new StringBuilder();
            for(String line : shareResultLines){
                shareResultString.append(line).append("\n");
            }

            ((Calculator)getActivity()).shareText(shareResultString.toString());
        }catch (Exception ignored){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the whole converter from the stored or default unit list. It clears the rows,
     * creates a new manager and inflates one row per defined unit. It then registers the hidden
     * base field X, attaches listeners to each number field, makes rows draggable, rebinds the
     * clear button and refreshes. rootView, fieldsContainer and fieldDefinitions must already be
     * set.
     */
    private void reloadFields(){
        fieldsContainer.removeAllViews();

        // An empty stored list means no saved order; the defaults are cloned so drag swaps do not
        // alter defaultFields itself.
        if(Calculator.storage.getStringList(toolId + "_fields").size() == 0){
            activeFields = (ArrayList<String>) defaultFields.clone();
        }else{
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        // The base field view outlives the manager, so the previous manager's watcher is removed
        // before the new one is attached below.
        if (inputManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(inputManager.inputWatcher);
        }
        inputManager = new CalcFieldManager(rootView.getContext());
        inputFields.clear();

        String[] newCalculatorBaseUnitFormulas = new String[activeFields.size()];

        // A new list rather than clear(), so the swap listener and shareResult see only rows from
        // this reload.
        fieldViews = new ArrayList<>();

        // Capped at 20 because fieldIds holds 20 ids; keys without a definition get no row.
        for(int i=0; i<Math.min(20, activeFields.size()); i++) {
            if(!fieldDefinitions.containsKey(activeFields.get(i))) continue;
            ArrayList<String> fieldDefinition = fieldDefinitions.get(activeFields.get(i));

            String unitId = fieldIds[i];
            String unitName = (fieldDefinition.get(0));
            String unitShortName = (fieldDefinition.get(1));
            String unitConversionFormula = (fieldDefinition.get(2));
            // The row id replaces X; e.g. tesla_cm2 in its default position 9 has id "K", so "X /
            // 10000" becomes "K / 10000".
            String unitBaseConversionFormula = (fieldDefinition.get(3)).replace("X", unitId);

            View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
            ((TextView)field.findViewById(R.id.field_name)).setText(unitName);
            ((EditText)field.findViewById(R.id.field_input)).setHint(unitShortName);
            fieldViews.add(field);
            inputFields.add(((EditText)field.findViewById(R.id.field_input)));
            fieldsContainer.addView(field);

            newCalculatorBaseUnitFormulas[i] = unitBaseConversionFormula;

            // Each row field gets one expression computing it from X, e.g. "X * 10000" for
            // tesla_cm2.
            inputManager.addField(new CalcField(unitId, field.findViewById(R.id.field_input), new String[]{
                    unitConversionFormula
            }));
        }

        // The base field is registered after all rows, with the per-row expressions collected
        // above, one per row slot.
        inputManager.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), newCalculatorBaseUnitFormulas));

        ArrayList<CalcField> fields = inputManager.getFields();
        // Wires listeners by field kind. Number fields get the copy, change-watcher and
        // keypad-focus handlers, plus a unit listener if they have units. Choice fields get the
        // choice listener.
        for(CalcField currentField : fields){
            if(currentField.isNumber()){
                currentField.getEditText().setOnLongClickListener(inputManager.copyListener);
                currentField.getEditText().addTextChangedListener(inputManager.inputWatcher);
                currentField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(currentField.hasUnits()){
                    currentField.getUnitSpinner().setOnItemSelectedListener(inputManager.unitSelectedListener);
                }

                continue;
            }
            if(currentField.isChoice()){
                currentField.getChoiceSpinner().setOnItemSelectedListener(inputManager.choiceSelectedListener);
            }
        }

        // Each field acts as its own drag handle
        for(int i=0; i<fieldsContainer.getChildCount(); i++){
            View child = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(child, child);
        }

        // The toolbar clear icon is rebound on each reload so it acts through the current manager,
        // not a replaced one.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(inputManager.clearListener);

        // Initial refresh once every field and listener is in place.
        inputManager.refresh("");

    }

    /**
     * Returning from the field editor started with request code 20002 rebuilds the rows from the
     * possibly changed stored list; other requests are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode == 20002){
            reloadFields();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Order matters here: definitions, container and listeners are set up before reloadFields,
        // which skips any unit without a definition.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Filled here because the names come from resources, which need the fragment attached. For
        // example, 3 Wb shown in milliweber is 3 * 1000 = 3000, and 3000 mWb back to base is 3000
        // / 1000 = 3.
        fieldDefinitions.put("weber", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_weber),
                "Wb",
                "X",
                "X"
        )));

        fieldDefinitions.put("milliweber", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_milliweber),
                "mWb",
                "X * 1000",
                "X / 1000"
        )));

        fieldDefinitions.put("microweber", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_microweber),
                "μWb",
                "X * 1000000",
                "X / 1000000"
        )));

        fieldDefinitions.put("unit_pole", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_unit_pole),
                "",
                "X * 7957747.154594",
                "X / 7957747.154594"
        )));

        fieldDefinitions.put("megaline", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_megaline),
                "Ml",
                "X * 100",
                "X / 100"
        )));

        fieldDefinitions.put("kiloline", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_kiloline),
                "kl",
                "X * 100000",
                "X / 100000"
        )));

        fieldDefinitions.put("line", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_line),
                "l",
                "X * 100000000",
                "X / 100000000"
        )));

        fieldDefinitions.put("maxwell", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_maxwell),
                "Mx",
                "X * 100000000",
                "X / 100000000"
        )));

        fieldDefinitions.put("tesla_m2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_tesla_m2),
                "T•m²",
                "X",
                "X"
        )));

        fieldDefinitions.put("tesla_cm2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_tesla_cm2),
                "T•cm²",
                "X * 10000",
                "X / 10000"
        )));

        fieldDefinitions.put("gauss_cm2", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_gauss_cm2),
                "G•cm²",
                "X * 100000000",
                "X / 100000000"
        )));

        fieldDefinitions.put("magnetic_flux_quantum", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_magnetic_flux_quantum),
                "Φ",
                "X * 483597670318520",
                "X / 483597670318520"
        )));

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // Opens the field editor with the tool id, all definitions and the current order; its
        // result reaches onActivityResult, which reloads the rows.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((View v)->{
            Intent myIntent = new Intent(rootView.getContext(), Converter_Variables.class);
            myIntent.putExtra("toolId", toolId);
            myIntent.putExtra("toolFieldsObject", fieldDefinitions);
            myIntent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(myIntent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View v)->{
            shareResult();
        });

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View v)->{
            exportCalculator();
        });

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Keeps activeFields, fieldViews and the stored list in step after a drag swap. View
        // positions are mapped to activeFields indexes through DragLinearLayout.rowIndex, while
        // fieldViews is swapped by position directly.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String tempField = activeFields.get(firstIndex);

            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, tempField);

            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Persisting the swapped list lets the next reload keep the new order.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        reloadFields();

        final ToolPagerAdapter adapter = new ToolPagerAdapter();

        final ViewPager toolViewpager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // Tells the host activity each time the calculator or description page is selected.
        toolViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            public void onPageScrolled(int position, float offset, int offsetPixels) {}
            public void onPageScrollStateChanged(int value) {}
            public void onPageSelected(int value) { ((Calculator)rootView.getContext()).onToolPageChanged(); }
        });

        toolViewpager.setAdapter(adapter);

        // The description page is loaded from the bundled asset named after toolId, with
        // JavaScript and pinch zoom on but the on-screen zoom buttons hidden.
        WebView wv = (WebView) rootView.findViewById(R.id.tool_description_webview);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // Downloads started from the description page are handed to another app through an
        // ACTION_VIEW intent for the URL.
        wv.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength /*Size of the content*/)->{
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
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

    /**
     * Two-page adapter that returns the two pages already in the inflated layout rather than
     * creating or adding views.
     */
    class ToolPagerAdapter extends PagerAdapter {
        /**
         * One title per page; the array length is the page count.
         */
        private String[] tabTitles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Items are the page views themselves, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                // Only positions 0 and 1 exist; any other position throws.
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
