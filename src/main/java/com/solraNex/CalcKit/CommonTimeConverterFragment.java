/*
 * Builds a time-unit converter screen in which every visible unit field is converted through one
 * hidden base field "X" holding a value in days. rebuildFields reads the user's chosen unit list
 * from Calculator.storage, gives each field a variable letter by its position, and registers the
 * fields with a CalcFieldManager. Each field's formula is computed from X, and X's formula list is
 * computed back from the fields. Dragging fields reorders and persists that list. duplicateTool
 * exports the same formulas as JSON for a custom calculator, and shareResult formats the current
 * values as text.
 */
package com.solraNex.CalcKit;

import app.tools.CalcFieldManager;
import app.tools.CalcField;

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

public class CommonTimeConverterFragment extends Fragment {
    private View rootView;
    private DragLinearLayout fieldsContainer;
    /**
     * Replaced on every rebuildFields; the old instance's inputWatcher must be detached from the
     * base field first, because that EditText survives rebuilds.
     */
    private CalcFieldManager fieldController;

    /**
     * Filled in step with fieldViews during rebuildFields, so the two lists always have the same
     * length and order.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    private ArrayList<View> fieldViews = new ArrayList<>();
    // Variable letters of the fields ("E" is not used)
    private String[] fieldLetters = new String[] { "A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U" };

    // unit name -> [field name, field unit, field formula from base "X", base formula from field "X"]
    private HashMap<String, ArrayList<String>> toolFields = new HashMap<String, ArrayList<String>>() {};
    /**
     * Serves as the prefix of the storage key for the field list ("convert_common_time_fields"),
     * as the id passed to the field editor, and as the description asset file name.
     */
    private String toolId = "convert_common_time";
    /**
     * The base unit is days: its entry uses the identity formula "X" both ways, and every other
     * entry converts to or from days.
     */
    private String defaultUnit = "days";
    /**
     * This is the default field order used when storage holds no list. "milliseconds" has a
     * toolFields entry but is not in this list, so it appears only if a stored list names it.
     */
    private ArrayList<String> unitNames = new ArrayList<>(Arrays.asList("seconds", "minutes", "hours", "days", "weeks", "months", "years", "decades", "centuries", "millenniums"));
    /**
     * Holds unit names and maps each to a letter by position. Index 0 gets "A", index 4 gets "F",
     * because fieldLetters skips "E".
     */
    private ArrayList<String> activeFields;

