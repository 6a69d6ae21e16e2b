/*
 * Shows a mass flux density unit converter as a fragment: a list of unit rows that can be dragged
 * into a new order, each linked through a CalcFieldManager to one hidden base field "X", with an
 * HTML description on a second pager page. onCreateView fills the unit table toolFields and hooks
 * up the edit, share and duplicate buttons and the drag-swap listener. It then calls reloadFields,
 * which must come after the table is filled because rows whose key is missing from it are skipped.
 * The ordered list of unit keys, activeFields, is read from Calculator.storage under toolId +
 * "_fields" or copied from the defaults. That list is rewritten on every drag swap and reread when
 * the field editor returns with request code 20002. fieldViews mirrors the on-screen row order for
 * shareResult, while duplicateTool turns the same table and order into a JSON custom calculator.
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

public class MassFluxDensityConverterFragment extends Fragment {
	
	
	
    /**
     * Inflated layout root; reloadFields, the pager adapter and the button handlers all look their
     * views up through it, so it must be set before reloadFields first runs.
     */
    private View rootView;
    
    
    /**
     * Row container that supports dragging; its child order is the on-screen order, and the swap
     * listener keeps activeFields and fieldViews in step with it.
     */
    private DragLinearLayout fieldsContainer;

    private ArrayList<EditText> inputFields = new ArrayList<>();

    /**
     * Ordered unit keys currently shown; never the defaultFields object itself, because
     * reloadFields clones the defaults, so in-place swaps cannot change them.
     */
    private ArrayList<String> activeFields;

    /**
     * Row views in display order; replaced by a fresh list on each reload and swapped by raw view
     * position on drag, and shareResult reads values from it in this order.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();

    /**
     * Field letters by position: the i-th active unit gets fieldIds[i] as its CalcField id, so ids
     * follow position rather than unit; the twenty entries match the Math.min(20, ...) caps in the
     * loops.
     */
    private String[] fieldIds = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};

    /**
     * Manager for the current set of fields; recreated on every reload, and its inputWatcher is
     * what gets detached from the persistent base EditText before that.
     */
    private CalcFieldManager fieldController;

    /**
     * Unit key to a four-item list: label, unit symbol shown as the input hint, the formula from
     * the base value X to this unit, and the formula from this unit back to X.
     */
    private HashMap<String, ArrayList<String>> toolFields = new HashMap<String, ArrayList<String>>() {};
    /**
     * Serves as the prefix of the storage key, the extra handed to the field editor and the name
     * of the description page under assets.
     */
    private String toolId = "convert_fluids_massfluxdensity";

    /**
     * Unit key whose label and symbol the hidden X field gets in a duplicated calculator; its
     * table formulas are plain X, so the base value is expressed in this unit.
     */
    private String defaultField = "gram_per_second_per_meter2";
    /**
     * Rows shown when storage holds no saved list under toolId + "_fields".
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
			"gram_per_second_per_meter2",
			"gram_per_second_per_centimeter2",
			"kilogram_per_hour_per_meter2",
			"kilogram_per_hour_per_foot2",
			"kilogram_per_second_per_meter2",
			"pound_per_hour_per_foot2",
			"pound_per_second_per_foot2"
	));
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
		// Result of the field editor started from the edit button
		if (requestCode == 20002) {
			// resultCode is not checked, so the fields are rebuilt from storage even when the
			// editor was cancelled.
			reloadFields();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
        KeypadController.hideKeypad();

		
		// The table must be filled before reloadFields below. Worked case:
		// kilogram_per_hour_per_meter2 at position 2 gets letter C, shows X * 3.6 of the base (10
		// becomes 36) and contributes C / 3.6 to the base field (36 becomes 10).
		toolFields.put("gram_per_second_per_meter2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gram_per_second_per_meter2), "g/s/m²", "X", "X")));
		toolFields.put("gram_per_second_per_centimeter2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_gram_per_second_per_centimeter2), "g/s/cm²", "X * 0.0001", "X / 0.0001")));
		toolFields.put("kilogram_per_hour_per_meter2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilogram_per_hour_per_meter2), "kg/h/m²", "X * 3.6", "X / 3.6")));
		toolFields.put("kilogram_per_hour_per_foot2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilogram_per_hour_per_foot2), "kg/h/ft²", "X * 0.3344509438292", "X / 0.3344509438292")));
		toolFields.put("kilogram_per_second_per_meter2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_kilogram_per_second_per_meter2), "kg/s/m²", "X * 0.001", "X / 0.001")));
		toolFields.put("pound_per_hour_per_foot2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_pound_per_hour_per_foot2), "lb/h/ft²", "X * 0.737338109341", "X / 0.737338109341")));
		toolFields.put("pound_per_second_per_foot2", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_pound_per_second_per_foot2), "lb/s/ft²", "X * 0.0002048161414876", "X / 0.0002048161414876")));


        fieldsContainer = ((DragLinearLayout) rootView.findViewById(R.id.converter_fields_container));
        // Opens the field editor with the tool id, the full unit table and the current order;
        // request code 20002 is matched in onActivityResult.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(view -> {
		    Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
		    intent.putExtra("toolId", toolId);
		    intent.putExtra("toolFieldsObject", toolFields);
		    intent.putStringArrayListExtra("toolActiveFields", activeFields);
		    startActivityForResult(intent, 20002);

        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateTool());
        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // A drag swap exchanges two rows. The view positions are mapped through
        // DragLinearLayout.rowIndex before indexing activeFields, while fieldViews is swapped by
        // the raw positions. The new order is saved at once so the next reload keeps it.
        fieldsContainer.setOnViewSwapListener((draggableView, oldIndex, newView, newIndex) -> {

	        int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, oldIndex);
	        int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, newIndex);
	        String temp = activeFields.get(firstIndex);

            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, temp);
            Collections.swap(fieldViews, oldIndex, newIndex);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);

        });
        reloadFields();
		
		// Two pages, the converter rows and the description; each page change is reported to the
		// host, which must be a Calculator because rootView's context is cast to it.
		ToolPagerAdapter adapter = new ToolPagerAdapter();
		ViewPager viewpager = rootView.findViewById(R.id.tool_viewpager);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int p1, float p2, int p3) { }

				@Override
				public void onPageScrollStateChanged(int p1) { }

				@Override
				public void onPageSelected(int p1) {
					((Calculator)rootView.getContext()).onToolPageChanged();
				}
			});
		
		viewpager.setAdapter(adapter);
		
		
		//     --- Setup Description Webview ---
		WebView webview = rootView.findViewById(R.id.tool_description_webview);
		// Webviews additional options
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient());
		
		// The description page is looked up by toolId.
		webview.loadUrl("file:///android_asset/descriptions/"+toolId+".html");
		// Download links are handed to a view intent instead of being loaded in the WebView.
		webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(Uri.parse(url));
			// will trigger resolver to determine which app to launch
			startActivity(webIntent);
		});
		
        return rootView;
    }
	/**
	 * Serves the two pages already present in the inflated layout instead of inflating new ones;
	 * position 0 is the calculator and 1 the description, matching tabTitles.
	 */
	class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter{
		private String[] tabTitles;
		public ToolPagerAdapter() {
			 tabTitles = new String[]{MassFluxDensityConverterFragment.this.getResources().getString(R.string.settings_calculator), MassFluxDensityConverterFragment.this.getResources().getString(R.string.progcalc_description)};
		}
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
			// Returning the existing views makes isViewFromObject an identity check; any position
			// other than 0 or 1 throws.
			switch (position) {
				case 1: return rootView.findViewById(R.id.tool_viewpager_2);
				case 0: return rootView.findViewById(R.id.tool_viewpager_1);
				default: {
					throw new RuntimeException("Invalid Tab Position");
				}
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
	

	/**
	 * Exports the tool as a JSON custom calculator. Each known active unit becomes a visible
	 * number field with its letter id and its from-base formula. A hidden X field carries the
	 * back-conversions indexed by position, the title comes from the navbar and the id is a random
	 * UUID. Any exception ends in an Error toast, and nothing is added.
	 */
	private void duplicateTool() {
		try {

			JSONObject customTool = new JSONObject();
			JSONArray customField = new JSONArray();

			String[] baseFormulas = new String[activeFields.size()];
			for(int i = 0; i < Math.min(20, activeFields.size()); i++){

				if(toolFields.containsKey(activeFields.get(i))){
					ArrayList<String> getFieldValues = toolFields.get(activeFields.get(i));
					// Uses the same letter substitution as reloadFields, so the duplicate
					// reproduces the current order: row C with X / 3.6 becomes C / 3.6.
					baseFormulas[i] = getFieldValues.get(3).replace("X", fieldIds[i]);

					JSONObject addField = new JSONObject();
					addField.put("type", "number");
					addField.put("id", fieldIds[i]);
					addField.put("label", getFieldValues.get(0));
					addField.put("units", getFieldValues.get(1));
					addField.put("formulas", new JSONArray(new String[]{getFieldValues.get(2)}));

					customField.put(addField);
				}
			}

			// X is added only when the default base unit is present in the table.
			if(toolFields.containsKey(defaultField)){
	            ArrayList<String> fieldValues = toolFields.get(defaultField);

				JSONObject addField = new JSONObject();
				addField.put("type", "number");
				addField.put("id", "X");
				addField.put("label", fieldValues.get(0));
				addField.put("units", fieldValues.get(1));
				addField.put("formulas", new JSONArray(baseFormulas));
				addField.put("is_hidden", true);
				customField.put(addField);
			}

			customTool.put("title",((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			customTool.put("calculator", customField);
			customTool.put("id", UUID.randomUUID().toString());
			((Calculator) getActivity()).addCustomCalculator(customTool.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Builds plain text: the uppercased title, an empty line, then one "name = value unit" line
	 * per row in display order, with the unit dropped when the value is empty; every line ends in
	 * a newline. A row holding 36 in kg/h/m² gives its label followed by = 36 kg/h/m².
	 */
	private void shareResult() {
		try {
			ArrayList<String> results = new ArrayList<>();
			results.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			results.add("");
			for(View field: fieldViews){
				String fieldValue =  ((EditText) field.findViewById(R.id.field_input)).getText().toString();
				String fieldName = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
				// The unit symbol is recovered from the input hint set in reloadFields.
				String fieldUnitName = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();

				results.add(fieldName + " = " + fieldValue + (fieldValue.equals("")?"":(" "+fieldUnitName)));
			}

			StringBuilder strBuilder = new StringBuilder();
			for (String s : results) {
				strBuilder.append(s);
				strBuilder.append("\n");
			}
			((Calculator) getActivity()).shareText(strBuilder.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Called from onCreateView and again after the field editor returns; each call discards the
	 * previous rows and manager and builds new ones from the stored order.
	 */
	private void reloadFields () {

		fieldsContainer.removeAllViews();
		// An empty stored list means nothing is saved, so a clone of the defaults is used; cloning
		// keeps later swaps from editing defaultFields.
		if(Calculator.storage.getStringList(toolId+"_fields").size() == 0){
			activeFields = (ArrayList<String>) defaultFields.clone();
		}else{
			activeFields = Calculator.storage.getStringList(toolId+"_fields");
		}


        Context context = rootView.getContext();
	    // The base EditText lives in rootView and survives reloads, unlike the freshly inflated
	    // rows, so the old manager's watcher must be removed or both managers would react to its
	    // edits.
	    if (fieldController != null) {
	        ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
	    }
	    fieldController = new CalcFieldManager(context);
	    inputFields.clear();
		String[] baseConvertFormulas = new String[activeFields.size()];
		fieldViews = new ArrayList<View>();
		// Keys absent from toolFields are skipped but i still advances, so each later row keeps
		// the letter of its list position and baseConvertFormulas stays null at the skipped slot.
		for(int i = 0; i < Math.min(20, activeFields.size()); i++){

			if(toolFields.containsKey(activeFields.get(i))){
			    ArrayList<String> getFieldValues = toolFields.get(activeFields.get(i));
			    String currentFieldId = fieldIds[i];
			    String currentFieldName = getFieldValues.get(0);
			    String currentFieldUnitName = getFieldValues.get(1);
			    String currentFieldFormulaFrom = getFieldValues.get(2);
			    // The back-formula, with X replaced by this row's letter, is collected for the
			    // hidden base field; the row's own field keeps the unsubstituted from-base
			    // formula.
			    String currentFieldFormulaTo = getFieldValues.get(3).replace("X", currentFieldId);
			    View newFieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) newFieldView.findViewById(R.id.field_name)).setText(currentFieldName);
				((EditText) newFieldView.findViewById(R.id.field_input)).setHint(currentFieldUnitName);
				
				
				
				fieldViews.add(newFieldView);
				inputFields.add(((EditText) newFieldView.findViewById(R.id.field_input)));
				fieldsContainer.addView(newFieldView);
				baseConvertFormulas[i] = currentFieldFormulaTo;
                fieldController.addField(new CalcField(currentFieldId, ((EditText) newFieldView.findViewById(R.id.field_input)), new String[]{ currentFieldFormulaFrom } ));


			}

        }

        // Hidden base field "X" that every visible field converts through
        fieldController.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)),  baseConvertFormulas));

		// Listeners are wired only after all fields, base included, are registered. Number fields
		// get the copy long-press, the shared input watcher and the keypad focus listener, and
		// unit or choice spinners get the manager's selection listeners.
		for (CalcField field : fieldController.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        // Each row acts as its own drag handle, so the whole row can be dragged.
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View child = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(child, child);
        }


        // The activity's clear icon is rebound to the new manager on every reload so it acts on
        // the current fields.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);

		// Called last, once every field and listener is in place.
		fieldController.refresh("");
	}
}
