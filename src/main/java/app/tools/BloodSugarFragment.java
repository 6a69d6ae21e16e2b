/*
 * Builds a two-field blood sugar converter linking mmol/L and mg/dL, plus a second tab with a
 * local HTML description. Field A is computed as B/18 and field B as A*18. onCreateView inflates
 * the layout, registers both fields with a CalcFieldManager, wires their listeners and the
 * activity's clear icon, then calls refresh and sets up the tab pager and WebView. Later, the
 * share and duplicate buttons read the same views: shareResult turns the current field text into
 * plain lines, and duplicateCalculator writes the same fields and formulas as JSON. The host must
 * be the Calculator activity, because the share, duplicate and page-change paths cast to it.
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

public class BloodSugarFragment extends Fragment {
    /**
     * Assigned in onCreateView and null before it; shareResult and TabAdapter find their views
     * through it.
     */
    private View rootView;

    /**
     * Serializes this converter as a JSON object holding the current navbar title, an input array
     * and a fresh random UUID, then hands the string to the activity's addCustomCalculator. Any
     * exception, whether from JSON, a missing view or a non-Calculator activity, becomes a short
     * "Error!" toast instead of reaching the click handler.
     */
    private void duplicateCalculator() {
        try {
            JSONObject calculator = new JSONObject();
            JSONArray inputsArray = new JSONArray();

            // Each input mirrors a CalcField from onCreateView: the same id and formula, with the
            // unit name as its label and an empty units string.
            JSONObject newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "A");
            newInput.put("label", "mmol/L");
            newInput.put("units", "");
            // A is derived from B, so 90 in B corresponds to 5 in A; B's formula A*18 is the
            // inverse.
            newInput.put("formulas", new JSONArray(new String[]{"B/18"}));
            inputsArray.put(newInput);

            newInput = new JSONObject();
            newInput.put("type", "number");
            newInput.put("id", "B");
            newInput.put("label", "mg/dL");
            newInput.put("units", "");
            newInput.put("formulas", new JSONArray(new String[]{"A*18"}));
            inputsArray.put(newInput);

            calculator.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculator.put("calculator", inputsArray);
            // A new UUID is drawn on every press, so duplicating twice yields two separately
            // identified calculators.
            calculator.put("id", UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(calculator.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins the uppercased navbar title, a blank line and one "unit = value" line per field, then
     * passes the text to the activity's shareText. With a title of Glucose and 5 and 90 entered,
     * the lines are GLUCOSE, an empty line, mmol/L = 5 and mg/dL = 90. Field text is copied
     * exactly as typed, so an empty field gives a line ending in " = ".
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();
            result.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");

            String mmol = ((EditText)rootView.findViewById(R.id.health_bloodsugar_mmolL)).getText().toString();
            result.add("mmol/L = " + mmol);

            mmol = ((EditText)rootView.findViewById(R.id.health_bloodsugar_mgdL)).getText().toString();
            result.add("mg/dL = " + mmol);

            String finalResult = "";
            // Every line, the last one included, gets a trailing newline.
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
        // Inflated without attaching; the fragment adds the returned view to the container itself.
        rootView = inflater.inflate(R.layout.v4_tool_health_bloodsugar, container, false);
        KeypadController.hideKeypad();

        // Calculator
        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());
        // Ids A and B are the names the formulas use, and each field's formula computes it from
        // the other field.
        calcFieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.health_bloodsugar_mmolL), new String[]{"B/18"}));
        calcFieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.health_bloodsugar_mgdL), new String[]{"A*18"}));


        // Fields Listeners
        for (CalcField calcField : calcFieldManager.getFields()) {
            // Number fields get copy-on-long-press, the shared input watcher and the math keypad
            // focus listener. A unit spinner, when present, and choice spinners get the manager's
            // selection listeners instead.
            if (calcField.isNumber()) {
                calcField.getEditText().setOnLongClickListener(calcFieldManager.copyListener);
                calcField.getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
                calcField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (calcField.hasUnits()) { // Input units
                    calcField.getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
                }
            } else if (calcField.isChoice()) {
                calcField.getChoiceSpinner().setOnItemSelectedListener(calcFieldManager.choiceSelectedListener);
            }
        }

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
        // Only page selection matters here: each switch notifies the activity through
        // onToolPageChanged, with rootView's context cast to Calculator.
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
        descriptionView.loadUrl("file:///android_asset/descriptions/health_bloodsugar.html");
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
