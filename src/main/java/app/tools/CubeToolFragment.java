/*
 * Shows a cube calculator whose six number fields (side, space diagonal, inradius, circumradius,
 * surface area, volume) are linked by formula strings registered with a CalcFieldManager, which
 * also receives each field's text, long-click, unit and focus listeners. onCreateView inflates the
 * layout, builds the fields and wires the host activity's clear icon. It then sets up a two-page
 * ViewPager whose second page holds a WebView showing a bundled description. The share button
 * turns the current field texts into plain lines of text, and the duplicate button rebuilds the
 * same field definitions as JSON for a new custom calculator. Both buttons go through the host
 * Calculator activity and report any failure with a short toast.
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

public class CubeToolFragment extends Fragment {

    /**
     * Set only in onCreateView and kept so the pager adapter and the share handler can find views
     * after that method returns.
     */
    private View rootView;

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

        // Inflated without attaching to container; the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_cube, container, false);

        KeypadController.hideKeypad();

        // Each field pairs a one-letter id with a view and a list of expressions written in other
        // fields' ids. The letters, not the view names, are what formulas refer to: B lives in
        // cube_d, D in cube_R, F in cube_A and G in cube_V. For side a = 2 the formulas give B =
        // 2*sqrt(3) ≈ 3.464, C = 1, D ≈ 1.732, F = 24 and G = 8, and each expression listed under
        // A turns one of those back into 2.
        final CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        fieldManager.addField(new CalcField(
                "A",
                rootView.findViewById(R.id.math_geometry_cube_a),
                new String[]{"2*C", "B/sqrt(3)", "2*D/sqrt(3)", "sqrt(F/6)", "G^(1/3)"}
        ));
        fieldManager.addField(new CalcField(
                "B",
                rootView.findViewById(R.id.math_geometry_cube_d),
                new String[]{"A*sqrt(3)"}
        ));
        fieldManager.addField(new CalcField(
                "C",
                rootView.findViewById(R.id.math_geometry_cube_r),
                new String[]{"A/2"}
        ));
        fieldManager.addField(new CalcField(
                "D",
                rootView.findViewById(R.id.math_geometry_cube_R),
                new String[]{"B/2"}
        ));
        fieldManager.addField(new CalcField(
                "F",
                rootView.findViewById(R.id.math_geometry_cube_A),
                new String[]{"6*A*A"}
        ));
        fieldManager.addField(new CalcField(
                "G",
                rootView.findViewById(R.id.math_geometry_cube_V),
                new String[]{"A*A*A"}
        ));

        // Only number fields get the copy, input and focus listeners, and they get a unit spinner
        // listener only when they have units; choice fields get just the choice listener.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        // The clear icon belongs to the activity's navbar rather than rootView, so it is looked up
        // through getActivity(). Setting the listener replaces any one bound earlier, so the last
        // tool view created decides what clearing does.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        fieldManager.refresh("");

        // Both buttons sit inside rootView; their handlers catch every exception themselves and
        // show a toast.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View v) -> {
            shareResult();
        });
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View v) -> {
            duplicateTool();
        });

        TabsAdapter pagerAdapter = new TabsAdapter();
        ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
        // On each page change the host is told through onToolPageChanged. The cast assumes the
        // inflater's context is the Calculator activity and throws ClassCastException otherwise.
        // The scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        viewPager.setAdapter(pagerAdapter);

        WebView descriptionWebView = rootView.findViewById(R.id.tool_description_webview);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.setWebChromeClient(new WebChromeClient());
        descriptionWebView.setWebViewClient(new WebViewClient());
        descriptionWebView.loadUrl("file:///android_asset/descriptions/math_geometry_cube.html");
        // A download started from the page is not fetched here; its URL is handed to a VIEW intent
        // for whatever app handles it.
        descriptionWebView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Serves the two pages from views already inflated in rootView instead of creating new ones;
     * nothing is added to the container, so both page views must already sit inside the layout's
     * pager.
     */
    class TabsAdapter extends PagerAdapter {
        /**
         * getResources() needs the fragment attached, so the adapter can only be built while it
         * is, as in onCreateView. The array length of 2 is the page count.
         */
        private String[] tabTitles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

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
            View page;
            switch (position) {
                case 0:
                    page = rootView.findViewById(R.id.tool_viewpager_1);
                    break;
                case 1:
                    page = rootView.findViewById(R.id.tool_viewpager_2);
                    break;
                // getCount() returns 2, so the pager only asks for positions 0 and 1.
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }

    /**
     * Builds one line per field in the order a, d, A, V, r, R under the upper-cased navbar title
     * and a blank line. A unit suffix is added only when the text is non-empty, so a = "2" gives
     * "a = 2 units" and an empty field gives "a = ". Every line, the last included, ends in a
     * newline.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();
            result.add(((TextView) (getActivity().findViewById(R.id.navbar_default_title))).getText().toString().toUpperCase());
            result.add("");
            String a = ((EditText) rootView.findViewById(R.id.math_geometry_cube_a)).getText().toString();
            result.add("a = " + a + (a.equals("") ? "" : " units"));
            String d = ((EditText) rootView.findViewById(R.id.math_geometry_cube_d)).getText().toString();
            result.add("d = " + d + (d.equals("") ? "" : " units"));
            String A = ((EditText) rootView.findViewById(R.id.math_geometry_cube_A)).getText().toString();
            result.add("A = " + A + (A.equals("") ? "" : " units²"));
            String V = ((EditText) rootView.findViewById(R.id.math_geometry_cube_V)).getText().toString();
            result.add("V = " + V + (V.equals("") ? "" : " units³"));
            String r = ((EditText) rootView.findViewById(R.id.math_geometry_cube_r)).getText().toString();
            result.add("r = " + r + (r.equals("") ? "" : " units"));
            String circumradius = ((EditText) rootView.findViewById(R.id.math_geometry_cube_R)).getText().toString();
            result.add("R = " + circumradius + (circumradius.equals("") ? "" : " units"));
            StringBuilder strBuilder = new StringBuilder();
            for (String line : result) {
                strBuilder.append(line);
                strBuilder.append("\n");
            }
            ((Calculator) getActivity()).shareText(strBuilder.toString());
        } catch (Exception e) {
            // Any exception, such as a host that is not a Calculator or a view that is not found,
            // ends here and nothing is shared.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds {title, calculator, id} JSON where calculator lists the six fields, each with type,
     * id, label, units and formulas, in the order A, B, F, G, C, D. The ids and formulas must
     * match the addField calls for the copy to compute as this tool does. The JSON string is
     * handed to the host's addCustomCalculator.
     */
    private void duplicateTool() {
        try {
            JSONObject tool = new JSONObject();
            JSONArray calculator = new JSONArray();
            JSONObject field;
            JSONArray formulas;

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "A");
            field.put("label", "Side (a)");
            field.put("units", "units");
            formulas = new JSONArray();
            formulas.put("2*C");
            formulas.put("B/sqrt(3)");
            formulas.put("2*D/sqrt(3)");
            formulas.put("sqrt(F/6)");
            formulas.put("G^(1/3)");
            field.put("formulas", formulas);
            calculator.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "B");
            field.put("label", "Diagonal (d)");
            field.put("units", "units");
            formulas = new JSONArray();
            formulas.put("A*sqrt(3)");
            field.put("formulas", formulas);
            calculator.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "F");
            field.put("label", "Area (A)");
            field.put("units", "units²");
            formulas = new JSONArray();
            formulas.put("6*A*A");
            field.put("formulas", formulas);
            calculator.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "G");
            field.put("label", "Volume (V)");
            field.put("units", "units³");
            formulas = new JSONArray();
            formulas.put("A*A*A");
            field.put("formulas", formulas);
            calculator.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "C");
            field.put("label", "Inradius (r)");
            field.put("units", "units");
            formulas = new JSONArray();
            formulas.put("A/2");
            field.put("formulas", formulas);
            calculator.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "D");
            field.put("label", "Circumradius (R)");
            field.put("units", "units");
            formulas = new JSONArray();
            formulas.put("B/2");
            field.put("formulas", formulas);
            calculator.put(field);

            // The title is the navbar text as shown, not upper-cased as in the share text.
            tool.put("title", ((TextView) (getActivity().findViewById(R.id.navbar_default_title))).getText().toString());
            tool.put("calculator", calculator);
            // A fresh random UUID on every call, so duplicating twice gives two calculators with
            // different ids.
            tool.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(tool.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
