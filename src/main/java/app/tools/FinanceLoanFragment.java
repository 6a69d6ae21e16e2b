/*
 * Builds a loan calculator from three inputs: amount A, yearly percent rate B, and term C with a
 * unit spinner. These feed the monthly payment D, total paid F and interest G, through helper
 * fields H (monthly rate) and I (term in months). onCreateView registers eight CalcFields with a
 * CalcFieldManager in a fixed order, wires listeners by list index and calls refresh. It then sets
 * up the two-tab pager and the local HTML description. shareResult reads the same EditTexts and
 * spinner to produce a plain-text summary, and duplicateCalculator writes the identical field and
 * formula set as JSON for the host Calculator activity.
 */
package app.tools;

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

public class FinanceLoanFragment extends Fragment {
    /**
     * Assigned in onCreateView; shareResult and TabAdapter look up every view through it, so both
     * need the view to have been created first.
     */
    private View rootView;

    /**
     * Emits the custom-calculator JSON: the navbar title, a random UUID and an ordered input
     * array. The array holds a values divider, inputs A to C, a results divider, outputs D, F and
     * G, and hidden helpers H and I. Labels come from string resources, so the copy carries the
     * current locale's text. Any exception shows a short "Error!" toast instead of reaching the
     * click handler.
     */
    private void duplicateCalculator() {
        try {
            JSONObject calculator = new JSONObject();
            JSONArray inputsArray = new JSONArray();

            // Divider entries carry display text only; they have no id or formulas.
            JSONObject tmpNewObj = new JSONObject();
            tmpNewObj.put("type", "text");
            tmpNewObj.put("content", getResources().getString(R.string._finance_values));
            tmpNewObj.put("is_divider", true);
            inputsArray.put(tmpNewObj);

            JSONObject newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "A");
            newInput.put("label", getResources().getString(R.string._finance_loan_amount));
            // A, B and C carry no formulas; the outputs below are computed from them.
            newInput.put("formulas", new JSONArray(new String[]{}));
            inputsArray.put(newInput);

            newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "B");
            newInput.put("label", getResources().getString(R.string._finance_interest_rate));
            newInput.put("formulas", new JSONArray(new String[]{}));
            newInput.put("units", getResources().getString(R.string._finance_percent_per_year));
            inputsArray.put(newInput);

            newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "C");
            newInput.put("label", getResources().getString(R.string._finance_loan_term));
            // C's units are [value, label] pairs: "1" with the first loan spinner label and "12"
            // with the second. These are the same pairs given to field C in onCreateView.
            newInput.put("units", new JSONArray(new String[][]{{"1", getResources().getStringArray(R.array._finance_loan_spinner)[0]}, {"12", getResources().getStringArray(R.array._finance_loan_spinner)[1]}}));
            newInput.put("formulas", new JSONArray(new String[]{}));
            inputsArray.put(newInput);

            tmpNewObj = new JSONObject();
            tmpNewObj.put("type", "text");
            tmpNewObj.put("content", getResources().getString(R.string._finance_result));
            tmpNewObj.put("is_divider", true);
            inputsArray.put(tmpNewObj);

            newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "D");
            newInput.put("label", getResources().getString(R.string._finance_monthly_pay));
            // Amortized monthly payment. Example: A = 10000, B = 6, C = 1 gives H = 0.005, I = 12
            // and D = 860.66. With B = 0, H is 0 and D is A/I.
            newInput.put("formulas", new JSONArray(new String[]{"round(if(H == 0, A/I, (A*H)/(1-(1/(1+H)^I))), 2)"}));
            newInput.put("is_disabled", true);
            inputsArray.put(newInput);

            newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "F");
            newInput.put("label", getResources().getString(R.string._finance_total_pay));
            // Total paid is the monthly payment times the number of months: 860.66 * 12 = 10327.92
            // in the example above.
            newInput.put("formulas", new JSONArray(new String[]{"round(D*I, 2)"}));
            newInput.put("is_disabled", true);
            inputsArray.put(newInput);

            newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "G");
            newInput.put("label", getResources().getString(R.string._finance_interest));
            // Interest is the amount paid beyond the principal: 10327.92 - 10000 = 327.92.
            newInput.put("formulas", new JSONArray(new String[]{"round(F-A, 2)"}));
            newInput.put("is_disabled", true);
            inputsArray.put(newInput);

            newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "H");
            newInput.put("label", "Monthly interest rate decimal");
            // Converts a yearly percentage to a monthly fraction: B = 12 gives 12/100/12 = 0.01.
            newInput.put("formulas", new JSONArray(new String[]{"B/100/12"}));
            newInput.put("is_disabled", true);
            newInput.put("is_hidden", true);
            inputsArray.put(newInput);

            newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "I");
            newInput.put("label", "Loan term in months");
            newInput.put("formulas", new JSONArray(new String[]{"C*12"}));
            newInput.put("is_disabled", true);
            newInput.put("is_hidden", true);
            inputsArray.put(newInput);



            // The saved title is whatever the navbar shows at the moment of the press.
            calculator.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculator.put("calculator", inputsArray);
            calculator.put("id", UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(calculator.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the share text as "label = value" lines with trailing newlines, then passes it to the
     * activity's shareText. The lines are the uppercased title, a blank line, the three inputs,
     * another blank line and the three results.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();
            result.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");

            String x = ((EditText)rootView.findViewById(R.id.finance_loan_amount)).getText().toString();
            result.add(getResources().getString(R.string._finance_loan_amount) + " = " + x);

            String y = ((EditText)rootView.findViewById(R.id.finance_loan_rate)).getText().toString();
            // The percent-per-year suffix is added only when a rate was typed, so an empty field
            // yields a bare "label = " line with no unit after it.
            result.add(getResources().getString(R.string._finance_interest_rate) + " = " + y + (y.equals("") ? "" : " " + getResources().getString(R.string._finance_percent_per_year)));

            String z = ((EditText)rootView.findViewById(R.id.finance_loan_term)).getText().toString();
            // The term suffix is the label currently selected in the unit spinner, and it is read
            // only when the term text is non-empty.
            result.add(getResources().getString(R.string._finance_loan_term) + " = " + z + (z.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.finance_loan_term_unit)).getSelectedItem().toString()));

            result.add("");

            // Result fields are copied as displayed, so they carry the two-decimal rounding their
            // formulas apply.
            String m = ((EditText)rootView.findViewById(R.id.finance_loan_monthly)).getText().toString();
            result.add(getResources().getString(R.string._finance_monthly_pay) + " = " + m);

            String l = ((EditText)rootView.findViewById(R.id.finance_loan_total)).getText().toString();
            result.add(getResources().getString(R.string._finance_total_pay) + " = " + l);

            String p = ((EditText)rootView.findViewById(R.id.finance_loan_interest)).getText().toString();
            result.add(getResources().getString(R.string._finance_interest) + " = " + p);

            String finalResult = "";
            for (String line : result) {
                finalResult += line + "\n";
            }

            ((Calculator)getActivity()).shareText(finalResult);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_finance_loan, container, false);
        KeypadController.hideKeypad();

        // Calculator
        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());
        // Fields are added as A, B, C, D, F, G, H, I, so list indices 0 to 7 follow that order.
        // The index-based listener code below depends on this, with index 2 being C.
        calcFieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.finance_loan_amount), new String[]{}));
        calcFieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.finance_loan_rate), new String[]{}));
        // C is the only field built with a unit spinner; its two labels from the loan spinner
        // array pair with the values "1" and "12".
        calcFieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.finance_loan_term), new String[]{}, (Spinner) rootView.findViewById(R.id.finance_loan_term_unit), new String[]{getResources().getStringArray(R.array._finance_loan_spinner)[0], getResources().getStringArray(R.array._finance_loan_spinner)[1]}, new String[]{"1", "12"}, 0, null));
        calcFieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.finance_loan_monthly), new String[]{"round(if(H == 0, A/I, (A*H)/(1-(1/(1+H)^I))), 2)"}));
        calcFieldManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.finance_loan_total), new String[]{"round(D*I, 2)"}));
        calcFieldManager.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.finance_loan_interest), new String[]{"round(F-A, 2)"}));
        calcFieldManager.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.finance_loan_rate_monthly), new String[]{"B/100/12"}));
        calcFieldManager.addField(new CalcField("I", (EditText) rootView.findViewById(R.id.finance_loan_term_months), new String[]{"C*12"}));


        // Fields Listeners
        calcFieldManager.getFields().get(0).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        // All eight fields, outputs included, share one inputWatcher, so a single handler sees
        // edits from every field.
        calcFieldManager.getFields().get(1).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(2).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(3).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(4).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(5).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(6).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(7).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);

        // Fields Number Inputs Click Listeners
        calcFieldManager.getFields().get(0).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        // Each field, outputs included, uses the math keypad's focus listener.
        calcFieldManager.getFields().get(1).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(2).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(3).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(4).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(5).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(6).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(7).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        // Fields Units Listeners
        calcFieldManager.getFields().get(2).getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);

        // Clear Button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcFieldManager.clearListener);

        // Init Fields
        calcFieldManager.refresh("");


        // Share Result
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        // Duplicate Calculator
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());




        // Tabs
        TabAdapter pageAdapter = new TabAdapter();
        // Page 0 holds the calculator and page 1 the description; both views already sit inside
        // rootView.
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // Each page switch notifies the activity through onToolPageChanged, with rootView's
        // context cast to Calculator.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int position) {}
            @Override public void onPageSelected(int state) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(pageAdapter);

        // Description
        WebView descriptionView = rootView.findViewById(R.id.tool_description_webview);
        descriptionView.getSettings().setBuiltInZoomControls(true);
        descriptionView.getSettings().setDisplayZoomControls(false);
        // JavaScript runs inside the bundled description page, which is loaded from the app's
        // assets below.
        descriptionView.getSettings().setJavaScriptEnabled(true);
        descriptionView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient makes link navigation load inside this WebView rather than hand
        // off to a browser.
        descriptionView.setWebViewClient(new WebViewClient());
        descriptionView.loadUrl("file:///android_asset/descriptions/finance_loan.html");
        // Downloads are not handled in-app; the URL goes to whichever activity accepts an
        // ACTION_VIEW intent for it.
        descriptionView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
    }







    /**
     * Serves the two pages by returning views already inflated in rootView, not by creating new
     * ones.
     */
    class TabAdapter extends PagerAdapter {
        /**
         * Built when the adapter is constructed in onCreateView, while the fragment is attached,
         * because getResources needs a host.
         */
        private String[] titles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Positions beyond 1 throw, which matches the getCount of two titles.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key.
            return view == o;
        }
    }

    @Override
    public void onDestroyView() {
        // rootView keeps pointing at the old view until onCreateView assigns the next one.
        super.onDestroyView();
    }


}
