/*
 * Runs a voltage regulator calculator with three linked number fields: A is Vout, B is R1 and C is
 * R2. Each field has a formula that solves it from the other two. onCreateView builds the fields
 * through a CalcFieldManager and feeds each one its entry from a stored JSON object. It then wires
 * the manager's listeners to the fields and runs one refresh. The same view holds a two-page
 * pager: one page is the calculator, the other a WebView showing a local HTML description. The
 * share button and the duplicate button read back these same field definitions, as labelled text
 * and as a JSON calculator definition.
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

public class VoltageRegulatorFragment extends Fragment {
	/**
	 * The storage key prefix, the unit-save name and the description asset file name all come from
	 * this one value, so changing it moves all three together.
	 */
	private String toolName="elo_voltageregulator";
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.v4_tool_elo_voltageregulator,container,false);
		/* Hide the keypad */
		KeypadController.hideKeypad();
		/* Initialise the fields */
		CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
		/* Fetch saved units */
		String pUnits = Calculator.storage.getString(toolName+"_units");
		JSONObject sp;
		/* If units have been saved, fetch JSON, otherwise put in an empty object */
		try {
			if(!pUnits.isEmpty()) sp = new JSONObject(pUnits);
			else sp = new JSONObject();
		} catch (Exception e){ sp = new JSONObject(); }
		fieldManager.prepareUnitsSave(toolName);
		// Vout = 1.25*(1+R2/R1). For example, with B=240 and C=720 it gives 1.25*(1+3) = 5. The
		// factor list is index-aligned with the unit names, and the 3 is the index of the factor-1
		// entry, "V".
		fieldManager.addField(
				new CalcField(
						"A",
						rootView.findViewById(R.id.elo_voltageregulator_Vout),
						new String[] {"1.25*(1+C/B)"},
						rootView.findViewById(R.id.elo_voltageregulator_Vout_unit),
						new String[] {"GV","MV","kV","V","mV","µV","nV","pV"},
						new String[] {"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
						3,
						sp.optString("A",null)
				)
		);
		// R1 is found by rearranging the Vout formula. With A=5 and C=720: 5/1.25-1 = 3, so B =
		// 720/3 = 240. When A equals 1.25 the divisor is zero.
		fieldManager.addField(
				new CalcField(
						"B",
						rootView.findViewById(R.id.elo_voltageregulator_R1),
						new String[] {"C/(A/1.25-1)"},
						rootView.findViewById(R.id.elo_voltageregulator_R1_unit),
						new String[] {"GΩ","MΩ","kΩ","Ω","mΩ","µΩ","nΩ","pΩ"},
						new String[] {"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
						3,
						sp.optString("B",null)
				)
		);
		// R2 is the inverse of the R1 case. With A=5 and B=240: 240*(5/1.25-1) = 240*3 = 720.
		fieldManager.addField(
				new CalcField(
						"C",
						rootView.findViewById(R.id.elo_voltageregulator_R2),
						new String[] {"B*(A/1.25-1)"},
						rootView.findViewById(R.id.elo_voltageregulator_R2_unit),
						new String[] {"GΩ","MΩ","kΩ","Ω","mΩ","µΩ","nΩ","pΩ"},
						new String[] {"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
						3,
						sp.optString("C",null)
				)
		);
		/* Loop through fields and add listeners */
		for(CalcField field : fieldManager.getFields()) {
			// Number fields get the copy, input and keypad-focus handlers, and a unit handler only
			// if they have a unit spinner; choice fields get only a selection handler.
			if(field.isNumber()) {
				field.getEditText().setOnLongClickListener(fieldManager.copyListener);
				field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if(field.hasUnits()) {
					field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
				}
			} else if(field.isChoice()) {
				field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
			}
		}
		/* Make top bar clear button reset fields */
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
		/* Run refresh once */
		fieldManager.refresh("");
		/* Add listeners for Share/Duplicate buttons */
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());
		/* Create default viewpager */
		ToolPagerAdapter pagerAdapter = new ToolPagerAdapter();
		ViewPager viewPager = rootView.findViewById(R.id.tool_viewpager);
		// The cast requires the hosting context to be a Calculator; any other host throws
		// ClassCastException when a page is selected.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int position) {
			}
			@Override
			public void onPageSelected(int position) {
				/* Notify the activity of the page change */
				((Calculator)rootView.getContext()).onToolPageChanged();
			}
		});
		viewPager.setAdapter(pagerAdapter);
		WebView description = rootView.findViewById(R.id.tool_description_webview);
		description.getSettings().setBuiltInZoomControls(true);
		description.getSettings().setDisplayZoomControls(false);
		description.getSettings().setJavaScriptEnabled(true);
		description.setWebChromeClient(new WebChromeClient());
		description.setWebViewClient(new WebViewClient());
		// The page name matches toolName, so each tool loads its own description from the app's
		// assets.
		description.loadUrl("file:///android_asset/descriptions/"+toolName+".html");
		// Downloads started from the description are passed to whatever app handles ACTION_VIEW
		// for that URL.
		description.setDownloadListener((url,userAgent,contentDisposition,mimetype,contentLength) -> {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		});
		return rootView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * The pages are not built here: both already exist in the inflated layout, and instantiateItem
	 * just looks them up by id. Position 0 is the calculator and position 1 is the description,
	 * matching tabTitles.
	 */
	class ToolPagerAdapter extends PagerAdapter {
		/**
		 * This initialiser calls getResources when the adapter is constructed, so the fragment
		 * must be attached at that moment, as it is inside onCreateView.
		 */
		private String[] tabTitles = {
			getResources().getString(R.string.settings_calculator),
			getResources().getString(R.string.progcalc_description)
		};
		@Override
		public int getCount() {
			return tabTitles.length;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
		@Override
		public Object instantiateItem(View container,int viewPosition) {
			// getCount returns 2, so the pager only asks for positions 0 and 1; any other position
			// throws.
			switch(viewPosition) {
			case 0:
				return rootView.findViewById(R.id.tool_viewpager_1);
			case 1:
				return rootView.findViewById(R.id.tool_viewpager_2);
			default:
				throw new RuntimeException("Invalid Tab Position");
			}
		}
		@Override
		public boolean isViewFromObject(View view,Object object) {
			// A plain identity check is enough because instantiateItem returns the page View
			// itself as its key object.
			return view == object;
		}
	}
	/* Share result button */
	private void shareResult() {
		// The output is the uppercased nav bar title, a blank line, then one "label = value unit"
		// line per field. Any exception, such as a missing view, ends in an "Error!" toast
		// instead.
		try {
			ArrayList<String> cr = new ArrayList<>();
			/* Title */
			cr.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			cr.add("");
			/**************
			@@@ Editfields @@@
			***/
			String t;
			/* Field: Vout */
			t = ((EditText)rootView.findViewById(R.id.elo_voltageregulator_Vout)).getText().toString();
			// The unit name is appended only when the field is non-empty, giving "Vout = 5 V" for
			// a filled field and "Vout = " for an empty one.
			cr.add("Vout"+" = "+t+(t.equals("")?"":" "+((Spinner)rootView.findViewById(R.id.elo_voltageregulator_Vout_unit)).getSelectedItem().toString()));
			/* Field: R1 */
			t = ((EditText)rootView.findViewById(R.id.elo_voltageregulator_R1)).getText().toString();
			cr.add("R1"+" = "+t+(t.equals("")?"":" "+((Spinner)rootView.findViewById(R.id.elo_voltageregulator_R1_unit)).getSelectedItem().toString()));
			/* Field: R2 */
			t = ((EditText)rootView.findViewById(R.id.elo_voltageregulator_R2)).getText().toString();
			cr.add("R2"+" = "+t+(t.equals("")?"":" "+((Spinner)rootView.findViewById(R.id.elo_voltageregulator_R2_unit)).getSelectedItem().toString()));
			/* Join the lines and share */
			StringBuilder result = new StringBuilder();
			for(String r : cr) {
				// Every line ends with a newline, including the last.
				result.append(r+"\n");
			}
			((Calculator)getActivity()).shareText(result.toString());
		} catch(Exception e) { Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show(); }
	}
	/* Duplicate button */
	private void duplicateCalculator() {
		// The three field definitions from onCreateView are repeated here in JSON form. The two
		// copies are separate, so editing a formula or unit list in one place does not change the
		// other.
		try {
			JSONObject out = new JSONObject();
			JSONArray fields = new JSONArray();
			JSONObject field = new JSONObject();
			field.put("type", "number");
			field.put("id", "A");
			field.put("label", "Vout");
			// Each unit is a [factor, name] pair, the reverse of CalcField's separate name and
			// factor arrays, and kept in the same order from G down to p.
			field.put("units", new JSONArray()
					.put(new JSONArray().put("1E-9").put("GV"))
					.put(new JSONArray().put("1E-6").put("MV"))
					.put(new JSONArray().put("1E-3").put("kV"))
					.put(new JSONArray().put("1").put("V"))
					.put(new JSONArray().put("1E3").put("mV"))
					.put(new JSONArray().put("1E6").put("µV"))
					.put(new JSONArray().put("1E9").put("nV"))
					.put(new JSONArray().put("1E12").put("pV"))
			);
			field.put("formulas",new JSONArray(new String[]{"1.25*(1+C/B)"}));
			fields.put(field);field=new JSONObject();
			field.put("type", "number");
			field.put("id", "B");
			field.put("label", "R1");
			field.put("units", new JSONArray()
					.put(new JSONArray().put("1E-9").put("GΩ"))
					.put(new JSONArray().put("1E-6").put("MΩ"))
					.put(new JSONArray().put("1E-3").put("kΩ"))
					.put(new JSONArray().put("1").put("Ω"))
					.put(new JSONArray().put("1E3").put("mΩ"))
					.put(new JSONArray().put("1E6").put("µΩ"))
					.put(new JSONArray().put("1E9").put("nΩ"))
					.put(new JSONArray().put("1E12").put("pΩ"))
			);
			field.put("formulas",new JSONArray(new String[]{"C/(A/1.25-1)"}));
			fields.put(field);field=new JSONObject();
			field.put("type", "number");
			field.put("id", "C");
			field.put("label", "R2");
			field.put("units", new JSONArray()
					.put(new JSONArray().put("1E-9").put("GΩ"))
					.put(new JSONArray().put("1E-6").put("MΩ"))
					.put(new JSONArray().put("1E-3").put("kΩ"))
					.put(new JSONArray().put("1").put("Ω"))
					.put(new JSONArray().put("1E3").put("mΩ"))
					.put(new JSONArray().put("1E6").put("µΩ"))
					.put(new JSONArray().put("1E9").put("nΩ"))
					.put(new JSONArray().put("1E12").put("pΩ"))
			);
			field.put("formulas",new JSONArray(new String[]{"B*(A/1.25-1)"}));
			fields.put(field);field=new JSONObject();
			// After the three number fields come two text entries: a divider, then the description
			// string as content.
			field.put("type", "text");
			field.put("is_divider",true);
			fields.put(field);field=new JSONObject();
			field.put("type", "text");
			field.put("content", getResources().getString(R.string._elo_voltageregulator_description));
			fields.put(field);
			/* Combine elements into a calculator object (out) */
			out.put("title",((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			out.put("calculator",fields);
			// A fresh random UUID gives each duplicate its own id, so pressing the button twice
			// produces two distinct custom calculators.
			out.put("id",UUID.randomUUID().toString());
			((Calculator)getActivity()).addCustomCalculator(out.toString());
		} catch(Exception e) { Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show(); }
	}
}
