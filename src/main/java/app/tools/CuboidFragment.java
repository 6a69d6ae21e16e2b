/*
 * Shows a cuboid calculator with seven linked fields: the edges a, b and c, the diagonal d, the
 * surface area, the volume and the circumradius. Each field is registered with a CalcFieldManager
 * under a one-letter id, together with alternative formulas written over the other ids.
 * onCreateView sets everything up. It attaches the manager's shared listeners to the fields, hooks
 * the activity's clear icon and the share and duplicate buttons, and fills a two-page pager and a
 * description web view. duplicateAsCalculator serialises the same ids and formulas to JSON, so the
 * two formula tables must be changed together.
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

public class CuboidFragment extends Fragment {
	
	// Private variables
	private View rootView;
	
	
	
	// Private inner classes
	class ToolPagerAdapter extends PagerAdapter {
		
		/**
		 * Titles are resolved through getResources() when the adapter is constructed, so the
		 * fragment must already be attached to a context; creating the adapter inside onCreateView
		 * meets this.
		 */
		private String[] tabTitles = {
			getResources().getString(R.string.settings_calculator),
			getResources().getString(R.string.progcalc_description)
		};
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
		
		@Override
		public int getCount() {
			// The count comes from the titles array, so instantiateItem must handle every index
			// from 0 to length-1.
			return tabTitles.length;
		}
		
		@Override
		public boolean isViewFromObject(View p1, Object p2) {
			return p1 == p2;
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			// Pages are not inflated here. Both already exist inside rootView, so each position
			// returns the matching child, and isViewFromObject pairs them by identity.
			switch (position) {
				case 0:
					return rootView.findViewById(R.id.tool_viewpager_1);
				case 1:
					return rootView.findViewById(R.id.tool_viewpager_2);
				default:
					// Reached only for a position outside 0..1, which getCount never reports.
					throw new RuntimeException("Invalid Tab Position");
			}
		}
	}
	
	
	
	// Private functions
	private void duplicateAsCalculator() {
		try {
			JSONObject j = new JSONObject();
			JSONArray categories = new JSONArray();
			
			// Each entry copies a CalcField registered in onCreateView, with the same id and
			// formula list. Area uses id F and volume uses G because A to C already name the
			// edges.
			JSONObject a = new JSONObject();
			a.put("type", "number");
			a.put("id", "A");
			a.put("label", "Length (a)");
			a.put("units", "units");
			// Worked example: for a=2, b=3, c=6, the other fields are d=7, F=72, G=36 and H=3.5.
			// Every formula here gives back a=2: 36/3/6, sqrt(49-9-36) and (72-36)/2/9.
			a.put("formulas", new JSONArray(new String[]{"G/B/C", "sqrt(D*D-B*B-C*C)", "(F-2*B*C)/2/(B+C)"}));
			categories.put(a);
			
			JSONObject b = new JSONObject();
			b.put("type", "number");
			b.put("id", "B");
			b.put("label", "Width (b)");
			b.put("units", "units");
			b.put("formulas", new JSONArray(new String[]{"G/A/C", "sqrt(D*D-A*A-C*C)", "(F-2*A*C)/2/(A+C)"}));
			categories.put(b);
			
			JSONObject c = new JSONObject();
			c.put("type", "number");
			c.put("id", "C");
			c.put("label", "Height (c)");
			c.put("units", "units");
			c.put("formulas", new JSONArray(new String[]{"G/A/B", "sqrt(D*D-A*A-B*B)", "(F-2*B*A)/2/(B+A)"}));
			categories.put(c);
			
			JSONObject d = new JSONObject();
			d.put("type", "number");
			d.put("id", "D");
			d.put("label", "Diagonal (d)");
			d.put("units", "units");
			// The diagonal can come from the edges or from the circumradius: 2*3.5 gives 7 in the
			// example above.
			d.put("formulas", new JSONArray(new String[]{"sqrt(A*A+B*B+C*C)", "2*H"}));
			categories.put(d);
			
			JSONObject A = new JSONObject();
			A.put("type", "number");
			A.put("id", "F");
			A.put("label", "Area (A)");
			A.put("units", "units²");
			A.put("formulas", new JSONArray(new String[]{"2*(A*B+A*C+B*C)"}));
			categories.put(A);
			
			JSONObject V = new JSONObject();
			V.put("type", "number");
			V.put("id", "G");
			V.put("label", "Volume (V)");
			V.put("units", "units³");
			V.put("formulas", new JSONArray(new String[]{"A*B*C"}));
			categories.put(V);
			
			JSONObject radius = new JSONObject();
			radius.put("type", "number");
			radius.put("id", "H");
			radius.put("label", "Circumradius (R)");
			radius.put("units", "units");
			radius.put("formulas", new JSONArray(new String[]{"D/2"}));
			categories.put(radius);
			
			// The title is copied from the activity's navbar. A random UUID gives each duplicate
			// its own id, so pressing the button twice adds two separate calculators.
			j.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			j.put("calculator", categories);
			j.put("id", UUID.randomUUID().toString());

			((Calculator) getActivity()).addCustomCalculator(j.toString());
		} catch (Exception e) {
			// Any exception, including a failed cast of the activity to Calculator, ends here:
			// only a toast is shown and no calculator is added.
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareResult() {
		try {
			ArrayList<String> lines = new ArrayList<String>();
			
			lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			
			lines.add("");
			
			String a = ((EditText) rootView.findViewById(R.id.math_geometry_cuboid_a)).getText().toString();
			// The unit suffix is added only when the field has text, so an empty field is shared
			// as "a = " with nothing after it.
			lines.add("a = " + a + (a.equals("") ? "" : " units"));
			String b = ((EditText) rootView.findViewById(R.id.math_geometry_cuboid_b)).getText().toString();
			lines.add("b = " + b + (b.equals("") ? "" : " units"));
			String c = ((EditText) rootView.findViewById(R.id.math_geometry_cuboid_c)).getText().toString();
			lines.add("c = " + c + (c.equals("") ? "" : " units"));
			String d = ((EditText) rootView.findViewById(R.id.math_geometry_cuboid_d)).getText().toString();
			lines.add("d = " + d + (d.equals("") ? "" : " units"));
			String A = ((EditText) rootView.findViewById(R.id.math_geometry_cuboid_A)).getText().toString();
			lines.add("A = " + A + (A.equals("") ? "" : " units²"));
			String V = ((EditText) rootView.findViewById(R.id.math_geometry_cuboid_V)).getText().toString();
			lines.add("V = " + V + (V.equals("") ? "" : " units³"));
			// The resource class is written out in full because the local String R is already in
			// scope inside its own initializer, where a bare R.id would refer to the string.
			String R = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_cuboid_R)).getText().toString();
			lines.add("R = " + R + (R.equals("") ? "" : " units"));
			
			// Each line gets a trailing newline, including the last one; the blank second line
			// separates the title from the values.
			String result = "";
			for (String s : lines) {
				result += s + "\n";
			}
			((Calculator) getActivity()).shareText(result);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	// Default functions
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is kept in rootView because the adapter, shareResult and the listeners all look
		// up children through it after this method returns.
		rootView = inflater.inflate(R.layout.v4_tool_math_geometry_cuboid, container, false);
		
		KeypadController.hideKeypad();
		
		CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
		
		// These ids and formula arrays must match duplicateAsCalculator exactly, or a duplicated
		// calculator will solve differently from this screen.
		fieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_cuboid_a), new String[]{"G/B/C", "sqrt(D*D-B*B-C*C)", "(F-2*B*C)/2/(B+C)"}));
		fieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_cuboid_b), new String[]{"G/A/C", "sqrt(D*D-A*A-C*C)", "(F-2*A*C)/2/(A+C)"}));
		fieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_cuboid_c), new String[]{"G/A/B", "sqrt(D*D-A*A-B*B)", "(F-2*B*A)/2/(B+A)"}));
		fieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_cuboid_d), new String[]{"sqrt(A*A+B*B+C*C)", "2*H"}));
		fieldManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_cuboid_A), new String[]{"2*(A*B+A*C+B*C)"}));
		fieldManager.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_geometry_cuboid_V), new String[]{"A*B*C"}));
		fieldManager.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.math_geometry_cuboid_R), new String[]{"D/2"}));
		
		// Number fields get the manager's copy, input and keypad-focus listeners, and a unit
		// listener only when they have a unit spinner; choice fields get the choice listener
		// instead.
		for (CalcField f : fieldManager.getFields()) {
			if (f.isNumber()) {
				f.getEditText().setOnLongClickListener(fieldManager.copyListener);
				f.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (f.hasUnits()) {
					f.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
				}
			} else if (f.isChoice()) {
				f.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
			}
		}

		// The clear icon belongs to the activity's navbar, not to rootView, and setOnClickListener
		// replaces whatever handler was on it before.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
		
		// refresh runs only after all seven fields and their listeners are in place.
		fieldManager.refresh("");
			
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					shareResult();
				}
			});
			
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					duplicateAsCalculator();
				}
			});
		
		// Set adapter
		ToolPagerAdapter pagerAdapter = new ToolPagerAdapter();
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tool_viewpager);
		// Every page switch is reported to the hosting Calculator activity.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int p1) {}

				@Override
				public void onPageScrolled(int p1, float p2, int p3) {}

				@Override
				public void onPageSelected(int p1) {
					((Calculator) rootView.getContext()).onToolPageChanged();
				}
			});
		viewPager.setAdapter(pagerAdapter);
		
		// Description webview
		WebView webView = (WebView) rootView.findViewById(R.id.tool_description_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		// JavaScript is enabled for the bundled description page loaded from the app's assets
		// below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file:///android_asset/descriptions/math_geometry_cuboid.html");
		// Downloads started from the description page are not handled in the web view; their URL
		// is passed to an ACTION_VIEW intent.
		webView.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});
		
		return rootView;
	}

	/**
	 * The lifecycle overrides below only delegate to Fragment.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