    private void duplicateTool() {
        try {
            JSONObject toolJSON = new JSONObject();
            JSONArray fieldsJSON = new JSONArray();

            // The array is sized to the whole list, but only slots for the first 20 known names
            // are filled.
            String[] baseUnits = new String[activeFields.size()];

            // The cap of 20 matches the length of fieldLetters, so fieldLetters[i] stays in range.
            for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
                if (toolFields.containsKey(activeFields.get(i))) {
                    ArrayList<String> toolField = toolFields.get(activeFields.get(i));
                    // Turns the unit's "base from field" formula into one for this field's letter.
                    // For weeks at index 4, "X * 7" becomes "F * 7".
                    baseUnits[i] = toolField.get(3).replace("X", fieldLetters[i]);

                    JSONObject fieldToolJSON = new JSONObject();
                    fieldToolJSON.put("type", "number");
                    fieldToolJSON.put("id", fieldLetters[i]);
                    fieldToolJSON.put("label", toolField.get(0));
                    fieldToolJSON.put("units", toolField.get(1));
                    // Each exported field has a single formula that derives it from the hidden
                    // base "X", matching what rebuildFields registers.
                    fieldToolJSON.put("formulas", new JSONArray(new String[]{ toolField.get(2) }));
                    fieldsJSON.put(fieldToolJSON);

                }
            }

            // The hidden base field takes its label and unit from the default unit ("days"). Its
            // formula list holds one entry for each field, so typing in any field can recompute X.
            if (toolFields.containsKey(defaultUnit)) {
                ArrayList<String> baseField = toolFields.get(defaultUnit);

                JSONObject baseFieldToolJSON = new JSONObject();
                baseFieldToolJSON.put("type", "number");
                baseFieldToolJSON.put("id", "X");
                baseFieldToolJSON.put("label", baseField.get(0));
                baseFieldToolJSON.put("units", baseField.get(1));
                baseFieldToolJSON.put("formulas", new JSONArray(baseUnits));
                baseFieldToolJSON.put("is_hidden", true);
                fieldsJSON.put(baseFieldToolJSON);

            }

            // The title shown in the activity's navbar becomes the new calculator's title.
            toolJSON.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            toolJSON.put("calculator", fieldsJSON);
            // A random UUID gives each duplicate a distinct id, so repeated duplication never
            // reuses one.
            toolJSON.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(toolJSON.toString());

        } catch (Exception err) {
            // Any failure while building the JSON or calling the activity is only reported as a
            // short toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain-text snapshot: the upper-cased title, a blank line, then one "name = value
     * unit" line for each field view.
     */
    private void shareResult() {
        try {
            ArrayList<String> out = new ArrayList<>();

            out.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            out.add("");

            for (View field : fieldViews) {
                String fieldInput = ((EditText) field.findViewById(R.id.field_input)).getText().toString();
                String fieldName = ((TextView) field.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit = ((EditText) field.findViewById(R.id.field_input)).getHint().toString();
                // The unit, taken from the input's hint, is appended only when the field has a
                // value. An empty field yields just "Hours = ".
                out.add(fieldName + " = " + fieldInput + (fieldInput.equals("") ? "" : " " + fieldUnit));
            }

            StringBuilder clipboardText = new StringBuilder();
            // Every line, including the last, ends with a newline.
            for (String line : out) { clipboardText.append(line).append("\n"); }

            ((Calculator) getActivity()).shareText(clipboardText.toString());

        } catch (Exception err) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every field view and all field wiring from the stored unit list. It runs on first
     * view creation and after returning from the field editor.
     */
    private void rebuildFields() {
        fieldsContainer.removeAllViews();

        // An empty stored list means no user order yet, so a copy of the defaults is used. The
        // clone keeps later swaps from changing unitNames.
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            activeFields = (ArrayList<String>) unitNames.clone();
        } else {
            activeFields = Calculator.storage.getStringList(toolId + "_fields");
        }

        Context appContext = rootView.getContext();
        if (fieldController != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);
        }
        fieldController = new CalcFieldManager(appContext);
        inputFields.clear();
        // Slot i gets field i's "base from field" formula, and the array becomes the formula list
        // of the hidden X field.
        String[] baseUnits = new String[activeFields.size()];
        fieldViews = new ArrayList<>();

        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            if (toolFields.containsKey(activeFields.get(i))) {
                ArrayList<String> toolField = toolFields.get(activeFields.get(i));
                // Letters follow list position, not the unit, so reordering changes which letter
                // each unit gets.
                String fieldChar = fieldLetters[i];
                String fieldName = toolField.get(0);
                String fieldUnit = toolField.get(1);
                String baseUnit = toolField.get(2);
                // Example for hours at default index 2 (letter "C"): the field computes "X * 24"
                // from X, and X is computed as "C / 24". So 2 days shows 48 hours, and entering 48
                // hours sets X to 2.
                String formula = toolField.get(3).replace("X", fieldChar);
                View fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                ((TextView) fieldView.findViewById(R.id.field_name)).setText(fieldName);
                ((EditText) fieldView.findViewById(R.id.field_input)).setHint(fieldUnit);
                fieldViews.add(fieldView);
                inputFields.add(fieldView.findViewById(R.id.field_input));
                fieldsContainer.addView(fieldView);
                baseUnits[i] = formula;
                // Each visible field is registered with only one formula, from the base X, so
                // field values flow through X rather than directly between fields.
                fieldController.addField(new CalcField(
                        fieldChar,
                        (EditText) fieldView.findViewById(R.id.field_input),
                        new String[]{ baseUnit }
                ));
            }
        }

        // Hidden base field "X" that every other field is computed from
        fieldController.addField(new CalcField(
                "X",
                (EditText) rootView.findViewById(R.id.converter_base_field),
                baseUnits
        ));

        // This local shadows the EditText field list and covers the hidden X field too. Each
        // number field gets the copy, input and keypad listeners.
        ArrayList<CalcField> inputFields = fieldController.getFields();
        for (CalcField field : inputFields) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldController.copyListener);
                field.getEditText().addTextChangedListener(fieldController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                // Unit and choice spinners get listeners only when present. The fields built here
                // pass units as a hint string, not a spinner.
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener);
            }
        }

        // Every child row drags by its whole view. The swap listener set in onCreateView keeps
        // activeFields and storage in step.
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View child = fieldsContainer.getChildAt(i);
            fieldsContainer.setViewDraggable(child, child);
        }

        // The navbar clear icon is re-pointed at the new manager's listener, so it never clears a
        // discarded manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);
        // Recomputes the fields right after they are wired.
        fieldController.refresh("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
        // The layout is inflated without attaching, since the fragment manager attaches the
        // returned view.
        rootView = i.inflate(R.layout.v4_tool_convert_with_description, c, false);

        KeypadController.hideKeypad();

        //Set Fields
        toolFields.put(
                "milliseconds",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_milliseconds),
                        "",
                        "X * 86400000",
                        "X / 86400000"
                ))
        );
        // Conversion table. Index 2 derives the field from days (X), and index 3 derives days from
        // the field. put replaces existing keys, so repeated onCreateView calls do not grow the
        // map.
        toolFields.put(
                "seconds",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_seconds),
                        "",
                        "X * 86400",
                        "X / 86400"
                ))
        );
        toolFields.put(
                "minutes",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_minutes),
                        "",
                        "X * 1440",
                        "X / 1440"
                ))
        );
        toolFields.put(
                "hours",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_hours),
                        "",
                        "X * 24",
                        "X / 24"
                ))
        );
        toolFields.put(
                "days",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_days),
                        "",
                        "X",
                        "X"
                ))
        );
        toolFields.put(
                "weeks",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_weeks),
                        "",
                        "X / 7",
                        "X * 7"
                ))
        );
        // Months use 365.25 / 12 days each. A base of 30 days gives 30 * 12 / 365.25 ≈ 0.986
        // months.
        toolFields.put(
                "months",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_months),
                        "",
                        "X * 12 / 365.25",
                        "X / 12 * 365.25"
                ))
        );
        toolFields.put(
                "years",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_years),
                        "",
                        "X / 365.25",
                        "X * 365.25"
                ))
        );
        toolFields.put(
                "decades",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_decades),
                        "",
                        "X / 3652.5",
                        "X * 3652.5"
                ))
        );
        toolFields.put(
                "centuries",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_centuries),
                        "",
                        "X / 36525",
                        "X * 36525"
                ))
        );
        toolFields.put(
                "millenniums",
                new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string._convert_millenniums),
                        "",
                        "X / 365250",
                        "X * 365250"
                ))
        );

        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        // Opens the field editor with the full unit table and the current active list. Request
        // code 20002 is matched in onActivityResult.
        rootView.findViewById(R.id.btn_editfields).setOnClickListener((v) -> {
            Context appContext = rootView.getContext();
            Intent editFieldsIntent = new Intent(appContext, Converter_Variables.class);
            editFieldsIntent.putExtra("toolId", toolId);
            editFieldsIntent.putExtra("toolFieldsObject", toolFields);
            editFieldsIntent.putStringArrayListExtra("toolActiveFields", activeFields);
            startActivityForResult(editFieldsIntent, 20002);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v) -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((v) -> duplicateTool());

        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Keep the stored field order in sync with dragged fields
        fieldsContainer.setOnViewSwapListener((fromView, from, toView, to) -> {
            // The swap positions are container indexes; rowIndex maps them to activeFields.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, toolFields, from);
            int secondIndex = DragLinearLayout.rowIndex(activeFields, toolFields, to);
            // Swaps the two names in place and then writes the whole list back. The next rebuild
            // then assigns letters by the new order.
            String fromName = activeFields.get(firstIndex);
            activeFields.set(firstIndex, activeFields.get(secondIndex));
            activeFields.set(secondIndex, fromName);
            // fieldViews is swapped by container positions, so shareResult lists the fields in
            // their on-screen order.
            Collections.swap(fieldViews, from, to);
            Calculator.storage.putStringList(toolId + "_fields", activeFields);
        });

        // Build field views
        rebuildFields();

        // VIEWPAGER FOR SETTINGS / DESCRIPTIONS
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);

        viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int position) { }

            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });

        // A two-page adapter. Instead of inflating pages, it hands back views that already exist
        // inside rootView.
        class ToolPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
            private String[] t = {
                    getResources().getString(R.string.settings_calculator),
                    getResources().getString(R.string.progcalc_description)
            };
            @Override
            public int getCount() {
                return t.length;
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            @Override
            public Object instantiateItem(View c, int p) {
                switch (p) {
                    case 0:
                        return rootView.findViewById(R.id.tool_viewpager_1);
                    case 1:
                        return rootView.findViewById(R.id.tool_viewpager_2);
                    default:
                        // Any position other than the two pages fails fast.
                        throw new RuntimeException("Invalid Tab Position");
                }
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return t[position];
            }
        }

        ToolPagerAdapter a = new ToolPagerAdapter();
        viewPager.setAdapter(a);

        // The description is a bundled HTML asset. It allows pinch zoom without on-screen controls
        // and runs JavaScript.
        WebView descview = rootView.findViewById(R.id.tool_description_webview);
        descview.getSettings().setBuiltInZoomControls(true);
        descview.getSettings().setDisplayZoomControls(false);
        descview.getSettings().setJavaScriptEnabled(true);
        descview.setWebChromeClient(new WebChromeClient());
        descview.setWebViewClient(new WebViewClient());
        descview.loadUrl("file:///android_asset/descriptions/"+toolId+".html");
        // Download links in the description are handed to whatever app handles ACTION_VIEW for
        // that URL.
        descview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from Converter_Variables: the chosen fields may have changed
        if (requestCode==20002) {
            // Runs for request 20002 whatever the result code. rebuildFields rereads the list from
            // storage, so it shows whatever list is stored at that point.
            rebuildFields();

        }

    }
}
