/*
 * Shows a two-page tool that relates two points in 3D space to the distance between them, and lets
 * the user share or copy it. onCreateView inflates the layout once into rootView and registers
 * seven linked fields with a CalcFieldManager, each with formulas that solve it from the others.
 * It then attaches that manager's listeners to the fields and to the activity's clear icon, and
 * sets up the pager and the description WebView. ToolPagerAdapter does not create pages; it
 * returns views already inside rootView, so rootView must be set before the pager gets its
 * adapter. shareResult and duplicateCalculator both read the current state and pass text to the
 * hosting Calculator activity.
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

public class Distance2Points3dFragment extends Fragment {

    /**
     * Inflated layout, kept so the adapter, the share action and the button lambdas can look up
     * views after onCreateView returns; it is null until onCreateView runs.
     */
    private View rootView;

    /**
     * Inner rather than static so it can reach rootView and the fragment's resources. Building it
     * calls getResources, which needs the fragment attached to a context, so it is constructed
     * only from onCreateView.
     */
    class ToolPagerAdapter extends PagerAdapter
    {
        /**
         * One title per page; the array length sets the page count and getPageTitle indexes it
         * directly by position.
         */
        private String[] titles = { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as the
            // key object.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Pages are not inflated here: both already exist in the inflated layout, so each
            // position returns the matching child of rootView, and any position other than 0 or 1
            // throws.
            switch (position)
            {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);

                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);

                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_math_analytics_distance2points3d, container, false);

        KeypadController.hideKeypad();

        // Each CalcField pairs a one-letter id with its EditText and the formulas that compute it
        // from other ids, so the letters inside the formulas must match ids added here. The first
        // point's x, y and z are A, C and F, the second point's are B, D and G, and H is the
        // distance.
        CalcFieldManager inputController = new CalcFieldManager(rootView.getContext());

        // x1 is solved as x2 minus the remaining leg, so it takes the root where x1 is not above
        // x2. With B=1, C=D=0, F=0, G=2 and H=3 it gives 1 - sqrt(9 - 0 - 4) = 1 - √5. When H² is
        // smaller than the other two squared differences, the square root gets a negative
        // argument.
        inputController.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_x1), new String[]{ "B-sqrt(H*H-(D-(C))^2-(G-(F))^2)" }));
        // Mirror of the x1 formula: x2 is x1 plus a square root, so it is never below x1; the y
        // and z pairs below follow the same pattern.
        inputController.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_x2), new String[]{ "A+sqrt(H*H-(D-(C))^2-(G-(F))^2)" }));
        inputController.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_y1), new String[]{ "D-sqrt(H*H-(B-(A))^2-(G-(F))^2)" }));
        inputController.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_y2), new String[]{ "C+sqrt(H*H-(B-(A))^2-(G-(F))^2)" }));
        inputController.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_z1), new String[]{ "G-sqrt(H*H-(B-(A))^2-(D-(C))^2)" }));
        inputController.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_z2), new String[]{ "F+sqrt(H*H-(B-(A))^2-(D-(C))^2)" }));
        // Euclidean distance. For A(0,0,0) and B(1,2,2), that is A=0, B=1, C=0, D=2, F=0 and G=2,
        // it gives sqrt(1 + 4 + 4) = 3.
        inputController.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_d), new String[]{ "sqrt((B-(A))^2+(D-(C))^2+(G-(F))^2)" }));

        // Listeners are attached only after every field is registered. Number fields get the
        // manager's shared long-press, text-change and focus listeners, plus a unit listener when
        // they have a unit spinner; choice fields get only a selection listener.
        for (CalcField field : inputController.getFields())
        {
            if (field.isNumber())
            {
                field.getEditText().setOnLongClickListener(inputController.copyListener);
                field.getEditText().addTextChangedListener(inputController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits())
                {
                    field.getUnitSpinner().setOnItemSelectedListener(inputController.unitSelectedListener);
                }
            }
            else if (field.isChoice())
            {
                field.getChoiceSpinner().setOnItemSelectedListener(inputController.choiceSelectedListener);
            }
        }

        (getActivity().findViewById(R.id.navbar_default_clear_icon)).setOnClickListener(inputController.clearListener);
        // Runs after all fields and listeners are in place, so the manager starts from the
        // complete field set.
        inputController.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());


        // Setup ViewPager
        ToolPagerAdapter pagerAdapter = new ToolPagerAdapter();
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);

        // Every page selection notifies the hosting activity; the cast assumes the view's context
        // is a Calculator and throws otherwise.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });

        // Safe to set here only because rootView is already inflated, since the adapter returns
        // views from it.
        pager.setAdapter(pagerAdapter);

        // Setup WebView
        WebView webview = (WebView) rootView.findViewById(R.id.tool_description_webview);

        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl("file:///android_asset/descriptions/math_analytics_distance2points3d.html");
        // Downloads are not handled in the WebView; the URL goes to whichever app answers an
        // ACTION_VIEW intent for it.
        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a plain-text summary and shares it through the activity: the upper-cased screen
     * title, a blank line, both points, a blank line and the distance. Values are used as typed,
     * so empty fields appear as empty slots such as "A(, , )". Any exception, such as a failed
     * activity cast, ends in a short error toast.
     */
    private void shareResult()
    {
        try {
            ArrayList<String> lines = new ArrayList<>();

            lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");

            String x1 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_x1)).getText().toString();
            String x2 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_x2)).getText().toString();
            String y1 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_y1)).getText().toString();
            String y2 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_y2)).getText().toString();
            String z1 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_z1)).getText().toString();
            String z2 = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_z2)).getText().toString();

            String d = ((EditText) rootView.findViewById(R.id.math_analytics_distance2points3d_d)).getText().toString();

            // Each point is assembled from its own x, y and z fields; for example x1=0, y1=2 and
            // z1=1 give "A(0, 2, 1)".
            lines.add("A(" + x1 + ", " + y1 + ", " + z1 + ")");
            lines.add("B(" + x2 + ", " + y2 + ", " + z2 + ")");
            lines.add("");
            lines.add(getResources().getString(R.string._other_distance) + " (d) = " + d);

            String result = "";

            // Every line, the last one included, ends with a newline.
            for (String line : lines)
            {
                result += line + "\n";
            }

            ((Calculator) getActivity()).shareText(result);
        } catch (Exception error) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serializes this tool as a JSON calculator definition and hands the string to the activity as
     * a new custom calculator. The rows keep the same ids and formulas as the live fields, so the
     * copy links its fields the same way, and text divider rows group the first point, the second
     * point and the result.
     */
    private void duplicateCalculator()
    {
        try
        {
            JSONObject newCalc = new JSONObject();
            JSONArray rows = new JSONArray();

            JSONObject pointA  = new JSONObject();
            // Divider rows have no id or formulas, so no formula can refer to them.
            pointA.put("type", "text");
            pointA.put("content", "First point");
            pointA.put("is_divider", true);
            rows.put(pointA);

            // Rows are ordered x1, y1, z1 while ids follow the live fields, so X1 is A, Y1 is C
            // and Z1 is F; formulas refer to ids, not to row positions.
            JSONObject x1 = new JSONObject();
            x1.put("type", "number");
            x1.put("id", "A");
            x1.put("label", "X1");
            // Coordinates and distance carry an empty units string.
            x1.put("units", "");
            x1.put("formulas", new JSONArray(new String[]{ "B-sqrt(H*H-(D-(C))^2-(G-(F))^2)" }));
            rows.put(x1);

            JSONObject y1 = new JSONObject();
            y1.put("type", "number");
            y1.put("id", "C");
            y1.put("label", "Y1");
            y1.put("units", "");
            y1.put("formulas", new JSONArray(new String[]{ "D-sqrt(H*H-(B-(A))^2-(G-(F))^2)" }));
            rows.put(y1);

            JSONObject z1 = new JSONObject();
            z1.put("type", "number");
            z1.put("id", "F");
            z1.put("label", "Z1");
            z1.put("units", "");
            z1.put("formulas", new JSONArray(new String[]{ "G-sqrt(H*H-(B-(A))^2-(D-(C))^2)" }));
            rows.put(z1);

            JSONObject pointB  = new JSONObject();
            pointB.put("type", "text");
            pointB.put("content", "Second point");
            pointB.put("is_divider", true);
            rows.put(pointB);

            JSONObject x2 = new JSONObject();
            x2.put("type", "number");
            x2.put("id", "B");
            x2.put("label", "X2");
            x2.put("units", "");
            x2.put("formulas", new JSONArray(new String[]{ "A+sqrt(H*H-(D-(C))^2-(G-(F))^2)" }));
            rows.put(x2);

            JSONObject y2 = new JSONObject();
            y2.put("type", "number");
            y2.put("id", "D");
            y2.put("label", "Y2");
            y2.put("units", "");
            y2.put("formulas", new JSONArray(new String[]{ "C+sqrt(H*H-(B-(A))^2-(G-(F))^2)" }));
            rows.put(y2);

            JSONObject z2 = new JSONObject();
            z2.put("type", "number");
            z2.put("id", "G");
            z2.put("label", "Z2");
            z2.put("units", "");
            z2.put("formulas", new JSONArray(new String[]{ "F+sqrt(H*H-(B-(A))^2-(D-(C))^2)" }));
            rows.put(z2);

            JSONObject resultObj  = new JSONObject();
            resultObj.put("type", "text");
            resultObj.put("content", "Result");
            resultObj.put("is_divider", true);
            rows.put(resultObj);

            JSONObject d = new JSONObject();
            d.put("type", "number");
            d.put("id", "H");
            d.put("label", "Distance (d)");
            d.put("units", "");
            d.put("formulas", new JSONArray(new String[]{ "sqrt((B-(A))^2+(D-(C))^2+(G-(F))^2)" }));
            rows.put(d);

            newCalc.put("title", ( (TextView) getActivity().findViewById(R.id.navbar_default_title) ).getText().toString());
            newCalc.put("calculator", rows);
            // Each call draws a fresh random UUID, so duplicating twice yields two definitions
            // with different ids.
            newCalc.put("id", UUID.randomUUID().toString());

            // JSONObject.put throws the checked JSONException, which is caught below along with a
            // failed activity cast and reported as a toast.
            String jsonData = newCalc.toString();
            ((Calculator)getActivity()).addCustomCalculator(jsonData);
        }
        catch (Exception error)
        {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
