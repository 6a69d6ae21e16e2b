/*
 * Shows a typography unit converter in which every visible unit field is tied to one hidden base
 * field, X, measured in twips, so typing into any field updates the rest. onCreateView fills the
 * unit table and wires the buttons, drag reordering, the two-page pager and the description web
 * view. It then calls reloadFields, which rebuilds the field views and a fresh CalcFieldManager
 * from the stored or default field list. That list, activeFields, is shared by reloadFields, the
 * drag swap listener, the field editor launch and duplicateCalculator, and is saved under toolId
 * plus "_fields". Sharing and duplicating read the views and table that reloadFields last built.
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

public class TypographyConverterFragment extends Fragment
{
	private View rootView;
	private CalcFieldManager fieldManager;
	
	private DragLinearLayout fieldsContainer;
	private ArrayList<EditText> inputFields = new ArrayList<>();
	private ArrayList<View> fieldViews = new ArrayList<>();
	/**
	 * Letters given to visible fields by their index in activeFields; there are twenty, which is
	 * why the loops stop at 20, and X is kept for the base field.
	 */
	private String[] variableIds = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	/**
	 * Ordered unit keys now shown; comes from storage or from a copy of defaultFields, and drag
	 * swaps reorder it in place.
	 */
	private ArrayList<String> activeFields;
	/**
	 * Maps a unit key to four strings: label, unit hint, the formula giving that unit from X, and
	 * the formula giving X from that unit, in which X stands for the unit's own letter until it is
	 * replaced. Filled in onCreateView before the first reloadFields.
	 */
	private HashMap<String, ArrayList<String>> fieldConfigs = new HashMap<String, ArrayList<String>>() {};
	private String toolId = "convert_other_typography";
	/**
	 * Key whose row labels the hidden X field in a duplicated calculator; its formulas are both
	 * plain X.
	 */
	private String baseFieldId = "twip";
	private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("twip", "meter", "centimeter", "millimeter", "character_x", "character_y", "pixel_x", "pixel_y", "inch", "pica_computer", "pica_printer", "postscript_point", "point_computer", "point_printer", "en"));
	
	/**
	 * Turns the current layout into a custom calculator JSON. Each known active key becomes a
	 * number field with its letter and one formula, then a hidden X field follows whose formula
	 * list is indexed like activeFields. For example, meter at index 1 gives slot 1 the formula "B
	 * / 0.0000176389". Any failure, such as a missing title view, a host that is not Calculator or
	 * a JSON error, shows a short Error! toast instead.
	 */
	private void duplicateCalculator() {
		try {
			JSONObject calcView = new JSONObject();
			
			JSONArray fields = new JSONArray();
			String[] formulas = new String[activeFields.size()];
			
			for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
				if (fieldConfigs.containsKey(activeFields.get(i))) {
					ArrayList<String> fieldData = fieldConfigs.get(activeFields.get(i));
					formulas[i] = fieldData.get(3).replace("X", variableIds[i]);
					
					JSONObject field = new JSONObject();
					field.put("type", "number");
					field.put("id", variableIds[i]);
					field.put("label", fieldData.get(0));
					field.put("units", fieldData.get(1));
					field.put("formulas", new JSONArray(new String[]{fieldData.get(2)}));
					fields.put(field);
				}
			}
			
			// The base entry supplies only the label and unit; its formulas are the reverse
			// formulas gathered above.
			if (fieldConfigs.containsKey(baseFieldId)) {
				ArrayList<String> fieldData = fieldConfigs.get(baseFieldId);
				JSONObject field = new JSONObject();
				field.put("type", "number");
				field.put("id", "X");
				field.put("label", fieldData.get(0));
				field.put("units", fieldData.get(1));
				field.put("formulas", new JSONArray(formulas));
				field.put("is_hidden", true);
				fields.put(field);
			}
			
			calcView.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			calcView.put("calculator", fields);
			// A random UUID gives each duplicate a distinct id, even when the same converter is
			// duplicated twice.
			calcView.put("id", UUID.randomUUID().toString());
			((Calculator) getActivity()).addCustomCalculator(calcView.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds a plain-text summary: the uppercased toolbar title, a blank line, then one "label =
	 * value unit" line per field view. The lines follow the on-screen order, since swaps also
	 * reorder fieldViews. The unit is read from the input's hint, and an empty input gives just
	 * "label = " with no unit. Errors show the Error! toast.
	 */
	private void shareResult() {
		try {
			ArrayList<String> messageLines = new ArrayList<>();
			messageLines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			messageLines.add("");
			
			for (View fieldView : fieldViews) {
				String input = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
				String title = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
				String unit = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();
				messageLines.add(title + " = " + input + (input.equals("") ? "" : " " + unit));
			}
			
			StringBuilder message = new StringBuilder();
			for (String line : messageLines) {
				message.append(line);
				message.append("\n");
			}
			
			((Calculator) getActivity()).shareText(message.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rebuilds every visible field and the field manager from scratch; runs once from onCreateView
	 * and again after the field editor returns.
	 */
	private void reloadFields() {
		fieldsContainer.removeAllViews();
		
		// An empty stored list means no order has been saved, so the defaults are used; cloning
		// keeps later swaps from changing defaultFields.
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
			activeFields = (ArrayList<String>) defaultFields.clone();
		} else {
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}
		
		Context context = rootView.getContext();
		// converter_base_field survives reloads, unlike the rows, so the old manager's watcher is
		// detached first; otherwise edits to X would still drive the previous manager.
		if (fieldManager != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		}
		fieldManager = new CalcFieldManager(context);
		inputFields.clear();
		// Indexed like activeFields, so a key missing from fieldConfigs leaves its slot unset; it
		// becomes the formula list of X.
		String[] formulas = new String[activeFields.size()];
		fieldViews = new ArrayList<>();
		
		for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
			if (fieldConfigs.containsKey(activeFields.get(i))) {
				ArrayList<String> fieldData = fieldConfigs.get(activeFields.get(i));
				
				String id = variableIds[i];
				String title = fieldData.get(0);
				String unit = fieldData.get(1);
				String toBaseFormula = fieldData.get(2);
				// Replacing X makes the reverse formula refer to this field. Meter at index 1
				// gives "B / 0.0000176389", while B itself gets "X * 0.0000176389", which for X =
				// 1000 twips is 1000 * 0.0000176389 = 0.0176389 m.
				String fromBaseFormula = fieldData.get(3).replace("X", id);
				
				View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView) fieldView.findViewById(R.id.field_name)).setText(title);
				((EditText) fieldView.findViewById(R.id.field_input)).setHint(unit);
				fieldViews.add(fieldView);
				inputFields.add((EditText) fieldView.findViewById(R.id.field_input));
				fieldsContainer.addView(fieldView);
				
				formulas[i] = fromBaseFormula;
				fieldManager.addField(new CalcField(id, (EditText) fieldView.findViewById(R.id.field_input), new String[]{toBaseFormula}));
			}
		}
		
		// The base field X feeds every visible field through its formula
		fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), formulas));
		
		// The listeners belong to the new manager, so they are attached only after every field, X
		// included, has been added.
		for (CalcField field : fieldManager.getFields()) {
			if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(fieldManager.copyListener);
				field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (field.hasUnits()) field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
			} else if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
			}
		}
		
		for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
			View child = fieldsContainer.getChildAt(i);
			// Each row is its own drag handle.
			fieldsContainer.setViewDraggable(child, child);
		}
		
		// The toolbar clear icon is pointed at the current manager on every reload.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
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
		// Returning from the field editor
		if (requestCode == 20002) {
			reloadFields();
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
		
		// Initialize field configuration map
		fieldConfigs.put("twip", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_twip), "twip", "X", "X")));
		// Each factor turns twips into the unit. For postscript_point the factor is 0.05, so 100
		// twips gives 5 pt, and 5 pt gives back 5 / 0.05 = 100 twips.
		fieldConfigs.put("meter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_meter), "m", "X * 0.0000176389", "X / 0.0000176389")));
		fieldConfigs.put("centimeter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_centimeter), "cm", "X * 0.0017638889", "X / 0.0017638889")));
		fieldConfigs.put("millimeter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_millimeter), "mm", "X * 0.0176388889", "X / 0.0176388889")));
		fieldConfigs.put("character_x", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_character_x), "ch", "X * 0.0083333333", "X / 0.0083333333")));
		fieldConfigs.put("character_y", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_character_y), "ch", "X * 0.0041666667", "X / 0.0041666667")));
		fieldConfigs.put("pixel_x", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pixel_x), "px", "X * 0.0666666667", "X / 0.0666666667")));
		fieldConfigs.put("pixel_y", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pixel_y), "px", "X * 0.0666666667", "X / 0.0666666667")));
		fieldConfigs.put("inch", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_inch), "in", "X * 0.0006944444", "X / 0.0006944444")));
		fieldConfigs.put("pica_computer", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pica_computer), "P", "X * 0.0041666667", "X / 0.0041666667")));
		fieldConfigs.put("pica_printer", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pica_printer), "P", "X * 0.0041822917", "X / 0.0041822917")));
		fieldConfigs.put("postscript_point", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_postscript_point), "pt", "X * 0.05", "X / 0.05")));
		fieldConfigs.put("point_computer", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_point_computer), "pt", "X * 0.05", "X / 0.05")));
		fieldConfigs.put("point_printer", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_point_printer), "pt", "X * 0.0501875", "X / 0.0501875")));
		fieldConfigs.put("en", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_en), "en", "X * 0.100375", "X / 0.100375")));
		
		// Must be set before reloadFields, which adds rows to it.
		fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
		
		rootView.findViewById(R.id.btn_editfields).setOnClickListener((View view) -> {
			Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
			intent.putExtra("toolId", toolId);
			// The whole table and the current order go to the editor; HashMap is Serializable, so
			// putExtra accepts it.
			intent.putExtra("toolFieldsObject", fieldConfigs);
			intent.putStringArrayListExtra("toolActiveFields", activeFields);
			startActivityForResult(intent, 20002);
		});
		
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View view) -> {
			shareResult();
		});
		
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View view) -> {
			duplicateCalculator();
		});
		
		fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
		// Drag positions count views, but activeFields can hold keys that made no view, so
		// rowIndex translates each position before the swap. fieldViews holds only views, so it
		// swaps by raw position. The new order is saved at once, so a later reload keeps it.
		fieldsContainer.setOnViewSwapListener((View firstView, int firstPosition, View secondView, int secondPosition) -> {
			int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldConfigs, firstPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldConfigs, secondPosition);
			String tmp = activeFields.get(firstIndex);
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, tmp);
			Collections.swap(fieldViews, firstPosition, secondPosition);
			Calculator.storage.putStringList(toolId + "_fields", activeFields);
		});
		
		// Runs only after the unit table, the container and the swap listener are ready.
		reloadFields();
		
		TabPagerAdapter adapter = new TabPagerAdapter();
		ViewPager viewpager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageSelected(int arg0) {
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
		});
		viewpager.setAdapter(adapter);
		
		WebView webView = (WebView) rootView.findViewById(R.id.tool_description_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		// Loads the bundled description page with JavaScript on; any download it starts is handed
		// to an ACTION_VIEW intent so another app opens the URL.
		webView.loadUrl("file:///android_asset/descriptions/convert_other_typography.html");
		webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Exposes the calculator and description panes of the inflated layout as two pages.
	 * instantiateItem looks them up instead of inflating new ones, and isViewFromObject relies on
	 * that identity.
	 */
	class TabPagerAdapter extends PagerAdapter
	{
		private String[] tabTitles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
		
		@Override
		public int getCount() {
			return tabTitles.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			switch (position) {
				case 0:
				return rootView.findViewById(R.id.tool_viewpager_1);
				case 1:
				return rootView.findViewById(R.id.tool_viewpager_2);
				default:
				// getCount returns 2, so only positions 0 and 1 can reach here.
				throw new RuntimeException("Invalid Tab Position");
			}
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
