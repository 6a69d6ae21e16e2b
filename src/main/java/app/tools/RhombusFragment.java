/*
 * Runs a rhombus calculator screen. Nine numeric fields, each tied to a letter id and to formulas
 * written in the other ids, are registered with a CalcFieldManager, whose listeners handle input,
 * copying, units and clearing. One button shares the current entries as text through the host
 * Calculator. Another rebuilds the same field definitions as JSON and hands them to the Calculator
 * as a new custom calculator. The host activity must be a Calculator that holds the navbar title
 * and clear icon views.
 */
package app.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;

public class RhombusFragment extends Fragment {    
	
	/**
	 * Set in onCreateView and read by shareResult to find the inputs; it stays null until the view
	 * is created.
	 */
	private View rootView;
	
	/**
	 * Builds a JSON copy of this screen: the navbar title, a fresh random id, and fields whose
	 * ids, labels, units and formulas repeat those in onCreateView, so the two lists must be
	 * edited together. Any failure, such as a missing title view, only shows a short Error! toast.
	 */
	private void duplicateCalculator() {
		try {
			org.json.JSONObject j = new org.json.JSONObject();
			org.json.JSONArray fields = new org.json.JSONArray();
			org.json.JSONObject field;
			
			field = new org.json.JSONObject();
			field.put("type", "number");
			field.put("id", "A");
			field.put("label", "Side length (a)");
			field.put("units", "units");
			// Each string is an alternative way to derive this field from others by id; with
			// height D = 4.8 and area F = 24, F/D gives side 5, and perimeter G = 20 gives G/4 =
			// 5.
			field.put("formulas", new org.json.JSONArray(new String[]{"B*C/2/D", "2*J/sind(H)", "sqrt(F/sind(H))", "D/sind(H)", "F/D", "G/4"}));
			fields.put(field);
			
			field = new org.json.JSONObject();
			field.put("type", "number");
			field.put("id", "B");
			field.put("label", "Shorter diagonal (d1)");
			field.put("units", "units");
			field.put("formulas", new org.json.JSONArray(new String[]{"sqrt(4*A^2-C^2)", "sqrt(2*A^2-2*A^2*cosd(H))", "2*F/C"}));
			fields.put(field);
						
			field = new org.json.JSONObject();
			field.put("type", "number");
			field.put("id", "C");
			field.put("label", "Longer diagonal (d2)");
			field.put("units", "units");
			// With A = 5 and B = 6, sqrt(4*A^2-B^2) = sqrt(100-36) = 8, and area then follows as
			// B*C/2 = 24.
			field.put("formulas", new org.json.JSONArray(new String[]{"sqrt(4*A^2-B^2)", "2*F/B"}));
			fields.put(field);
						
			field = new org.json.JSONObject();
			field.put("type", "number");
			field.put("id", "D");
			field.put("label", "Height (h)");
			field.put("units", "units");
			// With F = 24 and A = 5, F/A gives height 4.8, and the inradius then follows as J =
			// D/2 = 2.4.
			field.put("formulas", new org.json.JSONArray(new String[]{"F/A", "A*sind(I)", "A*sind(H)", "2*J"}));
			fields.put(field);
						
			field = new org.json.JSONObject();
			field.put("type", "number");
			// No field uses id E: the ids go from D to F, and every formula refers to area as F.
			field.put("id", "F");
			field.put("label", "Area (A)");
			field.put("units", "units\u00B2");
			field.put("formulas", new org.json.JSONArray(new String[]{"A*D", "B*C/2"}));
			fields.put(field);
						
			field = new org.json.JSONObject();
			field.put("type", "number");
			field.put("id", "G");
			field.put("label", "Perimeter (P)");
			field.put("units", "units");
			field.put("formulas", new org.json.JSONArray(new String[]{"4*A"}));
			fields.put(field);
						
			field = new org.json.JSONObject();
			field.put("type", "number");
			field.put("id", "H");
			field.put("label", "Smaller angle (α)");
			// Both angles are in degrees and each is derived as 180 minus the other, so α = 60
			// gives β = 120.
			field.put("units", "°");
			field.put("formulas", new org.json.JSONArray(new String[]{"180-I", "asind(D/A)"}));
			fields.put(field);
			
			field = new org.json.JSONObject();
			field.put("type", "number");
			field.put("id", "I");
			field.put("label", "Larger angle (β)");
			field.put("units", "°");
			field.put("formulas", new org.json.JSONArray(new String[]{"180-H"}));
			fields.put(field);				
			
			field = new org.json.JSONObject();
			field.put("type", "number");
			field.put("id", "J");
			field.put("label", "Inradius (r)");
			field.put("units", "units");
			field.put("formulas", new org.json.JSONArray(new String[]{"D/2"}));
			fields.put(field);				
		
			j.put("title", ((TextView) getActivity().findViewById(com.solraNex.CalcKit.R.id.navbar_default_title)).getText().toString());
			j.put("calculator", (org.json.JSONArray)fields);
			// A random UUID gives each duplicate its own id, even when titles repeat.
			j.put("id", java.util.UUID.randomUUID().toString());
			((Calculator)getActivity()).addCustomCalculator(j.toString());
		}
		catch (Exception e) {
			android.widget.Toast.makeText(getActivity(), "Error!", android.widget.Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Joins the title, upper-cased, with a blank line and one line per input: name = value plus a
	 * fixed unit, which is dropped when the field is empty (a = 5 units, but just a = for a blank
	 * side). Each line ends in a newline, and the text goes to the Calculator to share; any
	 * failure only shows an Error! toast.
	 */
	private void shareResult() {
		try {
			String value;
			
			String t = ((TextView) getActivity().findViewById(com.solraNex.CalcKit.R.id.navbar_default_title)).getText().toString().toUpperCase();
			java.util.ArrayList<String> r = new java.util.ArrayList<String>();
						
			r.add(t);
			r.add("");

			value = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_a)).getText().toString();
			r.add("a = " + value + (value.equals("")?"":" units"));

			value = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_d1)).getText().toString();
			r.add("d1 = " + value + (value.equals("")?"":" units"));

			value = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_d2)).getText().toString();
			r.add("d2 = " + value + (value.equals("")?"":" units"));

			value = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_h)).getText().toString();
			r.add("h = " + value + (value.equals("")?"":" units"));

			value = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_A)).getText().toString();
			r.add("A = " + value + (value.equals("")?"":" units²"));

			value = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_P)).getText().toString();
			r.add("P = " + value + (value.equals("")?"":" units"));

			value = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_alfa)).getText().toString();
			r.add("α = " + value + (value.equals("")?"":" °"));

			value = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_beta)).getText().toString();
			r.add("β = " + value + (value.equals("")?"":" °"));

			value = ((EditText) rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_r)).getText().toString();
			r.add("r = " + value + (value.equals("")?"":" units"));
			
			StringBuilder result = new StringBuilder();
			for (String s : r) {
				result.append(s).append("\n");
			}	
			((Calculator)getActivity()).shareText(result.toString());
		}
		catch (Exception e) {
			android.widget.Toast.makeText(getActivity(), "Error!", android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	@Override 
	public void onPause() {
		super.onPause();
	}
	
	@Override 
	public void onViewCreated(View v, android.os.Bundle s) {
		super.onViewCreated(v, s);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment's container adds the returned view.
		rootView = inflater.inflate(com.solraNex.CalcKit.R.layout.v4_tool_math_geometry_rhombus, container, false);
		
		KeypadController.hideKeypad();

		// The ids given here are the tokens the formula strings use, so renaming one means editing
		// every formula that mentions it.
		CalcFieldManager calc = new CalcFieldManager(rootView.getContext());
		calc.addField(new CalcField("A", (EditText)rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_a), new String[]{"B*C/2/D", "2*J/sind(H)", "sqrt(F/sind(H))", "D/sind(H)", "F/D", "G/4"}));
		calc.addField(new CalcField("B", (EditText)rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_d1), new String[]{"sqrt(4*A^2-C^2)", "sqrt(2*A^2-2*A^2*cosd(H))", "2*F/C"}));
		calc.addField(new CalcField("C", (EditText)rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_d2), new String[]{"sqrt(4*A^2-B^2)", "2*F/B"}));
		calc.addField(new CalcField("D", (EditText)rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_h), new String[]{"F/A", "A*sind(I)", "A*sind(H)", "2*J"}));
		calc.addField(new CalcField("F", (EditText)rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_A), new String[]{"A*D", "B*C/2"}));
		calc.addField(new CalcField("G", (EditText)rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_P), new String[]{"4*A"}));
		calc.addField(new CalcField("H", (EditText)rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_alfa), new String[]{"180-I", "asind(D/A)"}));
		calc.addField(new CalcField("I", (EditText)rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_beta), new String[]{"180-H"}));
		calc.addField(new CalcField("J", (EditText)rootView.findViewById(com.solraNex.CalcKit.R.id.math_geometry_rhombus_r), new String[]{"D/2"}));

	    // Number fields get copy on long press, the shared input watcher and the math keypad focus
	    // handler, plus a unit listener when they have units; choice fields get only the choice
	    // listener.
	    java.util.ArrayList<CalcField> fields = calc.getFields();
	    for (CalcField field : fields) {
	    	if (field.isNumber()) {
				field.getEditText().setOnLongClickListener(calc.copyListener);
		    	field.getEditText().addTextChangedListener(calc.inputWatcher);
				field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				if (field.hasUnits()) {
					field.getUnitSpinner().setOnItemSelectedListener(calc.unitSelectedListener);
				}
	    	}
	    	else if (field.isChoice()) {
	    		field.getChoiceSpinner().setOnItemSelectedListener(calc.choiceSelectedListener);
	    	}
	    }
		// The clear icon belongs to the activity's navbar, not to rootView, so it is looked up on
		// the activity, and its listener is replaced each time this view is built.
		getActivity().findViewById(com.solraNex.CalcKit.R.id.navbar_default_clear_icon).setOnClickListener(calc.clearListener);
		// Runs once, after every field and listener is in place.
		calc.refresh("");
		
		RhombusFragment f = this;
		// Both buttons sit inside rootView and call the private helpers above through the captured
		// fragment.
		rootView.findViewById(com.solraNex.CalcKit.R.id.btn_shareresult).setOnClickListener(v -> f.shareResult());
		rootView.findViewById(com.solraNex.CalcKit.R.id.btn_duplicate).setOnClickListener(v -> f.duplicateCalculator());

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
