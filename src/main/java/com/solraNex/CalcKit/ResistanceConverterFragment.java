/*
 * Converts electrical resistance between units by tying each visible unit row to a hidden base
 * field X through text formulas. A table filled in onCreateView gives each unit key its label,
 * hint and formulas both ways. rebuildFields turns the saved or default key order into rows and a
 * new CalcFieldManager. Drag swaps, the field editor, sharing and duplication all use that same
 * ordered key list. The table and container must be set before the first rebuild.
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
import android.webkit.DownloadListener;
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

/**
 * Row views and the field manager are thrown away and recreated by each rebuild; the unit table
 * and tool keys stay fixed.
 */
public class ResistanceConverterFragment extends Fragment
{
	private ArrayList<EditText> inputFields = new ArrayList<EditText>();
	private ArrayList<View> fieldViews = new ArrayList<>();
	private DragLinearLayout fieldsContainer;
	private View rootView;
	/**
	 * Position i in activeFields is named variableSymbols[i]; twenty entries match the row cap,
	 * and with "E" absent position 4 is F.
	 */
	private String[] variableSymbols = new String[]{ "A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U" };
	/**
	 * Filled in onCreateView; each value is display name, unit hint, base-to-unit formula and
	 * unit-to-base formula.
	 */
	private HashMap<String,ArrayList<String>> toolFields = new HashMap<String,ArrayList<String>>(){{
		
		}};
	/**
	 * Used for the storage key "convert_electricity_resistance_fields" and sent to the field
	 * editor.
	 */
	private String toolId = "convert_electricity_resistance";
	/**
	 * Entry that labels the hidden X field in a duplicated calculator.
	 */
	private String baseUnitKey = "ohm";
	private ArrayList<String> activeFields;
	/**
	 * Shown only while storage holds no list for this tool.
	 */
	private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(new String[]{
		"megaohm","kiloohm","ohm","milliohm","microohm","volt_per_ampere","abohm","emu_of_resistance","statohm","esu_of_resistance","quantized_hall_resistance" }));
	
	/**
	 * Rebuilt with the rows; the old instance is kept only to remove its watcher from the base
	 * field.
	 */
	private CalcFieldManager fieldAdapter;
	
	
	

	/**
	 * Backs the two tabs with views already inside rootView, titled from string resources when the
	 * adapter is built.
	 */
	class TabPagerAdapter extends PagerAdapter
	{
		
		private String[] tabTitles = new String[]{
			getResources().getString(R.string.settings_calculator),
			getResources().getString(R.string.progcalc_description)
		};

		@Override
		public boolean isViewFromObject(View p1, Object p2)
		{
			// Pages are the views themselves, so identity is the test.
			return p1 == p2;
		}
		

		@Override
		public int getCount()
		{
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return tabTitles[position];
		}

		// Returns the already inflated page view for the specified tab.
		@Override
		public Object instantiateItem(View collection, int position)
		{
			// Nothing is inflated here; any position beyond 1 throws.
			switch (position) {
				case 0:
					return rootView.findViewById(R.id.tool_viewpager_1);
				case 1:
					return rootView.findViewById(R.id.tool_viewpager_2);
				default:
					throw new RuntimeException("Invalid Tab Position");
			}
		}

	}
	
	/**
	 * Produces a custom calculator matching the current rows: one number field per shown unit,
	 * plus a hidden X field last.
	 */
	private void duplicateTool() {
		try {
			JSONObject thisToolJson = new JSONObject();
			JSONArray thisToolJsonObject = new JSONArray();
			String[] baseUnitFormula = new String[activeFields.size()];
			
			// Generate tool json object
			for(int i=0;i<Math.min(20,activeFields.size());i++) {
				if(toolFields.containsKey(activeFields.get(i))) {
					
					ArrayList<String> field = toolFields.get(activeFields.get(i));
					// Filled at the row's position, so the X field's formula list lines up with
					// the names, as in rebuildFields.
					baseUnitFormula[i] = field.get(3).replace("X",variableSymbols[i]);
					JSONObject thisVarJson = new JSONObject();
					thisVarJson.put("type","number");
					thisVarJson.put("id",variableSymbols[i]);
					thisVarJson.put("label",field.get(0));
					thisVarJson.put("units",field.get(1));
					thisVarJson.put("formulas",new JSONArray(new String[]{ field.get(2) }));
					thisToolJsonObject.put(thisVarJson);
					
				}
			}
			
			// The hidden field takes its label and units from the ohm entry.
			if(toolFields.containsKey(baseUnitKey)) {
				ArrayList<String> baseUnit = toolFields.get(baseUnitKey);
				JSONObject thisVarJson = new JSONObject();
				thisVarJson.put("type","number");
				thisVarJson.put("id","X");
				thisVarJson.put("label",baseUnit.get(0));
				thisVarJson.put("units",baseUnit.get(1));
				thisVarJson.put("formulas",new JSONArray(baseUnitFormula));
				thisVarJson.put("is_hidden",true);
				thisToolJsonObject.put(thisVarJson);
			}
			
			thisToolJson.put("title",((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			thisToolJson.put("calculator",thisToolJsonObject);
			// A fresh UUID keeps each duplicate distinct even with the same title.
			thisToolJson.put("id", UUID.randomUUID().toString());
			((Calculator)getActivity()).addCustomCalculator(thisToolJson.toString());
		} catch(Exception e) {
			Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the text from fieldViews, which drag swaps keep in on-screen order; any failure shows
	 * a toast.
	 */
	private void shareResult() {
		try {
			ArrayList<String> shareOutputLines = new ArrayList<>();
			shareOutputLines.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			shareOutputLines.add("");
			
			for(View thisView : fieldViews) {
				String thisInput = ((EditText)thisView.findViewById(R.id.field_input)).getText().toString();
				String thisName = ((TextView)thisView.findViewById(R.id.field_name)).getText().toString();
				String thisUnit = ((EditText)thisView.findViewById(R.id.field_input)).getHint().toString();
				// Units follow only entered values, e.g. "Kiloohm = 4.7 kΩ" or "Kiloohm = " when
				// empty.
				shareOutputLines.add(thisName+" = "+thisInput+(thisInput.equals("") ? "" : " "+thisUnit));
			}
			
			StringBuilder thisOutputBuilder = new StringBuilder();
			
			for(String thisOutputLine : shareOutputLines) {
				thisOutputBuilder.append(thisOutputLine+"\n");
			}
			
			String thisOutput = thisOutputBuilder.toString();
			((Calculator)getActivity()).shareText(thisOutput);
		} catch(Exception e) {
			Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Re-creates every row and a new manager from the saved or default key order; it runs at view
	 * creation and after the editor returns.
	 */
	private void rebuildFields() {
		fieldsContainer.removeAllViews();
		// The base EditText outlives rebuilds, so the old watcher must come off or two managers
		// would respond to it.
		if(fieldAdapter != null) {
			((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldAdapter.inputWatcher);
		}
		
		// Cloned so drag swaps edit a copy, not the defaults.
		if(Calculator.storage.getStringList(toolId+"_fields").size() == 0) {
			activeFields = (ArrayList<String>)defaultFields.clone();
		} else {
			activeFields = Calculator.storage.getStringList(toolId+"_fields");
		}
		
		Context rootViewContext = rootView.getContext();
		fieldAdapter = new CalcFieldManager(rootViewContext);
		inputFields.clear();
		
		String[] baseUnitFormulas = new String[activeFields.size()];
		fieldViews = new ArrayList<>();
		
		// At most twenty rows; unknown keys are skipped but keep their position's name.
		for(int i=0;i<Math.min(20,activeFields.size());i++) {
			if(toolFields.containsKey(activeFields.get(i))) {
				ArrayList<String> field = toolFields.get(activeFields.get(i));
				String thisVarName = variableSymbols[i];
				String name = field.get(0);
				String unit = field.get(1);
				String unitFormula = field.get(2);
				// Each "X" becomes this row's name, so X can be solved from this row alone.
				String baseUnitFormula = field.get(3).replace("X",thisVarName);

				View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field,fieldsContainer,false);

				((TextView)fieldView.findViewById(R.id.field_name)).setText(name);
				((EditText)fieldView.findViewById(R.id.field_input)).setHint(unit);

				fieldViews.add(fieldView);
				inputFields.add((EditText)fieldView.findViewById(R.id.field_input));
				fieldsContainer.addView(fieldView);
				baseUnitFormulas[i] = baseUnitFormula;
				// For kiloohm at position 1 (name B), X = 4700 gives B = 4700 * 0.001 = 4.7, and
				// typing 2 in B gives X = 2 / 0.001 = 2000.
				fieldAdapter.addField(new CalcField(thisVarName,(EditText)fieldView.findViewById(R.id.field_input),new String[]{ unitFormula }));		
			}
		}
		
		// The base field holds one reverse formula per row position.
		fieldAdapter.addField(new CalcField("X",(EditText)rootView.findViewById(R.id.converter_base_field),baseUnitFormulas));
		
		// Number fields get copy, input and focus listeners, plus a unit listener when they have
		// units; choice fields get a spinner listener.
		for(CalcField field : fieldAdapter.getFields()) {
			if(field.isNumber()) {
				field.getEditText().setOnLongClickListener(fieldAdapter.copyListener);
				field.getEditText().addTextChangedListener(fieldAdapter.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

				if(field.hasUnits()) {
					field.getUnitSpinner().setOnItemSelectedListener(fieldAdapter.unitSelectedListener);
				}

			} else if(field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(fieldAdapter.choiceSelectedListener);
			}
		}
		
		// Each row serves as its own drag handle.
		for(int j=0;j<fieldsContainer.getChildCount();j++) {
			fieldsContainer.setViewDraggable(fieldsContainer.getChildAt(j),fieldsContainer.getChildAt(j));
		}
		
		// The navbar's clear icon belongs to the activity and is rebound to the new manager on
		// each rebuild.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldAdapter.clearListener);
		fieldAdapter.refresh("");
	}
	
	/**
	 * Fills the table before rebuildFields, which looks every key up in it, then wires buttons,
	 * dragging, tabs and the description page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (View)inflater.inflate(R.layout.v4_tool_convert_with_description,container,false);
		KeypadController.hideKeypad();
		
		
		/* ======= TOOL USER INTERFACE BEGINS ======= */
		
		ResistanceConverterFragment thisFragment = this;
		
		// Cache fields
		toolFields.put("megaohm",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_megaohm),"M\u03A9","X * 0.000001","X / 0.000001" })));
		// Each entry's second formula inverts its first; for microohm, X * 1000000 and X /
		// 1000000.
		toolFields.put("kiloohm",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_kiloohm),"k\u03A9","X * 0.001","X / 0.001" })));
		toolFields.put("ohm",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_ohm),"\u03A9","X","X" })));
		toolFields.put("milliohm",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_milliohm),"m\u03A9","X * 1000","X / 1000" })));
		toolFields.put("microohm",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_microohm),"\u03BC\u03A9","X * 1000000","X / 1000000" })));
		toolFields.put("volt_per_ampere",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_volt_per_ampere),"V/A","X","X" })));
		toolFields.put("abohm",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_abohm),"ab\u03A9","X * 1000000000","X / 1000000000" })));
		toolFields.put("emu_of_resistance",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_emu_of_resistance),"emu","X * 1000000000","X / 1000000000" })));
		toolFields.put("statohm",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_statohm),"stat\u03A9","X * 1.11265003E-12","X / 1.11265003E-12" })));
		toolFields.put("esu_of_resistance",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_esu_of_resistance),"esu","X * 1.11265003E-12","X / 1.11265003E-12" })));
		toolFields.put("quantized_hall_resistance",new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_quantized_hall_resistance),"QHR","X * 0.0000387405","X / 0.0000387405" })));
		
		
		// Must be set before rebuildFields, which clears and fills it.
		fieldsContainer = (DragLinearLayout)rootView.findViewById(R.id.converter_fields_container);
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1)
				{
					Intent openConverterProperties = new Intent(rootView.getContext(),Converter_Variables.class);
					openConverterProperties.putExtra("toolId",toolId);
					openConverterProperties.putExtra("toolFieldsObject",toolFields);
					openConverterProperties.putStringArrayListExtra("toolActiveFields",activeFields);
					// Request code 20002 is matched in onActivityResult to trigger a rebuild.
					thisFragment.startActivityForResult(openConverterProperties,20002);
				}
			});

		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					shareResult();
				}
			});
		
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					duplicateTool();
				}
			});

		// The drag layout gets the surrounding scroll view.
		fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));
		fieldsContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
			@Override
			public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition)
			{
				// Drag positions index activeFields through rowIndex. The new order is persisted
				// immediately.
				int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, firstPosition);
				int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, secondPosition);
				String firstIdentity = activeFields.get(firstIndex);
				activeFields.set(firstIndex,activeFields.get(secondIndex));
				activeFields.set(secondIndex,firstIdentity);
				// fieldViews follows the screen order so sharing lists rows as shown.
				Collections.swap(fieldViews, firstPosition, secondPosition);
				Calculator.storage.putStringList(toolId+"_fields",activeFields);
			}
		});

		// Runs after the table, container and swap listener exist.
		rebuildFields();
		
		
		TabPagerAdapter thisViewPagerAdapter = new TabPagerAdapter();
		ViewPager thisViewPager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
		// Only tab selection matters; it notifies the activity.
		thisViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int p1, float p2, int p3) {}
			@Override
			public void onPageScrollStateChanged(int p1) {}
			@Override
			public void onPageSelected(int pagePosition) {
				((Calculator)rootView.getContext()).onToolPageChanged();
			}
		});
		thisViewPager.setAdapter(thisViewPagerAdapter);
		
		// The description tab loads a bundled HTML page with JavaScript and pinch zoom but hidden
		// zoom buttons.
		WebView descriptionWebView = (WebView)rootView.findViewById(R.id.tool_description_webview);
		descriptionWebView.getSettings().setBuiltInZoomControls(true);
		descriptionWebView.getSettings().setDisplayZoomControls(false);
		descriptionWebView.getSettings().setJavaScriptEnabled(true);
		descriptionWebView.setWebChromeClient(new WebChromeClient());
		descriptionWebView.setWebViewClient(new WebViewClient());
		descriptionWebView.loadUrl("file:///android_asset/descriptions/convert_electricity_resistance.html");
		// Downloads from the page open through an ACTION_VIEW intent for the link.
		descriptionWebView.setDownloadListener(new DownloadListener(){
				@Override
				public void onDownloadStart(String p1, String p2, String p3, String p4, long p5)
				{
					Intent downloadIntent = new Intent(android.content.Intent.ACTION_VIEW);
					downloadIntent.setData(Uri.parse(p1));
					thisFragment.startActivity(downloadIntent);
				}
			});

		/* ======= TOOL USER INTERFACE ENDS ======= */
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded from storage after the editor for any resultCode.
		switch(requestCode) {
			case(20002):
				rebuildFields();
				break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
}
