/*
 * Presents a circle calculator with eight linked number fields: center M, a point P on the
 * circumference, radius, diameter, area and circumference. Each field gets a formula written over
 * the others and is handed to a CalcFieldManager, which owns the watchers and recalculation.
 * onCreateView builds that field set and wires the listeners, two tabs and a local HTML
 * description. The share and duplicate buttons then read the resulting view state.
 * duplicateCalculator writes the same ids and formulas as JSON, so the two definitions must change
 * together.
 */
package app.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class CircleEquationFragment extends Fragment {

    /**
     * Set only by onCreateView; shareResult and TabAdapter look their views up in it, so both
     * depend on onCreateView having run first.
     */
    private View rootView;

    /**
     * Serialises this tool as a custom calculator definition and passes it as a string to the
     * Calculator activity. The JSON holds the current navbar title, a random UUID and a
     * "calculator" array of text dividers and number items. Any failure, including an activity
     * that is not a Calculator, ends in the short "Error!" toast.
     */
    private void duplicateCalculator() {
        try {
            JSONObject newCalculator = new JSONObject();
            
            JSONArray  pageData  = new JSONArray();

            // Divider rows carry display text only, with no id or formulas, so the number items
            // are the only things the formulas can reference.
            JSONObject nonNumericItemType = new JSONObject();
            nonNumericItemType.put("type",  "text");
            nonNumericItemType.put("content", "Center coordinates");
            nonNumericItemType.put("is_divider", true);
            pageData.put(nonNumericItemType);

            JSONObject item_a = new JSONObject();
            item_a.put("type",  "number");
            item_a.put("id",    "A");
            item_a.put("label", "X1");
            item_a.put("units", "");
            // Same formula as field A in onCreateView. It always takes the plus root: with B=3,
            // C=0, D=4 and F=5 it gives 3+sqrt(25-16)=6.
            item_a.put("formulas", new JSONArray(new String[] {
                "B+sqrt(F*F-(C-(D))^2)"
            }));
            pageData.put(item_a);

            JSONObject item_c = new JSONObject();
            item_c.put("type",  "number");
            item_c.put("id",    "C");
            item_c.put("label", "Y1");
            item_c.put("units", "");
            item_c.put("formulas", new JSONArray(new String[] {
                "D+sqrt(F*F-(A-(B))^2)"
            }));
            pageData.put(item_c);

            nonNumericItemType = new JSONObject();
            nonNumericItemType.put("type",  "text");
            nonNumericItemType.put("content", "Point on circumference");
            nonNumericItemType.put("is_divider", true);
            pageData.put(nonNumericItemType);

            JSONObject item_b = new JSONObject();
            item_b.put("type",  "number");
            item_b.put("id",    "B");
            item_b.put("label", "X2");
            item_b.put("units", "");
            // Mirrors A's formula with the minus root: with A=0, C=0, D=4 and F=5 it gives 0-3=-3.
            item_b.put("formulas", new JSONArray(new String[] {
                "A-sqrt(F*F-(C-(D))^2)"
            }));
            pageData.put(item_b);

            JSONObject item_d = new JSONObject();
            item_d.put("type",  "number");
            item_d.put("id",    "D");
            item_d.put("label", "Y2");
            item_d.put("units", "");
            item_d.put("formulas", new JSONArray(new String[] {
                "C-sqrt(F*F-(A-(B))^2)"
            }));
            pageData.put(item_d);

            nonNumericItemType = new JSONObject();
            nonNumericItemType.put("type",  "text");
            nonNumericItemType.put("content", "Result");
            nonNumericItemType.put("is_divider", true);
            pageData.put(nonNumericItemType);

            JSONObject item_f = new JSONObject();
            item_f.put("type",  "number");
            item_f.put("id",    "F");
            item_f.put("label", "Radius (r)");
            item_f.put("units", "");
            // Radius is the distance from M to P: for M(0,0) and P(3,4) it is sqrt(9+16)=5.
            item_f.put("formulas", new JSONArray(new String[] {
                "abs(sqrt((A-(B))^2+(C-(D))^2))"
            }));
            pageData.put(item_f);

            JSONObject item_g = new JSONObject();
            item_g.put("type",  "number");
            item_g.put("id",    "G");
            item_g.put("label", "Diameter (d)");
            item_g.put("units", "");
            item_g.put("formulas", new JSONArray(new String[] {
                "2*F"
            }));
            // Diameter, area and circumference are flagged disabled. For r=5 their formulas give
            // 10, 25*pi≈78.54 and 10*pi≈31.42.
            item_g.put("is_disabled", true);
            pageData.put(item_g);

            JSONObject item_h = new JSONObject();
            item_h.put("type",  "number");
            item_h.put("id",    "H");
            item_h.put("label", "Area (A)");
            item_h.put("units", "");
            item_h.put("formulas", new JSONArray(new String[] {
                "pi*F*F"
            }));
            item_h.put("is_disabled", true);
            pageData.put(item_h);

            JSONObject item_i = new JSONObject();
            item_i.put("type",  "number");
            item_i.put("id",    "I");
            item_i.put("label", "Circumference (c)");
            item_i.put("units", "");
            item_i.put("formulas", new JSONArray(new String[] {
                "2*pi*F"
            }));
            item_i.put("is_disabled", true);
            pageData.put(item_i);

            // The title is whatever the activity's navbar currently shows, not a fixed string.
            newCalculator.put("title",   ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            newCalculator.put("calculator", pageData);
            newCalculator.put("id",      UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(newCalculator.toString());
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain-text summary from the raw field text and hands it to the activity's
     * shareText. Each line, the last included, ends with "\n". If X1, Y1, X2 and Y2 hold 0, 0, 3
     * and 4, the body reads "M(0, 0)" and "P(3, 4)", then a blank line, then the labelled radius,
     * diameter, area and circumference values. An empty field is written as nothing after " = ".
     */
    private void shareResult() {
        try {
            ArrayList<String> resultText = new ArrayList<String>();

            // The title comes first in upper case, followed by an empty line that separates it
            // from the coordinates.
            resultText.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultText.add("");

            String strX1 = ((EditText)rootView.findViewById(R.id.math_analytics_circleequation_x1)).getText().toString();
            String strX2 = ((EditText)rootView.findViewById(R.id.math_analytics_circleequation_x2)).getText().toString();
            String strY1 = ((EditText)rootView.findViewById(R.id.math_analytics_circleequation_y1)).getText().toString();
            String strY2 = ((EditText)rootView.findViewById(R.id.math_analytics_circleequation_y2)).getText().toString();
            String strR  = ((EditText)rootView.findViewById(R.id.math_analytics_circleequation_r)).getText().toString();
            String strD  = ((EditText)rootView.findViewById(R.id.math_analytics_circleequation_d)).getText().toString();
            String strA  = ((EditText)rootView.findViewById(R.id.math_analytics_circleequation_A)).getText().toString();
            String strC  = ((EditText)rootView.findViewById(R.id.math_analytics_circleequation_c)).getText().toString();

            resultText.add("M("+ strX1 +", "+ strY1 +")");
            resultText.add("P("+ strX2 +", "+ strY2 +")");
            resultText.add("");
            resultText.add(getResources().getString(R.string._other_radius) +" (r) = "+ strR);
            resultText.add(getResources().getString(R.string.contdesc_diameter) +" (d) = "+ strD);
            resultText.add(getResources().getString(R.string._geometry_area) +" (A) = "+ strA);
            resultText.add(getResources().getString(R.string._geometry_circumference) +" (C) = "+ strC);

            StringBuilder finalText = new StringBuilder();
            for (String line : resultText) {
                finalText.append(line).append("\n");
            }
            
            ((Calculator) getActivity()).shareText(finalText.toString());
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, 
	@Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.v4_tool_math_analytics_circleequation, container, false);

        KeypadController.hideKeypad();

        // Each CalcField pairs a one-letter variable with its EditText and a formula for deriving
        // it. These letters and formulas match what duplicateCalculator writes, and the formulas
        // reference one another by those letters.
        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());

        calcFieldManager.addField(new CalcField("A", (EditText)rootView.findViewById(R.id.math_analytics_circleequation_x1), new String[] {
            "B+sqrt(F*F-(C-(D))^2)"
        }));
        calcFieldManager.addField(new CalcField("B", (EditText)rootView.findViewById(R.id.math_analytics_circleequation_x2), new String[] {
            "A-sqrt(F*F-(C-(D))^2)"
        }));
        calcFieldManager.addField(new CalcField("C", (EditText)rootView.findViewById(R.id.math_analytics_circleequation_y1), new String[] {
            "D+sqrt(F*F-(A-(B))^2)"
        }));
        calcFieldManager.addField(new CalcField("D", (EditText)rootView.findViewById(R.id.math_analytics_circleequation_y2), new String[] {
            "C-sqrt(F*F-(A-(B))^2)"
        }));
        calcFieldManager.addField(new CalcField("F", (EditText)rootView.findViewById(R.id.math_analytics_circleequation_r), new String[] {
            "abs(sqrt((A-(B))^2+(C-(D))^2))"
        }));
        calcFieldManager.addField(new CalcField("G", (EditText)rootView.findViewById(R.id.math_analytics_circleequation_d), new String[] {
            "2*F"
        }));
        calcFieldManager.addField(new CalcField("H", (EditText)rootView.findViewById(R.id.math_analytics_circleequation_A), new String[] {
            "pi*F*F"
        }));
        calcFieldManager.addField(new CalcField("I", (EditText)rootView.findViewById(R.id.math_analytics_circleequation_c), new String[] {
            "2*pi*F"
        }));

        // Wiring depends on the field kind. Number fields get copy on long press, the shared input
        // watcher and the keypad focus listener, plus the unit listener only when they have units.
        // Choice fields get the choice listener.
        for (CalcField field : calcFieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(calcFieldManager.copyListener);
                field.getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(calcFieldManager.choiceSelectedListener);
            }
        }
        
        // The clear icon lives in the activity's navbar rather than in rootView. Each new view
        // creation therefore reassigns it to this fragment's manager, replacing any earlier
        // listener.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcFieldManager.clearListener);

        // Called only after every field is registered and wired.
        calcFieldManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v) -> {
            shareResult();
        });

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((v) -> {
            duplicateCalculator();
        });

        TabAdapter ta = new TabAdapter();
        ViewPager vp = rootView.findViewById(R.id.tool_viewpager);
        // Only page selection matters: each tab switch notifies the Calculator activity. The cast
        // needs the root view's context to be that activity.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        
            @Override
            public void onPageScrollStateChanged(int position) {}
        
            @Override
            public void onPageSelected(int state) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        vp.setAdapter(ta);
       
        // Description tab: pinch zoom without on-screen zoom buttons, JavaScript on, and a bundled
        // asset page. The plain WebViewClient keeps link navigation inside the view.
        WebView numericResultDesc = (WebView) rootView.findViewById(R.id.tool_description_webview);
        numericResultDesc.getSettings().setBuiltInZoomControls(true);
        numericResultDesc.getSettings().setDisplayZoomControls(false);
        numericResultDesc.getSettings().setJavaScriptEnabled(true);
        numericResultDesc.setWebChromeClient(new WebChromeClient());
        numericResultDesc.setWebViewClient(new WebViewClient());
        numericResultDesc.loadUrl("file:///android_asset/descriptions/math_analytics_circleequation.html");
        // Downloads started by the page go to whichever activity handles ACTION_VIEW for the URL.
        // startActivity throws ActivityNotFoundException if none does.
        numericResultDesc.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW); 
                i.setData(Uri.parse(url)); 
                startActivity(i); 
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Nothing is inflated here: both pages already exist inside rootView, and instantiateItem only
     * returns them.
     */
    class TabAdapter extends PagerAdapter {

        /**
         * This initialiser runs at construction and calls getResources(), which needs the fragment
         * attached to a context. That holds in onCreateView, where the adapter is created.
         */
        private String[] titles = {
            getResources().getString(R.string.settings_calculator),
            getResources().getString(R.string.progcalc_description)
        };

        public TabAdapter() {}

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = titles[position];

            return title;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull View container, int position) {

            Object result = null;

            // Position 0 is the calculator page and 1 the description page, matching the order of
            // titles; any other position throws.
            switch (position) {
            case 0:
                result = rootView.findViewById(R.id.tool_viewpager_1);
                break;
            case 1:
                result = rootView.findViewById(R.id.tool_viewpager_2);
                break;
            default: throw new RuntimeException("Invalid Tab Position");
            }

            return result;
        }
    }

}
