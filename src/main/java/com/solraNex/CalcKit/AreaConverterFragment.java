/*
 * Builds an area unit converter screen: a reorderable column of input rows, one per selected unit,
 * registered together with a hidden base field that holds square meters. rebuildFields reads the
 * stored unit list, or the defaults if none is stored. It inflates a row for each known unit and
 * registers every row and the base field with a fresh CalcFieldManager. Each row carries a formula
 * from the base value, and the base field carries one formula back from each row. onCreateView
 * must fill fieldDefinitions before the first rebuild; the edit screen result and row drags then
 * feed back through activeFields and the stored list. Share, duplicate-as-custom-calculator and a
 * two-tab pager with an HTML description complete the screen.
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

public class AreaConverterFragment extends Fragment {

	private View rootView;
	private DragLinearLayout fieldsContainer;

	private CalcFieldManager converterHelper;
	private ArrayList<EditText> inputFields = new ArrayList<>();
	private ArrayList<View> fieldViews = new ArrayList<>();

	/**
	 * Row ids, given out by a row's index in activeFields; with 20 entries and every loop bounded
	 * by Math.min(fieldIds.length, activeFields.size()), at most 20 rows are built. The base field
	 * uses "X", which is also the placeholder replaced in formulas.
	 */
	private String[] fieldIds = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

	/**
	 * Ordered unit keys shown as rows; replaced on each rebuild, and swapped in place and written
	 * to storage by the drag listener.
	 */
	private ArrayList<String> activeFields;
	/**
	 * Stays empty until onCreateView fills it, so rebuildFields and duplicateTool depend on that
	 * having run first.
	 */
	private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {
		{
		}
		/*
		fieldDefinitions key-value:
		key: fieldLabelKey (used to define label)
		value: 0 => fieldLabel,
			   1 => fieldUnit,
			   2 => conversionToUnit,
			   3 => conversionToX
		*/
	};

	/**
	 * Used both as the storage key prefix (toolId + "_fields") and as the id sent to the edit
	 * screen.
	 */
	private String toolId = "convert_common_area";
	/**
	 * Unit for the hidden X field in duplicateTool; its two formulas are plain "X", so X is
	 * measured in square meters.
	 */
	private String defaultUnit = "meter2";

	/**
	 * Rows shown when storage holds no list; rebuildFields clones it so swaps on activeFields
	 * never change this list.
	 */
	private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
		"kilometer2", "meter2", "centimeter2", "millimeter2", "mile2", "yard2", "foot2", "inch2"
	));

	/**
	 * Produces one visible number field per known active unit, with its base-to-unit formula, then
	 * a hidden X field whose formulas hold each row's unit-to-base formula with X replaced by the
	 * row id. For example, kilometer2 at index 0 becomes field A with formulas ["X / 1000000"],
	 * and formulas[0] becomes "A * 1000000". Any exception, such as a failed cast or JSON error,
	 * ends in an "Error!" toast, and nothing is added.
	 */
	private void duplicateTool() {
		// Duplicate Tool Button
		// This function duplicates the current state of the converter as a custom calculator. The
		// calculated values are irrelevant, it just duplicates the current variables

		try {
			JSONObject fullObject = new JSONObject();
			JSONArray calculator = new JSONArray();

			// Sized to every active key, so slots for keys missing from fieldDefinitions, or past
			// the twentieth, stay null in the array given to X.
			String[] formulas = new String[activeFields.size()];

			for (int i = 0; i < Math.min(fieldIds.length, activeFields.size()); i++) {
				if (fieldDefinitions.containsKey(activeFields.get(i))) {
					ArrayList<String> fieldDef = fieldDefinitions.get(activeFields.get(i));
					formulas[i] = fieldDef.get(3).replace("X", fieldIds[i]);

					JSONObject field = new JSONObject();
					field.put("type", "number");
					field.put("id", fieldIds[i]);
					field.put("label", fieldDef.get(0));
					field.put("units", fieldDef.get(1));
					field.put("formulas", new JSONArray(new String[]{fieldDef.get(2)}));

					calculator.put(field);
				}
			}

			// X is appended after all rows, and only when defaultUnit has a definition.
			if (fieldDefinitions.containsKey(defaultUnit)) {
				ArrayList<String> fieldDef = fieldDefinitions.get(defaultUnit);

				JSONObject field = new JSONObject();
				field.put("type", "number");
				field.put("id", "X");
				field.put("label", fieldDef.get(0));
				field.put("units", fieldDef.get(1));
				field.put("formulas", new JSONArray(formulas));
				field.put("is_hidden", true);

				calculator.put(field);
			}

			fullObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			fullObject.put("calculator", calculator);
			// A new random id per call, so duplicating twice yields two separate calculators.
			fullObject.put("id", UUID.randomUUID().toString());

			((Calculator) getActivity()).addCustomCalculator(fullObject.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Output is the uppercased title, a blank line, then one "label = value units" line per row in
	 * fieldViews order, each followed by a newline; the unit is read back from the input's hint.
	 * Input "5" on the m² row gives "<label> = 5 m²", while an empty input gives "<label> = " with
	 * no unit. Because drags swap fieldViews, lines follow the displayed order.
	 */
	private void shareResult() {
		// Share Result Button
		// Shares the current results as text

		try {
			ArrayList<String> resultContent = new ArrayList<>();

			resultContent.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			resultContent.add("");
			for (View field : fieldViews) {
				String input = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
				String name = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
				String units = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
				resultContent.add(name + " = " + input + (input.equals("") ? "" : " " + units));
			}

			StringBuilder sb = new StringBuilder();
			for (String s : resultContent) {
				sb.append(s);
				sb.append("\n");
			}

			((Calculator) getActivity()).shareText(sb.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	private void rebuildFields() {
		// This function is called when the list of fields is initialized and when it is changed by the user
		// It is responsible for removing all of the previous fields (it doesn't delete the layout, it just
		//  returns it to a blank state so that new fields can be added), adding new fields based on user
		//  preferences, and initializing the CalcFieldManager.

		// REMOVE EVERY VIEW FROM FIELDCONTAINER LINEARLAYOUT
		fieldsContainer.removeAllViews();

		// USE DEFAULT FIELDS IF THERE ARE NO PREVIOUS PREFERENCES
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
			// Cloned so later swaps leave defaultFields untouched; a stored list is used as
			// returned.
			activeFields = (ArrayList<String>) defaultFields.clone();
		} else {
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}

		Context context = rootView.getContext();

		// The base field belongs to rootView and outlives rebuilds, unlike the freshly inflated
		// rows, so the old manager's watcher is detached first or it would stay attached beside
		// the new one.
		if (converterHelper != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(converterHelper.inputWatcher);
		}
		converterHelper = new CalcFieldManager(context);
		// Slot i receives row i's unit-to-base formula, and the whole array becomes the base
		// field's formulas.
		String[] formulas = new String[activeFields.size()];

		// BUILD NEW FIELDS
		fieldViews = new ArrayList<>();
		inputFields.clear();
		// One index picks both the key and its id, so an unknown key is skipped with its letter
		// unused and its slot null, and container rows can then be fewer than activeFields
		// entries.
		for (int i = 0; i < Math.min(fieldIds.length, activeFields.size()); i++) {
			if (fieldDefinitions.containsKey(activeFields.get(i))) {

				ArrayList<String> fieldDef = fieldDefinitions.get(activeFields.get(i));

				// KNOWN VALUES
				String fieldId = fieldIds[i];
				String fieldLabel = fieldDef.get(0);
				String fieldUnit = fieldDef.get(1);
				String toUnit = fieldDef.get(2);
				// Example: mile2 at index 4 gets id "F", so fromUnit is "F * 2589988.110336" while
				// toUnit stays "X / 2589988.110336".
				String fromUnit = fieldDef.get(3).replace("X", fieldId);

				// INFLATE VIEW AND SET VALUES
				View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView) field.findViewById(R.id.field_name)).setText(fieldLabel);
				((EditText) field.findViewById(R.id.field_input)).setHint(fieldUnit);
				fieldViews.add(field);
				inputFields.add((EditText) field.findViewById(R.id.field_input));

				// INITIALIZE VIEW
				fieldsContainer.addView(field);

				formulas[i] = fromUnit;

				// REGISTER FIELD WITH CALCFIELDMANAGER
				converterHelper.addField(new CalcField(fieldId, (EditText) field.findViewById(R.id.field_input), new String[]{toUnit}));
			}
		}

		// Added after the loop so its formulas array is complete when registered.
		converterHelper.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), formulas));


		// INITIALIZE LISTENERS
		// Attach the manager's listeners to the views of each field
		for (CalcField field : converterHelper.getFields()) {
			// Number fields get copy, input and focus listeners; continue stops a number field
			// that is also a choice from getting its spinner listener a second time below.
			if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(converterHelper.copyListener);
				field.getEditText().addTextChangedListener(converterHelper.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (field.isChoice()) {
					field.getChoiceSpinner().setOnItemSelectedListener(converterHelper.choiceSelectedListener);
				}
				continue;
			}
			if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(converterHelper.choiceSelectedListener);
			}
		}

		// MAKE EACH FIELD DRAGGABLE BY ITSELF
		for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
			View draggableView = fieldsContainer.getChildAt(i);
			fieldsContainer.setViewDraggable(draggableView, draggableView);
		}

		// Set again on every rebuild so the clear icon acts on the current manager rather than an
		// earlier one.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(converterHelper.clearListener);

		// Called last, once every field and listener is in place.
		converterHelper.refresh("");
	}

	/// ----------------------------------------------------------------
	/// OVERRIDE FUNCTIONS
	/// ----------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
		KeypadController.hideKeypad();

		// Initialize Fields
		fieldDefinitions.put("kilometer2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilometer2), "km²", "X / 1000000", "X * 1000000")));
		// Each entry is label, unit hint, formula from square meters X, formula back to X; meter2
		// is the identity. For centimeter2, 2 m² gives 2 * 10000 = 20000 cm², and 20000 / 10000 =
		// 2 m² back. put replaces existing keys, so a repeated onCreateView refills without
		// duplicates.
		fieldDefinitions.put("meter2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_meter2), "m²", "X", "X")));
		fieldDefinitions.put("centimeter2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_centimeter2), "cm²", "X * 10000", "X / 10000")));
		fieldDefinitions.put("millimeter2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millimeter2), "mm²", "X * 1000000", "X / 1000000")));
		fieldDefinitions.put("hectare", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_hectare), "ha", "X / 10000", "X * 10000")));
		fieldDefinitions.put("mile2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mile2), "mi²", "X / 2589988.110336", "X * 2589988.110336")));
		fieldDefinitions.put("yard2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_yard2), "yd²", "X / 0.83612736", "X * 0.83612736")));
		fieldDefinitions.put("foot2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_foot2), "ft²", "X / 0.09290304", "X * 0.09290304")));
		fieldDefinitions.put("inch2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_inch2), "in²", "X / 0.00064516", "X * 0.00064516")));
		fieldDefinitions.put("acre", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_acre), "ac", "X / 4046.8564224", "X * 4046.8564224")));
		fieldDefinitions.put("circular_inch", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_circular_inch), "cin", "X * 1973.52524138998", "X / 1973.52524138998")));
		fieldDefinitions.put("circular_mil", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_circular_mil), "cmil", "X * 1973525241.76972", "X / 1973525241.76972")));
		fieldDefinitions.put("mil2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_mil2), "mil²", "X / 0.00000000064516", "X * 0.00000000064516")));
		fieldDefinitions.put("are", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_are), "a", "X * 0.01", "X / 0.01")));
		fieldDefinitions.put("barn", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_barn), "b", "X * 1E28", "X / 1E28")));
		fieldDefinitions.put("electron_cross_section", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_electron_cross_section), "", "X * 1.503202964E28", "X / 1.503202964E28")));

		// INITIALIZE FIELD CONTAINER
		fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

		// INITIALIZE EDIT BUTTON
		rootView.findViewById(R.id.btn_editfields).setOnClickListener((View view) -> {
			// Hands the definitions, the current order and toolId to the editing activity; 20002
			// is the request code onActivityResult reacts to.
			Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
			intent.putExtra("toolId", toolId);
			intent.putExtra("toolFieldsObject", fieldDefinitions);
			intent.putStringArrayListExtra("toolActiveFields", activeFields);
			startActivityForResult(intent, 20002);
		});

		// INITIALIZE SHARE BUTTON
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View view) -> shareResult());

		// INITIALIZE DUPLICATE BUTTON
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View view) -> duplicateTool());

		// INITIALIZE FLOATING LAYOUT
		fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));

		// Positions are mapped to activeFields indices by rowIndex. The new order is saved at
		// once so the next rebuild keeps it.
		fieldsContainer.setOnViewSwapListener((draggableView, oldPosition, newView, newPosition) -> {
			int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, oldPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, newPosition);
			String itemId = activeFields.get(firstIndex);
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, itemId);

			// fieldViews mirrors container rows, so it is swapped by raw positions rather than the
			// mapped activeFields indices.
			Collections.swap(fieldViews, oldPosition, newPosition);
			Calculator.storage.putStringList(toolId + "_fields", activeFields);
		});

		// DEFINE ACTIVE FIELDS
		rebuildFields();


		// INITIALIZE VIEW PAGER
		TabPagerAdapter adapter = new TabPagerAdapter();
		ViewPager pager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		// Each page change is reported to the host; the cast requires the fragment's context to be
		// a Calculator activity.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageSelected(int position) {
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
		});
		pager.setAdapter(adapter);

		// Shows the bundled HTML description with JavaScript and pinch zoom, but without on-screen
		// zoom buttons.
		WebView webView = (WebView) rootView.findViewById(R.id.tool_description_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file:///android_asset/descriptions/convert_common_area.html");
		// Downloads started in the page are passed to another app as an ACTION_VIEW intent on the
		// URL.
		webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		});


		return rootView;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds for any resultCode, since rebuildFields re-reads the unit list from storage.
		if (requestCode == 20002) {
			rebuildFields();
		}
	}

	/// ----------------------------------------------------------------
	/// CUSTOM FUNCTIONS
	/// ----------------------------------------------------------------
	class TabPagerAdapter extends PagerAdapter {
		/**
		 * The two titles set the page count. instantiateItem returns views already inside rootView
		 * rather than inflating new ones, and isViewFromObject compares identity because that same
		 * view is the page key.
		 */
		private String[] titles;
		public TabPagerAdapter() {
			titles = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
		}
		@Override
		public int getCount() {return titles.length;}
		@Override
		public CharSequence getPageTitle(int position) {return titles[position];}
		@Override
		public boolean isViewFromObject(View view, Object object) {return view == object;}
		@Override
		public Object instantiateItem(View container, int position) {
			switch (position) {
				case 0:
					return rootView.findViewById(R.id.tool_viewpager_1);
				case 1:
					return rootView.findViewById(R.id.tool_viewpager_2);
				default:
					// getCount is 2, so only positions 0 and 1 reach a page.
					throw new java.lang.RuntimeException("Invalid Tab Position");
			}
		}
	}
}
