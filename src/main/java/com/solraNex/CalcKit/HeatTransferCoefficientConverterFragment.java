/*
 * Shows a heat-transfer-coefficient unit converter in which each chosen unit gets an editable row,
 * and every row is tied to one hidden base field X: each row's formula reads X, and X's formulas
 * read the rows. onCreateView fills the unit table and wires the buttons, the drag-swap listener,
 * the two-tab pager and the description WebView, then calls rebuildFields. rebuildFields reads the
 * saved or default unit list, inflates one row per known key and registers every row plus X with a
 * fresh CalcFieldManager. Returning from the edit-fields activity rebuilds the rows, and a drag
 * swap saves the new order to Calculator.storage under toolId + "_fields". shareResult and
 * duplicateCalculator read the same activeFields and toolFieldDefs to export the rows as text or
 * as a custom calculator JSON.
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
import android.webkit.WebSettings;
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

public class HeatTransferCoefficientConverterFragment extends Fragment 
{
    /**
     * Replaced on every rebuildFields; the previous instance is kept only long enough to detach
     * its watcher from the base field.
     */
    private CalcFieldManager fieldManager;
    private View rootView;
    /**
     * Holds the inflated rows in display order; its swap listener reorders activeFields and
     * fieldViews to match.
     */
    private DragLinearLayout fieldsContainer;
    /**
     * Row views in display order; shareResult walks this list, so it is swapped together with the
     * rows on a drag.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Unit keys in row order, either the stored list or a clone of defaultFields; it may hold keys
     * missing from toolFieldDefs, which get no row.
     */
    private ArrayList<String> activeFields;
    private ArrayList<EditText> inputFields = new ArrayList<EditText>();
    /**
     * Twenty row ids handed out by row position, which caps a converter at 20 rows; X is not among
     * them because it names the hidden base field.
     */
    private String[] fieldIds = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    // Each entry: label, unit, formula from the base value X, formula back to the base value
    private HashMap<String, ArrayList<String>> toolFieldDefs = new HashMap<String, ArrayList<String>>() {{}};
    /**
     * Prefix of the storage key for the row list, and the id passed to the edit-fields activity.
     */
    private String toolId = "convert_heat_transfercoefficient";
    /**
     * Key whose label and unit describe the hidden X field; both of its own formulas are "X", so
     * that row always equals the base value.
     */
    private String baseUnitKey = "watt_per_meter2_per_K";
    /**
     * Row list used when storage holds none for this tool; it is cloned before use so drag swaps
     * never alter it.
     */
    private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList("watt_per_meter2_per_K", "watt_per_meter2_per_C", "kilocalorie_it_per_hour_per_meter2_per_C", "kilocalorie_it_per_hour_per_foot2_per_C", "btu_it_per_second_per_foot2_per_F", "btu_th_per_second_per_foot2_per_F", "btu_it_per_hour_per_foot2_per_F", "btu_th_per_hour_per_foot2_per_F", "chu_per_hour_per_foot2_per_C"));
    
    /**
     * Exports the current rows as a calculator JSON with fields of type, id, label, units and
     * formulas, plus a hidden X field, titled with the navbar text and given a random UUID, and
     * hands the string to the host's addCustomCalculator. Any exception, including a host that is
     * not a Calculator, ends in an error toast.
     */
    private void duplicateCalculator() 
    {
        try 
        {
            JSONObject obj = new JSONObject();
            JSONArray calculator = new JSONArray();
            // Sized to all active keys, but filled only at the indexes of known keys within the
            // first 20; the other entries stay null.
            String[] baseFormulas = new String[activeFields.size()];
            for (int ii = 0; ii < Math.min(20, activeFields.size()); ++ii) 
            {
                if (toolFieldDefs.containsKey(activeFields.get(ii))) 
                {
                    ArrayList<String> field = toolFieldDefs.get(activeFields.get(ii));
                    // Every capital X in the back formula becomes this row's id: at row 2, "X /
                    // 0.859845227859" becomes "C / 0.859845227859", so X can be recomputed from
                    // that row.
                    baseFormulas[ii] = field.get(3).replace("X", fieldIds[ii]);
                    JSONObject fieldJSON = new JSONObject();
                    fieldJSON.put("type", "number");
                    fieldJSON.put("id", fieldIds[ii]);
                    fieldJSON.put("label", field.get(0));
                    fieldJSON.put("units", field.get(1));
                    // The row's single formula derives it from X, e.g. X = 10 gives 10 *
                    // 0.859845227859 = 8.59845227859 kcal/h/m²/°C.
                    fieldJSON.put("formulas", new JSONArray(new String[] {field.get(2)}));
                    calculator.put(fieldJSON);
                }
            }
            if (toolFieldDefs.containsKey(baseUnitKey)) 
            {
                ArrayList<String> baseUnitField = toolFieldDefs.get(baseUnitKey);
                JSONObject fieldJSON_base = new JSONObject();
                fieldJSON_base.put("type", "number");
                fieldJSON_base.put("id", "X");
                fieldJSON_base.put("label", baseUnitField.get(0));
                fieldJSON_base.put("units", baseUnitField.get(1));
                // X gets one formula per row, in row order, so an entry in any row can produce X.
                fieldJSON_base.put("formulas", new JSONArray(baseFormulas));
                fieldJSON_base.put("is_hidden", true);
                calculator.put(fieldJSON_base);
            }
            obj.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            obj.put("calculator", calculator);
            obj.put("id", UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(obj.toString());
        }
        catch (Exception e) 
        {
            // A duration of 0 equals Toast.LENGTH_SHORT.
            Toast.makeText(getActivity(), "Error!", 0).show();
        }
    }

    /**
     * Builds text from the upper-cased navbar title, a blank line, then one "label = value unit"
     * line per row in the current display order, and passes it to the host's shareText.
     */
    private void shareResult() 
    {
        try 
        {
            ArrayList<String> output = new ArrayList<>();
            output.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            output.add("");
            for (View v : fieldViews) 
            {
                String value = ((EditText)v.findViewById(R.id.field_input)).getText().toString();
                String label = ((TextView)v.findViewById(R.id.field_name)).getText().toString();
                // The unit is read back from the hint that rebuildFields set on the input.
                String unit = ((EditText)v.findViewById(R.id.field_input)).getHint().toString();
                // An empty input yields "label = " with no unit; a filled one gives, for example,
                // "... = 5 W/m²/K".
                output.add(label + " = " + value + ((value.equals("")) ? "" : (" " + unit)));
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Each line, the last one included, ends with a newline.
            for (String val : output) stringBuilder.append(val).append("\n");
            ((Calculator)getActivity()).shareText(stringBuilder.toString());
        } 
        catch (Exception e) 
        {
            Toast.makeText(getActivity(), "Error!", 0).show();
        }
    }

    /**
     * Rebuilds every row from the stored order and registers it with a new CalcFieldManager;
     * rootView, fieldsContainer and toolFieldDefs must already be set, as onCreateView does before
     * calling it.
     */
    private void rebuildFields() 
    {
        fieldsContainer.removeAllViews();
        // An empty stored list means no custom order was saved, so the defaults are used.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) 
        {
            // Cloned so later swaps on activeFields leave defaultFields unchanged.
            activeFields = (ArrayList<String>)defaultFields.clone();
        } 
        else 
        {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }
        Context context = rootView.getContext();
        // The base field survives rebuilds, unlike the row inputs, so the old manager's watcher
        // must be removed or both managers would react to its edits.
        if (fieldManager != null) 
        {
            ((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }
        fieldManager = new CalcFieldManager(context);
        inputFields.clear();
        // Collected during the loop and handed to X after it, so X's formula list lines up with
        // the rows just built.
        String[] baseFormulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();
        for (int ii = 0; ii < Math.min(20, activeFields.size()); ++ii) 
        {
            // An unknown key gets no row yet still uses up its index and letter, so the ids of
            // later rows skip ahead.
            if (toolFieldDefs.containsKey(activeFields.get(ii))) 
            {
                ArrayList<String> field = toolFieldDefs.get(activeFields.get(ii));
                String id = fieldIds[ii];
                String label = field.get(0);
                String unit = field.get(1);
                String formulaToBase = field.get(2);
                String baseToFormula = field.get(3).replace("X", id);
                // Inflated with the container as parent for layout params but not attached;
                // addView below attaches it.
                View subView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView)subView.findViewById(R.id.field_name)).setText(label);
                ((EditText)subView.findViewById(R.id.field_input)).setHint(unit);
                fieldViews.add(subView);
                inputFields.add((EditText)subView.findViewById(R.id.field_input));
                fieldsContainer.addView(subView);
                baseFormulas[ii] = baseToFormula;
                fieldManager.addField(new CalcField(id, (EditText)subView.findViewById(R.id.field_input), new String[] {formulaToBase}));
            }
        }
        // X is added last, after all row fields, carrying the back formulas gathered above.
        fieldManager.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), baseFormulas));
        // Wires the manager's shared listeners to every field, the base field included; fields
        // with units or choices also get spinner listeners.
        for (CalcField f : fieldManager.getFields()) 
        {
            if (f.isNumber()) 
            {
                f.getEditText().setOnLongClickListener(fieldManager.copyListener);
                f.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (f.hasUnits()) 
                {
                    f.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } 
            else if (f.isChoice()) 
            {
                f.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        // Every child is made draggable with itself as its handle, and only after all rows have
        // been added.
        for (int ii = 0; ii < fieldsContainer.getChildCount(); ++ii) 
        {
            View v = fieldsContainer.getChildAt(ii);
            fieldsContainer.setViewDraggable(v, v);
        }
        // Re-bound on each rebuild so the clear icon acts on the current manager, not a replaced
        // one.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        // Called last, once all fields and listeners are in place.
        fieldManager.refresh("");
    }

    @Override
    public void onPause() 
    {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 20002 is the request code the edit-fields button uses; the rows are rebuilt from storage
        // whatever the result code.
        if (requestCode == 20002) 
        {
            rebuildFields();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Inflates the shared converter layout; every later lookup by id depends on it.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        
        KeypadController.hideKeypad();
  
        // The table is filled here because the labels come from getResources(), which needs an
        // attached fragment; repeat calls overwrite the same keys, and it must be done before
        // rebuildFields below.
        toolFieldDefs.put("watt_per_meter2_per_K", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_watt_per_meter2_per_K), "W/m²/K", "X", "X")));
toolFieldDefs.put("watt_per_meter2_per_C", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_watt_per_meter2_per_C), "W/m²/°C", "X", "X")));
// Row = X * factor and X = row / factor, so the two formulas invert each other: 10 W/m²/K shows
// 8.59845227859 here, and entering that value gives back 10.
toolFieldDefs.put("kilocalorie_it_per_hour_per_meter2_per_C", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilocalorie_it_per_hour_per_meter2_per_C), "kcal/h/m²/°C", "X * 0.859845227859", "X / 0.859845227859")));
toolFieldDefs.put("kilocalorie_it_per_hour_per_foot2_per_C", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilocalorie_it_per_hour_per_foot2_per_C), "kcal/h/ft²/°C", "X * 0.07988223556", "X / 0.07988223556")));
toolFieldDefs.put("btu_it_per_second_per_foot2_per_F", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_btu_it_per_second_per_foot2_per_F), "Btu/s/ft²/°F", "X * 0.0000489194954673", "X / 0.0000489194954673")));
toolFieldDefs.put("btu_th_per_second_per_foot2_per_F", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_btu_th_per_second_per_foot2_per_F), "Btu/s/ft²/°F", "X * 0.0000489522331794", "X / 0.0000489522331794")));
toolFieldDefs.put("btu_it_per_hour_per_foot2_per_F", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_btu_it_per_hour_per_foot2_per_F), "Btu/h/ft²/°F", "X * 0.176110183682", "X / 0.176110183682")));
toolFieldDefs.put("btu_th_per_hour_per_foot2_per_F", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_btu_th_per_hour_per_foot2_per_F), "Btu/h/ft²/°F", "X * 0.176228039446", "X / 0.176228039446")));
toolFieldDefs.put("chu_per_hour_per_foot2_per_C", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_chu_per_hour_per_foot2_per_C), "CHU/h/ft²/°C", "X * 0.176110183682", "X / 0.176110183682")));

     
        fieldsContainer = (DragLinearLayout)rootView.findViewById(R.id.converter_fields_container);
        
        // Opens the edit-fields activity with the tool id, the full unit map and the current row
        // list; its result returns through onActivityResult with the same request code.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> 
            {
                Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
                intent.putExtra("toolId", toolId);
                intent.putExtra("toolFieldsObject", toolFieldDefs);
                intent.putStringArrayListExtra("toolActiveFields", activeFields);
                startActivityForResult(intent, 20002);
            });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());
        fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));
        // oldPosition and newPosition are row positions, but activeFields may also hold keys
        // without a row, so its indexes come from rowIndex, while fieldViews, with one entry per
        // row, is swapped by position directly.
        fieldsContainer.setOnViewSwapListener((dragView, oldPosition, newView, newPosition) -> 
            {
                int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFieldDefs, oldPosition);
                int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFieldDefs, newPosition);
                String old = activeFields.get(firstIndex);
                activeFields.set(firstIndex, activeFields.get(secondIndex));
                activeFields.set(secondIndex, old);
                Collections.swap(fieldViews, oldPosition, newPosition);
                // Saving at once makes the next rebuild keep the dragged order.
                Calculator.storage.putStringList(toolId + "_fields", activeFields);
            });
        // Runs only after the container and its swap listener are set up.
        rebuildFields();

        ConverterPagerAdapter adapter = new ConverterPagerAdapter();
        final ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
        // Each page change is reported to the host activity; rootView's context is cast to
        // Calculator, so the host must be one.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() 
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
                {

                }
                @Override
                public void onPageScrollStateChanged(int position) 
                {

                }
                @Override
                public void onPageSelected(int state) 
                {
                    ((Calculator)rootView.getContext()).onToolPageChanged();
                }
            });
        viewPager.setAdapter(adapter);
        
        WebView descriptionView = (WebView)rootView.findViewById(R.id.tool_description_webview);
        WebSettings webViewSettings = descriptionView.getSettings();
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(false);
        webViewSettings.setJavaScriptEnabled(true);
        descriptionView.setWebChromeClient(new WebChromeClient());
        descriptionView.setWebViewClient(new WebViewClient());
        // Loads the tool's description page from the app assets into the second tab.
        descriptionView.loadUrl("file:///android_asset/descriptions/convert_heat_transfercoefficient.html");
        // Downloads started from the description are handed to an ACTION_VIEW intent for the URL.
        descriptionView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> 
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            });
        return rootView;
    }

    @Override
    public void onDestroyView() 
    {
        super.onDestroyView();
    }

    /**
     * Serves two fixed tabs, calculator and description, whose pages already exist inside
     * rootView.
     */
    class ConverterPagerAdapter extends androidx.viewpager.widget.PagerAdapter 
    {
        private String[] titles;
        public ConverterPagerAdapter() 
        {
            titles = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
        }

        @Override 
        public int getCount() 
        {
            return titles.length;
        }

        @Override 
        public CharSequence getPageTitle(int position) 
        {
            return titles[position];
        }

        @Override 
        public Object instantiateItem(View container, int position) 
        {
            // Returns existing views from the layout instead of inflating new ones; any position
            // other than 0 or 1 throws.
            switch (position) 
            {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override 
        public boolean isViewFromObject(View view, Object object) 
        {
            // An identity check, matching instantiateItem returning the page view itself.
            return view == object;
        }
    }
}
