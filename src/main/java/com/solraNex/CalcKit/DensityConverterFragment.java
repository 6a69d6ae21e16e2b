/*
 * Runs a density unit converter screen with two ViewPager pages; the second page is a bundled HTML
 * description. Each active unit becomes a draggable row whose CalcField computes it from a shared
 * base value X in kilograms per cubic metre. A base field holds the reverse formulas, one per row
 * slot. rebuildFields builds everything from the order saved in Calculator.storage under toolId +
 * "_fields", and the drag listener rewrites that order. shareResult and duplicateTool read the
 * rows back out as text or as a JSON calculator definition.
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

public class DensityConverterFragment extends Fragment {
	private DragLinearLayout fieldsContainer;
	private View rootView;
	
	/**
	 * Owner of every CalcField on screen. It is replaced on each rebuild, and its inputWatcher has
	 * to be detached from the base field before that happens.
	 */
	private CalcFieldManager fieldController;
	/**
	 * Unit keys in display order, either loaded from storage or cloned from defaultFields. Keys
	 * missing from fieldDefinitions are skipped when rows are built.
	 */
	private ArrayList<String> activeFields;
	private ArrayList<EditText> fieldInputs = new ArrayList<EditText>();
	/**
	 * Row views in container order. The swap listener keeps it in step with drags, and shareResult
	 * reads values and units from it.
	 */
	private ArrayList<View> fieldViews = new ArrayList<View>();
	/**
	 * Ids assigned by slot: the unit at activeFields index i becomes fieldSymbols[i]. The 20
	 * entries therefore cap the rows at 20, and X stays reserved for the base field.
	 */
	private String[] fieldSymbols = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	/**
	 * Filled in onCreateView from string resources and passed whole to the unit editor through the
	 * Intent.
	 */
	@SuppressWarnings("serial")
	private HashMap<String, ArrayList<String>> fieldDefinitions =
		new HashMap<String, ArrayList<String>>() {
	};
	private String toolId = "convert_engineering_density";
	/**
	 * Both of its formulas are plain X. duplicateTool labels the hidden X field with this unit.
	 */
	private String baseUnit = "kilogram_per_meter3"; // unit ID for base field
	/**
	 * Order used when nothing is stored yet. earths_density_mean is defined but not listed, so it
	 * appears only after being chosen in the editor.
	 */
	private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList(
		"kilogram_per_meter3",
		"gram_per_meter3",
		"milligram_per_meter3",
		"kilogram_per_liter",
		"gram_per_liter",
		"milligram_per_liter",
		"microgram_per_liter",
		"pound_per_inch3",
		"pound_per_foot3",
		"pound_per_yard3",
		"pound_per_gallon_us",
		"pound_per_gallon_uk",
		"ounce_per_inch3",
		"ounce_per_foot3",
		"ounce_per_gallon_us",
		"ounce_per_gallon_uk",
		"ton_per_yard3_short",
		"ton_per_yard3_long",
		"slug_per_foot3",
		"psi_per_1000feet"
	));
	
	
	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup con, Bundle state) {
		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, con, false);
		KeypadController.hideKeypad();
		// field units are layed out like this:
		// [0] field_unit_name
		// [1] field_unit_symbol (shown as hint)
		// [2] formula for this field from the base value X
		// [3] formula for the base value from this field (X is replaced by the field's symbol)
		fieldDefinitions.put("kilogram_per_meter3", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_kilogram_per_meter3),
			"kg/m³",
			"X",
			"X"
		)));
		// Example: with X = 2 kg/m³ this row shows X * 1000 = 2000. In slot 1 its reverse formula
		// becomes B / 1000, which turns 2000 back into 2.
		fieldDefinitions.put("gram_per_meter3", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_gram_per_meter3),
			"g/m³",
			"X * 1000",
			"X / 1000"
		)));
		fieldDefinitions.put("milligram_per_meter3", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_milligram_per_meter3),
			"mg/m³",
			"X * 1000000",
			"X / 1000000"
		)));
		fieldDefinitions.put("kilogram_per_liter", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_kilogram_per_liter),
			"kg/l",
			"X * 0.001",
			"X / 0.001"
		)));
		// Grams per litre has the same formulas as the base unit, so its row and the kilogram per
		// cubic metre row evaluate to the same number.
		fieldDefinitions.put("gram_per_liter", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_gram_per_liter),
			"g/l",
			"X",
			"X"
		)));
		fieldDefinitions.put("milligram_per_liter", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_milligram_per_liter),
			"mg/l",
			"X * 1000",
			"X / 1000"
		)));
		fieldDefinitions.put("microgram_per_liter", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_microgram_per_liter),
			"\u03bcg/l",
			"X * 1000000",
			"X / 1000000"
		)));
		fieldDefinitions.put("pound_per_inch3", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_pound_per_inch3),
			"lb/in³",
			"X * 0.0000361272920001",
			"X / 0.0000361272920001"
		)));
		fieldDefinitions.put("pound_per_foot3", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_pound_per_foot3),
			"lb/ft³",
			"X * 0.06242796057617",
			"X / 0.06242796057617"
		)));
		fieldDefinitions.put("pound_per_yard3", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_pound_per_yard3),
			"lb/yd³",
			"X * 1.685554935556",
			"X / 1.685554935556"
		)));
		fieldDefinitions.put("pound_per_gallon_us", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_pound_per_gallon_us),
			"lb/gal",
			"X * 0.008345404452031",
			"X / 0.008345404452031"
		)));
		fieldDefinitions.put("pound_per_gallon_uk", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_pound_per_gallon_uk),
			"lb/gal",
			"X * 0.01002241285496",
			"X / 0.01002241285496"
		)));
		fieldDefinitions.put("ounce_per_inch3", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_ounce_per_inch3),
			"oz/in³",
			"X * 0.0005780366720016",
			"X / 0.0005780366720016"
		)));
		fieldDefinitions.put("ounce_per_foot3", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_ounce_per_foot3),
			"oz/ft³",
			"X * 0.9988473692188",
			"X / 0.9988473692188"
		)));
		fieldDefinitions.put("ounce_per_gallon_us", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_ounce_per_gallon_us),
			"oz/gal",
			"X * 0.1335264712325",
			"X / 0.1335264712325"
		)));
		fieldDefinitions.put("ounce_per_gallon_uk", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_ounce_per_gallon_uk),
			"oz/gal",
			"X * 0.1603586056794",
			"X / 0.1603586056794"
		)));
		fieldDefinitions.put("ton_per_yard3_short", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_ton_per_yard3_short),
			"t/yd³",
			"X * 0.0008427774677783",
			"X / 0.0008427774677783"
		)));
		fieldDefinitions.put("ton_per_yard3_long", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_ton_per_yard3_long),
			"t/yd³",
			"X * 0.0007524798819446",
			"X / 0.0007524798819446"
		)));
		fieldDefinitions.put("slug_per_foot3", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_slug_per_foot3),
			"slug/ft³",
			"X * 0.00194032033198",
			"X / 0.00194032033198"
		)));
		fieldDefinitions.put("psi_per_1000feet", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_psi_per_1000feet),
			"psi/1000 feet",
			"X * 0.433527504",
			"X / 0.433527504"
		)));
		
		// Not part of the default fields
		fieldDefinitions.put("earths_density_mean", new ArrayList<String>(Arrays.asList(
			getResources().getString(R.string._convert_earths_density_mean),
			"\u03c1\u2091",
			"X * 0.0001812250815513",
			"X / 0.0001812250815513"
		)));
		
		// Construct fields
		fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);	
		
		// Opens the unit editor with every definition and the current order. Request code 20002
		// routes the return to onActivityResult, which rebuilds the rows.
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(
			v -> {
				Intent editFields = new Intent(rootView.getContext(), Converter_Variables.class);
				editFields.putExtra("toolId", toolId);
				editFields.putExtra("toolFieldsObject", fieldDefinitions);
				editFields.putStringArrayListExtra("toolActiveFields", activeFields);
				startActivityForResult(editFields, 20002);
			}
		);
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(
			v -> shareResult()
		);
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(
			v -> duplicateTool()
		);
		
		// Set up DragLinearLayout
		fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
		// Drag positions are mapped through rowIndex to indexes in activeFields before the swap.
		// Keys and views are exchanged together so later share, duplicate and rebuild calls see
		// the new order.
		fieldsContainer.setOnViewSwapListener(
			(firstView, firstPosition, secondView, secondPosition) -> {
				int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
				int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
				String temp = activeFields.get(firstIndex);
				activeFields.set(firstIndex, activeFields.get(secondIndex));
				activeFields.set(secondIndex, temp);
				Collections.swap(fieldViews, firstPosition, secondPosition);
				// Saving after every swap lets the next rebuildFields, which reads this key,
				// restore the dragged order.
				Calculator.storage.putStringList((toolId + "_fields"), activeFields);
			}
		);
		// Build fields here
		rebuildFields();
		
		// Set up ViewPager
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter();
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		// Only page selection matters here; the host Calculator is told about it. The cast assumes
		// the fragment's context is that activity.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
			
			@Override
			public void onPageScrolled(int param1, float param2, int param3)
			{
				
			}

			@Override
			public void onPageScrollStateChanged(int param1)
			{
				
			}
			
		});
		viewPager.setAdapter(tabPagerAdapter);
		
		// Construct WebView
		WebView wb = (WebView) rootView.findViewById(R.id.tool_description_webview);
		wb.getSettings().setBuiltInZoomControls(true);
		wb.getSettings().setDisplayZoomControls(false);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.setWebChromeClient(new WebChromeClient());
		wb.setWebViewClient(new WebViewClient());
		// Loads the bundled description with JavaScript enabled. Any download it starts is handed
		// to an ACTION_VIEW intent.
		wb.loadUrl("file:///android_asset/descriptions/convert_engineering_density.html");
		wb.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		});
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// The only request code handled is the editor's 20002. The result code is ignored, because
		// rebuildFields re-reads storage whether or not anything changed.
		switch (reqCode) {
			case 20002:
				rebuildFields();
				break;
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle args) {
		super.onViewCreated(view, args);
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
	 * Recreates all rows and a new CalcFieldManager from the stored order. It runs when the view
	 * is first created and after the editor returns.
	 */
	private void rebuildFields() {
		fieldsContainer.removeAllViews();
	
		// An empty stored list means no saved order. The clone keeps swaps from changing
		// defaultFields.
		if (Calculator.storage.getStringList((toolId + "_fields")).size() == 0) {
			activeFields = ((ArrayList<String>) defaultFields.clone());
		} else {
			activeFields = Calculator.storage.getStringList((toolId + "_fields"));
		}	
		
		Context localCon = rootView.getContext();
		// The base EditText survives rebuilds, unlike the row views, so the previous controller's
		// watcher must come off it; otherwise two controllers would handle the same input.
		if (fieldController != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
		}
		fieldController = new CalcFieldManager(localCon);
		
		// ACTUALLY BUILD FIELDS
		String[] field_values = new String[activeFields.size()];
		fieldViews = new ArrayList<View>();
		fieldInputs = new ArrayList<EditText>();
		// At most 20 rows, one per fieldSymbols entry. A key without a definition produces no row,
		// but it still uses up its slot and letter.
		for (int i=0; i<Math.min(20, activeFields.size()); i++) {
			if (fieldDefinitions.containsKey(activeFields.get(i))) {
				ArrayList<String> fieldParams = fieldDefinitions.get(activeFields.get(i));
				String fSymbol = fieldSymbols[i];
				String fName = fieldParams.get(0);
				String fLabel = fieldParams.get(1);
				// Index 2, the forward formula that computes this row from X.
				String fUnitDefault = fieldParams.get(2);
				// Index 3, the reverse formula with X replaced by the row's letter. For example,
				// pound_per_foot3 in slot 8 gives J / 0.06242796057617.
				String fDisplayFormula = fieldParams.get(3).replace("X", fSymbol);
				
				View fField = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView)fField.findViewById(R.id.field_name)).setText(fName);
				((EditText)fField.findViewById(R.id.field_input)).setHint(fLabel);
				
				fieldViews.add(fField);
				
				fieldInputs.add((EditText) fField.findViewById(R.id.field_input));
				fieldsContainer.addView(fField);
				field_values[i] = fDisplayFormula;
				fieldController.addField(new CalcField(fSymbol,
				                                  (EditText) fField.findViewById(R.id.field_input),
				                                  new String[]{fUnitDefault}));
			}
		}
		// The base field comes last and receives one reverse formula per slot, so the formula at
		// index i converts row i back to X.
		fieldController.addField(new CalcField("X",
		                                   (EditText) rootView.findViewById(R.id.converter_base_field),
		                                   field_values));
		
		// Number fields get copy on long press, the shared input watcher and the keypad focus
		// handler. Spinners are wired only when a field has units or choices.
		for (CalcField field : fieldController.getFields()) {
			if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(fieldController.copyListener);
				field.getEditText().addTextChangedListener(fieldController.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (field.hasUnits()) {
					field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
				}
			}
			else if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
			}
		}
		
		for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
			View child = fieldsContainer.getChildAt(i);
			// Each row acts as its own drag handle.
			fieldsContainer.setViewDraggable(child, child);
		}
		
		// The clear icon lives in the activity's navbar, so every rebuild re-points it at the
		// newest controller.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);
	
		// Runs only after all fields and listeners are registered with the new controller.
		fieldController.refresh("");
	}
	
	/**
	 * Builds the text to share: the upper-cased navbar title, a blank line, then one line per row
	 * in fieldViews order.
	 */
	private void shareResult() {
		try {
			ArrayList<String> printOut = new ArrayList<String>();
			// Construct print out
			printOut.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			printOut.add("");
			for (View field : fieldViews) {
				String fNumber = ((EditText)field.findViewById(R.id.field_input)).getText().toString();
				String fName = ((TextView)field.findViewById(R.id.field_name)).getText().toString();
				String fUnit = ((EditText)field.findViewById(R.id.field_input)).getHint().toString();
				// The unit is appended only when there is a value. For example, a lb/ft³ row
				// holding 3 gives its label followed by " = 3 lb/ft³", while an empty row ends at
				// " = ".
				printOut.add(fName + " = " + fNumber + (fNumber.equals("") ? "" : (" " + fUnit)));
			}
			// Turn array list into string
			String printOutString = "";
			for (String printOutLine : printOut) {
				printOutString += printOutLine;
				printOutString += "\n";
			}
			((Calculator) getActivity()).shareText(printOutString);
		} catch (Exception e) {
			// Any exception, such as a missing view or a host activity that is not a Calculator,
			// is turned into this toast.
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Exports the current rows as a JSON calculator with one number field per row and a hidden
	 * base field X, then asks the host activity to add it as a custom calculator.
	 */
	private void duplicateTool() {
		try {
			// JSON DREAM BUILDER
			JSONObject payload = new JSONObject();
			// FIELDS
			JSONArray fieldJsonArray = new JSONArray();
			// Indexed by slot, like fieldSymbols, so the reverse formula at index i matches the
			// row with letter fieldSymbols[i].
			String[] field_units = new String[activeFields.size()];
			for (int i=0; i<Math.min(20, activeFields.size()); i++) {
				if (fieldDefinitions.containsKey(activeFields.get(i))) {
					ArrayList<String> fieldParams = fieldDefinitions.get(activeFields.get(i));
					// Same reverse formula that rebuildFields gives the base field. For example,
					// gram_per_meter3 in slot 1 becomes B / 1000.
					field_units[i] = fieldParams.get(3).replace("X", fieldSymbols[i]);
					JSONObject fieldJson = new JSONObject();
					fieldJson.put("type", "number");
					fieldJson.put("id", fieldSymbols[i]);
					fieldJson.put("label", fieldParams.get(0));
					fieldJson.put("units", fieldParams.get(1));
					fieldJson.put("formulas", new JSONArray(new String[]{fieldParams.get(2)}));
					fieldJsonArray.put(fieldJson);
				}
			}
			// BASE FIELD
			if (fieldDefinitions.containsKey(baseUnit)) {
				ArrayList<String> baseFieldParams = fieldDefinitions.get(baseUnit);
				JSONObject baseFieldJson = new JSONObject();
				baseFieldJson.put("type", "number");
				baseFieldJson.put("id", "X");
				baseFieldJson.put("label", baseFieldParams.get(0));
				baseFieldJson.put("units", baseFieldParams.get(1));
				baseFieldJson.put("formulas", new JSONArray(field_units));
				baseFieldJson.put("is_hidden", true);
				fieldJsonArray.put(baseFieldJson);
			}
			payload.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			payload.put("calculator", fieldJsonArray);
			// A random UUID gives every duplicate its own id, so repeated duplicates do not share
			// an id.
			payload.put("id", UUID.randomUUID().toString());
			((Calculator)getActivity()).addCustomCalculator(payload.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Serves two pages that already exist in the inflated layout instead of creating them. Because
	 * the page object is the view itself, isViewFromObject compares by identity.
	 */
	class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter
	{
		private String[] titles = { 
			getResources().getString(R.string.settings_calculator),
			getResources().getString(R.string.progcalc_description)
		};
		@Override
		public int getCount()
		{
			return titles.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, int position)
		{
			switch (position)
			{
				case 0:
					return rootView.findViewById(R.id.tool_viewpager_1);
				case 1:
					return rootView.findViewById(R.id.tool_viewpager_2);
			}
			// Only positions 0 and 1 exist, matching the two titles.
			throw new RuntimeException("Invalid Tab Position");
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}
	}
}
