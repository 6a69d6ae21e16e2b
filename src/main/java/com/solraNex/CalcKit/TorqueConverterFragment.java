/*
 * Builds a torque unit converter screen where every visible unit field is tied to one hidden base
 * field X, which holds newton meters. Each active unit id is given a letter by its position. That
 * unit field gets a formula from X, and X gets one formula back from each unit field, all
 * registered with a CalcFieldManager. onCreateView fills fieldDefinitions, wires the buttons, drag
 * swapping, pager and description, then calls rebuildFields, which needs those definitions and the
 * container to exist first. The field order is stored under toolId + "_fields" and read back on
 * each rebuild. Share and duplicate export the same fields as text or as a JSON calculator.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorqueConverterFragment extends Fragment {

/**
 * Ordered unit ids currently shown; an id's index picks its letter from fieldLetters, and the drag
 * listener reorders this list in place.
 */
private ArrayList<String> activeFields;
private CalcFieldManager fieldAdapter;
private View rootView;
private DragLinearLayout fieldsContainer;
private ArrayList<EditText> inputFields = new ArrayList<EditText>();
private ArrayList<View> fieldViews = new ArrayList<View>();
/**
 * Twenty letters cap both field loops at twenty units; X is not among them, so replacing "X" with
 * a letter never collides with the base field's own id.
 */
private String[] fieldLetters = new String[]{"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
/**
 * Maps a unit id to four strings: label, unit symbol, formula from base X to this unit, and
 * formula from this unit back to X.
 */
private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>(){{}};
private String toolId 		= "convert_engineering_torque";
private String baseUnitId	= "newton_meter";
/**
 * Used whenever the stored field list is empty, for example on first launch.
 */
private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList("kilonewton_meter", "newton_meter", "millinewton_meter", "dyne_meter", "kilogram_force_meter", "gram_force_meter", "pound_force_foot", "pound_force_inch", "ounce_force_foot", "ounce_force_inch", "poundal_foot", "poundal_inch"));

public TorqueConverterFragment() {

}

/**
 * Mirrors rebuildFields but emits JSON: one number field per known active unit, then a hidden X
 * field, handed to the activity as a new custom calculator; any exception only shows a toast.
 */
