/*
 * Builds a converter screen for specific volume, where each unit is an editable row linked to a
 * hidden base value X in m³/kg. onCreateView fills the unit table, wires the edit, share and
 * duplicate buttons and the drag container, then calls rebuildFields. rebuildFields takes the
 * saved or default order, gives each row a letter and a formula from X, and gives X one back
 * formula per row, all inside a new CalcFieldManager. Swaps persist the order, and the edit-fields
 * result triggers a rebuild. shareResult and duplicateTool reuse activeFields, fieldViews and
 * fieldDefinitions to produce text or a custom-calculator JSON.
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

public class SpecificVolumeConverterFragment extends Fragment
{
    private ArrayList<EditText> fieldInputs = new ArrayList<>();
    /**
     * Only rows that were built, in screen order. The swap listener reorders it by display
     * position, and shareResult reads it.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();

    /**
     * Twenty letters with no "E". Entry i labels activeFields position i, so the eighth default
     * row gets "I".
     */
    private String[] fieldIds = {"A", "B", "C", "D",                  "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

    private CalcFieldManager fieldManager;
    /**
     * Maps each unit key to label, units, a formula from X, and a formula back to X. It is
     * populated in onCreateView.
     */
    private HashMap<String , ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};

    /**
     * Forms the storage key toolId + "_fields" and matches the name of the bundled description
     * page.
     */
    private String toolId             = "convert_engineering_specificvolume";
    /**
     * Supplies the label and units of the hidden X field in duplicated tools. Here it also names
     * the identity unit m³/kg.
     */
    private String defaultField       = "meter3_per_kilogram";
    /**
     * Starting order when nothing is saved. It is copied before use, so later swaps leave it
     * intact.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("meter3_per_kilogram", "centimeter3_per_gram", "liter_per_kilogram", "liter_per_gram", "foot3_per_kilogram", "foot3_per_pound", "gallon_per_pound_us", "gallon_per_pound_uk"));

    /**
     * Null until rebuildFields first runs. Every button, swap and export path reads it.
     */
    private ArrayList<String> activeFields;


    private View rootView;
    private DragLinearLayout fieldsContainer;

    /**
     * Produces a JSON tool with title, a new UUID id and a calculator array, then passes its
     * string form to addCustomCalculator. Any exception shows an "Error!" toast instead.
     */
    private void duplicateTool()
    {
        try
        {
            JSONObject tmp_toolObj         = new JSONObject();
            JSONArray tmp_fieldsObj        = new JSONArray();
            // Sized to every active key. Positions skipped below stay null in the final JSON
            // array.
            String[] tmp_convertedFormulas = new String[activeFields.size()];

            // The literal 20 equals the length of fieldIds, which keeps the fieldIds[i] lookup in
            // range.
            for(int i = 0; i < Math.min(20, activeFields.size()); i++)
            {
                if(fieldDefinitions.containsKey(activeFields.get(i)))
                {
                    ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));

                    // "X / 1000" at position 1 becomes "B / 1000", so X can be recomputed from row
                    // B.
                    tmp_convertedFormulas[i] = field.get(3).replace("X", fieldIds[i]);

                    JSONObject entryObj = new JSONObject();
                    entryObj.put("type", "number");
                    entryObj.put("id", fieldIds[i]);
                    entryObj.put("label", field.get(0));
                    entryObj.put("units", field.get(1));
                    entryObj.put("formulas", new JSONArray(new String[]{ field.get(2) }));
                    tmp_fieldsObj.put(entryObj);
                }
            }

            // The hidden base entry is written last, after every visible row.
            if(fieldDefinitions.containsKey(defaultField))
            {
                ArrayList<String> field = fieldDefinitions.get(defaultField);

                JSONObject entryObj = new JSONObject();
                entryObj.put("type", "number");
                entryObj.put("id", "X");
                entryObj.put("label", field.get(0));
                entryObj.put("units", field.get(1));
                // X's formulas line up with activeFields positions, one back formula per slot.
                entryObj.put("formulas", new JSONArray(tmp_convertedFormulas));
                entryObj.put("is_hidden", true);
                tmp_fieldsObj.put(entryObj);
            }

            TextView tmp_titleView = getActivity().findViewById(R.id.navbar_default_title);
            tmp_toolObj.put("title", tmp_titleView.getText().toString());
            tmp_toolObj.put("calculator", tmp_fieldsObj);
            // Each duplicate gets a fresh random id, so repeated duplication yields separate
            // tools.
            tmp_toolObj.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(tmp_toolObj.toString());
        }
        catch(Exception e)
        { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Builds text as the uppercased title, an empty line, then one "label = value unit" line per
     * shown row. For example, "... = 1 cm³/g" drops the unit when the value is blank. Failures end
     * in an "Error!" toast.
     */
    private void shareResult()
    {
        try
        {
            ArrayList<String> sharedResult = new ArrayList<>();
            TextView tmp_titleView = getActivity().findViewById(R.id.navbar_default_title);
            sharedResult.add(tmp_titleView.getText().toString().toUpperCase());

            sharedResult.add("");

            for(View field : fieldViews)
            {
                String fieldValue = ((EditText)field.findViewById(R.id.field_input)).getText().toString();
                String fieldLabel = ((TextView)field.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit  = ((EditText)field.findViewById(R.id.field_input)).getHint().toString();

                // The unit is read back from the input's hint, which rebuildFields set to the
                // row's units.
                sharedResult.add(fieldLabel + " = " + (fieldValue) + (fieldValue.equals("") ? "" : " " + fieldUnit));
            }

            // Every line, the last included, ends in a newline.
            String shareResult = "";
            for(String res : sharedResult)
            {
                shareResult += res + "\n";
            }

            ((Calculator)getActivity()).shareText(shareResult);
        }
        catch(Exception e)
        { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Clears the rows, reloads the order, and recreates the manager, every row and X. It is safe
     * to call repeatedly from onCreateView and onActivityResult.
     */
    private void rebuildFields()
    {
        /**
         * 		REBUILD UI
         */
        fieldsContainer.removeAllViews();

        // A saved list with zero entries counts as nothing saved, and the defaults are copied
        // instead.
        if(Calculator.storage.getStringList(toolId + "_fields").size() == 0)
        {
            activeFields = (ArrayList<String>)defaultFields.clone();
        }
        else
        {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context context = rootView.getContext();

        // The base field outlives a rebuild, so the previous manager's watcher is taken off it.
        if(fieldManager != null)
        {
            ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }

        fieldManager = new CalcFieldManager(context);
        fieldInputs.clear();

        // One slot per active key, filled only for keys that have a definition.
        String[] formulasBase = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        // Stops at 20 rows even if more keys are active. The letter is tied to i, so an undefined
        // key still consumes its letter.
        for(int i = 0; i < Math.min(20, activeFields.size()); i++)
        {
            if(fieldDefinitions.containsKey(activeFields.get(i)))
            {
                ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));

                String fieldId        = fieldIds[i];
                String fieldLabel     = field.get(0);
                String fieldUnit      = field.get(1);
                String conversionCode = field.get(2);
                // Every "X" in the back formula is rewritten to this row's letter.
                String convertedCode  = field.get(3).replace("X", fieldId);


                View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

                ((TextView)fieldView.findViewById(R.id.field_name)).setText(fieldLabel);
                ((EditText)fieldView.findViewById(R.id.field_input)).setHint(fieldUnit);

                fieldViews.add(fieldView);

                fieldInputs.add((EditText)fieldView.findViewById(R.id.field_input));
                fieldsContainer.addView(fieldView);

                // This back formula lands in X's list at the same index as its key in
                // activeFields.
                formulasBase[i] = convertedCode;

                // Each row gets one formula computing it from X, for example "X * 1000" for cm³/g.
                fieldManager.addField(new CalcField(fieldId, (EditText)fieldView.findViewById(R.id.field_input), new String[]{ conversionCode }));
            }
        }

        /**
         * 	Add base field
         */
        fieldManager.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), formulasBase));


        /**
         * 	Setup listeners
         */
        ArrayList<CalcField> mainFields = fieldManager.getFields();

        // Includes the base X field as well as every row. Each field gets the manager's copy,
        // input and focus listeners, or spinner listeners, according to its kind.
        for(CalcField field : mainFields)
        {
            if(field.isNumber())
            {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(field.hasUnits())
                {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            }
            else if(field.isChoice())
            {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        for(int i = 0; i < fieldsContainer.getChildCount(); i++)
        {
            View view = fieldsContainer.getChildAt(i);

            // The row acts as its own drag handle, so it can be dragged from anywhere on it.
            fieldsContainer.setViewDraggable(view, view);
        }

        /**
         * 	Inital Setups
         */
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        // Runs only after all fields and listeners are in place.
        fieldManager.refresh("");
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }//E0

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }//onViewCreated

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request 20002 triggers a rebuild, even a cancel, so the screen always
        // reflects stored order.
        if(requestCode == 20002)
        {
            rebuildFields();
        }
    }//onActivityResult

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }//o0


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout supplies the base field, fields container, buttons, pager pages and WebView
        // used below.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        /*
         * 	Initialization of data
         */
        fieldDefinitions.put(
                "meter3_per_kilogram",
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getString(R.string._convert_meter3_per_kilogram),
                                "m³/kg",
                                "X",
                                "X"
                         )
                )
        );
        // As the second default row this is B. With X = 0.001 m³/kg, B = 0.001 * 1000 = 1 cm³/g,
        // and X comes back as "B / 1000".
        fieldDefinitions.put(
                "centimeter3_per_gram",
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getString(R.string._convert_centimeter3_per_gram),
                                "cm³/g",
                                "X * 1000",
                                "X / 1000"
                        )
                )
        );
        fieldDefinitions.put(
                "liter_per_kilogram",
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getString(R.string._convert_liter_per_kilogram),
                                "l/kg",
                                "X * 1000",
                                "X / 1000"
                        )
                )
        );
        fieldDefinitions.put(
                "liter_per_gram",
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getString(R.string._convert_liter_per_gram),
                                "l/g",
                                "X",
                                "X"
                        )
                )
        );
        // As the fifth row this gets "F". X = 1 m³/kg shows 35.31466672 ft³/kg.
        fieldDefinitions.put(
                "foot3_per_kilogram",
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getString(R.string._convert_foot3_per_kilogram),
                                "ft³/kg",
                                "X * 35.31466672",
                                "X / 35.31466672"
                        )
                )
        );
        fieldDefinitions.put(
                "foot3_per_pound",
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getString(R.string._convert_foot3_per_pound),
                                "ft³/lb",
                                "X * 16.01846353",
                                "X / 16.01846353"
                        )
                )
        );
        fieldDefinitions.put(
                "gallon_per_pound_us",
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getString(R.string._convert_gallon_per_pound_us),
                                "gal/lb",
                                "X * 119.82643593",
                                "X / 119.82643593"
                        )
                )
        );
        fieldDefinitions.put(
                "gallon_per_pound_uk",
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getString(R.string._convert_gallon_per_pound_uk),
                                "gal/lb",
                                "X * 99.77637365",
                                "X / 99.77637365"
                        )
                )
        );


        // The container must exist before the drag setup below and before rebuildFields, which
        // both use it.
        fieldsContainer = ((DragLinearLayout)rootView.findViewById(R.id.converter_fields_container));

        // Starts the edit screen with the tool id, the whole definition map and the current order,
        // under request code 20002.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(screen ->
        {
            Intent i = new Intent(rootView.getContext(), Converter_Variables.class);
            i.putExtra("toolId", toolId);
            i.putExtra("toolFieldsObject", fieldDefinitions);
            i.putStringArrayListExtra("toolActiveFields", activeFields);

            startActivityForResult(i, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(screen ->
        {
            shareResult();
        });

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(screen ->
        {
            duplicateTool();
        });

        fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Screen positions count only built rows. DragLinearLayout.rowIndex converts them to
        // activeFields indices before the keys are exchanged.
        fieldsContainer.setOnViewSwapListener((draggedView, draggedPosition, swappedView, swappedPosition) -> {
            //Swap items in internal array
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, draggedPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, swappedPosition);
            String tempHold = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, tempHold);
            // fieldViews contains only built rows, so it is swapped by screen position directly.
            Collections.swap(fieldViews, draggedPosition, swappedPosition);
            //save field order
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        rebuildFields();

        /**
         * 		TAB VIEWER
         */
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter();
        // Both pages come from views already inside rootView, not from the adapter inflating
        // anything.
        ViewPager mainViewPager         = rootView.findViewById(R.id.tool_viewpager);

        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int position)
            {

            }

            // The context is cast to Calculator, so this fragment must be hosted by that activity.
            @Override
            public void onPageSelected(int state)
            {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        mainViewPager.setAdapter(tabPagerAdapter);

        /**
         * 		WEBVIEW SETTINGS
         */
        WebView webView = rootView.findViewById(R.id.tool_description_webview);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // JavaScript runs on the local description page, with pinch zoom but no zoom buttons.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl("file:///android_asset/descriptions/convert_engineering_specificvolume.html");
        // Download requests from the page open the URL externally through an ACTION_VIEW intent.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
    }//onCreateView

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }//v0

    /**
     * 	======================================================================================
     * 	TAB PAGEADAPTER CLASS
     * 	======================================================================================
     */
    class TabPagerAdapter extends PagerAdapter
    {
        /**
         * Two titles mean two pages. Their indices match the cases in instantiateItem.
         */
        private String[] tabTitles = {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount()
        {
            return this.tabTitles.length;
        }//getCount

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }//getPageTitle

        /**
         * Returns existing layout views for positions 0 and 1, throws for any other position, and
         * adds nothing to the container.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {
            View view = null;

            switch(position)
            {
                case 0:
                    view = rootView.findViewById(R.id.tool_viewpager_1);
                    break;
                case 1:
                    view = rootView.findViewById(R.id.tool_viewpager_2);
                    break;
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }

            return view;
        }//instantiateItem

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // A page belongs to its key only when it is the very same view instance that
            // instantiateItem returned.
            return (arg0 == arg1);
        }//isViewFromObject
    }//TabPagerAdapter
}//SpecificVolumeConverterFragment
