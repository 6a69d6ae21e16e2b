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

public class ThermalConductivityConverterFragment extends Fragment {

	// MAIN VIEW
	private View rootView;

	// LIST OF FIELDS, Lightweight Calculator Engine
	private CalcFieldManager fieldList;

	// LIST OF FIELD VIEWS REGARDLESS OF WHETHER THEY ARE ON THE SCREEN OR NOT
	private ArrayList<View> fieldViews = new ArrayList<>();

	// LIST OF FIELD INPUTS REGARDLESS OF WHETHER THEY ARE ON THE SCREEN OR NOT
	private ArrayList<EditText> fieldInputs = new ArrayList<>();

	// CONTAINER FOR FIELDS
	private DragLinearLayout fieldsContainer;

	// A LIST OF THE FIELDS CURRENTLY EXISTING ON THE SCREEN: USING VAR NAMES
	private ArrayList<String> activeFields;

	// VARIABLE NAMES POOL
	private String[] variableNames = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

	/** COMBINED FIELDS POOL
	 * [ROW_IDENTIFIER] -> NAME, UNITS, FORMULA FROM TOP, FORMULA FROM BASE
	 * The index of the field in the active list selects the corresponding variable name from variableNames.
	 * '"X"' denotes the location of the base field.
	 */
	@SuppressWarnings("serial")
	private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};

	/** TOOL ID: ALSO NAMES THE DESCRIPTION FILE IN /assets/descriptions/
	 */
	private String toolId = "convert_heat_conductivity";

	// BASE FIELD UNIT
	private String defaultUnitKey = "watt_per_meter_per_K";

	// AN ARRAYLIST OF DEFAULT FIELDS TO INITIATE WITH
	private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
            "watt_per_meter_per_K",
            "watt_per_centimeter_per_C",
            "kilowatt_per_meter_per_K",
            "calorie_it_per_second_per_cm_per_C",
            "calorie_th_per_second_per_cm_per_C",
            "kilocalorie_it_per_hour_per_meter_per_C",
            "kilocalorie_th_per_hour_per_meter_per_C",
            "btu_it_foot_per_hour_per_foot2_per_F",
            "btu_th_foot_per_hour_per_foot2_per_F",
            "btu_it_inch_per_hour_per_foot2_per_F",
            "btu_th_inch_per_hour_per_foot2_per_F"
	));
	//////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////
	// BUILT-IN METHODS

	// INTENT RECEIVER
	@Override
	public void onActivityResult(int rc, int rq, Intent ii) {
		super.onActivityResult(rc, rq, ii);

		// rc carries the request code sent at 158. The result code rq is not checked, so the tool
		// reloads however the editor closes.
		if (rc == 20002) {

			// RELOAD THE ENTIRE TOOL
			reloadFields();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to
		// container.
		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        // HIDE KEYPAD
        KeypadController.hideKeypad();

		////////////// RUN ONCE AND GENERATE FIELD(S)
		// W/m/K -> WATTS PER METER PER KELVIN
		fieldDefinitions.put("watt_per_meter_per_K", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_watt_per_meter_per_K), "W/m/K", "X", "X")));

		// W/cm/°C -> WATTS PER CENTIMETER PER DEGREE CELSIUS
		fieldDefinitions.put("watt_per_centimeter_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_watt_per_centimeter_per_C), "W/cm/\u00b0C", "X * 0.01", "X / 0.01")));

		// kW/m/K -> KILOWATTS PER METER PER KELVIN
		fieldDefinitions.put("kilowatt_per_meter_per_K", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilowatt_per_meter_per_K), "kW/m/K", "X * 0.001", "X / 0.001")));

		// cal/s/cm/°C -> CALORIES (IT) PER SECOND PER CENTIMETER PER DEGREE CELSIUS
		fieldDefinitions.put("calorie_it_per_second_per_cm_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_calorie_it_per_second_per_cm_per_C), "cal/s/cm/\u00b0C", "X * 0.00238845896627", "X / 0.00238845896627")));

		// cal/s/cm/°C -> CALORIES (TH) PER SECOND PER CENTIMETER PER DEGREE CELSIUS
		fieldDefinitions.put("calorie_th_per_second_per_cm_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_calorie_th_per_second_per_cm_per_C), "cal/s/cm/\u00b0C", "X * 0.00239005736138", "X / 0.00239005736138")));

		// kcal/h/m/°C -> KILOCALORIES (IT) PER HOUR PER METER PER DEGREE CELSIUS
		fieldDefinitions.put("kilocalorie_it_per_hour_per_meter_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilocalorie_it_per_hour_per_meter_per_C), "kcal/h/m/\u00b0C", "X * 0.859845227859", "X / 0.859845227859")));

		// kcal/h/m/°C -> KILOCALORIES (TH) PER HOUR PER METER PER DEGREE CELSIUS
		fieldDefinitions.put("kilocalorie_th_per_hour_per_meter_per_C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilocalorie_th_per_hour_per_meter_per_C), "kcal/h/m/\u00b0C", "X * 0.860420650096", "X / 0.860420650096")));

		// Btu•ft/h/°F -> BTU (IT) FOOT PER HOUR PER FOOT-SQUARED PER DEGREE FAHRENHEIT
		fieldDefinitions.put("btu_it_foot_per_hour_per_foot2_per_F", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_it_foot_per_hour_per_foot2_per_F), "Btu\u2022ft/h/\u00b0F", "X * 0.577789316543", "X / 0.577789316543")));

		// Btu•ft/h/°F -> BTU (TH) FOOT PER HOUR PER FOOT-SQUARED PER DEGREE FAHRENHEIT
		fieldDefinitions.put("btu_th_foot_per_hour_per_foot2_per_F", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_th_foot_per_hour_per_foot2_per_F), "Btu\u2022ft/h/\u00b0F", "X * 0.578175982434", "X / 0.578175982434")));

		// Btu•in/h/°F -> BTU (IT) INCH PER HOUR PER FOOT-SQUARED PER DEGREE FAHRENHEIT
		fieldDefinitions.put("btu_it_inch_per_hour_per_foot2_per_F", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_it_inch_per_hour_per_foot2_per_F), "Btu\u2022in/h/\u00b0F", "X * 6.93347179852", "X / 6.93347179852")));

		// Btu•in/h/°F -> BTU (TH) INCH PER HOUR PER FOOT-SQUARED PER DEGREE FAHRENHEIT
		fieldDefinitions.put("btu_th_inch_per_hour_per_foot2_per_F", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_btu_th_inch_per_hour_per_foot2_per_F), "Btu\u2022in/h/\u00b0F", "X * 6.9381117892", "X / 6.9381117892")));
		////////////// RUN ONCE AND GENERATE FIELD(S)

		// FIELDS CONTAINER
		fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

		// TOP BAR BUTTONS
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(
				v->{
					// OPEN FIELD EDITOR, FIELDS ARE RELOADED ON RESULT
					Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
					intent.putExtra("toolId", toolId);
					// The whole map is sent, including units that are not on screen.
					intent.putExtra("toolFieldsObject", fieldDefinitions);
					// The editor gets the current order. On return, reloadFields reads the order
					// from storage under toolId + "_fields", not from the result intent.
					intent.putStringArrayListExtra("toolActiveFields", activeFields);
					startActivityForResult(intent, 20002);
				}
		);
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v-> shareResult());
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v->duplicateTool());

		// FIELD DRAG CLASS SCROLL VIEW
		fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
		fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {

			// SWITCH THEM AROUND
			int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
			String varTemp = activeFields.get(firstIndex);
			// Swap positions are container indices; rowIndex maps them to activeFields. Letters are given out by
			// position on the next reload, so a swap also changes which letter each unit gets.
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, varTemp);

			Collections.swap(fieldViews, firstPosition, secondPosition);
			// SAVE NEW SEQUENCE
			Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

		// LOAD FIELDS
		reloadFields();

		// LOAD DESCRIPTION
		ToolPagerAdapter adapter = new ToolPagerAdapter();
		//attach adapter to viewpager
		ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// This assumes the host activity is Calculator; any other host makes the cast throw.
			@Override
			public void onPageSelected(int position) {
				((Calculator)rootView.getContext()).onToolPageChanged();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setAdapter(adapter);

		// ACCESS GLOBAL WEB VIEW
		WebView GlobalWebView = rootView.findViewById(R.id.tool_description_webview);
		GlobalWebView.getSettings().setBuiltInZoomControls(true);
		GlobalWebView.getSettings().setDisplayZoomControls(false);
		GlobalWebView.getSettings().setJavaScriptEnabled(true);
		GlobalWebView.setWebChromeClient(new WebChromeClient());
		// With a client set, links open inside this WebView instead of being handed to a browser.
		GlobalWebView.setWebViewClient(new WebViewClient());

		// LOAD FILE
		GlobalWebView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");

		// ALLOW DOWNLOADING OF FILES
		GlobalWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			// Downloads are passed to whichever app handles the URL through ACTION_VIEW.
			Intent webintent = new Intent(Intent.ACTION_VIEW);
			webintent.setData(Uri.parse(url));
			startActivity(webintent);
		});

		return rootView;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    /** TOOL DESCRIPTION ADAPTER
     */
    // PAGER ADAPTER
    class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /////////////////////////////////////////////
        ///// CLASS DATA

        private String[] tabTitles = {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        /////////////////////////////////////////////
        ///// CLASS IMPLEMENTATION

        @Override
        public int getCount() {
            // The page count follows tabTitles and must match the cases handled in
            // instantiateItem.
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view;

            switch (position){
                case 0:
                    // Both pages are views already present in the inflated layout. Nothing is
                    // inflated or added to container here, and isViewFromObject relies on the view
                    // itself being returned.
                    view = rootView.findViewById(R.id.tool_viewpager_1);
                    break;

                case 1:
                    view = rootView.findViewById(R.id.tool_viewpager_2);
                    break;

                default:
                    // Any position past the two titled pages is rejected.
                    throw new RuntimeException("Invalid Tab Position");
            }

            return view;
        }
    }

	/**LOAD ONE/MANY FIELDS TO FRAGMENT
	 */
	private void reloadFields() {

		// REMOVE CURRENT GROUP OF FIELDS
		fieldsContainer.removeAllViews();

		// LOAD NEW SEQUENCE
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {

			// USE DEFAULT IF EMPTY
			activeFields = (ArrayList<String>) defaultFields.clone();

		} else {

			// LOAD DIRECTLY
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}

		// CREATE FIELD MANAGER
		if (fieldList != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldList.inputWatcher);
		}
		fieldList = new CalcFieldManager(rootView.getContext());
		fieldInputs.clear();

		// DEFINE FIELD GENERIC(S)
		String varX = "";
		String varNm = "";
		String varNmUnits = "";
		String formulaFrTop = "";
		String formulaFrBase = "";

		////////////////////////////////////////////////////////////////////////////////
		// CREATE PROCESSING ARRAY FOR THE BASE FIELD
		String[] activeFormulaParserBase = new String[activeFields.size()];
		//////////////////////////////////////////////////////////////////////////////

		// PROCESS FIELDS FROM PREFERENCE DATA
		fieldViews = new ArrayList<>();
		// The cap of 20 matches the size of variableNames, so variableNames[i] never runs past its
		// end. A key missing from fieldDefinitions is skipped but still uses up its index, so that
		// slot of activeFormulaParserBase stays null and its letter goes unused.
		for(int i = 0; i < Math.min(20, activeFields.size()); i++) {

			// IDENTIFY FIELD
			String thisField = activeFields.get(i);

			// ENSURE FIELD EXISTS IN POOL
			if (fieldDefinitions.containsKey(thisField)){

				// RETRIEVE COMBINED ARRAY
				ArrayList<String> thisDefinition = fieldDefinitions.get(thisField);

				// USE INDEX TO PICK VARIABLE NAME VALUE FROM ARRAY
				varX = variableNames[i];

				// DESTRUCTURE FIELD DEFINITION
				varNm = thisDefinition.get(0);
				// Definition layout: 0 is the name, 1 is the units shown as the input hint, 2
				// computes this field from X, and 3 computes X from this field.
				varNmUnits = thisDefinition.get(1);
				formulaFrTop = thisDefinition.get(2);
				// Only the base formula is rewritten: each X becomes this field's own letter, so
				// the hidden base field reads every field. Example at index 1 (B): "X / 0.01"
				// becomes "B / 0.01", so 0.5 in B gives 50 in X, and the top formula "X * 0.01"
				// turns 50 back into 0.5. Formulas must hold no other capital X, since replace
				// changes every one.
				formulaFrBase = thisDefinition.get(3).replace("X", varX);

				// ADD THE FIELD
				////////////////////////////////////////////////////////

				// NOW ADD THE BUSINESS END
				View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);

				// UPDATE FORMS ACCORDINGLY
				((TextView)fieldView.findViewById(R.id.field_name)).setText(varNm);
				((EditText)fieldView.findViewById(R.id.field_input)).setHint(varNmUnits);

				// ADD TO STORE OF FIELD VIEWS
				fieldViews.add(fieldView);

				// ADD TO STORE OF FIELD INPUTS
				fieldInputs.add((EditText) fieldView.findViewById(R.id.field_input));

				// ADD THE FIELD INTO THE FIELD CONTAINER
				fieldsContainer.addView(fieldView);

				////////////////////////////////////////////////////////

				// APPEND CURRENT STRING TO THE BASE PROCESSING ARRAY
				activeFormulaParserBase[i] = formulaFrBase;

				// ALSO ADD THE FIELD INTO THE PARSER
				fieldList.addField(new CalcField(varX, ((EditText) fieldView.findViewById(R.id.field_input)), new String[]{formulaFrTop}));
			}

		}

		// USE BASE FIELD TO CONTROL
		// MAIN FIELD
		fieldList.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), activeFormulaParserBase));


		////////////////////////////////////////////////////////
		// ADD LISTENERS TO FIELDS
		for (CalcField field : fieldList.getFields()) {

			// SORT
			if (field.isNumber()){

				// COPY
				field.getEditText().setOnLongClickListener(fieldList.copyListener);

				// STATUS CHECK
				field.getEditText().addTextChangedListener(fieldList.inputWatcher);

				// FOCUS CHECK
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

				// LISTEN IF APPLICABLE
				if (field.hasUnits()){
					// Only fields with units have a unit spinner to listen to.
					field.getUnitSpinner().setOnItemSelectedListener(fieldList.unitSelectedListener);
				}
			}

			// REBUILD IF HAS CHOICE
			else if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(fieldList.choiceSelectedListener);
			}
		}

		////////////////////////////////////////////////////////
		// ALLOW REORGANIZING THE FIELDS
		for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
			View child = fieldsContainer.getChildAt(i);
			// Each row serves as its own drag handle.
			fieldsContainer.setViewDraggable(child, child);
		}

		////////////////////////////////////////////////////////
		// CLEAR BUTTON
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldList.clearListener);

		////////////////////////////////////////////////////////
		// UPDATE RESULTS
		fieldList.refresh("");

	}
	// *********************************************************

	///////////////////////////////////////////////////////////////////////
	// TOP BAR OPTIONS
	private void duplicateTool() {

		// Any failure, whether from JSON, a missing title view or the casts, ends in a short
		// toast, and nothing is imported.
		try {
			// CREATE OBJECT
			JSONObject duplicateToolObj = new JSONObject();

			// TOOL CALCULATOR CONTENT
			JSONArray duplicateToolCalcBlankContent = new JSONArray();

			// CREATE EXTRA ARRAY TO CAPTURE FORMULA
			String[] varFormulaFromBase = new String[activeFields.size()];

			// ADD ALL THE BLANKS
			for (int i = 0; i < Math.min(20, activeFields.size()); i++) {

				// IDENTIFY FIELD
				String thisField = activeFields.get(i);

				// ENSURE FIELD EXISTS IN POOL
				if (fieldDefinitions.containsKey(thisField)) {

					// RETRIEVE COMBINED ARRAY
					ArrayList<String> thisDefinition = fieldDefinitions.get(thisField);

					// CREATE THE FORMULA
					varFormulaFromBase[i] = thisDefinition.get(3).replace("X", variableNames[i]);

					// ADD ORDINARY FIELDS
					JSONObject thisBlankField = new JSONObject();
					thisBlankField.put("type", "number");
					// This is the same letter reloadFields assigns at index i, so the copied
					// formulas still refer to the right fields.
					thisBlankField.put("id", variableNames[i]);
					thisBlankField.put("label", thisDefinition.get(0));
					thisBlankField.put("units", thisDefinition.get(1));

					// ADD THE FORMULA
					String[] varPairedFormula = {
							thisDefinition.get(2)
					};
					// Visible fields compute from X with the top formula, as the CalcFields built
					// in reloadFields do.
					thisBlankField.put("formulas", new JSONArray(varPairedFormula));

					// REGISTER IN TOOL
					duplicateToolCalcBlankContent.put(thisBlankField);
				}
			}

			// ADD THE BASE FIELD
			if (fieldDefinitions.containsKey(defaultUnitKey)) {

				// RETRIEVE THIS FIELD
				ArrayList<String> thisDefinition = fieldDefinitions.get(defaultUnitKey);

				// ADD MAIN FIELD FIELDS (HIDDEN)
				JSONObject mainFieldBlankObj = new JSONObject();
				mainFieldBlankObj.put("type", "number");
				// The base unit is exported as the hidden X field, whose formulas are the
				// rewritten base formulas collected above. It is left out entirely if
				// defaultUnitKey has no definition.
				mainFieldBlankObj.put("id", "X");
				mainFieldBlankObj.put("label", thisDefinition.get(0));
				mainFieldBlankObj.put("units", thisDefinition.get(1));

				// ADD THE MAIN FIELD FORMULA
				mainFieldBlankObj.put("formulas", new JSONArray(varFormulaFromBase));

				// SET THIS FIELD TO HIDDEN
				mainFieldBlankObj.put("is_hidden", true);

				// ADD TO DUPLICATE
				duplicateToolCalcBlankContent.put(mainFieldBlankObj);
			}

			// TOOL TITLE
			TextView foundToolCurrTitle = getActivity().findViewById(R.id.navbar_default_title);

			// PACKAGE TOOL
			duplicateToolObj.put("title", foundToolCurrTitle.getText().toString());
			duplicateToolObj.put("calculator", duplicateToolCalcBlankContent);
			// Each duplicate gets a fresh random id.
			duplicateToolObj.put("id", UUID.randomUUID().toString());

			// OPEN NEW ACTIVITY
			((Calculator)getActivity()).addCustomCalculator(duplicateToolObj.toString());
		}
		catch (Exception e){

			// SINISTER
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareResult() {
		try {
			// FIELDS PLAIN TEXT LIST
			ArrayList<String> fieldsPlain = new ArrayList<>();

			// ADD TOOL NAME TO LIST
			TextView foundToolCurrTitle = getActivity().findViewById(R.id.navbar_default_title);
			// The uppercased title heads the text, followed by one blank line.
			fieldsPlain.add(foundToolCurrTitle.getText().toString().toUpperCase());

			// SPACE
			fieldsPlain.add("");

			// BEGIN MERGE IN ALL FIELDS
			for (View editfieldBlock : fieldViews) {

				// FIELD VALUE
				String fieldVal = ((EditText) editfieldBlock.findViewById(R.id.field_input)).getText().toString();
				String fieldName = ((TextView) editfieldBlock.findViewById(R.id.field_name)).getText().toString();
				// Units are read back from the input hint set in reloadFields. An empty value is
				// shared as "Name = " with no units.
				String fieldUnits = ((EditText) editfieldBlock.findViewById(R.id.field_input)).getHint().toString();

				// ADD EXTENSION
				fieldName += " = " + fieldVal + (fieldVal.equals("") ? "" : " " + fieldUnits);

				// ADD NEW LINE
				fieldsPlain.add(fieldName);
			}

			// INCORPORATE WHOLE SHEET
			StringBuilder mergedFields = new StringBuilder();

			// CYCLE
			for (String f : fieldsPlain) {
				// Every line, including the last, ends with a newline.
				mergedFields.append(f).append("\n");
			}

			// SEND SHAREABLE SUMMARY
			((Calculator) getActivity()).shareText(mergedFields.toString());

		} catch (Exception e) {

			// SINISTER
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	///////////////////////////////////////////////////////////////////////
}
