/*
 * Compares the unit prices of two items. Each item has a price and a quantity field, and one
 * shared TextWatcher divides price by quantity through ExpressionEvaluator. It writes each
 * quotient into that item's unit price field and marks the lower one in bold with a fixed
 * highlight color. onCreateView has to run first, because it binds the six fields and rootView
 * that the watcher, the clear button, shareResults and duplicateTool all read. Those two actions
 * turn the current fields into a text report and a JSON custom calculator that repeats the same
 * two divisions.
 */
package app.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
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

public class UnitPriceFragment extends Fragment {
    private View rootView;
    /**
     * The three fields ending in A belong to the first item and the three ending in B to the
     * second; all six are bound in onCreateView and reused by the watcher.
     */
    private EditText priceA, quantityA, unitPriceA, priceB, quantityB, unitPriceB;
    /**
     * One watcher instance is attached to all six fields, so an edit in any of them recomputes
     * both unit prices and the highlight together.
     */
    private TextWatcher unitPriceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // The current focus is read before any setText call below; it is the only way the
            // handler tells a user edit apart from its own writes.
            View focusedInput = getActivity().getCurrentFocus();

            //Hide the clear button once every input is empty
            if (priceA.getText().toString().equals("") &&
                    quantityA.getText().toString().equals("") &&
                    unitPriceA.getText().toString().equals("") &&
                    priceB.getText().toString().equals("") &&
                    quantityB.getText().toString().equals("") &&
                    unitPriceB.getText().toString().equals(""))
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);

            //Only react to edits made in the focused input
            if (focusedInput instanceof EditText && ((EditText)focusedInput).getText().hashCode() == s.hashCode()) {
                // NumberFormatException is an IllegalArgumentException, so a unit price text that
                // Double.parseDouble rejects ends the handler silently, keeping whatever was set
                // before the failure.
                try {
                    // A blank price or quantity leaves no division to make, so the unit price is
                    // blanked instead of keeping a stale quotient.
                    if (priceA.getText().toString().equals("") || quantityA.getText().toString().equals("")) {
                        unitPriceA.setText("");
                    } else {
                        // The raw field texts are joined into one expression and rounded to
                        // Calculator.decimalPlaces. For example, price 12 and quantity 4 give
                        // "12/4", which is evaluated to 3.
                        String result = ExpressionEvaluator.evaluateExpression(priceA.getText().toString() + "/" + quantityA.getText().toString(), Calculator.decimalPlaces);
                        // Empty, infinite or "Error" results are shown as a blank unit price, so
                        // the comparison below only ever sees both sides filled or treats the pair
                        // as incomplete.
                        if (!result.equals("") && !result.equals("Infinity") && !result.equals("-Infinity") && !result.equals("Error"))
                            unitPriceA.setText(result);
                        else
                            unitPriceA.setText("");
                    }

                    // The second item follows the same steps as the first, using its own price and
                    // quantity.
                    if (priceB.getText().toString().equals("") || quantityB.getText().toString().equals("")) {
                        unitPriceB.setText("");
                    } else {
                        String result = ExpressionEvaluator.evaluateExpression(priceB.getText().toString() + "/" + quantityB.getText().toString(), Calculator.decimalPlaces);
                        if (!result.equals("") && !result.equals("Infinity") && !result.equals("-Infinity") && !result.equals("Error"))
                            unitPriceB.setText(result);
                        else
                            unitPriceB.setText("");
                    }

                    //Compare Unit Prices
                    if (unitPriceA.getText().toString().equals("") || unitPriceB.getText().toString().equals("")) {
                        // With either unit price blank there is nothing to compare, so both are
                        // reset to the theme text color and normal weight, clearing an earlier
                        // highlight.
                        unitPriceA.setTextColor(getResources().getColor(R.color.text_color));
                        unitPriceB.setTextColor(getResources().getColor(R.color.text_color));
                        unitPriceA.setTypeface(null, Typeface.NORMAL);
                        unitPriceB.setTypeface(null, Typeface.NORMAL);
                    } else {
                        // These parse the texts just written above, not the user's input, so they
                        // read the evaluator's rounded output.
                        double validPriceA = Double.parseDouble(unitPriceA.getText().toString());
                        double validPriceB = Double.parseDouble(unitPriceB.getText().toString());
                        // Only a strictly lower value is highlighted. For example, A = 3 and B =
                        // 2.5 take the second branch, so B turns bold and colored and A is reset.
                        if (validPriceA < validPriceB) {
                            unitPriceA.setTextColor(Color.parseColor("#198754"));
                            unitPriceB.setTextColor(getResources().getColor(R.color.text_color));
                            unitPriceA.setTypeface(null, Typeface.BOLD);
                            unitPriceB.setTypeface(null, Typeface.NORMAL);
                        } else if (validPriceB < validPriceA) {
                            unitPriceA.setTextColor(getResources().getColor(R.color.text_color));
                            unitPriceB.setTextColor(Color.parseColor("#198754"));
                            unitPriceA.setTypeface(null, Typeface.NORMAL);
                            unitPriceB.setTypeface(null, Typeface.BOLD);
                        } else {
                            unitPriceA.setTextColor(getResources().getColor(R.color.text_color));
                            unitPriceB.setTextColor(getResources().getColor(R.color.text_color));
                            unitPriceA.setTypeface(null, Typeface.NORMAL);
                            unitPriceB.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, leaving attachment to the
        // fragment framework; rootView is kept because the watcher and both actions look up views
        // through it.
        rootView = inflater.inflate(R.layout.v4_tool_finance_unitprice, container, false);

        KeypadController.hideKeypad();
        new CalcFieldManager(rootView.getContext());

        priceA = ((EditText) rootView.findViewById(R.id.finance_unitprice_a_price));
        quantityA = ((EditText) rootView.findViewById(R.id.finance_unitprice_a_quantity));
        unitPriceA = ((EditText) rootView.findViewById(R.id.finance_unitprice_a_unitprice));

        priceB = ((EditText) rootView.findViewById(R.id.finance_unitprice_b_price));
        quantityB = ((EditText) rootView.findViewById(R.id.finance_unitprice_b_quantity));
        unitPriceB = ((EditText) rootView.findViewById(R.id.finance_unitprice_b_unitprice));

        UnitPriceFragment n = this;
        // The clear icon belongs to the activity's navigation bar, not to this layout. Each
        // onCreateView replaces its click listener so that it clears this fragment's fields.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
            //Clear Input
            priceA.setText("");
            // Each setText here fires the watcher; once all six are empty, the watcher also hides
            // the clear button.
            quantityA.setText("");
            unitPriceA.setText("");
            priceB.setText("");
            quantityB.setText("");
            unitPriceB.setText("");

            // The keypad is hidden and focus is moved to the title view, so no input field keeps
            // focus after clearing.
            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();

            // After a 200 ms delay the same dismissal runs again: focus is cleared, the system
            // soft keyboard is hidden through InputMethodManager, the keypad is hidden and focus
            // returns to the title.
            new Handler().postDelayed(() -> {
                View focus = ((Calculator) rootView.getContext()).getCurrentFocus();
                if (focus != null) focus.clearFocus();

                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

                KeypadController.hideKeypad();
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        // Each of the six fields gets the same KeypadController.focusMathListener.
        priceA.setOnFocusChangeListener(KeypadController.focusMathListener);
        quantityA.setOnFocusChangeListener(KeypadController.focusMathListener);
        unitPriceA.setOnFocusChangeListener(KeypadController.focusMathListener);
        priceB.setOnFocusChangeListener(KeypadController.focusMathListener);
        quantityB.setOnFocusChangeListener(KeypadController.focusMathListener);
        unitPriceB.setOnFocusChangeListener(KeypadController.focusMathListener);

        // The unit price fields get the watcher too. Typing into one of them recomputes both
        // divisions, which overwrite that unit price whenever its price and quantity are filled.
        priceA.addTextChangedListener(unitPriceWatcher);
        quantityA.addTextChangedListener(unitPriceWatcher);
        unitPriceA.addTextChangedListener(unitPriceWatcher);

        priceB.addTextChangedListener(unitPriceWatcher);
        quantityB.addTextChangedListener(unitPriceWatcher);
        unitPriceB.addTextChangedListener(unitPriceWatcher);

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResults());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateTool());

        //Init ViewPager
        TabAdapter tabAdapter = new TabAdapter();
        // The pager pages are views already inside the inflated layout; see TabAdapter.
        ViewPager mViewPager = rootView.findViewById(R.id.tool_viewpager);

        //Handle ViewPager Transitions
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int position) {}

            // Every page switch is reported to the hosting Calculator activity.
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });

        //Adapters
        mViewPager.setAdapter(tabAdapter);

        //Init Description WebView
        WebView descWebView = rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom is enabled while the on-screen zoom buttons are hidden; JavaScript is turned
        // on for the description page.
        descWebView.getSettings().setBuiltInZoomControls(true);
        descWebView.getSettings().setDisplayZoomControls(false);
        descWebView.getSettings().setJavaScriptEnabled(true);
        descWebView.setWebChromeClient(new WebChromeClient());
        descWebView.setWebViewClient(new WebViewClient());
        // The description is a bundled HTML asset shown in the pager's second page.
        descWebView.loadUrl("file:///android_asset/descriptions/finance_unitprice.html");
        // A download started from the description page is handed to the system as an ACTION_VIEW
        // intent for its URL, launched from the captured fragment reference n.
        descWebView.setDownloadListener((url, useragent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            n.startActivity(i);
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Serves two pages that already exist in the layout instead of creating views. instantiateItem
     * returns them as they are, and isViewFromObject matches by identity.
     */
    class TabAdapter extends PagerAdapter {
        /**
         * The titles are resolved when the adapter is built, which needs the fragment attached to
         * read resources; getCount is therefore 2.
         */
        private String tabTitles[] = new String[] {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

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
            // Position 0 is the calculator page and position 1 the description page; any other
            // position throws.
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Builds a custom calculator definition equivalent to this tool and hands it to the activity
     * as a JSON string. Any exception while building or adding it shows an "Error!" toast instead
     * of propagating.
     */
    private void duplicateTool() {
        try {
            JSONObject root = new JSONObject();
            // The entries run in display order: a divider heading, the price and quantity inputs,
            // an empty divider and the computed unit price for item A, then the same for item B.
            JSONArray calculator = new JSONArray();

            //ITEM A
            JSONObject calculator_group1 = new JSONObject();
            calculator_group1.put("type", "text");
            calculator_group1.put("content", getResources().getString(R.string._finance_item_a));
            calculator_group1.put("is_divider", true);
            calculator.put(calculator_group1);

            JSONObject calculator_group2 = new JSONObject();
            calculator_group2.put("type", "number");
            // The ids A, B and C are the variable names that C's formula refers to.
            calculator_group2.put("id", "A");
            calculator_group2.put("label", getResources().getString(R.string._finance_price));
            calculator_group2.put("formulas", new JSONArray());
            calculator_group2.put("units", "$");
            calculator.put(calculator_group2);

            JSONObject calculator_group3 = new JSONObject();
            calculator_group3.put("type", "number");
            calculator_group3.put("id", "B");
            calculator_group3.put("label", getResources().getString(R.string._finance_quantity));
            calculator_group3.put("formulas", new JSONArray());
            calculator_group3.put("units", "units");
            calculator.put(calculator_group3);

            JSONObject calculator_group4 = new JSONObject();
            calculator_group4.put("type", "text");
            calculator_group4.put("content", "");
            calculator_group4.put("is_divider", true);
            calculator.put(calculator_group4);

            // C holds the formula "A/B", the same division the watcher makes for the first item;
            // is_disabled marks it as a computed field rather than an input.
            JSONObject calculator_group5 = new JSONObject();
            calculator_group5.put("type", "number");
            calculator_group5.put("id", "C");
            calculator_group5.put("label", getResources().getString(R.string._finance_unit_price));
            calculator_group5.put("formulas", new JSONArray(new String[]{"A/B"}));
            calculator_group5.put("units", "$/unit");
            calculator_group5.put("is_disabled", true);
            calculator.put(calculator_group5);

            //ITEM B
            JSONObject calculator_group6 = new JSONObject();
            calculator_group6.put("type", "text");
            calculator_group6.put("content", getResources().getString(R.string._finance_item_b));
            calculator_group6.put("is_divider", true);
            calculator.put(calculator_group6);

            JSONObject calculator_group7 = new JSONObject();
            calculator_group7.put("type", "number");
            // The second item uses ids D, F and G, and G's formula "D/F" matches them.
            calculator_group7.put("id", "D");
            calculator_group7.put("label", getResources().getString(R.string._finance_price));
            calculator_group7.put("formulas", new JSONArray());
            calculator_group7.put("units", "$");
            calculator.put(calculator_group7);

            JSONObject calculator_group8 = new JSONObject();
            calculator_group8.put("type", "number");
            calculator_group8.put("id", "F");
            calculator_group8.put("label", getResources().getString(R.string._finance_quantity));
            calculator_group8.put("formulas", new JSONArray());
            calculator_group8.put("units", "units");
            calculator.put(calculator_group8);

            JSONObject calculator_group9 = new JSONObject();
            calculator_group9.put("type", "text");
            calculator_group9.put("content", "");
            calculator_group9.put("is_divider", true);
            calculator.put(calculator_group9);

            JSONObject calculator_group10 = new JSONObject();
            calculator_group10.put("type", "number");
            calculator_group10.put("id", "G");
            calculator_group10.put("label", getResources().getString(R.string._finance_unit_price));
            calculator_group10.put("formulas", new JSONArray(new String[]{"D/F"}));
            calculator_group10.put("units", "$/unit");
            calculator_group10.put("is_disabled", true);
            calculator.put(calculator_group10);

            //GOVERNING ELEMENTS
            root.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            root.put("calculator", calculator);
            // A random UUID gives each duplicate its own id, so duplicating twice yields two
            // separate calculators.
            root.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(root.toString());
        } catch (Exception ignored) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain-text report of both items and passes it to the activity's shareText. Any
     * exception shows an "Error!" toast.
     */
    private void shareResults() {
        try {
            ArrayList<String> result = new ArrayList<>();
            // The report opens with the upper-cased navigation title followed by a blank line.
            result.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");

            //ITEM A
            result.add(getResources().getString(R.string._finance_item_a).toUpperCase());

            // Fields are looked up again by id into locals that shadow the members; values are
            // copied as typed, blanks included.
            String priceA = ((EditText)rootView.findViewById(R.id.finance_unitprice_a_price)).getText().toString();
            // Each line reads label, " = ", value and a unit suffix. For example, a price of 12
            // becomes the price label followed by " = 12 $".
            result.add(getResources().getString(R.string._finance_price) + " = " + priceA + " $");

            String quantityA = ((EditText)rootView.findViewById(R.id.finance_unitprice_a_quantity)).getText().toString();
            result.add(getResources().getString(R.string._finance_quantity) + " = " + quantityA + " units");

            String unitPriceA = ((EditText)rootView.findViewById(R.id.finance_unitprice_a_unitprice)).getText().toString();
            result.add(getResources().getString(R.string._finance_unit_price) + " = " + unitPriceA + " $/unit");

            // A blank line separates the two item sections.
            result.add("");

            //ITEM B
            result.add(getResources().getString(R.string._finance_item_b).toUpperCase());

            String priceB = ((EditText)rootView.findViewById(R.id.finance_unitprice_b_price)).getText().toString();
            result.add(getResources().getString(R.string._finance_price) + " = " + priceB + " $");

            String quantityB = ((EditText)rootView.findViewById(R.id.finance_unitprice_b_quantity)).getText().toString();
            result.add(getResources().getString(R.string._finance_quantity) + " = " + quantityB + " units");

            String unitPriceB = ((EditText)rootView.findViewById(R.id.finance_unitprice_b_unitprice)).getText().toString();
            result.add(getResources().getString(R.string._finance_unit_price) + " = " + unitPriceB + " $/unit");

            // Each line is appended with a trailing "\n", so the shared text also ends with a
            // newline.
            StringBuilder finalResult = new StringBuilder();
            for (String s : result)
                finalResult.append(s).append("\n");

            ((Calculator) getActivity()).shareText(finalResult.toString());
        } catch (Exception ignored) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
