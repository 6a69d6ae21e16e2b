/*
 * Converts magnetomotive force between five units. fieldDefinitions maps each unit key to a label,
 * a symbol, a formula from the base value X and a formula back to X; ampere_turn has identity
 * formulas, so X is in ampere-turns. rebuildFields loads the saved key order or the defaults and
 * builds one lettered row per known key. It registers those rows, plus a base field X whose
 * formulas combine every row, in a new CalcFieldManager. onCreateView fills the definitions before
 * the first rebuild, and the field editor, drag swaps, share and duplicate all read the
 * activeFieldKeys and fieldViews that rebuildFields sets.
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
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagnetomotiveForceConverterFragment extends Fragment {
	/**
	 * Two fixed tabs, calculator and description. instantiateItem returns the matching child
	 * already inside rootView, so isViewFromObject compares by identity, and any other position
	 * throws.
	 */
	class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
		private String[] titles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

		public ToolPagerAdapter() {
		}

		public int getCount() {
			return this.titles.length;
		}

		public CharSequence getPageTitle(int position) {
			return this.titles[position];
		}

		public Object instantiateItem(View view, int position) {
			if (position == 0) {
				return MagnetomotiveForceConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_1);
			} else if (position == 1) {
				return MagnetomotiveForceConverterFragment.this.rootView.findViewById(R.id.tool_viewpager_2);
			} else {
				throw new RuntimeException("Invalid Tab Position");
			}
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Assigned only by rebuildFields. The swap listener reorders it in place and saves it.
	 */
	private ArrayList<String> activeFieldKeys;
	/**
	 * Names the hidden X field in duplicateTool; its identity formulas make X an ampere-turn
	 * value.
	 */
	private String baseUnitKey = "ampere_turn";
	private DragLinearLayout fieldsContainer;
	private CalcFieldManager fieldManager;
	/**
	 * Filled in onCreateView before the first rebuild. Each value is [label, symbol, formula from
	 * X, formula back to X].
	 */
	private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};
	/**
	 * Twenty row letters by position. "E" is absent, and "X" is left out because it is the base
	 * field's id.
	 */
	private String[] fieldSymbols = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	private ArrayList<EditText> inputEditTexts = new ArrayList();
	/**
	 * Fallback order when nothing is stored; rebuildFields clones it so drags leave it untouched.
	 * With these defaults, kiloampere_turn is A and gilbert is F.
	 */
	private ArrayList<String> defaultFieldKeys = new ArrayList(Arrays.asList(new String[]{"kiloampere_turn", "ampere_turn", "milliampere_turn", "abampere_turn", "gilbert"}));
	/**
	 * Rows in container order, read by shareResult.
	 */
	private ArrayList<View> fieldViews = new ArrayList();
	private View rootView;
	/**
	 * Prefix of the storage key "<toolId>_fields", and the id sent to the field editor.
	 */
	private String toolId = "convert_magnetism_force";

	/**
	 * Serializes the current rows into a custom calculator definition. For example,
	 * milliampere_turn at index 2 becomes field C with formula "X * 1000" and contributes "C /
	 * 1000" to X.
	 */
	private void duplicateTool() {
		try {
			JSONObject toolJson = new JSONObject();
			JSONArray fieldsJson = new JSONArray();
			// Sized to all keys. Slots for unknown keys, or beyond the twentieth, stay null.
			String[] baseFormulas = new String[this.activeFieldKeys.size()];
			// The cap of 20 keeps fieldSymbols[i] in range.
			for (int i = 0; i < Math.min(20, this.activeFieldKeys.size()); i++) {
				if (this.fieldDefinitions.containsKey(this.activeFieldKeys.get(i))) {
					ArrayList definition = (ArrayList)this.fieldDefinitions.get(this.activeFieldKeys.get(i));
					baseFormulas[i] = ((String)definition.get(3)).replace("X", this.fieldSymbols[i]);
					JSONObject fieldJson = new JSONObject();
					fieldJson.put("type", "number");
					fieldJson.put("id", this.fieldSymbols[i]);
					fieldJson.put("label", definition.get(0));
					fieldJson.put("units", definition.get(1));
					fieldJson.put("formulas", new JSONArray(new String[]{(String)definition.get(2)}));
					fieldsJson.put(fieldJson);
				}
			}
			// Hidden base field "X" that is computed back from the visible fields
			if (this.fieldDefinitions.containsKey(this.baseUnitKey)) {
				ArrayList baseDefinition = (ArrayList)this.fieldDefinitions.get(this.baseUnitKey);
				JSONObject baseFieldJson = new JSONObject();
				baseFieldJson.put("type", "number");
				baseFieldJson.put("id", "X");
				baseFieldJson.put("label", baseDefinition.get(0));
				baseFieldJson.put("units", baseDefinition.get(1));
				baseFieldJson.put("formulas", new JSONArray(baseFormulas));
				baseFieldJson.put("is_hidden", true);
				fieldsJson.put(baseFieldJson);
			}
			toolJson.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			toolJson.put("calculator", fieldsJson);
			// A new random id on every call.
			toolJson.put("id", UUID.randomUUID().toString());
			((Calculator)getActivity()).addCustomCalculator(toolJson.toString());
		} catch (Exception e) {
			// Any failure, including a host that is not a Calculator, only shows a toast.
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One line per row in fieldViews order. An abampere_turn row holding 1 gives "label = 1 abAT",
	 * and an empty input gives "label = " without a symbol.
	 */
	private void shareResult() {
		try {
			ArrayList<String> lines = new ArrayList<>();
			lines.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			lines.add("");
			for (View fieldView : this.fieldViews) {
				String value = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
				String name = ((TextView)fieldView.findViewById(R.id.field_name)).getText().toString();
				String unit = ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString();
				lines.add(name + " = " + value + (value.equals("") ? "" : " " + unit));
			}
			StringBuilder stringBuilder = new StringBuilder();
			for (String line : lines) {
				stringBuilder.append(line);
				stringBuilder.append("\n");
			}
			((Calculator)getActivity()).shareText(stringBuilder.toString());
		} catch (Exception e) {
			// Nothing is shared when any step fails.
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Must run after fieldDefinitions is filled, since keys without a definition are skipped. Such
	 * a key still consumes its symbol, because symbols come from the list index.
	 */
	private void rebuildFields() {
		this.fieldsContainer.removeAllViews();
		if (Calculator.storage.getStringList(this.toolId + "_fields").size() == 0) {
			// Cloned so swap listener writes change a copy, not defaultFieldKeys.
			this.activeFieldKeys = (ArrayList) this.defaultFieldKeys.clone();
		} else {
			this.activeFieldKeys = Calculator.storage.getStringList(this.toolId + "_fields");
		}
		Context context = this.rootView.getContext();
		// The base field survives rebuilds, so the old manager's watcher is detached first;
		// otherwise watchers would pile up on it.
		if (this.fieldManager != null) {
			((EditText)this.rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(this.fieldManager.inputWatcher);
		}
		this.fieldManager = new CalcFieldManager(context);
		inputEditTexts.clear();
		String[] formulas = new String[this.activeFieldKeys.size()];
		this.fieldViews = new ArrayList();
		int i = 0;
		for (int fieldIndex = 0; fieldIndex < Math.min(20, this.activeFieldKeys.size()); fieldIndex++) {
			if (this.fieldDefinitions.containsKey(this.activeFieldKeys.get(fieldIndex))) {
				ArrayList definition = (ArrayList)this.fieldDefinitions.get(this.activeFieldKeys.get(fieldIndex));
				String symbol = this.fieldSymbols[fieldIndex];
				String label = (String)definition.get(0);
				String unit = (String)definition.get(1);
				String formula = (String)definition.get(2);
				// Back formula over this row's symbol. For example, gilbert at index 4 (symbol F)
				// gives "F / 1.256637062".
				String baseFormula = ((String)definition.get(3)).replace("X", symbol);
				View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, this.fieldsContainer, false);
				((TextView)fieldView.findViewById(R.id.field_name)).setText(label);
				((EditText)fieldView.findViewById(R.id.field_input)).setHint(unit);
				this.fieldViews.add(fieldView);
				this.inputEditTexts.add((EditText)fieldView.findViewById(R.id.field_input));
				this.fieldsContainer.addView(fieldView);
				formulas[fieldIndex] = baseFormula;
				CalcFieldManager calcFieldManager = this.fieldManager;
				String[] fieldFormulas = new String[]{formula};
				// Registered under its symbol with its forward formula written in terms of X.
				CalcField calcField = new CalcField(symbol, (EditText)fieldView.findViewById(R.id.field_input), fieldFormulas);
				calcFieldManager.addField(calcField);
			}
		}
		CalcFieldManager baseFieldManager = this.fieldManager;
		// X receives one back formula per list position.
		CalcField baseField = new CalcField("X", (EditText)this.rootView.findViewById(R.id.converter_base_field), formulas);
		baseFieldManager.addField(baseField);
		// Attaches the manager's shared listeners to every field, X included.
		for (CalcField field : this.fieldManager.getFields()) {
			if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(this.fieldManager.copyListener);
				field.getEditText().addTextChangedListener(this.fieldManager.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (field.hasUnits()) {
					field.getUnitSpinner().setOnItemSelectedListener(this.fieldManager.unitSelectedListener);
				}
			} else if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(this.fieldManager.choiceSelectedListener);
			}
		}
		// Reuses the counter declared before the row loop; every row becomes its own drag handle.
		while (i < this.fieldsContainer.getChildCount()) {
			View childAt = this.fieldsContainer.getChildAt(i);
			this.fieldsContainer.setViewDraggable(childAt, childAt);
			i++;
		}
		// The nav bar clear icon is outside this fragment, so each rebuild rebinds it to the
		// current manager.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(this.fieldManager.clearListener);
		this.fieldManager.refresh("");
	}

	/**
	 * These overrides only defer to Fragment.
	 */
	public void onPause() {
		super.onPause();
	}

	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 20002: returning from the field editor
		if (requestCode == 20002) {
			rebuildFields();
		}
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	/**
	 * Order matters here: the definitions, container and swap listener must exist before
	 * rebuildFields. The edit button also sends activeFieldKeys, which only rebuildFields assigns.
	 */
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		this.rootView = layoutInflater.inflate(R.layout.v4_tool_convert_with_description, viewGroup, false);
		KeypadController.hideKeypad();
		// 1500 AT gives 1500 * 0.001 = 1.5 kAT, and "/ 0.001" maps 1.5 back to 1500.
		this.fieldDefinitions.put("kiloampere_turn", new ArrayList(Arrays.asList(new String[]{getResources().getString(R.string._convert_kiloampere_turn), "kAT", "X * 0.001", "X / 0.001"})));
		this.fieldDefinitions.put("ampere_turn", new ArrayList(Arrays.asList(new String[]{getResources().getString(R.string._convert_ampere_turn), "AT", "X", "X"})));
		this.fieldDefinitions.put("milliampere_turn", new ArrayList(Arrays.asList(new String[]{getResources().getString(R.string._convert_milliampere_turn), "mAT", "X * 1000", "X / 1000"})));
		this.fieldDefinitions.put("abampere_turn", new ArrayList(Arrays.asList(new String[]{getResources().getString(R.string._convert_abampere_turn), "abAT", "X * 0.1", "X / 0.1"})));
		// 10 AT gives 10 * 1.256637062 = 12.56637062 Gi.
		this.fieldDefinitions.put("gilbert", new ArrayList(Arrays.asList(new String[]{getResources().getString(R.string._convert_gilbert), "Gi", "X * 1.256637062", "X / 1.256637062"})));
		this.fieldsContainer = (DragLinearLayout) this.rootView.findViewById(R.id.converter_fields_container);
		// Request code 20002 is the code onActivityResult matches before rebuilding.
		this.rootView.findViewById(R.id.btn_editfields).setOnClickListener((View view) -> {
			Intent intent = new Intent(MagnetomotiveForceConverterFragment.this.rootView.getContext(), Converter_Variables.class);
			intent.putExtra("toolId", MagnetomotiveForceConverterFragment.this.toolId);
			intent.putExtra("toolFieldsObject", MagnetomotiveForceConverterFragment.this.fieldDefinitions);
			intent.putStringArrayListExtra("toolActiveFields", MagnetomotiveForceConverterFragment.this.activeFieldKeys);
			MagnetomotiveForceConverterFragment.this.startActivityForResult(intent, 20002);
		});
		this.rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View view) -> MagnetomotiveForceConverterFragment.this.shareResult());
		this.rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View view) -> MagnetomotiveForceConverterFragment.this.duplicateTool());
		this.fieldsContainer.setContainerScrollView((ScrollView) this.rootView.findViewById(R.id.converter_fields_container_scrollview));
		// Positions are container child indexes; rowIndex maps them to activeFieldKeys. The new
		// order is saved right away, so the
		// next rebuildFields picks it up.
		this.fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
			int firstIndex = DragLinearLayout.rowIndex(activeFieldKeys, fieldDefinitions, firstPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFieldKeys, fieldDefinitions, secondPosition);
			String firstKey = (String) MagnetomotiveForceConverterFragment.this.activeFieldKeys.get(firstIndex);
			MagnetomotiveForceConverterFragment.this.activeFieldKeys.set(firstIndex, (String) MagnetomotiveForceConverterFragment.this.activeFieldKeys.get(secondIndex));
			MagnetomotiveForceConverterFragment.this.activeFieldKeys.set(secondIndex, firstKey);
			// fieldViews follows container order, so it is swapped by raw position. Row symbols
			// stay bound until the next rebuild.
			Collections.swap(fieldViews, firstPosition, secondPosition);
			Calculator.storage.putStringList(MagnetomotiveForceConverterFragment.this.toolId + "_fields", MagnetomotiveForceConverterFragment.this.activeFieldKeys);
		});
		rebuildFields();
		ToolPagerAdapter toolPagerAdapter = new ToolPagerAdapter();
		ViewPager viewPager = (ViewPager) this.rootView.findViewById(R.id.tool_viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}

			// The host must be a Calculator for this cast to succeed.
			public void onPageSelected(int position) {
				((Calculator) MagnetomotiveForceConverterFragment.this.rootView.getContext()).onToolPageChanged();
			}
		});
		viewPager.setAdapter(toolPagerAdapter);
		WebView webView = (WebView) this.rootView.findViewById(R.id.tool_description_webview);
		// Pinch zoom stays on while the zoom buttons are hidden.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		// The asset name equals toolId plus ".html".
		webView.loadUrl("file:///android_asset/descriptions/convert_magnetism_force.html");
		// Downloads go to whatever app handles ACTION_VIEW for the URL.
		webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			MagnetomotiveForceConverterFragment.this.startActivity(intent);
		});
		return this.rootView;
	}

	/**
	 * Only defers to Fragment; the views and listeners are not released here.
	 */
	public void onDestroyView() {
		super.onDestroyView();
	}
}
