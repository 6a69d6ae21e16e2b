/*
 * Builds a square calculator from six linked number fields: side, area, perimeter, diagonal,
 * inradius and circumradius. Each field is registered with a CalcFieldManager together with
 * formula strings that compute it from other fields named by their one-letter ids, and the
 * manager's listeners are then attached. A two-page ViewPager splits the layout into the
 * calculator and an HTML description that a WebView loads from the app's assets. The share button
 * turns the six fields' current text into plain lines. The duplicate button restates the same
 * field definitions as JSON and passes them to the activity as a new custom calculator.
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

public class SquareGeometryFragment extends Fragment
{
    /**
     * Set in onCreateView and read by TabPagerAdapter and shareSquareText to find views.
     */
    private View rootView;
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_square, container, false);
        KeypadController.hideKeypad();
        
        final CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());
        
        // Field ids do not follow the view ids: B is view math_geometry_square_A (area), C is _P,
        // D is _d, F is _r and G is _R, and there is no E. With side 3 the formulas give area 9,
        // perimeter 12, diagonal 3√2 ≈ 4.243, inradius 1.5 and circumradius ≈ 2.121. Each of the
        // four formulas for A maps its source back to 3.
        calcFieldManager.addField(new CalcField("A", (EditText)rootView.findViewById(R.id.math_geometry_square_a), new String[] { "sqrt(B)", "C/4", "2*F", "D/sqrt(2)" }));
        calcFieldManager.addField(new CalcField("B", (EditText)rootView.findViewById(R.id.math_geometry_square_A), new String[] { "A*A" }));
        calcFieldManager.addField(new CalcField("C", (EditText)rootView.findViewById(R.id.math_geometry_square_P), new String[] { "4*A" }));
        calcFieldManager.addField(new CalcField("D", (EditText)rootView.findViewById(R.id.math_geometry_square_d), new String[] { "2*G", "A*sqrt(2)" }));
        calcFieldManager.addField(new CalcField("F", (EditText)rootView.findViewById(R.id.math_geometry_square_r), new String[] { "A/2" }));
        calcFieldManager.addField(new CalcField("G", (EditText)rootView.findViewById(R.id.math_geometry_square_R), new String[] { "D/2" }));
        
        // This loop runs after every addField, so each registered field gets its listeners. Number
        // fields get copy, input-watch and focus listeners, plus a unit listener when they have
        // units. Choice fields get only the choice listener.
        for (CalcField field : calcFieldManager.getFields())
        {
            if (field.isNumber())
            {
                field.getEditText().setOnLongClickListener(calcFieldManager.copyListener);
                field.getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) field.getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
            }
            else if (field.isChoice())
            {
                field.getChoiceSpinner().setOnItemSelectedListener(calcFieldManager.choiceSelectedListener);
            }
        }
        
        ((View)getActivity().findViewById(R.id.navbar_default_clear_icon)).setOnClickListener(calcFieldManager.clearListener);
        
        calcFieldManager.refresh("");
        
        // Share Result
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v ->
        {
            shareSquareText();
        });
        
        // Build Calculator
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v ->
        {
            buildCalculatorJson();
        });
        
        // ViewPager
        TabPagerAdapter viewPager = new TabPagerAdapter();
        ((ViewPager)rootView.findViewById(R.id.tool_viewpager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Ignore;
            }
            
            @Override
            public void onPageScrollStateChanged(int position)
            {
                // Ignore;
            }
            
            // Only page selection is reported, to the host Calculator; scroll callbacks do
            // nothing.
            @Override
            public void onPageSelected(int position)
            {
                ((Calculator)rootView.getContext()).onToolPageChanged();
            }
        });
        ((ViewPager)rootView.findViewById(R.id.tool_viewpager)).setAdapter(viewPager);
        
        // WebView
        WebView webView = ((WebView)rootView.findViewById(R.id.tool_description_webview));
        
        // Pinch zoom is enabled but the on-screen zoom buttons are hidden, and JavaScript is
        // enabled for the description page. Setting a WebViewClient keeps link navigation inside
        // this WebView instead of handing it to a browser.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        
        // Load HTML Description
        webView.loadUrl("file:///android_asset/descriptions/math_geometry_square.html");
        
        // Load external links
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
        {
            // Downloads are the only way out of the WebView: their URL goes into an ACTION_VIEW
            // intent so that another app opens it.
            Intent intentUrl = new Intent(Intent.ACTION_VIEW);
            intentUrl.setData(Uri.parse(url));
            startActivity(intentUrl);
        });
        
        return rootView;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
    
    /**
     * Serves pages that already exist inside the inflated layout instead of creating views:
     * position 0 is tool_viewpager_1 and position 1 is tool_viewpager_2.
     */
    class TabPagerAdapter extends PagerAdapter
    {
        /**
         * The titles are read from resources when the adapter is constructed, in onCreateView
         * while the fragment is attached. The array length fixes the page count at two.
         */
        private String tabTitles[] = new String[] { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) };
        
        @Override
        public int getCount()
        {
            return tabTitles.length;
        }
        
        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }
        
        @Override
        public Object instantiateItem(View collection, int position)
        {
            // Returns the existing page view itself as the page key; any position other than 0 or
            // 1 throws.
            switch (position)
            {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }
            
            throw new RuntimeException("Invalid Tab Position");
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Because instantiateItem returns the view as its key, comparing identities matches
            // each page to its view.
            return arg0 == arg1;
        }
    }
    
    private void buildCalculatorJson()
    {
        try
        {
            // Produces { title, calculator, id }, where calculator is an array of six objects with
            // type, id, label, units and formulas. These ids and formulas are written out again
            // rather than read from the addField calls in onCreateView, so a change to one list
            // needs the same change in the other.
            JSONObject jObj = new JSONObject();
            
            JSONArray calculatorField = new JSONArray();
            
            // #1 Numeric - Side Length
            {
                JSONObject objNumeric = new JSONObject();
                
                objNumeric.put("type", "number");
                objNumeric.put("id", "A");
                objNumeric.put("label", "Side (a)");
                objNumeric.put("units", "units");
                
                JSONArray objFormulas = new JSONArray(new String[] { "sqrt(B)", "C/4", "2*F", "D/sqrt(2)" });
                
                objNumeric.put("formulas", objFormulas);
                
                calculatorField.put(objNumeric);
            }
            
            // #2 Numeric - Area
            {
                JSONObject objNumeric = new JSONObject();
                
                objNumeric.put("type", "number");
                objNumeric.put("id", "B");
                objNumeric.put("label", "Area (A)");
                // The area field alone uses the squared unit label; every other field uses
                // "units".
                objNumeric.put("units", "units²");
                
                JSONArray objFormulas = new JSONArray(new String[] { "A*A" });
                
                objNumeric.put("formulas", objFormulas);
                
                calculatorField.put(objNumeric);
            }
            
            // #3 Numeric - Perimeter
            {
                JSONObject objNumeric = new JSONObject();
                
                objNumeric.put("type", "number");
                objNumeric.put("id", "C");
                objNumeric.put("label", "Perimeter (P)");
                objNumeric.put("units", "units");
                
                JSONArray objFormulas = new JSONArray(new String[] { "4*A" });
                
                objNumeric.put("formulas", objFormulas);
                
                calculatorField.put(objNumeric);
            }
            
            // #4 Numeric - Diagonal
            {
                JSONObject objNumeric = new JSONObject();
                
                objNumeric.put("type", "number");
                objNumeric.put("id", "D");
                objNumeric.put("label", "Diagonal (d)");
                objNumeric.put("units", "units");
                
                JSONArray objFormulas = new JSONArray(new String[] { "2*G", "A*sqrt(2)" });
                
                objNumeric.put("formulas", objFormulas);
                
                calculatorField.put(objNumeric);
            }
            
            // #5 Numeric - Inradius
            {
                JSONObject objNumeric = new JSONObject();
                
                objNumeric.put("type", "number");
                objNumeric.put("id", "F");
                objNumeric.put("label", "Inradius (r)");
                objNumeric.put("units", "units");
                
                JSONArray objFormulas = new JSONArray(new String[] { "A/2" });
                
                objNumeric.put("formulas", objFormulas);
                
                calculatorField.put(objNumeric);
            }
            
            // #6 Numeric - Circumradius
            {
                JSONObject objNumeric = new JSONObject();
                
                objNumeric.put("type", "number");
                objNumeric.put("id", "G");
                objNumeric.put("label", "Circumradius (R)");
                objNumeric.put("units", "units");
                
                JSONArray objFormulas = new JSONArray(new String[] { "D/2" });
                
                objNumeric.put("formulas", objFormulas);
                
                calculatorField.put(objNumeric);
            }
            
            // The title is the navbar text as shown; unlike the share text, it is not uppercased.
            jObj.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            jObj.put("calculator", calculatorField);
            jObj.put("id", UUID.randomUUID().toString()); // Assign a new, random ID to the calculator
            
            ((Calculator)getActivity()).addCustomCalculator(jObj.toString());
        }
        catch (Exception e)
        {
            // Any JSON or activity failure, such as a host that is not a Calculator, only shows
            // this toast, and no calculator is added.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void shareSquareText()
    {
        try
        {
            // The lines are the uppercased title, a blank line and one "name = value" line per
            // field, each followed by a newline when joined.
            ArrayList<String> rawText = new ArrayList<String>();
            
            {
                rawText.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
                
                rawText.add("");
            }
            
            {
                // Values are read straight from the views, because calcFieldManager exists only
                // inside onCreateView. The unit suffix is added only to non-empty text, so side 3
                // gives "a = 3 units" and an empty inradius gives "r = ".
                String text = ((EditText)rootView.findViewById(R.id.math_geometry_square_a)).getText().toString();
                rawText.add("a = " + text + (text.equals("") ? "" : " units"));
                
                text = ((EditText)rootView.findViewById(R.id.math_geometry_square_A)).getText().toString();
                // Area alone gets the squared unit suffix.
                rawText.add("A = " + text + (text.equals("") ? "" : " units²"));
                
                text = ((EditText)rootView.findViewById(R.id.math_geometry_square_P)).getText().toString();
                rawText.add("P = " + text + (text.equals("") ? "" : " units"));
                
                text = ((EditText)rootView.findViewById(R.id.math_geometry_square_d)).getText().toString();
                rawText.add("d = " + text + (text.equals("") ? "" : " units"));
                
                text = ((EditText)rootView.findViewById(R.id.math_geometry_square_r)).getText().toString();
                rawText.add("r = " + text + (text.equals("") ? "" : " units"));
                
                text = ((EditText)rootView.findViewById(R.id.math_geometry_square_R)).getText().toString();
                rawText.add("R = " + text + (text.equals("") ? "" : " units"));
            }
            
            StringBuilder shareString = new StringBuilder();
            for(String sharedLine : rawText)
                shareString.append(sharedLine + "\n");
            
            ((Calculator)getActivity()).shareText(shareString.toString());
        }
        catch (Exception e)
        {
            // Any failure, including a missing activity, ends in this toast, and nothing is
            // shared.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
