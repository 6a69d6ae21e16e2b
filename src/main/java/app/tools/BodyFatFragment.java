/*
 * Shows a body-fat estimate tool with two parallel input forms, metric and imperial, of which only
 * one is visible at a time, chosen by a boolean kept in Calculator.storage. onCreateView inflates
 * the layout and registers each form's gender, age, height, weight and result views with its own
 * CalcFieldManager, giving the result field X an expression over the other field ids. It also
 * wires the navbar clear icon, the unit swap, share and duplicate buttons, a two-page ViewPager
 * and a description WebView. shareResult and duplicateCalculator both branch on imperialMode, so
 * they always act on the form currently shown, and both cast the host activity to Calculator.
 */
package app.tools;

import android.content.Context;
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
 * The fragment must be hosted by a Calculator activity that has a navbar_default_title view,
 * because onCreateView, shareResult and duplicateCalculator look it up and cast to it without
 * checking.
 */
public class BodyFatFragment extends Fragment {

    /**
     * Set in onCreateView and read afterwards by the button handlers and the pager adapter, so
     * none of them may run before the view is created.
     */
    private View rootView;
    private LinearLayout metricLayout, imperialLayout;
    /**
     * Overwritten in onCreateView from the stored "health_swapunits" flag and flipped by the swap
     * button, and it is the single switch that decides which form's views shareResult reads and
     * which formula duplicateCalculator writes.
     */
    private boolean imperialMode = false;


