/*
 * Builds a converter screen for specific heat capacity, where each unit is one editable row tied
 * to a hidden base value X in J/kg/K. onCreateView fills the unit table, wires the buttons and the
 * drag container, and calls rebuildFields. rebuildFields reads the saved row order, gives each row
 * a letter and a formula from X, and gives X the reverse formulas, all inside a fresh
 * CalcFieldManager. Dragging rows rewrites and saves activeFields. The edit-fields screen's result
 * triggers another rebuild. shareResult and duplicateTool read the same activeFields, fieldViews
 * and definitions to export a text summary or a custom-calculator JSON.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SpecificHeatCapacityConverterFragment extends Fragment {
	private View rootView;
	private DragLinearLayout fieldsContainer;
	private CalcFieldManager fieldManager;
	private ArrayList<EditText> inputFields = new ArrayList<>();
	/**
	 * Holds only the rows actually shown, in display order. rebuildFields replaces it, the swap
	 * listener reorders it, and shareResult walks it.
	 */
	private ArrayList<View> fieldViews  = new ArrayList<>();
	
	/**
	 * Row i of activeFields takes the letter at index i, so at most 20 rows are built. The list
	 * has no "E", so the fifth row is "F".
	 */
	private String[] fieldLetters = new String[] {"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
	/**
	 * Keyed by unit key, each value a four-item list. It is filled in onCreateView, read by
	 * rebuildFields and duplicateTool, and sent whole to the edit-fields screen.
	 */
	private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {{
		// name, units, formula from base X, formula back to base X
	}};
	/**
	 * Prefix of the storage key toolId + "_fields" that holds the saved row order.
	 */
	private String toolId = "convert_heat_specificcapacity";
	/**
	 * Used only by duplicateTool, for the label and units of the hidden X field.
	 */
	private String baseFieldKey = "joule_per_kilogram_per_K";
	/**
	 * Starting row order when storage holds nothing. rebuildFields copies it rather than sharing
	 * it, so swaps never change it.
	 */
	private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
		"joule_per_kilogram_per_K",
		"joule_per_kilogram_per_C",
		"joule_per_gram_per_C",
		"kilojoule_per_kilogram_per_C",
		"calorie_it_per_gram_per_C",
		"calorie_th_per_gram_per_C",
		"kilogram_force_meter_per_kilogram_per_K",
		"pound_force_foot_per_pound_per_R",
		"btu_it_per_pound_per_F",
		"btu_th_per_pound_per_F",
		"btu_it_per_pound_per_C",
		"chu_per_pound_per_C"
	));
	/**
	 * Unit keys in display order. It is null until the first rebuildFields, so the button and swap
	 * handlers depend on that call having run.
	 */
	private ArrayList<String> activeFields;
	
	@Override
	public void onCreate (@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView (final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		//// Inflate & Setup View
		rootView = inflater.inflate( R.layout.v4_tool_convert_with_description, container, false);
		KeypadController.hideKeypad();
	
		//// Populate data object
		fieldDefinitions.put("joule_per_kilogram_per_K", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_joule_per_kilogram_per_K),
				"J/kg/K",
				"X",
				"X"
		)));
		fieldDefinitions.put("joule_per_kilogram_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_joule_per_kilogram_per_C),
				"J/kg/°C",
				"X",
				"X"
		)));
		// As the third default row this gets letter C. With X = 4186 J/kg/K, C = 4186 * 0.001 =
		// 4.186, and X's back formula becomes "C / 0.001".
		fieldDefinitions.put("joule_per_gram_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_joule_per_gram_per_C),
				"J/g/°C",
				"X * 0.001",
				"X / 0.001"
		)));
		// Same factor as the gram row. With X = 4186, this fourth row (D) shows 4.186 kJ/kg/°C.
		fieldDefinitions.put("kilojoule_per_kilogram_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilojoule_per_kilogram_per_C),
				"kJ/kg/°C",
				"X * 0.001",
				"X / 0.001"
		)));
		fieldDefinitions.put("calorie_it_per_gram_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_calorie_it_per_gram_per_C),
				"cal/g/°C",
				"X * 0.000238845896627",
				"X / 0.000238845896627"
		)));
		fieldDefinitions.put("calorie_th_per_gram_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_calorie_th_per_gram_per_C),
				"cal/g/°C",
				"X * 0.0002390057361377",
				"X / 0.0002390057361377"
		)));
		fieldDefinitions.put("kilogram_force_meter_per_kilogram_per_K", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilogram_force_meter_per_kilogram_per_K),
				"kgf•m/kg/K",
				"X * 0.101971621298",
				"X / 0.101971621298"
		)));
		fieldDefinitions.put("pound_force_foot_per_pound_per_R", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_pound_force_foot_per_pound_per_R),
				"lbf•ft/lb/°R",
				"X * 0.1858625351739",
				"X / 0.1858625351739"
		)));
		fieldDefinitions.put("btu_it_per_pound_per_F", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_it_per_pound_per_F),
				"Btu/lb/°F",
				"X * 0.000238845896627",
				"X / 0.000238845896627"
		)));
		fieldDefinitions.put("btu_th_per_pound_per_F", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_th_per_pound_per_F),
				"Btu/lb/°F",
				"X * 0.0002390057361377",
				"X / 0.0002390057361377"
		)));
		fieldDefinitions.put("btu_it_per_pound_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_it_per_pound_per_C),
				"Btu/lb/°C",
				"X * 0.0004299226139",
				"X / 0.0004299226139"
		)));
		fieldDefinitions.put("chu_per_pound_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_chu_per_pound_per_C),
				"CHU/lb/°C",
				"X * 0.0002388458966",
				"X / 0.0002388458966"
		)));
				
		//// Update div
		fieldsContainer = rootView.findViewById(R.id.converter_fields_container);
		
		//// Setup edit fields button
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
			// Sends the tool id, the full definition map and the current order. Request code 20002
			// is the one onActivityResult checks.
			Intent myIntent = new Intent(rootView.getContext(), Converter_Variables.class);
			myIntent.putExtra("toolId", toolId);
			myIntent.putExtra("toolFieldsObject", this.fieldDefinitions);
			myIntent.putStringArrayListExtra("toolActiveFields", this.activeFields);
			startActivityForResult(myIntent, 20002);
		});
		
		//// Setup share button
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
		
		//// Setup duplicate button
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateTool());

		//// Setup drag container
		fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
		// Drag positions count only shown rows, while activeFields may hold keys with no
		// definition. So both positions are mapped through DragLinearLayout.rowIndex before the
		// list entries are swapped.
		fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
			int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
			String firstAction = activeFields.get(firstIndex);
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, firstAction);
			// fieldViews holds only shown rows, so it swaps by raw positions, unlike activeFields.
			Collections.swap(fieldViews, firstPosition, secondPosition);
			// Saving here makes the next rebuildFields read this order instead of the defaults.
			Calculator.storage.putStringList(toolId + "_fields", activeFields);
		});
		
		//// Mount Field Inputs
		rebuildFields();
		
		//// Setup Viewpager
		TabPagerAdapter pagerAdapter = new TabPagerAdapter();
		// The adapter returns views already in the inflated layout, so the pager has to sit inside
		// rootView.
		ViewPager pager = rootView.findViewById(R.id.tool_viewpager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(final int value) {}
			// The cast requires the hosting context to be a Calculator activity.
			@Override public void onPageSelected(final int value) {
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
		});
		pager.setAdapter(pagerAdapter);
		
		//// Populate WebView
		WebView webView = rootView.findViewById(R.id.tool_description_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file:///android_asset/descriptions/convert_heat_specificcapacity.html");
		// Any download link on the description page is handed to whatever app handles ACTION_VIEW
		// for that URL.
		webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
			Intent i = new Intent(Intent.ACTION_VIEW);
    		i.setData(Uri.parse(url));
    		startActivity(i);
        });
		
		return rootView;
	}
	
	/*
	 * Tab Pager Adapter
	*/
	class TabPagerAdapter extends PagerAdapter {
        /**
         * Two titles give two pages. Their order must match the switch in instantiateItem.
         */
        private String[] tabTitles = new String[]{
			getResources().getString(R.string.settings_calculator),
			getResources().getString(R.string.progcalc_description)
		};
		@Override public int getCount() { return tabTitles.length; }
    	@Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
    	@Override public CharSequence getPageTitle(int position) { return tabTitles[position]; }
    	/**
    	 * Nothing is inflated or added to the container. Page 0 and page 1 are existing children
    	 * of rootView, and any other position throws.
    	 */
    	@Override public Object instantiateItem (@NonNull View container, int position) {
			View element;
			switch (position) {
				case 0: element = rootView.findViewById(R.id.tool_viewpager_1); break;
				case 1: element = rootView.findViewById(R.id.tool_viewpager_2); break;
				default: throw new RuntimeException("Invalid Tab Position");
			}
			return element;
		}
	}
	
	/**
	 * Discards every row and the old manager, then rebuilds from storage. Calling it again does
	 * not duplicate rows.
	 */
	private void rebuildFields () {
		//// remove all old fields
		fieldsContainer.removeAllViews();
		
		//// select appropriate list
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
			// Storage is read twice. An empty saved list, as on first use, falls back to a copy of
			// the defaults.
			activeFields = (ArrayList<String>) defaultFields.clone();
		} else {
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}

		//// Add element to div
		Context context = rootView.getContext();
		// Only the base field survives removeAllViews. Without this, the old manager's watcher
		// would keep reacting to it.
		if (fieldManager != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		}
		fieldManager = new CalcFieldManager(context);
		inputFields.clear();
		// One slot per activeFields entry. Slots for skipped keys, or positions past 20, are left
		// null.
		String[] baseFormulas = new String[activeFields.size()];
		fieldViews = new ArrayList<>();
		// The letter comes from i, not from the count of rows built. An unknown key at position 1
		// still uses up "B".
		for (int i = 0; i < Math.min(fieldLetters.length, activeFields.size()); i++) {
			if (fieldDefinitions.containsKey(activeFields.get(i))) {
				//// Get field data
				ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));
				String fieldId = fieldLetters[i];
				String fieldLabel = field.get(0);
				String fieldUnits = field.get(1);
				String fieldFormulaBase = field.get(2);
				// Turns the back formula into one that names this row. For example, "X / 0.001" at
				// position 2 becomes "C / 0.001".
				String fieldFormulaExpanded = field.get(3).replace("X", fieldId);
				
				//// Import Fields Template
				View fieldSelectView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				
				//// Set Element Values
				((TextView) fieldSelectView.findViewById(R.id.field_name)).setText(fieldLabel);
				((EditText) fieldSelectView.findViewById(R.id.field_input)).setHint(fieldUnits);
				
				//// Store various pointers to the fields
				fieldViews.add(fieldSelectView);
				inputFields.add((EditText) fieldSelectView.findViewById(R.id.field_input));
				
				//// Mount to DOM & store the formula back to the base variable
				fieldsContainer.addView(fieldSelectView);
				// X's formula list matches activeFields by position.
				baseFormulas[i] = fieldFormulaExpanded;
				
				//// Link calc engine
				fieldManager.addField(new CalcField(fieldId,  (EditText) fieldSelectView.findViewById(R.id.field_input), new String[] {fieldFormulaBase}));
			}
		}
		
		//// Setup base (parent) variable
		fieldManager.addField(new CalcField("X",  (EditText) rootView.findViewById(R.id.converter_base_field), baseFormulas));
				
		//// Register listeners for CalcFieldManager
		for (CalcField element: fieldManager.getFields()) {
			// The loop also covers the base X field added just above. It attaches the manager's
			// shared listeners by each field's kind.
			if (element.isNumber()) {
				element.getEditText().setOnLongClickListener(fieldManager.copyListener);
				element.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				element.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (element.hasUnits()) {
					element.getUnitSpinner().setOnItemSelectedListener ( fieldManager.unitSelectedListener );
				}
			} else if (element.isChoice()) {
				element.getChoiceSpinner().setOnItemSelectedListener( fieldManager.choiceSelectedListener );
			}
		}
		
		//// Setup Drag Elements
		for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
			// Each row is both the draggable view and its own drag handle.
			fieldsContainer.setViewDraggable(fieldsContainer.getChildAt(i), fieldsContainer.getChildAt(i));
		}
		
		//// Setup clear button
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener( fieldManager.clearListener );
		
		//// Finish
		fieldManager.refresh("");
	}
	
	/**
	 * Output is the uppercased navbar title, a blank line, then one line per row, for example "...
	 * = 4.186 J/g/°C". The unit comes from the input hint and is left off when the value is empty.
	 * Any exception shows an "Error!" toast.
	 */
	private void shareResult() {
		try {
			//// Initialize array, Push title
			ArrayList<String> dataArray = new ArrayList<>();
			dataArray.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			dataArray.add("");
			
			//// Push values from all fields
			for (View element: fieldViews) {
				String textValue = ((EditText) element.findViewById(R.id.field_input)).getText().toString();
				String fieldName = ((TextView) element.findViewById(R.id.field_name)).getText().toString();
				String fieldUnit = ((EditText) element.findViewById(R.id.field_input)).getHint().toString();
				dataArray.add(fieldName + " = " + textValue + (textValue.equals("") ? "" : " " + fieldUnit));
			}
			
			//// Concat array
			StringBuilder joinString = new StringBuilder();
			for (String line: dataArray) {
				joinString.append(line).append("\n");
			}
			
			//// Share string
			((Calculator) getActivity()).shareText(joinString.toString());
		} catch (Exception ignored) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Emits a JSON object with title, id and a calculator array. The array holds one number field
	 * per shown row, with its from-X formula, then a hidden X field whose formulas are the back
	 * formulas. Any exception shows an "Error!" toast.
	 */
	private void duplicateTool () {
		try {
			//// Initialize component fields
			JSONObject duplicateObject = new JSONObject();
			JSONArray duplicateFields = new JSONArray();
			
			//// Push each field
			String[] formulas = new String[activeFields.size()];
			for (int i = 0; i < Math.min(fieldLetters.length, activeFields.size()); i++) {
				if (fieldDefinitions.containsKey(activeFields.get(i))) {
					ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));
					// Follows the same letter and position rules as rebuildFields, so the copy
					// keeps the same field ids.
					formulas[i] = field.get(3).replace("X", fieldLetters[i]);
					JSONObject fieldObject = new JSONObject();
					fieldObject.put("type", "number");
					fieldObject.put("id", fieldLetters[i]);
					fieldObject.put("label", field.get(0));
					fieldObject.put("units", field.get(1));
					fieldObject.put("formulas", new JSONArray(new String[] {field.get(2)}));
					duplicateFields.put(fieldObject);
				}
			}
			
			// push the hidden base variable
			if (fieldDefinitions.containsKey(baseFieldKey)) {
				// If baseFieldKey has no definition, no X field is written and the rows' formulas
				// refer to an undefined X.
				ArrayList<String> field = fieldDefinitions.get(baseFieldKey);
				JSONObject fieldObject = new JSONObject();
				fieldObject.put("type", "number");
				fieldObject.put("id", "X");
				fieldObject.put("label", field.get(0));
				fieldObject.put("units", field.get(1));
				fieldObject.put("formulas", new JSONArray(formulas));
				fieldObject.put("is_hidden", true);
				duplicateFields.put(fieldObject);
			}
			
			//// Build tool object
			duplicateObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			duplicateObject.put("calculator", duplicateFields);
			// This local hides the toolId field. The random UUID becomes the copy's id, and the
			// field stays unchanged.
			String toolId = UUID.randomUUID().toString();
			duplicateObject.put("id", toolId);
			((Calculator) getActivity()).addCustomCalculator(duplicateObject.toString());
		} catch (Exception ignored) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView () {
		super.onDestroyView();
	}
	
	@Override
	public void onPause () {
		super.onPause();
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The rebuild runs on any result code for this request, cancel included. It picks up
		// whatever order the edit screen saved.
		if (requestCode == 20002) {
			rebuildFields();
		}
	}
}
