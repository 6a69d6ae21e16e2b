/*
 * An Android fragment that converts electric current between units. It keeps a table of unit
 * definitions, builds one input row per selected unit inside a draggable container, and registers
 * every row plus a base field X with a CalcFieldManager. Each row holds a formula from X, and X
 * holds the reverse formulas, so every conversion passes through the ampere value. The ordered
 * list of selected units is read from Calculator.storage under the tool id, saved again when rows
 * are dragged, and rebuilt after the field editor returns. Other actions share the shown values as
 * text or export the setup as a JSON custom calculator.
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

public class CurrentConverterFragment extends Fragment {
    /**
     * Holds the unit rows; it is found in onCreateView and emptied and refilled by each
     * rebuildFields call.
     */
    private DragLinearLayout fieldsContainer;
    private View rootView;

    /**
     * inputFields and fieldViews are recreated by rebuildFields, and the drag listener swaps
     * fieldViews so that shareResult prints rows in their on-screen order.
     */
    private ArrayList<EditText> inputFields = new ArrayList<EditText>();
    private ArrayList<View> fieldViews = new ArrayList<View>();
    /**
     * Rows get ids by position, so row i gets variableNames[i]; the 20 entries are why both row
     * loops stop at 20.
     */
    private String[] variableNames = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Maps a unit key to four strings: label, unit symbol, formula from base X to this unit, and
     * formula from this unit back to X. For milliampere, "X * 1000" turns 2 A into 2000 mA, and "X
     * / 1000" is the reverse.
     */
    private HashMap<String, ArrayList<String>> unitDefinitions = new HashMap<String, ArrayList<String>>();

    /**
     * Prefix of the storage key, giving "convert_electricity_current_fields", and also passed to
     * the field editor.
     */
    private String toolId = "convert_electricity_current";
    private String baseUnit = "ampere";
    /**
     * Fallback unit order used when nothing is stored; rebuildFields clones it so later swaps on
     * activeFields leave this list unchanged.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("kiloampere", "ampere", "milliampere", "microampere", "biot", "abampere", "emu_of_current", "esu_of_current", "statampere"));
    /**
     * Current ordered unit keys; it stays null until rebuildFields first runs, and the swap
     * listener and the editor intent read it.
     */
    private ArrayList<String> activeFields;

    private CalcFieldManager fieldManager;

    /**
     * Exports the converter as a custom calculator. Each known active unit, up to 20, becomes a
     * number field with id variableNames[i] and its forward formula. It is followed by a hidden
     * field X whose formulas array holds each row's reverse formula at that row's index. Any
     * exception shows an "Error!" toast.
     */
    private void duplicateTool() {
        try {
            JSONObject calcObject = new JSONObject();
            JSONArray calcValues = new JSONArray();
            // Indexed by row position, so reverse formula i refers to the field with id
            // variableNames[i].
            String[] tempConvertFormulas = new String[this.activeFields.size()];

            for (int i = 0; i < Math.min(20, this.activeFields.size()); i++) {
                if (unitDefinitions.containsKey(this.activeFields.get(i))) {
                    ArrayList<String> unitDetails = this.unitDefinitions.get(this.activeFields.get(i));

                    // For example, kiloampere at position 0 turns "X / 0.001" into "A / 0.001".
                    tempConvertFormulas[i] = unitDetails.get(3).replace("X", this.variableNames[i]);

                    JSONObject fieldObject = new JSONObject();
                    fieldObject.put("type", "number");
                    fieldObject.put("id", this.variableNames[i]);
                    fieldObject.put("label", unitDetails.get(0));
                    fieldObject.put("units", unitDetails.get(1));
                    fieldObject.put("formulas", new JSONArray(new String[]{unitDetails.get(2)}));

                    calcValues.put(fieldObject);
                }
            }

            // The base-unit field is added last and only when the base unit has a definition.
            if (unitDefinitions.containsKey(this.baseUnit)) {
                ArrayList<String> unitDetails = this.unitDefinitions.get(this.baseUnit);

                JSONObject fieldObject = new JSONObject();
                fieldObject.put("type", "number");
                fieldObject.put("id", "X");
                fieldObject.put("label", unitDetails.get(0));
                fieldObject.put("units", unitDetails.get(1));
                fieldObject.put("formulas", new JSONArray(tempConvertFormulas));
                fieldObject.put("is_hidden", true);

                calcValues.put(fieldObject);
            }

            // The title is copied from the activity's navbar, and a random UUID gives each
            // duplicate its own id.
            calcObject.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calcObject.put("calculator", calcValues);
            calcObject.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(calcObject.toString());
        } catch (Exception ee) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain-text summary: the upper-case title, a blank line, then one "label = value
     * units" line per row in fieldViews order. The lines are joined with newlines and passed to
     * the activity's shareText. Any exception shows an "Error!" toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> printData = new ArrayList<String>();
            printData.add(((TextView)this.getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            printData.add("");

            for (View fv : this.fieldViews) {
                String fieldInput = ((EditText)fv.findViewById(R.id.field_input)).getText().toString();
                String fieldTitle = ((TextView)fv.findViewById(R.id.field_name)).getText().toString();
                // The unit symbol is read back from the hint that rebuildFields set.
                String fieldUnits = ((EditText)fv.findViewById(R.id.field_input)).getHint().toString();

                // Units are added only when there is a value, giving "label = " for an empty row
                // and "label = 2 A" for a filled ampere row.
                printData.add(fieldTitle + " = " + fieldInput + (fieldInput.equals("") ? "" : " " + fieldUnits));
            }

            StringBuilder sb = new StringBuilder();
            for (String pd : printData) {
                sb.append(pd);
                sb.append("\n");
            }

            ((Calculator)this.getActivity()).shareText(sb.toString());
        } catch (Exception ee) {
            Toast.makeText(this.getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recreates the whole converter from the stored unit order. It inflates a row per known unit
     * and gives each a fresh CalcFieldManager field. It then adds the base field X with all
     * reverse formulas, attaches listeners, makes rows draggable and rebinds the navbar clear
     * icon. It needs rootView, fieldsContainer and unitDefinitions to be set first.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty stored list means no saved order yet, so the defaults are used.
        if (Calculator.storage.getStringList(this.toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>)defaultFields.clone();
        } else {
            activeFields = Calculator.storage.getStringList(this.toolId + "_fields");
        }

        Context context = this.rootView.getContext();
        // The base field lives outside the rebuilt container, so the previous manager's watcher is
        // removed before a new manager replaces it.
        if (fieldManager != null) {
            ((EditText)this.rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);
        inputFields.clear();

        // Indexed by row position, matching the ids given to the rows.
        String[] convertEquations = new String[this.activeFields.size()];
        fieldViews = new ArrayList<View>();

        // Keys with no definition are skipped and get no row, and no more than 20 rows are ever
        // built.
        for (int i = 0; i < Math.min(20, this.activeFields.size()); i++) {
            if (unitDefinitions.containsKey(this.activeFields.get(i))) {
                ArrayList<String> unitDetails = this.unitDefinitions.get(this.activeFields.get(i));

                String unitId = this.variableNames[i];
                String unitLabel = unitDetails.get(0);
                String unitName = unitDetails.get(1);
                String unitSummary = unitDetails.get(2);
                // For example, microampere at position 3 gets id "D", and "X / 1000000" becomes "D
                // / 1000000".
                String unitEquation = unitDetails.get(3).replace("X", unitId);

                LayoutInflater layoutInflater = this.getLayoutInflater();
                // Inflated without attaching so that the row can be set up and then added by
                // addView below.
                View convertField = layoutInflater.inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView)convertField.findViewById(R.id.field_name)).setText(unitLabel);
                ((EditText)convertField.findViewById(R.id.field_input)).setHint(unitName);

                fieldViews.add(convertField);
                inputFields.add(((EditText)convertField.findViewById(R.id.field_input)));
                fieldsContainer.addView(convertField);
                convertEquations[i] = unitEquation;

                // Each row's field computes its value from X with the forward formula of its unit.
                fieldManager.addField(new CalcField(unitId, ((EditText)convertField.findViewById(R.id.field_input)), new String[]{unitSummary}));
            }
        }

        // X is registered after all rows, with one reverse formula per row position.
        fieldManager.addField(new CalcField("X", ((EditText)this.rootView.findViewById(R.id.converter_base_field)), convertEquations));

        // Listeners are attached by field kind; number fields get copy, input, focus and optional
        // unit listeners, and choice fields get their spinner listener.
        for (CalcField f : fieldManager.getFields()) {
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

        // Each row acts as its own drag handle.
        for (int i = 0; i < this.fieldsContainer.getChildCount(); i++) {
            View child = this.fieldsContainer.getChildAt(i);
            this.fieldsContainer.setViewDraggable(child, child);
        }

        // The navbar clear icon belongs to the activity, so it is rebound to each new manager.
        this.getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        // Called only after every field and listener above is registered.
        fieldManager.refresh("");
    }

    /**
     * Request code 20002 matches the edit-fields launch, so the fields are rebuilt from the stored
     * list when that screen returns.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 20002) {
            this.rebuildFields();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills unitDefinitions and finds fieldsContainer before rebuildFields runs, because the
     * rebuild reads both. It then sets up the pager and the description page.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // SETUP UNIT DEFINITIONS
        this.unitDefinitions.put("kiloampere", new ArrayList<String>(Arrays.asList(
                this.getResources().getString(R.string._convert_kiloampere),
                "kA",
                "X * 0.001",
                "X / 0.001"
        )));
        // The ampere forward and reverse formulas are both "X", since X already holds amperes.
        this.unitDefinitions.put("ampere", new ArrayList<String>(Arrays.asList(
                this.getResources().getString(R.string._convert_ampere),
                "A",
                "X",
                "X"
        )));
        this.unitDefinitions.put("milliampere", new ArrayList<String>(Arrays.asList(
                this.getResources().getString(R.string._convert_milliampere),
                "mA",
                "X * 1000",
                "X / 1000"
        )));
        this.unitDefinitions.put("microampere", new ArrayList<String>(Arrays.asList(
                this.getResources().getString(R.string._convert_microampere),
                "\u03bcA",
                "X * 1000000",
                "X / 1000000"
        )));
        // Biot, abampere and emu share the factor 0.1, so 10 A gives 1 Bi.
        this.unitDefinitions.put("biot", new ArrayList<String>(Arrays.asList(
                this.getResources().getString(R.string._convert_biot),
                "Bi",
                "X * 0.1",
                "X / 0.1"
        )));
        this.unitDefinitions.put("abampere", new ArrayList<String>(Arrays.asList(
                this.getResources().getString(R.string._convert_abampere),
                "abA",
                "X * 0.1",
                "X / 0.1"
        )));
        this.unitDefinitions.put("emu_of_current", new ArrayList<String>(Arrays.asList(
                this.getResources().getString(R.string._convert_emu_of_current),
                "emu",
                "X * 0.1",
                "X / 0.1"
        )));
        // Esu and statampere share one factor, so 1 A gives 2997924536.8 statA.
        this.unitDefinitions.put("esu_of_current", new ArrayList<String>(Arrays.asList(
                this.getResources().getString(R.string._convert_esu_of_current),
                "esu",
                "X * 2997924536.8",
                "X / 2997924536.8"
        )));
        this.unitDefinitions.put("statampere", new ArrayList<String>(Arrays.asList(
                this.getResources().getString(R.string._convert_statampere),
                "statA",
                "X * 2997924536.8",
                "X / 2997924536.8"
        )));

        // Must be assigned before the swap listener and rebuildFields use it.
        fieldsContainer = (DragLinearLayout)this.rootView.findViewById(R.id.converter_fields_container);

        // SETUP CLICK LISTENERS
        this.rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // The editor gets the tool id, the whole definition map and the current order, and its
            // result comes back through onActivityResult with code 20002.
            Intent intent = new Intent(this.rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", this.toolId);
            intent.putExtra("toolFieldsObject", this.unitDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", this.activeFields);

            this.startActivityForResult(intent, 20002);
        });

        this.rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            this.shareResult();
        });

        this.rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> {
            this.duplicateTool();
        });

        // ALLOW FIELDS TO BE DRAGGABLE
        fieldsContainer.setContainerScrollView((ScrollView)this.rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Drag positions are view positions, so DragLinearLayout.rowIndex maps each to an
        // activeFields index before the keys are swapped. fieldViews is swapped by view position,
        // and the new order is saved so that the next rebuild keeps it.
        fieldsContainer.setOnViewSwapListener((draggedView, draggedPosition, swapView, swapPosition) -> {
            // CREATE COPY & SWAP VALUES
            int firstIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, draggedPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, swapPosition);
            String adjacentOldValue = this.activeFields.get(firstIndex);
            this.activeFields.set(firstIndex, this.activeFields.get(secondIndex));
            this.activeFields.set(secondIndex, adjacentOldValue);

            Collections.swap(fieldViews, draggedPosition, swapPosition);
            Calculator.storage.putStringList(this.toolId + "_fields", this.activeFields);
        });

        // BUILD CALCULATOR FIELDS
        this.rebuildFields();

        // SETUP VIEW PAGER
        CurrentConverterFragment.ConverterPagerAdapter converterPagerAdapter = new CurrentConverterFragment.ConverterPagerAdapter();
        // Each page change is reported to the hosting Calculator activity.
        ViewPager converterViewPager = (ViewPager)this.rootView.findViewById(R.id.tool_viewpager);
        converterViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageScrollStateChanged(int i) { }

            @Override
            public void onPageSelected(int i) {
                ((Calculator)CurrentConverterFragment.this.rootView.getContext()).onToolPageChanged();
            }
        });
        converterViewPager.setAdapter(converterPagerAdapter);

        // SETUP DESCRIPTION WEBVIEW
        WebView webView1 = (WebView)this.rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden, and JavaScript is on
        // for the bundled description page.
        webView1.getSettings().setBuiltInZoomControls(true);
        webView1.getSettings().setDisplayZoomControls(false);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.setWebChromeClient(new WebChromeClient());
        webView1.setWebViewClient(new WebViewClient());
        webView1.loadUrl("file:///android_asset/descriptions/convert_electricity_current.html");
        // Downloads from the description page are handed to an ACTION_VIEW intent for another app
        // to open.
        webView1.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            this.startActivity(i);
        });

        // RETURN ROOT VIEW
        return this.rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Two pages, calculator and description, backed by views already in the root layout.
     * instantiateItem returns those views rather than inflating new ones, and isViewFromObject
     * compares by identity.
     */
    class ConverterPagerAdapter extends PagerAdapter {
        private String[] titles = new String[] {
                CurrentConverterFragment.this.getResources().getString(R.string.settings_calculator),
                CurrentConverterFragment.this.getResources().getString(R.string.progcalc_description)
        };

        @Override public int getCount() {
            return this.titles.length;
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        @Override public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0: {
                    return CurrentConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_1);
                }
                case 1: {
                    return CurrentConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_2);
                }
            }

            // Positions other than 0 and 1 are invalid because getCount returns 2.
            throw new RuntimeException("Invalid Tab Position");
        }
    }
}
