/*
 * Builds a unit converter for radioactivity values, in which every visible unit row is an input
 * field tied by formulas to a hidden base field named X. A table built in onCreateView maps each
 * unit key to its label, unit hint and two formulas, and rebuildFields turns the stored or default
 * key order into inflated rows. It registers each row with a fresh CalcFieldManager and wires the
 * listeners. Dragging rows, editing the list in another activity, sharing and duplicating all work
 * from that same key order. The table must be filled and the container found before the first
 * rebuild.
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
 * Rows are rebuilt from scratch whenever the field list changes, so per-rebuild state lives in
 * fields that rebuildFields replaces or clears.
 */
public class RadioactivityConverterFragment extends Fragment {

    /**
     * Collects the entry boxes of the rows now on screen; each rebuild clears and refills it.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>(); 
    /**
     * Replaced on each rebuild; the previous instance is kept only long enough to detach its
     * watcher from the base field.
     */
    private CalcFieldManager fieldsHelper;
    private DragLinearLayout fieldsContainer;
    private ArrayList<View> fieldViews = new ArrayList<>();
    private View rootView;

    /**
     * Ordered unit keys into fieldData; the row at position i gets the variable name
     * fieldLetters[i].
     */
    private ArrayList<String> activeFields;
    /**
     * Twenty names to match the Math.min(20, ...) cap on rows; the list has no "E", so position 4
     * is named F.
     */
    private String[] fieldLetters = {"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
    /**
     * Each value holds, in order, the display name, the unit hint, the formula from base X to this
     * unit and the formula from this unit back to X.
     */
    private HashMap<String,ArrayList<String>> fieldData = new HashMap<String,ArrayList<String>>() {};

    /**
     * Forms the storage key "convert_radiation_activity_fields" and is sent to the field editor.
     */
    private String toolId = "convert_radiation_activity";
    /**
     * Names the entry whose label and units the duplicated calculator gives its hidden X field.
     */
    private String baseUnitKey = "becquerel";

    /**
     * Used only when nothing is stored under the tool's key.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
                                                                            "terabecquerel","gigabecquerel","megabecquerel","kilobecquerel","becquerel","millibecquerel","kilocurie","curie","millicurie","microcurie","nanocurie","picocurie","rutherford","one_per_second","disintegrations_per_second","disintegrations_per_minute"
                                                                            ));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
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
        // 20002 is the request code the edit-fields button starts with. The list is reread from
        // storage whatever resultCode says.
        if (requestCode == 20002) {
            rebuildFields();
        }
    }

    /**
     * Rebuilds every row and a new field manager from the saved order. It is called on view
     * creation and after the field editor returns.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();
        // A clone is used so later drag swaps change the working list and leave the defaults
        // untouched.
        if (Calculator.storage.getStringList(toolId+"_fields").size() == 0) {
            activeFields = (ArrayList<String>)defaultFields.clone();
        }
        else {
            activeFields = Calculator.storage.getStringList(toolId+"_fields");
        }
        Context c = rootView.getContext();
        // The base EditText is part of rootView and survives rebuilds, unlike the rows. Without
        // this, the old manager's watcher would keep reacting to it.
        if (fieldsHelper != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldsHelper.inputWatcher);
        }
        fieldsHelper = new CalcFieldManager(c);
        inputFields.clear();
        // Formulas that convert each visible field back into the hidden base field "X"
        String[] baseFormulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        // Only the first twenty keys can get a variable name; any further keys are never shown.
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            // Keys missing from the table are skipped, but the letter stays bound to the position,
            // so shown rows can have gaps in their names.
            if (fieldData.containsKey(activeFields.get(i))) {
                ArrayList<String> data = fieldData.get(activeFields.get(i));
                String letter = fieldLetters[i];
                String name = data.get(0);
                String units = data.get(1);
                String baseToEntered = data.get(2);
                // Every "X" in the reverse formula becomes this row's name, so the base field can
                // be computed from this row alone.
                String enteredToBase = data.get(3).replace("X",letter);
                // Inflated without attaching, then added by hand after the views are filled in.
                View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView)fieldView.findViewById(R.id.field_name)).setText(name);
                ((EditText)fieldView.findViewById(R.id.field_input)).setHint(units);
                fieldViews.add(fieldView);
                inputFields.add(((EditText)fieldView.findViewById(R.id.field_input)));
                fieldsContainer.addView(fieldView);
                baseFormulas[i] = enteredToBase;
                // For kilobecquerel at position 3 (name D), X = 2500 gives D = 2500 * 0.001 = 2.5,
                // and typing 4 in D gives X = D / 0.001 = 4000.
                fieldsHelper.addField(new CalcField(letter, (EditText)fieldView.findViewById(R.id.field_input), new String[]{baseToEntered}));
            }
        }
        // The base field gets one formula per row position, each solving X from that row's value.
        fieldsHelper.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), baseFormulas));
        // Copy, input and focus listeners go only to number fields, while choice fields get their
        // spinner listener instead.
        for (CalcField f : fieldsHelper.getFields()) {
            if (f.isNumber()) {
                f.getEditText().setOnLongClickListener(fieldsHelper.copyListener);
                f.getEditText().addTextChangedListener(fieldsHelper.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (f.hasUnits()) {
                    f.getUnitSpinner().setOnItemSelectedListener(fieldsHelper.unitSelectedListener);
                }
            }
            else if (f.isChoice()) {
                f.getChoiceSpinner().setOnItemSelectedListener(fieldsHelper.choiceSelectedListener);
            }
        }
        // Each row is passed as both the draggable view and its own drag handle.
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            fieldsContainer.setViewDraggable(fieldsContainer.getChildAt(i), fieldsContainer.getChildAt(i));
        }
        // The clear icon sits in the activity's navbar and must point at the current manager, so
        // it is rebound on every rebuild.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldsHelper.clearListener);
        fieldsHelper.refresh("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and the table filled before rebuildFields runs, because that method
        // looks up every key in fieldData.
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        KeypadController.hideKeypad();

        fieldData.put("terabecquerel",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_terabecquerel),"TBq","X * 0.000000000001","X / 0.000000000001")));
        fieldData.put("gigabecquerel",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gigabecquerel),"GBq","X * 0.000000001","X / 0.000000001")));
        fieldData.put("megabecquerel",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megabecquerel),"MBq","X * 0.000001","X / 0.000001")));
        fieldData.put("kilobecquerel",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilobecquerel),"kBq","X * 0.001","X / 0.001")));
        fieldData.put("becquerel",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_becquerel),"Bq","X","X")));
        fieldData.put("millibecquerel",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millibecquerel),"mBq","X * 1000","X / 1000")));
        fieldData.put("kilocurie",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilocurie),"kCi","X * 2.702702702703E-14","X / 2.702702702703E-14")));
        // For example, 1 in X shows 2.702702702703E-11 in the curie row, and that row's reverse
        // formula divides by the same factor.
        fieldData.put("curie",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_curie),"Ci","X * 2.702702702703E-11","X / 2.702702702703E-11")));
        fieldData.put("millicurie",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millicurie),"mCi","X * 2.702702702703E-8","X / 2.702702702703E-8")));
        fieldData.put("microcurie",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_microcurie),"\u03bcCi","X * 0.00002702702702703","X / 0.00002702702702703")));
        fieldData.put("nanocurie",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_nanocurie),"nCi","X * 0.02702702702703","X / 0.02702702702703")));
        fieldData.put("picocurie",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_picocurie),"pCi","X * 27.02702702703","X / 27.02702702703")));
        fieldData.put("rutherford",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_rutherford),"rd","X * 0.000001","X / 0.000001")));
        fieldData.put("one_per_second",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_one_per_second),"1/s","X","X")));
        fieldData.put("disintegrations_per_second",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_disintegrations_per_second),"","X","X")));
        fieldData.put("disintegrations_per_minute",new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_disintegrations_per_minute),"","X * 60","X / 60")));
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);
        // Sends the whole unit table and the current order to the editor. The result comes back
        // through onActivityResult.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((v)-> {
            Intent i = new Intent(rootView.getContext(), Converter_Variables.class);
            i.putExtra("toolId",toolId);
            i.putExtra("toolFieldsObject",fieldData);
            i.putStringArrayListExtra("toolActiveFields",activeFields);
            startActivityForResult(i, 20002);
        });
        // The shared text is the uppercased title, a blank line, then one "name = value units"
        // line per row in on-screen order. Any exception only shows a toast.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v)-> {
            try {
                ArrayList<String> currentResult = new ArrayList<>();
                currentResult.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
                currentResult.add("");                
                for (View f : fieldViews) {
                    String fvalue = ((EditText)f.findViewById(R.id.field_input)).getText().toString();
                    String fname = ((TextView)f.findViewById(R.id.field_name)).getText().toString();
                    String funits = ((EditText)f.findViewById(R.id.field_input)).getHint().toString();
                    // The unit is added only when a value was entered, so an empty curie row gives
                    // "Curie = " and 2 gives "Curie = 2 Ci".
                    currentResult.add(fname + " = " + fvalue + (fvalue.equals("") ? "" : " " + funits));
                }
                StringBuilder sb = new StringBuilder();
                for (String s : currentResult) {
                    sb.append(s).append("\n");
                }
                ((Calculator)getActivity()).shareText(sb.toString());
            }
            catch (Exception e) {
                Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
            }
        });
        // Builds a calculator description with the same names and formulas as the on-screen rows
        // plus a hidden X field, then hands it to the activity as a new custom calculator.
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((v)-> {
            try {
                JSONObject jPending = new JSONObject();
                JSONArray baseFields = new JSONArray();
                // Filled by position just like baseFormulas in rebuildFields, so the duplicate's X
                // formulas line up with its field names.
                String[] fValues = new String[activeFields.size()];
                for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                    if (fieldData.containsKey(activeFields.get(i))) {
                        ArrayList<String> data = fieldData.get(activeFields.get(i));
                        String letter = fieldLetters[i];
                        String name = data.get(0);
                        String units = data.get(1);
                        String baseToEntered = data.get(2);
                        String enteredToBase = data.get(3).replace("X",letter);
                        fValues[i] = enteredToBase;
                        JSONObject fObj = new JSONObject();
                        fObj.put("type","number");
                        fObj.put("id",letter);
                        fObj.put("label",name);
                        fObj.put("units",units);
                        fObj.put("formulas",new JSONArray(new String[]{baseToEntered}));
                        baseFields.put(fObj);
                    }
                }
                // The hidden base field comes last and takes its label and units from the base
                // unit entry.
                if (fieldData.containsKey(baseUnitKey)) {
                    ArrayList<String> data = fieldData.get(baseUnitKey);
                    JSONObject fObj = new JSONObject();
                    fObj.put("type","number");
                    fObj.put("id","X");
                    fObj.put("label",data.get(0));
                    fObj.put("units",data.get(1));
                    fObj.put("formulas",new JSONArray(fValues));
                    fObj.put("is_hidden",true);
                    baseFields.put(fObj);
                }
                jPending.put("title",((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
                jPending.put("calculator",baseFields);
                // A random UUID gives each duplicate its own id even when the title repeats.
                jPending.put("id",UUID.randomUUID().toString());
                ((Calculator)getActivity()).addCustomCalculator(jPending.toString());
            }
            catch (Exception e) {
                Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
            }
        });
        // The drag layout is given the surrounding scroll view.
        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // positions are child indices of fieldsContainer and are mapped to indices in
        // activeFields by DragLinearLayout.rowIndex. Views keep their old letters until the next
        // rebuild; only the saved order changes here.
        fieldsContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
                @Override
                public void onSwap(View firstView, int position1, View secondView, int position2) {
                    // Persist the new field order after a drag swap
                    int index1 = DragLinearLayout.rowIndex(activeFields, fieldData, position1);
                    int index2 = DragLinearLayout.rowIndex(activeFields, fieldData, position2);
                    String s = activeFields.get(index1);
                    activeFields.set(index1,activeFields.get(index2));
                    activeFields.set(index2,s);
                    // fieldViews is swapped too, so shared results follow the order on screen.
                    Collections.swap(fieldViews, position1, position2);
                    // Saving at once means the next rebuild, on return from the editor, keeps the
                    // dragged order.
                    Calculator.storage.putStringList(toolId+"_fields",activeFields);
                }
            });
        // Runs only after the table, container and swap listener are ready.
        rebuildFields();
        

        ToolPagerAdapter a = new ToolPagerAdapter();
        ViewPager v = rootView.findViewById(R.id.tool_viewpager);
        // Only page selection is acted on; the activity is told each time the tab changes.
        v.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageScrollStateChanged(int position) {
                }
                @Override
                public void onPageSelected(int position) {
                    ((Calculator)rootView.getContext()).onToolPageChanged();
                }    
            });
        // The adapter is set after the listener is added.
        v.setAdapter(a);

        // The second page shows a bundled HTML description with JavaScript and pinch zoom enabled,
        // but no on-screen zoom buttons.
        WebView w = rootView.findViewById(R.id.tool_description_webview);
        w.getSettings().setBuiltInZoomControls(true);
        w.getSettings().setDisplayZoomControls(false);
        w.getSettings().setJavaScriptEnabled(true);
        w.setWebChromeClient(new WebChromeClient());
        w.setWebViewClient(new WebViewClient());
        w.loadUrl("file:///android_asset/descriptions/convert_radiation_activity.html");
        // Download links in the description are handed to whatever app handles ACTION_VIEW for
        // that URL.
        w.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();   
    }

    /**
     * Two tabs, a calculator tab and a description tab, both already part of rootView.
     */
    class ToolPagerAdapter extends PagerAdapter {
        private String[] toolTitles = {
            getResources().getString(R.string.settings_calculator),
            getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return toolTitles.length;
        }
        
        @Override
        public Object instantiateItem(View pager, int position) {
            // Returns existing children of rootView instead of inflating or adding pages;
            // positions other than 0 and 1 throw.
            switch (position) {
            case 0: { 
                return rootView.findViewById(R.id.tool_viewpager_1);
            }
            case 1: {
                return rootView.findViewById(R.id.tool_viewpager_2);
            }
            default: throw new RuntimeException("Invalid Tab Position");
            }
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page views are the key objects themselves, so identity is the match.
            return view == object;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return toolTitles[position];
        }
    } 
}
