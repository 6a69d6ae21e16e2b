/*
 * Shows an illuminance unit converter in which every selected unit becomes an editable row, and
 * each row is tied to a hidden base field X in lux: X's formulas read the rows, while each row's
 * formula reads X. onCreateView fills fieldDefinitions and wires the edit, share and duplicate
 * buttons and the drag-swap handler, then calls reloadFields. reloadFields takes the saved or
 * default key list and registers one CalcField per known key, plus X, with a new CalcFieldManager.
 * Returning from the edit-fields activity reloads the rows, and a drag swap stores the reordered
 * list in Calculator.storage under toolId + "_fields". Sharing and duplicating both read
 * activeFields, fieldDefinitions and fieldViews to export the rows.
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

public class IlluminationConverterFragment extends Fragment
{
	/**
	 * A new manager is made on each reloadFields; the old one is used only to unhook its watcher
	 * from the base field.
	 */
	private CalcFieldManager fieldManager;
	
	private View rootView;
	
	/**
	 * Container of the inflated rows in display order; drags inside it reorder activeFields and
	 * fieldViews.
	 */
	private DragLinearLayout fieldsContainer;
	
	private ArrayList<EditText> fieldInputs = new ArrayList<EditText>();
	
	/**
	 * Ordered unit keys: the stored list, or a clone of defaultFields when nothing is stored; keys
	 * absent from fieldDefinitions are skipped.
	 */
	private ArrayList<String> activeFields;
	/**
	 * One view per built row, kept in display order for shareResult.
	 */
	private ArrayList<View> fieldViews = new ArrayList<View>();
	
	/**
	 * Row ids by position; there are twenty, which limits the tool to 20 rows, and X is left out
	 * since the base field uses it.
	 */
	private String[] variableLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	
	// key -> [label, units, formula from the base value X, formula back to the base value]
	private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>()
	{{
	}};
	
	/**
	 * Used in the storage key toolId + "_fields" and sent to the edit-fields activity.
	 */
	private String toolId = "convert_light_illumination";
	/**
	 * Supplies the label and units of the hidden X field; both of its own formulas are "X".
	 */
	private String baseFieldKey = "lux";
	
	/**
	 * Rows shown when storage holds no list for this tool.
	 */
	private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList(new String[]{"lux", "meter_candle", "centimeter_candle", "foot_candle", "flame", "phot", "nox", "lumen_per_m2", "lumen_per_cm2", "lumen_per_ft2", "watt_per_cm2"}));
	
	/**
	 * Turns the current rows into a calculator JSON: one number field per row with its formula
	 * from X, then a hidden X field whose formulas are the rows' back formulas. The title comes
	 * from the navbar and the id is a random UUID. The string goes to the host's
	 * addCustomCalculator, and any exception shows an error toast.
	 */
	private void duplicateTool()
	{
		try
	{
		JSONObject newToolObject = new JSONObject();
		
		JSONArray fields = new JSONArray();
		
		// Indexed by row position, so entries for unknown keys, or for positions past 20, remain
		// null.
		String[] fieldFormulas = new String[activeFields.size()];
		
		for (int i = 0; i < Math.min(20, activeFields.size()); i++)
		{
			if (!fieldDefinitions.containsKey(activeFields.get(i)))
			{
				continue;
			}
			
			ArrayList<String> fieldObject = fieldDefinitions.get(activeFields.get(i));
			
			String fieldLetter = variableLetters[i];
			String fieldLabel = fieldObject.get(0);
			String fieldUnits = fieldObject.get(1);
			String fieldUnitsFormula = fieldObject.get(2);
			// Every capital X becomes the row letter: foot_candle at position 3 turns "X /
			// 0.09290304000008" into "D / 0.09290304000008".
			fieldFormulas[i] = fieldObject.get(3).replace("X", fieldLetter);
			
			JSONObject fieldVariable = new JSONObject();
			fieldVariable.put("type", "number");
			fieldVariable.put("id", fieldLetter);
			fieldVariable.put("label", fieldLabel);
			fieldVariable.put("units", fieldUnits);
			// The row's only formula derives it from X, e.g. 100 lx gives 100 * 0.09290304000008 =
			// 9.290304000008 f•c.
			fieldVariable.put("formulas", new JSONArray(new String[]{fieldUnitsFormula}));
			
			fields.put(fieldVariable);
		}
		
		if (fieldDefinitions.containsKey(baseFieldKey))
		{
			ArrayList<String> fieldObject = fieldDefinitions.get(baseFieldKey);
			
			String fieldLetter = "X";
			String fieldLabel = fieldObject.get(0);
			String fieldUnits = fieldObject.get(1);
			
			JSONObject fieldVariable = new JSONObject();
			fieldVariable.put("type", "number");
			fieldVariable.put("id", fieldLetter);
			fieldVariable.put("label", fieldLabel);
			fieldVariable.put("units", fieldUnits);
			fieldVariable.put("formulas", new JSONArray(fieldFormulas));
			fieldVariable.put("is_hidden", true);
			
			fields.put(fieldVariable);
		}
		
		newToolObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
		newToolObject.put("calculator", fields);
		newToolObject.put("id", UUID.randomUUID().toString());
		
		((Calculator) getActivity()).addCustomCalculator(newToolObject.toString());
	}
	catch (Exception e)
	{
		Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
	}
	}
		
	/**
	 * Produces the upper-cased navbar title, an empty line, and one "name = value units" line per
	 * row in fieldViews order, then hands the joined text to the host's shareText; any failure
	 * shows a toast.
	 */
	private void shareResult()
	{
		try
	{
		ArrayList<String> sharedText = new ArrayList<String>();
		sharedText.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
		sharedText.add("");
		
		for (View fieldObject : fieldViews)
		{
			String fieldValue = ((EditText) fieldObject.findViewById(R.id.field_input)).getText().toString();
			String fieldName = ((TextView) fieldObject.findViewById(R.id.field_name)).getText().toString();
			// The units are the hint that reloadFields placed on the input.
			String fieldUnits = ((EditText) fieldObject.findViewById(R.id.field_input)).getHint().toString();
			
			// Units are appended only when the field has a value, e.g. "... = 2000 nx", but just
			// "... = " when it is empty.
			sharedText.add(fieldName + " = " + fieldValue + ((fieldValue.equals("")) ? ("") : (" " + fieldUnits)));
		}
		
		String sharedTextString = "";
		for (String textLine : sharedText)
		{
			// Every line, the last one included, gets a trailing newline.
			sharedTextString += (textLine + "\n");
		}
		
		((Calculator) getActivity()).shareText(sharedTextString);
	}
	catch (Exception e)
	{
		Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
	}
	}
		
	/**
	 * Recreates all rows from the stored key order with a fresh CalcFieldManager; rootView,
	 * fieldsContainer and fieldDefinitions must already be set, as onCreateView ensures.
	 */
	private void reloadFields()
	{
		fieldsContainer.removeAllViews();
		fieldInputs.clear();
		
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0)
		{
			// The clone keeps drag swaps on activeFields from changing defaultFields.
			activeFields = (ArrayList) defaultFields.clone();
		}
		else
		{
			// A non-empty stored list wins over the defaults.
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}
		
		Context dialogContext = rootView.getContext();
		// The base field is not recreated, so the old watcher is removed first; otherwise its
		// edits would also reach the discarded manager.
		if (fieldManager != null)
		{
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		}
		fieldManager = new CalcFieldManager(dialogContext);
		
		String[] baseCalcFieldFormulas = new String[activeFields.size()];
		
		fieldViews = new ArrayList<View>();
		
		for (int i = 0; i < Math.min(20, activeFields.size()); i++)
		{
			// A key with no definition builds no row but still consumes its position and letter.
			if (!fieldDefinitions.containsKey(activeFields.get(i)))
			{
				continue;
			}
			
			ArrayList<String> fieldObject = fieldDefinitions.get(activeFields.get(i));
			
			String fieldLetter = variableLetters[i];
			String fieldLabel = fieldObject.get(0);
			String fieldUnits = fieldObject.get(1);
			String fieldUnitsFormula = fieldObject.get(2);
			String fieldFormula = fieldObject.get(3).replace("X", fieldLetter);
			
			View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
			((TextView) fieldView.findViewById(R.id.field_name)).setText(fieldLabel);
			((EditText) fieldView.findViewById(R.id.field_input)).setHint(fieldUnits);
			fieldViews.add(fieldView);
			
			fieldInputs.add((EditText) fieldView.findViewById(R.id.field_input));
			
			fieldsContainer.addView(fieldView);
			
			// Stored at the row's position so that X gets one back formula per row.
			baseCalcFieldFormulas[i] = fieldFormula;
			fieldManager.addField(new CalcField(fieldLetter, (EditText) fieldView.findViewById(R.id.field_input), new String[]{fieldUnitsFormula}));
		}
		
		// X is added after every row and carries all the collected back formulas; nox at position
		// 6, for instance, contributes "H / 1000.0".
		fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), baseCalcFieldFormulas));
		
		ArrayList<CalcField> allFields = fieldManager.getFields();
		// Each number field gets the manager's long-click, text-watcher and focus listeners, plus
		// spinner listeners for fields that have units or choices.
		for (CalcField calcField : allFields)
		{
			if (calcField.isNumber())
			{
				calcField.getEditText().setOnLongClickListener(fieldManager.copyListener);
				calcField.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				calcField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (calcField.hasUnits())
				{
					calcField.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
				}
			}
			else if (calcField.isChoice())
			{
				calcField.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
			}
		}
		
		for (int i = 0; i < fieldsContainer.getChildCount(); i++)
		{
			View fieldObject = fieldsContainer.getChildAt(i);
			// The whole row serves as its own drag handle.
			fieldsContainer.setViewDraggable(fieldObject, fieldObject);
		}
		
		// Rebound each time so that clearing targets the manager just created.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
		
		// Runs only after all fields and listeners are registered.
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
		
		// Matches the request code of the edit-fields button; any result code triggers a reload
		// from storage.
		if (requestCode == 20002)
		{
			reloadFields();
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
		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
		
		KeypadController.hideKeypad();
		
		// Filled in onCreateView because getResources() needs an attached fragment; entries are
		// keyed, so later calls overwrite rather than add, and this must run before reloadFields.
		fieldDefinitions.put("lux", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_lux), "lx", "X", "X"})));
		fieldDefinitions.put("meter_candle", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_meter_candle), "m•c", "X", "X"})));
		fieldDefinitions.put("centimeter_candle", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_centimeter_candle), "cm•c", "X * 0.0001", "X / 0.0001"})));
		fieldDefinitions.put("foot_candle", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_foot_candle), "f•c", "X * 0.09290304000008", "X / 0.09290304000008"})));
		fieldDefinitions.put("flame", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_flame), "flame", "X * 0.02322576", "X / 0.02322576"})));
		fieldDefinitions.put("phot", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_phot), "ph", "X * 0.0001", "X / 0.0001"})));
		// Row = X * 1000.0, so 2 lx shows 2000 nx, and X = row / 1000.0 turns 2000 back into 2.
		fieldDefinitions.put("nox", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_nox), "nx", "X * 1000.0", "X / 1000.0"})));
		fieldDefinitions.put("lumen_per_m2", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_lumen_per_m2), "lm/m²", "X", "X"})));
		fieldDefinitions.put("lumen_per_cm2", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_lumen_per_cm2), "lm/cm²", "X * 0.0001", "X / 0.0001"})));
		fieldDefinitions.put("lumen_per_ft2", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_lumen_per_ft2), "lm/ft²", "X * 0.09290304000008", "X / 0.09290304000008"})));
		fieldDefinitions.put("watt_per_cm2", new ArrayList<String>(Arrays.asList(new String[]{getResources().getString(R.string._convert_watt_per_cm2), "W/cm²", "X * 1.464128843338E-7", "X / 1.464128843338E-7"})));
		
		fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
		
		// Sends the tool id, all definitions and the current key list to the edit-fields activity;
		// onActivityResult receives request code 20002 back.
		rootView.findViewById(R.id.btn_editfields).setOnClickListener((View v) -> {
																	   
																	   Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
																	   intent.putExtra("toolId", toolId);
																	   intent.putExtra("toolFieldsObject", fieldDefinitions);
																	   intent.putStringArrayListExtra("toolActiveFields", activeFields);
																	   
																	   startActivityForResult(intent, 20002);
																   });
		
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener( (View v) -> {
																	   shareResult();
																   });
		
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener( (View v) -> {
																	   duplicateTool();
																   });
																	   
		fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
		
		fieldsContainer.setOnViewSwapListener((
		View firstView,
		int firstPosition,
		View secondView,
		int secondPosition) -> {
			
			// The swap positions are mapped to indexes into activeFields. The new order is saved at
			// once, so the next reloadFields keeps it.
			int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
			String temporaryValue = activeFields.get(firstIndex);
			
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, temporaryValue);
			
			// fieldViews has exactly one entry per row, so it is swapped by row position, not by
			// the activeFields indexes.
			Collections.swap(fieldViews, firstPosition, secondPosition);
			Calculator.storage.putStringList(toolId + "_fields", activeFields);
	});
		
		// Called once the container and the swap handler exist.
		reloadFields();
		
		TabPagerAdapter adapter = new TabPagerAdapter();
		
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		
		// Page changes are reported to the host; the cast requires rootView's context to be a
		// Calculator.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override 
			public void onPageScrollStateChanged(int value) {}
			
			@Override
			public void onPageSelected(int value)
			{
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
		});
		
		viewPager.setAdapter(adapter);
		
		WebView webview = (WebView) rootView.findViewById(R.id.tool_description_webview);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient());
		
		// The asset file name is built from the tool's id string.
		webview.loadUrl("file:///android_asset/descriptions/convert_" + "light_illumination" + ".html");
		
		// Download requests from the description open the URL through an ACTION_VIEW intent.
		webview.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
});
		
		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
		
	/**
	 * Two tabs, calculator and description, whose page views already exist inside rootView.
	 */
	class TabPagerAdapter extends PagerAdapter
	{
		/**
		 * Set when the adapter is created, after the fragment is attached, since getResources() is
		 * called here.
		 */
		private String tabTitles[] = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
		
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

		@Override
		public Object instantiateItem(View collection, int position)
		{
			switch (position)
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
		public boolean isViewFromObject(View collection, Object view)
		{
			// Pages are the views themselves, so identity decides the match.
			return(collection == view);
		}
	}
}
