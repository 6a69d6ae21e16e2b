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

/**
 * Converter for magnetic field strength units. Each visible field holds a formula from the hidden
 * base field X, in A/m. X in turn holds one formula per visible field that converts that field
 * back to X.
 */
public class MagneticFieldConverterFragment extends Fragment
{
	/*
	 *
	 * Converter tool for magnetic field strength units
	 * Every field is converted through the hidden base field "X"
	 */

	private View rootView;
	private DragLinearLayout fieldsContainer;

	private ArrayList<EditText> inputFields = new ArrayList<>();
	private ArrayList<View> fieldViews = new ArrayList<>();
	/**
	 * Twenty ids, one per field position. The cap of 20 in both loops keeps fieldIds[i] within
	 * range.
	 */
	private String[] fieldIds = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

	
	// Define the constant tool parameters (id, base field key, and default fields)
	private String toolId = "convert_magnetism_field";
	/**
	 * The base unit. All formulas in fieldDefinitions are relative to it, and its name and unit
	 * label the hidden X field.
	 */
	private String defaultFieldKey = "ampere_per_meter";
	private ArrayList<String> defaultFieldKeys = new ArrayList<>(Arrays.asList("kiloampere_per_meter", "ampere_per_meter", "ampere_turn_per_meter", "oersted"));
	// The active field keys
	private ArrayList<String> selectedFields;
	
