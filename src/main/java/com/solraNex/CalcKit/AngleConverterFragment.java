/*
 * Turns an angle typed into any row into every other listed unit by routing it through a hidden
 * degrees field named X. onCreateView fills toolFields with a label, a unit, a formula from X and
 * a formula to X for each unit, then wires the buttons and drag swapping and calls loadFields.
 * loadFields reads the saved row order, inflates a row for each known name, and registers those
 * rows and X with a fresh CalcFieldManager. Dragging rows writes the new order to
 * Calculator.storage, and returning from the field editor rebuilds the rows. shareResult and
 * duplicateTool read the same rows and definitions.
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

@SuppressWarnings("Convert2Diamond")
public class AngleConverterFragment extends Fragment
{

	/**
	 * Inflated in onCreateView and kept for the fragment's view lifetime; it holds the hidden base
	 * field, the pager pages and the description web view, so loadFields and the pager adapter
	 * look views up through it.
	 */
	private View rootView;
	private DragLinearLayout fieldsContainer;
	private ArrayList<EditText> inputFields = new ArrayList<>();
	/**
	 * One entry per created row, in container order; swaps reorder it so shareResult lists rows as
	 * they appear on screen.
	 */
	private ArrayList<View> fieldViews = new ArrayList<>();
	private CalcFieldManager fieldManager;
	/**
	 * Ids go by row position, not by unit, so a unit's id changes when its row moves; the twenty
	 * letters are why the loops stop at Math.min(20, ...).
	 */
	private String[] fieldLetters = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	/**
	 * Filled in onCreateView; each value is [label, units, formula giving this unit from X,
	 * formula giving X from this unit], with X as the placeholder.
	 */
	private HashMap<String, ArrayList<String>> toolFields = new HashMap<String, ArrayList<String>>();
	/**
	 * Unit names in display order; a name with no entry in toolFields gets no row but still uses
	 * up a position and its letter.
	 */
	private ArrayList<String> activeFields;
	private String toolId = "convert_common_angle";
	/**
	 * Used only to label the hidden X field in a duplicated tool; the degrees entry has "X" as
	 * both formulas, so X holds degrees.
	 */
	private String defaultActiveField = "degrees";
	private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList(
		"dms",
		"radians",
		"degrees",
		"minutes",
		"seconds",
		"gradians"
	));

	/**
	 * Serialises the current rows into a JSON calculator description and hands it to the activity
	 * as a new custom calculator, using the same row-to-letter scheme as loadFields; any exception
	 * ends in an "Error!" toast.
	 */
	private void duplicateTool()
	{
		try
		{
			JSONObject object = new JSONObject();
			JSONArray calculator = new JSONArray();
			String formulas[] = new String[activeFields.size()];
			for (int i = 0; i < Math.min(20, activeFields.size()); ++i)
			{
				if (toolFields.containsKey(activeFields.get(i)))
				{
					ArrayList<String> fieldInfo = toolFields.get(activeFields.get(i));
					// With radians at position 1, its to-X formula becomes "B / 2 / pi * 360", so
					// X can be computed from field B.
					formulas[i] = fieldInfo.get(3).replace("X", fieldLetters[i]);
					JSONObject json = new JSONObject();
					json
						.put("type", "number")
						.put("id", fieldLetters[i])
						.put("label", fieldInfo.get(0))
						.put("units", fieldInfo.get(1))
						.put("formulas", new JSONArray(new String[]{fieldInfo.get(2)}));
					calculator.put(json);
				}
			}
			// The hidden X takes label and units from the degrees definition, lists the per-row
			// formulas by row position, and is marked is_hidden so the copy does not show it.
			if (toolFields.containsKey(defaultActiveField))
			{
				ArrayList<String> fieldInfo = toolFields.get(defaultActiveField);
				JSONObject json = new JSONObject();
				json
					.put("type", "number")
					.put("id", "X")
					.put("label", fieldInfo.get(0))
					.put("units", fieldInfo.get(1))
					.put("formulas", new JSONArray(formulas))
					.put("is_hidden", true);
				calculator.put(json);
			}
			// The copy is titled with whatever the navigation bar currently shows and gets a fresh
			// random UUID as its id.
			object
				.put("title", ((TextView) getActivity().findViewById(com.solraNex.CalcKit.R.id.navbar_default_title)).getText().toString())
				.put("calculator", calculator)
				.put("id", UUID.randomUUID().toString());
			((Calculator) getActivity()).addCustomCalculator(object.toString());
		} catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
	}

	/**
	 * Builds a plain-text summary from the title upper-cased, a blank line, then one "label =
	 * value unit" line per row in fieldViews order, joined with newlines and passed to
	 * Calculator.shareText.
	 */
	private void shareResult()
	{
		try
		{
			ArrayList<String> result = new ArrayList<String>();
			result.add(((TextView) getActivity().findViewById(com.solraNex.CalcKit.R.id.navbar_default_title)).getText().toString().toUpperCase());
			result.add("");
			for (View v : fieldViews)
			{
				String input = ((EditText) v.findViewById(com.solraNex.CalcKit.R.id.field_input)).getText().toString();
				String fieldName = ((TextView) v.findViewById(com.solraNex.CalcKit.R.id.field_name)).getText().toString();
				// The unit is read back from the input hint, where loadFields stored it.
				String fieldUnit = ((EditText) v.findViewById(com.solraNex.CalcKit.R.id.field_input)).getHint().toString();
				// The unit is appended only when the row has a value, so an empty row prints as
				// "label = ".
				result.add(fieldName + " = " + input + (input.equals("") ? "" : " " + fieldUnit));
			}
			StringBuilder calculatorResult = new StringBuilder();
			for (String s : result)
			{
				calculatorResult.append(s).append("\n");
			}
			((Calculator) getActivity()).shareText(calculatorResult.toString());
		} catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
	}

	/**
	 * Rebuilds every row from scratch; it runs from onCreateView and again after the field editor
	 * returns. Order matters: rows are added first, then X, which needs the filled formulas array,
	 * then listeners go onto every registered field, and refresh runs last.
	 */
	private void loadFields()
	{
		fieldsContainer.removeAllViews();
		// An empty saved list means no order has been stored, so the defaults are used; clone
		// gives a separate list, so later swaps leave defaultFields unchanged.
		if (Calculator.storage.getStringList(toolId + "_fields").size() == 0)
		{
			activeFields = (ArrayList<String>) defaultFields.clone();
		}
		else
		{
			activeFields = Calculator.storage.getStringList(toolId + "_fields");
		}
		Context context = rootView.getContext();
		// The base field lives in rootView and survives rebuilds, unlike the freshly inflated
		// rows, so the previous manager's watcher is removed before a new manager takes over.
		if (fieldManager != null)
			((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		fieldManager = new CalcFieldManager(context);
		inputFields.clear();
		// Slot i receives the to-X formula of row i; slots for names without a definition get no
		// value.
		String formulas[] = new String[activeFields.size()];
		fieldViews = new ArrayList<View>();
		for (int i = 0; i < Math.min(20, activeFields.size()); ++i)
		{
			if (toolFields.containsKey(activeFields.get(i)))
			{
				ArrayList<String> fieldInfo = toolFields.get(activeFields.get(i));
				String id = fieldLetters[i];
				String name = fieldInfo.get(0);
				String units = fieldInfo.get(1);
				String formula = fieldInfo.get(2);
				String baseFormula = fieldInfo.get(3).replace("X", fieldLetters[i]);
				View field = getLayoutInflater().inflate(com.solraNex.CalcKit.R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView) field.findViewById(com.solraNex.CalcKit.R.id.field_name)).setText(name);
				((EditText) field.findViewById(com.solraNex.CalcKit.R.id.field_input)).setHint(units);
				fieldViews.add(field);
				inputFields.add((EditText) field.findViewById(com.solraNex.CalcKit.R.id.field_input));
				fieldsContainer.addView(field);
				formulas[i] = baseFormula;
				// Each row is computed from X; with X = 180, radians gives 180 * 2 * pi / 360 ≈
				// 3.1416 and gradians gives 180 * 10 / 9 = 200.
				fieldManager.addField(new CalcField(id,
					(EditText) field.findViewById(com.solraNex.CalcKit.R.id.field_input),
					new String[]{formula}));
			}
		}
		// X carries one formula per row position, each reading that row's letter; typing 200 into
		// gradians at letter F gives X = 200 / 10 * 9 = 180.
		fieldManager.addField(new CalcField("X",
			(EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.converter_base_field),
			formulas));

		// adding listeners
		for (CalcField field : fieldManager.getFields())
		{
			if (field.isNumber())
			{
				field.getEditText().setOnLongClickListener(fieldManager.copyListener);
				field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (field.hasUnits())
					field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
			}
			else if (field.isChoice())
				field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
		}

		// Each row is its own drag handle, so it can be dragged from anywhere on it.
		for (int i = 0; i < fieldsContainer.getChildCount(); ++i)
		{
			View child = fieldsContainer.getChildAt(i);
			fieldsContainer.setViewDraggable(child, child);
		}

		// The clear icon belongs to the activity, so each rebuild points it at the current
		// manager's clearListener, replacing the previous one.
		getActivity().findViewById(com.solraNex.CalcKit.R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
		fieldManager.refresh("");
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 20002 is the request code the edit-fields button uses; the result code and data are
		// ignored because loadFields rereads the order from storage.
		if (requestCode == 20002)
		{
			loadFields();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(com.solraNex.CalcKit.R.layout.v4_tool_convert_with_description, container, false);
		KeypadController.hideKeypad();
		toolFields.put("dms", new ArrayList<String>(Arrays.asList(getResources().getString(com.solraNex.CalcKit.R.string._convert_dms), "", "fix((X+1/7200)) + fix(((X+1/7200) - fix((X+1/7200))) * 60) / 100 + fix((((X+1/7200) - fix((X+1/7200))) * 60 - fix(((X+1/7200) - fix((X+1/7200))) * 60)) * 60) / 10000", "fix(X) + (X - fix(X)) / 0.6 + (X * 100 - fix(X * 100)) / 100 / 0.9")));
		toolFields.put("radians", new ArrayList<String>(Arrays.asList(getResources().getString(com.solraNex.CalcKit.R.string._convert_radians), "", "X * 2 * pi / 360", "X / 2 / pi * 360")));
		toolFields.put("degrees", new ArrayList<String>(Arrays.asList(getResources().getString(com.solraNex.CalcKit.R.string._convert_degrees), "", "X", "X")));
		// Minutes and seconds scale linearly from degrees: 1.5 degrees gives 90 minutes and 5400
		// seconds.
		toolFields.put("minutes", new ArrayList<String>(Arrays.asList(getResources().getString(com.solraNex.CalcKit.R.string._convert_minutes), "", "X * 60", "X / 60")));
		toolFields.put("seconds", new ArrayList<String>(Arrays.asList(getResources().getString(com.solraNex.CalcKit.R.string._convert_seconds), "", "X * 3600", "X / 3600")));
		toolFields.put("gradians", new ArrayList<String>(Arrays.asList(getResources().getString(com.solraNex.CalcKit.R.string._convert_gradians), "", "X * 10 / 9", "X / 10 * 9")));
		fieldsContainer = (DragLinearLayout) rootView.findViewById(com.solraNex.CalcKit.R.id.converter_fields_container);
		// Opens the field editor with the tool id, the full definition map and the current order;
		// its return is handled in onActivityResult.
		rootView.findViewById(com.solraNex.CalcKit.R.id.btn_editfields).setOnClickListener((view) -> {
			Intent it = new Intent(rootView.getContext(), Converter_Variables.class);
			it.putExtra("toolId", toolId);
			it.putExtra("toolFieldsObject", toolFields);
			it.putStringArrayListExtra("toolActiveFields", activeFields);
			startActivityForResult(it, 20002);
		});
		rootView.findViewById(com.solraNex.CalcKit.R.id.btn_shareresult).setOnClickListener(
			(view) -> {
				shareResult();
			});
		rootView.findViewById(com.solraNex.CalcKit.R.id.btn_duplicate).setOnClickListener(
			(view) -> {
				duplicateTool();
			});
		fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(com.solraNex.CalcKit.R.id.converter_fields_container_scrollview));
		// Container positions count only created rows, so DragLinearLayout.rowIndex is given
		// activeFields and toolFields to map each position to an index in activeFields. The names
		// are swapped there, fieldViews is swapped by position, and the new order is saved
		// immediately.
		fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) ->
		{
			int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, firstPosition);
			int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, secondPosition);
			String tempFieldName = activeFields.get(firstIndex);
			activeFields.set(firstIndex, activeFields.get(secondIndex));
			activeFields.set(secondIndex, tempFieldName);
			Collections.swap(fieldViews, firstPosition, secondPosition);
			Calculator.storage.putStringList(toolId + "_fields", activeFields);
		});
		// Runs after toolFields is filled and fieldsContainer is found, since loadFields reads
		// both.
		loadFields();
		// initializing viewpager
		ToolPagerAdapter tool_pages_adapter = new ToolPagerAdapter();
		ViewPager tool_pages_view = (ViewPager) rootView.findViewById(com.solraNex.CalcKit.R.id.tool_viewpager);
		tool_pages_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			// Only page selection matters: it tells the Calculator activity that the tool page
			// changed.
			@Override
			public void onPageSelected(int arg0)
			{
				((Calculator) rootView.getContext()).onToolPageChanged();
			}

		});
		tool_pages_view.setAdapter(tool_pages_adapter);
		// The description page shows a bundled HTML asset with JavaScript on and pinch zoom
		// without on-screen zoom buttons.
		WebView wv = (WebView) rootView.findViewById(com.solraNex.CalcKit.R.id.tool_description_webview);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDisplayZoomControls(false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new WebViewClient());

		wv.loadUrl("file:///android_asset/descriptions/convert_common_angle.html");
		// Downloads started from the page are handed to whatever app can view the URL.
		wv.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		});
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * Serves the two pages already present in the layout instead of inflating new ones, so
	 * isViewFromObject compares by identity.
	 */
	class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter
	{

		// List of the titles for tool pages
		private String[] pageTitles = new String[]{getResources().getString(com.solraNex.CalcKit.R.string.settings_calculator), getResources().getString(com.solraNex.CalcKit.R.string.progcalc_description)};

		@Override
		public int getCount()
		{
			return pageTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return pageTitles[position];
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			Object returnable;
			switch (position)
			{
				case 0:
					returnable = rootView.findViewById(com.solraNex.CalcKit.R.id.tool_viewpager_1);
					break;
				case 1:
					returnable = rootView.findViewById(com.solraNex.CalcKit.R.id.tool_viewpager_2);
					break;
				default:
					// Only positions 0 and 1 exist, matching the two titles.
					throw new RuntimeException("Invalid Tab Position");
			}
			return returnable;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

	}
}
