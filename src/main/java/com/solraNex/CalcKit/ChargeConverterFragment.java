/*
 * Shows an electric-charge converter whose visible rows are number fields linked through a hidden
 * coulomb field with id X. onCreateView fills the unit table and wires the buttons, drag
 * reordering, the two-tab pager and the description WebView, then calls reloadFields. reloadFields
 * builds the rows from the stored or default unit list and registers them, plus the base field,
 * with a fresh CalcFieldManager. Each row's formula derives it from X, and X carries one formula
 * back from every row. activeFields is shared state: reloadFields sets it, drag swaps reorder and
 * save it, and the share, duplicate and edit actions read it, so onCreateView has to run before
 * any of them.
 */
package com.solraNex.CalcKit;

import app.tools.CalcFieldManager;
import app.tools.CalcField;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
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

public class ChargeConverterFragment extends Fragment {

    /**
     * Variable ids given to rows by their position in activeFields. There are 20 of them, which is
     * why both row loops stop at 20, and none is "X", so no row can take the base field's id.
     */
    private String[] variableLetters;
    /**
     * Maps a unit key to four strings: display label, unit symbol (later used as the input hint),
     * formula from the base value X to this unit, and formula from this unit back to X. It stays
     * empty until onCreateView fills it.
     */
    private HashMap<String, ArrayList<String>> toolFields;
    private View rootView;
    /**
     * Row views in on-screen order; shareResult walks this list, and the swap listener keeps it in
     * step with drags.
     */
    private ArrayList<View> fieldViews;
    /**
     * Unit keys currently shown, loaded from storage under toolId + "_fields"; the key at position
     * i gets variableLetters[i] as its id.
     */
    private ArrayList<String> activeFields;
    private DragLinearLayout fieldsContainer;
    private CalcFieldManager fieldsAdapter;
    /**
     * Prefix of the storage key for the chosen units, and the id sent to the field editor.
     */
    private String toolId;
    /**
     * Key in toolFields of the unit held by the hidden X field.
     */
    private String baseUnit;
    private ArrayList<String> defaultFields;
    /**
     * EditTexts of the visible rows only, cleared and refilled on each reload; the base field is
     * not in it.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    
    /**
     * Only plain values are set here. The unit labels need getResources(), which needs the
     * fragment attached to a context, so the table is filled in onCreateView.
     */
    public ChargeConverterFragment(){
        this.variableLetters = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
        this.baseUnit = "coulomb"; 
        this.defaultFields = new ArrayList<>(Arrays.asList("megacoulomb", "kilocoulomb", "coulomb", "millicoulomb", "microcoulomb","ampere_second", "ampere_minute", "ampere_hour", "abcoulomb", "emu_of_charge", "esu_of_charge", "statcoulomb", "franklin", "elementary_charge"));
        this.toolId = "convert_electricity_charge";
        this.fieldViews = new ArrayList<>();
        this.toolFields = new HashMap<String, ArrayList<String>>(){}; 
    }
    
