/*
 * Runs a moment of inertia converter whose visible unit rows are linked through a hidden base
 * field X, held in kilogram square metres. onCreateView fills the unit table, wires the buttons
 * and the drag listener, then builds the rows through rebuildFields. rebuildFields reads the saved
 * unit order or the defaults, inflates one row per known unit and gives each row, and the base
 * field, to a new CalcFieldManager. Dragging swaps entries in active_fields and field_views and
 * saves the order. duplicate exports the same layout as JSON for a custom calculator, and
 * shareResult sends the current values as text.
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

public class MomentOfInertiaConverterFragment extends Fragment {
	private DragLinearLayout fields_container;
	/**
	 * Input boxes of the current rows; cleared on each rebuild.
	 */
	private ArrayList<EditText> inputs = new ArrayList<EditText>();
	/**
	 * Row views in display order; a new list on each rebuild and swapped on drag.
	 */
	private ArrayList<View> field_views = new ArrayList<View>();
	/**
	 * Row variable names by index in active_fields; 20 entries, matching the Math.min(20, ...)
	 * caps.
	 */
	private String[] variable_names = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	private View rootView;
	/**
	 * Replaced on each rebuild after its watcher is removed from the base field.
	 */
	private CalcFieldManager manager;
	/**
	 * Unit key to label, symbol, formula from X, and formula back to X; filled in onCreateView
	 * because labels need getResources.
	 */
	private HashMap<String, ArrayList<String>> tool_fields = new HashMap<String, ArrayList<String>> () {};
	private String tool_id = "convert_engineering_momentofinertia";
	/**
	 * This unit's formulas are plain "X", so X is in kg·m²; it also labels the hidden field in
	 * duplicate.
	 */
	private String default_field = "kilogram_meter2";
	/**
	 * Order used when no list has been saved.
	 */
	private ArrayList<String> default_fields = new ArrayList<String> (Arrays.asList("kilogram_meter2", "kilogram_centimeter2", "kilogram_millimeter2", "gram_centimeter2", "gram_millimeter2", "pound_foot2", "pound_inch2",  "ounce_inch2", "slug_foot2"));
	private ArrayList<String> active_fields;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
		KeypadController.hideKeypad();
		
		// For example, 1 kg·m² gives "X * 10000" = 10000 kg·cm², and with letter B, "B / 10000"
		// maps 10000 back to 1.
		tool_fields.put ("kilogram_meter2", new ArrayList<String> (Arrays.asList(getResources().getString(R.string._convert_kilogram_meter2), "kg•m²", "X", "X")));
			tool_fields.put ("kilogram_centimeter2", new ArrayList<String> (Arrays.asList(getResources().getString(R.string._convert_kilogram_centimeter2), "kg•cm²", "X * 10000", "X / 10000")));
			tool_fields.put ("kilogram_millimeter2", new ArrayList<String> (Arrays.asList(getResources().getString(R.string._convert_kilogram_millimeter2), "kg•mm²", "X * 1000000", "X / 1000000")));
			tool_fields.put ("gram_centimeter2", new ArrayList<String> (Arrays.asList(getResources().getString(R.string._convert_gram_centimeter2), "g•cm²", "X * 10000000", "X / 10000000")));
			tool_fields.put ("gram_millimeter2", new ArrayList<String> (Arrays.asList(getResources().getString(R.string._convert_gram_millimeter2), "g•mm²", "X * 1000000000", "X / 1000000000")));
			// Each row multiplies by its constant on the way out and divides by the same constant
			// on the way back, so the pair stays exact inverses.
			tool_fields.put ("pound_foot2", new ArrayList<String> (Arrays.asList(getResources().getString(R.string._convert_pound_foot2), "lb•ft²", "X * 23.73036040423", "X / 23.73036040423")));
			tool_fields.put ("pound_inch2", new ArrayList<String> (Arrays.asList(getResources().getString(R.string._convert_pound_inch2), "lb•in²", "X * 3417.171898209", "X / 3417.171898209")));
			tool_fields.put ("ounce_inch2", new ArrayList<String> (Arrays.asList(getResources().getString(R.string._convert_ounce_inch2), "oz•in²", "X * 54674.74983", "X / 54674.74983")));
			tool_fields.put ("slug_foot2", new ArrayList<String> (Arrays.asList(getResources().getString(R.string._convert_slug_foot2), "slug•ft²", "X * 0.7375621419", "X / 0.7375621419")));
			
		fields_container = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
		
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
			Intent intent = new Intent (rootView.getContext(), Converter_Variables.class);
			intent.putExtra("toolId", tool_id);
			intent.putExtra("toolFieldsObject", tool_fields);
			intent.putStringArrayListExtra("toolActiveFields", active_fields);
			// rebuildFields runs when request 20002 comes back and rereads the stored list.
			startActivityForResult (intent, 20002);
		});
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicate());
		
		fields_container.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
		// Positions are view positions; rowIndex maps them to active_fields indices because only
		// known keys have rows.
		fields_container.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
			int firstIndex = DragLinearLayout.rowIndex(active_fields, tool_fields, firstPosition);
			int secondIndex = DragLinearLayout.rowIndex(active_fields, tool_fields, secondPosition);
			String temp = active_fields.get(firstIndex);
			active_fields.set(firstIndex, active_fields.get(secondIndex));
			active_fields.set(secondIndex, temp);
			
			// field_views holds only built rows, so the raw positions index it directly.
			Collections.swap(field_views, firstPosition, secondPosition);
			// Saved at once so the next rebuild keeps the dragged order.
			Calculator.storage.putStringList(tool_id + "_fields", active_fields);
		});
		
		// Needs tool_fields filled first, since each row is built from it.
		rebuildFields();
		
