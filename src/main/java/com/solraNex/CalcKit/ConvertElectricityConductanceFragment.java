/*
 * Shows an electrical conductance unit converter. Each listed unit is a row whose formula computes
 * its value from a hidden base field X in siemens, and X carries one formula per row that turns
 * that row's value back into siemens. onCreateView fills the unit table, wires the edit, share and
 * duplicate buttons and the drag listener, then calls rebuildFields. rebuildFields reads the saved
 * unit order, inflates one row per unit and registers every field with a fresh CalcFieldManager.
 * The unit order saved in Calculator.storage is shared state: swaps write it, and rebuildFields
 * reads it again after the field editor returns.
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

public class ConvertElectricityConductanceFragment extends Fragment {

	private View rootView;
	private DragLinearLayout fieldsContainer;
	private ArrayList<EditText> inputFields = new ArrayList<>();
	private ArrayList<View> fieldViews = new ArrayList<>();

	/**
	 * Row symbols are assigned by position, so the unit at index i is always referred to as
	 * fieldSymbols[i] in formulas. The 20 entries are why both loops stop at 20 rows.
	 */
	private String[] fieldSymbols = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	/**
	 * Maps a unit key to four strings: label, unit hint, formula giving this unit from X, and
	 * formula giving X from this unit (written with X, then renamed to the row symbol).
	 */
	private HashMap<String, ArrayList<String>> fieldData = new HashMap<String, ArrayList<String>>() {};
	/**
	 * Unit keys in display order. Read from storage or cloned from defaultFields in rebuildFields,
	 * and reordered in place by the swap listener.
	 */
	private ArrayList<String> activeFields;
	private String toolId = "convert_electricity_conductance";
	private String baseFieldName = "siemens";
	private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("megasiemens", "kilosiemens", "siemens", "millisiemens", "microsiemens", "ampere_per_volt", "absiemens", "statsiemens", "quantized_hall_conductance"));
	/**
	 * Replaced on each rebuild. The previous instance is kept only long enough to detach its
	 * watcher from the base field.
	 */
	private CalcFieldManager fieldManager;

	/**
	 * Builds a custom calculator in JSON with the same fields rebuildFields creates, and hands it
	 * to the activity. Any exception, such as a missing title view, ends in the error toast and
	 * nothing is added.
	 */
	private void duplicateTool() {
		try {

			JSONObject obj = new JSONObject();
			JSONArray fields = new JSONArray();
			// Sized by the full list but filled only at index i for known keys. Its order must
			// match the symbols used for the visible fields.
			String[] conversionFormulas = new String[activeFields.size()];

			ArrayList<String> temp;

			for (int i = 0; i < Math.min(20, activeFields.size()); i++) {

				if (fieldData.containsKey(activeFields.get(i))) {

					temp = fieldData.get(activeFields.get(i));
					// Example: millisiemens at index 3 gets symbol D, so its inverse "X / 1000"
					// becomes "D / 1000", and 2000 mS gives X = 2 S.
					conversionFormulas[i] = temp.get(3).replace("X", fieldSymbols[i]);

					JSONObject fieldObjectStep1 = new JSONObject();
					fieldObjectStep1.put("type", "number");
					fieldObjectStep1.put("id", fieldSymbols[i]);
					fieldObjectStep1.put("label", temp.get(0));
					fieldObjectStep1.put("units", temp.get(1));
					fieldObjectStep1.put("formulas", new JSONArray(new String[]{temp.get(2)}));
					fields.put(fieldObjectStep1);

				}

			}

			// The hidden X field is written only when the base unit is in the table. Its label and
			// units come from that entry, and its formulas are every row's inverse.
			if (fieldData.containsKey(baseFieldName)) {
				temp = fieldData.get(baseFieldName);

				JSONObject fieldObjectStep2 = new JSONObject();
				fieldObjectStep2.put("type", "number");
				fieldObjectStep2.put("id", "X");
				fieldObjectStep2.put("label", temp.get(0));
				fieldObjectStep2.put("units", temp.get(1));
				fieldObjectStep2.put("formulas", new JSONArray(conversionFormulas));
				fieldObjectStep2.put("is_hidden", true);
				fields.put(fieldObjectStep2);
			}

			obj.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			obj.put("calculator", fields);

			// A random UUID lets each duplicate be stored as a separate calculator, even when it
			// has the same title.
			String id = UUID.randomUUID().toString();
			obj.put("id", id);

			((Calculator) getActivity()).addCustomCalculator(obj.toString());

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Produces the upper-cased tool title, a blank line, then one "name = value units" line per
	 * row. The rows follow fieldViews, which the swap listener keeps in display order.
	 */
	private void shareResult() {
		try {
			ArrayList<String> text = new ArrayList<String>();
			text.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			text.add("");
			for (View fieldView : fieldViews) {
				String value = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
				String name = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
				String units = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();
				// The unit hint is appended only when the row has a value, so empty rows read
				// "name = ".
				text.add(name + " = " + value + (value.equals("") ? "" : " " + units));
			}

			StringBuilder string_text = new StringBuilder();
			for (String line : text) {
				string_text.append(line);
				string_text.append("\n");
			}

			((Calculator) getActivity()).shareText(string_text.toString());

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Drops all row views and builds them again from the saved order. It must run after fieldData
	 * and fieldsContainer are set in onCreateView.
	 */
	private void rebuildFields() {

		fieldsContainer.removeAllViews();

		// An empty saved list means no order has been stored yet, so the defaults apply.
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
			// Cloned so that swaps never reorder defaultFields itself.
			activeFields = (ArrayList<String>) defaultFields.clone();
		} else {
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}

		Context context = rootView.getContext();
		// The base EditText comes from rootView and survives rebuilds, whereas row EditTexts are
		// new each time. Without this, the old manager's watcher would stay attached next to the
		// new one.
		if (fieldManager != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		}
		fieldManager = new CalcFieldManager(context);
		inputFields.clear();
		String defaultText = "";

		String[] conversionFormulas = new String[activeFields.size()];

		fieldViews = new ArrayList<>();

		ArrayList<String> temp;
		View convertermainField_layout;
		// The symbol uses index i, not the count of rows added, so a key missing from fieldData
		// still takes up its symbol and its array slot.
		for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
			if (fieldData.containsKey(activeFields.get(i))) {
				temp = fieldData.get(activeFields.get(i));
				String symbol = fieldSymbols[i];
				String name = temp.get(0);
				String units = temp.get(1);
				String formula = temp.get(2);
				// Example: statsiemens at index 7 gets symbol I. Its row formula "X *
				// 899000000000" shows 1 S as 899000000000 statS, and "I / 899000000000" converts
				// back.
				String conversionFormula = temp.get(3).replace("X", symbol);
				convertermainField_layout = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView) convertermainField_layout.findViewById(R.id.field_name)).setText(name);
				((EditText) convertermainField_layout.findViewById(R.id.field_input)).setHint(units);
				fieldViews.add(convertermainField_layout);
				inputFields.add((EditText) convertermainField_layout.findViewById(R.id.field_input));
				fieldsContainer.addView(convertermainField_layout);

				conversionFormulas[i] = conversionFormula;
				fieldManager.addField(new CalcField(symbol, (EditText) convertermainField_layout.findViewById(R.id.field_input), new String[]{formula}));
			}

		}

		// Base field "X" through which every unit is converted
		fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), conversionFormulas));

		// Only fields registered above get listeners. Number fields get copy, input and keypad
		// focus handling, and choice fields get spinner handling.
		for (CalcField field : fieldManager.getFields()) {

			if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(fieldManager.copyListener);
				field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (field.hasUnits()) {
					field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
				}
			} else if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
			}
		}

		// Every inflated row is its own drag handle.
		for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
			View child = fieldsContainer.getChildAt(i);
			fieldsContainer.setViewDraggable(child, child);
		}

		// The clear button is rebound on each rebuild so it clears the current manager's fields,
		// not a discarded one.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

		// Runs after all fields and listeners are in place, with an empty default text.
		fieldManager.refresh(defaultText);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 20002 matches the request code used by the edit-fields button. The rebuild runs for any
		// result code, picking up whatever order the editor saved.
		if (requestCode == 20002) {
			rebuildFields();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
		KeypadController.hideKeypad();

		// Example: 1 S in X shows as 0.000001 MS, and entering 1 MS gives X = 1 / 0.000001 =
		// 1000000 S.
		fieldData.put("megasiemens", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_megasiemens), "MS", "X * 0.000001", "X / 0.000001")));
		fieldData.put("kilosiemens", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilosiemens), "kS", "X * 0.001", "X / 0.001")));
		// Siemens is the base unit, so both formulas are the identity. The same holds for
		// ampere_per_volt.
		fieldData.put("siemens", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_siemens), "S", "X", "X")));
		fieldData.put("millisiemens", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_millisiemens), "mS", "X * 1000", "X / 1000")));
		fieldData.put("microsiemens", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_microsiemens), "\u03BCS", "X * 1000000", "X / 1000000")));
		fieldData.put("ampere_per_volt", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_ampere_per_volt), "A/V", "X", "X")));
		fieldData.put("absiemens", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_absiemens), "abS", "X * 0.000000001", "X / 0.000000001")));
		fieldData.put("statsiemens", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_statsiemens), "statS", "X * 899000000000", "X / 899000000000")));
		fieldData.put("quantized_hall_conductance", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_quantized_hall_conductance), "QHC", "X * 25812.805626523", "X / 25812.805626523")));

		fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

		// Passes the unit table and the current order to the editor, and the result comes back
		// through onActivityResult.
		rootView.findViewById(R.id.btn_editfields).setOnClickListener((x) -> {
			Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
			intent.putExtra("toolId", toolId);
			intent.putExtra("toolFieldsObject", fieldData);
			intent.putStringArrayListExtra("toolActiveFields", activeFields);
			startActivityForResult(intent, 20002);
		});

		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(x -> shareResult());
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener((x) -> duplicateTool());

		fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));

		// Called after the container swaps two rows. The order is fixed in activeFields and
		// fieldViews and saved, but row symbols change only on the next rebuild.
		fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, target, toPosition) -> {

			// rowIndex turns container positions into indexes of activeFields.
			int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldData, fromPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldData, toPosition);
			String temp = activeFields.get(firstIndex);
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, temp);

			// Keeps fieldViews in on-screen order so shareResult lists rows as displayed.
			Collections.swap(fieldViews, fromPosition, toPosition);
			// Saved at once, so the new order survives the next rebuild or restart.
			Calculator.storage.putStringList(toolId + "_fields", activeFields);

		});

		// Builds the rows before the pager is set up, using the table filled above.
		rebuildFields();
		TabPagerAdapter adapter = new TabPagerAdapter();
		ViewPager pager = rootView.findViewById(R.id.tool_viewpager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			// Tells the hosting activity about each tab change.
			@Override
			public void onPageSelected(int state) {
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
		});
		pager.setAdapter(adapter);

		WebView webView = rootView.findViewById(R.id.tool_description_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		// The description tab loads a page bundled in the app's assets.
		webView.loadUrl("file:///android_asset/descriptions/convert_electricity_conductance.html");
		// Downloads started from the description page are passed to whichever app handles
		// ACTION_VIEW for the URL.
		webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		});

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Gives two tabs, calculator and description. Both pages already exist in the inflated layout,
	 * so nothing is created or removed here.
	 */
	class TabPagerAdapter extends PagerAdapter {
		private String[] tabTitles;

		public TabPagerAdapter() {
			super();
			tabTitles = new String[] {
					getResources().getString(R.string.settings_calculator),
					getResources().getString(R.string.progcalc_description)
			};
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		/**
		 * Returns the existing page view for the position. Any position other than 0 or 1 throws.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			switch (position) {
			case 0:

				return rootView.findViewById(R.id.tool_viewpager_1);
			case 1:

				return rootView.findViewById(R.id.tool_viewpager_2);

			default:
				throw new RuntimeException("Invalid Tab Position");
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches by identity, because instantiateItem returns the page view itself.
			return view == object;
		}
	}
}
