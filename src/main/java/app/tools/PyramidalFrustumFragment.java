/*
 * Shows a calculator for a frustum of a regular pyramid with nine linked number fields, a two-page
 * tab pager for the calculator and its description, and share and duplicate actions. onCreateView
 * registers each field with a CalcFieldManager under a one-letter variable and a formula in terms
 * of the others. It then wires the manager's listeners to the inputs and to the activity's clear
 * button, and loads a bundled HTML description into a WebView. duplicateCalculator encodes the
 * same fields and formulas as JSON for the host activity to add as a custom calculator.
 * shareResult collects the current field texts as plain text. The host activity is cast to
 * Calculator throughout.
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

public class PyramidalFrustumFragment extends Fragment {
	
	/**
	 * Kept so the pager adapter and shareResult can look up views after onCreateView returns.
	 */
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.v4_tool_math_geometry_pyramidalfrustum, container, false);
		
		KeypadController.hideKeypad();
		
		CalcFieldManager calcManager = new CalcFieldManager(rootView.getContext());
		
		// A is the side count n and gets a single empty formula; the other formulas use it as
		// tand(180/A) and sind(180/A) in degrees, the same angle that cotr receives as pi/A
		// radians.
		calcManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_n), new String[] {""}));
		// B and C invert the base-area formulas of G and F, each base being a regular n-gon: side
		// = sqrt(area*4*tan(180°/n)/n).
		calcManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_a), new String[] {"sqrt(G*4*tand(180/A)/A)"}));
		calcManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_b), new String[] {"sqrt(F*4*tand(180/A)/A)"}));
		// D inverts I's volume formula: with F = 4, G = 16 and I = 28, D = 3*28/(4+16+8) = 3.
		calcManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_h), new String[] {"3*I/(F+G+sqrt(F*G))"}));
		// Because 1 + cot² = 1/sin², this equals sqrt(D² + ((B−C)/(2·sin(pi/A)))²); A = 4, B = 4,
		// C = 2 and D = 1 give sqrt(1 + 2) ≈ 1.732.
		calcManager.addField(new CalcField("J", (EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_c), new String[] {"sqrt((4*(1/4*cotr(pi/A)^2*(B-C)^2+D^2)+(B-C)^2)/4)"}));
		// A regular n-gon of side s has area n·s²/(4·tan(180°/n)), so A = 4 and C = 2 give
		// 4·4/(4·1) = 4.
		calcManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_A1), new String[] {"C*C*A/(4*tand(180/A))"}));
		calcManager.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_A2), new String[] {"B*B*A/(4*tand(180/A))"}));
		// H adds both bases to the side faces. The square root is the face slant height: J squared
		// less ((B−C)/2)². A = 4, B = 4, C = 2 and D = 1 give 4 + 16 + 12·sqrt(2) ≈ 36.97.
		calcManager.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_A), new String[] {"F+G+A*(B+C)/2*sqrt((D^2+(B/(2*sind(180/A))-C/(2*sind(180/A)))^2)-((B-C)/2)^2)"}));
		calcManager.addField(new CalcField("I", (EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_V), new String[] {"D/3*(F+G+sqrt(F*G))"}));
		
		// Number fields get the manager's long-press copy listener, its text watcher and the
		// keypad focus listener, and a unit spinner reports to the manager when present; choice
		// fields report through their choice spinner instead.
		for (CalcField field : calcManager.getFields()) {
			if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(calcManager.copyListener);
				field.getEditText().addTextChangedListener(calcManager.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				
				if (field.hasUnits())
					field.getUnitSpinner().setOnItemSelectedListener(calcManager.unitSelectedListener);
			} else if (field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(calcManager.choiceSelectedListener);
			}
		}
		
		// Set clear event handler
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcManager.clearListener);
		
		calcManager.refresh("");
		
		
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());
		
		/* Tab pager */
		TabPagerAdapter tabAdapter = new TabPagerAdapter();
		ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}

			// The inflated view's context is cast to the host Calculator, so every page change
			// reaches the activity.
			@Override
			public void onPageSelected(int i) {
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
		});
		mViewPager.setAdapter(tabAdapter);
		
		// Description rendering
		WebView descriptionWeb = (WebView) rootView.findViewById(R.id.tool_description_webview);
		descriptionWeb.getSettings().setBuiltInZoomControls(true);
		descriptionWeb.getSettings().setDisplayZoomControls(false);
		descriptionWeb.getSettings().setJavaScriptEnabled(true);
		descriptionWeb.setWebChromeClient(new WebChromeClient());
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to a browser.
		descriptionWeb.setWebViewClient(new WebViewClient());
		descriptionWeb.loadUrl("file:///android_asset/descriptions/math_geometry_pyramidalfrustum.html");
		// URLs that would start a download are not fetched here but opened through an ACTION_VIEW
		// intent.
		descriptionWeb.setDownloadListener(
				(url, userAgent, contentDisposition, mimetype, contentLength) -> {
					final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(url));
					startActivity(browserIntent);
				});
		
		return rootView;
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
	
	/** ViewPager adapter */
	class TabPagerAdapter extends PagerAdapter {
		// Tab Titles
		private String titles[] = new String[] {
				getResources().getString(R.string.settings_calculator),
				getResources().getString(R.string.progcalc_description),
		};

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Pages are the layout's own views returned by instantiateItem, so a page is matched
			// to its key by identity.
			return view == o;
		}

		@Override
		public int getCount() {
			// Two titles give two pages, matching the two cases of instantiateItem.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Nothing is inflated or added to the container, because both pages already sit in
			// rootView's layout and are handed back as they are; any other position throws.
			switch (position) {
				case 0: {
					return rootView.findViewById(R.id.tool_viewpager_1);
				}
				case 1: {
					return rootView.findViewById(R.id.tool_viewpager_2);
				}
				default: throw new RuntimeException("Invalid Tab Position");
			}
		}
	}
	
	/**
	 * Builds a JSON object with the nav bar title, a "calculator" array of field objects (type,
	 * id, label, units, formulas) and a fresh id, then passes its string to the host activity. Any
	 * exception, including from the cast or a lookup, ends in an "Error!" toast and nothing is
	 * added.
	 */
	private void duplicateCalculator() {
		try {
			JSONObject encodedCalculator = new JSONObject();
			JSONArray fieldArray = new JSONArray();
			
			// These entries repeat the ids and formulas of the fields built in onCreateView, and a
			// change to one set has to be mirrored in the other for the copy to compute the same
			// way.
			JSONObject A = new JSONObject();
			A.put("type", "number");
			A.put("id", "A");
			A.put("label", "Number of sides");
			A.put("units", "sides");
			A.put("formulas", new JSONArray(new String[]{""}));
			fieldArray.put(A);
			
			JSONObject B = new JSONObject();
			B.put("type", "number");
			B.put("id", "B");
			B.put("label", "Bottom base length (a)");
			B.put("units", "units");
			B.put("formulas", new JSONArray(new String[]{"sqrt(G*4*tand(180/A)/A)"}));
			fieldArray.put(B);

			JSONObject C = new JSONObject();
			C.put("type", "number");
			C.put("id", "C");
			C.put("label", "Top base length (b)");
			C.put("units", "units");
			C.put("formulas", new JSONArray(new String[]{"sqrt(F*4*tand(180/A)/A)"}));
			fieldArray.put(C);

			JSONObject D = new JSONObject();
			D.put("type", "number");
			D.put("id", "D");
			D.put("label", "Height (h)");
			D.put("units", "units");
			D.put("formulas", new JSONArray(new String[]{"3*I/(F+G+sqrt(F*G))"}));
			fieldArray.put(D);

			JSONObject J = new JSONObject();
			J.put("type", "number");
			J.put("id", "J");
			J.put("label", "Edge height (c)");
			J.put("units", "units");
			J.put("formulas", new JSONArray(new String[]{"sqrt((4*(1/4*cotr(pi/A)^2*(B-C)^2+D^2)+(B-C)^2)/4)"}));
			fieldArray.put(J);
			
			JSONObject F = new JSONObject();
			F.put("type", "number");
			F.put("id", "F");
			F.put("label", "Top area (A1)");
			F.put("units", "units²");
			F.put("formulas", new JSONArray(new String[]{"C*C*A/(4*tand(180/A))"}));
			fieldArray.put(F);
			
			JSONObject G = new JSONObject();
			G.put("type", "number");
			G.put("id", "G");
			G.put("label", "Bottom area (A2)");
			G.put("units", "units²");
			G.put("formulas", new JSONArray(new String[]{"B*B*A/(4*tand(180/A))"}));
			fieldArray.put(G);
			
			JSONObject H = new JSONObject();
			H.put("type", "number");
			H.put("id", "H");
			H.put("label", "Area (A)");
			H.put("units", "units²");
			H.put("formulas", new JSONArray(new String[]{"F+G+A*(B+C)/2*sqrt((D^2+(B/(2*sind(180/A))-C/(2*sind(180/A)))^2)-((B-C)/2)^2)"}));
			fieldArray.put(H);

			JSONObject I = new JSONObject();
			I.put("type", "number");
			I.put("id", "I");
			I.put("label", "Volume (V)");
			I.put("units", "units³");
			I.put("formulas", new JSONArray(new String[]{"D/3*(F+G+sqrt(F*G))"}));
			fieldArray.put(I);
			
			// The title is read from the activity's nav bar, not from this fragment's layout.
			encodedCalculator.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			encodedCalculator.put("calculator", fieldArray);
			// A random UUID gives each duplicate its own id, even when the same calculator is
			// copied twice.
			encodedCalculator.put("id", UUID.randomUUID().toString());
			
			((Calculator) getActivity()).addCustomCalculator(encodedCalculator.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Produces the upper-cased title, a blank line, then one "symbol = value unit" line per field,
	 * in layout order, and passes the text to the host's shareText; any failure shows an "Error!"
	 * toast.
	 */
	private void shareResult() {
		try {
			ArrayList<String> lines = new ArrayList<String>();
			String result;
			
			// Title
			lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			lines.add("");
			
			result = ((EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_n)).getText().toString();
			// The unit is added only to a non-empty value: an empty field gives "n = ", while "5"
			// gives "n = 5 sides".
			lines.add("n = " + result + (result.equals("") ? "" : " sides"));

			result = ((EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_a)).getText().toString();
			lines.add("a = " + result + (result.equals("") ? "" : " units"));

			result = ((EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_b)).getText().toString();
			lines.add("b = " + result + (result.equals("") ? "" : " units"));

			result = ((EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_h)).getText().toString();
			lines.add("h = " + result + (result.equals("") ? "" : " units"));

			result = ((EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_c)).getText().toString();
			lines.add("c = " + result + (result.equals("") ? "" : " units"));

			result = ((EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_A1)).getText().toString();
			lines.add("A1 = " + result + (result.equals("") ? "" : " units²"));

			result = ((EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_A2)).getText().toString();
			lines.add("A2 = " + result + (result.equals("") ? "" : " units²"));

			result = ((EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_A)).getText().toString();
			lines.add("A = " + result + (result.equals("") ? "" : " units²"));

			result = ((EditText) rootView.findViewById(R.id.math_geometry_pyramidalfrustum_V)).getText().toString();
			lines.add("V = " + result + (result.equals("") ? "" : " units³"));
			
			// Every line, the last included, ends with a newline.
			StringBuilder shareString = new StringBuilder();
			for (String s : lines) {
				shareString.append(s).append("\n");
			}
			 
			((Calculator) getActivity()).shareText(shareString.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
}
