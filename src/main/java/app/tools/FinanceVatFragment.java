/*
 * Builds the VAT tool screen. Amount A, percent B and a two-way method choice C (values "0" and
 * "1") feed formula fields D (final price) and F (tax amount) through a CalcFieldManager, which is
 * wired to the input watchers, the spinner listener and the activity's clear icon. A ViewPager
 * switches between the calculator page and a description page, which a WebView loads from a local
 * HTML asset. One button shares the current values as text through the Calculator activity. The
 * other rebuilds the same fields and formulas as a JSON tool definition and hands it to the
 * activity as a new custom calculator.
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

public class FinanceVatFragment extends Fragment {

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

    /**
     * Holds the inflated layout, because the share handler and the pager adapter look up views and
     * pages in it after onCreateView has returned.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_finance_vat, container, false);
        final FinanceVatFragment fragment = this;

        KeypadController.hideKeypad();

        // Field ids A, B, C, D and F are the variable names used inside the formula strings.
        // Renaming an id means changing every formula that refers to it, both here and in
        // duplicateCalculator.
        final CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        fieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.finance_vat_amount), new String[] {}));
        fieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.finance_vat_percent), new String[] {}));
        // The first two labels of the spinner string array are paired in order with the values "0"
        // and "1", and the formulas below compare C against these values.
        fieldManager.addField(new CalcField("C", (Spinner) rootView.findViewById(R.id.finance_vat_spinner)
                , new String[] {getResources().getStringArray(R.array._finance_vat_spinner)[0], getResources().getStringArray(R.array._finance_vat_spinner)[1]}
                , new String[] {"0", "1"}
                , 0, new String[] {}));
        // D reuses F instead of repeating its formula. With C == 0, A=100 and B=20 give F=20 and
        // D=120. With C == 1, the same inputs give F≈16.67 and D≈83.33.
        fieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.finance_vat_final), new String[] {"if(C == 0, A+F, A-F)"}));
        // When C == 0, F is B percent of A. When C == 1, F is the share of A that is tax if A
        // already includes B percent: A=100 and B=20 give -(100/1.2-100) ≈ 16.67.
        fieldManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.finance_vat_vat), new String[] {"if(C == 0, A*B/100, -(A/(1+B/100)-A))"}));

        // Indices 0, 1 and 2 follow the addField order above. Only the two typed inputs get the
        // text watcher and the math-keypad focus listener, and only the spinner gets the choice
        // listener.
        fieldManager.getFields().get(0).getEditText().addTextChangedListener(fieldManager.inputWatcher);
        fieldManager.getFields().get(1).getEditText().addTextChangedListener(fieldManager.inputWatcher);
        fieldManager.getFields().get(0).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        fieldManager.getFields().get(1).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        fieldManager.getFields().get(2).getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);

        // The clear icon belongs to the activity's navbar, so each time this view is created it
        // replaces that icon's click listener with this manager's.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Runs once with an empty string, after every field and listener above has been
        // registered.
        fieldManager.refresh("");

        // Setup Buttons
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> fragment.shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> fragment.duplicateCalculator());

        // Setup ViewPager and its Adapter
        VatTabAdapter vatTabAdapter = new VatTabAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // Each page switch notifies the hosting activity, and the cast requires the view's context
        // to be a Calculator.
        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
            public void onPageScrollStateChanged(int arg0) { }
            public void onPageSelected(int position) {
                Calculator activity = (Calculator) rootView.getContext();
                activity.onToolPageChanged();
            }
        });
        viewPager.setAdapter(vatTabAdapter);

        // Setup Web View
        WebView webView = rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a plain WebViewClient makes links tapped in the description load inside this
        // WebView rather than in an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/descriptions/finance_vat.html");
        // Downloads started from the description page go out as an ACTION_VIEW intent for their
        // URL, to be handled by another app.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            fragment.startActivity(i);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Collects lines in order: the uppercased navbar title, a blank line, the three inputs, a
     * blank line and the two results. It ends each line with a newline and passes the joined text
     * to the activity's shareText. Any exception, such as a non-Calculator activity, shows an
     * "Error!" toast and nothing is shared.
     */
    private void shareResult()
    {
        try {
            ArrayList<String> shareText = new ArrayList<>();
            shareText.add(((TextView)(getActivity().findViewById(R.id.navbar_default_title))).getText().toString().toUpperCase());
            shareText.add("");
            String tmp = ((EditText) rootView.findViewById(R.id.finance_vat_amount)).getText().toString();
            shareText.add(getResources().getString(R.string._finance_price) + " = " + tmp);
            tmp = ((EditText) rootView.findViewById(R.id.finance_vat_percent)).getText().toString();
            // The percent sign is added only when the tax field is non-empty, so an empty field
            // shares as "label = " without a unit.
            shareText.add(getResources().getString(R.string._finance_tax) + " = " + tmp + (tmp.equals("") ? "" : " %"));
            // getSelectedItem returns the spinner label, not the "0" or "1" value that the
            // formulas use.
            tmp = ((Spinner) rootView.findViewById(R.id.finance_vat_spinner)).getSelectedItem().toString();
            shareText.add(getResources().getString(R.string._finance_method) + " = " + tmp);

            shareText.add("");
            tmp = ((EditText) rootView.findViewById(R.id.finance_vat_final)).getText().toString();
            shareText.add(getResources().getString(R.string._finance_final_price) + " = " + tmp);
            tmp = ((EditText) rootView.findViewById(R.id.finance_vat_vat)).getText().toString();
            shareText.add(getResources().getString(R.string._finance_tax_amount) + " = " + tmp);

            StringBuilder shareTextTotal = new StringBuilder();
            for (String v : shareText) {
                shareTextTotal.append(v).append("\n");
            }

            Calculator activity = (Calculator) getActivity();
            activity.shareText(shareTextTotal.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Describes this tool as JSON: the navbar title, a random id, and a "calculator" array of
     * cells in display order (values header, A, B, choice C, result header, D, F). D and F carry
     * the same formulas as onCreateView and are marked disabled. The resulting string goes to
     * addCustomCalculator, and any exception shows an "Error!" toast.
     */
    private void duplicateCalculator()
    {
        try {
            JSONObject toolDefinition = new JSONObject();
            JSONArray toolBody = new JSONArray();

            JSONObject headerCell = new JSONObject();
            headerCell.put("type", "text");
            headerCell.put("content", getResources().getString(R.string._finance_values));
            headerCell.put("is_divider", true);
            toolBody.put(headerCell);

            JSONObject amountCell = new JSONObject();
            amountCell.put("type", "number");
            amountCell.put("id", "A");
            amountCell.put("label", getResources().getString(R.string._finance_price));
            toolBody.put(amountCell);

            JSONObject percentCell = new JSONObject();
            percentCell.put("type", "number");
            percentCell.put("id", "B");
            percentCell.put("label", getResources().getString(R.string._finance_tax));
            percentCell.put("units", "%");
            toolBody.put(percentCell);

            JSONObject spinnerCell = new JSONObject();
            spinnerCell.put("type", "choice");
            spinnerCell.put("id", "C");
            spinnerCell.put("label", getResources().getString(R.string._finance_method));
            // Wrapping the String[][] in a JSONArray produces nested pairs of the form [["0",
            // first label], ["1", second label]], matching the value-to-label pairing used by the
            // spinner field.
            spinnerCell.put("choices", new JSONArray(new String[][] {{"0", getResources().getStringArray(R.array._finance_vat_spinner)[0]}, {"1", getResources().getStringArray(R.array._finance_vat_spinner)[1]}}));
            toolBody.put(spinnerCell);

            headerCell = new JSONObject();
            headerCell.put("type", "text");
            headerCell.put("content", getResources().getString(R.string._finance_result));
            headerCell.put("is_divider", true);
            toolBody.put(headerCell);

            JSONObject finalCell = new JSONObject();
            finalCell.put("type", "number");
            finalCell.put("id", "D");
            finalCell.put("label", getResources().getString(R.string._finance_final_price));
            finalCell.put("formulas", new JSONArray(new String[] {"if(C == 0, A+F, A-F)"}));
            finalCell.put("is_disabled", true);
            toolBody.put(finalCell);

            JSONObject vatCell = new JSONObject();
            vatCell.put("type", "number");
            vatCell.put("id", "F");
            vatCell.put("label", getResources().getString(R.string._finance_tax_amount));
            vatCell.put("formulas", new JSONArray(new String[] {"if(C == 0, A*B/100, -(A/(1+B/100)-A))"}));
            vatCell.put("is_disabled", true);
            toolBody.put(vatCell);

            toolDefinition.put("title", ((TextView)(getActivity().findViewById(R.id.navbar_default_title))).getText().toString());
            toolDefinition.put("calculator", toolBody);
            // A fresh random UUID is generated on each call, so duplicating the tool twice yields
            // two definitions with distinct ids.
            toolDefinition.put("id", UUID.randomUUID().toString());
            ((Calculator)(getActivity())).addCustomCalculator(toolDefinition.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A {@link ViewPager} adapter for the calculator and description pages of the VAT tool
     */
    class VatTabAdapter extends PagerAdapter {
        /**
         * Titles are read from resources when the adapter is constructed, which requires the
         * fragment to be attached. The array length fixes the page count at two.
         */
        private String[] tabTitles = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Return the title to represent the specified page.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Returns the already inflated page view for the given position
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // No page is created or added to the container here. Both pages already exist in the
            // inflated layout and are only looked up by id.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }
            // Any position other than 0 or 1 falls outside the two pages and throws.
            throw new RuntimeException("Invalid Tab Position");
        }

        /**
         * @return whether the page view is the given object
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity comparison is enough to
            // match a view with its object.
            return view == o;
        }
    }
}
