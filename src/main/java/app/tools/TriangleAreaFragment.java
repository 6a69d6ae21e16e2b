/*
 * Computes the area of a triangle from three points with the shoelace formula. Six coordinate
 * inputs, x values A, B, C and y values D, F, G, feed a result field H. Setup loops over the
 * registered fields and attaches listeners by field kind. The ViewPager and WebView description,
 * plain-text sharing and JSON duplication follow the same structure as the other tool screens.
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

public class TriangleAreaFragment extends Fragment {

	/**
	 * Inflated layout, kept for use by the pager adapter, shareResult and duplicateCalculator. It
	 * is null before onCreateView.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.v4_tool_math_analytics_trianglearea, container, false);

		KeypadController.hideKeypad();

		CalcFieldManager fm = new CalcFieldManager(rootView.getContext());
		// Letters map to coordinates: A, B, C are x1, x2, x3 and D, F, G are y1, y2, y3. The
		// formula for H depends on exactly this mapping.
		fm.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_analytics_trianglearea_x1), new String[0]));
		fm.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_analytics_trianglearea_x2), new String[0]));
		fm.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_analytics_trianglearea_x3), new String[0]));
		fm.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_analytics_trianglearea_y1), new String[0]));
		fm.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_analytics_trianglearea_y2), new String[0]));
		fm.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_analytics_trianglearea_y3), new String[0]));
		// Worked example: the points (0,0), (4,0) and (0,3) give A=0, B=4, C=0, D=0, F=0, G=3.
		// Then (4-0)*(3-0) - (0-0)*(0-0) = 12, half is 6, and abs gives 6. abs makes the result
		// independent of whether the points run clockwise, and three points on one line give 0.
		fm.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.math_analytics_trianglearea_A),
				new String[]{"abs(1/2*((B-(A))*(G-(D))-(C-(A))*(F-(D))))"}));

		// Listeners are chosen from each field's kind rather than its index, so adding or
		// reordering fields needs no change here. The units and choice branches only act for
		// fields that report those kinds.
		for (CalcField field : fm.getFields()) {

			if (field.isNumber()) {

				// Long-click listener on each numeric field
				field.getEditText().setOnLongClickListener(fm.copyListener);

				// Text watcher on each numeric field
				field.getEditText().addTextChangedListener(fm.inputWatcher);

				// Keypad focus listener on each numeric field
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

				// Selection listener on the unit spinner, if the field has units
				if (field.hasUnits()) field.getUnitSpinner().setOnItemSelectedListener(fm.unitSelectedListener);

			} else if (field.isChoice()) {

				// Selection listener on the choice spinner
				field.getChoiceSpinner().setOnItemSelectedListener(fm.choiceSelectedListener);
			}

		}

		// Adding onClickListener to clear button
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fm.clearListener);

		// Initial refresh of the fields
		fm.refresh("");

		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

		ToolPagerAdapter adapterViewPager = new ToolPagerAdapter();
		ViewPager vpPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		// On each page switch the hosting activity is notified. The cast requires a Calculator
		// context, otherwise a ClassCastException is thrown.
		vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				((Calculator) rootView.getContext()).onToolPageChanged();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		vpPager.setAdapter(adapterViewPager);

		WebView descriptionWebView = (WebView) rootView.findViewById(R.id.tool_description_webview);
		descriptionWebView.getSettings().setBuiltInZoomControls(true);
		descriptionWebView.getSettings().setDisplayZoomControls(false);
		descriptionWebView.getSettings().setJavaScriptEnabled(true);
		descriptionWebView.setWebChromeClient(new WebChromeClient());
		descriptionWebView.setWebViewClient(new WebViewClient());
		descriptionWebView.loadUrl("file:///android_asset/descriptions/math_analytics_trianglearea.html");
		// Downloads from the description page are handed to an ACTION_VIEW handler for the URL
		// instead of being saved by the WebView.
		descriptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		});


		return rootView;
	}

	/**
	 * An inner class so it can use rootView and getResources. Titles are resolved at construction,
	 * so the adapter must be built while the fragment is attached.
	 */
	class ToolPagerAdapter extends PagerAdapter {

		private String[] titles = {getResources().getString(R.string.settings_calculator),
				getResources().getString(R.string.progcalc_description)};

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Returns existing child views of rootView without adding them to the container, and
			// isViewFromObject matches them by identity. Positions outside 0 and 1 throw, which
			// getCount of 2 rules out.
			switch (position) {
				case 0: // Calculator Page
					return rootView.findViewById(R.id.tool_viewpager_1);
				case 1: // Description Page
					return rootView.findViewById(R.id.tool_viewpager_2);
				default:
					throw new RuntimeException("Invalid Tab Position");
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Builds the share text from the views' current contents: the uppercased navbar title, a blank
	 * line, three point lines, a blank line and the area, each ending in a newline. Any exception
	 * shows a generic toast.
	 */
	private void shareResult() {

		String result = "";
		try {

			ArrayList<String> r = new ArrayList<>();

			r.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			r.add("");
			// Reading the field values
			String x1 = ((EditText) rootView.findViewById(R.id.math_analytics_trianglearea_x1)).getText().toString();
			String x2 = ((EditText) rootView.findViewById(R.id.math_analytics_trianglearea_x2)).getText().toString();
			String x3 = ((EditText) rootView.findViewById(R.id.math_analytics_trianglearea_x3)).getText().toString();
			String y1 = ((EditText) rootView.findViewById(R.id.math_analytics_trianglearea_y1)).getText().toString();
			String y2 = ((EditText) rootView.findViewById(R.id.math_analytics_trianglearea_y2)).getText().toString();
			String y3 = ((EditText) rootView.findViewById(R.id.math_analytics_trianglearea_y3)).getText().toString();
			String A = ((EditText) rootView.findViewById(R.id.math_analytics_trianglearea_A)).getText().toString();

			// In this text A, B and C are point names that pair each x with its y. They are not
			// the formula variables A, B and C, which hold only the x coordinates.
			r.add("A(" + x1 + ", " + y1 + ")");
			r.add("B(" + x2 + ", " + y2 + ")");
			r.add("C(" + x3 + ", " + y3 + ")");
			r.add("");
			// The area is shared as the field's raw text with no unit, and empty fields appear as
			// empty coordinates.
			r.add(getResources().getString(R.string._other_area) + " (A) = " + A);

			StringBuilder calcResult = new StringBuilder();
			for (String s : r) {
				calcResult.append(s);
				calcResult.append("\n");
			}
			result = calcResult.toString();
			((Calculator) getActivity()).shareText(result);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Serialises the screen as JSON, with a text divider before each point and before the result.
	 * The items are grouped by point, such as A with D, but every id still matches its formula
	 * letter. A new random UUID per call keeps repeated duplicates distinct, and any failure shows
	 * a toast.
	 */
	private void duplicateCalculator() {

		try {

			JSONObject calculatorData = new JSONObject();

			JSONArray jsonArray = new JSONArray();

			JSONObject jsonObject;
			// Calculator JSONArray

			jsonObject = new JSONObject();
			jsonObject.put("type", "text");
			// The divider and label texts in this method are literal strings, not resources, so
			// the duplicate stores them as written whatever the device language.
			jsonObject.put("content", "Point A");
			jsonObject.put("is_divider", true);
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "A");
			jsonObject.put("label", "X1");
			jsonObject.put("units", "");
			// An empty formulas array and a blank units string describe a plain user-entered
			// value.
			jsonObject.put("formulas", new JSONArray());
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "D");
			jsonObject.put("label", "Y1");
			jsonObject.put("units", "");
			jsonObject.put("formulas", new JSONArray());
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "text");
			jsonObject.put("content", "Point B");
			jsonObject.put("is_divider", true);
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "B");
			jsonObject.put("label", "X2");
			jsonObject.put("units", "");
			jsonObject.put("formulas", new JSONArray());
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "F");
			jsonObject.put("label", "Y2");
			jsonObject.put("units", "");
			jsonObject.put("formulas", new JSONArray());
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "text");
			jsonObject.put("content", "Point C");
			jsonObject.put("is_divider", true);
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "C");
			jsonObject.put("label", "X3");
			jsonObject.put("units", "");
			jsonObject.put("formulas", new JSONArray());
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "G");
			jsonObject.put("label", "Y3");
			jsonObject.put("units", "");
			jsonObject.put("formulas", new JSONArray());
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "text");
			jsonObject.put("content", "Result");
			jsonObject.put("is_divider", true);
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "H");
			jsonObject.put("label", "Area (A)");
			jsonObject.put("units", "");
			// The same formula string as the live H field in onCreateView, so both must be changed
			// together.
			jsonObject.put("formulas", new JSONArray(new String[]{"abs(1/2*((B-(A))*(G-(D))-(C-(A))*(F-(D))))"}));
			jsonObject.put("is_disabled", true);
			jsonArray.put(jsonObject);

			// Formula H >>> abs(1/2*((B-(A))*(G-(D))-(C-(A))*(F-(D))))

			calculatorData.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			calculatorData.put("calculator", jsonArray);
			calculatorData.put("id", UUID.randomUUID().toString());

			((Calculator) getActivity()).addCustomCalculator(calculatorData.toString());

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * This and the following lifecycle overrides only call the superclass. All setup lives in
	 * onCreateView.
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
