/*
 * Shows a converter between energy per mass and its reciprocal, mass per energy, on one ViewPager
 * page, with a bundled HTML description on the other. onCreateView fills fieldDefinitions, wires
 * the buttons and the drag-swap listener, then calls rebuildFields. rebuildFields reads the unit
 * order from Calculator.storage and registers one CalcField per unit, plus a hidden base field X
 * in joules per kilogram, with a new CalcFieldManager. Each unit field is computed from X, and X
 * is computed back from any unit field, so every conversion passes through the base. activeFields
 * is the shared order: dragging swaps and saves it, and duplicateTool reads it.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class FuelEfficiencyMassConverterFragment extends Fragment {


	// MAIN VARIABLES
	private View rootView;
	
	/**
	 * Rebuilt on every rebuildFields call; the previous instance is kept only long enough to
	 * detach its input watcher from the base field.
	 */
	private CalcFieldManager fieldController;
    /**
     * Cleared and refilled alongside fieldViews during each rebuild, one entry per visible unit
     * input.
     */
    private ArrayList<EditText> inputEditTexts = new ArrayList<EditText>();
	private ArrayList<View> fieldViews = new ArrayList<View>();
    /**
     * Assigned in onCreateView before rebuildFields runs, because both rebuildFields and the swap
     * listener depend on it.
     */
    private DragLinearLayout fieldsContainer;
	
    // DATA CONTAINERS
	private String[] fieldLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Maps each unit key to four strings: the label, the unit suffix shown as the input hint, the
     * formula that computes the unit from base X, and the back-formula that computes X from the
     * unit. In the back-formula, X is a placeholder for the field's letter. The map is filled in
     * onCreateView because the labels come from resources.
     */
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {
    };
	/**
	 * Prefix of the storage key toolId + "_fields" that holds the saved field order; it is also
	 * the id sent to the field editor.
	 */
	private String toolId = "convert_heat_fuelefficiencymass";
	/**
	 * Names the definition whose label and units describe the hidden X field in duplicateTool;
	 * both of its formulas are plain "X", so X is measured in joules per kilogram.
	 */
	private String baseFieldKey = "joule_per_kilogram";
	/**
	 * Used whenever the stored list is empty; rebuildFields clones it, so later swaps never alter
	 * this default.
	 */
	private ArrayList<String> defaultFieldKeys = new ArrayList<String>(Arrays.asList("joule_per_kilogram", "kilojoule_per_kilogram", "calorie_it_per_gram", "calorie_th_per_gram", "btu_it_per_pound", "btu_th_per_pound", "kilogram_per_joule", "kilogram_per_kilojoule", "gram_per_calorie_it", "gram_per_calorie_th", "pound_per_btu_it", "pound_per_btu_th", "pound_per_horsepower_per_hour", "gram_per_kilowatt_per_hour"));
    /**
     * Ordered unit keys currently shown; the key at index i uses fieldLetters[i] as its formula
     * id, so a reorder changes the letters after the next rebuild.
     */
    private ArrayList<String> activeFields;
	
	// METHODS
	private void duplicateTool() {

        // Serializes the converter as a custom calculator in JSON. It writes one visible number
        // field per defined active unit, then a hidden X field whose formula list rebuilds X from
        // each of them. Any exception, such as a missing title view or a host that is not a
        // Calculator, ends in an "Error!" toast and nothing is added.
        try {

            // NEW TOOL OBJECT
            JSONObject jsonToolObject = new JSONObject();
            JSONArray jsonArrayFieldList = new JSONArray();

            // Sized to the whole list but filled only at indexes below 20 whose key is defined, so
            // index i ties a field's letter to its back-formula.
            String[] ffFormulas = new String[activeFields.size()];

            // GENERATE FIELD JSON ARRAY
            for (int i=0; i < Math.min(20, activeFields.size()); i++) {

                if (fieldDefinitions.containsKey(activeFields.get(i))) {

                    ArrayList<String> fieldData = fieldDefinitions.get(activeFields.get(i));

                    // Each "X" in the back-formula becomes this field's letter; for
                    // kilojoule_per_kilogram at index 1, "X * 1000" becomes "B * 1000", letting X
                    // be computed from field B.
                    ffFormulas[i] = fieldData.get(3).replace("X", fieldLetters[i]);

                    JSONObject jsonFieldObject = new JSONObject();
                    jsonFieldObject.put("type", "number");
                    jsonFieldObject.put("id", fieldLetters[i]);
                    jsonFieldObject.put("label", fieldData.get(0));
                    jsonFieldObject.put("units", fieldData.get(1));
                    // A visible field carries a single formula, which computes its value from X.
                    JSONArray jsonFieldFormulas = new JSONArray(new String[] {fieldData.get(2)});
                    jsonFieldObject.put("formulas", jsonFieldFormulas);

                    jsonArrayFieldList.put(jsonFieldObject);

                }

            }

            // ADD BASE FIELD
            if (fieldDefinitions.containsKey(baseFieldKey)) {

                ArrayList<String> fieldData = fieldDefinitions.get(baseFieldKey);

                JSONObject jsonFieldObject = new JSONObject();
                jsonFieldObject.put("type", "number");
                jsonFieldObject.put("id", "X");
                jsonFieldObject.put("label", fieldData.get(0));
                jsonFieldObject.put("units", fieldData.get(1));
                // X gets the whole array of back-formulas, one per visible field, so editing any
                // field in the copy can drive X.
                JSONArray jsonFieldFormulas = new JSONArray(ffFormulas);
                jsonFieldObject.put("formulas", jsonFieldFormulas);
                // Flags X as hidden in the copy, so only the chosen units appear as fields.
                jsonFieldObject.put("is_hidden", true);

                jsonArrayFieldList.put(jsonFieldObject);

            }

            // CREATE TOOL OBJECT
            jsonToolObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            jsonToolObject.put("calculator", jsonArrayFieldList);
            // A random UUID gives each duplicate its own id, so duplicating twice yields two
            // separate calculators.
            jsonToolObject.put("id", UUID.randomUUID().toString());

            // PASS TOOL OBJECT TO ACTIVITY
            ((Calculator) getActivity()).addCustomCalculator(jsonToolObject.toString());

        } catch (Exception e) {

            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();

        }

	}
	/**
	 * Builds plain text: the title in upper case, a blank line, then one "label = value unit" row
	 * per field view in displayed order. An empty value drops the unit and gives "label = ". Every
	 * row, including the last, ends in a newline. Any failure shows an "Error!" toast instead of
	 * sharing.
	 */
	private void shareResult() {

		try {

			// SHARE RESULT
			ArrayList<String> shareResult = new ArrayList<String>();
			shareResult.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			shareResult.add("");

			for (View field : fieldViews) {

                String fieldResultText = ((EditText) field.findViewById(R.id.field_input)).getText().toString();

				// The unit text is read back from the input's hint, where rebuildFields stored it.
				shareResult.add(((TextView) field.findViewById(R.id.field_name)).getText().toString()
                    + " = " + fieldResultText 
                    + (fieldResultText.equals("") ? "" : " " + ((EditText) field.findViewById(R.id.field_input)).getHint().toString()));

			}

            StringBuilder shareResultText = new StringBuilder();

            for(String rowText : shareResult) {
                shareResultText.append(rowText);
                shareResultText.append("\n");
            }
			
			((Calculator) getActivity()).shareText(shareResultText.toString());

		} catch (Exception e) {

			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();

		}

	}
	
	/**
	 * Tears down and recreates every unit field from the stored order. It must run after
	 * fieldDefinitions and fieldsContainer are set; it is called once from onCreateView and again
	 * when the field editor returns.
	 */
	private void rebuildFields() {

		// REMOVE
		fieldsContainer.removeAllViews();
		
		// CHECK IF FIELDS ARE SET
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {

            // ADD DEFAULT KEYS TO ACTIVE FIELD LIST
			activeFields = (ArrayList<String>) defaultFieldKeys.clone();
			
		} else {
			
			// A stored list replaces the default entirely; its keys are matched against
			// fieldDefinitions below, and keys with no definition are skipped.
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
			
		}
			
		// The base field view survives rebuilds, so the old manager's watcher is removed first;
		// otherwise the discarded manager would keep receiving edits to X.
		if (fieldController != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
		}
		fieldController = new CalcFieldManager(rootView.getContext());
		inputEditTexts.clear();
		
		// Indexed like activeFields, so entries for skipped keys or keys beyond 20 stay null.
		String[] ffFormulas = new String[activeFields.size()];
		fieldViews = new ArrayList<View>();
			
		// GENERATE FIELDS
		for (int i=0; i < Math.min(20, activeFields.size()); i++) {
			
			// The cap of 20 matches the length of fieldLetters and keeps fieldLetters[i] in range;
			// letters follow list position, so a skipped key leaves its letter unused.
			if (fieldDefinitions.containsKey(activeFields.get(i))) {

                ArrayList<String> fieldData = fieldDefinitions.get(activeFields.get(i));

                String fieldId = fieldLetters[i];
                String fieldName = fieldData.get(0);
                String fieldUnit = fieldData.get(1);
                String fieldFormula1 = fieldData.get(2);
                // Every occurrence of X is replaced, so "1 / X" at index 6 becomes "1 / H",
                // because fieldLetters has no "E".
                String fieldFormula2 = fieldData.get(3).replace("X", fieldId);
						
                // CREATE FIELD VIEW
                View fieldHTextView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				
                ((TextView) fieldHTextView.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) fieldHTextView.findViewById(R.id.field_input)).setHint(fieldUnit);
				fieldViews.add(fieldHTextView);
                inputEditTexts.add(((EditText) fieldHTextView.findViewById(R.id.field_input)));
						
				// ADD FIELD TO LAYOUT
				fieldsContainer.addView(fieldHTextView);
						
                ffFormulas[i] = fieldFormula2;
                // Registers the visible field under its letter with its single formula from X; for
                // calorie_it_per_gram that formula is "X / 4186.8", so X = 4186.8 shows as 1.
                fieldController.addField(new CalcField(fieldId, ((EditText) fieldHTextView.findViewById(R.id.field_input)), new String[] {fieldFormula1}));

			}
					
		}

        // X is added last, after all the letters exist, carrying every back-formula so that a
        // change in any unit field can recompute X.
        fieldController.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), ffFormulas));

		// INITIALISE FIELDS
		ArrayList<CalcField> calculationFields = fieldController.getFields();
				
		for (CalcField field : calculationFields) {
					
			// Number fields get copy on long press, the shared input watcher and the keypad focus
			// listener; a number field that is also a choice gets the choice listener as well.
			if (field.isNumber()) {
						
				field.getEditText().setOnLongClickListener(fieldController.copyListener);
				field.getEditText().addTextChangedListener(fieldController.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.isChoice()) {

						field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);

				}
						
			} else if (field.hasUnits()) {

						// Fields that are not numbers but have units get the unit spinner
						// listener; all other fields get no listener here.
						field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);

			}
					
		}
				
		// MAKE FIELDS DRAGGABLE
		for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
					
			View fieldView = fieldsContainer.getChildAt(i);
					
			// Passing the row as its own handle lets a drag start anywhere on the row.
			fieldsContainer.setViewDraggable(fieldView, fieldView);
	
		}
				
		// CLEAR ICON
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);
				
		// CALCULATE
		fieldController.refresh("");
		
	}
	
	// OVERRIDE FUNCTIONS
	@Override
	public void onActivityResult(int f_request, int f_result_code, Intent data) {
	
		super.onActivityResult(f_request, f_result_code, data);
		
		// REBUILD FIELDS AFTER EDITING
		if (f_request == 20002) {

            // 20002 is the request code used to launch Converter_Variables; the stored order is
            // re-read whatever the result code.
            rebuildFields();

		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		// The layout supplies everything looked up below: the field container and its scroll view,
		// the base field, the three buttons, both pager pages and the description WebView.
		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

        // HIDE KEYPAD
        KeypadController.hideKeypad();

        // INITIALIZE FIELD DEFINITIONS
        fieldDefinitions.put("joule_per_kilogram", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_joule_per_kilogram), "J/kg", "X", "X")));
        // The kJ/kg pair shows the pattern: the first formula converts from X, and the second
        // rebuilds X from the field, so 5000 J/kg shows as 5 kJ/kg and 5 kJ/kg gives back 5000.
        fieldDefinitions.put("kilojoule_per_kilogram", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilojoule_per_kilogram), "kJ/kg", "X / 1000", "X * 1000")));
        fieldDefinitions.put("calorie_it_per_gram", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_calorie_it_per_gram), "cal/g", "X / 4186.8", "X * 4186.8")));
        fieldDefinitions.put("calorie_th_per_gram", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_calorie_th_per_gram), "cal/g", "X / 4184", "X * 4184")));
        fieldDefinitions.put("btu_it_per_pound", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_btu_it_per_pound), "Btu/lb", "X / 2326", "X * 2326")));
        fieldDefinitions.put("btu_th_per_pound", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_btu_th_per_pound),"Btu/lb", "X / 2324.44444444", "X * 2324.44444444")));
        // Reciprocal units use the same formula in both directions because a / (a / X) = X; 500
        // J/kg shows as 0.002 kg/J, and 1 / 0.002 returns 500.
        fieldDefinitions.put("kilogram_per_joule", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilogram_per_joule), "kg/J", "1 / X", "1 / X")));
        fieldDefinitions.put("kilogram_per_kilojoule", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilogram_per_kilojoule), "kg/kJ", "1000 / X", "1000 / X")));
        fieldDefinitions.put("gram_per_calorie_it", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gram_per_calorie_it), "g/cal", "4186.8 / X", "4186.8 / X")));
        fieldDefinitions.put("gram_per_calorie_th", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gram_per_calorie_th), "g/cal", "4184 / X", "4184 / X")));
        fieldDefinitions.put("pound_per_btu_it", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound_per_btu_it), "lb/Btu", "2326 / X", "2326 / X")));
        fieldDefinitions.put("pound_per_btu_th", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound_per_btu_th), "lb/Btu", "2324.44444444 / X", "2324.44444444 / X")));
        fieldDefinitions.put("pound_per_horsepower_per_hour", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound_per_horsepower_per_hour), "lb/hp/h", "5918352.5016 / X", "5918352.5016 / X")));
        // With X = 3600000 J/kg this field shows 3600000000 / 3600000 = 1000 g/kW/h, and 1000 maps
        // back to X by the same formula.
        fieldDefinitions.put("gram_per_kilowatt_per_hour", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gram_per_kilowatt_per_hour), "g/kW/h", "3600000000 / X", "3600000000 / X")));
		
		// EDIT FIELDS BUTTON
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
		
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(l -> {

            // START CUSTOMIZATION
            Intent launchCustomization = new Intent(rootView.getContext(), Converter_Variables.class);
            launchCustomization.putExtra("toolId", toolId);
            // The definitions map travels to the editor as a Serializable extra, together with the
            // current order.
            launchCustomization.putExtra("toolFieldsObject", fieldDefinitions);
            launchCustomization.putStringArrayListExtra("toolActiveFields", activeFields);
            // The result comes back through onActivityResult under the same code, 20002.
            startActivityForResult(launchCustomization, 20002);

        });
		
		// SHARE BUTTON
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(l -> {

            // BUTTON CLICKED
            shareResult();

        });
		
		// DUPLICATE
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(l -> {

            // BUTTON CLICKED
            duplicateTool();

        });
		
		// INITIALIZE DRAGLINEARLAYOUT
		fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
		
		fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {

            // rowIndex receives activeFields, the definitions and a view position, and its result
            // is used as the index into activeFields, while fieldViews is swapped at the raw view
            // positions.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
            String o_key = activeFields.get(firstIndex);

            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, o_key);

            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Saving immediately keeps the new order for the next rebuild; the CalcField letters
            // are not reassigned until then.
            Calculator.storage.putStringList(toolId + "_fields", activeFields);

        });
		
		// BUILD FIELDS
		rebuildFields();

        // INITIALISE VIEWPAGER ADAPTER
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter();
        ViewPager toolViewPager = rootView.findViewById(R.id.tool_viewpager);

        // VIEWPAGER LISTENER
        toolViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg) {
            }

            // Every page change is reported to the host, so rootView's context must be a
            // Calculator.
            public void onPageSelected(int arg) {

                ((Calculator) rootView.getContext()).onToolPageChanged();

            }

        });

        toolViewPager.setAdapter(tabPagerAdapter);

        // LOAD WEBVIEW
        WebView descriptionWebView = rootView.findViewById(R.id.tool_description_webview);

        // ENABLE WEB-RELATED THINGS
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the description page loaded from the app's assets.
        descriptionWebView.getSettings().setJavaScriptEnabled(true);

        // SET CHROME CLIENT & WEB VIEW CLIENT
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());

        // LOAD HTML
        descriptionWebView.loadUrl("file:///android_asset/descriptions/convert_heat_fuelefficiencymass.html");

        // FILE DOWNLOAD LISTENER
        descriptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {

            // Downloads started in the description are handed to whichever app handles ACTION_VIEW
            // for that URL, rather than being handled inside the WebView.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        });
		
		return rootView;
		
	}

	/**
	 * Serves the two pages already inside rootView instead of inflating or adding views;
	 * isViewFromObject compares identity, so each returned object must be the page view itself.
	 */
	class TabPagerAdapter extends PagerAdapter {

		/**
		 * Evaluated when the adapter is built in onCreateView, while the fragment is attached and
		 * its resources can be read.
		 */
		private String[] tabTitles = new String[] { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };

		@Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	
        	return tabTitles[position];
        	
        }
		
        @Override
		public Object instantiateItem(View pager, int position) {

			switch (position) {
				
				case 0:
					// Page 0 is the converter and page 1 is the description, matching the order of
					// tabTitles.
					return rootView.findViewById(R.id.tool_viewpager_1);
		  			
				case 1:
					return rootView.findViewById(R.id.tool_viewpager_2);
				
				default:
					// Reached only for positions other than 0 and 1, since getCount reports two
					// pages.
					throw new RuntimeException("Invalid Tab Position");
			
			}
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
		
			return view == object;
		
		}
		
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
}
