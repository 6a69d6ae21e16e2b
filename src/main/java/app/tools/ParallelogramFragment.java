/*
 * Builds a parallelogram calculator with seven number fields: sides a and b, height ha, area,
 * perimeter and the two angles. Each field is tied to formula strings written over the other
 * fields' id letters, and all of them are registered with one CalcFieldManager, which also
 * receives the activity's clear icon. The view holds a two-page ViewPager, one page with the
 * calculator and one with a WebView showing a bundled HTML description. Two buttons act on the
 * current values: one builds a text summary for the hosting Calculator activity to share, the
 * other rebuilds the same field set as JSON and registers it as a new custom calculator.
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

public class ParallelogramFragment extends Fragment {
    /**
     * Kept from onCreateView so the tab adapter and both button handlers can look up child views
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_parallelogram, container, false);
        
        KeypadController.hideKeypad();
        
        // Only a local, but it stays reachable through the listeners handed to the fields and the
        // clear icon below.
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        // Each field gets an id letter and a list of formulas over other ids that can produce its
        // value. With a = 4 and ha = 3, D = A*C gives an area of 12, and D/C turns that area back
        // into a = 4. The ids skip E. A renamed id must be changed in every formula string that
        // uses it, here and in duplicateResult.
        fieldManager.addField(new CalcField("A", (EditText)rootView.findViewById(R.id.math_geometry_parallelogram_a), new String[]{"(F-2*B)/2", "D/B/sind(H)", "D/B/sind(G)", "D/C"}));
        fieldManager.addField(new CalcField("B", (EditText)rootView.findViewById(R.id.math_geometry_parallelogram_b), new String[]{"(F-2*A)/2", "C/sind(G)", "C/sind(H)", "D/A/sind(H)", "D/A/sind(G)"}));
        fieldManager.addField(new CalcField("C", (EditText)rootView.findViewById(R.id.math_geometry_parallelogram_ha), new String[]{"B*sind(H)", "B*sind(G)", "D/A"}));
        fieldManager.addField(new CalcField("D", (EditText)rootView.findViewById(R.id.math_geometry_parallelogram_A), new String[]{"A*C"}));
        // With a = 4 and b = 5, the perimeter is 2*(4+5) = 18. A's first formula (F-2*B)/2 inverts
        // this: (18-10)/2 = 4.
        fieldManager.addField(new CalcField("F", (EditText)rootView.findViewById(R.id.math_geometry_parallelogram_P), new String[]{"2*(A+B)"}));
        // The formulas 180-H and 180-G tie the two angles as supplementary, so 60 in one pairs
        // with 120 in the other.
        fieldManager.addField(new CalcField("G", (EditText)rootView.findViewById(R.id.math_geometry_parallelogram_alfa), new String[]{"180-H", "asind(C/B)"}));
        fieldManager.addField(new CalcField("H", (EditText)rootView.findViewById(R.id.math_geometry_parallelogram_beta), new String[]{"180-G"}));
        
        for (CalcField field: fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                
            }
            else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        
        // The clear icon lives in the activity's navbar, not this layout, so setting its click
        // listener here replaces whatever listener was on it before.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        
        fieldManager.refresh("");
        
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(shareListener-> shareResult() );
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(ob -> duplicateResult());
        
        
        // TABS
        TabAdapter adapter = new TabAdapter();
        
        ViewPager viewpager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
        // Scroll callbacks are empty. On each page selection, the view's context is cast to
        // Calculator and the activity is told the tool page changed.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) { }
            
            @Override
            public void onPageScrollStateChanged(int state) { }
            
            @Override
            public void onPageSelected(int pos) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewpager.setAdapter(adapter);
        
        
        // DESCRIPTION
        WebView descrWebView = ((WebView)rootView.findViewById(R.id.tool_description_webview));
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        descrWebView.getSettings().setBuiltInZoomControls(true);
        descrWebView.getSettings().setDisplayZoomControls(false);
        descrWebView.getSettings().setJavaScriptEnabled(true);
        descrWebView.setWebChromeClient(new WebChromeClient());
        // Setting a plain WebViewClient makes links in the description load inside this WebView
        // instead of being handed to another app.
        descrWebView.setWebViewClient(new WebViewClient());
        descrWebView.loadUrl("file:///android_asset/descriptions/math_geometry_parallelogram.html");
        // The WebView does not handle downloads itself; the URL goes to an ACTION_VIEW intent so
        // another app can open it.
        descrWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });
        
        
        return rootView;
    }
    
    /**
     * Serves two pages that already exist in the inflated layout instead of creating views.
     * instantiateItem returns the child view itself, so isViewFromObject can compare by identity.
     */
    class TabAdapter extends PagerAdapter {
        /**
         * Resolved when the adapter is constructed inside onCreateView, while the fragment is
         * attached and getResources() works.
         */
        private String[] titles = new String[] {
                getResources().getString(R.string.settings_calculator ) ,
                getResources().getString(R.string.progcalc_description )
        };
        
        @Override
        public int getCount() {
            return titles.length;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        
        @Override
        public Object instantiateItem(View collection, int position) {
            switch (position){
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }
            
            // Reached for any position other than 0 or 1. getCount limits ViewPager to that range
            // only while titles keeps exactly two entries.
            throw new RuntimeException("Invalid Tab Position");
        }
        
    }
    
    /**
     * Starts with the upper-cased navbar title and a blank line, then adds one line per field in a
     * fixed order. An empty field shows as "a = " with no unit suffix; a filled one reads, for
     * example, "A = 12 units²". Every line, the last included, ends with a newline. Any exception,
     * such as a host activity that is not a Calculator, ends in an "Error!" toast instead of
     * sharing.
     */
    private void shareResult() {
        try{
            ArrayList<String> result = new ArrayList<>();
            
            result.add( ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase() );
            result.add( "" );
            
            String value;
            value = ((EditText) rootView.findViewById(R.id.math_geometry_parallelogram_a)).getText().toString();
            result.add("a = " + value + (value.equals("") ? "" : " units" ));
            
            value = ((EditText) rootView.findViewById(R.id.math_geometry_parallelogram_b)).getText().toString();
            result.add("b = " + value + (value.equals("") ? "" : " units" ));
            
            value = ((EditText) rootView.findViewById(R.id.math_geometry_parallelogram_ha)).getText().toString();
            result.add("ha = " + value + (value.equals("") ? "" : " units" ));
            
            value = ((EditText) rootView.findViewById(R.id.math_geometry_parallelogram_A)).getText().toString();
            result.add("A = " + value + (value.equals("") ? "" : " units\u00b2" ));
            
            value = ((EditText) rootView.findViewById(R.id.math_geometry_parallelogram_P)).getText().toString();
            result.add("P = " + value + (value.equals("") ? "" : " units" ));
            
            value = ((EditText) rootView.findViewById(R.id.math_geometry_parallelogram_alfa)).getText().toString();
            result.add("\u03B1 = " + value + (value.equals("") ? "" : " \u00B0" ));
            
            value = ((EditText) rootView.findViewById(R.id.math_geometry_parallelogram_beta)).getText().toString();
            result.add("\u03B2 = " + value +(value.equals("") ? "" : " \u00B0" ));
            
            // Build result text
            StringBuilder text = new StringBuilder();
            for (String line: result)
                text.append(line).append("\n");
            
            ( (Calculator) getActivity() ).shareText(text.toString());
            
        }
        catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }
    
    
    /**
     * Serialises the same seven fields as onCreateView, each with type, id, label, units and
     * formulas, into a "calculator" array. That array sits beside the current navbar title and a
     * random UUID, so each duplicate gets a distinct id. The ids and formulas are copied by hand
     * and must change together with the CalcField definitions, or the copy will compute
     * differently. Any failure shows the "Error!" toast.
     */
    private void duplicateResult() {
        try {
            JSONObject customTool = new JSONObject();
            
            JSONArray fields = new JSONArray();
            
            // Side a
            JSONObject a = new JSONObject();
        
                a.put("type", "number");
                a.put("id", "A");
                a.put("label", "Base length (a)");
                a.put("units", "units");
                a.put("formulas", new JSONArray(new String[]{"(F-2*B)/2", "D/B/sind(H)", "D/B/sind(G)", "D/C"} ));
        
            fields.put(a);
            
            // Side b
            JSONObject b = new JSONObject();
        
                b.put("type", "number");
                b.put("id", "B");
                b.put("label", "Side length (b)");
                b.put("units", "units");
                b.put("formulas", new JSONArray(new String[]{"(F-2*A)/2", "C/sind(G)", "C/sind(H)", "D/A/sind(H)", "D/A/sind(G)"} ));
        
            fields.put(b);
            
            // Height
            JSONObject h = new JSONObject();
        
                h.put("type", "number");
                h.put("id", "C");
                h.put("label", "Height (ha)");
                h.put("units", "units");
                h.put("formulas", new JSONArray(new String[]{"B*sind(H)", "B*sind(G)", "D/A"} ));
        
            fields.put(h);
            
            // Area (A)
            JSONObject area = new JSONObject();
        
                area.put("type", "number");
                area.put("id", "D");
                area.put("label", "Area (A)");
                area.put("units", "units\u00B2");
                area.put("formulas", new JSONArray(new String[]{"A*C"} ));
        
            fields.put(area);
            
            // Perimeter (P)
            JSONObject perimeter = new JSONObject();
        
                perimeter.put("type", "number");
                perimeter.put("id", "F");
                perimeter.put("label", "Perimeter (P)");
                perimeter.put("units", "units");
                perimeter.put("formulas", new JSONArray(new String[]{"2*(A+B)"} ));
        
            fields.put(perimeter);
            
            // angle alpha
            JSONObject alpha = new JSONObject();
        
                alpha.put("type", "number");
                alpha.put("id", "G");
                alpha.put("label", "Smaller angle (\u03B1)");
                alpha.put("units", "\u00B0");
                alpha.put("formulas", new JSONArray(new String[]{"180-H", "asind(C/B)"} ));
        
            fields.put(alpha);
            
            // angle beta
            JSONObject beta = new JSONObject();
        
                beta.put("type", "number");
                beta.put("id", "H");
                beta.put("label", "Larger angle (\u03B2)");
                beta.put("units", "\u00B0");
                beta.put("formulas", new JSONArray(new String[]{"180-G"} ));
        
            fields.put(beta);
            
            // build the tool
            customTool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            customTool.put("calculator", fields );
            customTool.put("id", UUID.randomUUID().toString());
            
            String jsonStr = customTool.toString();
            
            ((Calculator) getActivity()).addCustomCalculator(  jsonStr  );
        }
        catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }
    
    
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
}
