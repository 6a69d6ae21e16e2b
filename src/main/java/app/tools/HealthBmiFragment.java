/*
 * Drives the BMI tool screen by binding metric and imperial inputs to two separate
 * CalcFieldManager instances, whose formulas derive BMI and a category from height and weight. A
 * stored boolean preference decides which of the two layouts is visible. The same flag decides
 * which fields shareResult reads into a text summary and which field definitions
 * duplicateCalculation writes into a JSON calculator for the host Calculator activity. A toolbar
 * clear action resets both managers, and a two-page ViewPager holds the calculator and a WebView
 * description. onCreateView must run before either button handler, since both read rootView and
 * useImperial.
 */
package app.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts both unit systems at once; the metric and imperial field sets live side by side and only
 * their visibility changes.
 */
public class HealthBmiFragment extends Fragment {
    /**
     * Kept after onCreateView so the button handlers and the pager adapter can look up views long
     * after inflation.
     */
    private View rootView;
    /**
     * Mirrors the "health_swapunits" storage flag; true shows the imperial layout and makes share
     * and duplicate use the imperial fields.
     */
    private boolean useImperial = false;
    /**
     * The two layout fields are always set to opposite visibilities, so exactly one unit system is
     * on screen.
     */
    private LinearLayout metricLayout;
    private LinearLayout imperialLayout;

