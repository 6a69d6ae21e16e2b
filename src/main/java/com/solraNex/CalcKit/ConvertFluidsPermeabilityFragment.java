/*
 * Shows a permeability unit converter with no description tab. Each row is computed from a hidden
 * base field X holding the 0 °C unit, and X holds each row's inverse formula. onCreateView fills
 * the four-unit table and wires the buttons and drag reordering. rebuildFields then creates the
 * rows and a new CalcFieldManager from the order saved in Calculator.storage. The swap listener
 * and rebuildFields share that saved list, and returning from the field editor triggers another
 * rebuild.
 */
package com.solraNex.CalcKit;

import app.tools.CalcField;
import app.tools.CalcFieldManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertFluidsPermeabilityFragment extends Fragment {

	private View rootView;
	private DragLinearLayout fieldsContainer;
	private ArrayList<EditText> inputFields = new ArrayList<>();
	private ArrayList<View> fieldViews = new ArrayList<>();

	/**
	 * The symbol for a row is chosen by its index, and the list length of 20 caps how many rows
	 * are built.
	 */
	private String[] fieldSymbols = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	/**
	 * Per unit key: label, unit hint, formula from X to this unit, and formula from this unit back
	 * to X. Every unit here has an empty hint.
	 */
	private HashMap<String, ArrayList<String>> fieldData = new HashMap<String, ArrayList<String>>() {};
	private ArrayList<String> activeFields;
	private String toolId = "convert_fluids_permeability";
	/**
	 * Names the fieldData entry whose label and units describe the hidden X field in duplicates.
	 */
	private String baseFieldName = "permeabillity_0C";
	/**
	 * Used only when storage holds no saved order. rebuildFields clones it so swaps leave it
	 * unchanged.
	 */
	private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("permeabillity_0C", "permeabillity_23C", "permeabillity_inches_0C", "permeabillity_inches_23C"));
	private CalcFieldManager fieldManager;

	/**
	 * Turns the current rows into a JSON calculator with the same symbols and formulas, plus a
	 * hidden X field, and passes it to the activity. Any exception ends in the error toast.
	 */
	private void duplicateTool() {
		try {

			JSONObject obj = new JSONObject();
			JSONArray fields = new JSONArray();
			String[] conversionFormulas = new String[activeFields.size()];

			ArrayList<String> temp;

			for (int i = 0; i < Math.min(20, activeFields.size()); i++) {

				if (fieldData.containsKey(activeFields.get(i))) {

					temp = fieldData.get(activeFields.get(i));
					// Example: permeabillity_23C at index 1 gets symbol B, so its inverse becomes
					// "B / 0.9958400417736".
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

			if (fieldData.containsKey(baseFieldName)) {
				temp = fieldData.get(baseFieldName);

				JSONObject fieldObjectStep2 = new JSONObject();
				fieldObjectStep2.put("type", "number");
				fieldObjectStep2.put("id", "X");
				fieldObjectStep2.put("label", temp.get(0));
				fieldObjectStep2.put("units", temp.get(1));
				fieldObjectStep2.put("formulas", new JSONArray(conversionFormulas));
				// Marks X as not shown. It only links the visible rows to each other.
				fieldObjectStep2.put("is_hidden", true);
				fields.put(fieldObjectStep2);
			}

			obj.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			obj.put("calculator", fields);

			// A fresh UUID keeps each duplicate separate from earlier copies.
			String id = UUID.randomUUID().toString();
			obj.put("id", id);

			((Calculator) getActivity()).addCustomCalculator(obj.toString());

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Lists the title in capitals, a blank line, then each row in fieldViews order as name, value
	 * and hint.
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
				// Rows without a value get no unit suffix.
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
	 * Builds the rows again from the saved order. It relies on fieldData and fieldsContainer,
	 * which onCreateView sets before its first call.
	 */
	private void rebuildFields() {

		fieldsContainer.removeAllViews();

		// A saved list of size zero means no custom order, so the defaults are used.
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
			activeFields = (ArrayList<String>) defaultFields.clone();
		} else {
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}

		Context context = rootView.getContext();
		// The base field view outlives rebuilds, so the old watcher is detached before a new
		// manager takes over.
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
		// An unknown key is skipped but still consumes symbol i, so symbols stay tied to positions
		// in activeFields.
		for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
			if (fieldData.containsKey(activeFields.get(i))) {
				temp = fieldData.get(activeFields.get(i));
				String symbol = fieldSymbols[i];
				String name = temp.get(0);
				String units = temp.get(1);
				String formula = temp.get(2);
				String conversionFormula = temp.get(3).replace("X", symbol);
				convertermainField_layout = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView) convertermainField_layout.findViewById(R.id.field_name)).setText(name);
				((EditText) convertermainField_layout.findViewById(R.id.field_input)).setHint(units);
				fieldViews.add(convertermainField_layout);
				inputFields.add((EditText) convertermainField_layout.findViewById(R.id.field_input));
				fieldsContainer.addView(convertermainField_layout);

				// Slot i of the base formulas pairs with symbol i. Keys not found leave their slot
				// unset.
				conversionFormulas[i] = conversionFormula;
				fieldManager.addField(new CalcField(symbol, (EditText) convertermainField_layout.findViewById(R.id.field_input), new String[]{formula}));
			}

		}

		// Base field "X" through which every unit is converted
		fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), conversionFormulas));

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

		// Makes each row draggable by its whole view.
		for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
			View child = fieldsContainer.getChildAt(i);
			fieldsContainer.setViewDraggable(child, child);
		}

		// Rebinds clear to the manager created in this rebuild.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

		fieldManager.refresh(defaultText);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code matches the edit-fields launch. Any result triggers a rebuild from
		// storage.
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
		rootView = inflater.inflate(R.layout.v4_tool_convert, container, false);
		KeypadController.hideKeypad();

		// The 0 °C entry is the base unit, so it passes X through unchanged both ways.
		fieldData.put("permeabillity_0C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_permeabillity_0C), "", "X", "X")));
		fieldData.put("permeabillity_23C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_permeabillity_23C), "", "X * 0.9958400417736", "X / 0.9958400417736")));
		// Example: X = 1 shows as 39.370157306 in this row, and entering 39.370157306 gives X = 1.
		fieldData.put("permeabillity_inches_0C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_permeabillity_inches_0C), "", "X * 39.370157306", "X / 39.370157306")));
		fieldData.put("permeabillity_inches_23C", new ArrayList<>(Arrays.asList(getResources().getString(R.string._convert_permeabillity_inches_23C), "", "X * 39.206394891", "X / 39.206394891")));

		fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

		// Opens the field editor with this tool's id, unit table and current order. The rebuild
		// follows in onActivityResult.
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

		// After a drag swap, both the key order and the view order are changed the same way, then
		// the keys are saved.
		fieldsContainer.setOnViewSwapListener((draggedView, fromPosition, target, toPosition) -> {

			// Container positions are mapped to indexes of activeFields through rowIndex.
			int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldData, fromPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldData, toPosition);
			String temp = activeFields.get(firstIndex);
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, temp);

			Collections.swap(fieldViews, fromPosition, toPosition);
			// Saving here makes the next rebuildFields keep the dragged order.
			Calculator.storage.putStringList(toolId + "_fields", activeFields);

		});

		// Builds the initial rows once the unit table and listeners are in place.
		rebuildFields();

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
}
