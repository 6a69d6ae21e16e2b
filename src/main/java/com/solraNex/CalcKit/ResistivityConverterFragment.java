/*
 * Converts electrical resistivity between units. Each shown unit row computes its value from a
 * base field X, which holds the ohm-meter value, and X is computed back from whichever row is
 * edited. CalcFieldManager evaluates these formulas. onCreateView fills fieldDefinitions, wires
 * the buttons, drag reordering, the tab pager and the description page, and then calls
 * refreshFields, which needs fieldDefinitions and fieldsContainer to be set already. refreshFields
 * reads the ordered unit keys from Calculator.storage, inflates one row per known key and
 * registers every field with a fresh manager; it runs again when the field editor returns.
 * shareResult and duplicateTool read the rows and keys left by the latest rebuild.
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

public class ResistivityConverterFragment extends Fragment {
    private View rootView;
    private ArrayList<EditText> inputViews = new ArrayList<>();
    /**
     * Inflated row layouts in on-screen order. shareResult walks this list, and the swap listener
     * reorders it by container position so it keeps matching the screen.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    private DragLinearLayout fieldsContainer;


    /**
     * Row ids are handed out by position: the row at index i gets variableNames[i], so at most 20
     * rows can get ids, which is why both loops stop at 20. X must stay out of this list because
     * it is the base field's id and also the placeholder replaced in formulas.
     */
    private String[] variableNames = {"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
    /**
     * Maps each unit key to four strings: the label, the unit text shown as the row hint, the
     * formula that gives the row from X, and the formula that gives X from the row. X is the
     * placeholder in both formulas. The map is filled in onCreateView.
     */
    private HashMap<String,ArrayList<String>> fieldDefinitions = new HashMap<String,ArrayList<String>>(){{ }};

    /**
     * Forms the storage key toolId+"_fields" that holds the saved row order, and names the
     * description asset page.
     */
    private String toolId = "convert_electricity_resistivity";
    /**
     * The key whose label and units the X field takes in duplicateTool. Its formulas are "X" both
     * ways, so X equals the ohm-meter value.
     */
    private String defaultUnit = "ohm_meter";
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("ohm_meter","ohm_centimeter","ohm_inch","microohm_centimeter","microohm_inch","abohm_centimeter","statohm_centimeter","circular_mil_ohm_per_foot"));
    /**
     * Ordered unit keys currently shown. refreshFields replaces the list on every rebuild, and the
     * swap listener saves it to storage after each swap.
     */
    private ArrayList<String> activeFields;

    private CalcFieldManager fieldManager;


    /**
     * Exports the current converter as custom-calculator JSON. Each shown row becomes a number
     * field with its letter and a single formula computing it from X, and a hidden X field carries
     * formulas computing X from each row. With ohm_meter then ohm_centimeter, A gets "X", B gets
     * "X * 100" and X gets ["A", "B / 100"]. The JSON also holds the navbar title and a new random
     * UUID and is passed to Calculator.addCustomCalculator. Any exception shows an "Error!" toast
     * instead.
     */
    private void duplicateTool() {
        try {
            JSONObject customTool = new JSONObject();
            JSONArray customToolFields = new JSONArray();
            // Indexed by row position so that each X formula lines up with its row letter. The
            // array is sized to activeFields, so positions past 20 or keys without a definition
            // leave null entries.
            String[] formulas2 = new String[activeFields.size()];
            for (int i=0; i<Math.min(20, activeFields.size()); i++) {
                if (fieldDefinitions.containsKey(activeFields.get(i))) {
                    ArrayList<String> val = fieldDefinitions.get(activeFields.get(i));
                    // Every X in the reverse formula becomes this row's letter, so "X / 100" at
                    // position 1 turns into "B / 100".
                    formulas2[i] = val.get(3).replace("X", variableNames[i]);
                    // Append the new custom field
                    JSONObject customToolField = new JSONObject();
                    customToolField.put("type", "number");
                    customToolField.put("id", variableNames[i]);
                    customToolField.put("label", val.get(0));
                    customToolField.put("units", val.get(1));
                    customToolField.put("formulas", new JSONArray(new String[]{val.get(2)}));
                    customToolFields.put(customToolField);
                }
            }

            // Append the base X field
            if (fieldDefinitions.containsKey(defaultUnit)) {
                ArrayList<String> val = fieldDefinitions.get(defaultUnit);
                JSONObject customToolField = new JSONObject();

                customToolField.put("type", "number");
                customToolField.put("id", "X");
                customToolField.put("label", val.get(0));
                customToolField.put("units", val.get(1));
                customToolField.put("formulas", new JSONArray(formulas2));
                customToolField.put("is_hidden", true);

                customToolFields.put(customToolField);
            }


            // The current navbar title text becomes the custom calculator's title.
            customTool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            customTool.put("calculator", customToolFields);
            customTool.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(customTool.toString());
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text: the navbar title in upper case, a blank line, and then one "name = value
     * unit" line per row in fieldViews order, each ending in a newline. The text is passed to
     * Calculator.shareText. A row with an empty input gives "name = " with no unit; 200 in the
     * ohm-centimeter row gives "label = 200 Ω•cm".
     */
    private void shareResult() {
        try {

            ArrayList<String> stringBuilder = new ArrayList<>();

            stringBuilder.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            stringBuilder.add("");

            for (View field : this.fieldViews) {
                String resultValue = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String resultName = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                // The hint holds the unit text that refreshFields set on the row.
                String resultUnit = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();

                stringBuilder.add(resultName  + " = " + resultValue + (resultValue.equals("") ? "" : (" " + resultUnit)));
            }

            StringBuilder finalString = new StringBuilder();
            for (String line : stringBuilder) {
                finalString.append(line).append("\n");
            }

            ((Calculator) getActivity()).shareText(finalString.toString());


        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every row from the stored order. It clears the container, picks activeFields,
     * detaches the old manager's watcher and creates a new CalcFieldManager. For each known key
     * among the first 20 it inflates and registers a row, then registers X with the reverse
     * formulas. Last it attaches listeners, drag handles and the clear button before refreshing.
     * Keys missing from fieldDefinitions get no row, but their position still uses up a variable
     * letter.
     */
    private void refreshFields() {
        fieldsContainer.removeAllViews();

        // Use the saved field order, or the defaults when nothing is saved
        if (Calculator.storage.getStringList(toolId+"_fields").size()==0) {
            activeFields = (ArrayList<String>) defaultFields.clone();
        }
        else {
            activeFields = Calculator.storage.getStringList(toolId+"_fields");
        }

        Context context = rootView.getContext();
        // The old manager's watcher comes off each of its number fields before the new manager is
        // made. The X field's EditText survives the rebuild and would otherwise feed both
        // managers.
        if (fieldManager != null) {
            for (CalcField f : fieldManager.getFields()) {
                if (f.isNumber()) {
                    f.getEditText().removeTextChangedListener(fieldManager.inputWatcher);
                }
            }
        }
        fieldManager = new CalcFieldManager(context);
        inputViews.clear();

        // Convert definitions into field layouts
        View tempField;
        String fieldKey, fieldName, fieldUnit, equationToX;
        // Collects, for each row position, the formula that computes X from that row; the X field
        // registered after the loop uses them.
        String[] formulas2 = new String[activeFields.size()];

        fieldViews = new ArrayList<>();
        for (int i=0; i<Math.min(20, activeFields.size()); i++) {
            if (fieldDefinitions.containsKey(activeFields.get(i))) {
                ArrayList<String> val = fieldDefinitions.get(activeFields.get(i));
                fieldKey = variableNames[i];
                fieldName = val.get(0);
                fieldUnit = val.get(1);
                equationToX = val.get(2);

                // For example, ohm_inch at position 2 yields "C / 39.37007874".
                formulas2[i] = val.get(3).replace("X", fieldKey);


                // Add the field to the GUI
                tempField = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) tempField.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) tempField.findViewById(R.id.field_input)).setHint(fieldUnit);

                fieldViews.add(tempField);
                inputViews.add(tempField.findViewById(R.id.field_input));

                // Rows are added in activeFields order, so a row's container position equals its
                // index among the shown rows.
                fieldsContainer.addView(tempField);


                // Create new CalcField
                fieldManager.addField(new CalcField(
                        fieldKey,
                        tempField.findViewById(R.id.field_input),
                        new String[] {equationToX}
                ));
            }
        }

        // Add X field
        fieldManager.addField(new CalcField(
                "X",
                rootView.findViewById(R.id.converter_base_field),
                formulas2
        ));


        // Add Listeners
        for (CalcField f : fieldManager.getFields()) {
            // Only number fields get the long-press copyListener, the shared input watcher and the
            // keypad focus listener. The unit and choice spinners are hooked to the manager only
            // when the field has them.
            if (f.isNumber()) {
                f.getEditText().setOnLongClickListener(fieldManager.copyListener);
                f.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);


                if (f.hasUnits()) {
                    f.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            }
            else if (f.isChoice()) {
                f.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        // Each row acts as its own drag handle.
        for (int i=0; i<fieldsContainer.getChildCount(); i++) {

            final View v = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(v, v);
        }
        // Rebound on every rebuild so the navbar clear button acts on the current manager's
        // fields.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        fieldManager.refresh("");
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Listen to fields change
        if (requestCode == 20002) {
            refreshFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // Definitions are filled here because the labels come from string resources, and they must
        // all be present before refreshFields builds rows. ohm_meter uses identity formulas
        // because it is the base unit.
        fieldDefinitions.put("ohm_meter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_ohm_meter),
                "Ω•m",
                "X",
                "X"
        )));

        fieldDefinitions.put("ohm_centimeter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_ohm_centimeter),
                "Ω•cm",
                "X * 100",
                "X / 100"
        )));

        fieldDefinitions.put("ohm_inch", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_ohm_inch),
                "Ω•in",
                "X * 39.37007874",
                "X / 39.37007874"
        )));

        fieldDefinitions.put("microohm_centimeter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_microohm_centimeter),
                "μΩ•cm",
                "X * 100000000",
                "X / 100000000"
        )));

        fieldDefinitions.put("microohm_inch", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_microohm_inch),
                "μΩ•in",
                "X * 39370078.74",
                "X / 39370078.74"
        )));

        fieldDefinitions.put("abohm_centimeter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_abohm_centimeter),
                "abΩ•cm",
                "X * 100000000000",
                "X / 100000000000"
        )));

        fieldDefinitions.put("statohm_centimeter", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_statohm_centimeter),
                "statΩ•cm",
                "X * 1.11265346E-10",
                "X / 1.11265346E-10"
        )));

        fieldDefinitions.put("circular_mil_ohm_per_foot", new ArrayList<>(Arrays.asList(
                getResources().getString(R.string._convert_circular_mil_ohm_per_foot),
                "cmil•Ω/ft",
                "X * 601530493.4",
                "X / 601530493.4"
        )));

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);


        // Opens the field editor with the tool id, all definitions and the current order;
        // onActivityResult handles its return.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", fieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            ResistivityConverterFragment.this.startActivityForResult(intent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateTool());



        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // On a drag swap, maps both container positions to activeFields indexes through
        // DragLinearLayout.rowIndex and swaps the keys there. It then swaps fieldViews at the raw
        // positions and saves the new order at once, so a later rebuild keeps it.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String val = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, val);
            Collections.swap(fieldViews, firstPosition, secondPosition);
            Calculator.storage.putStringList(toolId+"_fields", activeFields);
        });


        // Runs after fieldsContainer and its listeners are set and before the pager, so the rows
        // exist from the first display.
        refreshFields();



        // The pager has two pages, the calculator rows and the description; changing pages
        // notifies the Calculator activity.
        FieldPagerAdapter adapterViewPager = new FieldPagerAdapter();
        ViewPager vpPager = rootView.findViewById(R.id.tool_viewpager);
        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        vpPager.setAdapter(adapterViewPager);


        // Loads the tool's description page from assets. Pinch zoom stays available while the zoom
        // buttons are hidden, and the plain WebViewClient keeps link navigation inside this view.
        WebView descriptionWebview = rootView.findViewById(R.id.tool_description_webview);
        descriptionWebview.getSettings().setBuiltInZoomControls(true);
        descriptionWebview.getSettings().setDisplayZoomControls(false);
        descriptionWebview.getSettings().setJavaScriptEnabled(true);

        descriptionWebview.setWebChromeClient(new WebChromeClient());

        descriptionWebview.setWebViewClient(new WebViewClient());
        descriptionWebview.loadUrl("file:///android_asset/descriptions/"+ toolId +".html");

        // Downloads started from the page are handed to an ACTION_VIEW intent for the URL.
        descriptionWebview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
            downloadIntent.setData(Uri.parse(url));
            ResistivityConverterFragment.this.startActivity(downloadIntent);
        });




        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    /**
     * Serves the two pages by returning views already present in rootView rather than creating new
     * ones; the identity check in isViewFromObject matches those returned views. Tab titles are
     * read from resources when onCreateView builds the adapter.
     */
    class FieldPagerAdapter extends PagerAdapter {
        private String[] tabTitles = new String[] { ResistivityConverterFragment.this.getResources().getString(R.string.settings_calculator),
                ResistivityConverterFragment.this.getResources().getString(R.string.progcalc_description) };

        // Returns total number of pages
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
        @Override
        public Object instantiateItem(View container, int position) {
            View rootView;
            switch (position) {
                case 1:
                    rootView = ResistivityConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_2);
                    break;
                case 0:
                    rootView = ResistivityConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_1);
                    break;
                default:
                    // Only positions 0 and 1 exist, matching getCount.
                    throw new RuntimeException("Invalid Tab Position");
            }
            return rootView;
        }
        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
