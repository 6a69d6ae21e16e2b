/*
 * Solves an isosceles trapezoid by registering eight input fields with a CalcFieldManager, each
 * with an id letter and formulas that express it through the other ids; the manager supplies the
 * copy, input, unit and clear listeners attached here. A two-page ViewPager shows pages that
 * already sit in the layout: the calculator and a WebView description loaded from app assets. The
 * share and duplicate buttons read the same views and rebuild the same ids and formulas as JSON,
 * so any change to a field's formulas here has to be repeated in duplicateCalculator.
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
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class IsoscelesTrapezoidFragment extends Fragment {

	/**
	 * Kept so the share method and the pager adapter can find views after onCreateView returns; it
	 * is null until onCreateView runs.
	 */
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.v4_tool_math_geometry_trapez, container, false);
		KeypadController.hideKeypad();
		CalcFieldManager cfm = new CalcFieldManager(rootView.getContext());

		cfm.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_trapez_a), new String[]{"2*F/D-B", "(H*H-C*C)/B", "G-B-2*C", "2*sqrt(H*H-D*D)-B"}));
		cfm.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_trapez_b), new String[]{"2*F/D-A", "(H*H-C*C)/A", "G-A-2*C", "2*sqrt(H*H-D*D)-A"}));
		cfm.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_trapez_c), new String[]{"sqrt(4*D*D+(A-B)^2)/2", "sqrt(H*H-A*B)", "(G-A-B)/2"}));
		// Height is bound to the view named _h. The first formula applies Pythagoras to a leg over
		// the overhang (a − b)/2; the second adds the centre-to-base distances, each a half-chord
		// right triangle with hypotenuse I.
		cfm.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_trapez_h), new String[]{"sqrt(4*C*C-(A-B)^2)/2", "sqrt(I^2-(A^2)/4)+sqrt(I^2-(B^2)/4)"}));
		cfm.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_trapez_A), new String[]{"(A+B)/2*D"}));
		cfm.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_geometry_trapez_P), new String[]{"A+B+2*C"}));
		cfm.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.math_geometry_trapez_d), new String[]{"sqrt(A*B+C*C)"}));
		// Circumradius as abc/(4K) with Heron's area on the triangle formed by a leg, a diagonal
		// and one base, since all four vertices lie on one circle. With c = 5, d = √65 and b = 4
		// the triangle's area is 8, so R = 5·√65·4/32 ≈ 5.04.
		cfm.addField(new CalcField("I", (EditText) rootView.findViewById(R.id.math_geometry_trapez_R), new String[]{"(C*H*B)/4/sqrt((C+H+B)/2*((C+H+B)/2-C)*((C+H+B)/2-H)*((C+H+B)/2-B))", "(C*H*A)/4/sqrt((C+H+A)/2*((C+H+A)/2-C)*((C+H+A)/2-H)*((C+H+A)/2-A))"}));

		// Number fields get copy on long press, recalculation on text change and keypad focus
		// handling, plus a unit listener when they carry units; choice fields get only a selection
		// listener.
		for (CalcField f : cfm.getFields()) {
			if (f.isNumber()) {
				f.getEditText().setOnLongClickListener(cfm.copyListener);
				f.getEditText().addTextChangedListener(cfm.inputWatcher);
				f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (f.hasUnits()) {
					f.getUnitSpinner().setOnItemSelectedListener(cfm.unitSelectedListener);
				}
			} else if (f.isChoice()) {
				f.getChoiceSpinner().setOnItemSelectedListener(cfm.choiceSelectedListener);
			}
		}

		// The clear icon sits in the activity's nav bar, outside rootView, so it is found through
		// getActivity(); setOnClickListener replaces any listener an earlier tool set.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(cfm.clearListener);
		cfm.refresh("");

		// Buttons
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

		TabAdapter adpt = new TabAdapter();
		ViewPager toolvp = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		toolvp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Needs the host to be the Calculator activity; any other context fails the cast when
			// a page is selected.
			@Override
			public void onPageSelected(int arg0) {
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
		});
		toolvp.setAdapter(adpt);

		WebView webview = (WebView) rootView.findViewById(R.id.tool_description_webview);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl("file:///android_asset/descriptions/math_geometry_trapez.html");
		// Downloads started from the description page go to whatever app handles ACTION_VIEW for
		// the URL.
		webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		});

		return rootView;
	}

	/**
	 * Shares the uppercased title, a blank line and one "name = value" line per field in a fixed
	 * order. Any exception, such as a missing view or a host that isn't Calculator, ends in an
	 * "Error!" toast.
	 */
	private void shareResult() {
		try {
			String result = "";
			ArrayList<String> values = new ArrayList<String>();

			values.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			values.add("");

			String a = ((EditText) rootView.findViewById(R.id.math_geometry_trapez_a)).getText().toString();
			// The unit is appended only to a non-empty value, so a = 10 gives "a = 10 units" and
			// an empty field gives "a = ".
			values.add("a = " + a + (a.equals("") ? "" : " units"));

			String b = ((EditText) rootView.findViewById(R.id.math_geometry_trapez_b)).getText().toString();
			values.add("b = " + b + (b.equals("") ? "" : " units"));

			String c = ((EditText) rootView.findViewById(R.id.math_geometry_trapez_c)).getText().toString();
			values.add("c = " + c + (c.equals("") ? "" : " units"));

			// d holds the height, shown as h; d2 below holds the diagonal, shown as d.
			String d = ((EditText) rootView.findViewById(R.id.math_geometry_trapez_h)).getText().toString();
			values.add("h = " + d + (d.equals("") ? "" : " units"));

			String F = ((EditText) rootView.findViewById(R.id.math_geometry_trapez_A)).getText().toString();
			values.add("A = " + F + (F.equals("") ? "" : " units\u00B2"));

			String P = ((EditText) rootView.findViewById(R.id.math_geometry_trapez_P)).getText().toString();
			values.add("P = " + P + (P.equals("") ? "" : " units"));

			String d2 = ((EditText) rootView.findViewById(R.id.math_geometry_trapez_d)).getText().toString();
			values.add("d = " + d2 + (d2.equals("") ? "" : " units"));

			String radius = ((EditText) rootView.findViewById(R.id.math_geometry_trapez_R)).getText().toString();
			values.add("R = " + radius + (radius.equals("") ? "" : " units"));

			for (String s : values) {
				result += s + "\n";
			}
			((Calculator) getActivity()).shareText(result);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves a copy as a custom calculator: one JSON object per field with type, id, label, units
	 * and formulas, plus the nav bar title and a random UUID so each copy has its own id. The ids
	 * and formulas repeat the CalcField setup and must match it for the copy to compute the same
	 * way.
	 */
	private void duplicateCalculator() {
		try {
			JSONObject j = new JSONObject();
			JSONArray calc = new JSONArray();

			JSONObject field_a = new JSONObject();
			field_a.put("type", "number");
			field_a.put("id", "A");
			field_a.put("label", "Long site (a)");
			field_a.put("units", "units");
			JSONArray a_formulas = new JSONArray(new String[]{"2*F/D-B", "(H*H-C*C)/B", "G-B-2*C", "2*sqrt(H*H-D*D)-B"});
			field_a.put("formulas", a_formulas);
			calc.put(field_a);

			JSONObject field_b = new JSONObject();
			field_b.put("type", "number");
			field_b.put("id", "B");
			field_b.put("label", "Short site (b)");
			field_b.put("units", "units");
			JSONArray b_formulas = new JSONArray(new String[]{"2*F/D-A", "(H*H-C*C)/A", "G-A-2*C", "2*sqrt(H*H-D*D)-A"});
			field_b.put("formulas", b_formulas);
			calc.put(field_b);

			JSONObject field_c = new JSONObject();
			field_c.put("type", "number");
			field_c.put("id", "C");
			field_c.put("label", "Legs (c)");
			field_c.put("units", "units");
			JSONArray c_formulas = new JSONArray(new String[]{"sqrt(4*D*D+(A-B)^2)/2", "sqrt(H*H-A*B)", "(G-A-B)/2"});
			field_c.put("formulas", c_formulas);
			calc.put(field_c);

			JSONObject field_d = new JSONObject();
			field_d.put("type", "number");
			field_d.put("id", "D");
			field_d.put("label", "Height (h)");
			field_d.put("units", "units");
			JSONArray d_formulas = new JSONArray(new String[]{"sqrt(4*C*C-(A-B)^2)/2", "sqrt(I^2-(A^2)/4)+sqrt(I^2-(B^2)/4)"});
			field_d.put("formulas", d_formulas);
			calc.put(field_d);

			JSONObject field_F = new JSONObject();
			field_F.put("type", "number");
			field_F.put("id", "F");
			field_F.put("label", "Area (A)");
			field_F.put("units", "units\u00B2");
			JSONArray F_formulas = new JSONArray(new String[]{"(A+B)/2*D"});
			field_F.put("formulas", F_formulas);
			calc.put(field_F);

			JSONObject field_perimeter = new JSONObject();
			field_perimeter.put("type", "number");
			field_perimeter.put("id", "G");
			field_perimeter.put("label", "Perimeter (P)");
			field_perimeter.put("units", "units");
			JSONArray P_formulas = new JSONArray(new String[]{"A+B+2*C"});
			field_perimeter.put("formulas", P_formulas);
			calc.put(field_perimeter);

			JSONObject field_d2 = new JSONObject();
			field_d2.put("type", "number");
			field_d2.put("id", "H");
			field_d2.put("label", "Diagonal (d)");
			field_d2.put("units", "units");
			JSONArray d2_formulas = new JSONArray(new String[]{"sqrt(A*B+C*C)"});
			field_d2.put("formulas", d2_formulas);
			calc.put(field_d2);

			JSONObject field_I = new JSONObject();
			field_I.put("type", "number");
			field_I.put("id", "I");
			field_I.put("label", "Circumradius (R)");
			field_I.put("units", "units");
			JSONArray R_formulas = new JSONArray(new String[]{"(C*H*B)/4/sqrt((C+H+B)/2*((C+H+B)/2-C)*((C+H+B)/2-H)*((C+H+B)/2-B))", "(C*H*A)/4/sqrt((C+H+A)/2*((C+H+A)/2-C)*((C+H+A)/2-H)*((C+H+A)/2-A))"});
			field_I.put("formulas", R_formulas);
			calc.put(field_I);

			j.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			j.put("calculator", calc);
			j.put("id", UUID.randomUUID().toString());

			((Calculator) getActivity()).addCustomCalculator(j.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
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
	 * Both pages already exist inside rootView, so instantiateItem returns the child view instead
	 * of inflating one, and isViewFromObject compares identity.
	 */
	class TabAdapter extends PagerAdapter {

		private String[] tabTitles = new String[]{getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description),};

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
			switch (position) {
				case 0:
					return rootView.findViewById(R.id.tool_viewpager_1);
				case 1:
					return rootView.findViewById(R.id.tool_viewpager_2);
			}
			throw new RuntimeException("Invalid Tab Position");
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
