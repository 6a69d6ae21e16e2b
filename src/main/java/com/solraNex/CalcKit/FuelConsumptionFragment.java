/*
 * Hosts a fuel-consumption unit converter, a tab pager and an HTML description page. onCreateView
 * fills fieldsConfig, wires the buttons and the drag-swap listener, then calls rebuildFields.
 * rebuildFields reads the stored field order, inflates one row per known key and ties every row to
 * a shared base field "X" through a CalcFieldManager. Each row has a formula that turns X into its
 * value, and X has one reverse formula per row. The same config also feeds the duplicate and share
 * actions and the field-editor activity.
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class FuelConsumptionFragment extends Fragment {
	private View rootView;
	private DragLinearLayout fieldsContainer;
	private CalcFieldManager fieldManager;
	private ArrayList<EditText> inputFields = new ArrayList<>();
	private ArrayList<View> fieldViews = new ArrayList<>();

	// Variables
	private String[] fieldIds = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	/**
	 * Ordered config keys currently shown. It is replaced on each rebuildFields call and reordered
	 * in place by drag swaps.
	 */
	private ArrayList<String> activeFields;
	/**
	 * Maps a key to four strings: label, units, the formula from X to this field, and the formula
	 * from this field back to X.
	 */
	private HashMap<String, ArrayList<String>> fieldsConfig = new HashMap<String, ArrayList<String>>() {{
	}};
	/**
	 * Prefix of the storage key that holds the saved field order, and the id passed to the field
	 * editor.
	 */
	private String toolId = "convert_common_fuelconsumption";
	/**
	 * Key whose label and units are used for the hidden base field "X" in duplicateCalculator.
	 */
	private String defaultField = "litres_per_100km";
	private ArrayList<String> defaultActiveFields = new ArrayList<String>(Arrays.asList(
		"litres_per_100km",
		"kilometers_per_litre",
		"miles_per_litre",
		"miles_per_gallon_us",
		"miles_per_gallon_uk"
	));

	/**
	 * Serialises the current layout as a custom calculator in JSON: one visible number field per
	 * active key, plus a hidden "X" field holding every reverse formula. Any exception is reduced
	 * to a toast.
	 */
	private void duplicateCalculator() {
		try {
			JSONObject outputObj = new JSONObject();
			JSONArray fieldsArray = new JSONArray();
			// Sized to activeFields, not to the 20-row cap, so slot i lines up with fieldIds[i].
			String[] baseConvertValue = new String[activeFields.size()];

			for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
				if (!fieldsConfig.containsKey(activeFields.get(i))) continue;

				ArrayList<String> fieldConfig = fieldsConfig.get(activeFields.get(i));
				// Reverse formula for this row, with "X" renamed to the row's id. For example,
				// kilometers_per_litre at index 1 becomes "100 / B".
				String fieldBaseFormula = fieldConfig.get(3).replace("X", fieldIds[i]);
				baseConvertValue[i] = fieldBaseFormula;

				JSONObject fieldData = new JSONObject();
				fieldData.put("type", "number");
				fieldData.put("id", fieldIds[i]);
				fieldData.put("label", fieldConfig.get(0));
				fieldData.put("units", fieldConfig.get(1));
				fieldData.put("formulas", new JSONArray(new String[]{fieldConfig.get(2)}));

				fieldsArray.put(fieldData);
			}

			// The hidden base field is added only if the default key is present in the config.
			if (fieldsConfig.containsKey(defaultField)) {
				ArrayList<String> fieldConfig = fieldsConfig.get(defaultField);

				JSONObject fieldData = new JSONObject();
				fieldData.put("type", "number");
				fieldData.put("id", "X");
				fieldData.put("label", fieldConfig.get(0));
				fieldData.put("units", fieldConfig.get(1));
				fieldData.put("formulas", new JSONArray(baseConvertValue));
				fieldData.put("is_hidden", true);

				fieldsArray.put(fieldData);
			}

			// The title comes from the host activity's toolbar, so this fragment must be attached
			// to an activity that has that view.
			TextView toolNameTV = getActivity().findViewById(R.id.navbar_default_title);
			String toolName = toolNameTV.getText().toString();
			outputObj.put("title", toolName);
			outputObj.put("calculator", fieldsArray);
			// A random id, so repeated duplicates never reuse the same id.
			outputObj.put("id", UUID.randomUUID().toString());
			Calculator calculator = (Calculator) getActivity();
			calculator.addCustomCalculator(outputObj.toString());
		} catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
	}

	/**
	 * Builds plain text with the title in upper case, a blank line, then one "name = value unit"
	 * line per row in fieldViews order. The unit comes from the input hint and is dropped when the
	 * value is empty.
	 */
	private void shareResult() {
		try {
			ArrayList<String> tmpFields = new ArrayList<>();
			tmpFields.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			tmpFields.add("");

			for (View view : fieldViews) {
				String value = ((EditText) view.findViewById(R.id.field_input)).getText().toString();
				String code = ((TextView) view.findViewById(R.id.field_name)).getText().toString();
				String unit = ((EditText) view.findViewById(R.id.field_input)).getHint().toString();
				tmpFields.add(code + " = " + value + (value.equals("") ? "" : " " + unit));
			}
			StringBuilder outputFields = new StringBuilder();
			for (String field : tmpFields) {
				outputFields.append(field);
				outputFields.append("\n");
			}
			Calculator calculator = (Calculator) getActivity();
			calculator.shareText(outputFields.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Recreates all rows from the stored order and rewires a fresh CalcFieldManager. It needs
	 * rootView, fieldsContainer and fieldsConfig to be set first.
	 */
	private void rebuildFields() {
		fieldsContainer.removeAllViews();

		// An empty stored list means no saved order, so the defaults are used.
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
			// Cloned so that later swaps never modify defaultActiveFields.
			activeFields = (ArrayList<String>) defaultActiveFields.clone();
		} else {
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}

		Context context = rootView.getContext();
		// The base EditText outlives rebuilds, so the previous manager's watcher is detached
		// before a new manager is created. Otherwise the base field would feed two managers.
		if (fieldManager != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		}
		fieldManager = new CalcFieldManager(context);
		inputFields.clear();
		String[] baseConvertValue = new String[activeFields.size()];
		fieldViews = new ArrayList<>();

		for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
			if (!fieldsConfig.containsKey(activeFields.get(i))) continue;

			ArrayList<String> fieldConfig = fieldsConfig.get(activeFields.get(i));
			String fieldCode = fieldIds[i];
			String fieldName = fieldConfig.get(0);
			String fieldUnit = fieldConfig.get(1);
			String fieldFormula = fieldConfig.get(2);
			// Keys missing from fieldsConfig are skipped, but they still use up their fieldIds
			// slot and array index.
			String fieldBaseFormula = fieldConfig.get(3).replace("X", fieldCode);

			View fieldResult = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer,false);
			TextView fieldResultName =	fieldResult.findViewById(R.id.field_name);
			EditText fieldResultInput = fieldResult.findViewById(R.id.field_input);
			fieldResultName.setText(fieldName);
			fieldResultInput.setHint(fieldUnit);

			fieldViews.add(fieldResult);
			inputFields.add((EditText) fieldResult.findViewById(R.id.field_input));
			fieldsContainer.addView(fieldResult);
			baseConvertValue[i] =  fieldBaseFormula;

			// Forward formula: for example, litres_per_100km X = 5 gives miles_per_gallon_us = 100
			// * 3.785411784 / 1.609344 / 5 ≈ 47.04.
			fieldManager.addField(new CalcField(
				fieldCode,
				(EditText) fieldResult.findViewById(R.id.field_input),
				new String[]{fieldFormula}
			));
		}

		// Registered after the visible rows, with one reverse formula per row index, so editing
		// any row can recompute X.
		fieldManager.addField(new CalcField(
			"X",
			(EditText) rootView.findViewById(R.id.converter_base_field),
			baseConvertValue
		));

		// Number fields get copy, input, focus and optional unit listeners. Choice fields get only
		// the choice listener.
		for (CalcField field : fieldManager.getFields()) {
			if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(fieldManager.copyListener);
				field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (field.hasUnits()) {
					field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
				}
				continue;
			}
			if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
			}
		}

		// Every inflated row is made draggable by its whole view.
		for (int i=0; i<fieldsContainer.getChildCount(); ++i) {
			View nextChild = fieldsContainer.getChildAt(i);
			fieldsContainer.setViewDraggable(nextChild, nextChild);
		}

		// The toolbar clear icon is rebound to the newest manager on each rebuild.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
		fieldManager.refresh("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
		KeypadController.hideKeypad();

		// Each entry stores the forward and reverse formula twice, because every conversion here
		// is its own inverse in X.
		fieldsConfig.put("litres_per_100km",
			new ArrayList<String>(Arrays.asList(
				getResources().getString(R.string._convert_litres_per_100km),
				"",
				"X",
				"X"
			))
		);

		fieldsConfig.put("kilometers_per_litre",
			new ArrayList<String>(Arrays.asList(
				getResources().getString(R.string._convert_kilometers_per_litre),
				"",
				"100 / X",
				"100 / X"
			))
		);

		fieldsConfig.put("miles_per_litre",
			new ArrayList<String>(Arrays.asList(
				getResources().getString(R.string._convert_miles_per_litre),
				"",
				"100 / X / 1.609344",
				"100 / X / 1.609344"
			))
		);

		// US gallon-based conversion. With X = 5, 100 * 3.785411784 / 1.609344 gives about 235.21,
		// and dividing by 5 gives about 47.04.
		fieldsConfig.put("miles_per_gallon_us",
			new ArrayList<String>(Arrays.asList(
				getResources().getString(R.string._convert_miles_per_gallon_us),
				"",
				"100 * 3.785411784 / 1.609344 / X",
				"100 * 3.785411784 / 1.609344 / X"
			))
		);

		fieldsConfig.put("miles_per_gallon_uk",
			new ArrayList<String>(Arrays.asList(
				getResources().getString(R.string._convert_miles_per_gallon_uk),
				"",
				"100 * 4.54609188 / 1.609344 / X",
				"100 * 4.54609188 / 1.609344 / X"
			))
		);

		fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

		// Opens the field editor with the full config and the current order. Its result triggers a
		// rebuild in onActivityResult.
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
			Intent intent = new Intent(rootView.getContext(), com.solraNex.CalcKit.Converter_Variables.class);
			intent.putExtra("toolId", toolId);
			intent.putExtra("toolFieldsObject", fieldsConfig);
			intent.putStringArrayListExtra("toolActiveFields", activeFields);
			startActivityForResult(intent, 20002);
		});

		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());

		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());


		fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));

		// Drag positions are mapped to activeFields indexes with DragLinearLayout.rowIndex before
		// the keys are swapped. Then the new order is saved.
		fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, targetView, toPosition) -> {
			int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldsConfig, fromPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldsConfig, toPosition);
			String fieldFromPos = activeFields.get(firstIndex);
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, fieldFromPos);
			// fieldViews is swapped by raw position so that shareResult follows the on-screen
			// order.
			Collections.swap(fieldViews, fromPosition, toPosition);
			Calculator.storage.putStringList(toolId + "_fields", activeFields);
		});

		// Must run after fieldsConfig is filled, because rebuildFields skips keys it cannot find.
		rebuildFields();

		// Two fixed pages backed by views already in the layout.
		TabAdapter tabAdapter = new TabAdapter();
		ViewPager tabs = rootView.findViewById(R.id.tool_viewpager);
		tabs.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageSelected(int position) {
				// The view's context is cast to Calculator, so the host activity must be that
				// class.
				Calculator calculator = (Calculator) rootView.getContext();
				calculator.onToolPageChanged();
			}
		});
		tabs.setAdapter(tabAdapter);

		WebView desc = rootView.findViewById(R.id.tool_description_webview);
		desc.getSettings().setBuiltInZoomControls(true);
		desc.getSettings().setDisplayZoomControls(false);
		desc.getSettings().setJavaScriptEnabled(true);
		desc.setWebChromeClient(new WebChromeClient());
		desc.setWebViewClient(new WebViewClient());
		desc.loadUrl("file:///android_asset/descriptions/convert_common_fuelconsumption.html");

		// Downloads from the description page are passed to an ACTION_VIEW intent instead of being
		// handled in the WebView.
		desc.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		});

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The rebuild happens whenever the editor returns, whatever the result code, and it
		// rereads the order from storage.
		if (requestCode == 20002) {
			rebuildFields();
		}
	}

	@Override
	public void onPause() { super.onPause(); }
	@Override
	public void onDestroyView() { super.onDestroyView(); }

	//Adapter
	class TabAdapter extends androidx.viewpager.widget.PagerAdapter {
		/**
		 * Returns existing child views from the layout instead of inflating new pages. Any
		 * position other than 0 or 1 throws.
		 */
		@Override public Object instantiateItem(View container, int position) {
			switch (position) {
				case 0: return rootView.findViewById(R.id.tool_viewpager_1);
				case 1: return rootView.findViewById(R.id.tool_viewpager_2);
				default: throw new RuntimeException("Invalid Tab Position");
			}
		}

		@Override public CharSequence getPageTitle(int position) { return tabTitles[position]; }
		/**
		 * Identity check, which works because instantiateItem returns the page view itself.
		 */
		@Override public boolean isViewFromObject(View view, Object object) { return view == object; }
		@Override public int getCount() { return tabTitles.length; }

		/**
		 * Titles are resolved when the adapter is constructed, so the fragment must be attached at
		 * that time. The array length sets the page count to 2.
		 */
		private String[] tabTitles = new String[] {
			getResources().getString(R.string.settings_calculator),
			getResources().getString(R.string.progcalc_description),
		};
	}
}
