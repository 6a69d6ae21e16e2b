/*
 * Builds a target heart rate calculator screen. Age and resting heart rate inputs and an intensity
 * spinner feed a result field whose formula is round(R + I * (220 - A - R)). The fields are
 * registered with a CalcFieldManager, and its watcher, selection and clear listeners are attached
 * to the widgets. A two-page ViewPager holds the calculator layout and a WebView showing a bundled
 * HTML description. Share turns the values now on screen into a plain-text summary. Duplicate
 * writes the same fields and formula as JSON and hands it to the hosting Calculator activity as a
 * custom calculator.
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
import android.widget.Spinner;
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

public class HealthTargetHeartRateFragment extends Fragment {

	/**
	 * Inflated layout, kept so that the pager adapter, shareResult and duplicateCalculator can
	 * look up views after onCreateView returns. It is null until onCreateView runs.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.v4_tool_health_targetheartrate, container, false);

		KeypadController.hideKeypad();

		// The manager keeps fields in the order they are added, and the listener code below
		// reaches them by index: age is 0, resting rate 1, intensity spinner 2, result 3.
		// Reordering these addField calls would attach listeners to the wrong widgets.
		CalcFieldManager fm = new CalcFieldManager(rootView.getContext());
		fm.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.health_targetheartrate_age), new String[0]));
		// The extra "70" argument matches the "default" entry in duplicateCalculator and the
		// fallback shown by shareResult when this field is empty.
		fm.addField(new CalcField("R", (EditText) rootView.findViewById(R.id.health_targetheartrate_restingrate), new String[0], "70"));
		// Labels come from a string array resource and are paired by position with the multipliers
		// 0.55 to 0.95, so that array needs at least five entries or an index exception is thrown.
		// The 0 argument selects the first choice initially.
		fm.addField(new CalcField("I", (Spinner) rootView.findViewById(R.id.health_targetheartrate_intensity),
				new String[]{getResources().getStringArray(R.array._health_exercise_intensity_spinner)[0],
						getResources().getStringArray(R.array._health_exercise_intensity_spinner)[1],
						getResources().getStringArray(R.array._health_exercise_intensity_spinner)[2],
						getResources().getStringArray(R.array._health_exercise_intensity_spinner)[3],
						getResources().getStringArray(R.array._health_exercise_intensity_spinner)[4]}, /* Spinner Choices Array */
				new String[]{"0.55", "0.65", "0.75", "0.85", "0.95"} /* Spinner Values */, 0 /* Default Spinner Choice */,
				new String[0]));
		// Worked example: A = 40, R = 70, I = 0.75 gives 220 - 40 - 70 = 110, times 0.75 = 82.5,
		// plus 70 = 152.5 before round is applied. The letters must match the ids given to the
		// fields above.
		fm.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.health_targetheartrate_result), new String[]{"round(R + I * (220 - A - R))"}));

		// Text watchers on the age and resting heart rate fields
		fm.getFields().get(0).getEditText().addTextChangedListener(fm.inputWatcher);
		// Only the two text inputs get a watcher. The result field is filled by the formula and is
		// not watched.
		fm.getFields().get(1).getEditText().addTextChangedListener(fm.inputWatcher);

		// Keypad focus listener on the input fields
		fm.getFields().get(0).getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);
		fm.getFields().get(1).getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);

		// Selection listener on the intensity spinner
		fm.getFields().get(2).getChoiceSpinner().setOnItemSelectedListener(fm.choiceSelectedListener);

		// Adding onClickListener to clear button
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fm.clearListener);

		// Initial refresh of the fields
		fm.refresh("");

		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

		// The adapter hands back pages that already exist inside rootView instead of inflating new
		// ones.
		ToolPagerAdapter adapterViewPager = new ToolPagerAdapter();
		ViewPager vpPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			// On each page switch the hosting activity is notified. The cast requires the view's
			// context to be a Calculator, otherwise a ClassCastException is thrown.
			@Override
			public void onPageSelected(int position) {
				((Calculator) rootView.getContext()).onToolPageChanged();
			}
		});
		vpPager.setAdapter(adapterViewPager);

		WebView descriptionWebView = (WebView) rootView.findViewById(R.id.tool_description_webview);
		descriptionWebView.getSettings().setBuiltInZoomControls(true);
		descriptionWebView.getSettings().setDisplayZoomControls(false);
		descriptionWebView.getSettings().setJavaScriptEnabled(true);
		descriptionWebView.setWebChromeClient(new WebChromeClient());
		descriptionWebView.setWebViewClient(new WebViewClient());
		descriptionWebView.loadUrl("file:///android_asset/descriptions/health_targetheartrate.html");
		// Downloads started from the description page are passed to whatever app handles
		// ACTION_VIEW for that URL instead of being saved by the WebView.
		descriptionWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		});


		return rootView;
	}

	/**
	 * This is an inner class, so it can reach rootView and getResources of the enclosing fragment.
	 * The titles are resolved when the adapter is constructed, so it has to be created while the
	 * fragment is attached.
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
			// The deprecated View-container overload returns an existing child view and adds
			// nothing to the container. isViewFromObject then matches pages by identity. Any
			// position other than 0 or 1 throws, which does not occur while getCount returns 2.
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
	 * Reads the text currently shown in the views, not values held by the manager. It builds lines
	 * for the uppercased navbar title, a blank line, the inputs, another blank line and the
	 * result, each ending in a newline. Any exception, such as a missing view or a non-Calculator
	 * activity, shows a generic toast instead of sharing.
	 */
	private void shareResult() {

		String result = "";
		try {

			ArrayList<String> r = new ArrayList<>();

			r.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			r.add("");

			String age = ((EditText) rootView.findViewById(R.id.health_targetheartrate_age)).getText().toString();
			// The years unit is appended only when age is non-empty. An empty resting rate is
			// reported as 70, matching the field's default.
			r.add(getResources().getString(R.string._health_age) + " = " + age + " " + ((age.isEmpty()) ? "" : getResources().getString(R.string._health_unit_years)));
			String restingHeartRate = ((EditText) rootView.findViewById(R.id.health_targetheartrate_restingrate)).getText().toString();
			r.add(getResources().getString(R.string._health_resting_heart_rate) + " = " + ((restingHeartRate.isEmpty()) ? "70" : restingHeartRate) + " " + getResources().getString(R.string._health_unit_bpm));
			// getSelectedItem gives the spinner label, not its multiplier, so the shared text
			// names the intensity in words.
			String exercisingIntensity = ((Spinner) rootView.findViewById(R.id.health_targetheartrate_intensity)).getSelectedItem().toString();
			r.add(getResources().getString(R.string._health_exercise_intensity) + " = " + exercisingIntensity);
			r.add("");
			// Now getting the result to output
			String hTHR = ((EditText) rootView.findViewById(R.id.health_targetheartrate_result)).getText().toString();
			// The bpm unit is added only when a result is shown, so an empty result produces a
			// line ending in a bare space.
			r.add(getResources().getString(R.string.health_targetheartrate) + " = " + hTHR + " " + ((!hTHR.isEmpty()) ? getResources().getString(R.string._health_unit_bpm) : ""));

			StringBuilder calcResult = new StringBuilder();
			for (String s : r) {
				calcResult.append(s).append("\n");
			}
			result = calcResult.toString();
			((Calculator) getActivity()).shareText(result);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Serialises the screen as JSON. Text items with is_divider act as section headers. Number
	 * items carry id, label and units, and the resting rate also carries a default. The choice
	 * item lists [value, label] pairs, and the result is a disabled number item with formulas. Ids
	 * must match the letters in the formula. A fresh random UUID on every call keeps repeated
	 * duplicates distinct. Any failure shows a toast.
	 */
	private void duplicateCalculator() {

		try {

			JSONObject calculatorData = new JSONObject();

			JSONArray jsonArray = new JSONArray();

			JSONObject jsonObject;
			// Calculator JSONArray

			jsonObject = new JSONObject();
			jsonObject.put("type", "text");
			jsonObject.put("content", getResources().getString(R.string._other_input));
			jsonObject.put("is_divider", true);
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "A");
			jsonObject.put("label", getResources().getString(R.string._health_age));
			jsonObject.put("units", getResources().getString(R.string._health_unit_years));
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "R");
			jsonObject.put("label", getResources().getString(R.string._health_resting_heart_rate));
			jsonObject.put("units", getResources().getString(R.string._health_unit_bpm));
			jsonObject.put("default", "70");
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "choice");
			jsonObject.put("id", "I");
			jsonObject.put("label", getResources().getString(R.string._health_exercise_intensity));
			// Each pair holds the multiplier first and the label second, the reverse of the order
			// used by the CalcField constructor in onCreateView.
			jsonObject.put("choices", new JSONArray(new String[][]{{"0.55", getResources().getStringArray(R.array._health_exercise_intensity_spinner)[0]},
					{"0.65", getResources().getStringArray(R.array._health_exercise_intensity_spinner)[1]},
					{"0.75", getResources().getStringArray(R.array._health_exercise_intensity_spinner)[2]},
					{"0.85", getResources().getStringArray(R.array._health_exercise_intensity_spinner)[3]},
					{"0.95", getResources().getStringArray(R.array._health_exercise_intensity_spinner)[4]}}));
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "text");
			jsonObject.put("content", getResources().getString(R.string._other_result));
			jsonObject.put("is_divider", true);
			jsonArray.put(jsonObject);

			jsonObject = new JSONObject();
			jsonObject.put("type", "number");
			jsonObject.put("id", "X");
			jsonObject.put("label", getResources().getString(R.string.health_targetheartrate));
			// The same formula string as the live result field in onCreateView, so the two have to
			// be changed together.
			jsonObject.put("formulas", new JSONArray(new String[]{"round(R + I * (220 - A - R))"}));
			jsonObject.put("is_disabled", true);
			jsonArray.put(jsonObject);

			// The title is copied exactly as shown, not uppercased as in shareResult.
			calculatorData.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			calculatorData.put("calculator", jsonArray);
			calculatorData.put("id", UUID.randomUUID().toString());

			((Calculator) getActivity()).addCustomCalculator(calculatorData.toString());

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * This and the following lifecycle overrides only call the superclass. All setup happens in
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
