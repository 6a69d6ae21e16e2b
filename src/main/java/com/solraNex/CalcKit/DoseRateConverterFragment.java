/*
 * Shows a dose-rate unit converter in which each active unit gets an input row, and a base field X
 * in gray per second links the rows through formula strings registered with a CalcFieldManager.
 * onCreateView fills unitDefinitions, wires the edit, share and duplicate buttons and drag
 * reordering, then calls reloadFields, which rebuilds the rows from the saved field list or from
 * defaultFields. The active field list is shared state: the edit screen triggers a rebuild through
 * onActivityResult, the swap listener reorders and saves it, and duplicateTool and shareResult
 * read it or the rendered rows. A two-page ViewPager switches between the converter and a WebView
 * showing a bundled description.
 */
package com.solraNex.CalcKit;

import app.tools.CalcFieldManager;
import app.tools.CalcField;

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

/**
 * Must be hosted by a Calculator activity, because several methods cast getActivity() or the view
 * context to Calculator.
 */
public class DoseRateConverterFragment extends Fragment {
	// Interface Elements
	private CalcFieldManager fieldManager;

	// Interface Data
	private ArrayList<String> activeFields;
	/**
	 * Rebuilt on each reload; holds the input of every rendered row in on-screen order at render
	 * time.
	 */
	private ArrayList<EditText> inputFields = new ArrayList<>();
	/**
	 * Rendered rows; the swap listener keeps this in on-screen order so shareResult lists fields
	 * as they appear.
	 */
	private ArrayList<View> fieldViews = new ArrayList<>();
	/**
	 * Twenty variable ids, one per rendered row; this length is why the render loops stop at 20
	 * fields.
	 */
	private String[] variableNames = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	/**
	 * Maps a unit key to four strings: display label, unit symbol, formula from the base value X
	 * to this unit, and formula from this unit back to X. It is filled in onCreateView.
	 */
	private HashMap<String, ArrayList<String>> unitDefinitions = new HashMap<String, ArrayList<String>>() {};

