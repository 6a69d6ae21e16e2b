/*
 * Shows a two-page interest calculator, one page for simple interest and one for compound
 * interest, each driven by a CalcFieldManager whose fields bind a letter id, a view and formulas
 * over other ids. onCreateView inflates the layout and registers the fields in a fixed order. It
 * then attaches text watchers, focus listeners and spinner listeners to the input fields by list
 * index, and wires the navbar clear button and the share and duplicate buttons. Last, it sets an
 * InterestTabAdapter that pages between two views already present in the layout. The share methods
 * read the current text of views by resource id and send a plain-text report through the
 * Calculator activity, while the duplicate methods describe the same calculator as JSON with a
 * fresh UUID for the activity's addCustomCalculator. rootView is shared state: it is set in
 * onCreateView and read later by the listeners, the share methods and the adapter.
 */
package app.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
 * Hosts both calculators. The share and duplicate paths cast getActivity() to Calculator, and a
 * failed cast there lands in their catch blocks.
 */
public class FinanceInterestFragment extends Fragment {

    /**
     * Pager that switches between the simple and compound pages; it is assigned and given its
     * adapter only in onCreateView.
     */
    private ViewPager viewPager;
    /**
     * Layout inflated in onCreateView. The click listeners, share methods and InterestTabAdapter
     * all look views up through it, so they depend on onCreateView having run first.
     */
    private View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Builds the whole screen in one pass, in this order: fields first, then listeners looked up
     * by list index, then the clear handler, then one refresh per manager, then paging and
     * buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.v4_tool_finance_interest, container, false);
        KeypadController.hideKeypad();


        // Simple interest fields
        CalcFieldManager managerOne = new CalcFieldManager(rootView.getContext());
        // Compound interest fields
        CalcFieldManager managerTwo = new CalcFieldManager(rootView.getContext());


        // Simple-interest inputs A, B and C carry empty formula arrays and are the three fields
        // that get text watchers and focus listeners below; the ids are the variable names the
        // formulas refer to.
        managerOne.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.finance_interest_simple_initial), new String[] {}));
        managerOne.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.finance_interest_simple_rate), new String[] {}));
        managerOne.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.finance_interest_simple_period), new String[] {}));
        // D is A*(1+B/100*C) rounded to two places, and the next field is D-A. Example: A=1000,
        // B=5, C=3 gives D = 1000*(1+0.15) = 1150.00 and interest 150.00.
        managerOne.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.finance_interest_simple_final), new String[] {"round(A*(1+B/100*C), 2)"}));
        managerOne.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.finance_interest_simple_interest), new String[] {"round(D-A, 2)"}));

        // Registration order fixes the list indices used by the get(n) wiring below: 0 A, 1 B, 2
        // C, 3 J, 4 I, 5 F, 6 K, 7 H, 8 L. Reordering these calls rewires the listeners to other
        // fields.
        managerTwo.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.finance_interest_compound_initial), new String[] {}));
        managerTwo.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.finance_interest_compound_rate), new String[] {}));
        managerTwo.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.finance_interest_compound_period), new String[] {}));
        // J is a number field with default text "0" and a unit spinner. The spinner pairs five
        // resource labels with the factor strings "1" to "1/365" in the same order, so both arrays
        // must keep matching length and order.
        managerTwo.addField(new CalcField("J", (EditText) rootView.findViewById(R.id.finance_interest_compound_addition), new String[] {}, "0", (Spinner) rootView.findViewById(R.id.finance_interest_compound_addition_unit),
                new String[] {getResources().getStringArray(R.array._finance_interest_spinner_addition)[0], getResources().getStringArray(R.array._finance_interest_spinner_addition)[1], getResources().getStringArray(R.array._finance_interest_spinner_addition)[2], getResources().getStringArray(R.array._finance_interest_spinner_addition)[3], getResources().getStringArray(R.array._finance_interest_spinner_addition)[4]},
                new String[] {"1", "1/4", "1/12", "1/52", "1/365"}, 0, null));
        managerTwo.addField(new CalcField("I", (Spinner) rootView.findViewById(R.id.finance_interest_compound_spinner), new String[] {getResources().getStringArray(R.array._finance_interest_spinner)[0], getResources().getStringArray(R.array._finance_interest_spinner)[1], getResources().getStringArray(R.array._finance_interest_spinner)[2], getResources().getStringArray(R.array._finance_interest_spinner)[3], getResources().getStringArray(R.array._finance_interest_spinner)[4]}, new String[] {"1", "4", "12", "52", "365"}, 0, new String[] {}));
        // Future value: A*(1+r)^(C*I) plus the annuity term L*((1+r)^(I*C)-1)/r, where r =
        // B/I/100. Example: A=1000, B=12, C=1, I=12, L=0 gives r = 0.01 and 1000*1.01^12 ≈
        // 1126.83.
        managerTwo.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.finance_interest_compound_final), new String[] {"round( (A*(1+B/I/100)^(C*I)) + (L*((1+B/I/100)^(I*C)-1)/(B/I/100)) , 2 )"}));
        // K = A+J*C and H = F-A-J*C, so H is F minus K up to rounding. Example: F=1126.83, A=1000,
        // J=0 gives K=1000.00 and H=126.83.
        managerTwo.addField(new CalcField("K", (EditText) rootView.findViewById(R.id.finance_interest_compound_contribution), new String[] {"round(A+J*C, 2)"}));
        managerTwo.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.finance_interest_compound_interest), new String[] {"round(F-A-J*C, 2)"}));
        // L = J/I, e.g. J=1200 with I=12 gives L=100. It is registered after F, yet F's formula
        // reads it.
        managerTwo.addField(new CalcField("L", (EditText) rootView.findViewById(R.id.finance_interest_compound_addition_per_period), new String[] {"J/I"}));


        (managerOne.getFields().get(0)).getEditText().addTextChangedListener(managerOne.inputWatcher);
        (managerOne.getFields().get(1)).getEditText().addTextChangedListener(managerOne.inputWatcher);
        (managerOne.getFields().get(2)).getEditText().addTextChangedListener(managerOne.inputWatcher);

        (managerOne.getFields().get(0)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        (managerOne.getFields().get(1)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        (managerOne.getFields().get(2)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);


        (managerTwo.getFields().get(0)).getEditText().addTextChangedListener(managerTwo.inputWatcher);
        (managerTwo.getFields().get(1)).getEditText().addTextChangedListener(managerTwo.inputWatcher);
        (managerTwo.getFields().get(2)).getEditText().addTextChangedListener(managerTwo.inputWatcher);
        (managerTwo.getFields().get(3)).getEditText().addTextChangedListener(managerTwo.inputWatcher);

        (managerTwo.getFields().get(0)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        (managerTwo.getFields().get(1)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        (managerTwo.getFields().get(2)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        (managerTwo.getFields().get(3)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        (managerTwo.getFields().get(3)).getUnitSpinner().setOnItemSelectedListener(managerTwo.unitSelectedListener);
        (managerTwo.getFields().get(4)).getChoiceSpinner().setOnItemSelectedListener(managerTwo.choiceSelectedListener);


        // Clear all number inputs and hide the keypad and soft keyboard
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener((View v) -> {
            // Fresh empty lists replace whatever names each manager was tracking before the field
            // texts are emptied.
            managerOne.activeNames = new ArrayList<String>();
            managerTwo.activeNames = new ArrayList<String>();

            // Fields whose isNumber() is false are skipped, so spinner selections stay as they
            // were.
            for (CalcField f : managerOne.fields) {
                if (f.isNumber()) {
                    // setText fires any text watcher attached to this EditText, the input fields'
                    // watchers included.
                    f.getEditText().setText("");
                    // Resets the field's style to the default typeface, whatever it was set to
                    // before.
                    f.getEditText().setTypeface(null, Typeface.NORMAL);
                }
            }

            for (CalcField f : managerTwo.fields) {
                if (f.isNumber()) {
                    f.getEditText().setText("");
                    f.getEditText().setTypeface(null, Typeface.NORMAL);
                }
            }

            // Keypad, focus and keyboard handling, and hiding the navbar clear button, run only
            // when the view's context is the Calculator activity; otherwise the values are cleared
            // and nothing else happens.
            if (rootView.getContext() instanceof Calculator) {
                ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();

                // The no-argument Handler binds to the calling thread's looper, here the main
                // thread, so the delayed block runs on the UI thread.
                Handler handler = new Handler();
                // After 200 ms the block clears the current focus, closes the soft keyboard using
                // the decor view's window token, and repeats the keypad-hiding and title-focus
                // steps. As a result, the keypad and keyboard end up hidden even if focus moved
                // during the delay.
                handler.postDelayed(() -> {
                    View currentFocusView = ((Calculator) rootView.getContext()).getCurrentFocus();
                    if (currentFocusView != null)
                        currentFocusView.clearFocus();

                    InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                    ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                    ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                }, 200);

                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            }
        });


        // Each manager gets one refresh with an empty string, after all of its fields and
        // listeners are in place.
        managerOne.refresh("");
        managerTwo.refresh("");


        // Both pages are views already inflated inside rootView, so both calculators exist, and
        // keep what was entered, whichever tab is shown.
        InterestTabAdapter adapter = new InterestTabAdapter();

        viewPager = rootView.findViewById(R.id.finance_interest_viewpager);
        viewPager.setAdapter(adapter);


        // Buttons ending in 1 act on the simple page and those ending in 2 act on the compound
        // page. A share button sends a text report, and a duplicate button adds a custom
        // calculator built from the same formulas.
        rootView.findViewById(R.id.btn_shareresult1).setOnClickListener((View v) -> {
            shareSimpleInterestResult();
        });

        rootView.findViewById(R.id.btn_shareresult2).setOnClickListener((View v) -> {
            shareCompoundInterestResult();
        });

        rootView.findViewById(R.id.btn_duplicate1).setOnClickListener((View v) -> {
            addSimpleInterestCalculator();
        });

        rootView.findViewById(R.id.btn_duplicate2).setOnClickListener((View v) -> {
            addCompoundInterestCalculator();
        });

        return rootView;
    }


    /**
     * Like onCreate, onViewCreated and onPause, this only delegates to the superclass; nothing set
     * up in onCreateView is released here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Describes the simple calculator as JSON for the activity's addCustomCalculator. Text items
     * with is_divider act as section headings, number items carry id, label and optional units,
     * and computed items carry formulas and is_disabled. The interest item here has id G and reads
     * D and A.
     */
    private void addSimpleInterestCalculator() {
        // Any exception, such as a JSONException from put or a ClassCastException when the
        // activity is not a Calculator, is caught and shown as an "Error!" toast.
        try {
            JSONObject config = new JSONObject();
            JSONArray items = new JSONArray();

            JSONObject f_title1 = new JSONObject();
            f_title1.put("type", "text");
            f_title1.put("content", getResources().getString(R.string._finance_values));
            f_title1.put("is_divider", true);
            items.put(f_title1);

            JSONObject f_A = new JSONObject();
            f_A.put("type", "number");
            f_A.put("id", "A");
            f_A.put("label", getResources().getString(R.string._finance_initial_amount));
            items.put(f_A);

            JSONObject f_B = new JSONObject();
            f_B.put("type", "number");
            f_B.put("id", "B");
            f_B.put("label", getResources().getString(R.string._finance_interest_rate));
            f_B.put("units", getResources().getString(R.string._finance_percent_per_year));
            items.put(f_B);

            JSONObject f_C = new JSONObject();
            f_C.put("type", "number");
            f_C.put("id", "C");
            f_C.put("label", getResources().getString(R.string._finance_period));
            f_C.put("units", getResources().getString(R.string._finance_years));
            items.put(f_C);

            JSONObject f_title2 = new JSONObject();
            f_title2.put("type", "text");
            f_title2.put("content", getResources().getString(R.string._finance_simple_interest));
            f_title2.put("is_divider", true);
            items.put(f_title2);

            JSONObject f_D = new JSONObject();
            f_D.put("type", "number");
            f_D.put("id", "D");
            f_D.put("label", getResources().getString(R.string._finance_final_value));
            // Formulas go in as a JSON array of strings, the same strings given to the page's
            // CalcField for D.
            f_D.put("formulas", new JSONArray(new String[] {"round(A*(1+B/100*C), 2)"}));
            f_D.put("is_disabled", true);
            items.put(f_D);

            JSONObject f_G = new JSONObject();
            f_G.put("type", "number");
            f_G.put("id", "G");
            f_G.put("label", getResources().getString(R.string._finance_interest));
            f_G.put("formulas", new JSONArray(new String[] {"round(D-A, 2)"}));
            f_G.put("is_disabled", true);
            items.put(f_G);

            config.put("title", getResources().getString(R.string._finance_simple_interest));
            config.put("calculator", items);
            // A random UUID gives every duplicate its own id, so adding the same calculator twice
            // yields two distinct configs.
            config.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(config.toString());

        } catch (Exception ignored) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }


    private void addCompoundInterestCalculator() {
        try {
            JSONObject config = new JSONObject();
            JSONArray items = new JSONArray();

            JSONObject f_title1 = new JSONObject();
            f_title1.put("type", "text");
            f_title1.put("content", getResources().getString(R.string._finance_values));
            f_title1.put("is_divider", true);
            items.put(f_title1);

            JSONObject f_A = new JSONObject();
            f_A.put("type", "number");
            f_A.put("id", "A");
            f_A.put("label", getResources().getString(R.string._finance_initial_amount));
            items.put(f_A);

            JSONObject f_B = new JSONObject();
            f_B.put("type", "number");
            f_B.put("id", "B");
            f_B.put("label", getResources().getString(R.string._finance_interest_rate));
            f_B.put("units", getResources().getString(R.string._finance_percent_per_year));
            items.put(f_B);

            JSONObject f_C = new JSONObject();
            f_C.put("type", "number");
            f_C.put("id", "C");
            f_C.put("label", getResources().getString(R.string._finance_period));
            f_C.put("units", getResources().getString(R.string._finance_years));
            items.put(f_C);

            JSONObject f_J = new JSONObject();
            f_J.put("type", "number");
            f_J.put("id", "J");
            f_J.put("label", getResources().getString(R.string._finance_addition));
            // units here is an array of [factor, label] pairs, unlike the plain string units of B
            // and C; the factors are the same strings given to the page's J spinner.
            f_J.put("units", new JSONArray(new String[][] {
                    {"1", getResources().getStringArray(R.array._finance_interest_spinner_addition)[0]},
                    {"1/4", getResources().getStringArray(R.array._finance_interest_spinner_addition)[1]},
                    {"1/12", getResources().getStringArray(R.array._finance_interest_spinner_addition)[2]},
                    {"1/52", getResources().getStringArray(R.array._finance_interest_spinner_addition)[3]},
                    {"1/365", getResources().getStringArray(R.array._finance_interest_spinner_addition)[4]}
            }));
            f_J.put("formulas", new JSONArray(new String[] {}));
            f_J.put("default", "0");
            items.put(f_J);

            // A text item with empty content and is_divider set acts as a blank separator between
            // groups.
            JSONObject f_empty_1 = new JSONObject();
            f_empty_1.put("type", "text");
            f_empty_1.put("content", "");
            f_empty_1.put("is_divider", true);
            items.put(f_empty_1);

            JSONObject f_I = new JSONObject();
            f_I.put("type", "choice");
            f_I.put("id", "I");
            f_I.put("label", getResources().getString(R.string._finance_compound));
            f_I.put("choices", new JSONArray(new String[][] {
                    {"1", getResources().getStringArray(R.array._finance_interest_spinner)[0]},
                    {"4", getResources().getStringArray(R.array._finance_interest_spinner)[1]},
                    {"12", getResources().getStringArray(R.array._finance_interest_spinner)[2]},
                    {"52", getResources().getStringArray(R.array._finance_interest_spinner)[3]},
                    {"365", getResources().getStringArray(R.array._finance_interest_spinner)[4]}
            }));
            items.put(f_I);

            JSONObject f_title2 = new JSONObject();
            f_title2.put("type", "text");
            f_title2.put("content", getResources().getString(R.string._finance_compound_interest));
            f_title2.put("is_divider", true);
            items.put(f_title2);

            JSONObject f_F = new JSONObject();
            f_F.put("type", "number");
            f_F.put("id", "F");
            f_F.put("label", getResources().getString(R.string._finance_final_value));
            // Must stay identical to the page's F formula so a duplicate computes the same result;
            // see the worked example there.
            f_F.put("formulas", new JSONArray(new String[] {"round( (A*(1+B/I/100)^(C*I)) + (L*((1+B/I/100)^(I*C)-1)/(B/I/100)) , 2 )"}));
            f_F.put("is_disabled", true);
            items.put(f_F);

            JSONObject f_empty_2 = new JSONObject();
            f_empty_2.put("type", "text");
            f_empty_2.put("content", "");
            f_empty_2.put("is_divider", true);
            items.put(f_empty_2);

            JSONObject f_K = new JSONObject();
            f_K.put("type", "number");
            f_K.put("id", "K");
            f_K.put("label", getResources().getString(R.string._finance_contribution));
            f_K.put("formulas", new JSONArray(new String[] {"round(A+J*C, 2)"}));
            f_K.put("is_disabled", true);
            items.put(f_K);

            JSONObject f_H = new JSONObject();
            f_H.put("type", "number");
            f_H.put("id", "H");
            f_H.put("label", getResources().getString(R.string._finance_interest));
            f_H.put("formulas", new JSONArray(new String[] {"round(F-A-J*C, 2)"}));
            f_H.put("is_disabled", true);
            items.put(f_H);

            // Hidden helper value used by the final value formula
            JSONObject f_L = new JSONObject();
            f_L.put("type", "number");
            f_L.put("id", "L");
            f_L.put("label", "Addition per compound period");
            f_L.put("formulas", new JSONArray(new String[] {"J/I"}));
            f_L.put("is_disabled", true);
            // L is both disabled and hidden; F is the only formula in this config that reads it.
            f_L.put("is_hidden", true);
            items.put(f_L);

            config.put("title", getResources().getString(R.string._finance_compound_interest));
            config.put("calculator", items);
            config.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(config.toString());

        } catch (Exception ignored) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }


    /**
     * Builds a plain-text report of the simple page for the activity's shareText. The lines are
     * the navbar title in upper case, a blank line, the three inputs, a blank line, the section
     * heading in upper case, then the final value and interest. Values are whatever text the
     * EditTexts show, empty or not.
     */
    private void shareSimpleInterestResult() {
        try {
            ArrayList<String> resultList = new ArrayList<String>();

            // toUpperCase() with no argument uses the device's default locale.
            resultList.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultList.add("");

            String initial = ((EditText) rootView.findViewById(R.id.finance_interest_simple_initial)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_initial_amount) + " = " + initial);

            String rate = ((EditText) rootView.findViewById(R.id.finance_interest_simple_rate)).getText().toString();
            // Units are appended only for a non-empty value: rate "5" gives label, " = 5 ", then
            // the units text, while an empty rate leaves the line ending in " = ".
            resultList.add(getResources().getString(R.string._finance_interest_rate) + " = " + rate + (rate.equals("") ? "" : " " + getResources().getString(R.string._finance_percent_per_year)));

            String period = ((EditText) rootView.findViewById(R.id.finance_interest_simple_period)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_period) + " = " + period + (period.equals("") ? "" : " " + getResources().getString(R.string._finance_years)));

            resultList.add("");
            resultList.add(getResources().getString(R.string._finance_simple_interest).toUpperCase());

            String finalPayment = ((EditText) rootView.findViewById(R.id.finance_interest_simple_final)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_final_value) + " = " + finalPayment);

            String interest = ((EditText) rootView.findViewById(R.id.finance_interest_simple_interest)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_interest) + " = " + interest);


            // Appends "\n" after each line, the last included, so the report ends with a newline.
            StringBuilder output = new StringBuilder();
            for (String line : resultList)
                output.append(line).append("\n");

            ((Calculator) getActivity()).shareText(output.toString());

        } catch (Exception ignored) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }


    /**
     * Same report layout for the compound page, adding the addition with its selected unit, the
     * compounding choice and the total contribution. Any exception ends in the "Error!" toast.
     */
    private void shareCompoundInterestResult() {
        try {
            ArrayList<String> resultList = new ArrayList<String>();

            resultList.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultList.add("");

            String initial = ((EditText) rootView.findViewById(R.id.finance_interest_compound_initial)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_initial_amount) + " = " + initial);

            String rate = ((EditText) rootView.findViewById(R.id.finance_interest_compound_rate)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_interest_rate) + " = " + rate + (rate.equals("") ? "" : " " + getResources().getString(R.string._finance_percent_per_year)));

            String period = ((EditText) rootView.findViewById(R.id.finance_interest_compound_period)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_period) + " = " + period + (period.equals("") ? "" : " " + getResources().getString(R.string._finance_years)));

            String addition = ((EditText) rootView.findViewById(R.id.finance_interest_compound_addition)).getText().toString();
            // The unit text is the selected item of J's spinner and is added only when the
            // addition field is non-empty. If the spinner has no selection, getSelectedItem()
            // returns null, so the toString() call throws and the catch shows the toast.
            resultList.add(getResources().getString(R.string._finance_addition) + " = " + addition + (addition.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.finance_interest_compound_addition_unit)).getSelectedItem().toString()));


            // The compounding choice is written as its label text, without the emptiness check the
            // number fields get.
            String compound = ((Spinner) rootView.findViewById(R.id.finance_interest_compound_spinner)).getSelectedItem().toString();
            resultList.add(getResources().getString(R.string._finance_compound) + " = " + compound);

            resultList.add("");

            resultList.add(getResources().getString(R.string._finance_compound_interest).toUpperCase());

            String finalPayment = ((EditText) rootView.findViewById(R.id.finance_interest_compound_final)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_final_value) + " = " + finalPayment);

            String contribution = ((EditText) rootView.findViewById(R.id.finance_interest_compound_contribution)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_contribution) + " = " + contribution);

            String interest = ((EditText) rootView.findViewById(R.id.finance_interest_compound_interest)).getText().toString();
            resultList.add(getResources().getString(R.string._finance_interest) + " = " + interest);


            StringBuilder output = new StringBuilder();
            for (String line : resultList)
                output.append(line).append("\n");

            ((Calculator) getActivity()).shareText(output.toString());

        } catch (Exception ignored) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }


    /**
     * Pages between two child views that already live in rootView rather than creating pages. It
     * is an inner class, so it reads rootView and getResources() from the fragment.
     */
    class InterestTabAdapter extends PagerAdapter {
        /**
         * Titles are read when the adapter is constructed, which needs the fragment attached to
         * its resources; their order matches positions 0 and 1 in instantiateItem.
         */
        private String[] tabTitles = new String[] {getResources().getString(R.string._finance_simple_interest), getResources().getString(R.string._finance_compound_interest)};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Uses the View-container overload and returns the existing page view itself as the page's
         * key, without adding anything to the container.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.finance_interest_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.finance_interest_viewpager_2);
                default:
                    // getCount() returns 2, so in normal paging only positions 0 and 1 are
                    // requested; any other position throws.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        /**
         * An identity check is enough because instantiateItem returns the page view itself as the
         * key.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
