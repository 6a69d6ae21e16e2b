/*
 * Builds a regular-octahedron calculator with five linked number fields for side, area, volume,
 * inradius and circumradius. Each field is registered with a CalcFieldManager along with formulas
 * that derive it from other fields' ids. onCreateView inflates the layout, registers the fields,
 * attaches the manager's listeners and the activity's clear icon, then binds the share and
 * duplicate buttons. shareResult turns the current field text into a plain-text summary.
 * duplicateCalculator serializes the same ids and formulas as JSON for the host activity to store
 * as a custom calculator.
 */
package app.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OctahedronFragment extends Fragment {

	/**
	 * Set only in onCreateView; shareResult looks up the fields through it, so it is not usable
	 * before the view exists.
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
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_octahedron, container, false);

		KeypadController.hideKeypad();
		
		CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
		// The side field A has one formula per other field, each the inverse of that field's own
		// formula, so the side can come from whichever value is known. Example: r = 0.8165 gives
		// 6*0.8165/sqrt(6) ≈ 2, and V = 3.7712 gives (3*3.7712/sqrt(2))^(1/3) ≈ 2.
		fieldManager.addField(new CalcField("A", (EditText)rootView.findViewById(R.id.math_geometry_octahedron_a),
								new String[]{"6*B/sqrt(6)", "2*C/sqrt(2)", "sqrt(D/2/sqrt(3))", "(3*F/sqrt(2))^(1/3)"}));
		// The other four fields derive only from A; with a = 2 they give area 8*sqrt(3) ≈ 13.856,
		// volume 8*sqrt(2)/3 ≈ 3.771, inradius ≈ 0.816 and circumradius ≈ 1.414.
		fieldManager.addField(new CalcField("D", (EditText)rootView.findViewById(R.id.math_geometry_octahedron_A), new String[]{"2*A*A*sqrt(3)"}));
		fieldManager.addField(new CalcField("F", (EditText)rootView.findViewById(R.id.math_geometry_octahedron_V), new String[]{"A*A*A*sqrt(2)/3"}));
		
		fieldManager.addField(new CalcField("B", (EditText)rootView.findViewById(R.id.math_geometry_octahedron_r), new String[]{"A*sqrt(6)/6"}));
		fieldManager.addField(new CalcField("C", (EditText)rootView.findViewById(R.id.math_geometry_octahedron_R), new String[]{"A*sqrt(2)/2"}));
		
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
		
		// The clear icon belongs to the activity's navigation bar, so each tool rebinds it here
		// and setOnClickListener replaces the previous tool's listener.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
		fieldManager.refresh("");
		
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());
		
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
	
	/**
	 * The unit suffix is appended only when the field is non-empty, so a = 2 becomes "a = 2 units"
	 * while an empty field stays "a = ". Any exception, including the activity not being a
	 * Calculator, ends in an "Error!" toast.
	 */
	private void shareResult() {
		try {
			ArrayList list = new ArrayList();
			list.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			list.add("");
			String a = ((EditText)rootView.findViewById(R.id.math_geometry_octahedron_a)).getText().toString();
			list.add("a = " + a + (a.equals("")?"":" units"));
			String A = ((EditText)rootView.findViewById(R.id.math_geometry_octahedron_A)).getText().toString();
			list.add("A = " + A + (A.equals("")?"":" units²"));
			String V = ((EditText)rootView.findViewById(R.id.math_geometry_octahedron_V)).getText().toString();
			list.add("V = " + V + (V.equals("")?"":" units³"));
			String r = ((EditText)rootView.findViewById(R.id.math_geometry_octahedron_r)).getText().toString();
			list.add("r = " + r + (r.equals("")?"":" units"));
			String circumradius = ((EditText)rootView.findViewById(R.id.math_geometry_octahedron_R)).getText().toString();
			list.add("R = " + circumradius + (circumradius.equals("")?"":" units"));

			StringBuilder sb = new StringBuilder();
			for(Object el: list)
				sb.append(((String)el) + "\n");
		
			((Calculator)getActivity()).shareText(sb.toString());
		} catch(Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The calculator array repeats the ids and formulas registered in onCreateView, in the same
	 * order, adding labels and unit strings; these must be kept in step with the addField calls or
	 * the copy computes differently.
	 */
	private void duplicateCalculator() {
		try {
			JSONObject jo = new JSONObject();
			JSONArray ja = new JSONArray();
			
			JSONObject jo2 = new JSONObject();
			jo2.put("type", "number");
			jo2.put("id", "A");
			jo2.put("label", "Side (a)");
			jo2.put("units", "units");
			jo2.put("formulas", new JSONArray(new String[]{"6*B/sqrt(6)", "2*C/sqrt(2)", "sqrt(D/2/sqrt(3))", "(3*F/sqrt(2))^(1/3)"}));
			ja.put(jo2);
			
			JSONObject jo8 = new JSONObject();
			jo8.put("type", "number");
			jo8.put("id", "D");
			jo8.put("label", "Area (A)");
			jo8.put("units", "units²");
			jo8.put("formulas", new JSONArray(new String[]{"2*A*A*sqrt(3)"}));
			ja.put(jo8);
			
			JSONObject jo14 = new JSONObject();
			jo14.put("type", "number");
			jo14.put("id", "F");
			jo14.put("label", "Volume (V)");
			jo14.put("units", "units³");
			jo14.put("formulas", new JSONArray(new String[]{"A*A*A*sqrt(2)/3"}));
			ja.put(jo14);
			
			JSONObject jo20 = new JSONObject();
			jo20.put("type", "number");
			jo20.put("id", "B");
			jo20.put("label", "Inradius (r)");
			jo20.put("units", "units");
			jo20.put("formulas", new JSONArray(new String[]{"A*sqrt(6)/6"}));
			ja.put(jo20);
			
			JSONObject jo26 = new JSONObject();
			jo26.put("type", "number");
			jo26.put("id", "C");
			jo26.put("label", "Circumradius (R)");
			jo26.put("units", "units");
			jo26.put("formulas", new JSONArray(new String[]{"A*sqrt(2)/2"}));
			ja.put(jo26);
			
			jo.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			jo.put("calculator", ja);
			// A fresh random UUID gives each duplicate its own id even when the title is the same.
			jo.put("id", java.util.UUID.randomUUID().toString());
			
			((Calculator)getActivity()).addCustomCalculator(jo.toString());
		} catch(Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
}
