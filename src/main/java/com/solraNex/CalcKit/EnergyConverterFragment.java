/*
 * Shows an energy unit converter: one row per selected unit, all linked through a hidden base
 * field X that holds the value in joules, plus a second pager page with a bundled HTML
 * description. onCreateView fills the unit table, wires the buttons and drag handling, then calls
 * reloadFields. reloadFields reads the saved unit list, inflates a row per unit and registers each
 * row and the base field with a fresh CalcFieldManager. Each row gets a formula computing it from
 * X, and X gets one formula per row computing it back from that row's symbol. Dragging rows
 * rewrites and saves the stored order, the field editor's return triggers another reload, and
 * duplicateTool and shareResult read the same table and rows to export a copy or a text summary.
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

public class EnergyConverterFragment extends Fragment {

    /**
     * Inflated in onCreateView; the pager adapter, reloadFields and the page listener all look up
     * views or the context through it, so none of them may run before onCreateView.
     */
    private View rootView;
    /**
     * Replaced by a new instance on every reloadFields; the previous instance is kept only long
     * enough to unhook its text watcher from the base field, which survives reloads.
     */
    private CalcFieldManager fieldManager;
    private ArrayList<EditText> fieldInputs = new ArrayList<>();
    /**
     * Row views in container order; rebuilt on reload and swapped along with drags so shareResult
     * lists rows as they appear on screen.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private DragLinearLayout fieldsContainer;
    /**
     * Twenty symbols, one per row slot, which is why both loops that build fields stop at 20; slot
     * i always gets fieldSymbols[i], so a row's symbol depends on its position in activeFields.
     */
    private String[] fieldSymbols = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"}; // "X" is reserved for the base field
    /**
     * Maps a unit key to four strings: display label, unit abbreviation used as the input hint, a
     * formula giving this unit from X, and a formula giving X from this unit with X standing in
     * for the row's symbol. Filled in onCreateView before the first reloadFields reads it.
     */
    private HashMap<String, ArrayList<String>> unitConversions = new HashMap<String, ArrayList<String>>() {
    };

    /**
     * Prefix of the storage key, so the saved row list lives under "convert_common_energy_fields";
     * it is also passed to the field editor.
     */
    private String toolId = "convert_common_energy";
    /**
     * Table key used for the hidden X field in duplicateTool; its entry has identity formulas, so
     * X carries joules.
     */
    private String baseUnit = "joule";
    /**
     * Current row order as unit keys; either the stored list or a clone of defaultFields, and
     * changed in place by the drag listener.
     */
    private ArrayList<String> activeFields;
    /**
     * Fifteen keys used when storage holds an empty list for this tool; each of them has an entry
     * in unitConversions.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
            "megajoule", "kilojoule", "joule", "kilowatt_hour", "watt_hour",
            "btu_it", "btu_th", "calorie_it", "calorie_th", "ton_explosives",
            "kilogram_force_meter", "pound_force_foot", "poundal_foot", "erg",
            "electron_volt"));

    /**
     * Serves the two pages already present in the inflated layout rather than creating views, so
     * instantiateItem returns the matching child and isViewFromObject can compare by identity.
     * tabTitles resolves strings at construction, which needs the fragment attached; it is built
     * in onCreateView.
     */
    class ToolPagerAdapter extends PagerAdapter {

        private String[] tabTitles = new String[]{
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object objectValue) {
            return view == objectValue;
        }

        @Override
        public Object instantiateItem(View collectionView, int arrayPosition) {

            switch (arrayPosition) {

                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);

                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);

                default:
                    throw new RuntimeException("Invalid Tab Position");
            }

        }

        @Override
        public CharSequence getPageTitle(int arrayPosition) {
            return tabTitles[arrayPosition];
        }

    }
    /**
     * Builds a JSON calculator description mirroring the current rows: one visible number field
     * per known unit with the same symbol and formula reloadFields gives it, then a hidden X field
     * whose formulas hold every row's back-conversion. A random UUID serves as id, so each
     * duplicate is distinct, and the JSON string goes to the hosting Calculator activity. Any
     * exception, including a failed cast of the activity, ends in a short error toast and nothing
     * is added.
     */
    private void duplicateTool() {

        // Create a new tool as duplicate

        try {

            JSONObject newTool = new JSONObject();

            JSONArray calculatorArray = new JSONArray();
            // Create Fields Array
            String[] fieldFormulas = new String[activeFields.size()];
            // Same slotting as reloadFields: for the active list [megajoule, joule], megajoule
            // becomes A with back-formula "A / 0.000001" and joule becomes B with "B".
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (unitConversions.containsKey(activeFields.get(i))) {
                    ArrayList<String> params = unitConversions.get(activeFields.get(i));

                    String fieldSymbol = fieldSymbols[i];

                    // For kilowatt_hour in slot D this turns "X * 3600000" into "D * 3600000", the
                    // joule value expressed through that row.
                    fieldFormulas[i] = params.get(3).replace("X", fieldSymbol);

                    JSONObject newField = new JSONObject();
                    newField.put("type","number");
                    newField.put("id", fieldSymbol);
                    newField.put("label", params.get(0));
                    newField.put("units", params.get(1));
                    newField.put("formulas", new JSONArray(new String[]{params.get(2)}));
                    calculatorArray.put(newField);

                }
            }

            // With the table filled in onCreateView this entry exists; the X field takes the joule
            // label and hint and is flagged hidden, so the copy shows only the unit rows.
            if (unitConversions.containsKey(baseUnit)) {
                ArrayList<String> params = unitConversions.get(baseUnit);

                String fieldSymbol = "X";
                JSONObject newField = new JSONObject();
                newField.put("type","number");
                newField.put("id", fieldSymbol);
                newField.put("label", params.get(0));
                newField.put("units", params.get(1));

                newField.put("formulas", new JSONArray(fieldFormulas));

                newField.put("is_hidden", true);
                calculatorArray.put(newField);

            }


            // The copy reuses whatever title the activity's navbar currently shows.
            newTool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            newTool.put("calculator", calculatorArray);
            // Use a random ID for the copy
            newTool.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(newTool.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Builds plain text: the navbar title in upper case, a blank line, then one "name = value
     * unit" line per row in fieldViews order, such as "Joule = 5 J"; an empty row drops the unit
     * and gives "Joule = ". The unit is read back from the input hint set in reloadFields. Errors,
     * such as the activity not being a Calculator, show a toast instead of sharing.
     */
    private void shareResult() {
        try {
            ArrayList<String> results = new ArrayList<>();

            results.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

            results.add("");

            for (View f : fieldViews) {
                String fieldValue = ((EditText) f.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) f.findViewById(R.id.field_name)).getText().toString();
                String fieldUnits = ((EditText) f.findViewById(R.id.field_input)).getHint().toString();
                results.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldUnits));
            }

            StringBuilder concatenatedResults = new StringBuilder();
            for (String line : results) {
                concatenatedResults.append(line).append("\n");
            }

            ((Calculator) getActivity()).shareText(concatenatedResults.toString());

        } catch (Exception e) {

            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();

        }

    }
    /**
     * Rebuilds every row from scratch and needs unitConversions filled and fieldsContainer
     * assigned first. Keys missing from the table are skipped but still use up a symbol slot, and
     * at most 20 rows are built.
     */
    private void reloadFields() {

        fieldsContainer.removeAllViews();

        // An empty stored list falls back to the defaults; the clone keeps the drag listener's
        // in-place swaps from altering defaultFields.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>) defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context rootViewContext = rootView.getContext();

        // The base field view survives reloads while rows are recreated, so the old manager's
        // watcher is removed first; otherwise both managers would react to edits of X.
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(rootViewContext);
        fieldInputs.clear();

        String[] fieldFormulas = new String[activeFields.size()];

        fieldViews = new ArrayList<View>();

        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (unitConversions.containsKey(activeFields.get(i))) {
                ArrayList<String> params = unitConversions.get(activeFields.get(i));

                String fieldSymbol = fieldSymbols[i];
                String fieldName = params.get(0);
                String fieldUnit = params.get(1);
                String fieldFormula = params.get(2);
                // The forward formula computes this row from X; the back formula, rewritten with
                // the row symbol, is collected for X.
                String baseFormula = params.get(3).replace("X", fieldSymbol);

                // Inflated without attaching so it can be set up first, then added explicitly
                // below; its hint carries the unit abbreviation that shareResult reads back.
                View resultItem = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView) resultItem.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) resultItem.findViewById(R.id.field_input)).setHint(fieldUnit);

                fieldViews.add(resultItem);
                fieldInputs.add(resultItem.findViewById(R.id.field_input));

                fieldsContainer.addView(resultItem);

                fieldFormulas[i] = baseFormula;
                // Slot i is written only for known keys; the row field gets the single formula
                // from X.
                fieldManager.addField(new CalcField(fieldSymbol, resultItem.findViewById(R.id.field_input), new String[]{fieldFormula}));

            }
        }

        // Registered last, X receives the back-formulas indexed by slot, one per row.
        fieldManager.addField(new CalcField("X", rootView.findViewById(R.id.converter_base_field), fieldFormulas));


        // Add all variables on the home screen to the key pad and set listeners
        ArrayList<CalcField> formulaFieldsArray = fieldManager.getFields();

        // Number fields get copy on long press, the manager's input watcher and the keypad focus
        // listener; unit and choice spinners are hooked only when present. All wiring targets the
        // new manager, so it must follow every addField call.
        for (CalcField f : formulaFieldsArray) {
            if (f.isNumber()) {
                f.getEditText().setOnLongClickListener(fieldManager.copyListener);
                f.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (f.hasUnits()) {
                    f.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (f.isChoice()) {
                f.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Set Drag Listener
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View child = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(child, child);
        }

        // The clear icon belongs to the activity and is rebound to the newest manager on each
        // reload.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Called after every field and listener is in place, so the refresh sees the complete set.
        fieldManager.refresh("");

    }

    /**
     * These lifecycle overrides only delegate; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Holds the pager pages, the rows container, the base field, the buttons and the
        // description WebView looked up below.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);


        KeypadController.hideKeypad();

        // Worked example for kilowatt_hour below: 7200000 J in X gives 7200000 / 3600000 = 2 kWh,
        // and 2 in that row gives 2 * 3600000 = 7200000 J back.
        unitConversions.put("megajoule", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_megajoule), "MJ", "X * 0.000001", "X / 0.000001")
        ));

        unitConversions.put("kilojoule", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_kilojoule), "kJ", "X * 0.001", "X / 0.001")
        ));

        unitConversions.put("joule", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_joule), "J", "X", "X")
        ));

        unitConversions.put("kilowatt_hour", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_kilowatt_hour), "kWh", "X / 3600000", "X * 3600000")
        ));

        unitConversions.put("watt_hour", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_watt_hour), "Wh", "X / 3600", "X * 3600")
        ));

        unitConversions.put("btu_it", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_btu_it), "btu", "X / 1055.05585262", "X * 1055.05585262")
        ));

        unitConversions.put("btu_th", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_btu_th), "btu", "X * 0.0009484516527", "X / 0.0009484516527")
        ));

        unitConversions.put("calorie_it", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_calorie_it), "cal", "X / 4.1868", "X * 4.1868")
        ));

        unitConversions.put("calorie_th", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_calorie_th), "cal", "X / 4.184", "X * 4.184")
        ));

        unitConversions.put("ton_explosives", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_ton_explosives), "", "X / 4184000000", "X * 4184000000")
        ));

        unitConversions.put("kilogram_force_meter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_kilogram_force_meter), "kgf•m", "X * 0.1019716213009", "X / 0.1019716213009")
        ));

        unitConversions.put("pound_force_foot", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_pound_force_foot), "lbf•ft", "X * 0.7375621492772", "X / 0.7375621492772")
        ));

        unitConversions.put("poundal_foot", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_poundal_foot), "pdl•ft", "X * 23.7303604571", "X / 23.7303604571")
        ));

        unitConversions.put("erg", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_erg), "erg", "X * 10000000", "X / 10000000")
        ));

        unitConversions.put("electron_volt", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_electron_volt), "eV", "X * 6241506363094000000", "X / 6241506363094000000")
        ));

        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {

            Intent fieldEditor = new Intent(rootView.getContext(), Converter_Variables.class);

            fieldEditor.putExtra("toolId", toolId);
            // The whole unit table and the current order travel to the editor; request code 20002
            // is matched in onActivityResult.
            fieldEditor.putExtra("toolFieldsObject", unitConversions);
            fieldEditor.putStringArrayListExtra("toolActiveFields", activeFields);

            startActivityForResult(fieldEditor, 20002);

        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateTool());

        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Swap positions are child indices of the container; rowIndex maps them to
        // activeFields. Symbols are not reassigned until the next reload.
        fieldsContainer.setOnViewSwapListener((draggedView, draggedPos, swappedView, newPos) -> {

            // Both positions are mapped before either set, so the swap uses the order as it was;
            // the new order is saved at once so the next reload restores it.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, unitConversions, draggedPos);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, unitConversions, newPos);
            String draggedItem = activeFields.get(firstIndex);

            activeFields.set(firstIndex, activeFields.get(secondIndex));

            activeFields.set(secondIndex, draggedItem);

            // fieldViews is swapped by the raw child positions so it follows the container's
            // order.
            Collections.swap(fieldViews, draggedPos, newPos);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);

        });

        // Builds the rows now that the table, container and listeners exist.
        reloadFields();

        ToolPagerAdapter cpa = new ToolPagerAdapter();

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Every page switch is reported to the hosting activity, which is cast to Calculator.
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

        });
        viewPager.setAdapter(cpa);

        WebView webview = rootView.findViewById(R.id.tool_description_webview);

        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());

        // Loads the description bundled in the app's assets; pinch zoom stays on while the
        // on-screen zoom buttons are hidden.
        webview.loadUrl("file:///android_asset/descriptions/convert_common_energy.html");

        // open download links with an external viewer
        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {

            // Any download the page triggers is handed to whichever app handles its URL through
            // ACTION_VIEW rather than being saved by the WebView.
            Intent i = new Intent(Intent.ACTION_VIEW);

            i.setData(Uri.parse(url));
            startActivity(i);

        });

        return rootView;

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
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reloads for request 20002 whatever the result code, so a cancelled editor still rebuilds the
     * rows from storage; other codes only reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20002) {
            reloadFields();
        }
    }
}