    /**
     * Builds a JSON description of a standalone calculator for the current unit mode: an ordered
     * array of dividers, a gender choice A, number inputs and a result X that carries the same
     * formula used in onCreateView. It is wrapped with the navbar title and a random id and passed
     * as a string to the activity's addCustomCalculator.
     */
    private void duplicateCalculator() {
        try {
            JSONObject duplicateJSON = new JSONObject();
            JSONArray newToolCalculator = new JSONArray();

            if (!imperialMode) {
                JSONObject DIVIDER1 = new JSONObject();
                DIVIDER1.put("type","text");
                DIVIDER1.put("content", getResources().getString(R.string._other_input));
                DIVIDER1.put("is_divider",true);
                newToolCalculator.put(DIVIDER1);

                JSONObject A = new JSONObject();
                A.put("type", "choice");
                A.put("id", "A");
                A.put("label", getResources().getString(R.string._health_gender));
                // Choice values are "1" for the first gender entry and "0" for the second, the
                // same pair given to the A field in onCreateView, so the 10.8*A term subtracts
                // 10.8 for the first entry and nothing for the second.
                A.put("choices", new JSONArray(new String[][] {{"1", getResources().getStringArray(R.array._health_gender_spinner)[0]}, {"0", getResources().getStringArray(R.array._health_gender_spinner)[1]}}));
                newToolCalculator.put(A);

                JSONObject B = new JSONObject();
                B.put("type", "number");
                B.put("id", "B");
                B.put("label", getResources().getString(R.string._health_age));
                B.put("units", getResources().getString(R.string._health_unit_years));
                newToolCalculator.put(B);

                JSONObject DIVIDER2 = new JSONObject();
                DIVIDER2.put("type","text");
                DIVIDER2.put("content", "");
                DIVIDER2.put("is_divider",true);
                newToolCalculator.put(DIVIDER2);

                JSONObject C = new JSONObject();
                C.put("type", "number");
                C.put("id", "C");
                C.put("label", getResources().getString(R.string._health_height));
                C.put("units", "cm");
                newToolCalculator.put(C);

                JSONObject DIVIDER3 = new JSONObject();
                DIVIDER3.put("type","text");
                DIVIDER3.put("content", "");
                DIVIDER3.put("is_divider",true);
                newToolCalculator.put(DIVIDER3);

                JSONObject D = new JSONObject();
                D.put("type", "number");
                D.put("id", "D");
                D.put("label", getResources().getString(R.string._health_weight));
                D.put("units", "kg");
                newToolCalculator.put(D);

                JSONObject DIVIDER4 = new JSONObject();
                DIVIDER4.put("type","text");
                DIVIDER4.put("content", getResources().getString(R.string._finance_result));
                DIVIDER4.put("is_divider",true);
                newToolCalculator.put(DIVIDER4);

                JSONObject X = new JSONObject();
                X.put("type", "number");
                X.put("id", "X");
                X.put("label", getResources().getString(R.string._health_average_body_fat));
                X.put("units", "%");
                // BMI is D/(C/100)^2, with C in cm turned into metres. Example: A=1, B=30, C=180,
                // D=81 gives BMI 81/3.24=25, then 30+6.9-10.8-5.4=20.7, rounded to one decimal.
                // This must stay identical to the X formula in onCreateView.
                X.put("formulas", new JSONArray(new String[]{"round((1.20*(D/((C/100)^2)))+(0.23*B)-(10.8*A)-5.4, 1)"}));
                // Only the result item gets is_disabled, marking it as the computed output rather
                // than an entry field.
                X.put("is_disabled",true);
                newToolCalculator.put(X);
            } else {
                JSONObject DIVIDER1 = new JSONObject();
                DIVIDER1.put("type","text");
                DIVIDER1.put("content",getResources().getString(R.string._other_input));
                DIVIDER1.put("is_divider",true);
                newToolCalculator.put(DIVIDER1);

                JSONObject A = new JSONObject();
                A.put("type", "choice");
                A.put("id", "A");
                A.put("label", getResources().getString(R.string._health_gender));
                A.put("choices", new JSONArray(new String[][] {{"1", getResources().getStringArray(R.array._health_gender_spinner)[0]}, {"0", getResources().getStringArray(R.array._health_gender_spinner)[1]}}));
                newToolCalculator.put(A);

                JSONObject B = new JSONObject();
                B.put("type", "number");
                B.put("id", "B");
                B.put("label", getResources().getString(R.string._health_age));
                B.put("units", getResources().getString(R.string._health_unit_years));
                newToolCalculator.put(B);

                JSONObject DIVIDER2 = new JSONObject();
                DIVIDER2.put("type","text");
                DIVIDER2.put("content", "");
                DIVIDER2.put("is_divider",true);
                newToolCalculator.put(DIVIDER2);

                JSONObject F = new JSONObject();
                F.put("type", "number");
                F.put("id", "F");
                F.put("label", getResources().getString(R.string._health_height));
                F.put("units", "ft");
                newToolCalculator.put(F);

                JSONObject G = new JSONObject();
                G.put("type", "number");
                G.put("id", "G");
                // G has no label of its own, so it sits beside F as the inches half of one height.
                // Its default of "0" matches the extra "0" argument given to the G field in
                // onCreateView.
                G.put("label", "");
                G.put("units", "in");
                G.put("default", "0");
                newToolCalculator.put(G);

                JSONObject DIVIDER3 = new JSONObject();
                DIVIDER3.put("type","text");
                DIVIDER3.put("content", "");
                DIVIDER3.put("is_divider",true);
                newToolCalculator.put(DIVIDER3);

                JSONObject H = new JSONObject();
                H.put("type", "number");
                H.put("id", "H");
                H.put("label", getResources().getString(R.string._health_weight));
                H.put("units", "lbs");
                newToolCalculator.put(H);

                JSONObject DIVIDER4 = new JSONObject();
                DIVIDER4.put("type","text");
                DIVIDER4.put("content", getResources().getString(R.string._other_result));
                DIVIDER4.put("is_divider",true);
                newToolCalculator.put(DIVIDER4);

                JSONObject X = new JSONObject();
                X.put("type", "number");
                X.put("id", "X");
                X.put("label", getResources().getString(R.string._health_average_body_fat));
                X.put("units", "%");
                // Converts to metric first: inches F*12+G times 0.0254 gives metres, and lbs times
                // 0.45359237 gives kg, then the metric formula is applied. Example: F=5, G=11,
                // H=180, B=40, A=0 gives 1.8034 m and 81.65 kg, so BMI≈25.10, then
                // 30.13+9.2-5.4≈33.9.
                X.put("formulas", new JSONArray(new String[]{"round((1.20*((H*0.45359237)/(((F*12+G)*0.0254)^2)))+(0.23*B)-(10.8*A)-5.4, 1)"}));
                X.put("is_disabled",true);
                newToolCalculator.put(X);
            }

            // The title is copied from the activity's navbar text as it is at the moment of
            // duplicating.
            duplicateJSON.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            duplicateJSON.put("calculator", newToolCalculator);
            // A fresh UUID on each call gives repeated duplicates distinct ids.
            duplicateJSON.put("id", UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(duplicateJSON.toString());
        } catch (Exception e) {
            // Every lookup and JSON step runs before addCustomCalculator, so a failure in any of
            // them, such as a cast or a missing view, ends here with a generic toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects text lines in order: uppercased title, blank, uppercased input heading, one "label
     * = value unit" line per input, blank, uppercased result heading, result line. It then joins
     * them and passes them to the activity's shareText. A unit is appended only when its value is
     * non-empty, so an empty age yields "label = " with no unit.
     */
    private void shareResult() {
        try {
            ArrayList<String> shareResultText = new ArrayList<>();

            if(!imperialMode) {
                shareResultText.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

                shareResultText.add("");

                shareResultText.add(getResources().getString(R.string._other_input).toUpperCase());

                // getSelectedItem returns the spinner's displayed text, not the "1"/"0" value used
                // in the formula.
                String gender = ((Spinner) rootView.findViewById(R.id.health_bodyfat_metric_gender)).getSelectedItem().toString();
                shareResultText.add(getResources().getString(R.string._health_gender) + " = " + gender);

                String age = ((EditText) rootView.findViewById(R.id.health_bodyfat_metric_age)).getText().toString();
                shareResultText.add(getResources().getString(R.string._health_age) + " = " + age  + (age.equals("")?"":" " + getResources().getString(R.string._health_unit_years)));

                String height = ((EditText) rootView.findViewById(R.id.health_bodyfat_metric_height)).getText().toString();
                shareResultText.add(getResources().getString(R.string._health_height) + " = " + height  + (height.equals("")?"":" cm"));

                String weight = ((EditText) rootView.findViewById(R.id.health_bodyfat_metric_weight)).getText().toString();
                shareResultText.add(getResources().getString(R.string._health_weight) + " = " + weight  + (weight.equals("")?"":" kg"));

                shareResultText.add("");

                shareResultText.add(getResources().getString(R.string._other_result).toUpperCase());

                // Reads the text now in the result field, which stays empty if the inputs were
                // never filled in.
                String bmr = ((EditText) rootView.findViewById(R.id.health_bodyfat_metric_fat)).getText().toString();
                shareResultText.add(getResources().getString(R.string._health_average_body_fat) + " = " + bmr  + (bmr.equals("")?"":" %"));

            } else {
                shareResultText.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

                shareResultText.add("");

                shareResultText.add(getResources().getString(R.string._other_input).toUpperCase());

                String gender = ((Spinner) rootView.findViewById(R.id.health_bodyfat_imperial_gender)).getSelectedItem().toString();
                shareResultText.add(getResources().getString(R.string._health_gender) + " = " + gender);

                String age = ((EditText) rootView.findViewById(R.id.health_bodyfat_imperial_age)).getText().toString();
                shareResultText.add(getResources().getString(R.string._health_age) + " = " + age + (age.equals("")?"":" " + getResources().getString(R.string._health_unit_years)));

                String mheight = ((EditText) rootView.findViewById(R.id.health_bodyfat_imperial_height_ft)).getText().toString();
                String sheight = ((EditText) rootView.findViewById(R.id.health_bodyfat_imperial_height_in)).getText().toString();
                // Feet and inches share one line, e.g. "5 ft 11 in". Empty parts drop their unit
                // but keep the joining space.
                shareResultText.add(getResources().getString(R.string._health_height) + " = " + mheight + (mheight.equals("")?"":" ft") + " " + sheight + (sheight.equals("")?"":" in"));

                String weight = ((EditText) rootView.findViewById(R.id.health_bodyfat_imperial_weight)).getText().toString();
                shareResultText.add(getResources().getString(R.string._health_weight) + " = " + weight + (weight.equals("")?"":" lbs"));

                shareResultText.add("");

                shareResultText.add(getResources().getString(R.string._other_result).toUpperCase());

                String bmr = ((EditText) rootView.findViewById(R.id.health_bodyfat_imperial_fat)).getText().toString();
                shareResultText.add(getResources().getString(R.string._health_average_body_fat) + " = " + bmr  + (bmr.equals("")?"":" %"));
            }

            StringBuilder builder = new StringBuilder();
            // Each line, the last one included, is followed by "\n", and the blank entries become
            // empty lines between the sections.
            for (String s : shareResultText) {
                builder.append(s).append("\n");
            }

            ((Calculator)getActivity()).shareText(builder.toString());
        } catch (Exception e) {
            // Any failure reading views or casting the activity shows a generic toast, and nothing
            // is shared.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view.
        rootView = inflater.inflate(R.layout.v4_tool_health_bodyfat, container, false);

        KeypadController.hideKeypad();
        // Two independent managers, one per form, so entries in the hidden form are kept and never
        // feed the visible form's result.
        CalcFieldManager inputVarsMetric = new CalcFieldManager(rootView.getContext());
        CalcFieldManager inputVarsImperial = new CalcFieldManager(rootView.getContext());

        // initialize metric inputs
        inputVarsMetric.addField(new CalcField("A", ((Spinner)rootView.findViewById(R.id.health_bodyfat_metric_gender)), new String[]{getResources().getStringArray(R.array._health_gender_spinner)[0], getResources().getStringArray(R.array._health_gender_spinner)[1]}, new String[]{"1", "0"}, 0, new String[]{}));
        // getFields() indexes follow addField order: A is 0, B 1, C 2, D 3, X 4. The listener
        // wiring below addresses fields by these indexes, so inserting or reordering a field here
        // shifts them. Input fields get an empty-string formula, while X gets the expression.
        inputVarsMetric.addField(new CalcField("B", (EditText)rootView.findViewById(R.id.health_bodyfat_metric_age), new String[]{""}));
        inputVarsMetric.addField(new CalcField("C", (EditText)rootView.findViewById(R.id.health_bodyfat_metric_height), new String[]{""}));
        inputVarsMetric.addField(new CalcField("D", (EditText)rootView.findViewById(R.id.health_bodyfat_metric_weight), new String[]{""}));
        // This expression must match the metric formula written by duplicateCalculator, or
        // duplicates compute differently.
        inputVarsMetric.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.health_bodyfat_metric_fat), new String[]{"round((1.20*(D/((C/100)^2)))+(0.23*B)-(10.8*A)-5.4, 1)"}));

        // initialize imperial inputs
        inputVarsImperial.addField(new CalcField("A", ((Spinner)rootView.findViewById(R.id.health_bodyfat_imperial_gender)), new String[]{getResources().getStringArray(R.array._health_gender_spinner)[0], getResources().getStringArray(R.array._health_gender_spinner)[1]}, new String[]{"1", "0"}, 0, new String[]{}));
        inputVarsImperial.addField(new CalcField("B", (EditText)rootView.findViewById(R.id.health_bodyfat_imperial_age), new String[]{""}));
        inputVarsImperial.addField(new CalcField("F", (EditText)rootView.findViewById(R.id.health_bodyfat_imperial_height_ft), new String[]{""}));
        // G is the only field given the extra "0" argument, the same value the duplicate JSON
        // gives as its default.
        inputVarsImperial.addField(new CalcField("G", (EditText)rootView.findViewById(R.id.health_bodyfat_imperial_height_in), new String[]{""}, "0"));
        inputVarsImperial.addField(new CalcField("H", (EditText)rootView.findViewById(R.id.health_bodyfat_imperial_weight), new String[]{""}));
        // The text matches the imperial formula in duplicateCalculator. Field ids here are A, B,
        // F, G, H, X, so indexes run A 0, B 1, F 2, G 3, H 4, X 5.
        inputVarsImperial.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.health_bodyfat_imperial_fat), new String[]{"round((1.20*((H*0.45359237)/(((F*12+G)*0.0254)^2)))+(0.23*B)-(10.8*A)-5.4, 1)"}));

        // add listeners to inputs
        inputVarsMetric.getFields().get(1).getEditText().addTextChangedListener(inputVarsMetric.inputWatcher);
        inputVarsMetric.getFields().get(2).getEditText().addTextChangedListener(inputVarsMetric.inputWatcher);
        inputVarsMetric.getFields().get(3).getEditText().addTextChangedListener(inputVarsMetric.inputWatcher);
        inputVarsMetric.getFields().get(4).getEditText().addTextChangedListener(inputVarsMetric.inputWatcher);

        // Age gets the number-pad focus listener and every other text field, the result included,
        // gets the math listener, so the keypad type depends on the field's index.
        inputVarsMetric.getFields().get(1).getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);
        inputVarsMetric.getFields().get(2).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        inputVarsMetric.getFields().get(3).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        inputVarsMetric.getFields().get(4).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        // The spinner has no text to watch, so gender changes reach the manager through its
        // item-selected listener instead.
        inputVarsMetric.getFields().get(0).getChoiceSpinner().setOnItemSelectedListener(inputVarsMetric.choiceSelectedListener);

        // The imperial form has one more text field (inches), so indexes 1 to 5 are wired here
        // instead of 1 to 4.
        inputVarsImperial.getFields().get(1).getEditText().addTextChangedListener(inputVarsImperial.inputWatcher);
        inputVarsImperial.getFields().get(2).getEditText().addTextChangedListener(inputVarsImperial.inputWatcher);
        inputVarsImperial.getFields().get(3).getEditText().addTextChangedListener(inputVarsImperial.inputWatcher);
        inputVarsImperial.getFields().get(4).getEditText().addTextChangedListener(inputVarsImperial.inputWatcher);
        inputVarsImperial.getFields().get(5).getEditText().addTextChangedListener(inputVarsImperial.inputWatcher);

        inputVarsImperial.getFields().get(1).getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);
        inputVarsImperial.getFields().get(2).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        inputVarsImperial.getFields().get(3).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        inputVarsImperial.getFields().get(4).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        inputVarsImperial.getFields().get(5).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        inputVarsImperial.getFields().get(0).getChoiceSpinner().setOnItemSelectedListener(inputVarsImperial.choiceSelectedListener);

        // add listeners
        metricLayout = rootView.findViewById(R.id.health_bodyfat_metric);
        // Both layouts are kept in fields because the swap button's listener toggles their
        // visibility later.
        imperialLayout = rootView.findViewById(R.id.health_bodyfat_imperial);

        // The clear icon belongs to the activity's navbar, so this call replaces whatever listener
        // was set there before. Clearing resets both managers' activeNames to fresh empty lists
        // and empties both forms, not only the visible one.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
            inputVarsMetric.activeNames = new ArrayList<>();
            inputVarsImperial.activeNames = new ArrayList<>();

            // empty text inputs and reset disabled choices
            for (CalcField field : inputVarsMetric.fields) {
                // Number fields, result included, are emptied and set back to normal typeface;
                // continue skips the choice check for them.
                if (field.isNumber()) {
                    field.getEditText().setText("");
                    field.getEditText().setTypeface(null, Typeface.NORMAL);
                    continue;
                }
                // Only a choice whose spinner is disabled is reset to an empty value; an enabled
                // spinner keeps its selection.
                if (field.isChoice() && !field.getChoiceSpinner().isEnabled()) {
                    field.setValue("");
                }
            }
            for (CalcField field : inputVarsImperial.fields) {
                if (field.isNumber()) {
                    field.getEditText().setText("");
                    field.getEditText().setTypeface(null, Typeface.NORMAL);
                    continue;
                }
                if (field.isChoice() && !field.getChoiceSpinner().isEnabled()) {
                    field.setValue("");
                }
            }

            // Keypad, focus and keyboard handling runs only when the context is a Calculator;
            // otherwise only the fields are cleared.
            if(rootView.getContext() instanceof Calculator) {
                ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                // After 200 ms the keypad hiding and title focus are repeated, and before that any
                // current focus is cleared and the soft keyboard is hidden using the window token
                // of the decor view's root.
                new Handler().postDelayed(() -> {
                    View view = ((Calculator) rootView.getContext()).getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                    InputMethodManager imm =
                            (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            ((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

                    ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                    ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                },200);
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            }
        });

        // The stored flag sets the starting mode, and the swap handler writes it back, so the last
        // choice carries over to later instances of this fragment.
        imperialMode = Calculator.storage.getBoolean("health_swapunits");

        // Exactly one of the two layouts is visible: GONE for one whenever VISIBLE for the other.
        metricLayout.setVisibility(imperialMode?View.GONE:View.VISIBLE);
        imperialLayout.setVisibility(imperialMode?View.VISIBLE:View.GONE);

        ((TextView) rootView.findViewById(R.id.btn_swapunits)).setText(imperialMode ? R.string._health_imperial:R.string._health_metric);

        // The keypad is hidden before the forms swap, then mode, visibility and button label are
        // updated together and the new mode is stored. Field contents in both forms are left as
        // they are.
        rootView.findViewById(R.id.btn_swapunits).setOnClickListener(v -> {
            KeypadController.hideKeypad();
            imperialMode = !imperialMode;

            metricLayout.setVisibility(imperialMode?View.GONE:View.VISIBLE);
            imperialLayout.setVisibility(imperialMode?View.VISIBLE:View.GONE);

            ((TextView) rootView.findViewById(R.id.btn_swapunits)).setText(imperialMode ? R.string._health_imperial:R.string._health_metric);

            Calculator.storage.putBoolean("health_swapunits", imperialMode);
        });

        // Both managers are refreshed only after all their fields and listeners are attached.
        inputVarsMetric.refresh("");
        inputVarsImperial.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

        // The pager shows two pages, the calculator and its description, and both are existing
        // child views of rootView.
        ToolPagerAdapter toolPagerAdapter = new ToolPagerAdapter();
        ViewPager toolViewPager = rootView.findViewById(R.id.tool_viewpager);
        // Only page selection is acted on: the activity is told through onToolPageChanged, which
        // again assumes the context is a Calculator.
        toolViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int i) {}

            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        toolViewPager.setAdapter(toolPagerAdapter);

        // The description is a bundled HTML asset. JavaScript and pinch zoom are on, with the
        // on-screen zoom buttons hidden.
        WebView tool_description_webview = rootView.findViewById(R.id.tool_description_webview);

        tool_description_webview.getSettings().setBuiltInZoomControls(true);
        tool_description_webview.getSettings().setDisplayZoomControls(false);
        tool_description_webview.getSettings().setJavaScriptEnabled(true);
        tool_description_webview.setWebChromeClient(new WebChromeClient());
        tool_description_webview.setWebViewClient(new WebViewClient());
        tool_description_webview.loadUrl("file:///android_asset/descriptions/health_bodyfat.html");
        // A download started from the page is handed to another app as an ACTION_VIEW intent for
        // that URL rather than downloaded here.
        tool_description_webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override public void onDestroyView() { super.onDestroyView(); }
    @Override public void onCreate(Bundle b) { super.onCreate(b); }
    @Override public void onPause() { super.onPause(); }
    @Override public void onViewCreated(View v, Bundle b) { super.onViewCreated(v, b); }



    /**
     * Non-static inner class, so it can reach getResources and rootView. It is built inside
     * onCreateView after rootView is set, and the two titles fix the page count at 2.
     */
    class ToolPagerAdapter extends PagerAdapter {
        private String[] tabTitles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        public ToolPagerAdapter() { }

        @Override public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Returns views already in the layout instead of creating and adding new ones. Any
            // position other than 0 or 1 throws.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public boolean isViewFromObject(View view, Object object) { return (view == object); }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

}
