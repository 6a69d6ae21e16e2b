/*
 * Builds a circular sector calculator with five linked number fields: radius, arc length, angle,
 * area and perimeter. onCreateView registers each field with a CalcFieldManager, together with
 * formula strings that derive it from the other fields, and attaches that manager's listeners to
 * the inputs. It also wires the share and duplicate buttons and the navbar clear icon, and sets up
 * a two-page ViewPager whose second page loads a bundled HTML description. shareResult reads the
 * same five inputs back as text, and duplicateCalculator writes the same field definitions out as
 * JSON.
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

public class CircleSectorFragment extends Fragment {

    /**
     * Set in onCreateView and read later by the pager adapter and by shareResult, so both only
     * work after the view has been inflated.
     */
    private View rootView;

    // Two tabs: the calculator page and the description page
    class CircleSectorPagerAdapter extends PagerAdapter {

        /**
         * Read when the adapter is constructed, which calls getResources() on the fragment, so the
         * adapter must only be created while the fragment is attached, as it is inside
         * onCreateView.
         */
        private String tabTitles[] = new String[] { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };

        /**
         * Pages are not inflated here; the two views already in the inflated layout are returned
         * as the page objects, and any position other than 0 or 1 throws.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            switch(position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself as its
         * key object.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_circlesector, container, false);

        KeypadController.hideKeypad();

        // The manager is a local variable, so it stays reachable only through the listeners it
        // hands out below.
        CalcFieldManager fm = new CalcFieldManager(rootView.getContext());

        // Each formula refers to the other fields by the ids given here. For example, r = 2 and α
        // = 90 give b = pi*2*90/180 ≈ 3.1416, then area B*A/2 ≈ 3.1416 and perimeter 2*A+B ≈
        // 7.1416.
        fm.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_circlesector_r), new String[]{"(F-B)/2","2*D/B","sqrt(360*D/pi/C)"}));
        fm.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_circlesector_b), new String[]{"F-2*A","2*D/A","pi*A*C/180"}));
        fm.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_circlesector_alfa), new String[]{"180*B/pi/A"}));
        fm.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_circlesector_A), new String[]{"B*A/2"}));
        fm.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_circlesector_P), new String[]{"2*A+B"}));

        // Wire the input listeners of every field
        for(CalcField field : fm.getFields()) {
            // Number fields get copy, input and focus listeners, plus a unit listener if they have
            // units; choice fields only get the spinner listener.
            if(field.isNumber()) {
                field.getEditText().setOnLongClickListener(fm.copyListener);
                field.getEditText().addTextChangedListener(fm.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fm.unitSelectedListener);
                }
            } else
            if(field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fm.choiceSelectedListener);
            }
        }

        // The clear icon belongs to the activity's navbar rather than this layout, and
        // setOnClickListener replaces any earlier listener, so the most recently created tool
        // fragment owns it.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fm.clearListener);

        fm.refresh("");


        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> { shareResult(); });

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> { duplicateCalculator(); });



        // Qualified creation is needed because the adapter is an inner class that uses this
        // fragment's rootView and resources.
        CircleSectorPagerAdapter pagerAdapter = this.new CircleSectorPagerAdapter();
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }

            @Override
            public void onPageSelected(int value) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(pagerAdapter);


        WebView webView = (WebView) rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // JavaScript is turned on for the local description asset, and zooming is allowed by pinch
        // without the on-screen zoom buttons.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/descriptions/math_geometry_circlesector.html");
        // Downloads from the description page are handed to another app
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Each download URL from the description page is passed to whatever app handles
            // ACTION_VIEW for it, instead of being downloaded here.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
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
     * Builds plain text from the navbar title in upper case, then a blank line, then one "name =
     * value unit" line per field, and hands it to the activity. Any failure along the way only
     * shows an error toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> content = new ArrayList<>();

            content.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            content.add("");

            String r = ((EditText) rootView.findViewById(R.id.math_geometry_circlesector_r)).getText().toString();
            // The unit is appended only when the field has text: "2" becomes "r = 2 units", while
            // an empty field becomes just "r = ".
            content.add("r = " + r + (r.equals("") ? "" : " " + "units"));

            String b = ((EditText) rootView.findViewById(R.id.math_geometry_circlesector_b)).getText().toString();
            content.add("b = " + b + (b.equals("") ? "" : " " + "units"));

            String alfa = ((EditText) rootView.findViewById(R.id.math_geometry_circlesector_alfa)).getText().toString();
            content.add("α = " + alfa + (alfa.equals("") ? "" : " " + "°"));

            String A = ((EditText) rootView.findViewById(R.id.math_geometry_circlesector_A)).getText().toString();
            content.add("A = " + A + (A.equals("") ? "" : " " + "units²"));

            String P = ((EditText) rootView.findViewById(R.id.math_geometry_circlesector_P)).getText().toString();
            content.add("P = " + P + (P.equals("") ? "" : " " + "units"));

            StringBuilder text = new StringBuilder();

            for(String s : content) {
                text.append(s).append("\n");
            }

            ((Calculator) getActivity()).shareText(text.toString());
        } catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
         }
    }

    /**
     * Serialises this calculator as a custom calculator definition. The ids, labels, units and
     * formulas must match the addField calls in onCreateView for the copy to behave like the
     * original.
     */
    private void duplicateCalculator() {
        try {
            JSONObject content = new JSONObject();
            JSONArray calculator = new JSONArray();

            JSONObject field1Json = new JSONObject();
            field1Json.put("type", "number");
            field1Json.put("id", "A");
            field1Json.put("label", "Radius (r)");
            field1Json.put("units", "units");
            field1Json.put("formulas", new JSONArray(new String[]{"(F-B)/2","2*D/B","sqrt(360*D/pi/C)"}));
            calculator.put(field1Json);

            JSONObject field2Json = new JSONObject();
            field2Json.put("type", "number");
            field2Json.put("id", "B");
            field2Json.put("label", "Arc length (b)");
            field2Json.put("units", "units");
            field2Json.put("formulas", new JSONArray(new String[]{"F-2*A","2*D/A","pi*A*C/180"}));
            calculator.put(field2Json);

            JSONObject field3Json = new JSONObject();
            field3Json.put("type", "number");
            field3Json.put("id", "C");
            field3Json.put("label", "Angle (α)");
            field3Json.put("units", "°");
            field3Json.put("formulas", new JSONArray(new String[]{"180*B/pi/A"}));
            calculator.put(field3Json);

            JSONObject field4Json = new JSONObject();
            field4Json.put("type", "number");
            field4Json.put("id", "D");
            field4Json.put("label", "Area (A)");
            field4Json.put("units", "units²");
            field4Json.put("formulas", new JSONArray(new String[]{"B*A/2"}));
            calculator.put(field4Json);

            JSONObject field5Json = new JSONObject();
            field5Json.put("type", "number");
            field5Json.put("id", "F");
            field5Json.put("label", "Perimeter (P)");
            field5Json.put("units", "units");
            field5Json.put("formulas", new JSONArray(new String[]{"2*A+B"}));
            calculator.put(field5Json);

            content.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            content.put("calculator", calculator);
            // A fresh random id is generated on each press, so duplicating twice produces two
            // separate definitions with the same title.
            content.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(content.toString());
        } catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
         }
    }

}
