/*
 * Builds a circle segment calculator screen with seven linked number fields: height, chord, arc,
 * radius, angle, area and perimeter. Each field is bound to an id letter and a list of formulas
 * over the other letters, and all of them are registered with a CalcFieldManager that receives
 * their input, copy, focus, unit and clear events. A two-tab ViewPager switches between the field
 * page and a bundled HTML description shown in a WebView. Two buttons read the same fields back
 * out: one shares the current values as text, and the other turns the field definitions into JSON
 * and hands them to the host activity as a new custom calculator. The host activity must be a
 * Calculator, since each of these paths casts to it.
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

public class CircleSegmentFragment extends Fragment
{
    /**
     * Inflated layout, kept because shareResult and the pager adapter run after onCreateView
     * returns and look up the fields and tab pages in it; it is null until onCreateView runs.
     */
    private View rootView;

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        this.rootView = inflater.inflate(R.layout.v4_tool_math_geometry_circlesegment, container, false);
        
        KeypadController.hideKeypad();


        // h, a, b, r, alfa, A, P
        CalcFieldManager fields = new CalcFieldManager(this.rootView.getContext());
        // Ids do not follow the labels: C is h, A is a, B is b, D is r, F is α, G is the area A
        // and H is the perimeter P, and every formula string names fields by these ids. Where a
        // field lists several strings, each is a separate way to derive it from other fields; for
        // example, a comes either from r and α or as P minus b.
        fields.addField(new CalcField("C", (EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_h), new String[]{"D*(1-cosd(F/2))"}));
        fields.addField(new CalcField("A", (EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_a), new String[]{"2*D*sind(F/2)", "H-B"}));
        // The arc formula converts the angle from degrees with F*pi/180, so α = 90 and r = 5 give
        // b = 1.5708 * 5 ≈ 7.85.
        fields.addField(new CalcField("B", (EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_b), new String[]{"F*pi/180*D", "H-A"}));
        // Radius from height and chord: with h = 2 and a = 8 this gives 2/2 + 64/8/2 = 1 + 4 = 5.
        fields.addField(new CalcField("D", (EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_r), new String[]{"C/2+A^2/8/C"}));
        fields.addField(new CalcField("F", (EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_alfa), new String[]{"2*asind(A/2/D)", "2*acosd(1-C/D)"}));
        fields.addField(new CalcField("G", (EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_A), new String[]{"1/2*D^2*(F*pi/180-sind(F))"}));
        fields.addField(new CalcField("H", (EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_P), new String[]{"A+B"}));
        // Only number fields get the copy, input and focus listeners, and they get a unit spinner
        // listener only when they have units; choice fields get just the choice listener, and a
        // field that is neither gets no listener at all.
        for (CalcField field: fields.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fields.copyListener);
                field.getEditText().addTextChangedListener(fields.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fields.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fields.choiceSelectedListener);
            }
        }
        // The clear icon belongs to the activity's navigation bar, not this layout, so it is found
        // through the activity; setting its listener replaces whatever listener a previously shown
        // tool left there.
        this.getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fields.clearListener);
        // Runs only after every field has been added and wired, so the manager already holds the
        // full set.
        fields.refresh("");


        // Share result
        this.rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            shareResult();
        });


        // Duplicate Calculator
        this.rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> {
            duplicateCalculator();
        });


        // ViewPager
        TabPagerAdapter adapter = new TabPagerAdapter();
        ViewPager pager = (ViewPager)this.rootView.findViewById(R.id.tool_viewpager);
        // Each page change is reported to the host activity; the cast assumes the inflated view's
        // context is the Calculator activity and throws ClassCastException otherwise.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float offset, int offsetPixels) {}
            @Override public void onPageScrollStateChanged(int position) {}
            @Override public void onPageSelected(int position) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        pager.setAdapter(adapter);


        // WebView
        WebView webview = (WebView)this.rootView.findViewById(R.id.tool_description_webview);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the description page loaded from the app's assets, and the
        // WebViewClient keeps link navigation inside this WebView instead of handing it to another
        // app.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl("file:///android_asset/descriptions/math_geometry_circlesegment.html");
        // Downloads started from the page are not saved here; the URL is passed to whatever app
        // handles ACTION_VIEW, and startActivity throws if no app does, which is not caught.
        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength)  -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });


        return this.rootView;
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    @Override 
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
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

    /**
     * Builds a plain-text report: the navbar title in upper case, a blank line, then one "symbol =
     * value unit" line per field in the order h, a, b, r, α, A, P. The unit suffix is added only
     * to a non-empty value, so a blank radius gives "r = " while 5 gives "r = 5 units". Every
     * line, the last included, ends in a newline. Any exception, such as getActivity returning
     * null on a detached fragment, only shows an "Error!" toast.
     */
    private void shareResult()
    {
        try {
            ArrayList<String> lines = new ArrayList<String>();
            String line = "";
            lines.add(((TextView)this.getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_h)).getText().toString();
            lines.add("h = " + line + (line.equals("") ? "" : " units"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_a)).getText().toString();
            lines.add("a = " + line + (line.equals("") ? "" : " units"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_b)).getText().toString();
            lines.add("b = " + line + (line.equals("") ? "" : " units"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_r)).getText().toString();
            lines.add("r = " + line + (line.equals("") ? "" : " units"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_alfa)).getText().toString();
            lines.add("α = " + line + (line.equals("") ? "" : " °"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_A)).getText().toString();
            lines.add("A = " + line + (line.equals("") ? "" : " units²"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_circlesegment_P)).getText().toString();
            lines.add("P = " + line + (line.equals("") ? "" : " units"));

            StringBuilder sb = new StringBuilder();
            for (String str: lines) {
                sb.append(str);
                sb.append("\n");
            }
            ((Calculator)this.getActivity()).shareText(sb.toString());
        } catch (Exception ex) {
            Toast.makeText(this.getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the same seven field definitions used in onCreateView into a JSON object with a title,
     * a "calculator" array of fields (type, id, label, units, formulas) and an id, then passes its
     * string to the activity. These ids and formulas are a separate copy of those in onCreateView,
     * so changing one does not change the other. A JSONException or a missing activity ends in the
     * "Error!" toast with nothing added.
     */
    private void duplicateCalculator()
    {
        try {
            JSONObject calc = new JSONObject();
            JSONArray fields = new JSONArray();

            JSONObject field = new JSONObject();
            field.put("type", "number");
            field.put("id", "C");
            field.put("label", "Height (h)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"D*(1-cosd(F/2))"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "A");
            field.put("label", "Chord length (a)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"2*D*sind(F/2)", "H-B"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "B");
            field.put("label", "Arc length (b)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"F*pi/180*D", "H-A"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "D");
            field.put("label", "Radius (r)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"C/2+A^2/8/C"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "F");
            field.put("label", "Angle (α)");
            field.put("units", "°");
            field.put("formulas", new JSONArray(new String[]{"2*asind(A/2/D)", "2*acosd(1-C/D)"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "G");
            field.put("label", "Area (A)");
            field.put("units", "units²");
            field.put("formulas", new JSONArray(new String[]{"1/2*D^2*(F*pi/180-sind(F))"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "H");
            field.put("label", "Perimeter (P)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"A+B"}));
            fields.put(field);

            calc.put("title", ((TextView)this.getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calc.put("calculator", fields);
            // A fresh random UUID on each call keeps every duplicate distinct, even when two
            // copies share the same title.
            calc.put("id", UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(calc.toString());
        } catch (Exception ex) {
            Toast.makeText(this.getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner rather than static because it reads the fragment's resources and rootView; it must be
     * created while the fragment is attached, which holds because onCreateView builds it.
     */
    class TabPagerAdapter extends PagerAdapter
    {
        /**
         * Titles are read once from string resources when the adapter is built, in tab order:
         * calculator first, then description.
         */
        private String[] tabTitles = new String[] {getResources().getString(R.string.settings_calculator),
                                                    getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() 
        {
            return tabTitles.length;
        }

        /**
         * Returns one of the two page views that already exist inside the inflated layout instead
         * of creating and adding a new one; any position other than 0 or 1 throws.
         */
        @Override
        public Object instantiateItem(View container, int position) 
        {
            int pos;
            switch (position) {
                case 0:
                    pos = R.id.tool_viewpager_1;
                    break;
                case 1:
                    pos = R.id.tool_viewpager_2;
                    break;
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
            return rootView.findViewById(pos);
        }

        @Override 
        public boolean isViewFromObject(View view, Object object) 
        {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
            return tabTitles[position];
        }

    }
}
