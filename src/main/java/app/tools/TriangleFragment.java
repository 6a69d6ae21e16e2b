/*
 * Android fragment for a triangle solver with thirteen number fields: three sides, area,
 * perimeter, three heights, three angles, inradius and circumradius. Each field gets a one-letter
 * id and formulas that express it through other letters: a=A, b=B, c=C, ha=D, hb=F, hc=G, α=H,
 * β=I, γ=J, area=K, P=L, r=M, R=N. onCreateView inflates the layout, registers the fields with a
 * CalcFieldManager, wires listeners and the share and duplicate buttons. shareResult turns the
 * field texts into shareable text, and duplicate rebuilds the same field set as JSON for a custom
 * calculator. The formula lists appear in both duplicate and onCreateView, so they must be changed
 * together.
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriangleFragment extends Fragment {
	/**
	 * Set in onCreateView and read by shareResult, so sharing depends on the view having been
	 * inflated first.
	 */
	private View rootView;

	/**
	 * Builds one line per field as "label = value unit", after an upper-cased title and a blank
	 * line, and hands the text to the hosting Calculator activity. Any exception shows a short
	 * "Error!" toast, including a host activity that is not a Calculator.
	 */
	private void shareResult() {
		try
		{
			ArrayList<String> lines = new ArrayList<>();
			// Title.
			lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			lines.add("");
			
			String a = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_a)).getText().toString();
			// The unit suffix is added only when the field has text, so "3" gives "a = 3 units"
			// while an empty field gives "a = ".
			lines.add("a = " + a + (a.equals("") ? "" : " units"));

			String b = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_b)).getText().toString();
			lines.add("b = " + b + (b.equals("") ? "" : " units"));

			String c = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_c)).getText().toString();
			lines.add("c = " + c + (c.equals("") ? "" : " units"));

			String A = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_A)).getText().toString();
			// Area is the only field reported in squared units.
			lines.add("A = " + A + (A.equals("") ? "" : " units\u00b2"));

			String P = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_P)).getText().toString();
			lines.add("P = " + P + (P.equals("") ? "" : " units"));

			String ha = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_ha)).getText().toString();
			lines.add("ha = " + ha + (ha.equals("") ? "" : " units"));

			String hb = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_hb)).getText().toString();
			lines.add("hb = " + hb + (hb.equals("") ? "" : " units"));

			String hc = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_hc)).getText().toString();
			lines.add("hc = " + hc + (hc.equals("") ? "" : " units"));

			String alfa = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_alfa)).getText().toString();
			// The three angle lines use Greek letter labels and a degree sign instead of "units".
			lines.add("\u03B1 = " + alfa + (alfa.equals("") ? "" : " \u00B0"));

			String beta = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_beta)).getText().toString();
			lines.add("\u03B2 = " + beta + (beta.equals("") ? "" : " \u00B0"));

			String gama = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_gama)).getText().toString();
			lines.add("\u03B3 = " + gama + (gama.equals("") ? "" : " \u00B0"));

			String r = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_r)).getText().toString();
			lines.add("r = " + r + (r.equals("") ? "" : " units"));


			// A local named R would shadow the imported resource class R used in this same line's
			// lookup.
			String circumradius = ((EditText) rootView.findViewById(R.id.math_geometry_triangle_R)).getText().toString();
			lines.add("R = " + circumradius + (circumradius.equals("") ? "" : " units"));

			StringBuilder builder = new StringBuilder();
			
			// Every line, including the last, ends with a newline.
			for (String line : lines) builder.append(line).append("\n");

			((Calculator) getActivity()).shareText(builder.toString());
		}
		catch(Exception e)
		{
			Toast.makeText(
				getActivity(),
				"Error!",
				Toast.LENGTH_SHORT
			).show();
		}

		
	}
	/**
	 * Serialises the triangle as a JSON array of field objects, each with type, id, label, units
	 * and formulas. It wraps the array with the current title and a fresh random UUID, so repeated
	 * duplicates get distinct ids. The result goes to the activity's addCustomCalculator, and any
	 * failure, such as a JSON error or a wrong host, shows a toast.
	 */
	private void duplicate()
	{
		try {
			// Array for each calcField json.
			JSONArray calculator = new JSONArray();

			// Calculation fields as array of json objects.
			JSONObject triangle_a = new JSONObject();
			triangle_a.put("type", "number");
			triangle_a.put("id", "A");
			triangle_a.put("label", "a");
			triangle_a.put("units", "units");
			// Side a from the perimeter, the law of cosines, area over its height, 2R·sin α, and
			// three law-of-sines forms. The other sides follow the same pattern with their own
			// letters.
			JSONArray triangle_f_a_i = new JSONArray(
				new String[]{
					"L-B-C",
					"sqrt(B^2+C^2-2*B*C*cosd(H))",
					"2*K/D",
					"2*N*sind(H)",
					"C*sind(H)/sind(J)",
					"B*sind(H)/sind(I)",
					"D*sind(H)/(sind(I)*sind(J))"
				}
			);
			triangle_a.put("formulas", triangle_f_a_i);
			calculator.put(triangle_a);
			JSONObject triangle_b = new JSONObject();
			triangle_b.put("type", "number");
			triangle_b.put("id", "B");
			triangle_b.put("label", "b");
			triangle_b.put("units", "units");
			JSONArray triangle_f_b_i = new JSONArray(
				new String[]{
					"L-A-C",
					"sqrt(A^2+C^2-2*A*C*cosd(I))",
					"2*K/F",
					"2*N*sind(I)",
					"C*sind(I)/sind(J)",
					"A*sind(I)/sind(H)",
					"F*sind(I)/(sind(H)*sind(J))"
				}
			);
			triangle_b.put("formulas", triangle_f_b_i);
			calculator.put(triangle_b);
			JSONObject triangle_c = new JSONObject();
			triangle_c.put("type", "number");
			triangle_c.put("id", "C");
			triangle_c.put("label", "c");
			triangle_c.put("units", "units");
			JSONArray triangle_f_c_i = new JSONArray(
				new String[]{
					"L-A-B",
					"sqrt(A^2+B^2-2*A*B*cosd(J))",
					"2*K/G",
					"2*N*sind(J)",
					"B*sind(J)/sind(I)",
					"A*sind(J)/sind(H)",
					"G*sind(J)/(sind(H)*sind(I))"
				}
			);
			triangle_c.put("formulas", triangle_f_c_i);
			calculator.put(triangle_c);
			JSONObject triangle_A = new JSONObject();
			triangle_A.put("type", "number");
			triangle_A.put("id", "K");
			triangle_A.put("label", "A");
			triangle_A.put("units", "units\u00B2");
			// Area as half of side times height for each side, as half of perimeter times
			// inradius, and by Heron's formula with L/2 as semi-perimeter. For sides 3, 4 and 5,
			// L=12 and sqrt(6·3·2·1) gives 6.
			JSONArray triangle_f_A_i = new JSONArray(
				new String[]{
					"A*D/2",
					"B*F/2",
					"C*G/2",
					"L*M/2",
					"sqrt(L/2*(L/2-A)*(L/2-B)*(L/2-C))"
				}
			);
			triangle_A.put("formulas", triangle_f_A_i);
			calculator.put(triangle_A);
			
			JSONObject triangle_P = new JSONObject();
			triangle_P.put("type", "number");
			triangle_P.put("id", "L");
			triangle_P.put("label", "P");
			triangle_P.put("units", "units");
			// The perimeter has only the side sum, so it needs all three sides.
			JSONArray triangle_f_P_i = new JSONArray(
				new String[]{
					"A+B+C"
				}
			);
			triangle_P.put("formulas", triangle_f_P_i);
			calculator.put(triangle_P);
			
			JSONObject triangle_ha = new JSONObject();
			triangle_ha.put("type", "number");
			triangle_ha.put("id", "D");
			triangle_ha.put("label", "ha");
			triangle_ha.put("units", "units");
			// Each height is twice the area divided by its side; with area 6 and a=3, ha is 4.
			JSONArray triangle_f_ha_i = new JSONArray(
				new String[]{
					"2*K/A"
				}
			);
			triangle_ha.put("formulas", triangle_f_ha_i);
			calculator.put(triangle_ha);

			JSONObject triangle_hb = new JSONObject();
			triangle_hb.put("type", "number");
			triangle_hb.put("id", "F");
			triangle_hb.put("label", "hb");
			triangle_hb.put("units", "units");
			JSONArray triangle_f_hb_i = new JSONArray(
				new String[]{
					"2*K/B"
				}
			);
			triangle_hb.put("formulas", triangle_f_hb_i);
			calculator.put(triangle_hb);

			JSONObject triangle_hc = new JSONObject();
			triangle_hc.put("type", "number");
			triangle_hc.put("id", "G");
			triangle_hc.put("label", "hc");
			triangle_hc.put("units", "units");
			JSONArray triangle_f_hc_i = new JSONArray(
				new String[]{
					"2*K/C"
				}
			);
			triangle_hc.put("formulas", triangle_f_hc_i);
			calculator.put(triangle_hc);

			JSONObject triangle_a_alfa = new JSONObject();
			triangle_a_alfa.put("type", "number");
			triangle_a_alfa.put("id", "H");
			triangle_a_alfa.put("label", "\u03B1");
			triangle_a_alfa.put("units", "\u00B0");
			// α either completes the angle sum to 180 or uses the inverse cosine from the law of
			// cosines. The raw cosine is kept only when a is the longest side, the one angle that
			// can be obtuse. Otherwise its absolute value is taken. For a=5, b=4 and c=3,
			// (16+9−25)/24 is 0, giving 90.
			JSONArray triangle_f_a_alfa_i = new JSONArray(
				new String[]{
					"180-I-J",
					"if( and(A >= B, A >= C) , acosd((B^2+C^2-A^2)/(2*B*C)) , acosd(abs((B^2+C^2-A^2)/(2*B*C))) )"
				}
			);
			triangle_a_alfa.put("formulas", triangle_f_a_alfa_i);
			calculator.put(triangle_a_alfa);

			JSONObject triangle_b_beta = new JSONObject();
			triangle_b_beta.put("type", "number");
			triangle_b_beta.put("id", "I");
			triangle_b_beta.put("label", "\u03B2");
			triangle_b_beta.put("units", "\u00B0");
			JSONArray triangle_f_b_beta_i = new JSONArray(
				new String[]{
					"180-H-J",
					"if( and(B >= A, B >= C) , acosd((C^2+A^2-B^2)/(2*A*C)) , acosd(abs((C^2+A^2-B^2)/(2*A*C))) )"
				}
			);
			triangle_b_beta.put("formulas", triangle_f_b_beta_i);
			calculator.put(triangle_b_beta);

			JSONObject triangle_c_gama = new JSONObject();
			triangle_c_gama.put("type", "number");
			triangle_c_gama.put("id", "J");
			triangle_c_gama.put("label", "\u03B3");
			triangle_c_gama.put("units", "\u00B0");
			JSONArray triangle_f_c_gama_i = new JSONArray(
				new String[]{
					"180-H-I",
					"if( and(C >= A, C >= B) , acosd((A^2+B^2-C^2)/(2*A*B)) , acosd(abs((A^2+B^2-C^2)/(2*A*B))) )"
				}
			);
			triangle_c_gama.put("formulas", triangle_f_c_gama_i);
			calculator.put(triangle_c_gama);

			JSONObject triangle_r = new JSONObject();
			triangle_r.put("type", "number");
			triangle_r.put("id", "M");
			triangle_r.put("label", "r");
			triangle_r.put("units", "units");
			// The inradius is 2K/L; for the 3-4-5 triangle that is 12/12 = 1.
			JSONArray triangle_f_r_i = new JSONArray(
				new String[]{
					"2*K/L"
				}
			);
			triangle_r.put("formulas", triangle_f_r_i);
			calculator.put(triangle_r);

			JSONObject triangle_R = new JSONObject();
			triangle_R.put("type", "number");
			triangle_R.put("id", "N");
			triangle_R.put("label", "R");
			triangle_R.put("units", "units");
			// The circumradius comes from the law of sines for each side/angle pair, or from abc
			// over the square-root product, which equals abc/(4·area). For 3, 4 and 5 that is
			// 60/sqrt(12·6·4·2) = 60/24 = 2.5.
			JSONArray triangle_f_R_i = new JSONArray(
				new String[]{
					"A/(2*sind(H))",
					"B/(2*sind(I))",
					"C/(2*sind(J))",
					"(A*B*C)/sqrt((A+B+C)*(B+C-A)*(A+C-B)*(A+B-C))"
				}
			);
			triangle_R.put("formulas", triangle_f_R_i);
			calculator.put(triangle_R);

			JSONObject json = new JSONObject();
			// Unlike shareResult, the title is stored with its original case.
			json.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			json.put("calculator", calculator);
			json.put("id", UUID.randomUUID().toString());

			((Calculator) getActivity()).addCustomCalculator(json.toString());
		}
		catch(Exception e)
		{
			Toast.makeText(
				getActivity(),
				"Error!",
				Toast.LENGTH_SHORT
			).show();
		}
		
	}
	
	/**
	 * The lifecycle overrides below only delegate to Fragment; all setup happens in onCreateView.
	 */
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
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup parent,
		Bundle savedInstanceState
	) {
		// Inflate fragment into a View instance.
		rootView = inflater.inflate(R.layout.v4_tool_math_geometry_triangle, parent, false);
		// Hides the custom keypad when the screen is shown; fields reopen it through
		// focusMathListener.
		KeypadController.hideKeypad();

		// Initialize calcfields (all thirteen triangle members).
		CalcFieldManager manager = new CalcFieldManager(rootView.getContext());
		
		

		// Field ids and formulas here must match the JSON built in duplicate, or a duplicated
		// calculator will behave differently from this screen.
		manager.addField(new CalcField(
			"A",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_a),
			new String[]{
				"L-B-C",
				"sqrt(B^2+C^2-2*B*C*cosd(H))",
				"2*K/D",
				"2*N*sind(H)",
				"C*sind(H)/sind(J)",
				"B*sind(H)/sind(I)",
				"D*sind(H)/(sind(I)*sind(J))"
			}
		));
		manager.addField(new CalcField(
			"B",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_b),
			new String[]{
				"L-A-C",
				"sqrt(A^2+C^2-2*A*C*cosd(I))",
				"2*K/F",
				"2*N*sind(I)",
				"C*sind(I)/sind(J)",
				"A*sind(I)/sind(H)",
				"F*sind(I)/(sind(H)*sind(J))"
			}
		));
		manager.addField(new CalcField(
			"C",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_c),
			new String[]{
				"L-A-B",
				"sqrt(A^2+B^2-2*A*B*cosd(J))",
				"2*K/G",
				"2*N*sind(J)",
				"B*sind(J)/sind(I)",
				"A*sind(J)/sind(H)",
				"G*sind(J)/(sind(H)*sind(I))"
			}
		));
		// Each height has one formula, so it is derived only from the area and its own side.
		manager.addField(new CalcField(
			"D",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_ha),
			new String[]{
				"2*K/A"
			}
		));
		manager.addField(new CalcField(
			"F",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_hb),
			new String[]{
				"2*K/B"
			}
		));
		manager.addField(new CalcField(
			"G",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_hc),
			new String[]{
				"2*K/C"
			}
		));
		// Angles use the same two formula forms as in duplicate: the 180-degree complement or the
		// law-of-cosines inverse.
		manager.addField(new CalcField(
			"H",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_alfa),
			new String[]{
				"180-I-J",
				"if( and(A >= B, A >= C) , acosd((B^2+C^2-A^2)/(2*B*C)) , acosd(abs((B^2+C^2-A^2)/(2*B*C))) )"
			}
		));
		manager.addField(new CalcField(
			"I",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_beta),
			new String[]{
				"180-H-J",
				"if( and(B >= A, B >= C) , acosd((C^2+A^2-B^2)/(2*A*C)) , acosd(abs((C^2+A^2-B^2)/(2*A*C))) )"
			}
		));
		manager.addField(new CalcField(
			"J",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_gama),
			new String[]{
				"180-H-I",
				"if( and(C >= A, C >= B) , acosd((A^2+B^2-C^2)/(2*A*B)) , acosd(abs((A^2+B^2-C^2)/(2*A*B))) )"
			}
		));
		manager.addField(new CalcField(
			"K",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_A),
			new String[]{
				"A*D/2",
				"B*F/2",
				"C*G/2",
				"L*M/2",
				"sqrt(L/2*(L/2-A)*(L/2-B)*(L/2-C))"
			}
		));
		manager.addField(new CalcField(
			"L",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_P),
			new String[]{
				"A+B+C"
			}
		));
		manager.addField(new CalcField(
			"M",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_r),
			new String[]{
				"2*K/L"
			}
		));
		manager.addField(new CalcField(
			"N",
			(EditText) rootView.findViewById(R.id.math_geometry_triangle_R),
			new String[]{
				"A/(2*sind(H))",
				"B/(2*sind(I))",
				"C/(2*sind(J))",
				"(A*B*C)/sqrt((A+B+C)*(B+C-A)*(A+C-B)*(A+B-C))"
			}
		));

		// Set listeners on number fields and choice fields.
		for (CalcField calcField : manager.getFields()) {
			// Number fields get copy-on-long-press, a shared text watcher and the keypad focus
			// listener. A unit spinner listener is added only when the field has units, and choice
			// fields get a choice spinner listener instead.
			if (calcField.isNumber()) {
				calcField.getEditText().setOnLongClickListener(manager.copyListener);
				calcField.getEditText().addTextChangedListener(manager.inputWatcher);
				(calcField.getEditText()).setOnFocusChangeListener(
					KeypadController.focusMathListener
				);

				if (calcField.hasUnits()) {
					calcField.getUnitSpinner().setOnItemSelectedListener(manager.unitSelectedListener);
				}
			}
			else
			{
				if (calcField.isChoice()) {
					calcField.getChoiceSpinner().setOnItemSelectedListener(manager.choiceSelectedListener);
				}
			}
		}

		// The clear icon belongs to the activity's navigation bar, so each new view replaces its
		// listener with this fragment's manager.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(
			manager.clearListener
		);

		// Called only after every field and listener is registered, so the initial state covers
		// the whole field set.
		manager.refresh("");
		
		// Both buttons are wired per inflated view, and their handlers read rootView and
		// getActivity() at click time.
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(
			v -> shareResult()
		);
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicate());

		// The inflated view stays referenced by rootView after it is returned, which is what the
		// button handlers use.
		return rootView;
	}

    /**
     * Only delegates; rootView is not cleared here and keeps pointing at the last inflated view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
