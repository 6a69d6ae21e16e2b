/*
 * Runs a molar flow rate converter in which every visible unit row is linked to the others through
 * a hidden base field X, held in mole per second. onCreateView fills the unit table first, then
 * wires the buttons and the drag listener, then calls rebuildFields. rebuildFields reads the saved
 * unit order (or the defaults), inflates a row per known unit and registers each row, plus the
 * base field, with a new CalcFieldManager. When rows are dragged, activeFields, fieldViews and the
 * saved list are kept in step. Other buttons open the unit editor, share the values as text, or
 * save the converter as a custom calculator in JSON.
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
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MolarFlowConverterFragment extends Fragment {

    /**
     * Kept in a field because the button lambdas, the pager adapter and rebuildFields all look up
     * views by id inside it.
     */
    private View rootView;
    /**
     * Input boxes of the current rows; cleared and refilled on every rebuild.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    private DragLinearLayout fieldsContainer;

    /**
     * Row views in display order; swapped on drag so that sharing lists rows as they appear on
     * screen, and replaced with a new list on each rebuild.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Manager for the current set of fields; it is replaced on each rebuild, after its text
     * watcher is detached from the base field.
     */
    private CalcFieldManager fieldAdapter;

    /**
     * Maps a unit key to four strings: label, unit symbol, the formula from base X to this unit,
     * and the formula from this unit back to X. It starts empty because the labels need
     * getResources, so it is filled in onCreateView and then handed whole to the unit editor.
     */
    private HashMap<String, ArrayList<String>> toolFieldDefinitions = new HashMap<String, ArrayList<String>>(){{
    }};
    /**
     * Prefix of the saved list key "<toolId>_fields", the extra sent to the editor, and the name
     * of the description asset.
     */
    private String toolId = "convert_fluids_flowmolar";
    /**
     * Its label and symbol describe the hidden X field in a duplicated calculator; its own
     * formulas are plain "X", a factor of 1.
     */
    private String baseUnit = "mole_per_second";
    /**
     * Variable names by position in activeFields; the 20 entries match the cap of 20 in both
     * loops, so an index never runs past the array.
     */
    private String[] fieldLetters = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Unit keys in display order; a key with no entry in the map gets no row but still uses up its
     * letter.
     */
    private ArrayList<String> activeFields;
    private ArrayList<String> unitOptions = new ArrayList<>(Arrays.asList("megamole_per_second", "megamole_per_minute", "kilomole_per_second", "kilomole_per_minute", "mole_per_second", "mole_per_minute", "millimole_per_second", "millimole_per_minute", "micromole_per_second", "micromole_per_minute"));

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Each pair inverts itself: for mol/min, "X * 60" turns 2 mol/s into 120, and "X / 60"
        // with the row letter turns 120 back into 2.
        toolFieldDefinitions.put("megamole_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megamole_per_second), "Mmol/s", "X * 0.000001", "X / 0.000001")));
        toolFieldDefinitions.put("megamole_per_minute", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megamole_per_minute), "Mmol/min", "X * 0.00006", "X / 0.00006")));
        toolFieldDefinitions.put("kilomole_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilomole_per_second), "kmol/s", "X * 0.001", "X / 0.001")));
        toolFieldDefinitions.put("kilomole_per_minute", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilomole_per_minute), "kmol/min", "X * 0.06", "X / 0.06")));
        toolFieldDefinitions.put("mole_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mole_per_second), "mol/s", "X", "X")));
        toolFieldDefinitions.put("mole_per_minute", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mole_per_minute), "mol/min", "X * 60", "X / 60")));
        toolFieldDefinitions.put("millimole_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimole_per_second), "mmol/s", "X * 1000", "X / 1000")));
        toolFieldDefinitions.put("millimole_per_minute", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimole_per_minute), "mmol/min", "X * 60000", "X / 60000")));
        toolFieldDefinitions.put("micromole_per_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_micromole_per_second), "µmol/s", "X * 1000000", "X / 1000000")));
        toolFieldDefinitions.put("micromole_per_minute", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_micromole_per_minute), "µmol/min", "X * 60000000", "X / 60000000")));

        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Request code 20002 is matched in onActivityResult, which rebuilds from the stored list;
        // the returned Intent itself is not read.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((v) -> {
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", toolFieldDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(intent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v) -> {
            try {
                ArrayList<String> result = new ArrayList<>();

                // The text is the uppercased navbar title, a blank line, then "label = value
                // symbol" per row, for example "label = 120 mol/min"; the symbol is dropped when
                // the value is empty, giving "label = ".
                result.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
                result.add("");

                for (View fieldView : fieldViews) {
                    String val = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
                    String name = ((TextView)fieldView.findViewById(R.id.field_name)).getText().toString();
                    String unit = ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString();
                    result.add(name + " = " + val + (val.equals("") ? "" : " " + unit));
                }

                // Each line, including the last, ends with a newline.
                StringBuilder sb = new StringBuilder();
                for (String line : result) {
                    sb.append(line);
                    sb.append("\n");
                }

                ((Calculator)getActivity()).shareText( sb.toString() );

            } catch (Exception e) {
                // Any exception, such as the host activity not being a Calculator, shows a short
                // toast and nothing is shared.
                Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
            }
        });
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((v) -> {
            try {
                // Produces {title, calculator, id}: each visible unit becomes a number field named
                // by its letter with its single formula from X, followed by a hidden X field
                // listing all the inverse formulas.
                JSONObject calc = new JSONObject();

                JSONArray calcFields = new JSONArray();

                // Sized to activeFields so slots line up with letters; a slot stays null when its
                // key is skipped.
                String[] temp_formulas = new String[activeFields.size()];

                for (int index = 0; index < 20 && index < activeFields.size(); ++index) {
                    if (!toolFieldDefinitions.containsKey(activeFields.get(index))) continue;

                    ArrayList<String> toolInfo = toolFieldDefinitions.get(activeFields.get(index));

                    // In the default order mole_per_minute sits at index 6, so "X / 60" becomes "G
                    // / 60".
                    temp_formulas[index] = toolInfo.get(3).replace("X", fieldLetters[index]);

                    JSONObject numField = new JSONObject();
                    numField.put("type", "number");
                    numField.put("id", fieldLetters[index]);
                    numField.put("label", toolInfo.get(0));
                    numField.put("units", toolInfo.get(1));
                    numField.put("formulas", new JSONArray(new String[]{toolInfo.get(2)}));

                    calcFields.put(numField);
                }

                // The base field is added only when baseUnit has an entry, and it is marked
                // hidden.
                if (toolFieldDefinitions.containsKey(baseUnit)) {
                    ArrayList<String> toolInfo = toolFieldDefinitions.get(baseUnit);

                    JSONObject numField = new JSONObject();
                    numField.put("type", "number");
                    numField.put("id", "X");
                    numField.put("label", toolInfo.get(0));
                    numField.put("units", toolInfo.get(1));
                    numField.put("formulas", new JSONArray(temp_formulas));
                    numField.put("is_hidden", true);

                    calcFields.put(numField);
                }

                calc.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
                calc.put("calculator", calcFields);
                // A fresh random UUID means each duplicate gets its own id.
                calc.put("id", UUID.randomUUID().toString());

                ((Calculator)getActivity()).addCustomCalculator( calc.toString() );

            } catch (Exception e) {
                Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
            }
        });

        fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));

        // Swap positions are view positions; rowIndex maps them to activeFields indices,
        // because rows are built only for known keys. The new order
        // is saved at once, so the next rebuild keeps it.
        fieldsContainer.setOnViewSwapListener((draggedView, newPosition, swappedView, oldPosition) -> {

            int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFieldDefinitions, newPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFieldDefinitions, oldPosition);
            String t = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, t);

            // fieldViews holds only the built rows, so it is swapped by the raw view positions,
            // unlike activeFields.
            Collections.swap(fieldViews, newPosition, oldPosition);
            // Saving here means a later rebuild, for example after returning from the editor,
            // keeps the dragged order.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // This must follow the map fill and the swap listener setup, because rebuildFields reads
        // the map and makes rows draggable.
        rebuildFields();

        // Initialize the ViewPager and set an adapter
        TabPagerAdapter tabAdapter = new TabPagerAdapter();

        ViewPager mPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);

        // Every page change is reported to the host, which is cast to Calculator.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int v) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });

        mPager.setAdapter(tabAdapter);


        WebView tool_desc = rootView.findViewById(R.id.tool_description_webview);
        tool_desc.getSettings().setBuiltInZoomControls(true);
        tool_desc.getSettings().setDisplayZoomControls(false);
        tool_desc.getSettings().setJavaScriptEnabled(true);
        tool_desc.setWebChromeClient(new WebChromeClient());
        tool_desc.setWebViewClient(new WebViewClient());

        // The page comes from the app's assets by toolId, here
        // descriptions/convert_fluids_flowmolar.html.
        tool_desc.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");

        // Downloads from the page are passed to whatever app handles ACTION_VIEW for the URL.
        tool_desc.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            this.startActivity(i);
        });


        return rootView;
    }

    /**
     * Two tabs, calculator and description, whose pages already exist in the inflated layout, so
     * no views are created or removed here.
     */
    class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter
    {
        // Tab Titles
        private String tabTitles[] = new String[] {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description),
        };

        @Override
        public int getCount()
        {
            // No of Tabs
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o)
        {
            // Identity works because instantiateItem returns the page view itself.
            return v == o;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(View pager, int position)
        {
            // Only positions 0 and 1 match the two titles; any other position throws.
            switch(position)
            {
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The rebuild runs for this request code whatever the resultCode, picking up any list the
        // editor stored.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Rebuilds all rows from the saved unit order and relinks them through the base field X; the
     * map must already be filled.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // With nothing saved, a clone is used so that later swaps edit the copy rather than
        // unitOptions.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>)unitOptions.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context thisContext = rootView.getContext();
        // The base EditText outlives rebuilds, unlike the rows, so without this the old manager's
        // watcher would stay attached next to the new one.
        if (fieldAdapter != null) {
            ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldAdapter.inputWatcher);
        }
        fieldAdapter = new CalcFieldManager(thisContext);
        inputFields.clear();

        String[] temp_formulas = new String[activeFields.size()];

        fieldViews = new ArrayList<>();

        // The letter comes from the activeFields index, so an unknown key leaves a gap in the
        // letters rather than shifting them.
        for (int field = 0; field < 20 && field < activeFields.size(); ++field) {
            if (!toolFieldDefinitions.containsKey(activeFields.get(field))) continue;

            ArrayList<String> toolInfo = toolFieldDefinitions.get(activeFields.get(field));

            String fName = fieldLetters[field];
            String fVar = toolInfo.get(0);
            String fUnit = toolInfo.get(1);
            String fFormula = toolInfo.get(2);
            // The inverse formula with this row's letter, e.g. "G / 60", is collected for the base
            // field.
            String fBaseUp = toolInfo.get(3).replace("X", fName);

            // Inflated unattached, then added to the container explicitly below.
            View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

            ((TextView)fieldView.findViewById(R.id.field_name)).setText(fVar);
            ((EditText)fieldView.findViewById(R.id.field_input)).setHint(fUnit);

            fieldViews.add(fieldView);
            inputFields.add((EditText)fieldView.findViewById(R.id.field_input));
            fieldsContainer.addView(fieldView);

            temp_formulas[field] = fBaseUp;

            // Each row's field is computed from X using its forward formula.
            fieldAdapter.addField(new CalcField(fName, (EditText)fieldView.findViewById(R.id.field_input), new String[]{fFormula}));
        }

        // The hidden base field converts every visible field back to the base unit
        fieldAdapter.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), temp_formulas));

        // The listeners also go on the base field, which was added last.
        for (CalcField f : fieldAdapter.getFields()) {
            if (f.isNumber()) {
                f.getEditText().setOnLongClickListener(fieldAdapter.copyListener);
                f.getEditText().addTextChangedListener(fieldAdapter.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (f.hasUnits()) {
                    f.getUnitSpinner().setOnItemSelectedListener(fieldAdapter.unitSelectedListener);
                }
            } else if (f.isChoice()) {
                f.getChoiceSpinner().setOnItemSelectedListener(fieldAdapter.choiceSelectedListener);
            }
        }

        // Each row serves as its own drag handle.
        for (int i = 0; i < fieldsContainer.getChildCount(); ++i) {
            View dragView = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(dragView, dragView);
        }

        // The clear icon is rebound so it targets the manager built in this pass.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldAdapter.clearListener);

        fieldAdapter.refresh("");
    }
}
