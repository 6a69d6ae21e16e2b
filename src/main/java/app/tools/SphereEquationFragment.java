/*
 * Builds a sphere calculator from a center M (x1, y1, z1) and a point P (x2, y2, z2), giving
 * radius, surface area and volume. Each coordinate can also be solved back from the others and the
 * radius. onCreateView registers nine formula-linked fields with a CalcFieldManager and wires
 * their listeners and the activity's clear icon. It then sets up a two-page ViewPager holding the
 * calculator and an HTML description shown in a WebView. shareResult and duplicateCalculator read
 * the same views through rootView, producing a text summary or a JSON custom-calculator definition
 * for the host activity.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SphereEquationFragment extends Fragment {

	/**
	 * Assigned in onCreateView and read later by TabAdapter, the page listener and shareResult,
	 * all of which assume the view already exists.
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
        rootView = inflater.inflate(R.layout.v4_tool_math_analytics_sphereequation, container, false);

		KeypadController.hideKeypad();
		
		CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
		// Each coordinate formula solves the distance equation for one term: x1 = x2 - sqrt(R² -
		// (y2-y1)² - (z2-z1)²). Example: x2 = 3, y1 = 0, y2 = 4, z1 = z2 = 0, R = 5 gives x1 = 3 -
		// sqrt(25 - 16) = 0.
		fieldManager.addField(new CalcField("A", (EditText)rootView.findViewById(R.id.math_analytics_sphereequation_x1), new String[]{"B-sqrt(H*H-(D-(C))^2-(G-(F))^2)"}));
		// The square root is non-negative, so the derived x2 is never below x1; the y and z pairs
		// below follow the same pattern, with the first of each pair never above the second.
		fieldManager.addField(new CalcField("B", (EditText)rootView.findViewById(R.id.math_analytics_sphereequation_x2), new String[]{"A+sqrt(H*H-(D-(C))^2-(G-(F))^2)"}));
		fieldManager.addField(new CalcField("C", (EditText)rootView.findViewById(R.id.math_analytics_sphereequation_y1), new String[]{"D-sqrt(H*H-(B-(A))^2-(G-(F))^2)"}));
		fieldManager.addField(new CalcField("D", (EditText)rootView.findViewById(R.id.math_analytics_sphereequation_y2), new String[]{"C+sqrt(H*H-(B-(A))^2-(G-(F))^2)"}));
		fieldManager.addField(new CalcField("F", (EditText)rootView.findViewById(R.id.math_analytics_sphereequation_z1), new String[]{"G-sqrt(H*H-(B-(A))^2-(D-(C))^2)"}));
		fieldManager.addField(new CalcField("G", (EditText)rootView.findViewById(R.id.math_analytics_sphereequation_z2), new String[]{"F+sqrt(H*H-(B-(A))^2-(D-(C))^2)"}));
		// R is the distance between M and P; M(0,0,0) and P(3,4,0) give sqrt(9+16+0) = 5, so area
		// 4*pi*25 ≈ 314.16 and volume 4*pi*125/3 ≈ 523.60.
		fieldManager.addField(new CalcField("H", (EditText)rootView.findViewById(R.id.math_analytics_sphereequation_R), new String[]{"sqrt((B-(A))^2+(D-(C))^2+(G-(F))^2)"}));
		fieldManager.addField(new CalcField("I", (EditText)rootView.findViewById(R.id.math_analytics_sphereequation_A), new String[]{"4*pi*H*H"}));
		fieldManager.addField(new CalcField("J", (EditText)rootView.findViewById(R.id.math_analytics_sphereequation_V), new String[]{"4*pi*H*H*H/3"}));
		
		// Number fields share the manager's copy, input and unit listeners plus the math keypad
		// focus listener; choice fields only get the choice listener.
		for(CalcField f: fieldManager.getFields()) {
			if(f.isNumber()) {
				f.getEditText().setOnLongClickListener(fieldManager.copyListener);
				f.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if(f.hasUnits())
					f.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
			} else if(f.isChoice()) {
				f.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
			}
		}
		
		// The clear icon is in the activity's navigation bar, so this rebinding replaces whatever
		// listener the previous tool set.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
		fieldManager.refresh("");
		
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());
		
		// TabAdapter reads string resources when constructed, which needs the fragment attached to
		// a context, as it is during onCreateView.
		TabAdapter tabAdapter = new TabAdapter();
		
		ViewPager viewpager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
		// Only a page selection matters: it tells the host activity, which must be a Calculator,
		// that the visible page changed.
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int pos) {}

			@Override
			public void onPageSelected(int state) {
				((Calculator)rootView.getContext()).onToolPageChanged();
			}
		});
		viewpager.setAdapter(tabAdapter);
		
		// The description is a bundled asset page; pinch zoom is enabled with the on-screen zoom
		// buttons hidden, and JavaScript is on for the page.
		WebView wv = (WebView)rootView.findViewById(R.id.tool_description_webview);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDisplayZoomControls(false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl("file:///android_asset/descriptions/math_analytics_sphereequation.html");
		// Downloads started from the page are not handled in the WebView; the URL is passed to
		// whatever app handles ACTION_VIEW for it.
		wv.setDownloadListener((url, ua, cd, mt, cl) -> {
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
	 * Pages are not created here: instantiateItem returns the two children already inflated inside
	 * rootView, and isViewFromObject compares by identity because the key object is the view
	 * itself. getCount comes from pageTitles, so a title added without a matching case makes
	 * instantiateItem throw.
	 */
	class TabAdapter extends PagerAdapter {
		private String pageTitles[] = new String[]{getResources().getString(R.string.settings_calculator),
													getResources().getString(R.string.progcalc_description)};

		@Override
		public int getCount() {
			return pageTitles.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			switch(position) {
				case 0: return rootView.findViewById(R.id.tool_viewpager_1);
				case 1: return rootView.findViewById(R.id.tool_viewpager_2);
			}

			throw new RuntimeException("Invalid Tab Position");
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public boolean isViewFromObject(View p1, Object p2) {
			return p1 == p2;
		}
	}
	
	/**
	 * Coordinates are grouped into point lines such as "M(0, 0, 0)" and "P(3, 4, 0)", with empty
	 * fields left blank inside the parentheses. Result lines use localized labels and carry no
	 * unit suffix, and any exception ends in an "Error!" toast.
	 */
	private void shareResult() {
		try {
			ArrayList list = new ArrayList();
			list.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			list.add("");
			String x1 = ((EditText)rootView.findViewById(R.id.math_analytics_sphereequation_x1)).getText().toString();
			String x2 = ((EditText)rootView.findViewById(R.id.math_analytics_sphereequation_x2)).getText().toString();
			String y1 = ((EditText)rootView.findViewById(R.id.math_analytics_sphereequation_y1)).getText().toString();
			String y2 = ((EditText)rootView.findViewById(R.id.math_analytics_sphereequation_y2)).getText().toString();
			String z1 = ((EditText)rootView.findViewById(R.id.math_analytics_sphereequation_z1)).getText().toString();
			String z2 = ((EditText)rootView.findViewById(R.id.math_analytics_sphereequation_z2)).getText().toString();
			String radius = ((EditText)rootView.findViewById(R.id.math_analytics_sphereequation_R)).getText().toString();
			String A = ((EditText)rootView.findViewById(R.id.math_analytics_sphereequation_A)).getText().toString();
			String V = ((EditText)rootView.findViewById(R.id.math_analytics_sphereequation_V)).getText().toString();
			list.add("M(" + x1 + ", " + y1 + ", " + z1 + ")");
			list.add("P(" + x2 + ", " + y2 + ", " + z2 + ")");
			list.add("");
			list.add(getResources().getString(R.string._other_radius) + " (R) = " + radius);
			list.add(getResources().getString(R.string._geometry_area) + " (A) = " + A);
			list.add(getResources().getString(R.string._geometry_volume) + " (V) = " + V);
			
			StringBuilder sb = new StringBuilder();
			for(Object el: list)
				sb.append(((String)el) + "\n");
			
			((Calculator)getActivity()).shareText(sb.toString());
		} catch(Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The JSON orders fields by point (x1, y1, z1, then x2, y2, z2) rather than in registration
	 * order, and inserts "text" divider entries between groups; ids and formulas still match the
	 * registered fields, and every unit string is empty.
	 */
	private void duplicateCalculator() {
		try {
			JSONObject jo = new JSONObject();
			JSONArray ja = new JSONArray();
			
			JSONObject jo1 = new JSONObject();
			jo1.put("type", "text");
			jo1.put("content", "Center coordinates");
			jo1.put("is_divider", true);
			ja.put(jo1);
			
			JSONObject jo2 = new JSONObject();
			jo2.put("type", "number");
			jo2.put("id", "A");
			jo2.put("label", "X1");
			jo2.put("units", "");
			jo2.put("formulas", new JSONArray(new String[]{"B-sqrt(H*H-(D-(C))^2-(G-(F))^2)"}));
			ja.put(jo2);
			
			JSONObject jo3 = new JSONObject();
			jo3.put("type", "number");
			jo3.put("id", "C");
			jo3.put("label", "Y1");
			jo3.put("units", "");
			jo3.put("formulas", new JSONArray(new String[]{"D-sqrt(H*H-(B-(A))^2-(G-(F))^2)"}));
			ja.put(jo3);
			
			JSONObject jo4 = new JSONObject();
			jo4.put("type", "number");
			jo4.put("id", "F");
			jo4.put("label", "Z1");
			jo4.put("units", "");
			jo4.put("formulas", new JSONArray(new String[]{"G-sqrt(H*H-(B-(A))^2-(D-(C))^2)"}));
			ja.put(jo4);
			
			JSONObject jo5 = new JSONObject();
			jo5.put("type", "text");
			jo5.put("content", "Point on circumference");
			jo5.put("is_divider", true);
			ja.put(jo5);
			
			JSONObject jo6 = new JSONObject();
			jo6.put("type", "number");
			jo6.put("id", "B");
			jo6.put("label", "X2");
			jo6.put("units", "");
			jo6.put("formulas", new JSONArray(new String[]{"A+sqrt(H*H-(D-(C))^2-(G-(F))^2)"}));
			ja.put(jo6);
			
			JSONObject jo7 = new JSONObject();
			jo7.put("type", "number");
			jo7.put("id", "D");
			jo7.put("label", "Y2");
			jo7.put("units", "");
			jo7.put("formulas", new JSONArray(new String[]{"C+sqrt(H*H-(B-(A))^2-(G-(F))^2)"}));
			ja.put(jo7);
			
			JSONObject jo8 = new JSONObject();
			jo8.put("type", "number");
			jo8.put("id", "G");
			jo8.put("label", "Z2");
			jo8.put("units", "");
			jo8.put("formulas", new JSONArray(new String[]{"F+sqrt(H*H-(B-(A))^2-(D-(C))^2)"}));
			ja.put(jo8);
			
			JSONObject jo9 = new JSONObject();
			jo9.put("type", "text");
			jo9.put("content", "Result");
			jo9.put("is_divider", true);
			ja.put(jo9);
			
			JSONObject jo10 = new JSONObject();
			jo10.put("type", "number");
			jo10.put("id", "H");
			jo10.put("label", "Radius (R)");
			jo10.put("units", "");
			jo10.put("formulas", new JSONArray(new String[]{"sqrt((B-(A))^2+(D-(C))^2+(G-(F))^2)"}));
			ja.put(jo10);
			
			// Area and volume are flagged is_disabled, unlike the coordinate and radius entries.
			JSONObject jo11 = new JSONObject();
			jo11.put("type", "number");
			jo11.put("id", "I");
			jo11.put("label", "Area (A)");
			jo11.put("units", "");
			jo11.put("formulas", new JSONArray(new String[]{"4*pi*H*H"}));
			jo11.put("is_disabled", true);
			ja.put(jo11);
			
			JSONObject jo12 = new JSONObject();
			jo12.put("type", "number");
			jo12.put("id", "J");
			jo12.put("label", "Volume (V)");
			jo12.put("units", "");
			jo12.put("formulas", new JSONArray(new String[]{"4*pi*H*H*H/3"}));
			jo12.put("is_disabled", true);
			ja.put(jo12);
			
			// The title is copied as shown in the navigation bar, without the uppercasing
			// shareResult applies, and a fresh UUID keeps each duplicate distinct.
			jo.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			jo.put("calculator", ja);
			jo.put("id", java.util.UUID.randomUUID().toString());
			
			((Calculator)getActivity()).addCustomCalculator(jo.toString());
		} catch(Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
}