	private CalcFieldManager fieldBinder;


	
	// Define the fields attributes (filled in onCreateView)
	// KEY => [0]name, [1]unit, [2]formula from the base field "X", [3]formula to the base field "X"
	private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};

	// Build the calculator record from the active fields and duplicate it
	private void duplicateTool()
	{
		try
		{
			JSONObject calcObject = new JSONObject();
			JSONArray calcArray = new JSONArray();
			int fieldsCount = Math.min(20, selectedFields.size());		// There can be a maximum of 20 fields
			
			// Build the statement in this format: [{key: val, key: val, ...},{...},...] where each field is an object
			String[] fieldsFormulas = new String[selectedFields.size()];
			for(int i=0; i<fieldsCount; i++)
			{
				// Ids stay tied to the list position i, so a skipped key does not shift the ids of
				// the fields after it.
				if(fieldDefinitions.containsKey(selectedFields.get(i)))		// Skip keys without a definition
				{
					ArrayList<String> unitsOption = fieldDefinitions.get(selectedFields.get(i));		// Get this field options from the fields definitions
					
					// Build the field statement
					fieldsFormulas[i] = unitsOption.get(3).replace("X", fieldIds[i]);
					JSONObject fieldObject = new JSONObject();
					fieldObject.put("type", "number");
					fieldObject.put("id", fieldIds[i]);
					fieldObject.put("label", unitsOption.get(0));
					fieldObject.put("units", unitsOption.get(1));
					// The field's own formula reads X. For kiloampere_per_meter, "X * 0.001" turns
					// X = 1000 into 1 kA/m.
					JSONArray sumArray = new JSONArray( new String[]{ unitsOption.get(2) } );			// Create Array with the formula from the base field
					fieldObject.put("formulas", sumArray);
					
					// Add to fields array
					calcArray.put( fieldObject );		// Add the field as an object to the calcArray
				}
			}

			// Add the GROUP BASE field
			if(fieldDefinitions.containsKey(defaultFieldKey))
			{
				ArrayList<String> unitsOption = fieldDefinitions.get(defaultFieldKey);		// Get this field options from the fields definitions
				
				// Build the field statement
				JSONObject fieldObject = new JSONObject();
				fieldObject.put("type", "number");
				fieldObject.put("id", "X");
				fieldObject.put("label", unitsOption.get(0));
				fieldObject.put("units", unitsOption.get(1));

				JSONArray sumArray = new JSONArray( fieldsFormulas );			// Create Array with all formulas
				fieldObject.put("formulas", sumArray);
				fieldObject.put("is_hidden", true);

				// Add to fields array
				calcArray.put( fieldObject );		// Add the field as an object to the calcArray
			}
			calcObject.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());	// Add the title to the statement
			calcObject.put("calculator", calcArray);							// Add the fields array to the statement calculator object
			// A fresh random id is made each time, so duplicating twice yields two separate
			// records.
			calcObject.put("id", UUID.randomUUID().toString() );				// Add a unique ID to the statement
			((Calculator)getActivity()).addCustomCalculator(calcObject.toString());
		}
		catch(Exception e)
		{
			// Any failure while building or adding the record is reported only as a short toast.
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Lines are the title in upper case, a blank line, then "name = value unit" for each visible
	 * field, each line ending in a newline.
	 */
	private void shareResult()	// Share the field values as text
	{
		try
		{
			ArrayList<String> tempResult = new ArrayList<>();
			// Add the Tool Name (toUpperCase)
			tempResult.add( ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			tempResult.add("");		// Add Blank Line

			// Loop all fields (the unit is added only to non-blank values)
			for(View fieldView : fieldViews)
			{
				String fieldVal = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
				String fieldName = ((TextView)fieldView.findViewById(R.id.field_name)).getText().toString();
				// The unit is read back from the input's hint, which rebuildFieldViews sets to the
				// unit label.
				String fieldUnit = ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString();
				// A blank value gets no unit, giving "Name = " rather than a dangling unit.
				tempResult.add( fieldName + " = " + fieldVal + (fieldVal.equals("") ? "" : " " + fieldUnit));
			}

			// Combine all lines
			StringBuilder result = new StringBuilder();
			for(String line : tempResult) result.append(line + "\n");

			// Share the text
			((Calculator)getActivity()).shareText(result.toString());
		}
		catch(Exception e)
		{
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	// Rebuild fields views (on creation and after editing the fields)
	private void rebuildFieldViews()
	{
		fieldsContainer.removeAllViews();
		// Read the stored active fields
		if(Calculator.storage.getStringList(toolId+"_fields").size() == 0)      // No stored active fields
		{
			// Cloned so that later swaps on selectedFields never alter the default list.
			selectedFields = (ArrayList<String>)defaultFieldKeys.clone();       // Use the default fields
		}
		else
		{
			// The stored order decides the field order and so each field's id.
			selectedFields = Calculator.storage.getStringList(toolId + "_fields");
		}

		// Create a new field manager
		Context c = rootView.getContext();
		// A new manager is made on each rebuild, and the listeners and clear button below are
		// bound to this instance.
		if (fieldBinder != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldBinder.inputWatcher);
		}
		fieldBinder = new CalcFieldManager( c );
		inputFields.clear();

		// BUILD ACTIVE FIELDS VIEWS AND FIELD OBJECTS
		int fieldsCount = Math.min(20, selectedFields.size());		// There can be a maximum of 20 fields
		// Filled in the loop and handed to the base field, which is why X is added only after the
		// loop.
		String[] fieldsFormulas = new String[selectedFields.size()];	// Formulas from each field to the base field

		fieldViews = new ArrayList<View>();	// Reset views list (to clear old views)
		for(int i=0; i<fieldsCount; i++)
		{
			if(fieldDefinitions.containsKey(selectedFields.get(i)))		// Skip keys without a definition
			{
				// Get the field constant parameters (name, unit, sumFormula, answerFormula)
				ArrayList<String> unitsOption = fieldDefinitions.get(selectedFields.get(i));
				String fieldId = fieldIds[i];
				String fieldName = unitsOption.get(0);
				String fieldUnit = unitsOption.get(1);
				String fieldSumFormula = unitsOption.get(2);
				String fieldAnswerFormula = unitsOption.get(3).replace("X", fieldId);

				// Build the field view
				View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView)fieldView.findViewById(R.id.field_name)).setText(fieldName);
				((EditText)fieldView.findViewById(R.id.field_input)).setHint(fieldUnit);

				// Add the fieldView and input to inputFields and fieldViews (to read values)
				fieldViews.add(fieldView);
				inputFields.add( (EditText)fieldView.findViewById(R.id.field_input) );
				fieldsContainer.addView(fieldView);

				// Add the formula to the fieldsFormulas array (used by the base field)
				fieldsFormulas[i] = fieldAnswerFormula;

				// Add the ConverterField to the field manager
				fieldBinder.addField( new CalcField(fieldId, (EditText)fieldView.findViewById(R.id.field_input), new String[]{fieldSumFormula}) );
			}
		}

		// Create the GROUP_BASE field object and add it to the field manager
		fieldBinder.addField( new CalcField("X", (EditText)rootView.findViewById(R.id.converter_base_field), fieldsFormulas) );

		// INITIALIZE THE FIELDS LISTENERS/WATCHERS
		for(CalcField f : fieldBinder.getFields())	// Set the longclick, textwatcher and selection listeners
		{
			// This also covers the base field, since it was added to the manager before this loop.
			if(f.isNumber())
			{
				f.getEditText().setOnLongClickListener(fieldBinder.copyListener);			// LongClick for field values copy
				f.getEditText().addTextChangedListener(fieldBinder.inputWatcher);			// RefreshFields on textChange
				f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);			// EditTexts will show and hide the mathKeypad on focusChange
				if(f.hasUnits()) f.getUnitSpinner().setOnItemSelectedListener(fieldBinder.unitSelectedListener);	// Update fields onUnitChange
			}
			else if( f.isChoice() )		// ChoiceSpinners
			{
				f.getChoiceSpinner().setOnItemSelectedListener(fieldBinder.choiceSelectedListener);
			}
		}
		// Make each field view draggable (the view itself is the drag handle)
		for(int i=0; i<fieldsContainer.getChildCount(); i++)
		{
			final View dView = fieldsContainer.getChildAt(i);
			// Rebuilt views are new children, so dragging must be enabled again on each rebuild.
			fieldsContainer.setViewDraggable(dView, dView);
		}

		// Set ToolReset listeners
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldBinder.clearListener);				// ToolBar Clear Button

		// Runs only after every field and listener is in place, so values are recomputed across
		// the whole new set.
		fieldBinder.refresh("");			// Refresh fields (update views values)
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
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

		// Edit Fields
		if(requestCode == 20002)			// Edit Fields request code
		{
			// Same request code the edit-fields button uses. rebuildFieldViews reads the active
			// list from storage again.
			rebuildFieldViews();	// Rebuild new fields views
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout
		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
		KeypadController.hideKeypad();														// Hide keypad on open

		// Fill the fields definitions
		fieldDefinitions.put("kiloampere_per_meter",		new ArrayList<String>( Arrays.asList(getResources().getString(R.string._convert_kiloampere_per_meter), "kA/m", "X * 0.001", "X / 0.001")));
		fieldDefinitions.put("ampere_per_meter",			new ArrayList<String>( Arrays.asList(getResources().getString(R.string._convert_ampere_per_meter), "A/m", "X", "X")));
		// Ampere-turn per metre equals A/m, so both formulas are the identity.
		fieldDefinitions.put("ampere_turn_per_meter",		new ArrayList<String>( Arrays.asList(getResources().getString(R.string._convert_ampere_turn_per_meter), "AT/m", "X", "X")));
		// 0.01256637061436 is 4π/1000, so 1 Oe ≈ 79.577 A/m and 79.577 × 0.01256637 ≈ 1.
		fieldDefinitions.put("oersted",						new ArrayList<String>( Arrays.asList(getResources().getString(R.string._convert_oersted), "Oe", "X * 0.01256637061436", "X / 0.01256637061436")));

		// Fields container
		fieldsContainer = (DragLinearLayout)rootView.findViewById(R.id.converter_fields_container);

		// Add EditFields Button (Customize Fields)
		rootView.findViewById(R.id.btn_editfields).setOnClickListener((View v) -> 
		{
			Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
			intent.putExtra("toolId", toolId);
			intent.putExtra("toolFieldsObject", fieldDefinitions);
			intent.putStringArrayListExtra("toolActiveFields", selectedFields);
			// Request code 20002 is matched in j0 to rebuild the fields.
			startActivityForResult(intent, 20002);
		});
		// Add ShareResult Button
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View v) -> { shareResult(); });
		// Add DuplicateResult Button
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View v) -> { duplicateTool();	});

		// Set the scroll view that scrolls while dragging fields
		fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));

		// Add Drag OnViewSwap Listener to the fieldsContainer
		fieldsContainer.setOnViewSwapListener((View fDraggedView, int fOldIndex, View fDroppedView, int fNewIndex) ->
		{
			// Swap the two values on selectedFields list
			int firstIndex = DragLinearLayout.rowIndex(selectedFields, fieldDefinitions, fOldIndex);
			int secondIndex = DragLinearLayout.rowIndex(selectedFields, fieldDefinitions, fNewIndex);
			String tempStr = selectedFields.get(firstIndex);
			// Only these two positions swap. The new order is saved so the next rebuild keeps it.
			selectedFields.set(firstIndex, selectedFields.get(secondIndex));
			selectedFields.set(secondIndex, tempStr);
			Collections.swap(fieldViews, fOldIndex, fNewIndex);
			// Store the new fields order
			Calculator.storage.putStringList(toolId + "_fields", selectedFields);
		});

		// Update the active fields views
		rebuildFieldViews();
		
		// ------------------------------------------------------ SET UP THE VIEW PAGER ------------------------------------------------------------
		ToolPagerAdapter adapterViewPager = new ToolPagerAdapter();
		ViewPager vpPager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
		// Every scroll state change is reported to the hosting Calculator. The other two callbacks
		// do nothing.
		vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
			@Override
			public void onPageScrollStateChanged(int position){}
			@Override
			public void onPageSelected(int state)
			{
				((Calculator)rootView.getContext()).onToolPageChanged();
			}
		});
		vpPager.setAdapter(adapterViewPager);

		// For Description WebView
		WebView myWebView = (WebView)rootView.findViewById(R.id.tool_description_webview);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setDisplayZoomControls(false);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.setWebViewClient(new WebViewClient());
		// The description page is a bundled asset named after toolId.
		myWebView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
		myWebView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) ->
		{
			// Downloads started from the description page are handed to an external viewer through
			// ACTION_VIEW.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		});

		
		return rootView;	// Return the updated rootView to be presented
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}


	/**
	 * Adapter over the two pages that already exist in the layout. i returns those views rather
	 * than creating new ones.
	 */
	class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter
	{
		@Override
		public int getCount() { return tabTitles.length; }
		@Override
		public boolean isViewFromObject(View view, Object object) { return (view == object); }
		@Override
		public CharSequence getPageTitle(int position) { return tabTitles[position]; }
		private String[] tabTitles = { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};


		@Override
		public Object instantiateItem(View container, int position)
		{
			switch (position)
			{
				// #1 Calculator
				case 0:
					return rootView.findViewById(R.id.tool_viewpager_1);
				// #2 Description
				case 1:
					return rootView.findViewById(R.id.tool_viewpager_2);
				default:
					// Only two pages exist, matching the two tabTitles.
					throw new RuntimeException("Invalid Tab Position");
			}
		}

	}
}