//		Tabs
		TabAdapter a = new TabAdapter();
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageSelected(int position) {
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
		});
		viewPager.setAdapter(a);
		
//		Description
		android.webkit.WebView description_webview = (android.webkit.WebView) rootView.findViewById(R.id.tool_description_webview);
		description_webview.getSettings().setBuiltInZoomControls(true);
		description_webview.getSettings().setDisplayZoomControls(false);
		description_webview.getSettings().setJavaScriptEnabled(true);
		description_webview.setWebChromeClient(new WebChromeClient());
		description_webview.setWebViewClient(new WebViewClient());
		// Same asset name as tool_id.
		description_webview.loadUrl("file:///android_asset/descriptions/convert_engineering_momentofinertia.html");
		// Download links open in an external app through ACTION_VIEW.
		description_webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			Intent i = new Intent (Intent.ACTION_VIEW);
			i.setData (Uri.parse (url));
			startActivity (i);
		});
		
		return rootView;
	}
	
	/**
	 * Builds {title, calculator, id}, with one number field per known unit named by its letter and
	 * holding its formula from X, plus a hidden X field holding every inverse formula; any
	 * exception shows a toast instead.
	 */
	private void duplicate () {
		try {
			JSONObject new_tool = new JSONObject();
			JSONArray new_tool_fields = new JSONArray();
			
			JSONObject temp_field = new JSONObject();
			// Indexed like active_fields so each formula sits beside its letter; skipped keys
			// leave null slots.
			String[] base_formulas = new String[active_fields.size()];
			for (int i=0; i<Math.min(20, active_fields.size()); i++) {
				if (tool_fields.containsKey(active_fields.get(i))) {
					ArrayList<String> temp_array = tool_fields.get(active_fields.get(i));
					// In the default order pound_foot2 is index 5, so "X / 23.73036040423" becomes
					// "F / 23.73036040423".
					base_formulas[i] = temp_array.get(3).replace("X", variable_names[i]);
					
					temp_field = new JSONObject();
					temp_field.put("type", "number");
					temp_field.put("id", variable_names[i]);
					temp_field.put("label", temp_array.get(0));
					temp_field.put("units", temp_array.get(1));
					temp_field.put("formulas", new JSONArray(new String[]{temp_array.get(2)}));
					new_tool_fields.put(temp_field);
				}
			}
			// Added only if the base key has an entry.
			if (tool_fields.containsKey(default_field)) {
				ArrayList<String> temp_field_base = tool_fields.get(default_field);
				temp_field = new JSONObject();
				temp_field.put("type", "number");
				temp_field.put("id", "X");
				temp_field.put("label", temp_field_base.get(0));
				temp_field.put("units", temp_field_base.get(1));
				temp_field.put("formulas", new JSONArray(base_formulas));
				temp_field.put("is_hidden", true);
				new_tool_fields.put(temp_field);
			}
			
			new_tool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			new_tool.put("calculator", new_tool_fields);
			// A random UUID gives every duplicate its own id.
			new_tool.put("id", UUID.randomUUID().toString());
			((Calculator) getActivity()).addCustomCalculator(new_tool.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shares the uppercased title, a blank line and one "label = value symbol" line per row, in
	 * on-screen order; a failure shows a toast.
	 */
	private void shareResult () {
		try {
			ArrayList<String> lines_to_share = new ArrayList<String>();
			lines_to_share.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			lines_to_share.add("");
			
			String temp_value, temp_label, temp_units;
			for (View temp_field : field_views) {
				temp_value = ((EditText) temp_field.findViewById(R.id.field_input)).getText().toString();
				temp_label = ((TextView) temp_field.findViewById(R.id.field_name)).getText().toString();
				temp_units = ((EditText) temp_field.findViewById(R.id.field_input)).getHint().toString();
				// An empty value drops the symbol, giving "label = ".
				lines_to_share.add(temp_label + " = " + temp_value + (temp_value.equals("") ? "" : " " + temp_units));
			}
			
			StringBuilder share_message = new StringBuilder();
			for (String line_to_share : lines_to_share) {
				share_message.append(line_to_share + "\n");
			}
			((Calculator) getActivity()).shareText(share_message.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rebuilds the rows and manager from the saved order; tool_fields must already be filled.
	 */
	private void rebuildFields () {
		fields_container.removeAllViews();
		if (Calculator.storage.getStringList (tool_id + "_fields").size() == 0) {
//			If there are no fields saved
			active_fields = (ArrayList<String>) default_fields.clone();
		} else {
//			If there are fields saved
			active_fields = Calculator.storage.getStringList (tool_id + "_fields");
		}
		
		Context context = rootView.getContext();
		// The base EditText persists across rebuilds, so the old watcher must come off or two
		// managers would react to it.
		if (manager != null) {
			((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(manager.inputWatcher);
		}
		manager = new CalcFieldManager (context);
		inputs.clear();
		
		String temp_label, temp_value, temp_units, temp_scale;
		View temp_field;
		ArrayList<String> temp_array;
		String[] temp_script = new String[active_fields.size()];
		field_views = new ArrayList<View> ();

		// Unknown keys are skipped but still consume their letter, because the name comes from i.
		for (int i=0; i<Math.min(20, active_fields.size()); i++) {
			if (tool_fields.containsKey(active_fields.get(i))) {

				temp_array = tool_fields.get(active_fields.get(i));
				temp_value = variable_names[i];
				temp_label = temp_array.get(0);
				temp_units = temp_array.get(1);
				temp_scale = temp_array.get(2);
				// Inverse formula with this row's letter, gathered for the base field.
				temp_script[i] = temp_array.get(3).replace("X", temp_value);
	
				temp_field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fields_container, false);
				((TextView) temp_field.findViewById(R.id.field_name)).setText(temp_label);
				((EditText) temp_field.findViewById(R.id.field_input)).setHint(temp_units);
				
				field_views.add(temp_field);
				inputs.add((EditText) temp_field.findViewById(R.id.field_input));
				
				fields_container.addView(temp_field);
				// The row is computed from X by its forward formula.
				manager.addField (new CalcField(temp_value, ((EditText) temp_field.findViewById(R.id.field_input)), new String[]{temp_scale}));
			}
		}
		
		// Added last; its formulas turn any row back into kg·m².
		manager.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), temp_script));
		
		// Listeners are set on every field, the base field included.
		for (CalcField field : manager.getFields()) {
			if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(manager.copyListener);
				field.getEditText().addTextChangedListener(manager.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (field.hasUnits()) {
					field.getUnitSpinner().setOnItemSelectedListener(manager.unitSelectedListener);
				}
			} else if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(manager.choiceSelectedListener);
			}
		}
        
        for(int i = 0; i < fields_container.getChildCount(); i++) {
            View movedView = fields_container.getChildAt(i);
            // Each row acts as its own drag handle.
            fields_container.setViewDraggable(movedView, movedView);
        }
		
		((View) getActivity().findViewById(R.id.navbar_default_clear_icon)).setOnClickListener(manager.clearListener);
		manager.refresh("");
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for this code whatever the result, so any list the editor stored is picked up.
		if (requestCode == 20002) {
//			If came back from changing fields
			rebuildFields();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Two tabs whose pages are views already in the layout.
	 */
	class TabAdapter extends PagerAdapter {
		private String[] tab_titles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
		
		@Override
		public int getCount() {
			return tab_titles.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tab_titles[position];
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// Only 0 and 1 map to pages; other positions throw below.
			switch(position) {
				case 0: return rootView.findViewById(R.id.tool_viewpager_1);
				case 1: return rootView.findViewById(R.id.tool_viewpager_2);
			}
			throw new RuntimeException("Invalid Tab Position");
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself.
			return view == object;
		}
	}
}