private void duplicateTool() {
    try {

        JSONObject toolOBJ 	= new JSONObject();
        JSONArray calcOBJ	= new JSONArray();

        String[] subData	= new String[activeFields.size()];

        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (fieldDefinitions.containsKey(activeFields.get(i))) {
                final ArrayList<String> definition = fieldDefinitions.get(activeFields.get(i));
                // For kilonewton_meter at index 0 this turns "X / 0.001" into "A / 0.001".
                final String formula = definition.get(3).replace("X", fieldLetters[i]);
                subData[i] = formula;
                JSONObject fieldOBJ = new JSONObject();
                fieldOBJ.put("type", "number");
                fieldOBJ.put("id", fieldLetters[i]);
                fieldOBJ.put("label", definition.get(0));
                fieldOBJ.put("units", definition.get(1));
                // The unit field keeps its base-to-unit formula unchanged, since it still refers
                // to X.
                fieldOBJ.put("formulas", new JSONArray(new String[]{definition.get(2)}));
                calcOBJ.put(fieldOBJ);
            }
        }
        // The hidden base field carries one back-conversion per unit, in the same index order as
        // activeFields.
        if (fieldDefinitions.containsKey(baseUnitId)) {
            final ArrayList<String> definition = fieldDefinitions.get(baseUnitId);
            JSONObject fieldOBJ = new JSONObject();
            fieldOBJ.put("type", "number");
            fieldOBJ.put("id", "X");
            fieldOBJ.put("label", definition.get(0));
            fieldOBJ.put("units", definition.get(1));
            fieldOBJ.put("formulas", new JSONArray(subData));
            fieldOBJ.put("is_hidden", true);
            calcOBJ.put(fieldOBJ);
        }

        toolOBJ.put("title", 		((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
        toolOBJ.put("calculator", 	calcOBJ);
        // A random id keeps each duplicate distinct from earlier ones.
        toolOBJ.put("id",			UUID.randomUUID().toString());

        ((Calculator) getActivity()).addCustomCalculator(toolOBJ.toString());

    } catch(Exception e) {
        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
    }
}


/**
 * Produces the upper-cased title, a blank line, then one "name = value unit" line per row in
 * fieldViews order, such as "Newton meter = 5 N•m"; the unit is dropped when the value is empty.
 */
private void shareResult() {
    try {

        String dataToShare;
        ArrayList<String> exportData = new ArrayList<String>();
        exportData.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
        exportData.add("");
        for(View fieldView : fieldViews) {
            String fieldValue = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
            String fieldName = ((TextView)fieldView.findViewById(R.id.field_name)).getText().toString();
            // The unit symbol is read back from the input's hint, which rebuildFields set from the
            // definition.
            String fieldUnit = ((EditText)fieldView.findViewById(R.id.field_input)).getHint().toString();
            exportData.add(fieldName + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldUnit));
        }
        StringBuilder builder = new StringBuilder();
        for (String s: exportData) {
            builder.append(s).append("\n");
        }
        dataToShare = builder.toString();

        ((Calculator) getActivity()).shareText(dataToShare);

    } catch(Exception e) {
        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
    }
}


/**
 * Recreates every unit row and a new CalcFieldManager from the stored order; called at creation
 * and again after the edit screen returns.
 */
private void rebuildFields() {

    // Clearing first keeps repeated rebuilds from stacking duplicate rows.
    fieldsContainer.removeAllViews();

    // Load Fields
    if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {

        // Cloned so later drag swaps on activeFields cannot alter defaultFields.
        activeFields = (ArrayList<String>) defaultFields.clone();

    } else {

        activeFields = Calculator.storage.getStringList(toolId + "_fields");

    }

    Context mContext = rootView.getContext();
    // The base EditText survives across rebuilds while unit rows are new views, so the old
    // manager's watcher is detached from it before the manager is replaced.
    if (fieldAdapter != null) {
        ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldAdapter.inputWatcher);
    }
    fieldAdapter = new CalcFieldManager(mContext);
    inputFields.clear();
    // Indexed by position in activeFields, matching the letter each formula uses.
    String[] subData = new String[activeFields.size()];

    fieldViews = new ArrayList<View>();

    for (int i = 0; i < Math.min(20, activeFields.size()); i++) {

        if (fieldDefinitions.containsKey(activeFields.get(i))) {

            final ArrayList<String> definition = fieldDefinitions.get(activeFields.get(i));

            final String letter = fieldLetters[i];
            final String label = definition.get(0);
            final String units = definition.get(1);
            final String wolfFormula = definition.get(2);
            // Example: pound_force_foot at index 6 gets letter H, so its back-conversion becomes
            // "H / 0.7375621211697".
            final String formula = definition.get(3).replace("X", letter);

            //Add the Field
            View field = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
            ((TextView) field.findViewById(R.id.field_name)).setText(label);
            ((EditText) field.findViewById(R.id.field_input)).setHint(units);
            fieldViews.add(field);
            inputFields.add(((EditText) field.findViewById(R.id.field_input)));
            fieldsContainer.addView(field);

            //Save the Formula
            subData[i] = formula;
            // Each unit field computes its value from X alone.
            fieldAdapter.addField(new CalcField(letter, ((EditText) field.findViewById(R.id.field_input)), new String[]{wolfFormula}));

        }
    }

    // X is registered last, after subData holds a back-conversion for every known unit.
    fieldAdapter.addField(new CalcField("X", ((EditText) rootView.findViewById(R.id.converter_base_field)), subData));

    // Listeners are attached only after all fields exist, so every field, including X, gets the
    // new manager's watchers.
    for (CalcField f : fieldAdapter.getFields()) {

        if (f.isNumber()) {
            f.getEditText().setOnLongClickListener(fieldAdapter.copyListener);
            f.getEditText().addTextChangedListener(fieldAdapter.inputWatcher);
            f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
            if (f.hasUnits()) {
                f.getUnitSpinner().setOnItemSelectedListener(fieldAdapter.unitSelectedListener);
            }
        } else if (f.isChoice()) {
            f.getChoiceSpinner().setOnItemSelectedListener(fieldAdapter.choiceSelectedListener);
        }

    }

    // Each row acts as its own drag handle.
    for (int x = 0; x < fieldsContainer.getChildCount(); x++) {
        View current = fieldsContainer.getChildAt(x);
        fieldsContainer.setViewDraggable(current, current);
    }

    // The navbar clear icon belongs to the activity, so it is rebound to the current manager on
    // every rebuild.
    getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldAdapter.clearListener);
    fieldAdapter.refresh("");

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
    // Matches the request code used by the edit button; the rebuild runs whatever the result code
    // is and re-reads the stored list.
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

    // Definitions must be filled before rebuildFields, which skips any id missing here. Example:
    // 10 N•m gives 10 * 0.7375621211697 ≈ 7.3756 lbf•ft, and dividing by the same factor returns
    // 10.
    fieldDefinitions
			.put("kilonewton_meter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilonewton_meter), "kN•m", "X * 0.001", "X / 0.001")));
    fieldDefinitions
			.put("newton_meter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_newton_meter), "N•m", "X", "X")));
    fieldDefinitions
			.put("millinewton_meter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_millinewton_meter), "mN•m", "X * 1000", "X / 1000")));
    fieldDefinitions
			.put("dyne_meter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_dyne_meter), "dyn•m", "X * 100000", "X / 100000")));
    fieldDefinitions
			.put("kilogram_force_meter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilogram_force_meter), "kgf•m", "X * 0.1019716212978", "X / 0.1019716212978")));
    fieldDefinitions
			.put("gram_force_meter", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gram_force_meter), "gf•m", "X * 101.9716212978", "X / 101.9716212978")));
    fieldDefinitions
			.put("pound_force_foot", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound_force_foot), "lbf•ft", "X * 0.7375621211697", "X / 0.7375621211697")));
    fieldDefinitions
			.put("pound_force_inch", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pound_force_inch), "lbf•in", "X * 8.850745454036", "X / 8.850745454036")));
    fieldDefinitions
			.put("ounce_force_foot", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_ounce_force_foot), "ozf•ft", "X * 11.80099407798", "X / 11.80099407798")));
    fieldDefinitions
			.put("ounce_force_inch", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_ounce_force_inch), "ozf•in", "X * 141.6119289357", "X / 141.6119289357")));
    fieldDefinitions
			.put("poundal_foot", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_poundal_foot), "pdl•ft", "X * 23.73036608836", "X / 23.73036608836")));
    fieldDefinitions
			.put("poundal_inch", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_poundal_inch), "pdl•in", "X * 284.7643930603", "X / 284.7643930603")));

    /* Get Views */
    fieldsContainer = ((DragLinearLayout)
            rootView.findViewById(R.id.converter_fields_container));

    /* Button Listeners */
    rootView.findViewById(R.id.btn_editfields)
            .setOnClickListener(v -> {
                Intent intent = new Intent(rootView.getContext(), Converter_Variables.class);
                intent.putExtra("toolId", toolId);
                // HashMap is Serializable, so the whole definition map can travel as an intent
                // extra.
                intent.putExtra("toolFieldsObject", fieldDefinitions);
                intent.putStringArrayListExtra("toolActiveFields", activeFields);
                startActivityForResult(intent, 20002);
            });

    rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

    rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateTool());

    fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));

    // Old and New are row positions; rowIndex maps them to indices in activeFields before the ids
    // are swapped. fieldViews is swapped too so sharing follows screen order, and the new order is
    // saved, but letters follow it only on the next rebuild.
    fieldsContainer.setOnViewSwapListener((draggedItem, Old, replacementItem, New) -> {
        int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, Old);
        int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, New);
        String original = activeFields.get(firstIndex);
        activeFields.set(firstIndex, activeFields.get(secondIndex));
        activeFields.set(secondIndex, original);
        Collections.swap(fieldViews, Old, New);
        Calculator.storage.putStringList(toolId + "_fields", activeFields);
    });

    // Runs after fieldsContainer and its swap listener are set, since rebuildFields fills and
    // makes draggable that container.
    rebuildFields();

    final ToolPagerAdapter Adapter = new ToolPagerAdapter();
    final ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(int state) {
            ((Calculator) rootView.getContext()).onToolPageChanged();
        }
    });
    viewPager.setAdapter(Adapter);

    WebView description_view = rootView.findViewById(R.id.tool_description_webview);
    description_view.getSettings().setBuiltInZoomControls(true);
    description_view.getSettings().setDisplayZoomControls(false);
    description_view.getSettings().setJavaScriptEnabled(true);
    description_view.setWebChromeClient(new WebChromeClient());
    description_view.setWebViewClient(new WebViewClient());

    // The description page is a bundled asset named after toolId.
    description_view.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
    // Downloads started in the description are passed to any app that can view the URL.
    description_view.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    });

    return rootView;

}

@Override public void onDestroyView() {
    super.onDestroyView();
}

/**
 * Serves two pages from views already in the inflated layout instead of inflating new ones.
 */
class ToolPagerAdapter extends PagerAdapter {

    /**
     * Titles are resolved when the adapter is built, and their count sets getCount.
     */
    private String[] titles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        if (position == 0) {
            // Returning the view itself lets isViewFromObject match it by identity.
            return rootView.findViewById(R.id.tool_viewpager_1);
        } else if (position == 1) {
            return rootView.findViewById(R.id.tool_viewpager_2);
        } else {
            // Only positions 0 and 1 exist, matching the two titles.
            throw new RuntimeException("Invalid Tab Position");
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
}