	// Data
	private String toolId = "convert_radiation_radiation";
	/**
	 * Key of the unit whose label and symbol describe the base field X in a duplicated tool.
	 */
	private String defaultUnit = "gray_per_second";
	/**
	 * Order used when no saved field list exists for this tool.
	 */
	private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(new String[]{
    // Default Fields
    "petagray_per_second", "teragray_per_second", "gigagray_per_second", "megagray_per_second", "kilogray_per_second", "gray_per_second", "milligray_per_second", "microgray_per_second", "nanogray_per_second", "picogray_per_second", "femtogray_per_second", "rad_per_second", "joule_per_kilogram_per_second", "watt_per_kilogram", "sievert_per_second", "rem_per_second"}));

	// Views
	private View rootView;
	/**
	 * Holds one row per active unit and lets the user drag rows to reorder them.
	 */
	private DragLinearLayout fieldsContainer;

	/**
	 * Exports the current converter as a JSON calculator description (title, field list, random
	 * id) and hands it to the activity as a new custom tool.
	 */
	private void duplicateTool() {
		try {
    // Variables
    JSONObject descriptionObject = new JSONObject();
    // Visible unit fields come first, then the base field X last.
    JSONArray caclulatorArray = new JSONArray();
    // Indexed by row position, so entry i is the back-to-base formula written in variableNames[i].
    String baseFormulas[] = new String[activeFields.size()];

    // Add Converter Variables
    for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
    // Unknown keys are skipped, but the row index still advances, so later fields keep their
    // position-based variable ids.
    if (unitDefinitions.containsKey(activeFields.get(i))) {
    // Field Data
    ArrayList<String> fieldData = unitDefinitions.get(activeFields.get(i));
    // Example: with kilogray_per_second at index 4, "X / 0.001" becomes "F / 0.001", so 2 kGy/s
    // gives X = 2000.
    baseFormulas[i] = fieldData.get(3).replace("X", variableNames[i]);

    // Add Object
    JSONObject fieldObject = new JSONObject();
    fieldObject.put("type", "number");
    fieldObject.put("id", variableNames[i]);
    fieldObject.put("label", fieldData.get(0));
    fieldObject.put("units", fieldData.get(1));
    // The field's own formula is written in X, so each unit value is derived from the base value.
    fieldObject.put("formulas", new JSONArray(new String[]{fieldData.get(2)}));
    caclulatorArray.put(fieldObject);
    }
    }

    // Add Base Variable
    if (unitDefinitions.containsKey(defaultUnit)) {
    // Field Data
    ArrayList<String> fieldData = unitDefinitions.get(defaultUnit);

    // Add Object
    JSONObject fieldObject = new JSONObject();
    fieldObject.put("type", "number");
    fieldObject.put("id", "X");
    fieldObject.put("label", fieldData.get(0));
    fieldObject.put("units", fieldData.get(1));
    // The base field carries every back-to-base formula, so a value entered in any unit can set X.
    fieldObject.put("formulas", new JSONArray(baseFormulas));
    fieldObject.put("is_hidden", true);
    caclulatorArray.put(fieldObject);
    }

    // Add Additional Data
    descriptionObject.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
    descriptionObject.put("calculator", caclulatorArray);
    descriptionObject.put("id", UUID.randomUUID().toString());

    // Create Tool
    ((Calculator)getActivity()).addCustomCalculator(descriptionObject.toString());
    } catch (Exception e) {
    // Any failure, including a missing view or a host that is not a Calculator, ends with a short
    // toast and no tool is added.
    Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
    }
	}

	/**
	 * Builds a plain-text summary of the rendered rows and passes it to the activity's share
	 * helper.
	 */
	private void shareResult() {
		try {
    // Variables
    ArrayList<String> shareText = new ArrayList<String>();

    // Tool Title
    shareText.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
    // Blank line separating the upper-cased title from the field lines.
    shareText.add("");

    // Fields
    for (View fieldView: fieldViews) {
    // Data
    String fieldValue = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
    // Reads labels and units back from the views, so the text matches what reloadFields rendered.
    String fieldName = ((TextView)fieldView.findViewById(R.id.field_name)).getText().toString();
    // The unit symbol was stored as the input's hint in reloadFields.
    String fieldUnits = ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString();

    // Shared Value
    shareText.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldUnits));
    }

    // Share Tool
    StringBuilder messageText = new StringBuilder();
    // Every line, including the last, ends with a newline.
    for (String line: shareText) {messageText.append(line).append("\n");}
    ((Calculator)getActivity()).shareText(messageText.toString());
    } catch (Exception e) {
    Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
    }
	}

	/**
	 * Rebuilds all rows and a fresh CalcFieldManager from the active field list; it runs on first
	 * display and after the edit screen returns.
	 */
	private void reloadFields() {
		// Reset Container
		fieldsContainer.removeAllViews();

		// Determine Tool Fields
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {activeFields = (ArrayList<String>) defaultFields.clone();} else {activeFields = Calculator.storage.getStringList(toolId + "_fields"); } // Load Default Fields

		// Clear Previous Data
		Context context = rootView.getContext();
		// The base input view persists across reloads, so the old manager's watcher is detached
		// first; otherwise edits would also reach a discarded manager.
		if (fieldManager != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		}
		// Row fields and base field X are registered on this new manager; listeners below are
		// taken from it.
		fieldManager = new CalcFieldManager(context);
		inputFields.clear();
		// Sized to the full list, though at most 20 entries are filled.
		String baseFormulas[] = new String[activeFields.size()];
		fieldViews = new ArrayList<View>();

		// Render Fields
		for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
    // Keys without a definition produce no row and leave their baseFormulas slot unset.
    if (unitDefinitions.containsKey(activeFields.get(i))) {
    // Field Data
    ArrayList<String> fieldData = unitDefinitions.get(activeFields.get(i));
    String fieldId = variableNames[i];
    String fieldName = fieldData.get(0);
    String baseUnit = fieldData.get(1);
    String fieldUnit = fieldData.get(2);
    // replace swaps every X for the row's variable, so the back-to-base formula refers to this
    // row's input.
    String baseFormula = fieldData.get(3).replace("X", fieldId);

    // Add Field
    View inputField = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
    ((TextView)inputField.findViewById(R.id.field_name)).setText(fieldName);
    ((EditText)inputField.findViewById(R.id.field_input)).setHint(baseUnit);

    // Update Field Data
    fieldViews.add(inputField);
    // The EditText is looked up again for each use; the same view is passed to the CalcField
    // below.
    inputFields.add((EditText) inputField.findViewById(R.id.field_input));
    fieldsContainer.addView(inputField);

    // Initialize Field
    baseFormulas[i] = baseFormula;
    // Each row is registered with one formula in X, its conversion from the base value.
    fieldManager.addField(new CalcField(fieldId, ((EditText)inputField.findViewById(R.id.field_input)), new String[] {fieldUnit}));
    }
		}

		// Calculate Base Fields
		fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), baseFormulas));

		// Initialize Fields
		for (CalcField field: fieldManager.getFields()) {
    // Only number and choice fields get listeners; the copy listener is attached on long click and
    // the keypad focus listener on focus.
    if (field.isNumber()) {
    field.getEditText().setOnLongClickListener(fieldManager.copyListener);
    field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
    field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
    // The unit spinner listener is added only when the field reports units.
    if (field.hasUnits()) {field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);}
    }
    else if (field.isChoice()) {
    // Choice fields get only the spinner listener.
    field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
    }
		}

		// Enable Field Dragging
		for (int i = 0; i < fieldsContainer.getChildCount(); i++) {fieldsContainer.setViewDraggable(fieldsContainer.getChildAt(i), fieldsContainer.getChildAt(i));}

		// Reactive Clear Button
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

		// Clear Fields
		fieldManager.refresh("");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 20002 is the request code used when the edit button opens Converter_Variables; the saved
        // field list may have changed, so the rows are rebuilt.
        if (requestCode == 20002) { // Tool Fields
            reloadFields();
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Load View
		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);

		// Clear Keypad
		KeypadController.hideKeypad();

		// Set Unit Data
		unitDefinitions.put("petagray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_petagray_per_second), "PGy/s", "X * 0.000000000000001", "X / 0.000000000000001"})));
		unitDefinitions.put("teragray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_teragray_per_second), "TGy/s", "X * 0.000000000001", "X / 0.000000000001"})));
		unitDefinitions.put("gigagray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_gigagray_per_second), "GGy/s", "X * 0.000000001", "X / 0.000000001"})));
		unitDefinitions.put("megagray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_megagray_per_second), "MGy/s", "X * 0.000001", "X / 0.000001"})));
		unitDefinitions.put("kilogray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_kilogray_per_second), "kGy/s", "X * 0.001", "X / 0.001"})));
		// Gray per second is the base unit, so both formulas are identity; the other definitions
		// scale from it.
		unitDefinitions.put("gray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_gray_per_second), "Gy/s", "X", "X"})));
		unitDefinitions.put("milligray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_milligray_per_second), "mGy/s", "X * 1000", "X / 1000"})));
		unitDefinitions.put("microgray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_microgray_per_second), "\u03bcGy/s", "X * 1000000", "X / 1000000"})));
		unitDefinitions.put("nanogray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_nanogray_per_second), "nGy/s", "X * 1000000000", "X / 1000000000"})));
		unitDefinitions.put("picogray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_picogray_per_second), "pGy/s", "X * 1000000000000", "X / 1000000000000"})));
		unitDefinitions.put("femtogray_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_femtogray_per_second), "fGy/s", "X * 1000000000000000", "X / 1000000000000000"})));
		// Example: 1 Gy/s gives X * 100 = 100 rad/s, and 100 rad/s gives back X = 1.
		unitDefinitions.put("rad_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_rad_per_second), "rad/s", "X * 100", "X / 100"})));
		unitDefinitions.put("joule_per_kilogram_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_joule_per_kilogram_per_second), "J/kg/s", "X", "X"})));
		unitDefinitions.put("watt_per_kilogram", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_watt_per_kilogram), "W/kg", "X", "X"})));
		unitDefinitions.put("sievert_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_sievert_per_second), "Sv/s", "X", "X"})));
		unitDefinitions.put("rem_per_second", new ArrayList<String>(Arrays.asList(new String[] {getResources().getString(R.string._convert_rem_per_second), "rem/s", "X * 100", "X / 100"})));

		// Locate Views
		fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

		// Edit Button
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
            // The edit screen receives the tool id, all unit definitions and the current active
            // list, and its result arrives in onActivityResult.
            Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
            intent.putExtra("toolId", toolId);
            intent.putExtra("toolFieldsObject", unitDefinitions);
            intent.putStringArrayListExtra("toolActiveFields", activeFields);
            // startActivityForResult on the fragment routes the result back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 20002);
        });

		// Share Tool
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());

		// Duplicate Tool
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateTool());

		// Scrolling Support
		fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));

		// Rearrangement
		fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, replacedView, toPosition) -> {
            // Swap Fields
            int firstIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, fromPosition);
            // Drag positions count rendered rows, which can differ from list indexes when keys are
            // undefined, so rowIndex maps them.
            int secondIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, toPosition);
            String temp = activeFields.get(firstIndex);
            // Positions index activeFields through rowIndex; the order is saved at once so the
            // next reload keeps it.
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);

            // fieldViews is indexed by rendered position, so it is swapped with the raw positions,
            // not the list indexes.
            Collections.swap(fieldViews, fromPosition, toPosition);
            // Save Changes
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

		// Initialize Tool
		reloadFields();

		// Initialize ViewPager
		ConverterPagerAdapter pagerAdapter = new ConverterPagerAdapter();
		// The adapter's two pages are views already present in the inflated layout.
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            // Tells the host activity on every page change.
            @Override public void onPageSelected(int position) {((Calculator) rootView.getContext()).onToolPageChanged(); }

            @Override public void onPageScrollStateChanged(int state) { }
		});
		// Set after the listener is attached, so the listener is registered before the first page
		// is shown.
		viewPager.setAdapter(pagerAdapter);

		// Initialize WebView
		WebView descriptionWebView = (WebView) rootView.findViewById(R.id.tool_description_webview);
		descriptionWebView.getSettings().setBuiltInZoomControls(true);
		descriptionWebView.getSettings().setDisplayZoomControls(false);
		descriptionWebView.getSettings().setJavaScriptEnabled(true);
		descriptionWebView.setWebChromeClient(new WebChromeClient());
		descriptionWebView.setWebViewClient(new WebViewClient());
		// Loads a description bundled in the app's assets rather than a network page.
		descriptionWebView.loadUrl("file:///android_asset/descriptions/convert_radiation_radiation.html");
		// Downloads started from the page are handed to any app that can view the URL.
		descriptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

		return rootView;
	}

	@Override
    public void onDestroyView() {
		super.onDestroyView();
    }

	 class ConverterPagerAdapter extends PagerAdapter {
		 /**
		  * Titles are resolved when the adapter is constructed, so it must be created while the
		  * fragment is attached, as onCreateView is.
		  */
		 private String[] titles = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

		 @Override
		 public int getCount() {return this.titles.length;}

		 @Override
		 public CharSequence getPageTitle(int position) {return this.titles[position];}

		 @Override
		 public Object instantiateItem(View collection, int position) {
		 	// Returns existing layout children instead of inflating pages, so nothing is added to
		 	// the collection; positions other than 0 and 1 throw.
		 	switch (position) {
                default: throw new RuntimeException("Invalid Tab Position");
                case 0:return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
		 	}
		 }

		 @Override
		 public boolean isViewFromObject(View view, Object object) {
		 	// instantiateItem returns the page view itself, so identity comparison matches a page
		 	// to its view.
		 	return view == object;
		 }
	 }
}
