/*
 * Relates two points in a plane to the distance between them, on a screen with a calculator tab
 * and a description tab. onCreateView inflates the layout and registers five number fields with a
 * CalcFieldManager: A, B, C, D and F, which are X1, X2, Y1, Y2 and d. Each field carries one
 * formula that solves it from the others. The share button reads the same EditTexts to build plain
 * text. The duplicate button rebuilds the field set as JSON and hands it to the host, so the host
 * activity must be a Calculator.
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

public class Distance2Points2dFragment extends Fragment {


    /**
     * Assigned in onCreateView and read later by shareResult and TabAdapter, so both depend on the
     * view having been inflated first.
     */
    private View rootView;


    // Duplicate calculation
    private void duplicateCalculation() {
        try {

            // Prepare fields JSON
            JSONObject duplicateFieldsJson = new JSONObject();

            // Entries go in display order, a divider and then its fields, so the copy lists First
            // point, Second point and Result in that sequence.
            JSONArray fields = new JSONArray();

            JSONObject fieldJson = new JSONObject();
            // A "text" entry with is_divider set has only content and acts as a section heading,
            // with no id, units or formulas.
            fieldJson.put("type", "text");
            fieldJson.put("content", "First point");
            fieldJson.put("is_divider", true);
            fields.put(fieldJson);


            fieldJson = new JSONObject();
            fieldJson.put("type", "number");
            // The ids and formula strings here repeat those passed to CalcField in onCreateView;
            // if one set changes without the other, the copy computes differently from this
            // screen.
            fieldJson.put("id", "A");
            fieldJson.put("label", "X1");
            // An empty units string gives the field no unit choice, unlike the factor and label
            // arrays used by the resonance tool.
            fieldJson.put("units", "");
            JSONArray formulas = new JSONArray();
            // X1 = X2 − √(d² − (Y2 − Y1)²). For points (0, 0) and (3, 4) with d = 5, this is 3 −
            // √(25 − 16) = 0. When d is shorter than |Y2 − Y1|, the root's argument is negative.
            formulas.put("B-sqrt(F*F-(D-(C))^2)");
            fieldJson.put("formulas", formulas);
            fields.put(fieldJson);

            fieldJson = new JSONObject();
            fieldJson.put("type", "number");
            fieldJson.put("id", "C");
            fieldJson.put("label", "Y1");
            fieldJson.put("units", "");
            formulas = new JSONArray();
            // Y1 = Y2 − √(d² − (X2 − X1)²); for (0, 0), (3, 4) and d = 5 this is 4 − √(25 − 9) =
            // 0. The root is never negative, so the solved Y1 is never above Y2.
            formulas.put("D-sqrt(F*F-(B-(A))^2)");
            fieldJson.put("formulas", formulas);
            fields.put(fieldJson);


            fieldJson = new JSONObject();
            fieldJson.put("type", "text");
            fieldJson.put("content", "Second point");
            fieldJson.put("is_divider", true);
            fields.put(fieldJson);

            fieldJson = new JSONObject();
            fieldJson.put("type", "number");
            fieldJson.put("id", "B");
            fieldJson.put("label", "X2");
            fieldJson.put("units", "");
            formulas = new JSONArray();
            // X2 = X1 + √(d² − (Y2 − Y1)²), the mirror of the X1 formula; for the same points it
            // gives 0 + √(25 − 16) = 3.
            formulas.put("A+sqrt(F*F-(D-(C))^2)");
            fieldJson.put("formulas", formulas);
            fields.put(fieldJson);

            fieldJson = new JSONObject();
            fieldJson.put("type", "number");
            fieldJson.put("id", "D");
            fieldJson.put("label", "Y2");
            fieldJson.put("units", "");
            formulas = new JSONArray();
            // Y2 = Y1 + √(d² − (X2 − X1)²); for the same points it gives 0 + √(25 − 9) = 4.
            formulas.put("C+sqrt(F*F-(B-(A))^2)");
            fieldJson.put("formulas", formulas);
            fields.put(fieldJson);


            fieldJson = new JSONObject();
            fieldJson.put("type", "text");
            fieldJson.put("content", "Result");
            fieldJson.put("is_divider", true);
            fields.put(fieldJson);

            fieldJson = new JSONObject();
            fieldJson.put("type", "number");
            fieldJson.put("id", "F");
            fieldJson.put("label", "Distance (d)");
            fieldJson.put("units", "");
            formulas = new JSONArray();
            // d = √((X2 − X1)² + (Y2 − Y1)²). For (0, 0) and (3, 4) that is √(9 + 16) = 5. Every
            // distance formula passes through abs, so d is never negative.
            formulas.put("abs(sqrt((B-(A))^2+(D-(C))^2))");
            fieldJson.put("formulas", formulas);
            fields.put(fieldJson);


            // The copy takes its title from the navbar text the host activity shows at the moment
            // of the click.
            duplicateFieldsJson.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            duplicateFieldsJson.put("calculator", fields);
            // Each copy gets a fresh random UUID, so duplicating twice gives two separate
            // calculators.
            duplicateFieldsJson.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(duplicateFieldsJson.toString());


        } catch (Exception e) {
            // Any failure, whether building the JSON, looking up the title or casting the host,
            // ends here with only a short toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }


    // Share result
    private void shareResult() {

        try {
            // Each entry becomes one line of the shared text, and an empty string becomes a blank
            // separator line.
            ArrayList<String> results = new ArrayList<String>();

            // Add title
            results.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            results.add("");


            // Values are taken as typed, with no parsing or formatting, so an empty field shares
            // as an empty coordinate such as "A(, 4)".
            String x1 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_x1)).getText().toString();
            String x2 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_x2)).getText().toString();
            String y1 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_y1)).getText().toString();
            String y2 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_y2)).getText().toString();
            String d = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_d)).getText().toString();

            // Here A and B name the two points in the text, not the field ids in the formulas;
            // with X1 = 0, Y1 = 0, X2 = 3 and Y2 = 4 these lines read "A(0, 0)" and "B(3, 4)".
            results.add("A(" + x1 + ", " + y1 + ")");
            results.add("B(" + x2 + ", " + y2 + ")");
            results.add("");

            // The label comes from string resources and d is appended as typed, giving for example
            // "… (d) = 5".
            results.add(getResources().getString(R.string._other_distance) + " (d) = " + d);


            // Join results as a string
            StringBuilder shareableString = new StringBuilder();
            for (String result : results) {
                // Every line gets a newline, including the last.
                shareableString.append(result).append("\n");
            }

            // Share result
            ((Calculator) getActivity()).shareText(shareableString.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_math_analytics_distance2points2d, container, false);

        // After the keypad is hidden, the five fields are registered with their id, EditText and
        // one formula each, and no unit spinner or unit list is given.
        KeypadController.hideKeypad();


        // Create field manager
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());

        // Add fields
        // Field A
        fieldManager.addField(new CalcField(
                "A",
                (EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_x1),
                new String[]{"B-sqrt(F*F-(D-(C))^2)"}
        ));


        // Field B
        fieldManager.addField(new CalcField(
                "B",
                (EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_x2),
                new String[]{"A+sqrt(F*F-(D-(C))^2)"}
        ));


        // Field C
        fieldManager.addField(new CalcField(
                "C",
                (EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_y1),
                new String[]{"D-sqrt(F*F-(B-(A))^2)"}
        ));


        // Field D
        fieldManager.addField(new CalcField(
                "D",
                (EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_y2),
                new String[]{"C+sqrt(F*F-(B-(A))^2)"}
        ));


        // Field F
        fieldManager.addField(new CalcField(
                "F",
                (EditText) rootView.findViewById(R.id.math_analytics_distance2points2d_d),
                new String[]{"abs(sqrt((B-(A))^2+(D-(C))^2))"}
        ));


        // Number fields get copy on long click, the shared input watcher and the math keypad focus
        // handler. Only fields that report units get a spinner listener.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                // Add listeners for input fields
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits()) {
                    // Add listeners for unit spinners
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                // Add listeners for choice spinners
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }


        // Clear this calculator
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Recalculate the fields once on start
        fieldManager.refresh("");


        // Both handlers read rootView and the host activity when clicked, not when they are set
        // up.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculation());


        // Calculator/Details tabs
        final TabAdapter viewAdapter = new TabAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // Only page selection matters here, so the scroll callbacks stay empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // Each tab switch notifies the host, which requires the view's context to be a
            // Calculator.
            @Override
            public void onPageSelected(int i) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(viewAdapter);

        WebView webView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps links opening inside this WebView instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
        });
        // The description page is loaded from the app's bundled assets.
        webView.loadUrl("file:///android_asset/descriptions/math_analytics_distance2points2d.html");


        // Open downloads with a view intent
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // A download is not saved here; its URL goes out as an ACTION_VIEW intent, and
            // startActivity throws if no app can open it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });


        return rootView;
    }


    /**
     * Supplies two fixed tabs, calculator and description, whose pages already exist in the
     * inflated layout.
     */
    class TabAdapter extends PagerAdapter {

        private String[] titles;

        public TabAdapter() {
            // Titles are read from resources when the adapter is built, and their order matches
            // the page positions in instantiateItem.
            titles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 and 1 exist in the array; any other index throws.
            return titles[position];
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // Returns views already inside rootView rather than creating them, so nothing is
            // inflated or added to the pager here.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    // getCount is 2, so ViewPager should only request positions 0 and 1.
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page views
            // themselves as keys.
            return view == object;
        }
    }

}
