/*
 * Shows a rectangle calculator whose six linked number fields (sides a and b, area, perimeter,
 * diagonal and circumradius) are registered with a CalcFieldManager. Each field has a one-letter
 * id and a list of formulas written in the other ids. onCreateView wires the fields' listeners, a
 * two-page ViewPager whose pages are views already in the layout, and a WebView that loads a
 * bundled description page. Two buttons read the same fields: shareResult turns their current text
 * into a plain-text summary, and duplicate rebuilds the field definitions as JSON and passes them
 * to the hosting activity as a new custom calculator. The hosting activity is cast to Calculator,
 * so the fragment must be attached to one.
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

public class RectangleToolFragment extends Fragment {

    /**
     * Set in onCreateView so that the pager adapter, the page listener and both button handlers
     * can find views after inflation. None of them runs before onCreateView has set it.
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
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.v4_tool_math_geometry_rectangle, container, false);
        rootView = v;
        
        KeypadController.hideKeypad();
        
        // One manager owns all six fields. The copy, input, unit, choice and clear listeners
        // attached below are the manager's own instances, shared by every field.
        CalcFieldManager field_manager = new CalcFieldManager(rootView.getContext());
        
        // The ids A, B, C, D, F and G match the a, b, area, perimeter, diagonal and circumradius
        // views, as the labels in duplicate confirm. Each array lists alternative formulas. For a
        // = 3 and b = 4 they give C = 12, D = 14, F = sqrt(9+16) = 5 and G = 2.5.
        field_manager.addField(new CalcField("A",(EditText)v.findViewById(R.id.math_geometry_rectangle_a), new String[]{"sqrt(F^2-B^2)","C/B","(D-2*B)/2"}));
        field_manager.addField(new CalcField("B",(EditText)v.findViewById(R.id.math_geometry_rectangle_b), new String[]{"sqrt(F^2-A^2)","C/A","(D-2*A)/2"}));
        field_manager.addField(new CalcField("C",(EditText)v.findViewById(R.id.math_geometry_rectangle_A), new String[]{"A*B"}));
        field_manager.addField(new CalcField("D",(EditText)v.findViewById(R.id.math_geometry_rectangle_P), new String[]{"2*A+2*B"}));
        field_manager.addField(new CalcField("F",(EditText)v.findViewById(R.id.math_geometry_rectangle_d), new String[]{"2*G","sqrt(A^2+B^2)"}));
        field_manager.addField(new CalcField("G",(EditText)v.findViewById(R.id.math_geometry_rectangle_R), new String[]{"F/2"}));
        
        // Number fields get the copy, text-change and focus listeners, and get a unit listener
        // only when they have a unit spinner. Choice fields get only the choice listener.
        for(CalcField e : field_manager.getFields())
        {
            if(e.isNumber())
            {
                e.getEditText().setOnLongClickListener(field_manager.copyListener);
                e.getEditText().addTextChangedListener(field_manager.inputWatcher);
                e.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);    
                
                if(e.hasUnits())
                {
                    e.getUnitSpinner().setOnItemSelectedListener(field_manager.unitSelectedListener);
                }
            }
            else if(e.isChoice())
            {
                e.getChoiceSpinner().setOnItemSelectedListener(field_manager.choiceSelectedListener);
            }
        }
        
        // The clear icon belongs to the activity's nav bar rather than this layout, so it is found
        // through getActivity(). Each new view replaces the icon's listener with this manager's.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(field_manager.clearListener);
        
        field_manager.refresh("");
        
        v.findViewById(R.id.btn_shareresult).setOnClickListener((v_) -> shareResult());
        
        v.findViewById(R.id.btn_duplicate).setOnClickListener((v_) -> duplicate());
        
        // TabAdapter reads string resources in its field initializer, so it can only be built
        // while the fragment is attached, as it is here.
        TabAdapter adapter = new TabAdapter();
        ViewPager viewpager = (ViewPager)v.findViewById(R.id.tool_viewpager);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int i, float f, int i1) {
                //not_used
            }
            @Override
            public void onPageSelected(int i) {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
            
            @Override
            public void onPageScrollStateChanged(int i) {
                //not_used
            }
        });
        viewpager.setAdapter(adapter);
        
        WebView web = (WebView) v.findViewById(R.id.tool_description_webview);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        // Zoom gestures are on with the on-screen zoom buttons hidden, and JavaScript is enabled
        // for the bundled page. Setting a WebViewClient keeps link navigation inside this WebView.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient());
        web.loadUrl("file:///android_asset/descriptions/math_geometry_rectangle.html");
        // The WebView does not fetch downloads itself. The URL goes to whichever app handles
        // ACTION_VIEW for it, and startActivity throws ActivityNotFoundException if no app does.
        web.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> 
        {
           Intent i = new Intent(Intent.ACTION_VIEW);
           i.setData(Uri.parse(url));
           startActivity(i);
        });
        
        return v;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Serves the two pager pages from views that already exist in the inflated layout instead of
     * creating new ones.
     */
    class TabAdapter extends PagerAdapter{
        
        /**
         * The two titles fix the page count at two, and their order matches the positions in
         * instantiateItem.
         */
        private String[] titles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public Object instantiateItem(View container, int position) {
            switch(position)
            {
                case 0:
                {
                    // Returns an existing child of the root view and adds nothing to the
                    // container, so the page views come from the layout file.
                    return rootView.findViewById(R.id.tool_viewpager_1);
                }
                case 1:
                {
                    return rootView.findViewById(R.id.tool_viewpager_2);
                }
                default:
                // Only positions 0 and 1 are valid. getCount returns 2, which keeps the pager
                // inside that range.
                throw new RuntimeException("Invalid Tab Position");
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return container == object;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return titles[pos];
        }
    
    }
    
    /**
     * Builds the share text as the upper-cased tool title, a blank line, then one "name = value
     * units" line per field, in the order a, b, A, P, d, R.
     */
    private void shareResult()
    {
        try
        {
            ArrayList<String> o = new ArrayList<>();
            
            // The title is read from the activity's nav bar, not from this fragment's layout.
            o.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            o.add("");
            
            String a = ((EditText)rootView.findViewById(R.id.math_geometry_rectangle_a)).getText().toString();
            // The unit suffix is added only when the field has text. For example, "3" gives "a = 3
            // units", and an empty field gives "a = ".
            o.add("a = "+a+(a.equals("")?"":" units"));
            
            String b = ((EditText)rootView.findViewById(R.id.math_geometry_rectangle_b)).getText().toString();
            o.add("b = "+b+(b.equals("")?"":" units"));
            
            String A = ((EditText)rootView.findViewById(R.id.math_geometry_rectangle_A)).getText().toString();
            // Area is the only line that takes the squared unit.
            o.add("A = "+A+(A.equals("")?"":" units\u00B2"));
            
            String P = ((EditText)rootView.findViewById(R.id.math_geometry_rectangle_P)).getText().toString();
            o.add("P = "+P+(P.equals("")?"":" units"));
            
            String d = ((EditText)rootView.findViewById(R.id.math_geometry_rectangle_d)).getText().toString();
            o.add("d = "+d+(d.equals("")?"":" units"));
            
            String r = ((EditText)rootView.findViewById(R.id.math_geometry_rectangle_R)).getText().toString();
            o.add("R = "+r+(r.equals("")?"":" units"));
            
            StringBuilder builder = new StringBuilder();
            // Every line, including the last one, ends with a newline.
            for(String s : o) {
                builder.append(s).append("\n");
            }
            
            ((Calculator)getActivity()).shareText(builder.toString());
        }
        catch(Exception e)
        {
            // Any failure, such as a failed cast or a missing view, shows a short toast instead of
            // crashing.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Serializes this tool as a JSON definition with a title, a "calculator" array of six number
     * fields and a random id, then passes the string to the host's addCustomCalculator.
     */
    private void duplicate()
    {
        try
        {
            JSONObject result = new JSONObject();
            
            JSONArray calculator = new JSONArray();
            
            JSONObject a = new JSONObject();
            a.put("type","number");
            a.put("id","A");
            a.put("label","Length (a)");
            a.put("units","units");
            // These formula lists repeat the ones registered in onCreateView. Change both sets
            // together if the copy is to compute like this tool.
            a.put("formulas",new JSONArray(new String[]{"sqrt(F^2-B^2)","C/B","(D-2*B)/2"}));
            calculator.put(a);
            
            JSONObject b = new JSONObject();
            b.put("type","number");
            b.put("id","B");
            b.put("label","Width (b)");
            b.put("units","units");
            b.put("formulas",new JSONArray(new String[]{"sqrt(F^2-A^2)","C/A","(D-2*A)/2"}));
            calculator.put(b);
            
            JSONObject c = new JSONObject();
            c.put("type","number");
            c.put("id","C");
            c.put("label","Area (A)");
            c.put("units","units\u00B2");
            c.put("formulas",new JSONArray(new String[]{"A*B"}));
            calculator.put(c);
            
            JSONObject d = new JSONObject();
            d.put("type","number");
            d.put("id","D");
            d.put("label","Perimeter (P)");
            d.put("units","units");
            d.put("formulas",new JSONArray(new String[]{"2*A+2*B"}));
            calculator.put(d);
            
            JSONObject f = new JSONObject();
            f.put("type","number");
            f.put("id","F");
            f.put("label","Diagonal (d)");
            f.put("units","units");
            f.put("formulas",new JSONArray(new String[]{"2*G","sqrt(A^2+B^2)"}));
            calculator.put(f);
            
            JSONObject g = new JSONObject();
            g.put("type","number");
            g.put("id","G");
            g.put("label","Circumradius (R)");
            g.put("units","units");
            g.put("formulas",new JSONArray(new String[]{"F/2"}));
            calculator.put(g);
            
            result.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            result.put("calculator", calculator);
            // A fresh random UUID is used on each call, so repeated duplicates carry different
            // ids.
            result.put("id", UUID.randomUUID().toString());
            
            ((Calculator)getActivity()).addCustomCalculator(result.toString());
        }
        catch(Exception e)
        {
            // Any JSON or cast failure ends in the same generic toast and adds no calculator.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
    
}
