/*
 * Shows a screen-density converter in which an unseen base value X in dp drives one row for dp and
 * one for each density bucket; X carries one reverse formula per row. onCreateView fills
 * fieldDefinitions, wires the edit, duplicate and share buttons, the drag listener, the two-page
 * ViewPager and the description WebView, and then calls rebuildFields. rebuildFields reads the
 * saved order from Calculator.storage, falling back to defaultFields, then inflates a row per
 * known key and registers the rows and X with a new CalcFieldManager. Dragging saves the new order
 * at once, and the editor's result under code 20002 triggers a rebuild. duplicateCalculator and
 * shareResult reuse the same table and row views.
 */
package com.solraNex.CalcKit;

import app.tools.CalcField;
import app.tools.CalcFieldManager;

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
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PixelDensityConverterFragment extends Fragment {
	
	// Objects
	private View rootView;
	private DragLinearLayout fieldsContainer;
	private ArrayList<EditText> inputFields = new ArrayList<>();
	/**
	 * Row views kept in container order; the swap listener keeps them aligned so shareResult
	 * follows what is on screen.
	 */
	private ArrayList<View> fieldViews = new ArrayList<>();
	
	// Fields configuration
	private String[] variableNames = new String[]{ "A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U" };
	/**
	 * Starts empty; onCreateView puts the six rows, overwriting the same keys if it runs again.
	 */
	private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>(){{
		// Label; Unit; Formula computing this field from base value X; Formula computing X back from this field
	}};
	
	private ArrayList<String> activeFields;
	/**
	 * Prefix of the storage key toolId + "_fields", and the name of the description page loaded
	 * into the WebView.
	 */
	private String toolId = "convert_other_pixeldensity";
	/**
	 * Row whose label and unit the hidden X takes in duplicateCalculator; its formulas are "X", so
	 * X is in dp.
	 */
	private String baseUnit = "dp";
	/**
	 * Fallback order, cloned in rebuildFields so drag swaps never alter it.
	 */
	private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList("dp", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"));
	private CalcFieldManager fieldManager;
	
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle){
		// Initialize view
		rootView = layoutInflater.inflate(R.layout.v4_tool_convert_with_description, viewGroup, false);
		
		// Hide keypad
		KeypadController.hideKeypad();
		
		// Define fields
		fieldDefinitions.put("dp", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_dp),	 "dp",	"X",			"X")		));
		// mdpi has the same identity formulas as dp, so its px value equals the dp value.
		fieldDefinitions.put("mdpi", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_mdpi),	 "px",	"X",			"X")		));
		// X = 10 dp gives 15 px; hdpi is third by default, lettered "C", so "C / 1.5" with C = 15
		// returns 10.
		fieldDefinitions.put("hdpi", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_hdpi),	 "px",	"X * 1.5",	"X / 1.5")	));
		fieldDefinitions.put("xhdpi", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_xhdpi), "px",	"X * 2",	"X / 2")	));
		// xxhdpi is fifth by default and is lettered "F", because the letter list has no "E"; its
		// reverse formula becomes "F / 3".
		fieldDefinitions.put("xxhdpi", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_xxhdpi),"px",	"X * 3",	"X / 3")	));
		fieldDefinitions.put("xxxhdpi", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_xxxhdpi),"px","X * 4",	"X / 4")	));
		
		// Initialize other Views
		fieldsContainer = rootView.findViewById(R.id.converter_fields_container);
		
		// Add buttons
		// Edit fields
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
			// Sends the tool id, the whole definition table and the current order; the editor's
			// return comes back through onActivityResult under code 20002.
			Intent editFields = new Intent(rootView.getContext(), Converter_Variables.class);
			editFields.putExtra("toolId", toolId);
			editFields.putExtra("toolFieldsObject", fieldDefinitions);
			editFields.putStringArrayListExtra("toolActiveFields", activeFields);
			startActivityForResult(editFields, 20002);
		});
		
		// Duplicate
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());
		
		// Share
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
		
		// Set up the fields
		fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));
		// Swap positions are container child indexes: rowIndex maps them to activeFields entries,
		// while fieldViews, which mirrors the container, is swapped by the raw positions, and the
		// new order is saved at once.
		fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
				int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
				int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
				String bx = activeFields.get(firstIndex);
				activeFields.set(firstIndex, activeFields.get(secondIndex));
				activeFields.set(secondIndex, bx);
				Collections.swap(fieldViews, firstPosition, secondPosition);
				// Save active fields
				Calculator.storage.putStringList(toolId + "_fields", activeFields);
		});
		
		// Rebuild fields
		rebuildFields();
		
		// Set up viewpager
		TabPagerAdapter view_maker = new TabPagerAdapter();
		ViewPager pager = rootView.findViewById(R.id.tool_viewpager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int i, float v, int i1){}
				
				@Override
				public void onPageScrollStateChanged(int i){}
				
				@Override
				public void onPageSelected(int i){
					// Hide keypad
					((Calculator) rootView.getContext()).onToolPageChanged();
				}
		});
		pager.setAdapter(view_maker);
		
		// Set up webview
		WebView webView = rootView.findViewById(R.id.tool_description_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		// Loads a bundled HTML page from the app's assets named after toolId.
		webView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
		// Downloads started inside the page are handed to whatever app handles ACTION_VIEW for
		// that URL.
		webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
		});
		
		// Return the view
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Rows are rebuilt from storage whatever the resultCode.
		if(requestCode == 20002){  // Edit fields done
			// Rebuild fields
			rebuildFields();
		}
	}
	
	@Override
	public void onCreate(Bundle outState){
		super.onCreate(outState);
		
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
	}
	
	/**
	 * Two pages whose views already exist in rootView, position 0 the calculator and 1 the
	 * description. instantiateItem returns them without adding to the container, and
	 * isViewFromObject matches by identity.
	 */
	class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
		private String[] tabTitles = new String[]{
			getResources().getString(R.string.settings_calculator),
			getResources().getString(R.string.progcalc_description)
		};
		
		@Override
		public int getCount(){
			return tabTitles.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object){
			return view == object;
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			return tabTitles[position];
		}
		
		@Override
		public Object instantiateItem(View container, int position){
			switch(position){
				case 0:
					return rootView.findViewById(R.id.tool_viewpager_1);
				case 1:
					return rootView.findViewById(R.id.tool_viewpager_2);
				default:
					// Only positions 0 and 1 exist, matching getCount.
					throw new RuntimeException("Invalid Tab Position");
			}
		}
	}
	
	/**
	 * Serializes this converter as a custom calculator. Each known row becomes a number field with
	 * its letter and forward formula, and a hidden X holds every row's reverse formula. The JSON
	 * gets the navbar title and a random UUID and goes to addCustomCalculator; any exception shows
	 * only an "Error!" toast.
	 */
	private void duplicateCalculator(){
		try {
			JSONObject root = new JSONObject();
			JSONArray outputFields = new JSONArray();
			
			String[] baseFieldFormula = new String[activeFields.size()];
			// Letters follow the index in activeFields, so an unknown key leaves its letter and
			// its formula slot unused, and rows past the twentieth are dropped.
			for(int i = 0; i < Math.min(20, activeFields.size()); i++){
				if(fieldDefinitions.containsKey(activeFields.get(i))){
					ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));
					
					// Create field if applicable
					baseFieldFormula[i] = field.get(3).replace("X", variableNames[i]);
					
					JSONObject newField = new JSONObject();
					newField.put("type", "number");
					newField.put("id", variableNames[i]);
					newField.put("label", field.get(0));
					newField.put("units", field.get(1));
					// Example: xhdpi at index 3 gets id "D" and formula "X * 2", and "D / 2" is
					// added to baseFieldFormula.
					newField.put("formulas", new JSONArray(new String[]{field.get(2)}));
					
					outputFields.put(newField);
				}
			}
			
			// Add base field
			if(fieldDefinitions.containsKey(baseUnit)){
				ArrayList<String> field = fieldDefinitions.get(baseUnit);
				
				JSONObject newField = new JSONObject();
				newField.put("type", "number");
				newField.put("id", "X");
				newField.put("label", field.get(0));
				newField.put("units", field.get(1));
				// X gets the same reverse formulas that rebuildFields gives the on-screen base
				// field.
				newField.put("formulas", new JSONArray(baseFieldFormula));
				// Add attribute hidden to hide this field
				newField.put("is_hidden", true);
				outputFields.put(newField);
			}
			
			// Set title
			root.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			
			// Add calculator
			root.put("calculator", outputFields);
			
			// Add unique identifier
			root.put("id", java.util.UUID.randomUUID().toString());
			
			// Now open the calculator
			((Calculator)getActivity()).addCustomCalculator(root.toString());
			
		} catch(Exception e){
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Produces the title in upper case, a blank line, then "name = value unit" per row in
	 * fieldViews order, each line ending in a newline. The unit comes from the hint and is omitted
	 * when the value is empty, e.g. "= 20 px" versus "= ".
	 */
	private void shareResult(){
		try {
			ArrayList<String> result= new ArrayList<String>();
			// Start with title
			result.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			result.add("");
			
			// Do the fields
			for(View eachField : fieldViews){
				String number = ((EditText)eachField.findViewById(R.id.field_input)).getText().toString();
				String name = ((TextView)eachField.findViewById(R.id.field_name)).getText().toString();
				String unit = ((EditText)eachField.findViewById(R.id.field_input)).getHint().toString();
				result.add(name + " = " + number + (number.equals("")? "" : " " + unit));
			}
			
			String resultString = "";
			for(String r : result){
				resultString += r + "\n";
			}
			
			// Share them
			((Calculator)getActivity()).shareText(resultString);
			
		} catch(Exception e){
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Recreates the rows from the saved order and registers them with a new CalcFieldManager. It
	 * is called from onCreateView and after the field editor returns. The container is emptied
	 * first, and listeners are attached only after every field, X included, is added, with refresh
	 * last.
	 */
	private void rebuildFields(){
		// Populate field holder
		fieldsContainer.removeAllViews();
		
		// An empty stored list means no order has been saved yet; the first drag stores one, after
		// which this branch is skipped.
		if(Calculator.storage.getStringList(toolId + "_fields").size() == 0){
			// Show default values
			activeFields = (ArrayList<String>)defaultFields.clone();
		} else{
			// Show  customized values
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}
		
		// Detach the previous manager from the base field, which is kept across rebuilds
		if(fieldManager != null){
			((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		}
		
		// Create converter ready
		fieldManager = new CalcFieldManager(rootView.getContext());
		inputFields.clear();
		
		String[] baseFieldFormula = new String[activeFields.size()];
		fieldViews = new ArrayList<View>();
		// Same lettering as duplicateCalculator, so a copied calculator uses the same variable
		// names as this screen.
		for(int i = 0; i < Math.min(20, activeFields.size()); i++){
			if(fieldDefinitions.containsKey(activeFields.get(i))){
				ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));
				// Add field
				String varName = variableNames[i];
				String name = field.get(0);
				String units = field.get(1);
				String convertf = field.get(2);
				// replace swaps every "X" for the row's letter, e.g. "X / 4" for xxxhdpi, lettered
				// "G" by default, becomes "G / 4".
				String convertb = field.get(3).replace("X", varName);
				
				// Inflate field view
				View newField = this.getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView)newField.findViewById(R.id.field_name)).setText(name);
				((EditText)newField.findViewById(R.id.field_input)).setHint(units);
				fieldViews.add(newField);
				inputFields.add((EditText)newField.findViewById(R.id.field_input));
				fieldsContainer.addView(newField);
				
				baseFieldFormula[i] = convertb;
				// Each row is a CalcField holding the one formula that derives it from X.
				fieldManager.addField(new CalcField(varName, (EditText)newField.findViewById(R.id.field_input), new String[]{convertf}));
			}
		}
		
		// Add base field (which is not displayed but is needed to initiate the conversion)
		fieldManager.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), baseFieldFormula));
		
		// Set each field
		for(CalcField eachField : fieldManager.getFields()){
			// Runs over every managed field, so the base field X gets the same copy, input and
			// keypad listeners as the rows.
			if(eachField.isNumber()){
				eachField.getEditText().setOnLongClickListener(fieldManager.copyListener);
				eachField.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				// Math keypad
				eachField.getEditText().setOnFocusChangeListener(com.solraNex.CalcKit.KeypadController.focusMathListener);
				if(eachField.hasUnits()){
					eachField.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
				}
				
			} else if(eachField.isChoice()){
				eachField.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
			}
		}
		
		// Create drag/drop
		for(int i = 0; i < fieldsContainer.getChildCount(); i++){
			View fieldView = fieldsContainer.getChildAt(i);
			// Each whole row serves as its own drag handle.
			fieldsContainer.setViewDraggable(fieldView, fieldView);
		}
		
		// Set up clear button
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
		
		// Trigger calculations
		fieldManager.refresh("");
	}
}
