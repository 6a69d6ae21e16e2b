/*
 * Sets up an ellipse calculator whose six number fields are linked by formulas, and lets the user
 * share the values or save a copy as a custom calculator. onCreateView registers each field with
 * CalcFieldManager under a one-letter id and the formulas that derive it from other ids, wires the
 * manager's listeners, then refreshes once. duplicateCalculator repeats the same ids and formulas
 * as JSON, and shareResults reads the views directly, so all three must change together when a
 * field or formula changes.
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

public class EllipseFragment extends Fragment {
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_ellipse, container, false);

        KeypadController.hideKeypad();

        CalcFieldManager fm = new CalcFieldManager(rootView.getContext());
        // Each formula is written in terms of the other ids, so a can come from area and b, from f
        // and b, or from f and ε. For a = 5 and b = 3 the others are area 15π ≈ 47.12, f = sqrt(25
        // − 9) = 4 and ε = 4/5 = 0.8.
        fm.addField(new CalcField("A", rootView.findViewById(R.id.math_geometry_ellipse_a), new String[]{
                "C/pi/B", "sqrt(F^2+B^2)", "F/G"
        }));
        fm.addField(new CalcField("B", rootView.findViewById(R.id.math_geometry_ellipse_b), new String[]{
                "C/pi/A", "sqrt(A^2-F^2)"
        }));
        // Id C is the area and D the perimeter; they are bound to the views whose ids end in A and
        // P, so the letters here do not follow the view names.
        fm.addField(new CalcField("C", rootView.findViewById(R.id.math_geometry_ellipse_A), new String[]{
                "pi*A*B"
        }));
        // Ramanujan's second approximation with h = ((a−b)/(a+b))²; for a = 5 and b = 3, h = 1/16
        // and P ≈ 25.53.
        fm.addField(new CalcField("D", rootView.findViewById(R.id.math_geometry_ellipse_P), new String[]{
                "pi*(A+B)*(1+3*((A-B)/(A+B))^2/(10+sqrt(4-3*((A-B)/(A+B))^2)))"
        }));
        fm.addField(new CalcField("F", rootView.findViewById(R.id.math_geometry_ellipse_f), new String[]{
                "sqrt(A^2-B^2)", "G*A"
        }));
        fm.addField(new CalcField("G", rootView.findViewById(R.id.math_geometry_ellipse_e), new String[]{
                "F/A"
        }));

        // Number fields get copy on long press, the input watcher and the math focus listener,
        // plus the unit listener only when they have a unit spinner. Choice fields get only the
        // choice listener, and a field of neither kind gets nothing.
        for(CalcField f : fm.getFields()) {
            if(f.isNumber()) {
                f.getEditText().setOnLongClickListener(fm.copyListener);
                f.getEditText().addTextChangedListener(fm.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(f.hasUnits()) {
                    f.getUnitSpinner().setOnItemSelectedListener(fm.unitSelectedListener);
                }
            } else if(f.isChoice()) {
                f.getChoiceSpinner().setOnItemSelectedListener(fm.choiceSelectedListener);
            }
        }

        // The clear icon belongs to the activity's navigation bar, not this layout, so it is found
        // through getActivity(). Each new view of this fragment points it at its own manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fm.clearListener);

        // Runs after every field and listener is registered, so the manager refreshes with the
        // full set.
        fm.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((view)-> shareResults());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((view)-> duplicateCalculator());

        return rootView;
    }

    /**
     * Builds a JSON object with the navigation bar title, a random UUID id and a "calculator"
     * array of field objects, then passes the string to the hosting Calculator activity. The array
     * order is a, b, f, ε, area, perimeter, which differs from the registration order above.
     */
    private void duplicateCalculator() {
        try{
            JSONObject o = new JSONObject();
            JSONArray c = new JSONArray();

            JSONObject f;

            f = new JSONObject();
            f.put("type","number");
            f.put("id","A");
            f.put("label","Semi-major axis (a)");
            f.put("units","units");
            f.put("formulas",new JSONArray(new String[]{
                    "C/pi/B", "sqrt(F^2+B^2)", "F/G"
            }));
            c.put(f);

            f = new JSONObject();
            f.put("type","number");
            f.put("id","B");
            f.put("label","Semi-minor axis (b)");
            f.put("units","units");
            f.put("formulas",new JSONArray(new String[]{
                    "C/pi/A", "sqrt(A^2-F^2)"
            }));
            c.put(f);

            f = new JSONObject();
            f.put("type","number");
            f.put("id","F");
            f.put("label","Linear eccentricity (f)");
            f.put("units","units");
            f.put("formulas",new JSONArray(new String[]{
                    "sqrt(A^2-B^2)", "G*A"
            }));
            c.put(f);

            f = new JSONObject();
            f.put("type","number");
            f.put("id","G");
            f.put("label","Numerical eccentricity (ε)");
            f.put("units"," ");
            f.put("formulas",new JSONArray(new String[]{
                    "F/A"
            }));
            c.put(f);

            f = new JSONObject();
            f.put("type","number");
            f.put("id","C");
            f.put("label","Area (A)");
            f.put("units","units²");
            f.put("formulas",new JSONArray(new String[]{
                    "pi*A*B"
            }));
            c.put(f);

            f = new JSONObject();
            f.put("type","number");
            f.put("id","D");
            f.put("label","Perimeter (P)");
            f.put("units","units");
            f.put("formulas",new JSONArray(new String[]{
                    "pi*(A+B)*(1+3*((A-B)/(A+B))^2/(10+sqrt(4-3*((A-B)/(A+B))^2)))"
            }));
            c.put(f);

            o.put("title",((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            o.put("calculator",c);
            o.put("id",UUID.randomUUID().toString());

            ((Calculator)getActivity()).addCustomCalculator(o.toString());
        }catch(Exception e){
            // Any failure, including a JSON error or an activity that is not a Calculator, is
            // reported only as a short toast.
            Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text from the upper-cased title, a blank line and one line per value, then
     * passes it to the activity's share method. A unit is added only to a non-empty value, so a =
     * 5 gives "a = 5 units" while an empty field gives "a = ".
     */
    private void shareResults() {

        try{
            ArrayList<String> resultstrings = new ArrayList<>();
            String cname = ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString();
            resultstrings.add(cname.toUpperCase());
            resultstrings.add("");

            String aval = ((EditText)rootView.findViewById(R.id.math_geometry_ellipse_a)).getText().toString();
            resultstrings.add("a = "+aval+(aval.equals("")?"":" units"));
            String bval = ((EditText)rootView.findViewById(R.id.math_geometry_ellipse_b)).getText().toString();
            resultstrings.add("b = "+bval+(bval.equals("")?"":" units"));
            String fval = ((EditText)rootView.findViewById(R.id.math_geometry_ellipse_f)).getText().toString();
            resultstrings.add("f = "+fval+(fval.equals("")?"":" units"));
            String eval = ((EditText)rootView.findViewById(R.id.math_geometry_ellipse_e)).getText().toString();
            resultstrings.add("ε = "+eval+(eval.equals("")?"":"  "));
            String Aval = ((EditText)rootView.findViewById(R.id.math_geometry_ellipse_A)).getText().toString();
            resultstrings.add("A = "+Aval+(Aval.equals("")?"":" units²"));
            String Pval = ((EditText)rootView.findViewById(R.id.math_geometry_ellipse_P)).getText().toString();
            resultstrings.add("P = "+Pval+(Pval.equals("")?"":" units"));

            String tempstring="";
            for (String resultstring : resultstrings) {
                tempstring += resultstring + "\n";
            }
            ((Calculator)getActivity()).shareText(tempstring);

        }catch(Exception e){
            Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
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
