/*
 * Shows a calculator for basal metabolic rate and daily calorie burn, in either metric or imperial
 * units, with a second pager page holding an HTML description. onCreateView inflates the layout
 * and registers two parallel sets of named fields with formulas, one set per unit system. It then
 * wires text, focus and spinner listeners to those fields and restores the unit choice from
 * Calculator.storage. The imperialMode flag is state shared by the whole class: it picks the
 * visible layout and the branch that shareResult and duplicateCalculator take. Those two methods
 * read the views through rootView, so they work only after onCreateView has run.
 */
package app.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class HealthBmrFragment extends Fragment {
	
	/**
	 * Inflated layout returned from onCreateView. The pager adapter, the clear handler, the unit
	 * toggle and both share and duplicate look up their views in it, so it must be set before any
	 * of them run.
	 */
	private View rootView;
	
	/**
	 * Containers for the two unit systems. Every place that changes their visibility sets them
	 * opposite to each other, so exactly one is VISIBLE at a time.
	 */
	private LinearLayout metricLayout;
	private LinearLayout imperialLayout;
	
	/**
	 * True while the imperial layout is shown. onCreateView overwrites it from storage, and each
	 * toggle saves it back, so this initializer only matters before the view exists.
	 */
	private boolean imperialMode = false;
	
	/**
	 * Serves the two pages that already exist inside the inflated layout instead of creating new
	 * ones. The page key returned by instantiateItem is the view itself, which is why
	 * isViewFromObject can compare by identity.
	 */
	class ToolPagerAdapter extends PagerAdapter {
		
		/**
		 * Built when the adapter is constructed, which calls getResources() and so needs an
		 * attached fragment. Its length fixes the page count at two, matching the two cases in
		 * instantiateItem.
		 */
		private String[] titles = new String[] {
			getResources().getString(R.string.settings_calculator),
			getResources().getString(R.string.progcalc_description)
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
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// Returns an existing child of rootView for the position. Any position other than 0 or
			// 1 throws, so a new title here needs a new case as well.
			switch (position) {
				case 0: // Calculator
					return rootView.findViewById(R.id.tool_viewpager_1);
				case 1: // Description
					return rootView.findViewById(R.id.tool_viewpager_2);
				default:
					throw new RuntimeException("Invalid Tab Position");
			}
		}
		
	}
	
	/**
	 * Only delegates to super; all view setup happens in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.v4_tool_health_bmr, container, false);
		
		// Runs before any field can take focus, so the tool opens with the keypad hidden.
		KeypadController.hideKeypad();
		
		// One manager per unit system. Each manager defines its own F, G, Z, H and I, because the
		// metric form computes from X and Y while the imperial form computes from B, C and D.
		CalcFieldManager CFM1 = new CalcFieldManager(rootView.getContext());
		CalcFieldManager CFM2 = new CalcFieldManager(rootView.getContext());
		
		// The listener wiring below fetches fields by position, so addField order matters. For
		// CFM1, indices 0 (F) and 5 (H) are spinners, and 1 to 4 and 6 (G, X, Y, Z, I) are text
		// fields. Inserting or reordering a call shifts these indices and breaks the getEditText
		// and getChoiceSpinner casts. The chosen gender entry gives F the value "5" or "-161".
		CFM1.addField(new CalcField("F", (Spinner)rootView.findViewById(R.id.health_bmr_metric_gender), new String[] {getResources().getStringArray(R.array._health_gender_spinner)[0], getResources().getStringArray(R.array._health_gender_spinner)[1]}, new String[] {"5", "-161"}, 0, new String[] {}));
		// An empty formula marks G as a plain input. Later, G alone gets the numpad focus
		// listener, while the other text fields get the math one.
		CFM1.addField(new CalcField("G", (EditText)rootView.findViewById(R.id.health_bmr_metric_age), new String[] {""}));
		CFM1.addField(new CalcField("X", (EditText)rootView.findViewById(R.id.health_bmr_metric_height), new String[] {""}));
		CFM1.addField(new CalcField("Y", (EditText)rootView.findViewById(R.id.health_bmr_metric_weight), new String[] {""}));
		// Z takes 10 per kg, plus 6.25 per cm, minus 5 per year, plus F. For Y=70, X=175, G=30 and
		// F=5 this gives 700 + 1093.75 - 150 + 5 = 1648.75, which rounds to 1649.
		CFM1.addField(new CalcField("Z", (EditText)rootView.findViewById(R.id.health_bmr_metric_bmr), new String[] {"round((10*Y)+(6.25*X)-(5*G)+F)"}));
		// The five activity labels are paired by position with multipliers from 1.2 to 1.9. The
		// labels array and the values array must keep the same length and order.
		CFM1.addField(new CalcField("H", (Spinner)rootView.findViewById(R.id.health_bmr_metric_lifestyle), new String[] {getResources().getStringArray(R.array._health_lifestyle_spinner)[0], getResources().getStringArray(R.array._health_lifestyle_spinner)[1], getResources().getStringArray(R.array._health_lifestyle_spinner)[2], getResources().getStringArray(R.array._health_lifestyle_spinner)[3], getResources().getStringArray(R.array._health_lifestyle_spinner)[4]}, new String[] {"1.2", "1.375", "1.55", "1.725", "1.9"}, 0, new String[] {}));
		CFM1.addField(new CalcField("I", (EditText)rootView.findViewById(R.id.health_bmr_metric_burn), new String[] {"round(Z*H)"}));
		
		// CFM2 has one more field than CFM1, so its indices differ. Indices 0 (F) and 6 (H) are
		// spinners, and 1 to 5 and 7 (G, B, C, D, Z, I) are text fields.
		CFM2.addField(new CalcField("F", (Spinner)rootView.findViewById(R.id.health_bmr_imperial_gender), new String[] {getResources().getStringArray(R.array._health_gender_spinner)[0], getResources().getStringArray(R.array._health_gender_spinner)[1]}, new String[] {"5", "-161"}, 0, new String[] {}));
		CFM2.addField(new CalcField("G", (EditText)rootView.findViewById(R.id.health_bmr_imperial_age), new String[] {""}));
		CFM2.addField(new CalcField("B", (EditText)rootView.findViewById(R.id.health_bmr_imperial_height_ft), new String[] {""}));
		// The extra "0" argument reappears as C's "default" in duplicateCalculator; change both
		// together.
		CFM2.addField(new CalcField("C", (EditText)rootView.findViewById(R.id.health_bmr_imperial_height_in), new String[] {""}, "0"));
		CFM2.addField(new CalcField("D", (EditText)rootView.findViewById(R.id.health_bmr_imperial_weight), new String[] {""}));
		// Same formula as metric Z, with units converted inline. Pounds times 0.45359237 give kg,
		// and feet times 30.48 plus inches times 2.54 give cm. For D=154, B=5, C=9, G=30 and F=5
		// this gives 698.53 + 1095.375 - 150 + 5 = 1648.91, which rounds to 1649, matching the
		// metric example.
		CFM2.addField(new CalcField("Z", (EditText)rootView.findViewById(R.id.health_bmr_imperial_bmr), new String[] {"round((10*(D*0.45359237))+(6.25*(B*30.48+C*2.54))-(5*G)+F)"}));
		CFM2.addField(new CalcField("H", (Spinner)rootView.findViewById(R.id.health_bmr_imperial_lifestyle), new String[] {getResources().getStringArray(R.array._health_lifestyle_spinner)[0], getResources().getStringArray(R.array._health_lifestyle_spinner)[1], getResources().getStringArray(R.array._health_lifestyle_spinner)[2], getResources().getStringArray(R.array._health_lifestyle_spinner)[3], getResources().getStringArray(R.array._health_lifestyle_spinner)[4]}, new String[] {"1.2", "1.375", "1.55", "1.725", "1.9"}, 0, new String[] {}));
		CFM2.addField(new CalcField("I", (EditText)rootView.findViewById(R.id.health_bmr_imperial_burn), new String[] {"round(Z*H)"}));
		
		((CalcField)CFM1.getFields().get(1)).getEditText().addTextChangedListener(CFM1.inputWatcher);
		((CalcField)CFM1.getFields().get(2)).getEditText().addTextChangedListener(CFM1.inputWatcher);
		((CalcField)CFM1.getFields().get(3)).getEditText().addTextChangedListener(CFM1.inputWatcher);
		((CalcField)CFM1.getFields().get(4)).getEditText().addTextChangedListener(CFM1.inputWatcher);
		((CalcField)CFM1.getFields().get(6)).getEditText().addTextChangedListener(CFM1.inputWatcher);
		((CalcField)CFM1.getFields().get(1)).getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);
		((CalcField)CFM1.getFields().get(2)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
		((CalcField)CFM1.getFields().get(3)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
		((CalcField)CFM1.getFields().get(4)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
		((CalcField)CFM1.getFields().get(6)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
		((CalcField)CFM1.getFields().get(0)).getChoiceSpinner().setOnItemSelectedListener(CFM1.choiceSelectedListener);
		((CalcField)CFM1.getFields().get(5)).getChoiceSpinner().setOnItemSelectedListener(CFM1.choiceSelectedListener);
		
		((CalcField)CFM2.getFields().get(1)).getEditText().addTextChangedListener(CFM2.inputWatcher);
		((CalcField)CFM2.getFields().get(2)).getEditText().addTextChangedListener(CFM2.inputWatcher);
		((CalcField)CFM2.getFields().get(3)).getEditText().addTextChangedListener(CFM2.inputWatcher);
		((CalcField)CFM2.getFields().get(4)).getEditText().addTextChangedListener(CFM2.inputWatcher);
		((CalcField)CFM2.getFields().get(5)).getEditText().addTextChangedListener(CFM2.inputWatcher);
		((CalcField)CFM2.getFields().get(7)).getEditText().addTextChangedListener(CFM2.inputWatcher);
		((CalcField)CFM2.getFields().get(1)).getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);
		((CalcField)CFM2.getFields().get(2)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
		((CalcField)CFM2.getFields().get(3)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
		((CalcField)CFM2.getFields().get(4)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
		((CalcField)CFM2.getFields().get(5)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
		((CalcField)CFM2.getFields().get(7)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
		((CalcField)CFM2.getFields().get(0)).getChoiceSpinner().setOnItemSelectedListener(CFM2.choiceSelectedListener);
		((CalcField)CFM2.getFields().get(6)).getChoiceSpinner().setOnItemSelectedListener(CFM2.choiceSelectedListener);
		
		// Both containers stay in the view tree; only their visibility changes, set from
		// imperialMode below.
		metricLayout = (LinearLayout)rootView.findViewById(R.id.health_bmr_metric);
		imperialLayout = (LinearLayout)rootView.findViewById(R.id.health_bmr_imperial);
		
		// The clear icon belongs to the activity's navigation bar, not to rootView, so this call
		// replaces whatever click listener was set on it before. The lambda captures this view's
		// two managers.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener((View v) -> {
			// Both managers are reset, the hidden one included, so switching units after a clear
			// also shows empty fields.
			CFM1.activeNames = new ArrayList<>();
			CFM2.activeNames = new ArrayList<>();
			
			// Number fields are emptied and set back to a normal typeface. Choice fields are reset
			// only when their spinner is disabled, so an enabled spinner keeps its current
			// selection.
			for (CalcField field : CFM1.fields) {
				if (field.isNumber()) {
					field.getEditText().setText("");
					field.getEditText().setTypeface(null, Typeface.NORMAL);
				} else if (field.isChoice() && !field.getChoiceSpinner().isEnabled()) {
					field.setValue("");
				}
			}
			for (CalcField field : CFM2.fields) {
				if (field.isNumber()) {
					field.getEditText().setText("");
					field.getEditText().setTypeface(null, Typeface.NORMAL);
				} else if (field.isChoice() && !field.getChoiceSpinner().isEnabled()) {
					field.setValue("");
				}
			}
			// Keypad and focus handling run only when the context is the Calculator activity; the
			// field clearing above runs either way.
			if (rootView.getContext() instanceof Calculator) {
				((Calculator)rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
				((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
				// After 200 ms the hiding runs again, together with clearing the current focus and
				// closing the soft keyboard through the window's token. Whatever focus or keyboard
				// state exists by then is reset as well.
				new Handler().postDelayed(() -> {
					View view = ((Calculator)rootView.getContext()).getCurrentFocus();
					if (view != null) view.clearFocus();
					InputMethodManager inputMethodManager = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(((Calculator)rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
					((Calculator)rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
					((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
				}, 200);
				((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
			}
		});
		
		// Restores the last unit choice. The flag, both layouts and the toggle label are all set
		// from it before any toggle can happen.
		imperialMode = Calculator.storage.getBoolean("health_swapunits");
		metricLayout.setVisibility(imperialMode ? View.GONE : View.VISIBLE);
		imperialLayout.setVisibility(imperialMode ? View.VISIBLE : View.GONE);
		((TextView)rootView.findViewById(R.id.btn_swapunits)).setText(imperialMode ? R.string._health_imperial : R.string._health_metric);
		// The toggle hides the keypad, flips the flag, swaps the layouts and the label, then saves
		// the flag under the same key read above.
		rootView.findViewById(R.id.btn_swapunits).setOnClickListener((View v) -> {
			KeypadController.hideKeypad();
			imperialMode = !imperialMode;
			metricLayout.setVisibility(imperialMode ? View.GONE : View.VISIBLE);
			imperialLayout.setVisibility(imperialMode ? View.VISIBLE : View.GONE);
			((TextView)rootView.findViewById(R.id.btn_swapunits)).setText(imperialMode ? R.string._health_imperial : R.string._health_metric);
			Calculator.storage.putBoolean("health_swapunits", imperialMode);
		});
		// Runs only after every listener and the stored unit mode are in place. Both managers are
		// refreshed, not only the visible one.
		CFM1.refresh("");
		CFM2.refresh("");
		
		// Both handlers read imperialMode at click time, so they follow the unit system currently
		// shown.
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View v) -> {shareResult();});
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View v) -> {duplicateCalculator();});
		
		ToolPagerAdapter adapter = new ToolPagerAdapter();
		ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.tool_viewpager);
		// Each page selection notifies the host through a cast to Calculator, so the fragment must
		// be hosted by that activity.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageSelected(int position) {
				((Calculator)rootView.getContext()).onToolPageChanged();
			}
		});
		viewPager.setAdapter(adapter);
		
		// Loads the bundled description page from assets. Pinch zoom is allowed with the on-screen
		// zoom buttons hidden. Setting a plain WebViewClient keeps followed links inside this
		// WebView.
		WebView webView = (WebView)rootView.findViewById(R.id.tool_description_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file:///android_asset/descriptions/health_bmr.html");
		// Downloads are not handled in the WebView; the URL goes to whatever app handles
		// ACTION_VIEW.
		webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		});
		
		return rootView;
	}
	
	/**
	 * Builds a plain-text report of the visible unit system and passes it to the Calculator's
	 * shareText. Each line reads "label = value", with the unit added only when the value is
	 * non-empty: a height of 175 gives "… = 175 cm", and a blank height gives "… = ". Any
	 * exception, including a host that is not a Calculator, only shows an "Error!" toast.
	 */
	private void shareResult() {
		try {
			ArrayList<String> lines = new ArrayList<>();
			
			if (!imperialMode) {
				String gender;
				String age;
				String height;
				String weight;
				String bmr;
				String lifestyle;
				String burn;
				
				// The title comes from the activity's navigation bar and is upper-cased, like each
				// section heading.
				lines.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
				lines.add("");
				lines.add(getResources().getString(R.string._other_input).toUpperCase());
				// Spinners contribute their displayed label, not the numeric value the formulas
				// use.
				gender = ((Spinner)rootView.findViewById(R.id.health_bmr_metric_gender)).getSelectedItem().toString();
				lines.add(getResources().getString(R.string._health_gender) + " = " + gender);
				age = ((EditText)rootView.findViewById(R.id.health_bmr_metric_age)).getText().toString();
				lines.add(getResources().getString(R.string._health_age) + " = " + age + (age.equals("") ? "" : (" " + getResources().getString(R.string._health_unit_years))));
				height = ((EditText)rootView.findViewById(R.id.health_bmr_metric_height)).getText().toString();
				lines.add(getResources().getString(R.string._health_height) + " = " + height + (height.equals("") ? "" : (" cm")));
				weight = ((EditText)rootView.findViewById(R.id.health_bmr_metric_weight)).getText().toString();
				lines.add(getResources().getString(R.string._health_weight) + " = " + weight + (weight.equals("") ? "" : (" kg")));
				lines.add("");
				lines.add(getResources().getString(R.string._health_basal_metabolic_rate).toUpperCase());
				bmr = ((EditText)rootView.findViewById(R.id.health_bmr_metric_bmr)).getText().toString();
				lines.add(getResources().getString(R.string._health_bmr) + " = " + bmr + (bmr.equals("") ? "" : (" kcal")));
				lines.add("");
				lines.add(getResources().getString(R.string._health_daily_caloric_burn).toUpperCase());
				lifestyle = ((Spinner)rootView.findViewById(R.id.health_bmr_metric_lifestyle)).getSelectedItem().toString();
				lines.add(getResources().getString(R.string._health_activity_level) + " = " + lifestyle);
				burn = ((EditText)rootView.findViewById(R.id.health_bmr_metric_burn)).getText().toString();
				// Same rule of adding the unit only to a non-empty value, with the condition
				// written the other way round.
				lines.add(getResources().getString(R.string._health_daily_caloric_burn) + " = " + burn + (!burn.equals("") ? (" kcal") : ""));
			} else {
				String gender;
				String age;
				String height_ft;
				String height_in;
				String weight;
				String bmr;
				String lifestyle;
				String burn;
				
				lines.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
				lines.add("");
				lines.add(getResources().getString(R.string._other_input).toUpperCase());
				gender = ((Spinner)rootView.findViewById(R.id.health_bmr_imperial_gender)).getSelectedItem().toString();
				lines.add(getResources().getString(R.string._health_gender) + " = " + gender);
				age = ((EditText)rootView.findViewById(R.id.health_bmr_imperial_age)).getText().toString();
				lines.add(getResources().getString(R.string._health_age) + " = " + age + (age.equals("") ? "" : (" " + getResources().getString(R.string._health_unit_years))));
				height_ft = ((EditText)rootView.findViewById(R.id.health_bmr_imperial_height_ft)).getText().toString();
				height_in = ((EditText)rootView.findViewById(R.id.health_bmr_imperial_height_in)).getText().toString();
				// Feet and inches share one line, joined by a space, as in "5 ft 9 in". An empty
				// inches field leaves "5 ft " with a trailing space.
				lines.add(getResources().getString(R.string._health_height) + " = " + height_ft + (height_ft.equals("") ? "" : (" ft")) + " " + height_in + (height_in.equals("") ? "" : (" in")));
				weight = ((EditText)rootView.findViewById(R.id.health_bmr_imperial_weight)).getText().toString();
				lines.add(getResources().getString(R.string._health_weight) + " = " + weight + (weight.equals("") ? "" : (" lbs")));
				lines.add("");
				lines.add(getResources().getString(R.string._health_basal_metabolic_rate).toUpperCase());
				bmr = ((EditText)rootView.findViewById(R.id.health_bmr_imperial_bmr)).getText().toString();
				lines.add(getResources().getString(R.string._health_bmr) + " = " + bmr + (bmr.equals("") ? "" : (" kcal")));
				lines.add("");
				lines.add(getResources().getString(R.string._health_daily_caloric_burn).toUpperCase());
				lifestyle = ((Spinner)rootView.findViewById(R.id.health_bmr_imperial_lifestyle)).getSelectedItem().toString();
				lines.add(getResources().getString(R.string._health_activity_level) + " = " + lifestyle);
				burn = ((EditText)rootView.findViewById(R.id.health_bmr_imperial_burn)).getText().toString();
				lines.add(getResources().getString(R.string._health_daily_caloric_burn) + " = " + burn + (!burn.equals("") ? (" kcal") : ""));
			}
			
			// Every line, the last one included, ends with "\n".
			StringBuilder strBuilder = new StringBuilder();
			for (String line : lines) {
				strBuilder.append(line).append("\n");
			}
			((Calculator)getActivity()).shareText(strBuilder.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rebuilds this tool as a JSON definition for the host's custom calculators. The definition
	 * holds an ordered "calculator" array of text dividers, choice fields and number fields, plus
	 * the title and a fresh random id. Only the unit system currently shown is exported. The ids
	 * and formulas repeat the ones registered in onCreateView, so a formula change there must be
	 * made here too.
	 */
	private void duplicateCalculator() {
		try {
			JSONObject toolData = new JSONObject();
			JSONArray toolComponents = new JSONArray();
			if (!imperialMode) { // Metric
				JSONObject headerObject = new JSONObject();
				// Text components carry is_divider; the ones whose content is empty carry no
				// heading text.
				headerObject.put("type", "text");
				headerObject.put("content", getResources().getString(R.string._other_input));
				headerObject.put("is_divider", true);
				toolComponents.put(headerObject);
				
				JSONObject genderObject = new JSONObject();
				genderObject.put("type", "choice");
				genderObject.put("id", "F");
				genderObject.put("label", getResources().getString(R.string._health_gender));
				// Each choice is a [value, label] pair, value first, which is the reverse of the
				// label-then-value order passed to CalcField.
				genderObject.put("choices", new JSONArray(new String[][] { { "5", getResources().getStringArray(R.array._health_gender_spinner)[0] }, { "-161", getResources().getStringArray(R.array._health_gender_spinner)[1] } }));
				toolComponents.put(genderObject);
				JSONObject ageObject = new JSONObject();
				ageObject.put("type", "number");
				ageObject.put("id", "G");
				ageObject.put("label", getResources().getString(R.string._health_age));
				ageObject.put("units", getResources().getString(R.string._health_unit_years));
				toolComponents.put(ageObject);
				
				JSONObject divider1 = new JSONObject();
				divider1.put("type", "text");
				divider1.put("content", "");
				divider1.put("is_divider", true);
				toolComponents.put(divider1);
				
				JSONObject heightObject = new JSONObject();
				heightObject.put("type", "number");
				heightObject.put("id", "X");
				heightObject.put("label", getResources().getString(R.string._health_height));
				heightObject.put("units", "cm");
				toolComponents.put(heightObject);
				
				JSONObject divider2 = new JSONObject();
				divider2.put("type", "text");
				divider2.put("content", "");
				divider2.put("is_divider", true);
				toolComponents.put(divider2);
				
				JSONObject weightObject = new JSONObject();
				weightObject.put("type", "number");
				weightObject.put("id", "Y");
				weightObject.put("label", getResources().getString(R.string._health_weight));
				weightObject.put("units", "kg");
				toolComponents.put(weightObject);
				
				JSONObject divider3 = new JSONObject();
				divider3.put("type", "text");
				divider3.put("content", getResources().getString(R.string._health_basal_metabolic_rate));
				divider3.put("is_divider", true);
				toolComponents.put(divider3);
				
				JSONObject bmrObject = new JSONObject();
				bmrObject.put("type", "number");
				bmrObject.put("id", "Z");
				bmrObject.put("label", getResources().getString(R.string._health_bmr));
				bmrObject.put("units", "kcal");
				// is_disabled is set only on the formula results Z and I; the input components
				// carry no formulas.
				bmrObject.put("formulas", new JSONArray(new String[] { "round((10*Y)+(6.25*X)-(5*G)+F)" }));
				bmrObject.put("is_disabled", true);
				toolComponents.put(bmrObject);
				
				JSONObject divider4 = new JSONObject();
				divider4.put("type", "text");
				divider4.put("content", getResources().getString(R.string._health_daily_caloric_burn));
				divider4.put("is_divider", true);
				toolComponents.put(divider4);
				
				JSONObject lifestyleObject = new JSONObject();
				lifestyleObject.put("type", "choice");
				lifestyleObject.put("id", "H");
				lifestyleObject.put("label", getResources().getString(R.string._health_activity_level));
				// Pairs follow the same order as the spinner entries and multipliers used in
				// onCreateView.
				lifestyleObject.put("choices", new JSONArray(new String[][] { { "1.2", getResources().getStringArray(R.array._health_lifestyle_spinner)[0] }, { "1.375", getResources().getStringArray(R.array._health_lifestyle_spinner)[1] }, { "1.55", getResources().getStringArray(R.array._health_lifestyle_spinner)[2] }, { "1.725", getResources().getStringArray(R.array._health_lifestyle_spinner)[3] }, { "1.9", getResources().getStringArray(R.array._health_lifestyle_spinner)[4] } }));
				toolComponents.put(lifestyleObject);
				
				JSONObject burnObject = new JSONObject();
				burnObject.put("type", "number");
				burnObject.put("id", "I");
				burnObject.put("label", getResources().getString(R.string._health_daily_caloric_burn));
				burnObject.put("units", "kcal");
				burnObject.put("formulas", new JSONArray(new String[] { "round(Z*H)" }));
				burnObject.put("is_disabled", true);
				toolComponents.put(burnObject);
			} else { // Imperial
				JSONObject headerObject = new JSONObject();
				headerObject.put("type", "text");
				headerObject.put("content", getResources().getString(R.string._other_input));
				headerObject.put("is_divider", true);
				toolComponents.put(headerObject);
				
				JSONObject genderObject = new JSONObject();
				genderObject.put("type", "choice");
				genderObject.put("id", "F");
				genderObject.put("label", getResources().getString(R.string._health_gender));
				genderObject.put("choices", new JSONArray(new String[][] { { "5", getResources().getStringArray(R.array._health_gender_spinner)[0] }, { "-161", getResources().getStringArray(R.array._health_gender_spinner)[1] } }));
				toolComponents.put(genderObject);
				JSONObject ageObject = new JSONObject();
				ageObject.put("type", "number");
				ageObject.put("id", "G");
				ageObject.put("label", getResources().getString(R.string._health_age));
				ageObject.put("units", getResources().getString(R.string._health_unit_years));
				toolComponents.put(ageObject);
				
				JSONObject divider1 = new JSONObject();
				divider1.put("type", "text");
				divider1.put("content", "");
				divider1.put("is_divider", true);
				toolComponents.put(divider1);
				
				JSONObject heightFtObject = new JSONObject();
				heightFtObject.put("type", "number");
				heightFtObject.put("id", "B");
				heightFtObject.put("label", getResources().getString(R.string._health_height));
				heightFtObject.put("units", "ft");
				toolComponents.put(heightFtObject);
				
				JSONObject heightInObject = new JSONObject();
				heightInObject.put("type", "number");
				heightInObject.put("id", "C");
				heightInObject.put("label", "");
				heightInObject.put("units", "in");
				// Only C gets a default, matching the "0" passed to its CalcField.
				heightInObject.put("default", "0");
				toolComponents.put(heightInObject);
				
				JSONObject divider2 = new JSONObject();
				divider2.put("type", "text");
				divider2.put("content", "");
				divider2.put("is_divider", true);
				toolComponents.put(divider2);
				
				JSONObject weightObject = new JSONObject();
				weightObject.put("type", "number");
				weightObject.put("id", "D");
				weightObject.put("label", getResources().getString(R.string._health_weight));
				weightObject.put("units", "lbs");
				toolComponents.put(weightObject);
				
				JSONObject divider3 = new JSONObject();
				divider3.put("type", "text");
				divider3.put("content", getResources().getString(R.string._health_basal_metabolic_rate));
				divider3.put("is_divider", true);
				toolComponents.put(divider3);
				
				JSONObject bmrObject = new JSONObject();
				bmrObject.put("type", "number");
				bmrObject.put("id", "Z");
				bmrObject.put("label", getResources().getString(R.string._health_bmr));
				bmrObject.put("units", "kcal");
				bmrObject.put("formulas", new JSONArray(new String[] { "round((10*(D*0.45359237))+(6.25*(B*30.48+C*2.54))-(5*G)+F)" }));
				bmrObject.put("is_disabled", true);
				toolComponents.put(bmrObject);
				
				JSONObject divider4 = new JSONObject();
				divider4.put("type", "text");
				divider4.put("content", getResources().getString(R.string._health_daily_caloric_burn));
				divider4.put("is_divider", true);
				toolComponents.put(divider4);
				
				JSONObject lifestyleObject = new JSONObject();
				lifestyleObject.put("type", "choice");
				lifestyleObject.put("id", "H");
				lifestyleObject.put("label", getResources().getString(R.string._health_activity_level));
				lifestyleObject.put("choices", new JSONArray(new String[][] { { "1.2", getResources().getStringArray(R.array._health_lifestyle_spinner)[0] }, { "1.375", getResources().getStringArray(R.array._health_lifestyle_spinner)[1] }, { "1.55", getResources().getStringArray(R.array._health_lifestyle_spinner)[2] }, { "1.725", getResources().getStringArray(R.array._health_lifestyle_spinner)[3] }, { "1.9", getResources().getStringArray(R.array._health_lifestyle_spinner)[4] } }));
				toolComponents.put(lifestyleObject);
				
				JSONObject burnObject = new JSONObject();
				burnObject.put("type", "number");
				burnObject.put("id", "I");
				burnObject.put("label", getResources().getString(R.string._health_daily_caloric_burn));
				burnObject.put("units", "kcal");
				burnObject.put("formulas", new JSONArray(new String[] { "round(Z*H)" }));
				burnObject.put("is_disabled", true);
				toolComponents.put(burnObject);
			}
			
			// The title is copied from the navigation bar. The random UUID gives two duplicates of
			// the same tool two distinct ids.
			toolData.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			toolData.put("calculator", toolComponents);
			toolData.put("id", UUID.randomUUID().toString());
			((Calculator)getActivity()).addCustomCalculator(toolData.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only delegates to super.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Only delegates to super; rootView and the listeners set in onCreateView are not released
	 * here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Only delegates to super.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
}
