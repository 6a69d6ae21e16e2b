/*
 * Builds the regular hexagon calculator: five linked fields for side, area, perimeter, apothem and
 * circumradius. It also has a two-tab pager whose second page shows a bundled HTML description in
 * a WebView. onCreateView registers each field with a CalcFieldManager under a one-letter id and
 * its formulas, and attaches the manager's listeners. It wires the share and duplicate buttons,
 * then sets up the pager and the WebView. shareResults and duplicateCalculator read the same ids,
 * formulas and input views as the field setup. The adapter hands back page views that already
 * exist inside the inflated layout.
 */
package app.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class HexagonFragment extends Fragment {

    /**
     * Set in onCreateView. The pager adapter, the page listener and both button handlers all read
     * it afterwards.
     */
    private View rootView;

    /**
     * Serves two pages that are already children of the inflated layout, so it never creates or
     * adds views to the container.
     */
    class ToolPagerAdapter extends PagerAdapter {
        /**
         * Built from resources when the adapter is constructed, so the adapter can only be created
         * while the fragment is attached. Its length (two) must match the cases in
         * instantiateItem.
         */
        private String[] tabTitles = {
                getResources().getString(R.string.settings_calculator),
                getResources().getString(R.string.progcalc_description),
        };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Position 0 is the calculator page and position 1 the description page. Any other
         * position throws, which getCount keeps from happening.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        /**
         * Identity comparison works because instantiateItem returns the page views themselves as
         * the key objects.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Emits the hexagon fields as a custom calculator description in the same order and with the
     * same formulas as the CalcField setup in onCreateView. The two must be kept in step.
     */
    private void duplicateCalculator() {
        try {
            JSONObject calculatorDescription = new JSONObject();
            JSONArray inputs = new JSONArray();
            JSONObject curInput;

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "A");
            curInput.put("label", "Side (a)");
            curInput.put("units", "units");
            // Four ways to get the side. It can come from R (equal in a regular hexagon), from
            // P/6, or from 2r/√3. It can also come from the area: with A = 6√3 ≈ 10.39,
            // sqrt(2·6√3/(3√3)) = sqrt(4) = 2.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "F",
                            "C/6",
                            "2*D/sqrt(3)",
                            "sqrt(2*B/3/sqrt(3))"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "B");
            curInput.put("label", "Area (A)");
            curInput.put("units", "units\u00B2");
            // With a=2 the area is 3√3/2·4 = 6√3 ≈ 10.39 square units.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "3*sqrt(3)/2*A*A"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "C");
            curInput.put("label", "Perimeter (P)");
            curInput.put("units", "units");
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "6*A"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "D");
            curInput.put("label", "Apothem (r)");
            curInput.put("units", "units");
            // With a=2 the apothem is 2·√3/2 = √3 ≈ 1.732.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "A*sqrt(3)/2"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "F");
            curInput.put("label", "Radius (R)");
            curInput.put("units", "units");
            // The circumradius of a regular hexagon equals its side, so R simply mirrors A.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "A"
                    )
            ));
            inputs.put(curInput);

            // The title comes from the activity navbar. The random UUID keeps each duplicate
            // distinct.
            calculatorDescription.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculatorDescription.put("calculator", inputs);
            calculatorDescription.put("id", UUID.randomUUID().toString());

            Calculator activity = (Calculator) getActivity();
            activity.addCustomCalculator(calculatorDescription.toString());
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces the uppercased title, a blank line and one line per field. Units are appended only
     * to non-empty values, so an empty perimeter gives "P = " and a filled one "P = 12 units".
     */
    private void shareResults() {
        try {
            String shareSheetMessage = "";

            ArrayList<String> lines = new ArrayList<>();
            lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");

            String temp;
            temp = ((EditText) rootView.findViewById(R.id.math_geometry_hexagon_a)).getText().toString();
            lines.add("a = " + temp + (temp.equals("") ? "" : " units"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_hexagon_A)).getText().toString();
            lines.add("A = " + temp + (temp.equals("") ? "" : " units\u00B2"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_hexagon_P)).getText().toString();
            lines.add("P = " + temp + (temp.equals("") ? "" : " units"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_hexagon_r)).getText().toString();
            lines.add("r = " + temp + (temp.equals("") ? "" : " units"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_hexagon_R)).getText().toString();
            lines.add("R = " + temp + (temp.equals("") ? "" : " units") );

            for (String eachLine : lines) {
                shareSheetMessage += eachLine + "\n";
            }

            Calculator activity = (Calculator) getActivity();
            // A cast failure or any missing view is caught below and shown as a short error toast.
            activity.shareText(shareSheetMessage);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_hexagon, container, false);
        KeypadController.hideKeypad();

        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        // Ids and formulas here are the ones evaluated on screen. duplicateCalculator repeats them
        // as strings.
        fieldManager.addField(new CalcField(
                "A",
                (EditText) rootView.findViewById(R.id.math_geometry_hexagon_a),
                new String[] {"F", "C/6", "2*D/sqrt(3)", "sqrt(2*B/3/sqrt(3))"}
        ));
        fieldManager.addField(new CalcField(
                "B",
                (EditText) rootView.findViewById(R.id.math_geometry_hexagon_A),
                new String[] {"3*sqrt(3)/2*A*A"}
        ));
        fieldManager.addField(new CalcField(
                "C",
                (EditText) rootView.findViewById(R.id.math_geometry_hexagon_P),
                new String[] {"6*A"}
        ));
        fieldManager.addField(new CalcField(
                "D",
                (EditText) rootView.findViewById(R.id.math_geometry_hexagon_r),
                new String[] {"A*sqrt(3)/2"}
        ));
        fieldManager.addField(new CalcField(
                "F",
                (EditText) rootView.findViewById(R.id.math_geometry_hexagon_R),
                new String[] {"A"}
        ));

        // Attaches listeners by field kind: number fields get copy, text watching and keypad
        // focus, plus a unit listener only if they have units. Choice fields get the choice
        // listener.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // This view lives in the activity, so the last tool to run this replaces the clear handler
        // for the shared navbar.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        fieldManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResults());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

        // Created here because the adapter's title array needs the fragment to be attached.
        PagerAdapter pagerAdapter;
        pagerAdapter = new ToolPagerAdapter();

        ViewPager toolViewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // The listener is added before setAdapter, so it is in place for any page selection that
        // follows.
        toolViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int position) { }

            // Despite its name, the int is the selected page index. It is ignored, and the
            // activity is notified on every page change.
            @Override
            public void onPageSelected(int state)
            {
                // Casts the view's context, so this depends on the layout having been inflated
                // with a Calculator activity as context.
                Calculator activity = (Calculator) rootView.getContext();
                activity.onToolPageChanged();
            }
        });
        toolViewPager.setAdapter(pagerAdapter);

        // The description page shows an HTML file from the app's assets.
        WebView webView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        WebSettings webSettings = webView.getSettings();
        // Pinch zoom is on while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, link clicks load inside this WebView instead of leaving for
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/descriptions/math_geometry_hexagon.html");
        // Downloads are not handled in the WebView. The URL is handed to whatever activity handles
        // ACTION_VIEW for it.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
