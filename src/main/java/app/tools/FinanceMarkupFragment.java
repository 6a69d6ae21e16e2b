/*
 * Links cost, margin, markup, revenue and profit through formulas. onCreateView registers five
 * fields with the ids A, B, C, D and F. Each field carries the formulas that compute it from the
 * other ids, and a shared CalcFieldManager receives text changes and the clear icon.
 * duplicateResult writes the same ids and formulas into a JSON definition, so the two lists have
 * to be changed together. The layout is split into a calculator page and a description page inside
 * a ViewPager, and the description page loads a bundled HTML asset.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class FinanceMarkupFragment extends Fragment {
    private View rootView;

    // Shares the result.
    private void shareResult() {
        // Builds the shared text as the uppercased title, a blank line, then one "label = value
        // unit" line per field in display order, each ending in a newline. Values are copied
        // exactly as shown, so an empty cost field produces a line ending in "=  $". Any exception
        // shows an "Error!" toast instead of sharing.
        try {
            ArrayList<String> resultString = new ArrayList<>();
            resultString.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultString.add("");

            String totalCost = ((EditText) rootView.findViewById(R.id.finance_markup_cost)).getText().toString();
            resultString.add(getResources().getString(R.string._finance_cost) + " = " + totalCost + " $");

            String totalMargin = ((EditText) rootView.findViewById(R.id.finance_markup_margin)).getText().toString();
            resultString.add(getResources().getString(R.string._finance_margin) + " = " + totalMargin + " %");

            String totalMarkup = ((EditText) rootView.findViewById(R.id.finance_markup_markup)).getText().toString();
            resultString.add(getResources().getString(R.string._finance_markup) + " = " + totalMarkup + " %");

            String revenue = ((EditText) rootView.findViewById(R.id.finance_markup_revenue)).getText().toString();
            resultString.add(getResources().getString(R.string._finance_revenue) + " = " + revenue + " $");

            String profit = ((EditText) rootView.findViewById(R.id.finance_markup_profit)).getText().toString();
            resultString.add(getResources().getString(R.string._finance_profit) + " = " + profit + " $");

            StringBuilder fullString = new StringBuilder();
            for (String line : resultString) {
                fullString.append(line).append("\n");
            }

            ((Calculator) getActivity()).shareText(fullString.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    // Duplicates the calculator as a JSON definition.
    private void duplicateResult() {
        // Builds a custom-calculator definition holding the current title, a "calculator" array of
        // number fields and divider entries, and a random UUID as id, so repeated duplicates get
        // distinct ids. It is passed as a JSON string to the activity's addCustomCalculator, and
        // any failure shows an "Error!" toast.
        try {
            JSONObject result = new JSONObject();
            JSONArray fields = new JSONArray();

            JSONObject costField = new JSONObject();
            costField.put("type", "number");
            costField.put("id", "A");
            costField.put("label", getResources().getString(R.string._finance_cost));
            // Worked example with cost 80 and revenue 100: margin is 100-80/100*100 = 20, markup
            // is 100/80*100-100 = 25 and profit is 20. Going back, D*(100-B)/100 = 100*80/100 =
            // 80.
            costField.put("formulas", new JSONArray(new String[]{"D-F", "D*(100-B)/100"}));
            costField.put("units", "$");
            fields.put(costField);

            // A divider is a text entry with empty content and is_divider set. The two dividers
            // separate cost from the percentages, and the percentages from revenue.
            JSONObject divider1 = new JSONObject();
            divider1.put("type", "text");
            divider1.put("content", "");
            divider1.put("is_divider", true);
            fields.put(divider1);

            JSONObject marginField = new JSONObject();
            marginField.put("type", "number");
            marginField.put("id", "B");
            marginField.put("label", getResources().getString(R.string._finance_margin));
            // Margin can also come from markup alone: 25/(100+25)*100 = 20, which matches the
            // example above.
            marginField.put("formulas", new JSONArray(new String[]{"100-A/D*100", "C/(100+C)*100"}));
            marginField.put("units", "%");
            fields.put(marginField);

            JSONObject markupField = new JSONObject();
            markupField.put("type", "number");
            markupField.put("id", "C");
            markupField.put("label", getResources().getString(R.string._finance_markup));
            markupField.put("formulas", new JSONArray(new String[]{"D/A*100-100", "B/(100-B)*100"}));
            markupField.put("units", "%");
            fields.put(markupField);

            JSONObject divider2 = new JSONObject();
            divider2.put("type", "text");
            divider2.put("content", "");
            divider2.put("is_divider", true);
            fields.put(divider2);

            JSONObject revenueField = new JSONObject();
            revenueField.put("type", "number");
            revenueField.put("id", "D");
            revenueField.put("label", getResources().getString(R.string._finance_revenue));
            // Revenue has four alternatives. From profit and margin, F/B*100 = 20/20*100 = 100.
            revenueField.put("formulas", new JSONArray(new String[]{"A+F", "F/B*100", "100*A/(100-B)", "A*(1+C/100)"}));
            revenueField.put("units", "$");
            fields.put(revenueField);

            JSONObject profitField = new JSONObject();
            profitField.put("type", "number");
            profitField.put("id", "F");
            profitField.put("label", getResources().getString(R.string._finance_profit));
            profitField.put("formulas", new JSONArray(new String[]{"D-A"}));
            profitField.put("units", "$");
            fields.put(profitField);

            // The title is copied from the activity's navbar title view, so the duplicate starts
            // with this tool's current name.
            result.put("title", (((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString()));
            result.put("calculator", fields);
            result.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(result.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    // Sets up the pager adapter.
    class ToolPagerAdapter extends PagerAdapter {
        /**
         * One page title per page, calculator first and description second. getCount follows this
         * array's length.
         */
        private String[] tabTitles = new String[]{
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount () { return tabTitles.length; }

        @Override
        public boolean isViewFromObject (@NonNull View view, @NonNull Object object) { return view == object; }

        @Override
        public CharSequence getPageTitle (int position) { return tabTitles[position]; }

        @NonNull @Override
        public Object instantiateItem (@NonNull View container, int position) {
            // Returns child views that already exist in the inflated layout instead of creating
            // new ones, so nothing is added to the container. Any position other than 0 or 1
            // throws.
            switch (position) {
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
            }
            throw new RuntimeException("Invalid Tab Position");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds this fragment to its corresponding layout file.
        rootView = inflater.inflate(R.layout.v4_tool_finance_markup, container, false);

        // Hides the keypad.
        KeypadController.hideKeypad();

        // CalcFieldManager instance.
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());

        // Fields.
        fieldManager.addField(new CalcField("A", rootView.findViewById(R.id.finance_markup_cost), new String[]{"D-F", "D*(100-B)/100"}));
        // Formula strings refer to other fields only by id. Profit uses F, and no field uses E.
        fieldManager.addField(new CalcField("B", rootView.findViewById(R.id.finance_markup_margin), new String[]{"100-A/D*100", "C/(100+C)*100"}));
        fieldManager.addField(new CalcField("C", rootView.findViewById(R.id.finance_markup_markup), new String[]{"D/A*100-100", "B/(100-B)*100"}));
        fieldManager.addField(new CalcField("D", rootView.findViewById(R.id.finance_markup_revenue), new String[]{"A+F", "F/B*100", "100*A/(100-B)", "A*(1+C/100)"}));
        fieldManager.addField(new CalcField("F", rootView.findViewById(R.id.finance_markup_profit), new String[]{"D-A"}));

        // Sets the on text change listeners.
        ((CalcField) fieldManager.getFields().get(0)).getEditText().addTextChangedListener(fieldManager.inputWatcher);
        ((CalcField) fieldManager.getFields().get(1)).getEditText().addTextChangedListener(fieldManager.inputWatcher);
        ((CalcField) fieldManager.getFields().get(2)).getEditText().addTextChangedListener(fieldManager.inputWatcher);
        ((CalcField) fieldManager.getFields().get(3)).getEditText().addTextChangedListener(fieldManager.inputWatcher);
        ((CalcField) fieldManager.getFields().get(4)).getEditText().addTextChangedListener(fieldManager.inputWatcher);

        // Sets the on focus listeners.
        ((CalcField) fieldManager.getFields().get(0)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        ((CalcField) fieldManager.getFields().get(1)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        ((CalcField) fieldManager.getFields().get(2)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        ((CalcField) fieldManager.getFields().get(3)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        ((CalcField) fieldManager.getFields().get(4)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        // Clear the fields when the clear button is pressed.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Refreshes the calculator field manager.
        fieldManager.refresh("");

        // Sets the onClick Events for the share and duplicate buttons.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        // Share and duplicate both read the fields when pressed, so they reflect the values on
        // screen at that moment.
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateResult());

        // Sets the layout for the container pager.
        ToolPagerAdapter adapter = new ToolPagerAdapter();
        ViewPager pager = rootView.findViewById(R.id.tool_viewpager);
        // Every completed page switch notifies the activity through onToolPageChanged. Scroll
        // callbacks are ignored.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled (int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged (int i) {}
            @Override
            public void onPageSelected (int i) {
                // Notifies the calculator activity about the page change.
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        pager.setAdapter(adapter);

        // The WebView where the calculator description is opened.
        WebView descriptionWebView = rootView.findViewById(R.id.tool_description_webview);

        // Enables built-in zoom without on-screen zoom controls, enables javascript, sets up the web chrome client and web view client.
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom works without on-screen zoom buttons, and JavaScript is enabled for the
        // description page.
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());

        // Loads the description of the calculator.
        descriptionWebView.loadUrl("file:///android_asset/descriptions/finance_markup.html");
        // A link that starts a download is handed to an ACTION_VIEW intent, so another app opens
        // the URL instead of the WebView.
        descriptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        // Returns the binded XML file, which then gets used as the UI.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
