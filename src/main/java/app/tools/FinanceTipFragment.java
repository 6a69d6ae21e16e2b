/*
 * Builds a tip calculator screen whose six fields, tagged A, B, C, D, F and G, each carry formulas
 * over the others, so filling enough of them lets the field manager derive the rest. onCreateView
 * inflates the layout, registers the fields with a CalcFieldManager, attaches its text watcher and
 * keypad focus listeners, then wires the share, duplicate and clear buttons, a two-page pager and
 * a description web view. shareResult turns the displayed field text into a plain-text summary,
 * while duplicateCalculation rebuilds the same field and formula set as JSON and passes it to the
 * activity as a custom calculator. Both helpers and the pager adapter read rootView, so they
 * depend on onCreateView having run first.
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

public class FinanceTipFragment extends Fragment {
    /**
     * Set once in onCreateView and read by the share and duplicate helpers, the pager adapter and
     * the page listener.
     */
    private View rootView;

    public FinanceTipFragment() {

    }

    /************************
     *  HELPER METHODS
     ***********************/

    private void shareResult() {
        // Any failure while reading views or casting the activity to Calculator ends in a short
        // error toast instead of a crash.
        try {
            // Prepare result string
            ArrayList<String> resultText = new ArrayList<>();
            resultText.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultText.add("");
            EditText view = rootView.findViewById(R.id.finance_tip_bill);
            resultText.add(getResources().getString(R.string._finance_bill_amount) + " = " + view.getText().toString());
            view = rootView.findViewById(R.id.finance_tip_people);
            String text = view.getText().toString();
            // An empty people count is reported as 1, the same default field B is registered with
            // in onCreateView. For example, a bill of 50 with the people field left blank is
            // shared as "= 1".
            if (text.equals("")) text = "1";
            resultText.add(getResources().getString(R.string._finance_number_of_people) + " = " + text);
            view = rootView.findViewById(R.id.finance_tip_percent);
            // The percent sign is appended even when the field is empty, so a blank tip shares as
            // " %".
            resultText.add(getResources().getString(R.string._finance_tip) + " = " + view.getText().toString() + " %");
            resultText.add("");
            view = rootView.findViewById(R.id.finance_tip_tip);
            resultText.add(getResources().getString(R.string._finance_tip_amount) + " = " + view.getText().toString());
            view = rootView.findViewById(R.id.finance_tip_total);
            resultText.add(getResources().getString(R.string._finance_final_bill) + " = " + view.getText().toString());
            view = rootView.findViewById(R.id.finance_tip_person);
            resultText.add(getResources().getString(R.string._finance_cost_per_person) + " = " + view.getText().toString());

            // Format result string
            StringBuilder result = new StringBuilder();
            for (String line : resultText)
                result.append(line).append("\n");

            ((Calculator) getActivity()).shareText(result.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Describes the calculator as JSON that mirrors the CalcField setup in onCreateView, with the
     * same ids and formulas. The two are separate copies, so a formula changed in one place is not
     * reflected in the other.
     */
    private void duplicateCalculation() {
        try {
            // Prepare calculation data
            JSONObject calculationData = new JSONObject();

            // Prepare calculator data
            JSONArray calculator = new JSONArray();

            // Text entries flagged as dividers act as section headers, splitting the input values
            // from the result values.
            JSONObject text = new JSONObject();
            text.put("type", "text");
            text.put("content", getResources().getString(R.string._finance_values));
            text.put("is_divider", true);
            calculator.put(text);

            JSONObject number = new JSONObject();
            number.put("type", "number");
            number.put("id", "A");
            number.put("label", getResources().getString(R.string._finance_bill_amount));
            // Each formula derives the bill from other fields. For example, with F = 57.5 and C =
            // 15, F/(1+(C/100)) gives 57.5 / 1.15 = 50.
            number.put("formulas", new JSONArray(new String[]{"F-D", "D/C*100", "F/(1+(C/100))"}));
            calculator.put(number);

            number = new JSONObject();
            number.put("type", "number");
            number.put("id", "B");
            number.put("label", getResources().getString(R.string._finance_number_of_people));
            number.put("formulas", new JSONArray(new String[]{}));
            // B has no formulas and so is only ever typed in, falling back to "1" like the live
            // field.
            number.put("default", "1");
            calculator.put(number);

            number = new JSONObject();
            number.put("type", "number");
            number.put("id", "C");
            number.put("label", getResources().getString(R.string._finance_tip));
            number.put("formulas", new JSONArray(new String[]{"D/A*100"}));
            number.put("units", "%");
            calculator.put(number);

            text = new JSONObject();
            text.put("type", "text");
            text.put("content", getResources().getString(R.string._finance_result));
            text.put("is_divider", true);
            calculator.put(text);

            number = new JSONObject();
            number.put("type", "number");
            number.put("id", "D");
            number.put("label", getResources().getString(R.string._finance_tip_amount));
            // Tip amount from bill and percent, or from total minus bill. For example, A = 50 and
            // C = 15 give 50 * 15 / 100 = 7.5.
            number.put("formulas", new JSONArray(new String[]{"A*C/100", "F-A"}));
            calculator.put(number);

            number = new JSONObject();
            number.put("type", "number");
            number.put("id", "F");
            number.put("label", getResources().getString(R.string._finance_final_bill));
            // Either bill plus tip (50 + 7.5 = 57.5) or people times per-person cost.
            number.put("formulas", new JSONArray(new String[]{"A+D", "B*G"}));
            calculator.put(number);

            number = new JSONObject();
            number.put("type", "number");
            number.put("id", "G");
            number.put("label", getResources().getString(R.string._finance_cost_per_person));
            // Per-person cost is the total split evenly. For example, 57.5 / 2 = 28.75.
            number.put("formulas", new JSONArray(new String[]{"F/B"}));
            calculator.put(number);

            // Finish preparations
            calculationData.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculationData.put("calculator", calculator);
            // A fresh random id on each press makes every duplicate a distinct entry.
            calculationData.put("id", UUID.randomUUID().toString());

            // Pass calculation data to the main activity
            ((Calculator) getActivity()).addCustomCalculator(calculationData.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Supplies pages that already exist in the inflated layout rather than creating views. That is
     * why instantiateItem returns the layout's own views and isViewFromObject can compare by
     * identity.
     */
    class TabAdapter extends PagerAdapter {
        private String[] titles;

        public TabAdapter() {
            // Exactly two titles, matching the two positions instantiateItem handles.
            titles = new String[] {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
        }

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
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }
            // Any position other than 0 or 1 is treated as a programming error.
            throw new RuntimeException("Invalid Tab Position");
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /************************
     *  ANDROID OVERRIDES
     ***********************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.v4_tool_finance_tip, container, false);
        KeypadController.hideKeypad();

        // Single initialization of the calculations handler
        CalcFieldManager calcManager = new CalcFieldManager(rootView.getContext());

        // Initialization of calculation fields with their formulas
        calcManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.finance_tip_bill), new String[] {"F-D", "D/C*100", "F/(1+(C/100))"}));
        // B gets an extra "1" argument, the same value shareResult substitutes and the JSON stores
        // as its default.
        calcManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.finance_tip_people), new String[] {}, "1"));
        calcManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.finance_tip_percent), new String[] {"D/A*100"}));
        calcManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.finance_tip_tip), new String[] {"A*C/100", "F-A"}));
        calcManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.finance_tip_total), new String[] {"A+D", "B*G"}));
        calcManager.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.finance_tip_person), new String[] {"F/B"}));

        // Attach calculation handler to all calculation fields
        calcManager.getFields().get(0).getEditText().addTextChangedListener(calcManager.inputWatcher);
        calcManager.getFields().get(1).getEditText().addTextChangedListener(calcManager.inputWatcher);
        calcManager.getFields().get(2).getEditText().addTextChangedListener(calcManager.inputWatcher);
        calcManager.getFields().get(3).getEditText().addTextChangedListener(calcManager.inputWatcher);
        calcManager.getFields().get(4).getEditText().addTextChangedListener(calcManager.inputWatcher);
        calcManager.getFields().get(5).getEditText().addTextChangedListener(calcManager.inputWatcher);

        // Attach the keypad controller to all calculation fields
        calcManager.getFields().get(0).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        // Only the people field (B) gets the numpad focus listener; every other field uses the
        // math keypad listener.
        calcManager.getFields().get(1).getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);
        calcManager.getFields().get(2).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcManager.getFields().get(3).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcManager.getFields().get(4).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcManager.getFields().get(5).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        // Attach click listener to the clear button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcManager.clearListener);

        // Finish preparations
        calcManager.refresh("");

        // Assign listener to the share result button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View v) -> shareResult());

        // Assign listener to the duplicate calculation button
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View v) -> duplicateCalculation());

        TabAdapter adapter = new TabAdapter();
        ViewPager pager = rootView.findViewById(R.id.tool_viewpager);
        // Each page selection notifies the hosting activity; the scroll callbacks are
        // intentionally empty.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        // The adapter is set after the listener is attached.
        pager.setAdapter(adapter);

        // Load and show the webview
        WebView webview = rootView.findViewById(R.id.tool_description_webview);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the bundled description page loaded from the app assets below.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl("file:///android_asset/descriptions/finance_tip.html");

        // Open download links with an external app
        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Downloads started in the page are handed to whatever external app handles
            // ACTION_VIEW for the URL. startActivity throws ActivityNotFoundException if no app
            // can handle it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        // Finish preparations
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
