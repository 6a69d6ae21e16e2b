/*
 * Converts an electric potential value among nine units by giving each active unit key its own
 * input row and linking every row through a CalcFieldManager to a base field "X" that holds the
 * value in volts. rebuildFields reads the saved unit order, or the default list if none is saved,
 * and gives each row a letter, a from-base formula and a to-base formula. Dragging a row swaps
 * entries in activeFields and fieldViews and saves the new order. Returning from the field editor
 * rebuilds the rows, and shareResult and duplicateTool read the same activeFields and
 * fieldDefinitions to make share text or a JSON calculator definition.
 */
package com.solraNex.CalcKit;

import app.tools.CalcField;
import app.tools.CalcFieldManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ElectricPotentialFragment extends Fragment {

	/**
	 * Replaced on every rebuildFields call, so listeners must come from the current instance.
	 */
	private CalcFieldManager fieldManager;

	private View rootView;
	private DragLinearLayout fieldsContainer;

	private ArrayList<EditText> inputFields = new ArrayList<>();
	/**
	 * Holds the row views in displayed order; the drag listener swaps it and shareResult reads it.
	 */
	private ArrayList<View> fieldViews = new ArrayList<>();
	/**
	 * Ordered unit keys that decide which rows appear; saved under toolId + "_fields".
	 */
	private ArrayList<String> activeFields;

	/**
	 * Row i gets letter i, so at most 20 rows are built and later keys are ignored.
	 */
	private static String[] variableNames = {"A", "B", "C", "D", "F", "G", "H",
		"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

	// unit key -> [label, units, from-base formula, to-base formula]
	private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};

	/**
	 * Prefix of the storage key for the field order; also passed to the field editor.
	 */
	private String toolId = "convert_electricity_potential";
	/**
	 * Only its label and units are used, to describe the base field in duplicateTool.
	 */
	private String defaultFieldKey = "volt";

	/**
	 * Default order used when nothing is stored; rebuildFields clones it, so later changes to
	 * activeFields never touch it.
	 */
	private ArrayList<String> allUnitKeys = new ArrayList<>(Arrays.asList(
					"kilovolt",
					"volt",
					"millivolt",
					"microvolt",
					"watt_per_ampere",
					"abvolt",
					"emu_of_electric_potential",
					"statvolt",
					"esu_of_electric_potential"
				));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

		KeypadController.hideKeypad();

		// Filled here, where getResources() works because the fragment is attached. The from-base
		// formula turns volts into this unit: 3 V gives 3 * 0.001 = 0.003 kV. The to-base formula
		// turns it back: 0.003 / 0.001 = 3 V.
		fieldDefinitions.put("kilovolt", new ArrayList() {{ addAll(Arrays.asList(getResources().getString(R.string._convert_kilovolt), "kV","X * 0.001", "X / 0.001")); }});
		fieldDefinitions.put("volt", new ArrayList() {{ addAll(Arrays.asList(getResources().getString(R.string._convert_volt), "V","X", "X")); }});
		fieldDefinitions.put("millivolt", new ArrayList() {{ addAll(Arrays.asList(getResources().getString(R.string._convert_millivolt), "mV","X * 1000", "X / 1000")); }});
		fieldDefinitions.put("microvolt", new ArrayList() {{ addAll(Arrays.asList(getResources().getString(R.string._convert_microvolt), "μV","X * 1000000", "X / 1000000")); }});
		fieldDefinitions.put("watt_per_ampere", new ArrayList() {{ addAll(Arrays.asList(getResources().getString(R.string._convert_watt_per_ampere), "W/A","X", "X")); }});
		fieldDefinitions.put("abvolt", new ArrayList() {{ addAll(Arrays.asList(getResources().getString(R.string._convert_abvolt), "abV","X * 100000000", "X / 100000000")); }});
		fieldDefinitions.put("emu_of_electric_potential", new ArrayList() {{ addAll(Arrays.asList(getResources().getString(R.string._convert_emu_of_electric_potential), "EMU","X * 100000000", "X / 100000000")); }});
		// Example: 1 V * 0.0033356405 = 0.0033356405 statV, and dividing by the same factor gives
		// back 1 V.
		fieldDefinitions.put("statvolt", new ArrayList() {{ addAll(Arrays.asList(getResources().getString(R.string._convert_statvolt), "statV","X * 0.0033356405", "X / 0.0033356405")); }});
		fieldDefinitions.put("esu_of_electric_potential", new ArrayList() {{ addAll(Arrays.asList(getResources().getString(R.string._convert_esu_of_electric_potential), "ESU","X * 0.0033356405", "X / 0.0033356405")); }});
		
		
		fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

		rootView.findViewById(R.id.btn_editfields).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View p1) {
					// Sends the definitions and the current order to the editor; request code
					// 20002 must match the check in onActivityResult.
					Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
					intent.putExtra("toolId", toolId);
					intent.putExtra("toolFieldsObject", fieldDefinitions);
					intent.putStringArrayListExtra("toolActiveFields", activeFields);
					startActivityForResult(intent, 20002);
				}
			});

		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View p1) {
					shareResult();
				}
			});

		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View p1) {
					duplicateTool();
				}
			});

		fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));
		fieldsContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener(){
				@Override
				public void onSwap(View p1, int p2, View p3, int p4) {
					// Drag positions are turned into activeFields indices through
					// DragLinearLayout.rowIndex, while fieldViews below is swapped at the raw
					// positions.
					int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, p2);
					int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, p4);
					String temp = activeFields.get(firstIndex);
					activeFields.set(firstIndex, activeFields.get(secondIndex));
					activeFields.set(secondIndex, temp);

					Collections.swap(fieldViews, p2, p4);
					// Save new order
					Calculator.storage.putStringList(toolId + "_fields", activeFields);
				}
			});
		// Runs after fieldsContainer and its swap listener are set, because it adds rows to that
		// container and marks them draggable.
		rebuildFields();

		// Initialise tool pager
		ToolPagerAdapter toolPagerAdapter = new ToolPagerAdapter();
		ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
		// Only page selection matters; the Calculator activity is told on each page change.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int p1) {}
				@Override
				public void onPageSelected(int p1) {
					((Calculator)rootView.getContext()).onToolPageChanged();
				}
				@Override
				public void onPageScrolled(int p1, float p2, int p3) {}
			});
		viewPager.setAdapter(toolPagerAdapter);

		// Description WebView
		WebView tool_description_webview = (WebView)rootView.findViewById(R.id.tool_description_webview);
		tool_description_webview.getSettings().setBuiltInZoomControls(true);
		tool_description_webview.getSettings().setDisplayZoomControls(false);
		tool_description_webview.getSettings().setJavaScriptEnabled(true);
		tool_description_webview.setWebChromeClient(new WebChromeClient());
		tool_description_webview.setWebViewClient(new WebViewClient());
		// Loads a bundled HTML description with JavaScript enabled; the two-page pager shows it on
		// its second page.
		tool_description_webview.loadUrl("file:///android_asset/descriptions/convert_electricity_potential.html");
		// Download links in the description are handed to an ACTION_VIEW intent instead of being
		// fetched by the WebView.
		tool_description_webview.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent,
											String contentDisposition, String mimeType,
											long contentLength) {

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});

		return rootView;
	}

	/**
	 * Rebuilds all rows from the stored order; runs on first creation and again after the field
	 * editor returns.
	 */
	private void rebuildFields() {

		// Clears old rows first, so a second call does not duplicate them.
		fieldsContainer.removeAllViews();

		// Fill active fields with default
		if(Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
			activeFields = (ArrayList<String>)allUnitKeys.clone();
		} else {
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}

		// Calc Fields
		if(fieldManager != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		}
		fieldManager = new CalcFieldManager(rootView.getContext());
		inputFields.clear();
		View field;

		// Indexed by row position i, so slot i lines up with the letter variableNames[i].
		String[] baseFormulas = new String[activeFields.size()];
		fieldViews = new ArrayList<>();
		for(int i = 0; i < Math.min(variableNames.length, activeFields.size()); i++) {

			// Keys with no definition get no row, but their letter position is still used up.
			if(fieldDefinitions.containsKey(activeFields.get(i))) {

				// [0] name, [1] units, [2] from-base, [3] to-base
				ArrayList<String> fieldUnitData = fieldDefinitions.get(activeFields.get(i));
				String fieldLetter = variableNames[i];
				String fieldName = fieldUnitData.get(0);
				String fieldHint = fieldUnitData.get(1);
				String fieldFromBaseFormula = fieldUnitData.get(2);
				// Only the to-base formula gets the row letter, e.g. millivolt at position 2 gives
				// "C / 1000". The from-base formula keeps X because it reads the base field.
				String fieldToBaseFormula = fieldUnitData.get(3).replace("X", fieldLetter);

				// Create Field
				field = (View)getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView)field.findViewById(R.id.field_name)).setText(fieldName);
				((EditText)field.findViewById(R.id.field_input)).setHint(fieldHint);

				fieldViews.add(field);
				inputFields.add(((EditText)field.findViewById(R.id.field_input)));
				fieldsContainer.addView(field);

				// Add to calc field array
				baseFormulas[i] = fieldToBaseFormula;
				// After this loop the base field "X" is registered with every to-base formula, so
				// typing in any row updates X and X then updates the others.
				fieldManager.addField(new CalcField(fieldLetter, (EditText) field.findViewById(R.id.field_input), new String[]{fieldFromBaseFormula}));
			}
		}

		// Base Field
		fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), baseFormulas));

		// Add listeners
		for(CalcField calcField : fieldManager.getFields()) {
			// Text watchers, copy-on-long-press and keypad focus go only to numeric fields; choice
			// fields get the choice listener instead.
			if(calcField.isNumber()) {
				calcField.getEditText().setOnLongClickListener(fieldManager.copyListener);
				calcField.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				calcField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if(calcField.hasUnits()) {
					calcField.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
				}
			} else if(calcField.isChoice()) {
				calcField.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
			}
		}

		// Add Drag functions
		for(int i = 0; i < fieldsContainer.getChildCount(); i++) {
			// Each row is its own drag handle.
			View dragView = fieldsContainer.getChildAt(i);
			fieldsContainer.setViewDraggable(dragView, dragView);
		}

		// Add clear function
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

		// Refresh all fields
		fieldManager.refresh("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Rebuilds whatever the result code is, so cancelling the editor still reloads the stored
		// order.
		if(requestCode == 20002) { // Edit result
			rebuildFields();
		}
	}

	/**
	 * Builds text such as "VOLTAGE", a blank line, then one "Volt = 5 V" line per row in displayed
	 * order.
	 */
	private void shareResult() {

		try {
			// Build each line
			ArrayList<String> resultLines = new ArrayList<>();
			// Add tool title
			resultLines.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			resultLines.add("");
			// Add each field
			for(View fieldView : fieldViews) {
				String fieldValue = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
				String fieldName = ((TextView)fieldView.findViewById(R.id.field_name)).getText().toString();
				String fieldHint = ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString();
				// Units are added only when the field has a value, so an empty row reads "Volt =
				// ".
				resultLines.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldHint));
			}

			// Combine lines
			StringBuilder result = new StringBuilder();
			for (String line : resultLines) {
				result.append(line).append("\n");
			}

			// Share result
			((Calculator)getActivity()).shareText(result.toString());

		} catch(Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the current conversion as a custom calculator. Each active unit becomes a number
	 * field with its letter as id and its from-base formula, and a hidden base field "X" carries
	 * every to-base formula.
	 */
	private void duplicateTool() {

		try {

			JSONObject toolData = new JSONObject();
			JSONArray calculatorData = new JSONArray();

			// Build Calculator data
			String[] formulas = new String[activeFields.size()];
			for(int i = 0; i < Math.min(variableNames.length, activeFields.size()); i++) {
				if(fieldDefinitions.containsKey(activeFields.get(i))) {
					// [0] name, [1] units, [2] formula
					ArrayList<String> fieldDetails = fieldDefinitions.get(activeFields.get(i));

					// Same letter substitution as in rebuildFields, so the copy keeps the same
					// relations, e.g. "A / 0.001" for kilovolt in first position.
					formulas[i] = fieldDetails.get(3).replace("X", variableNames[i]);

					// Create field data
					JSONObject fieldData = new JSONObject();
					fieldData.put("type", "number");
					fieldData.put("id", variableNames[i]);
					fieldData.put("label", fieldDetails.get(0));
					fieldData.put("units", fieldDetails.get(1));
					fieldData.put("formulas", new JSONArray(new String[]{fieldDetails.get(2)}));
					calculatorData.put(fieldData);
				}
			}

			// Add base field
			if(fieldDefinitions.containsKey(defaultFieldKey)) {
				ArrayList<String> fieldDetails = fieldDefinitions.get(defaultFieldKey);
				// Create field data
				JSONObject fieldData = new JSONObject();
				fieldData.put("type", "number");
				fieldData.put("id", "X");
				fieldData.put("label", fieldDetails.get(0));
				fieldData.put("units", fieldDetails.get(1));
				fieldData.put("formulas", new JSONArray(formulas));
				fieldData.put("is_hidden", true);
				calculatorData.put(fieldData);
			}

			toolData.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			toolData.put("calculator", calculatorData);
			// A fresh random id is used, so duplicating twice gives two separate calculators.
			toolData.put("id", UUID.randomUUID().toString());

			// Create fragment from data
			((Calculator)getActivity()).addCustomCalculator(toolData.toString());

		} catch(Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Serves two pages that already exist in rootView instead of inflating new ones, so
	 * isViewFromObject compares them by identity.
	 */
	class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

		private String[] tabTitles = new String[]{
				getResources().getString(R.string.settings_calculator),
				getResources().getString(R.string.progcalc_description)
			};

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Only positions 0 and 1 exist, matching getCount; any other position throws.
			switch (position) {
				case 0:
					return (View)rootView.findViewById(R.id.tool_viewpager_1);
				case 1:
					return (View)rootView.findViewById(R.id.tool_viewpager_2);
				default:
					throw new RuntimeException("Invalid Tab Position");
			}
		}
	}
}
