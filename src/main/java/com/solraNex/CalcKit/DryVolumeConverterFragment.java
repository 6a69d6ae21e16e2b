/*
 * Runs a dry-volume unit converter with one input row per active unit key, a hidden base field X
 * tied to liter, and a description tab beside it. onCreateView fills unitDefinitions, wires the
 * edit, share and duplicate buttons and the drag-reorder listener, then calls reloadFields, which
 * rebuilds every row and a new CalcFieldManager from fieldNames. Each row holds a formula in terms
 * of X, and X holds one formula per row in terms of that row's letter, so the formulas link every
 * row to the others through X. fieldNames, fieldViews and the container's children share one
 * order. A drag swaps entries in the first two and stores fieldNames under toolId + "_fields",
 * which reloadFields reads back.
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
 * Silences the lint warning caused by enabling JavaScript in the description WebView further down.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DryVolumeConverterFragment extends Fragment {

    private ArrayList<EditText> fieldInputs = new ArrayList<>();

    /**
     * Row views in container child order; shareResult reads them, and the swap listener keeps them
     * aligned by swapping at the same child positions.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();

    private DragLinearLayout fieldsContainer;

    /**
     * Twenty letters, one per possible row. A row's letter comes from its key's index in
     * fieldNames, which is why the loops stop at twenty.
     */
    private String[] fieldLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

    /**
     * Maps each unit key to four strings: display label, unit hint, a formula giving the unit from
     * the base value X, and a formula giving X from the unit, where X is later replaced by the
     * row's letter. It is filled in onCreateView because the labels need resources.
     */
    private HashMap<String, ArrayList<String>> unitDefinitions = new HashMap<String, ArrayList<String>>() {
        {
        }
    };

    /**
     * Active unit keys in display order. A key without a definition keeps its slot and letter but
     * gets no row.
     */
    private ArrayList<String> fieldNames;
    /**
     * Replaced on every reloadFields; the old manager's watcher is taken off the base field first.
     */
    private CalcFieldManager calcFields;
    private View rootView;

    /**
     * Prefix for the stored field-order key, and the id passed to the field editor.
     */
    private String toolId = "convert_other_volumedry";
    /**
     * Key whose definition labels the hidden X field in duplicateTool.
     */
    private String baseUnitKey = "liter";
    /**
     * Order used when storage holds no list for this tool.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("liter", "barrel_dry_us", "pint_dry_us", "quart_dry_us", "peck_us", "peck_uk", "bushel_us", "bushel_uk"));


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        this.unitDefinitions.put("liter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_liter), "l", "X", "X")));
        // For example, with X = 2 this row's formula reads 2 * 0.0086484898096. At its default
        // index 1 it gets letter B, so the base field gets B / 0.0086484898096 back from it.
        this.unitDefinitions.put("barrel_dry_us", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_barrel_dry_us), "bbl", "X * 0.0086484898096", "X / 0.0086484898096")));
        this.unitDefinitions.put("pint_dry_us", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pint_dry_us), "pt", "X * 1.8161659684", "X / 1.8161659684")));
        this.unitDefinitions.put("quart_dry_us", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_quart_dry_us), "qt", "X * 0.9080829842", "X / 0.9080829842")));
        this.unitDefinitions.put("peck_us", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_peck_us), "pk", "X * 0.113510373", "X / 0.113510373")));
        this.unitDefinitions.put("peck_uk", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_peck_uk), "pk", "X * 0.1099846241", "X / 0.1099846241")));
        this.unitDefinitions.put("bushel_us", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_bushel_us), "bu", "X * 0.0283775933", "X / 0.0283775933")));
        this.unitDefinitions.put("bushel_uk", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_bushel_uk), "bu", "X * 0.027496156", "X / 0.027496156")));

        // Init Drag Container
        this.fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // EDIT-BUTTON PRESS
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((view) -> {
                // Opens the field editor with the full definition map and the current key list.
                // Its return arrives in onActivityResult under request code 20002, which calls
                // reloadFields.
                Intent i = new Intent(this.rootView.getContext(), Converter_Variables.class);
                i.putExtra("toolId", this.toolId);
                i.putExtra("toolFieldsObject", this.unitDefinitions);
                i.putStringArrayListExtra("toolActiveFields", this.fieldNames);
                startActivityForResult(i, 20002);
        });


        // SHARE-BUTTON PRESS
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((view) -> shareResult());


        // DUPLICATE-BUTTON PRESS
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((view) -> duplicateTool());


        // REORDER FIELDS
        this.fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Swap positions are child indexes, and these differ from fieldNames indexes when a key
        // has no definition; rowIndex maps one to the other. For example, fieldNames [liter,
        // unknown, pint_dry_us] with child position 1 gives index 2.
        this.fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, replaceView, toPosition) -> {
            // Replace words in Array
            int firstIndex = DragLinearLayout.rowIndex(fieldNames, unitDefinitions, fromPosition);
            int secondIndex = DragLinearLayout.rowIndex(fieldNames, unitDefinitions, toPosition);
            String temp = fieldNames.get(firstIndex);
            fieldNames.set(firstIndex, fieldNames.get(secondIndex));
            fieldNames.set(secondIndex, temp);

            // fieldViews follows child order, so it is swapped at the child positions rather than
            // the fieldNames indexes.
            Collections.swap(fieldViews, fromPosition, toPosition);
            // Save new order
            Calculator.storage.putStringList(this.toolId + "_fields", fieldNames);
        });

        // Must come after unitDefinitions is filled, because reloadFields builds rows only for
        // keys it finds there.
        reloadFields();



        // Configure Swipe Tabs
        final ToolPagerAdapter pagerAdapter = new ToolPagerAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // Each page change is reported to the host, which must be a Calculator activity for the
        // cast in onPageSelected to hold.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(pagerAdapter);



        // Configure Description Webview
        WebView wv = rootView.findViewById(R.id.tool_description_webview);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());

        // Loads the description page from the app's assets.
        wv.loadUrl("file:///android_asset/descriptions/convert_other_volumedry.html");
        // Downloads started from the page are handed to another app through an ACTION_VIEW intent
        // on the URL.
        wv.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
        });



        return rootView;
    }





    /**
     * Rebuilds all rows and the CalcFieldManager from storage and unitDefinitions. It runs at
     * creation and again whenever the field editor returns.
     */
    private void reloadFields() {

        // Clear Fields Container
        this.fieldsContainer.removeAllViews();


        // An empty stored list means no saved order, so the defaults are used. Cloning them keeps
        // later swaps from changing defaultFields.
        if( Calculator.storage.getStringList(toolId + "_fields").size() == 0 ) {
            fieldNames = (ArrayList<String>) defaultFields.clone();
        } else {
            fieldNames = Calculator.storage.getStringList(toolId + "_fields");
        }

        // Add fields
        Context context = rootView.getContext();
        // The base field survives reloads while the row views are new, so the old manager's
        // watcher is removed before a new manager is made.
        if (this.calcFields != null) {
            ((EditText) this.rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(this.calcFields.inputWatcher);
        }
        this.calcFields = new CalcFieldManager(context);

        // Sized by fieldNames, not by row count. Slots for keys without a definition, or past the
        // twentieth, stay null.
        String[] baseFormulas = new String[this.fieldNames.size()];

        this.fieldViews = new ArrayList<>();
        this.fieldInputs = new ArrayList<>();
        // The letter is taken at index i. So if the key at index 1 is missing from
        // unitDefinitions, the next row gets C, not B.
        for (int i = 0; i < Math.min(20, this.fieldNames.size()); i++) {
            if(this.unitDefinitions.containsKey(this.fieldNames.get(i))) {
                ArrayList<String> field = this.unitDefinitions.get(this.fieldNames.get(i));

                String letter = this.fieldLetters[i];
                String label = field.get(0);
                String units = field.get(1);
                String baseFormula = field.get(2);
                // Row-to-base formula with X replaced by the row's letter; for example,
                // pint_dry_us at index 2 gives C / 1.8161659684. This string goes to the base
                // field, while baseFormula goes to the row itself.
                String theFormula = field.get(3).replace("X", letter);

                // Inflate Template
                View template = this.getLayoutInflater().inflate(R.layout.v4_temp_convert_field, this.fieldsContainer, false);

                // Populate Values into layout
                ((TextView) template.findViewById(R.id.field_name)).setText(label);
                ((EditText) template.findViewById(R.id.field_input)).setHint(units);
                this.fieldViews.add(template);
                this.fieldInputs.add(((EditText) template.findViewById(R.id.field_input)));

                this.fieldsContainer.addView(template);
                baseFormulas[i] = theFormula;

                this.calcFields.addField(new CalcField(letter, ((EditText) template.findViewById(R.id.field_input)), new String[]{baseFormula}));
            }
        }
        // Added after all rows, with one formula from each row's letter back to X.
        this.calcFields.addField(new CalcField("X", (EditText) this.rootView.findViewById(R.id.converter_base_field), baseFormulas));


        // Bind listeners
        for(CalcField field : this.calcFields.getFields()) {
            // Only number fields get the copy, input and focus listeners, plus a unit spinner
            // listener when they have units. Choice fields get only their spinner listener.
            if(field.isNumber()) {
                field.getEditText().setOnLongClickListener(this.calcFields.copyListener);
                field.getEditText().addTextChangedListener(this.calcFields.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(field.hasUnits()) field.getUnitSpinner().setOnItemSelectedListener(this.calcFields.unitSelectedListener);
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(this.calcFields.choiceSelectedListener);
            }
        }

        // Enable Dragging for Drag container's children
        for (int i = 0; i < fieldsContainer.getChildCount(); ++i) {
            final View child = fieldsContainer.getChildAt(i);
            // The whole row is its own handle, so a touch anywhere on it, the input included,
            // becomes a drag once it moves vertically past the touch slop.
            fieldsContainer.setViewDraggable(child, child);
        }



        // Auto-Run the Tool
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(this.calcFields.clearListener);
        this.calcFields.refresh("");
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Reloads for any result code, so a cancelled edit also rebuilds the rows from
            // storage.
            case 20002:     // EDIT FIELDS
                this.reloadFields();
                break;
        }
    }






    //Share the values of all fields
    private void shareResult() {
        // Any exception, such as a missing title view or a host that is not a Calculator, ends in
        // an error toast and nothing is shared.
        try {
            ArrayList<String> linesResult = new ArrayList<>();
            String currentTitle = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString();

            // Output is the upper-case title, a blank line, then one line per row in current
            // order. A row with value 3 and hint pt reads "<label> = 3 pt"; an empty value drops
            // the unit.
            linesResult.add(currentTitle.toUpperCase());
            linesResult.add("");
            for (View field : this.fieldViews) {
                String value = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String label = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String units = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();

                linesResult.add(label + " = " + value + (value.equals("") ? "" : " " + units));
            }

            String share_text = "";
            for (String line : linesResult) {
                share_text += line + "\n";
            }

            ((Calculator)getActivity()).shareText(share_text);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }



    //Duplicate current tool into a new one
    private void duplicateTool() {

        // Builds a JSON tool that mirrors reloadFields. Each row becomes a number field with its
        // letter as id and its from-X formula, and a hidden X field carries the per-row formulas
        // back to X.
        try {

            JSONObject newTool = new JSONObject();
            JSONArray newFields = new JSONArray();

            String[] baseFormulas = new String[this.fieldNames.size()];

            for (int i = 0; i < Math.min(20, this.fieldNames.size()); i++) {
                if (this.unitDefinitions.containsKey(this.fieldNames.get(i))) {
                    ArrayList<String> field = this.unitDefinitions.get(this.fieldNames.get(i));
                    String theFormula = field.get(3).replace("X", this.fieldLetters[i]);
                    baseFormulas[i] = theFormula;

                    JSONObject newField = new JSONObject();
                    newField.put("type", "number");
                    newField.put("id", this.fieldLetters[i]);
                    newField.put("label", field.get(0));
                    newField.put("units", field.get(1));
                    newField.put("formulas", new JSONArray( new String[]{field.get(2)}) );

                    newFields.put(newField);
                }
            }

            // The hidden X field is added only when the base key has a definition, and it takes
            // that unit's label and units.
            if (this.unitDefinitions.containsKey(this.baseUnitKey)) {
                ArrayList<String> field = this.unitDefinitions.get(this.baseUnitKey);

                JSONObject newField = new JSONObject();
                newField.put("type", "number");
                newField.put("id", "X");
                newField.put("label", field.get(0));
                newField.put("units", field.get(1));
                newField.put("formulas", new JSONArray( baseFormulas ) );
                newField.put("is_hidden", true);

                newFields.put(newField);
            }

            newTool.put("title", ((TextView) this.getActivity().findViewById(R.id.navbar_default_title)).getText().toString() );
            newTool.put("calculator", newFields);
            // A random UUID gives the copy its own id.
            newTool.put("id", UUID.randomUUID().toString());

            // CALL MAIN ACTIVITY
            ((Calculator) this.getActivity()).addCustomCalculator(newTool.toString()); //save new tool
        } catch(Exception e) {
            Toast.makeText(this.getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Serves two fixed pages, calculator and description, by returning views that already exist in
     * rootView instead of inflating new ones.
     */
    class ToolPagerAdapter extends PagerAdapter {

        private String[] titles = {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @NonNull
        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull View container, int pos) {
            switch(pos) {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                // Only the two positions covered by titles exist.
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }

    }
}