    /**
     * Only delegates to the base class; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the whole screen in one pass: fields, listeners, clear action, unit swap, initial
     * refresh, buttons, pager and description page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Root view
        rootView = inflater.inflate(R.layout.v4_tool_health_bmi, container, false);

        // Hide Keypad
        KeypadController.hideKeypad();

        // Create Calculator Fields
        CalcFieldManager metricFieldManager = new CalcFieldManager(rootView.getContext());
        // Each unit system gets its own manager, so the field names A to D can repeat between them
        // without clashing.
        CalcFieldManager imperialFieldManager = new CalcFieldManager(rootView.getContext());

        // METRIC
        // Add Fields to Metric Manager
        metricFieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.health_bmi_metric_height),
                new String[]{""}));
        // Height A and weight B carry an empty formula, which marks them as plain inputs that C
        // derives from.
        metricFieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.health_bmi_metric_weight),
                new String[]{""}));
        // Height is entered in cm, so it is divided by 100 to get metres. For A = 180 and B = 81
        // this gives 81 / 1.8^2 = 81 / 3.24 = 25.0.
        metricFieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.health_bmi_metric_bmi),
                new String[]{"round(B/(A/100)^2, 1)"}));
        // The category spinner maps labels "" and four category names to values "" and "0" to "3".
        // Each formula yields its index only when its threshold holds and NaN otherwise. For C =
        // 25.0 the first two yield NaN, and the third yields 2.
        metricFieldManager.addField(new CalcField("D", (Spinner) rootView.findViewById(R.id.health_bmi_metric_category),
                new String[]{"", getResources().getStringArray(R.array._health_bmi_category_spinner)[0],
                        getResources().getStringArray(R.array._health_bmi_category_spinner)[1],
                        getResources().getStringArray(R.array._health_bmi_category_spinner)[2],
                        getResources().getStringArray(R.array._health_bmi_category_spinner)[3]},
                new String[]{"", "0", "1", "2", "3"}, 0,
                new String[]{"if(C<18.5, 0, NaN)", "if(C<25, 1, NaN)", "if(C<30, 2, NaN)", "if(C, 3, NaN)"}));
        // Add Fields to Imperial Manager
        imperialFieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.health_bmi_imperial_height_ft),
                new String[]{""}));
        // The trailing "0" matches the "default" of "0" given to inches in the duplicated
        // definition, so a height in whole feet still computes.
        imperialFieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.health_bmi_imperial_height_in),
                new String[]{""}, "0"));
        // Weight C is entered in pounds and converted in D, not here.
        imperialFieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.health_bmi_imperial_weight),
                new String[]{""}));
        // Pounds become kg via 0.45359237, and feet and inches become cm via 30.48 and 2.54.
        // Example: 5 ft 11 in and 180 lbs give 180.34 cm and 81.6466 kg, so 81.6466 / 1.8034^2 is
        // about 25.105, which rounds to 25.1.
        imperialFieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.health_bmi_imperial_bmi),
                new String[]{"round((C*0.45359237)/((A*30.48+B*2.54)/100)^2, 1)"}));
        // The imperial category is named F and tests D, the imperial BMI, with the same thresholds
        // as the metric D field.
        imperialFieldManager.addField(new CalcField("F", (Spinner) rootView.findViewById(R.id.health_bmi_imperial_category),
                new String[]{"", getResources().getStringArray(R.array._health_bmi_category_spinner)[0],
                        getResources().getStringArray(R.array._health_bmi_category_spinner)[1],
                        getResources().getStringArray(R.array._health_bmi_category_spinner)[2],
                        getResources().getStringArray(R.array._health_bmi_category_spinner)[3]},
                new String[]{"", "0", "1", "2", "3"}, 0,
                new String[]{"if(D<18.5, 0, NaN)", "if(D<25, 1, NaN)", "if(D<30, 2, NaN)", "if(D, 3, NaN)"}));

        // Field Listeners
        for (CalcField field : metricFieldManager.getFields()) {
            // Only number fields have an EditText to wire up; the category spinners are skipped
            // here.
            if (field.isNumber()) {
                // Each manager's own copy and input listeners are attached only to that manager's
                // fields, so edits stay within one unit system.
                field.getEditText().setOnLongClickListener(metricFieldManager.copyListener);
                field.getEditText().addTextChangedListener(metricFieldManager.inputWatcher);
                // Every numeric field shares the keypad controller's focus listener, whichever
                // manager owns it.
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
            }
        }
        // Same wiring as the metric loop, repeated for the imperial manager.
        for (CalcField field : imperialFieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(imperialFieldManager.copyListener);
                field.getEditText().addTextChangedListener(imperialFieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
            }
        }

        // Disable Category Spinners
        rootView.findViewById(R.id.health_bmi_metric_category).setEnabled(false);
        rootView.findViewById(R.id.health_bmi_imperial_category).setEnabled(false);

        // LinearLayouts
        metricLayout = rootView.findViewById(R.id.health_bmi_metric);
        // Looked up once here so the swap button can toggle both containers without further
        // searches.
        imperialLayout = rootView.findViewById(R.id.health_bmi_imperial);

        // Optionbar Clear Icon
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
            // Clear Active Fields
            metricFieldManager.activeNames = new ArrayList<>();
            // Dropping both activeNames lists resets the managers' record of active fields for
            // both unit systems, not only the visible one.
            imperialFieldManager.activeNames = new ArrayList<>();
            // Reset Selected Fields
            for (CalcField field : metricFieldManager.fields) {
                // Clearing the text and restoring a normal typeface resets each numeric field's
                // content and styling.
                if (field.isNumber()) {
                    field.getEditText().setText("");
                    field.getEditText().setTypeface(null, Typeface.NORMAL);
                } else if (field.isChoice() && !field.getChoiceSpinner().isEnabled()) {
                    field.setValue("");
                }
            }
            // Same reset as the metric loop, applied to the imperial manager.
            for (CalcField field : imperialFieldManager.fields) {
                if (field.isNumber()) {
                    field.getEditText().setText("");
                    field.getEditText().setTypeface(null, Typeface.NORMAL);
                } else if (field.isChoice() && !field.getChoiceSpinner().isEnabled()) {
                    field.setValue("");
                }
            }
            // Collapse Keypad and Clear Focus
            if (rootView.getContext() instanceof Calculator) {
                // Instant hide keypad
                ((Calculator)rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                // Clear selected views
                new Handler().postDelayed(() -> {
                    // Collapse Keypad
                    View view = ((Calculator)rootView.getContext()).getCurrentFocus();
                    // getCurrentFocus can return null when nothing holds focus, hence the check
                    // before clearing.
                    if (view != null) { view.clearFocus(); }
                    // Delayed hide keypad
                    InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // The window token comes from the activity's decor view, so the soft keyboard
                    // is hidden whichever view opened it.
                    imm.hideSoftInputFromWindow(((Calculator)rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                    ((Calculator)rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                    ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                }, 200);
                // Hide icon
                ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            }
        });

        // Unit Swap Button
        useImperial = Calculator.storage.getBoolean("health_swapunits");
        // Visibility is always set as a pair, one GONE and one VISIBLE, derived from the same
        // flag.
        metricLayout.setVisibility(useImperial ? View.GONE : View.VISIBLE);
        imperialLayout.setVisibility(useImperial ? View.VISIBLE : View.GONE);
        ((TextView)rootView.findViewById(R.id.btn_swapunits)).setText(useImperial ? R.string._health_imperial : R.string._health_metric);
        // Toggling hides the keypad first, then flips the flag, updates both layouts and the
        // label, and persists the new value.
        rootView.findViewById(R.id.btn_swapunits).setOnClickListener(v -> {
            KeypadController.hideKeypad();
            useImperial = !useImperial;
            metricLayout.setVisibility(useImperial ? View.GONE : View.VISIBLE);
            imperialLayout.setVisibility(useImperial ? View.VISIBLE : View.GONE);
            ((TextView) rootView.findViewById(R.id.btn_swapunits)).setText(useImperial ? R.string._health_imperial : R.string._health_metric);
            // Writing the flag back is what makes the next onCreateView and the share and
            // duplicate branches see the new mode.
            Calculator.storage.putBoolean("health_swapunits", useImperial);
        });

        // Update Fields
        metricFieldManager.refresh("");
        // Runs after all fields and listeners are in place.
        imperialFieldManager.refresh("");

        // Share Icon
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        // Duplicate Icon
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculation());

        // ViewPager Adapter
        ToolPagerAdapter toolPagerAdapter = new ToolPagerAdapter();
        // The pager holds two pages that already exist in the inflated layout; the adapter only
        // hands them back.
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // ViewPager Listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The pager needs all three callbacks, but only page selection has any effect.
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // NOTE: Unused, listener template method
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // NOTE: Unused, listener template method
            }

            // Any page change tells the host Calculator activity, which the existing note says
            // collapses the keypad.
            @Override
            public void onPageSelected(int i) {
                // Collapse keypad
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        // The adapter is set after the listener is added.
        viewPager.setAdapter(toolPagerAdapter);

        // Description WebView
        WebView descView = rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        descView.getSettings().setBuiltInZoomControls(true);
        descView.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the bundled description page loaded below.
        descView.getSettings().setJavaScriptEnabled(true);
        descView.setWebChromeClient(new WebChromeClient());
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        descView.setWebViewClient(new WebViewClient());
        // The page is a bundled asset, so it loads without network access.
        descView.loadUrl("file:///android_asset/descriptions/health_bmi.html");
        // Downloads are not handled in the WebView; the URL is passed to whichever app handles
        // ACTION_VIEW for it.
        descView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        // The same view is kept in rootView for the handlers registered above.
        return rootView;
    }

    // Share Button
    private void shareResult() {
        // Any failure, such as a missing view or a non-Calculator host, ends in a short "Error!"
        // toast instead of a crash.
        try {
            // Lines are collected in order: title, blank line, input heading, inputs, blank line,
            // result heading, results.
            ArrayList<String> result = new ArrayList<>();
            // The branch follows useImperial, so only the visible unit system is shared.
            if (!useImperial) {
                // The title comes from the activity's toolbar, uppercased as a heading.
                result.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
                result.add("");
                result.add(getResources().getString(R.string._other_input).toUpperCase());
                String a = ((EditText) rootView.findViewById(R.id.health_bmi_metric_height)).getText().toString();
                // A unit is appended only to a non-empty value. Height 180 gives "= 180 cm", while
                // an empty field gives a bare "= ".
                result.add(getResources().getString(R.string._health_height) + " = " + a + (a.equals("") ? "" : " cm"));
                String b = ((EditText) rootView.findViewById(R.id.health_bmi_metric_weight)).getText().toString();
                result.add(getResources().getString(R.string._health_weight) + " = " + b + (b.equals("") ? "" : " kg"));
                result.add("");
                result.add(getResources().getString(R.string._other_result).toUpperCase());
                String c = ((EditText) rootView.findViewById(R.id.health_bmi_metric_bmi)).getText().toString();
                // BMI is always labelled kg/m² in both modes, because the imperial formula also
                // converts to metric.
                result.add(getResources().getString(R.string._health_bmi) + " = " + c + (c.equals("") ? "" : " kg/m\u00B2"));
                // The category is the spinner's displayed label, not its numeric value.
                String d = ((Spinner) rootView.findViewById(R.id.health_bmi_metric_category)).getSelectedItem().toString();
                result.add(getResources().getString(R.string._health_category) + " = " + d);
            } else {
                // The header lines match the metric branch; only the inputs and units differ.
                result.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
                result.add("");
                result.add(getResources().getString(R.string._other_input).toUpperCase());
                String a = ((EditText) rootView.findViewById(R.id.health_bmi_imperial_height_ft)).getText().toString();
                String b = ((EditText) rootView.findViewById(R.id.health_bmi_imperial_height_in)).getText().toString();
                // Feet and inches share one line. For 5 and 11 it reads "5 ft 11 in"; with inches
                // empty a trailing space remains.
                result.add(getResources().getString(R.string._health_height) + " = " + a +
                        (a.equals("") ? "" : " ft") + " " + b + (b.equals("") ? "" : " in"));
                String c = ((EditText) rootView.findViewById(R.id.health_bmi_imperial_weight)).getText().toString();
                // Imperial weight is labelled in lbs; the converted kilograms appear only inside
                // the BMI.
                result.add(getResources().getString(R.string._health_weight) + " = " + c + (c.equals("") ? "" : " lbs"));
                result.add("");
                result.add(getResources().getString(R.string._other_result).toUpperCase());
                String d = ((EditText) rootView.findViewById(R.id.health_bmi_imperial_bmi)).getText().toString();
                // The imperial BMI field is D, and its category spinner is read as F below.
                result.add(getResources().getString(R.string._health_bmi) + " = " + d + (d.equals("") ? "" : " kg/m\u00B2"));
                String f = ((Spinner) rootView.findViewById(R.id.health_bmi_imperial_category)).getSelectedItem().toString();
                result.add(getResources().getString(R.string._health_category) + " = " + f);
            }
            // Each entry, including the last, ends with a newline before the text goes to the
            // activity's share routine.
            StringBuilder result2 = new StringBuilder();
            for (String entry : result) {
                result2.append(entry + "\n");
            }
            ((Calculator) getActivity()).shareText(result2.toString());
        } catch (Exception e) {
            // The same toast covers every exception in the block, so no detail of the failure is
            // shown.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    // Duplicate Button
    private void duplicateCalculation() {
        // Builds a calculator definition from the current unit system's fields and hands it to the
        // activity as a JSON string.
        try {
            // The top-level object holds the title, the ordered "calculator" array of entries and
            // a fresh id.
            JSONObject calculationFile = new JSONObject();
            // Entries are shown in the order they are put into this array, so headings and spacers
            // sit between fields as on screen.
            JSONArray calculatorInputs = new JSONArray();
            // METRIC
            if (!useImperial) {
                // Headings
                JSONObject heading1 = new JSONObject();
                // A text entry with "is_divider" true works as a section heading; with empty
                // content it serves as a spacer.
                heading1.put("type", "text");
                heading1.put("content", getResources().getString(R.string._other_input));
                heading1.put("is_divider", true);
                calculatorInputs.put(heading1);
                // Height Input
                JSONObject input1 = new JSONObject();
                input1.put("type", "number");
                // The ids repeat the CalcField names from onCreateView so the copied formulas
                // still refer to the right fields.
                input1.put("id", "A");
                input1.put("label", getResources().getString(R.string._health_height));
                input1.put("units", "cm");
                calculatorInputs.put(input1);
                // Spacer
                JSONObject spacer1 = new JSONObject();
                spacer1.put("type", "text");
                spacer1.put("content", "");
                spacer1.put("is_divider", true);
                calculatorInputs.put(spacer1);
                // Weight Input
                JSONObject input2 = new JSONObject();
                input2.put("type", "number");
                input2.put("id", "B");
                input2.put("label", getResources().getString(R.string._health_weight));
                input2.put("units", "kg");
                calculatorInputs.put(input2);
                // Headings
                JSONObject heading2 = new JSONObject();
                heading2.put("type", "text");
                heading2.put("content", getResources().getString(R.string._other_result));
                heading2.put("is_divider", true);
                calculatorInputs.put(heading2);
                // BMI Value
                JSONObject input3 = new JSONObject();
                input3.put("type", "number");
                input3.put("id", "C");
                input3.put("label", getResources().getString(R.string._health_bmi));
                input3.put("units", "kg/m\u00B2");
                // The formula text is the same string the live metric C field uses, kept in a
                // one-element array.
                input3.put("formulas", new JSONArray(new String[]{"round(B/(A/100)^2, 1)"}));
                // Computed fields are marked disabled, as the category spinners are on this
                // screen.
                input3.put("is_disabled", true);
                calculatorInputs.put(input3);
                // Spacer
                JSONObject spacer2 = new JSONObject();
                spacer2.put("type", "text");
                spacer2.put("content", "");
                spacer2.put("is_divider", true);
                calculatorInputs.put(spacer2);
                // BMI Category
                JSONObject input4 = new JSONObject();
                input4.put("type", "choice");
                input4.put("id", "D");
                input4.put("label", getResources().getString(R.string._health_category));
                // Choices are [value, label] pairs from "0" to "3". Unlike the live spinner, no
                // empty choice is included.
                input4.put("choices", new JSONArray(new String[][]{{"0", getResources().getStringArray(R.array._health_bmi_category_spinner)[0]},
                        {"1", getResources().getStringArray(R.array._health_bmi_category_spinner)[1]},
                        {"2", getResources().getStringArray(R.array._health_bmi_category_spinner)[2]},
                        {"3", getResources().getStringArray(R.array._health_bmi_category_spinner)[3]}}));
                // These formulas match the live metric category field, so the copy assigns the
                // same index for the same BMI.
                input4.put("formulas", new JSONArray(new String[]{"if(C<18.5, 0, NaN)", "if(C<25, 1, NaN)", "if(C<30, 2, NaN)", "if(C, 3, NaN)"}));
                input4.put("is_disabled", true);
                calculatorInputs.put(input4);
            } else {
                // Headings
                JSONObject heading1 = new JSONObject();
                // The imperial definition follows the same layout with one extra inches entry.
                heading1.put("type", "text");
                heading1.put("content", getResources().getString(R.string._other_input));
                heading1.put("is_divider", true);
                calculatorInputs.put(heading1);
                // Height Input
                JSONObject input1 = new JSONObject();
                input1.put("type", "number");
                input1.put("id", "A");
                input1.put("label", getResources().getString(R.string._health_height));
                input1.put("units", "ft");
                calculatorInputs.put(input1);
                // Height Input (Inches)
                JSONObject input2 = new JSONObject();
                input2.put("type", "number");
                input2.put("id", "B");
                // The inches entry has an empty label so it reads as the second half of the height
                // row.
                input2.put("label", "");
                input2.put("units", "in");
                // The default of "0" keeps the BMI formula computable when only feet are given.
                input2.put("default", "0");
                calculatorInputs.put(input2);
                // Spacer
                JSONObject spacer1 = new JSONObject();
                spacer1.put("type", "text");
                spacer1.put("content", "");
                spacer1.put("is_divider", true);
                calculatorInputs.put(spacer1);
                // Weight Input
                JSONObject input3 = new JSONObject();
                input3.put("type", "number");
                input3.put("id", "C");
                input3.put("label", getResources().getString(R.string._health_weight));
                input3.put("units", "lbs");
                calculatorInputs.put(input3);
                // Headings
                JSONObject heading2 = new JSONObject();
                heading2.put("type", "text");
                heading2.put("content", getResources().getString(R.string._other_result));
                heading2.put("is_divider", true);
                calculatorInputs.put(heading2);
                // BMI Value
                JSONObject input4 = new JSONObject();
                input4.put("type", "number");
                // The imperial BMI keeps id D, matching the live field that the formula and
                // category refer to.
                input4.put("id", "D");
                input4.put("label", getResources().getString(R.string._health_bmi));
                input4.put("units", "kg/m\u00B2");
                // Same conversion formula as the live imperial D field.
                input4.put("formulas", new JSONArray(new String[]{"round((C*0.45359237)/((A*30.48+B*2.54)/100)^2, 1)"}));
                input4.put("is_disabled", true);
                calculatorInputs.put(input4);
                // Spacer
                JSONObject spacer2 = new JSONObject();
                spacer2.put("type", "text");
                spacer2.put("content", "");
                spacer2.put("is_divider", true);
                calculatorInputs.put(spacer2);
                // BMI Category
                JSONObject input5 = new JSONObject();
                input5.put("type", "choice");
                // The category id is F, matching the live imperial spinner and its formulas that
                // test D.
                input5.put("id", "F");
                input5.put("label", getResources().getString(R.string._health_category));
                input5.put("choices", new JSONArray(new String[][]{{"0", getResources().getStringArray(R.array._health_bmi_category_spinner)[0]},
                        {"1", getResources().getStringArray(R.array._health_bmi_category_spinner)[1]},
                        {"2", getResources().getStringArray(R.array._health_bmi_category_spinner)[2]},
                        {"3", getResources().getStringArray(R.array._health_bmi_category_spinner)[3]}}));
                input5.put("formulas", new JSONArray(new String[]{"if(D<18.5, 0, NaN)", "if(D<25, 1, NaN)", "if(D<30, 2, NaN)", "if(D, 3, NaN)"}));
                input5.put("is_disabled", true);
                calculatorInputs.put(input5);
            }
            // METADATA
            calculationFile.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculationFile.put("calculator", calculatorInputs);
            // A random UUID gives each duplicate its own id, so repeated duplicates never share
            // one.
            calculationFile.put("id", UUID.randomUUID().toString());
            // Send to calculator
            ((Calculator) getActivity()).addCustomCalculator(calculationFile.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner class so it can read resources and rootView from the fragment; it serves two fixed
     * pages.
     */
    class ToolPagerAdapter extends PagerAdapter {
        /**
         * The titles array also sets the page count, so adding a title without a matching case
         * below would make instantiateItem throw.
         */
        private String[] titles = new String[]{
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)};

        /**
         * Returns titles.length, which is 2 here.
         */
        @Override
        public int getCount() {
            // Two pages
            return titles.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Both pages are existing children of rootView; nothing is inflated or added to the
            // container here.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }
            // Any position other than 0 or 1 is rejected with a RuntimeException.
            throw new RuntimeException("Invalid Tab Position");
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes titles directly, so position must be 0 or 1.
            return titles[position];
        }
    }

    /**
     * Only delegates to the base class; the unit choice survives through storage, not through
     * saved state.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only delegates to the base class; nothing is saved here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only delegates to the base class; all view setup is already done in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