    /**
     * Turns the visible units into a JSON calculator description and passes it to
     * Calculator.addCustomCalculator. Each known unit becomes a number field with its letter id,
     * label, unit and from-base formula, and a hidden X field gets the back-conversions. A random
     * UUID gives the copy its own id. Any exception, such as a JSON error or a missing title view,
     * ends in a short "Error!" toast, and nothing is added.
     */
    private void duplicateCalculator(){
        try{
            JSONObject calculatorData = new JSONObject();
            JSONArray calculatorItems = new JSONArray();
            String[] baseUnitFormulas = new String[activeFields.size()];
            for(int i=0; i<Math.min(20, activeFields.size()); i++){
                if(toolFields.containsKey(activeFields.get(i))){
                    ArrayList<String> field = toolFields.get(activeFields.get(i));
                    String varId = variableLetters[i];
                    String unit_name_ = field.get(0);
                    String unit_name = field.get(1);
                    String unit_conv = field.get(2);
                    // Slot i holds row i's back-to-base formula with X renamed to the row's
                    // letter; for example, kilocoulomb at position 1 gives "B / 0.001".
                    baseUnitFormulas[i] = field.get(3).replace("X", varId);
                    
                    JSONObject newField = new JSONObject();
                    newField.put("type", "number");
                    newField.put("id", varId);
                    newField.put("label", unit_name_);
                    newField.put("units", unit_name);
                    newField.put("formulas", new JSONArray(new String[]{unit_conv}));
                    calculatorItems.put(newField);
                }
            }
            // Hidden base-unit field, computed from every visible unit
            if(toolFields.containsKey(baseUnit)){
                ArrayList<String> field = toolFields.get(baseUnit);
                String varId = "X";
                String unit_name_ = field.get(0);
                String unit_name = field.get(1);
                
                JSONObject newField = new JSONObject();
                newField.put("type", "number");
                newField.put("id", varId);
                newField.put("label", unit_name_);
                newField.put("units", unit_name);
                // The whole formula array goes to the hidden field, the same array reloadFields
                // gives the on-screen base field.
                newField.put("formulas", new JSONArray(baseUnitFormulas));
                newField.put("is_hidden", true);
                calculatorItems.put(newField);
            }
            // The title is read from the host activity's nav bar, so the fragment must be attached
            // to an activity that has that view.
            String title = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString();
            calculatorData.put("title", title);
            calculatorData.put("calculator", calculatorItems);
            calculatorData.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(calculatorData.toString());
        }catch(Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Builds plain text: the nav bar title in capitals, a blank line, then one "label = value
     * unit" line per row in on-screen order. For example, 2.5 in the kilocoulomb row gives
     * "<label> = 2.5 kC", while an empty row gives only "<label> = " with no unit. The text goes
     * to Calculator.shareText, and errors show a short "Error!" toast.
     */
    private void shareResult(){
        try{
            ArrayList<String> outputLines = new ArrayList<>();
            String s = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase();
            outputLines.add(s);
            outputLines.add("");
            for(View field : fieldViews){
                String value = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String name = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                // The unit symbol is read back from the input's hint, where reloadFields stored
                // it.
                String unit = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                outputLines.add(name+" = "+value+(value.equals("") ? "" : (" "+unit)));
            }
            // Every line, the last one included, ends with a newline.
            String output = "";
            for(String line : outputLines){
                output += (line+"\n");
            }
            ((Calculator) getActivity()).shareText(output);
        }catch(Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Rebuilds all rows from scratch. It picks the unit list, drops the old manager, inflates one
     * row per known unit, registers the rows and the base field with a new CalcFieldManager,
     * attaches listeners, then refreshes. rootView and fieldsContainer must be set and toolFields
     * filled first, since keys missing from the table are skipped.
     */
    private void reloadFields(){
        fieldsContainer.removeAllViews();
        // An empty stored list means nothing has been saved, so a copy of the defaults is used;
        // the clone keeps later swaps from reordering defaultFields itself.
        if(Calculator.storage.getStringList(toolId+"_fields").size()==0){
            activeFields = (ArrayList<String>) this.defaultFields.clone();
        }else{
            activeFields = Calculator.storage.getStringList(toolId+"_fields");
        }
        // The base field sits in rootView and outlives reloads, unlike the rows. The old manager's
        // watcher must come off it, or the old manager would keep reacting to its edits.
        if (fieldsAdapter != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldsAdapter.inputWatcher);
        }
        fieldsAdapter = new CalcFieldManager(rootView.getContext());
        inputFields.clear();
        String[] baseUnitFormulas = new String[activeFields.size()];
        fieldViews = new ArrayList<>();
        // Letters follow list position, so a key missing from toolFields uses up its letter and
        // leaves its slot in baseUnitFormulas unset.
        for(int i=0; i<Math.min(20, activeFields.size()); i++){
            if(toolFields.containsKey(activeFields.get(i))){
                ArrayList<String> field = toolFields.get(activeFields.get(i));
                String varId = variableLetters[i];
                String unit_name_ = field.get(0);
                String unit_name = field.get(1);
                String unit_conv = field.get(2);
                baseUnitFormulas[i] = field.get(3).replace("X", varId);
                // With attachToRoot false, the row is added by hand below, after it is also
                // recorded in fieldViews and inputFields.
                View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) fieldView.findViewById(R.id.field_name)).setText(unit_name_);
                ((EditText) fieldView.findViewById(R.id.field_input)).setHint(unit_name);
                fieldViews.add(fieldView);
                inputFields.add(((EditText) fieldView.findViewById(R.id.field_input)));
                fieldsContainer.addView(fieldView);
                // Each row gets one formula computing it from X; for example, with X = 2500 C the
                // kilocoulomb row gives 2500 * 0.001 = 2.5.
                fieldsAdapter.addField(new CalcField(varId, (EditText) fieldView.findViewById(R.id.field_input), (new String[]{unit_conv})));
            }
        }
        // The base field is registered last and gets every back-conversion formula.
        fieldsAdapter.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), baseUnitFormulas));
        // Listeners depend on the field kind. Number fields get copy on long press, the manager's
        // input watcher and the keypad focus listener, plus the unit listener if they have a unit
        // spinner; choice fields get the choice listener.
        for(CalcField field : fieldsAdapter.getFields()){
            if(field.isNumber()){
                field.getEditText().setOnLongClickListener(fieldsAdapter.copyListener);
                field.getEditText().addTextChangedListener(fieldsAdapter.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(field.hasUnits()){
                    field.getUnitSpinner().setOnItemSelectedListener(fieldsAdapter.unitSelectedListener);
                }
            }else if(field.isChoice()){
                field.getChoiceSpinner().setOnItemSelectedListener(fieldsAdapter.choiceSelectedListener);
            }
        }
        // Each row is passed as its own drag handle, so the whole row can be dragged.
        for(int i=0; i<fieldsContainer.getChildCount(); i++){
            View field = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(field, field);
        }
        // The nav bar clear icon is rebound to the new manager, so it acts on the current rows
        // rather than those of an earlier build.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldsAdapter.clearListener);
        fieldsAdapter.refresh("");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (View) inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

        // Factors are relative to one coulomb. For example, ampere_hour with X = 7200 gives 7200 *
        // 0.000277… = 2 A•h, and 2 / 0.000277… gives back 7200. The table is refilled on every
        // onCreateView; put replaces existing keys, so nothing is duplicated.
        toolFields.put("megacoulomb", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megacoulomb), "MC", "X * 0.000001", "X / 0.000001"))); 
        toolFields.put("kilocoulomb", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilocoulomb), "kC", "X * 0.001", "X / 0.001"))); 
        toolFields.put("coulomb", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_coulomb), "C", "X", "X"))); 
        toolFields.put("millicoulomb", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millicoulomb), "mC", "X * 1000", "X / 1000"))); 
        toolFields.put("microcoulomb", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_microcoulomb), "μC", "X * 1000000", "X / 1000000"))); 
        toolFields.put("ampere_second", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_ampere_second), "A•s", "X", "X"))); 
        toolFields.put("ampere_minute", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_ampere_minute), "A•min", "X * 0.01666666666666666667", "X / 0.01666666666666666667"))); 
        toolFields.put("ampere_hour", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_ampere_hour), "A•h", "X * 0.0002777777777777777778", "X / 0.0002777777777777777778"))); 
        toolFields.put("abcoulomb", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_abcoulomb), "abC", "X * 0.1", "X / 0.1"))); 
        toolFields.put("emu_of_charge", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_emu_of_charge), "EMU", "X * 0.1", "X / 0.1"))); 
        toolFields.put("esu_of_charge", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_esu_of_charge), "ESU", "X * 2997924580", "X / 2997924580"))); 
        toolFields.put("statcoulomb", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_statcoulomb), "statC", "X * 2997924580", "X / 2997924580"))); 
        toolFields.put("franklin", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_franklin), "Fr", "X * 2997924580", "X / 2997924580"))); 
        toolFields.put("elementary_charge", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_elementary_charge), "e", "X * 6241509125497628558.4072211241359", "X / 6241509125497628558.4072211241359"))); 
        
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
        
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the field editor the whole unit table (a HashMap travels as a Serializable
                // extra) and the current list; request code 20002 is what onActivityResult checks
                // before rebuilding.
                Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
                intent.putExtra("toolId", toolId);
                intent.putExtra("toolFieldsObject", toolFields);
                intent.putStringArrayListExtra("toolActiveFields", activeFields);
                startActivityForResult(intent, 20002);
			}
		});
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareResult();
			}
		});
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                duplicateCalculator();
			}
		});
        
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        fieldsContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
                public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                    // Positions index activeFields through rowIndex. Saving after every swap keeps the
                    // dragged order across reloads.
                    int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, firstPosition);
                    int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, secondPosition);
                    String holder = activeFields.get(firstIndex);
                    activeFields.set(firstIndex, activeFields.get(secondIndex));
                    activeFields.set(secondIndex, holder);
                    // fieldViews is swapped by container position itself, since it holds exactly
                    // the rows on screen.
                    Collections.swap(fieldViews, firstPosition, secondPosition);
                    Calculator.storage.putStringList(toolId+"_fields", activeFields);
                }
            });
        // Rows are built only now, once the table, the container and the swap listener are ready.
        reloadFields();
        TabAdapter tabAdapter = new TabAdapter();
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageScrollStateChanged(int state) {}

                // Tells the host activity whenever the user switches between the calculator and
                // description tabs.
                @Override
                public void onPageSelected(int position) {
                    ((Calculator) rootView.getContext()).onToolPageChanged();
                }
            });
        viewPager.setAdapter(tabAdapter);
        
        // The description page is an app asset. Pinch zoom stays on with the on-screen buttons
        // hidden, and a plain WebViewClient keeps link loads inside this view.
        WebView webview_e = (WebView) rootView.findViewById(R.id.tool_description_webview);
        webview_e.getSettings().setBuiltInZoomControls(true);
        webview_e.getSettings().setDisplayZoomControls(false);
        webview_e.getSettings().setJavaScriptEnabled(true);
        webview_e.setWebChromeClient(new WebChromeClient());
        webview_e.setWebViewClient(new WebViewClient());
        webview_e.loadUrl("file:///android_asset/descriptions/"+"convert_electricity_charge"+".html");
        
        // Downloads are not saved here; the URL goes to whatever app handles ACTION_VIEW.
        webview_e.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(url));
                    startActivity(webIntent);
                }
            });
        return rootView;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds on any result code, including a cancel, so the list now in storage is what gets
        // shown.
        if(requestCode==20002){
            reloadFields();
        }
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
    
    /**
     * Two fixed pages, calculator then description. instantiateItem returns the two page views
     * already in rootView's layout rather than inflating new ones, so isViewFromObject just
     * compares identity.
     */
    class TabAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Initialized when the adapter is constructed in onCreateView, while the fragment is
         * attached, so getResources() works.
         */
        private String[] pageTitles = { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) }; 
        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) { 
            return view == (View) object; 
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    View calculatorTabLayout = (View) rootView.findViewById(R.id.tool_viewpager_1);
                    return calculatorTabLayout;
                case 1:
                    View descriptionTabLayout = (View) rootView.findViewById(R.id.tool_viewpager_2);
                    return descriptionTabLayout;

                default:
                    // Only positions 0 and 1 exist, matching getCount().
                    throw new RuntimeException("Invalid Tab Position");
            }

        }

    }
}
