/*
 * Shows a mass converter in which each visible unit row is linked to a base field X, holding
 * kilograms, through formula strings kept in a unit table. onCreateView fills that table, wires
 * the edit, share and duplicate buttons, drag reordering, the two-tab pager and the description
 * WebView, then calls rebuildFields. rebuildFields reads the ordered unit ids from storage or the
 * defaults, inflates one row per known id under a letter variable, and registers every row plus X
 * with a new CalcFieldManager. activeFields, fieldViews and the stored list are kept in the same
 * order by the swap listener.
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

public class MassConverterFragment extends Fragment
{
    private View rootView;
    /**
     * Holds the row views; rebuildFields empties and refills it, and its child positions are the
     * ones reported to the swap listener.
     */
    private DragLinearLayout fieldsContainer;
    /**
     * Replaced on every rebuild; the previous instance is kept only so its watcher can be detached
     * from the base field, which is not re-inflated.
     */
    private CalcFieldManager fieldManager;

    //Active field ids and their views
    private ArrayList<String>       activeFields;
    /**
     * EditText of each built row, in the same order as fieldViews; cleared and refilled by
     * rebuildFields.
     */
    private ArrayList<EditText>     fieldInputs         = new ArrayList<>();
    private ArrayList<View>         fieldViews          = new ArrayList<>();
    /**
     * Row i gets letter i, so at most 20 rows exist. The list has no "X", so a row id never
     * clashes with the base field's id.
     */
    private String[]                variableNames       = {"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};

    //Array responsible for conversions logic
    //ID: {label, unit sign, formula for this unit from base X, formula for base X from this unit}
    private HashMap<String,ArrayList<String>> unitTable          = new HashMap<String,ArrayList<String>>() {};
    /**
     * Prefix of the storage key "<toolId>_fields" for the ordered unit ids; also passed to the
     * edit screen.
     */
    private String toolId                    = "convert_common_mass";
    /**
     * The kilogram entry's formulas are both plain "X", which makes X a value in kilograms. The
     * duplicate action takes the hidden base field's label and sign from this entry.
     */
    private String defaultUnit               = "kilogram";
    /**
     * Used, as a clone, only when storage holds no list; "pound_ounce" has a table entry but is
     * not among these defaults.
     */
    private ArrayList<String> defaultFields= new ArrayList<>(Arrays.asList("milligram",
                                                                           "gram",
                                                                           "kilogram",
                                                                           "ton_metric",
                                                                           "ton_short",
                                                                           "ton_long",
                                                                           "quarter_us",
                                                                           "quarter_uk",
                                                                           "stone_us",
                                                                           "stone_uk",
                                                                           "pound",
                                                                           "ounce",
                                                                           "troy_ounce",
                                                                           "carat",
                                                                           "grain",
                                                                           "newton",
                                                                           "quintal"));




    /**
     * Must run its steps in this order: the table is filled first, because the button handlers,
     * the swap listener and rebuildFields all look up ids in it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Find views
        rootView                = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        // Index 2 gives this unit from kilograms, index 3 gives kilograms from this unit. Example:
        // typing 2500 into the gram row (letter B) evaluates "B / 1000" to X = 2.5, after which
        // milligram shows 2.5 * 1000000 = 2500000.
        unitTable.put("milligram",          new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_milligram),       "mg", "X * 1000000",    "X / 1000000"       )));
        unitTable.put("gram",               new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gram),            "g",  "X * 1000",       "X / 1000"          )));
        unitTable.put("kilogram",           new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilogram),        "kg", "X",              "X"                 )));
        unitTable.put("ton_metric",         new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_ton_metric),      "t",  "X * 0.001",      "X / 0.001"         )));
        // The three ton entries share the sign "t", so only their labels tell them apart in hints
        // and shared text.
        unitTable.put("ton_short",          new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_ton_short),       "t",  "X / 907.18474",  "X * 907.18474"     )));
        unitTable.put("ton_long",           new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_ton_long),        "t",  "X / 1016.0469088","X * 1016.0469088"  )));
        unitTable.put("quarter_us",         new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_quarter_us),      "qr", "X / 11.33980925","X * 11.33980925"  )));
        unitTable.put("quarter_uk",         new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_quarter_uk),      "qr", "X / 12.70058636","X * 12.70058636"  )));
        // Both stone entries have an empty sign, so their input hint is blank.
        unitTable.put("stone_us",           new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_stone_us),        "",   "X / 5.669904625","X * 5.669904625"  )));
        unitTable.put("stone_uk",           new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_stone_uk),        "",   "X / 6.35029318", "X * 6.35029318" )));
        unitTable.put("pound",              new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound),           "lbs","X / 0.45359237", "X * 0.45359237" )));
        // Kilograms to pounds, then times 16; 1 kg gives 1 / 0.45359237 * 16 ≈ 35.27 oz.
        unitTable.put("ounce",              new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_ounce),           "oz", "X / 0.45359237 * 16","X * 0.45359237 / 16" )));
        // Kilograms to grains, then divided by 480; 1 kg gives about 15432.36 / 480 ≈ 32.15 oz t.
        unitTable.put("troy_ounce",         new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_troy_ounce),      "oz t","X / 0.00006479891 / 480","X * 0.00006479891 * 480" )));
        unitTable.put("carat",              new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_carat),           "ct", "X * 5000",       "X / 5000" )));
        unitTable.put("grain",              new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_grain),           "gr", "X / 0.00006479891","X * 0.00006479891" )));
        // Mass times 9.80665 gives weight force; 1 kg gives 9.80665 N.
        unitTable.put("newton",             new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_newton),          "N", "X * 9.80665","X / 9.80665" )));
        // Packs pounds and ounces into one number: the integer part is pounds and the two decimals
        // are ounces. Adding 0.45359237/32 kg (half an ounce) before the fix calls rounds to the
        // nearest ounce. With fix taken as the integer part, 1 kg gives p ≈ 2.2359 lb and then 2 +
        // fix(0.2359 * 16) / 100 = 2.03. Going back, 2.03 gives 2 * 0.45359237 + 0.03 / 0.16 *
        // 0.45359237 ≈ 0.992 kg, that is 2 lb 3 oz.
        unitTable.put("pound_ounce",        new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound) +", "+ getResources().getString(R.string._convert_ounce),"lbs.oz", "fix((X+0.45359237/32) / 0.45359237) + fix((((X+0.45359237/32) / 0.45359237) - fix((X+0.45359237/32) / 0.45359237)) * 16) / 100","fix(X) * 0.45359237 + (X - fix(X)) / 0.16 * 0.45359237" )));


        // One quintal is 100 kg in this table.
        unitTable.put("quintal",            new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_quintal),         "qq", "X * 0.01",       "X / 0.01"          )));




        //LOAD FIELDS. START
        fieldsContainer   = rootView.findViewById(R.id.converter_fields_container);

        // Hands the tool id, the whole table and the current id order to the edit screen. The
        // request code 20002 is the one onActivityResult matches.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v->{
            Intent intent = new Intent(rootView.getContext(),   Converter_Variables.class);

            intent.putExtra("toolId",               toolId);
            intent.putExtra("toolFieldsObject",     unitTable);
            intent.putStringArrayListExtra("toolActiveFields",  activeFields);

            startActivityForResult(intent, 20002);
        });

        // Builds the shared text as the upper-cased title, a blank line, then one "Label = value
        // sign" line per row in screen order; an empty value gives just "Label = ".
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v->{
            try{
                ArrayList<String> shareStringsArray = new ArrayList<String>();

                //Add title
                shareStringsArray.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
                shareStringsArray.add("");

                //Add string for each element
                for (View fieldView : fieldViews)
                {
                    String fieldInput = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
                    String fieldName  = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
                    String fieldInstr = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();
                    String fieldStringAddition= fieldName +" = "+ fieldInput + (fieldInput.equals("") ? "" : " "+ fieldInstr);

                    shareStringsArray.add(fieldStringAddition);
                }

                //Convert arraylist into string
                StringBuilder shareSB = new StringBuilder();
                for (String str : shareStringsArray) {
                    shareSB.append(str).append("\n");
                }

                ((Calculator) getActivity()).shareText(shareSB.toString());
            }
            catch(Exception e)
            {
                // Any failure while building or sharing, such as a host that is not a Calculator,
                // ends here with a toast.
                Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
            }
        });

        // Turns the current rows into a standalone calculator definition. It mirrors
        // rebuildFields: each row is a number field with its letter id and its from-kilograms
        // formula, and a hidden X field carries every row's back formula.
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v->{
            try{
                JSONObject resultJSONObject   = new JSONObject();
                JSONArray  resultFieldsArray  = new JSONArray();
                String[] baseConversionFormulas = new String[activeFields.size()];

                //Use only first 20 fields, if there is more than 20
                for (int i = 0; i < Math.min(20, activeFields.size()); i++)
                {
                    //If fieldID exists in unit table - add it
                    if(unitTable.containsKey(activeFields.get(i)))
                    {
                        ArrayList<String> tempUnitArray                  = unitTable.get(activeFields.get(i));


                        // For example, gram at position 1 becomes "B / 1000".
                        baseConversionFormulas[i] = tempUnitArray.get(3).replace("X", variableNames[i]);

                        //Add JSON field to fields array
                        JSONObject fieldObject       = new JSONObject();
                        fieldObject.put("type",     "number");
                        fieldObject.put("id",       variableNames[i]);
                        fieldObject.put("label",    tempUnitArray.get(0));
                        fieldObject.put("units",    tempUnitArray.get(1));
                        fieldObject.put("formulas", new JSONArray(new String[]{tempUnitArray.get(2)}));

                        //ADD JSON OBJECT
                        resultFieldsArray.put(fieldObject);
                    }
                }
                // If the kilogram entry were absent, no X field would be written and the rows'
                // formulas would refer to an undefined X.
                if(unitTable.containsKey(defaultUnit))
                {
                    ArrayList<String> tempUnitArray                  = unitTable.get(defaultUnit);

                    //Add JSON field to fields array
                    JSONObject fieldObject       = new JSONObject();
                    fieldObject.put("type",      "number");
                    fieldObject.put("id",        "X");
                    fieldObject.put("label",     tempUnitArray.get(0));
                    fieldObject.put("units",     tempUnitArray.get(1));
                    fieldObject.put("formulas",  new JSONArray(baseConversionFormulas));
                    fieldObject.put("is_hidden", true);

                    //ADD JSON OBJECT
                    resultFieldsArray.put(fieldObject);
                }

                //ADD OTHER DATA to JSONOBJECT
                resultJSONObject.put("title",  ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
                resultJSONObject.put("calculator",  resultFieldsArray);
                // A random id keeps each duplicate distinct from earlier ones.
                resultJSONObject.put("id",          UUID.randomUUID().toString());

                ((Calculator) getActivity()).addCustomCalculator(resultJSONObject.toString());
            }
            catch(Exception e)
            {
                Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
            }
        });


        //Initialize edit fields in container
        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // The id list is swapped at indices mapped through DragLinearLayout.rowIndex, while the
        // view list is swapped at the raw positions. Both must change together, or sharing and
        // later rebuilds would use a different order from the screen.
        fieldsContainer.setOnViewSwapListener((draggedView, draggedPosition, targetView, targetPosition) -> {
            //CHANGE IN MEMORY ARRAYS
            int firstIndex = DragLinearLayout.rowIndex(activeFields, unitTable, draggedPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, unitTable, targetPosition);
            String temp = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);

            Collections.swap(fieldViews, draggedPosition, targetPosition);
            //CHANGE IN APP MEMORY
            Calculator.storage.putStringList(toolId +"_fields", activeFields);
        });

            // Relies on the filled table, the found container and its scroll view set above.
            rebuildFields();
        //LOAD FIELDS. END

        //LOAD VIEWPAGERS
        PagerAdapter adapter = new ToolPagerAdapter();
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int position) { }

            @Override
            public void onPageSelected(int position) {
                // Assumes the hosting activity is a Calculator; each tab change notifies it.
                Calculator activityObject = ((Calculator) rootView.getContext());
                activityObject.onToolPageChanged();
            }
        });
        viewPager.setAdapter(adapter);

        //LOAD WEBVIEW WITH INSTRUCTIONS
        WebView webViewObject = (WebView) rootView.findViewById(R.id.tool_description_webview);

        webViewObject.getSettings().setBuiltInZoomControls(true);
        webViewObject.getSettings().setDisplayZoomControls(false);
        webViewObject.getSettings().setJavaScriptEnabled(true);
        webViewObject.setWebChromeClient(new WebChromeClient());
        webViewObject.setWebViewClient(new WebViewClient());
        // Loads the bundled description page into the second tab.
        webViewObject.loadUrl("file:///android_asset/descriptions/convert_common_mass.html");

        //ENABLE DOWNLOADS TOO
        webViewObject.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds for every result code, including a cancelled edit, since the list is re-read
        // from storage.
        if (requestCode == 20002)
        {
            //Refill units list
            rebuildFields();
        }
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

    //Pager adapter for the two tabs
    class ToolPagerAdapter extends PagerAdapter
    {
        /**
         * Two titles, so getCount is 2 and only positions 0 and 1 are valid.
         */
        private String[] tabTitles = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount()
        {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * Returns pages that already exist in the inflated layout instead of creating views;
         * isViewFromObject's identity check matches them. Any other position throws.
         */
        @Override
        public Object instantiateItem(View collection, int position)
        {
            //Select viewpager based on a position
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

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }
    }

    //REBUILD FIELDS FROM THE ACTIVE FIELDS LIST
    private void rebuildFields()
    {
        //Clear field container and view
        fieldsContainer.removeAllViews();

        //UPDATE ARRAYS.
        //CHECK DATA FROM MEMORY - GET IDs OF FIELDS TO DISPLAYED ARRAY
        if(Calculator.storage.getStringList(toolId +"_fields").size() == 0)
        {
            // A clone, because the swap listener writes into activeFields and would otherwise
            // reorder the defaults themselves.
            activeFields    = (ArrayList<String>) defaultFields.clone();
        }
        else
        {
            activeFields    = Calculator.storage.getStringList(toolId+"_fields");
        }

        //CALL FIELDMANAGER
        Context context     = this.rootView.getContext();
        // The base field survives rebuilds while the row views do not, so the old watcher must be
        // removed before it gets a new one. Otherwise each edit of X would also drive the
        // discarded manager.
        if(fieldManager != null)
        {
            ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager        = new CalcFieldManager(context);
        fieldInputs.clear();

        // Sized to the whole id list; positions whose id is unknown or past the 20th stay null.
        String[] baseConversionFormulas = new String[activeFields.size()];

        //REBUILD FIELDS
        fieldViews      = new ArrayList<View>();
        // Ids after the 20th are ignored because there are only 20 letters; an unknown id still
        // uses up its letter, so letters follow list position.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++)
        {
            //If fieldID exists in unit table - add it
            if(unitTable.containsKey(activeFields.get(i)))
            {
                ArrayList<String> tempUnitArray                  = unitTable.get(activeFields.get(i));

                String            fieldID                        = variableNames[i];
                String            fieldLabel                     = tempUnitArray.get(0);
                String            fieldUnits                     = tempUnitArray.get(1);
                String            formulaToConvertToBase         = tempUnitArray.get(2);
                // Every "X" in the back formula becomes this row's letter, so X's formulas can
                // read each row.
                String            formulaToConvertBack           = tempUnitArray.get(3).replace("X", fieldID);

                //Set units and names
                View view = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView)view.findViewById(R.id.field_name)).setText(fieldLabel);
                ((EditText)view.findViewById(R.id.field_input)).setHint(fieldUnits);
                fieldViews.add(view);
                // Kept in parallel with fieldViews and with the rows added to the container.
                fieldInputs.add(view.findViewById(R.id.field_input));

                //Add field
                fieldsContainer.addView(view);
                // Stored at the same index as the row's letter, so X's formula list lines up with
                // the id list.
                baseConversionFormulas[i]   = formulaToConvertBack;

                //Add field object to FieldManager
                fieldManager.addField(new CalcField(fieldID,
                        view.findViewById(R.id.field_input),
                        new String[]{formulaToConvertToBase}
                ));
            }
        }
        //Add X to field manager
        fieldManager.addField(new CalcField("X",
                ((EditText)rootView.findViewById(R.id.converter_base_field)),
                baseConversionFormulas
        ));

        //Assign listeners
        ArrayList<CalcField> fields = fieldManager.getFields();
        // Every field of the new manager, X included, gets the copy, input and focus listeners;
        // unit and choice spinners are wired only when present.
        for (CalcField field : fields)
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

        //Register every container child with the drag container, each as its own handle
        for (int i = 0; i < fieldsContainer.getChildCount(); i++)
        {
            // Each row serves as its own drag handle, so the whole row can be dragged.
            View draggedView = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(draggedView, draggedView);
        }

        //ADD LISTENER TO CLEAR ALL FIELDS
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        //Initial refresh of all fields
        fieldManager.refresh("");
    }
}
