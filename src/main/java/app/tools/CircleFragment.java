/*
 * Shows a circle calculator on the first page of a two-page ViewPager and a bundled HTML
 * description in a WebView on the second. onCreateView binds four EditTexts to field ids A to D
 * (radius, diameter, area, circumference). Each field carries formula strings written in terms of
 * the other ids, and all four go to one CalcFieldManager whose listeners handle edits and the
 * clear action. Two buttons act on the same fields: one turns their current text into shareable
 * plain text, the other packs the field definitions into JSON and registers them with the host as
 * a custom calculator. Activity calls cast the host to Calculator, so the fragment must live
 * inside that activity.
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

public class CircleFragment extends Fragment {

    /**
     * Set once in onCreateView; shareResult and the pager adapter look views up through it, so
     * both depend on onCreateView having run first.
     */
    private View rootView;

    /**
     * Builds a JSON description of this calculator and passes its string form to
     * Calculator.addCustomCalculator. The ids, labels, units and formulas repeat those registered
     * in onCreateView, so a change to one set should be mirrored in the other for the copy to
     * behave the same. Any exception, such as a failed cast or view lookup, shows only a short
     * "Error!" toast.
     */
    private void duplicateCalculator(){
		try {
			JSONObject calculatorJson = new JSONObject();
			JSONArray fieldsJson = new JSONArray();

			//Add "radius"
			JSONObject radius = new JSONObject();
			radius.put("type", "number");
			radius.put("id", "A");
			radius.put("label", "Radius (r)");
			radius.put("units", "units");
			// Formulas refer to other fields by id: a diameter B of 10 gives r = 5 through B/2,
			// and an area C of pi*25 gives r = 5 through sqrt(C/pi).
			radius.put("formulas", new JSONArray(new String[]{
				"B/2",
				"D/2/pi",
				"sqrt(C/pi)"
					}));
			fieldsJson.put(radius);

			//Add "diameter"
			JSONObject diameter = new JSONObject();
			diameter.put("type", "number");
			diameter.put("id", "B");
			diameter.put("label", "Diameter (d)");
			diameter.put("units", "units");
			diameter.put("formulas", new JSONArray(new String[]{
				"2*A"
					}));
			fieldsJson.put(diameter);

			//Add "area"
			JSONObject area = new JSONObject();
			area.put("type", "number");
			area.put("id", "C");
			area.put("label", "Area (A)");
			area.put("units", "units\u00B2");
			area.put("formulas", new JSONArray(new String[]{
				"pi*A*A",
				"B*B/4*pi"
					}));
			fieldsJson.put(area);

			//Add "circumference"
			JSONObject circumference = new JSONObject();
			circumference.put("type", "number");
			circumference.put("id", "D");
			circumference.put("label", "Circumference (c)");
			circumference.put("units", "units");
			circumference.put("formulas", new JSONArray(new String[]{
				"2*pi*A",
				"pi*B"
					}));
			fieldsJson.put(circumference);

            //Calculator
            calculatorJson.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            // The title is whatever the navbar shows at this moment, and the random UUID gives
            // each copy its own id even when titles repeat.
            calculatorJson.put("calculator", fieldsJson);
            calculatorJson.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(calculatorJson.toString());

		} catch (Exception e){
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
    }

	/**
	 * Collects the upper-cased title, a blank line, then one "name = value units" line per field,
	 * and passes the joined text to Calculator.shareText. The unit suffix is added only when the
	 * field has text, so an empty radius yields "r = " and a radius of 3 yields "r = 3 units".
	 */
	private void shareResult(){
		try {

			ArrayList<String> output = new ArrayList<>();

			//Title & Empty Line
			output.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			output.add("");

			//radius
			EditText fragMathEdit = (EditText) rootView.findViewById(R.id.math_geometry_circle_r);
			output.add("r = " + fragMathEdit.getText().toString() + (fragMathEdit.getText().toString().equals("") ? "" : " units"));

			//diameter
			fragMathEdit = (EditText) rootView.findViewById(R.id.math_geometry_circle_d);
			output.add("d = " + fragMathEdit.getText().toString() + (fragMathEdit.getText().toString().equals("") ? "" : " units"));

			//area
			fragMathEdit = (EditText) rootView.findViewById(R.id.math_geometry_circle_A);
			output.add("A = " + fragMathEdit.getText().toString() + (fragMathEdit.getText().toString().equals("") ? "" : " units\u00B2"));

			//circumference
			fragMathEdit = (EditText) rootView.findViewById(R.id.math_geometry_circle_c);
			output.add("c = " + fragMathEdit.getText().toString() + (fragMathEdit.getText().toString().equals("") ? "" : " units"));

			//Share the text

            String text = "";
            // Every line, including the last, ends with a newline, so the shared text always has
            // six lines.
            for (String line : output) {
                text += line + "\n";
            }

            ((Calculator) getActivity()).shareText(text);

		} catch (Exception e){
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Serves the two pages from views that already exist inside the inflated layout instead of
     * creating new ones, which is why isViewFromObject can compare by identity. The titles are
     * read from resources when the adapter is built, so the fragment must be attached by then.
     */
    class CirclePagerAdapter extends PagerAdapter {
        private String[] titles = {
            getResources().getString(R.string.settings_calculator),
            getResources().getString(R.string.progcalc_description)
        };
        
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            // Position 0 is the calculator page and 1 the description page; because getCount is 2,
            // the default branch is reached only for a position outside that range.
            switch(position){
                case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_circle, container, false);

        KeypadController.hideKeypad();

        // A single manager owns all four fields, and the listeners attached below are its members,
        // so edits, unit changes and clearing all work on the same state.
        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());

        // For r = 3, the formulas of B, C and D give 6, about 28.27 and about 18.85.
        calcFieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_circle_r), new String[]{
            "B/2",
            "D/2/pi",
            "sqrt(C/pi)"
                }));

        calcFieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_circle_d), new String[]{
            "2*A"
                }));
            
        calcFieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_circle_A), new String[]{
            "pi*A*A",
            "B*B/4*pi"
                }));
            
        calcFieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_circle_c), new String[]{
            "2*pi*A",
            "pi*B"
                }));

        // Number fields get the manager's long-click, text-change and, when they have units,
        // unit-spinner listeners, plus the keypad focus listener. Choice fields get only a spinner
        // listener.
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

        // The clear icon lives in the activity's navbar, not in rootView, so it is found through
        // getActivity(); setting it here replaces any click listener another tool left on it.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcFieldManager.clearListener);

        // Called only after every field has been added, so the manager sees the complete set.
        calcFieldManager.refresh("");
        
        // The anonymous listeners below call back through this reference, because this inside them
        // would refer to the listener itself.
        final CircleFragment fragment = this;

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                fragment.shareResult();
            }
        });

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.duplicateCalculator();
            }
        });
        
        //Initialize Adapter
        CirclePagerAdapter adapter = new CirclePagerAdapter();
        
        ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
        // Each page change notifies the host; the cast assumes the inflater's context is the
        // Calculator activity.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        viewPager.setAdapter(adapter);
        
        WebView webView = rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // JavaScript is enabled for the bundled page, and the default WebViewClient keeps link
        // navigation inside the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/descriptions/math_geometry_circle.html");
        
        // Downloads started from the page are not handled by the WebView; the URL goes to
        // whichever activity handles ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                fragment.startActivity(i);
            }
        });

        return rootView;
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour of their own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

}
