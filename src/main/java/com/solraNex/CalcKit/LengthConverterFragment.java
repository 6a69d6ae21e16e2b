/*
 * Builds the length converter: a base input in metres and up to 20 unit rows, each computed from
 * the base, with the base carrying one back-conversion formula per row. rebuildFields turns the
 * saved key order, or the nine defaults, into rows and registers them with a fresh
 * CalcFieldManager. duplicateTool writes the same wiring as JSON for a custom calculator, and
 * shareResult turns the rows into text. unitDefinitions is filled in onCreateView before
 * rebuildFields first runs, and activeFields is shared by the swap listener, the edit screen and
 * both builders.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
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

public class LengthConverterFragment extends Fragment {
	
	/**
	 * Row inputs, refilled in row order on each rebuild.
	 */
	private ArrayList<EditText> inputFields = new ArrayList<EditText>();
	/**
	 * Row views in on-screen order; read by shareResult and kept in step with drags.
	 */
	private ArrayList<View> fieldViews = new ArrayList<View>();
	
	/**
	 * Unit keys in display order; set by rebuildFields from storage or from a copy of
	 * defaultFields.
	 */
	private ArrayList<String> activeFields;
	private View rootView;
	private DragLinearLayout fieldsContainer;
	private CalcFieldManager converterFieldManager;
	
	/**
	 * One letter per possible row, 20 in all; every loop over activeFields stops at this count.
	 */
	private String[] variableSymbols = new String[] {"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
	
	/**
	 * Key to {label, symbol, formula from metres, formula to metres}, each written with X as the
	 * operand; filled in onCreateView because the labels come from resources.
	 */
	private HashMap<String, ArrayList<String>> unitDefinitions = new HashMap<String, ArrayList<String>>() {{}};
	
	private String toolId = "convert_common_length";
	/**
	 * The base X is in metres, the unit whose formulas are both identity.
	 */
	private String defaultUnit = "meter";
	/**
	 * Nine keys shown when nothing is stored; other defined units such as parsec are not in this
	 * list.
	 */
	private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList("kilometer", "meter", "centimeter", "millimeter", "mile", "yard", "foot", "inch", "foot_inch"));
	
	/**
	 * Writes the layout as a custom calculator: a number field per defined active key with its
	 * from-metre formula, then a hidden X field in metres whose formulas are each row's to-metre
	 * formula in that row's letter. With the defaults, A is kilometres with "X / 1000" and X
	 * receives "A * 1000", "B", "C / 100" and so on. The title comes from the navbar and the id
	 * from a random UUID; any exception ends in a toast.
	 */
	private void duplicateTool() {
		try {
			JSONObject toolObject = new JSONObject();
			JSONArray toolCalculatorArray = new JSONArray();
			// One slot per active key; slots beyond 20 or for undefined keys are left null.
			String[] baseFormula = new String[this.activeFields.size()];
			
			for (int i=0; i<Math.min(20, this.activeFields.size()); i++) {
				if (this.unitDefinitions.containsKey(this.activeFields.get(i))) {
					ArrayList<String> fieldInfo = this.unitDefinitions.get(this.activeFields.get(i));
					baseFormula[i] = fieldInfo.get(3).replace("X", variableSymbols[i]);
					
					JSONObject fieldObject = new JSONObject();
					fieldObject.put("type", "number");
					fieldObject.put("id", variableSymbols[i]);
					fieldObject.put("label", fieldInfo.get(0));
					fieldObject.put("units", fieldInfo.get(1));
					fieldObject.put("formulas", new JSONArray(new String[] {fieldInfo.get(2)}));
					toolCalculatorArray.put(fieldObject);
				}
			}
			
			// The hidden field is added only when defaultUnit has a definition, which onCreateView
			// gives it.
			if (this.unitDefinitions.containsKey(this.defaultUnit)) {
				ArrayList<String> fieldInfo = this.unitDefinitions.get(this.defaultUnit);
				
				JSONObject fieldObject = new JSONObject();
				fieldObject.put("type", "number");
				fieldObject.put("id", "X");
				fieldObject.put("label", fieldInfo.get(0));
				fieldObject.put("units", fieldInfo.get(1));
				fieldObject.put("formulas", new JSONArray(baseFormula));
				fieldObject.put("is_hidden", true);
				toolCalculatorArray.put(fieldObject);
			}
			
			toolObject.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			toolObject.put("calculator", toolCalculatorArray);
			toolObject.put("id", UUID.randomUUID().toString());
			
			((Calculator)getActivity()).addCustomCalculator(toolObject.toString());
			
		} catch (Exception e) {
			Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shares one "label = value unit" line per row under the upper-case title and a blank line.
	 * The unit is the input hint and is left off an empty value, so a row holding 2.5 reads
	 * "<label> = 2.5 km".
	 */
	private void shareResult() {
		try {			
			ArrayList<String> shareResultList = new ArrayList<String>();
			
			shareResultList.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			shareResultList.add("");
			
			for (View fView : fieldViews) {
				String fValue = ((EditText)fView.findViewById(R.id.field_input)).getText().toString();
				String fName = ((TextView)fView.findViewById(R.id.field_name)).getText().toString();
				String unitName = ((EditText)fView.findViewById(R.id.field_input)).getHint().toString();
				shareResultList.add(fName + " = " + fValue + (fValue.equals("") ? "" : " " + unitName));
			}
			
			String shareResultString = "";
			
			for (String val : shareResultList) {
				// Each line, the last included, ends with a newline.
				shareResultString += val + "\n";
			}
			
			((Calculator)getActivity()).shareText(shareResultString);
			
		} catch (Exception e) {
			Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();;
		}
	}
	
	/**
	 * Recreates rows and manager from the stored order; run from onCreateView and again after the
	 * edit screen returns.
	 */
	private void rebuildFields() {
		
		this.fieldsContainer.removeAllViews();

		if (Calculator.storage.getStringList(this.toolId + "_fields").size() == 0) {
			// A clone keeps swaps from reordering defaultFields.
			this.activeFields = (ArrayList<String>)this.defaultFields.clone();
		} else {
			this.activeFields = Calculator.storage.getStringList(this.toolId + "_fields");
		}
		
		Context context = this.rootView.getContext();
		// The base input is outside the rebuilt rows and outlives them, so the previous manager's
		// watcher is detached before the new one is attached below; otherwise base edits would
		// still reach the old manager.
		if (this.converterFieldManager != null) {
			((EditText)this.rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(this.converterFieldManager.inputWatcher);
		}
		this.converterFieldManager = new CalcFieldManager(context);
		inputFields.clear();
		
		String[] fieldFormulas = new String[this.activeFields.size()];
		
		this.fieldViews = new ArrayList<View>();
		
		// Letters follow the index in activeFields, so an undefined key still uses up its letter.
		for (int i=0; i<Math.min(20, this.activeFields.size()); i++) {
			
			if (this.unitDefinitions.containsKey(this.activeFields.get(i))) {
					
				ArrayList<String> fieldInfo = this.unitDefinitions.get(this.activeFields.get(i));
				String fieldID = this.variableSymbols[i];
				String fieldName = fieldInfo.get(0);
				String unitName = fieldInfo.get(1);
				String fieldFormula = fieldInfo.get(2);
				// For inch at index 7 the letter is I, so "X * 0.0254" becomes "I * 0.0254".
				String baseFormula = fieldInfo.get(3).replace("X", fieldID);
				
				View dynamicView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, this.fieldsContainer, false);
				((TextView)dynamicView.findViewById(R.id.field_name)).setText(fieldName);
				((EditText)dynamicView.findViewById(R.id.field_input)).setHint(unitName);
				
				this.fieldViews.add(dynamicView);
				this.inputFields.add(((EditText)dynamicView.findViewById(R.id.field_input)));
				this.fieldsContainer.addView(dynamicView);
				
				fieldFormulas[i] = baseFormula;
				
				// A row's only formula reads X, so 1609.344 m in the base shows 1 in the mile row
				// and 1.609344 in the kilometre row.
				this.converterFieldManager.addField(new CalcField(fieldID, (EditText)dynamicView.findViewById(R.id.field_input), new String[] {fieldFormula}));	
			}
		}
		
		// Added after every row, with its formula array indexed like activeFields.
		this.converterFieldManager.addField(new CalcField("X", (EditText)this.rootView.findViewById(R.id.converter_base_field), fieldFormulas));
		
		// add listeners for all fields //
		
		for (CalcField field : this.converterFieldManager.getFields()) {
			// Listeners are attached after all fields exist, so every one belongs to the new
			// manager.
			if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(converterFieldManager.copyListener);
				field.getEditText().addTextChangedListener(converterFieldManager.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				
				if (field.hasUnits()) {
					field.getUnitSpinner().setOnItemSelectedListener(converterFieldManager.unitSelectedListener);
				}
			} else if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(converterFieldManager.choiceSelectedListener);
			}
		}
		
		for (int i=0; i<this.fieldsContainer.getChildCount(); i++) {
			View v1 = this.fieldsContainer.getChildAt(i);
			// The whole row acts as its own drag handle.
			this.fieldsContainer.setViewDraggable(v1, v1);
		}
		
		// add listener to reset button //
		
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(converterFieldManager.clearListener);
		
		converterFieldManager.refresh("");
	}
	
	/**
	 * Two pages whose views are already in the inflated layout; instantiateItem looks them up
	 * instead of adding views.
	 */
	class ConverterPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return this.tabTitles.length;
		}
		
		/**
		 * Initialised when the adapter is constructed, which needs the fragment attached for
		 * getResources.
		 */
		private String[] tabTitles = { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };
		
		@Override
		public CharSequence getPageTitle(int position) {
			return this.tabTitles[position];
		}
		
		@Override
		public Object instantiateItem(View container, int pos) {
			switch (pos) {
			case 0: return rootView.findViewById(R.id.tool_viewpager_1);
			case 1: return rootView.findViewById(R.id.tool_viewpager_2);
			// Any position other than the two pages is rejected.
			default: throw new RuntimeException("Invalid Tab Position");
			}
		}
		
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages are their own keys, so identity decides.
			return view == obj;
		}
		
	}

	/**
	 * Nothing is saved here; a drag stores the order at once.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// 20002 is the code the edit button uses; the result code is not read, so any return from
		// the edit screen rebuilds from storage.
		switch (requestCode) {
			case 20002:
				rebuildFields();
				break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView comes first because every later lookup, rebuildFields included, goes through
		// it.
		this.rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
		KeypadController.hideKeypad();
		
		// Each pair is inverse: kilometres = metres / 1000, and the to-metre formula multiplies
		// back.
		this.unitDefinitions.put("kilometer", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilometer), "km", "X / 1000", "X * 1000")));
		this.unitDefinitions.put("meter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_meter), "m", "X", "X")));
		this.unitDefinitions.put("centimeter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_centimeter), "cm", "X * 100", "X / 100")));
		this.unitDefinitions.put("millimeter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_millimeter), "mm", "X * 1000", "X / 1000")));
		this.unitDefinitions.put("micrometer", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_micrometer), "\u00b5m", "X * 1000000", "X / 1000000")));
		// Exact metres per mile, so 3218.688 m reads 2 mi.
		this.unitDefinitions.put("mile", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_mile), "mi", "X / 1609.344", "X * 1609.344")));
		this.unitDefinitions.put("yard", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_yard), "yd", "X / 0.9144", "X * 0.9144")));
		this.unitDefinitions.put("foot", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_foot), "ft", "X / 0.3048", "X * 0.3048")));
		this.unitDefinitions.put("inch", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_inch), "in", "X / 0.0254", "X * 0.0254")));
		this.unitDefinitions.put("nautical_mile", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_nautical_mile), "nmi", "X / 1852", "X * 1852")));
		this.unitDefinitions.put("nautical_mile_uk", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_nautical_mile_uk), "nmi", "X / 1853.184", "X * 1853.184")));
		this.unitDefinitions.put("parsec", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_parsec), "pc", "X / 30856778200000000", "X * 30856778200000000")));
		this.unitDefinitions.put("furlong", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_furlong), "fur", "X / 201.168", "X * 201.168")));
		this.unitDefinitions.put("mil", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_mil), "mil", "X / 0.0000254", "X * 0.0000254")));
		// Written as a multiplier: AU = metres * 6.684587122E-12, the reciprocal of metres per AU,
		// so the to-metre formula divides by it.
		this.unitDefinitions.put("astronomical_unit", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_astronomical_unit), "AU", "X * 6.684587122E-12", "X / 6.684587122E-12")));
		// One metre is 10^10 ångström, so this unit multiplies from metres.
		this.unitDefinitions.put("angstrom", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_angstrom), "A", "X * 10000000000", "X / 10000000000")));
		this.unitDefinitions.put("light_year", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_light_year), "ly", "X / 9460730472580800", "X * 9460730472580800")));
		// Packs feet and inches into one number, inches as two decimal digits, taking whole parts
		// with fix. From metres it first adds 0.0127 m, half of 0.0254, so inches round to
		// nearest: 1.8127 / 0.3048 ≈ 5.947 gives 5 feet, 0.947 * 12 ≈ 11.37 gives 11 inches,
		// result 5.11. Back to metres, a fractional part of 0.12 or more gives NaN since it would
		// mean 12 inches or more; 5.06 becomes 5 * 0.3048 + 0.06 / 0.12 * 0.3048 = 1.6764 m.
		this.unitDefinitions.put("foot_inch", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_foot) + ", " + getResources().getString(R.string._convert_inch), "ft.in", "fix((X+0.0127) / 0.3048) + fix((((X+0.0127) / 0.3048) - fix((X+0.0127) / 0.3048)) * 12) / 100", "if(abs(X - fix(X)) >= 0.12, NaN, fix(X) * 0.3048 + (X - fix(X)) / 0.12 * 0.3048)")));
		
		// Must be set before rebuildFields, which fills it.
		this.fieldsContainer = (DragLinearLayout)rootView.findViewById(R.id.converter_fields_container);
		
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
				
				intent.putExtra("toolId", toolId);
				// HashMap is Serializable, so the whole map travels in the intent.
				intent.putExtra("toolFieldsObject", unitDefinitions);
				// activeFields is read at click time, after rebuildFields has set it.
				intent.putStringArrayListExtra("toolActiveFields", activeFields);
				
				startActivityForResult(intent, 20002);
			}
		});
		
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				shareResult();
			}
		});
		
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				duplicateTool();
			}
		});
		
		fieldsContainer.setContainerScrollView((ScrollView)rootView.findViewById(R.id.converter_fields_container_scrollview));
		// These positions are positions among the container's children; rowIndex maps them to
		// activeFields, because rebuildFields adds no row for keys without a definition.
		fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
			// swap activeFields //
			int firstIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, firstPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, unitDefinitions, secondPosition);
			String tmp = activeFields.get(firstIndex);
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, tmp);
			// fieldViews follows the children, so it is swapped by child position; rows keep their
			// letters until the next rebuild assigns letters from the saved order.
			Collections.swap(fieldViews, firstPosition, secondPosition);
			// save new order //
			Calculator.storage.putStringList(toolId + "_fields", activeFields);
		});
		
		// First build; needs rootView, unitDefinitions and fieldsContainer from the steps above.
		rebuildFields();
		
		ConverterPagerAdapter adapter = new ConverterPagerAdapter();
		final ViewPager viewpager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
		
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int t) {
				
			}
			
            @Override
            public void onPageScrollStateChanged(int position) {    
            	
            }

            // Forwards page changes to the Calculator activity that hosts the view.
            @Override
            public void onPageSelected(int status) {
            	((Calculator)rootView.getContext()).onToolPageChanged();
            }
		});
		
		viewpager.setAdapter(adapter);
		
		WebView myWebView = (WebView)rootView.findViewById(R.id.tool_description_webview);
		myWebView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom without on-screen buttons.
		myWebView.getSettings().setDisplayZoomControls(false);
		myWebView.getSettings().setJavaScriptEnabled(true);
		
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.setWebViewClient(new WebViewClient());
		// The description is the bundled asset named after toolId.
		myWebView.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
		
		// Downloads from the description open in an app that handles ACTION_VIEW.
		myWebView.setDownloadListener(new DownloadListener() {
	         @Override
	         public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	             Intent i = new Intent(Intent.ACTION_VIEW);
	        	 i.setData(Uri.parse(url));
	        	 startActivity(i);
	         }
	    });
		
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
