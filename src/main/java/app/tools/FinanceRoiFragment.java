/*
 * Runs a return-on-investment calculator inside a fragment. onCreateView inflates the layout,
 * registers seven fields (A, B and C are inputs; D, F, G and H are computed from formulas) with a
 * CalcFieldManager, and gives every field the manager's shared text watcher. The share button
 * builds a labelled plain-text report from the current field text, and the duplicate button builds
 * a JSON description of the same fields and formulas for the hosting Calculator activity. A
 * two-tab ViewPager shows the calculator page and an HTML description page loaded into a WebView.
 * Both button actions and the pager adapter read rootView, so they only work after onCreateView
 * has run.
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

public class FinanceRoiFragment extends Fragment {

    /**
     * Set in onCreateView; shareResult and ToolPagerAdapter.instantiateItem look up their views
     * through it, so neither works before the layout is inflated.
     */
    private View rootView;

    // create calculator
    private void duplicateCalculator()
    {
        // Builds an object holding title, calculator and id; calculator is an ordered array of
        // "text" rows (headers with is_divider) and "number" rows (id, label, formulas, optional
        // units and is_disabled), in the order they should appear.
        try {
            JSONObject dialog = new JSONObject();
            JSONArray calculator = new JSONArray();

            // header 1
            JSONObject header_1 = new JSONObject();
            header_1.put("type","text");
            header_1.put("content",getResources().getString(R.string._finance_values));
            header_1.put("is_divider",true);
            calculator.put(header_1);

            // field A
            JSONObject a = new JSONObject();
            a.put("type","number");
            a.put("id","A");
            a.put("label",getResources().getString(R.string._finance_initial_amount));
            // An empty formulas array marks a field the user types into; only D, F, G and H carry
            // formulas and is_disabled.
            a.put("formulas",new JSONArray());
            calculator.put(a);

            // box B
            JSONObject b = new JSONObject();
            b.put("type","number");
            b.put("id","B");
            b.put("label",getResources().getString(R.string._finance_final_value));
            b.put("formulas",new JSONArray());
            calculator.put(b);

            // field C
            JSONObject c = new JSONObject();
            c.put("type","number");
            c.put("id","C");
            c.put("label",getResources().getString(R.string._finance_period));
            c.put("formulas",new JSONArray());
            c.put("units",getResources().getString(R.string._finance_years));
            calculator.put(c);

            // header 2
            JSONObject header_2 = new JSONObject();
            header_2.put("type","text");
            header_2.put("content",getResources().getString(R.string._finance_result));
            header_2.put("is_divider",true);
            calculator.put(header_2);

            // box D
            JSONObject d = new JSONObject();
            d.put("type","number");
            d.put("id","D");
            d.put("label",getResources().getString(R.string._finance_total_gain));
            // The formulas here must stay identical to those passed to CalcField in onCreateView,
            // or the copy computes differently from this tool. Example: A = 1000, B = 1500 gives D
            // = 500.
            d.put("formulas",new JSONArray(new String[] {"B-A"}));
            d.put("is_disabled",true);
            calculator.put(d);

            // box F
            JSONObject f = new JSONObject();
            f.put("type","number");
            f.put("id","F");
            f.put("label",getResources().getString(R.string._finance_total_roi));
            // Continuing the example, D = 500 and A = 1000 give 500 / 1000 * 100 = 50 %.
            f.put("formulas",new JSONArray(new String[] {"D/A*100"}));
            f.put("is_disabled",true);
            f.put("units","%");
            calculator.put(f);

            // buffer
            JSONObject buffer = new JSONObject();
            buffer.put("type","text");
            // A divider with empty content separates the total results from the per-year results
            // below.
            buffer.put("content","");
            buffer.put("is_divider",true);
            calculator.put(buffer);

            // box G
            JSONObject g = new JSONObject();
            g.put("type","number");
            g.put("id","G");
            g.put("label",getResources().getString(R.string._finance_simple_roi));
            // Simple yearly rate is the total percentage spread evenly: F = 50 over C = 2 years
            // gives 25 % per year.
            g.put("formulas",new JSONArray(new String[] {"F/C"}));
            g.put("is_disabled",true);
            g.put("units",getResources().getString(R.string._finance_percent_per_year));
            calculator.put(g);

            // box H
            JSONObject h = new JSONObject();
            h.put("type","number");
            h.put("id","H");
            h.put("label",getResources().getString(R.string._finance_compound_roi));
            // Compound yearly rate: (1500 / 1000)^(1/2) - 1 = 1.2247 - 1 = 0.2247, times 100 gives
            // about 22.47 % per year, lower than the simple 25 % because growth compounds.
            h.put("formulas",new JSONArray(new String[] {"((B/A)^(1/C)-1)*100"}));
            h.put("is_disabled",true);
            h.put("units",getResources().getString(R.string._finance_percent_per_year));
            calculator.put(h);

            // title, fields and id
            dialog.put("title",((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            dialog.put("calculator", calculator);
            // A new random UUID is made on each call, so duplicating twice produces two
            // descriptions with different ids.
            dialog.put("id", UUID.randomUUID().toString());

            // open it
            ((Calculator) getActivity()).addCustomCalculator(dialog.toString());
        }
        catch(Exception ex)
        {
            // error
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    // share result
    private void shareResult()
    {
        // Reads the text shown in each of the seven fields as it is, without recomputing, and
        // pairs it with the same labels and units used in duplicateCalculator.
        try {
            // combine elements
            StringBuilder result_string = new StringBuilder();

            // combined array
            ArrayList<String> contents = new ArrayList<>();

            // title
            contents.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            // Empty entries become blank lines after joining, separating the title, the inputs and
            // the results.
            contents.add("");

            // A
            String a = ((EditText) rootView.findViewById(R.id.finance_roi_initial)).getText().toString();
            contents.add(getResources().getString(R.string._finance_initial_amount) + " = " + a);

            // B
            String b = ((EditText) rootView.findViewById(R.id.finance_roi_final)).getText().toString();
            contents.add(getResources().getString(R.string._finance_final_value) + " = " + b);

            // C
            String c = ((EditText) rootView.findViewById(R.id.finance_roi_period)).getText().toString();
            contents.add(getResources().getString(R.string._finance_period) + " = " + c + " " + getResources().getString(R.string._finance_years));
            contents.add("");

            // D
            String d = ((EditText) rootView.findViewById(R.id.finance_roi_totalgain)).getText().toString();
            contents.add(getResources().getString(R.string._finance_total_gain) + " = " + d);

            // F
            String f = ((EditText) rootView.findViewById(R.id.finance_roi_totalroi)).getText().toString();
            contents.add(getResources().getString(R.string._finance_total_roi) + " = " + f + " %");

            // G
            String g = ((EditText) rootView.findViewById(R.id.finance_roi_simple)).getText().toString();
            contents.add(getResources().getString(R.string._finance_simple_roi) + " = " + g + " " + getResources().getString(R.string._finance_percent_per_year));

            // H
            String h = ((EditText) rootView.findViewById(R.id.finance_roi_compound)).getText().toString();
            contents.add(getResources().getString(R.string._finance_compound_roi) + " = " + h + " " + getResources().getString(R.string._finance_percent_per_year));

            // combine
            for (String ingredient : contents)
                result_string.append(ingredient).append("\n");

            // share
            ((Calculator) getActivity()).shareText(result_string.toString());
        }
        catch (Exception ex)
        {
            // error
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    // tab adapter
    class ToolPagerAdapter extends PagerAdapter {

        // tabs
        private String[] titles = {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description)
        };

        /**
         * Two tabs; the count must match the cases handled in instantiateItem.
         */
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Returns pages that already exist inside the inflated layout instead of creating views
         * and adding them to the pager. The returned View itself is the page key, which
         * isViewFromObject checks by identity. Any position other than 0 or 1 throws.
         */
        @Override
        public Object instantiateItem(View pager, int position) {

            // return the tab
            switch (position) {

                // tab 1
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);

                // tab 2
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);

                // something went wrong
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works only because instantiateItem returns the View object itself.
            return view == object;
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
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // inflate
        rootView = inflater.inflate(R.layout.v4_tool_finance_roi, container, false);

        // No text field has focus while the tool opens; the keypad is hidden until a field's focus
        // listener asks for it.
        KeypadController.hideKeypad();

        // field manager
        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());

        // add fields
        calcFieldManager.addField(new CalcField(
                "A",
                (EditText) rootView.findViewById(R.id.finance_roi_initial),
                new String[0]
        ));
        // Fields are added in the order A, B, C, D, F, G, H; the indexes 0 to 6 used below rely on
        // this order.
        calcFieldManager.addField(new CalcField(
                "B",
                (EditText) rootView.findViewById(R.id.finance_roi_final),
                new String[0]
        ));
        calcFieldManager.addField(new CalcField(
                "C",
                (EditText) rootView.findViewById(R.id.finance_roi_period),
                new String[0]
        ));
        // Each string array holds the field's formulas over the other field ids; inputs get an
        // empty array.
        calcFieldManager.addField(new CalcField(
                "D",
                (EditText) rootView.findViewById(R.id.finance_roi_totalgain),
                new String[] { "B-A" }
        ));
        calcFieldManager.addField(new CalcField(
                "F",
                (EditText) rootView.findViewById(R.id.finance_roi_totalroi),
                new String[] { "D/A*100" }
        ));
        calcFieldManager.addField(new CalcField(
                "G",
                (EditText) rootView.findViewById(R.id.finance_roi_simple),
                new String[] { "F/C" }
        ));
        calcFieldManager.addField(new CalcField(
                "H",
                (EditText) rootView.findViewById(R.id.finance_roi_compound),
                new String[] { "((B/A)^(1/C)-1)*100" }
        ));

        // add text watchers
        calcFieldManager.getFields().get(0).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        // All seven fields, the computed ones included, share one watcher instance owned by the
        // manager.
        calcFieldManager.getFields().get(1).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(2).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(3).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(4).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(5).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(6).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);

        // focus listeners
        calcFieldManager.getFields().get(0).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        // Every field gets the same keypad focus listener, so focusing any of them goes through
        // KeypadController.
        calcFieldManager.getFields().get(1).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(2).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(3).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(4).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(5).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(6).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        // clear listener
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcFieldManager.clearListener);
        // The clear icon lives in the activity's navbar rather than in rootView, so each newly
        // created view replaces the listener with its own manager's. Refresh runs once after all
        // fields and listeners are in place.
        calcFieldManager.refresh("");

        // buttons
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        // Both button handlers read rootView and the activity at click time, not at setup.
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

        // set up the ViewPager and its adapter
        ToolPagerAdapter toolPagerAdapter = new ToolPagerAdapter();
        // The page-change listener is added before the adapter is set.
        ViewPager tool_viewpager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        tool_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int i) { }
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        tool_viewpager.setAdapter(toolPagerAdapter);

        // get webview
        WebView webView = rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom stays available without the on-screen zoom buttons.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The description page may run JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());

        // load description
        webView.loadUrl("file:///android_asset/descriptions/finance_roi.html");

        // open downloads externally
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // Downloads are not handled in the WebView; the URL goes to an ACTION_VIEW intent for
            // another app to open.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        // all done
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
