/*
 * Builds a right-circular-cone calculator in which radius, height, slant height, total surface
 * area and volume are linked, so entering enough of them fills in the rest. onCreateView registers
 * five number fields with a CalcFieldManager, wires their listeners and forces a first refresh.
 * This screen has no tabs, WebView or saved units. shareResult writes the fields' text as a
 * summary in generic length units, and duplicateCalculator rebuilds the same definitions as JSON
 * for a custom calculator.
 */
package app.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConeFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get and set the view automatically by the fragment
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_cone, container, false);

        // Hide Android Keyboard
        KeypadController.hideKeypad();

        // To control the automatic calculations, add the fields to the inputField object:
        CalcFieldManager X = new CalcFieldManager(rootView.getContext());

        // Formulas refer to other fields by these ids. Radius comes from the slant height and
        // height (s=5, h=4 gives 3) or by inverting V = πr²h/3.
        X.addField(new CalcField("A", rootView.findViewById(R.id.math_geometry_cone_r), new String[]{"sqrt(C*C-B*B)", "sqrt(3*F/pi/B)"}));
        // Height comes from the slant height and radius, or from the volume. For example, r=3 and
        // V=12π give 3·12π/π/9 = 4.
        X.addField(new CalcField("B", rootView.findViewById(R.id.math_geometry_cone_h), new String[]{"sqrt(C*C-A*A)", "3*F/pi/(A*A)"}));
        // Slant height comes from Pythagoras (r=3, h=4 gives 5) or from the area: (A − πr²)/(πr),
        // so 24π with r=3 gives (24π − 9π)/3π = 5.
        X.addField(new CalcField("C", rootView.findViewById(R.id.math_geometry_cone_s), new String[]{"sqrt(A*A+B*B)", "(D-pi*A*A)/pi/A"}));
        // Total surface area is the base πr² plus the lateral πrs. For example, r=3 and s=5 give
        // 3π·8 = 24π ≈ 75.40.
        X.addField(new CalcField("D", rootView.findViewById(R.id.math_geometry_cone_A), new String[]{"pi*A*(C+A)"}));
        // Volume πr²h/3 with r=3 and h=4 gives 12π ≈ 37.70.
        X.addField(new CalcField("F", rootView.findViewById(R.id.math_geometry_cone_V), new String[]{"pi*A*A*B/3"}));

        // Add the listeners for auto-calculations from the CalcInputController object
        for(CalcField i : X.getFields()){
            // Add listeners to number fields
            if (i.isNumber()) {
                // This is the same listener wiring as in the other tool screens. None of these
                // fields was given a unit spinner.
                i.getEditText().setOnLongClickListener(X.copyListener);
                i.getEditText().addTextChangedListener(X.inputWatcher);
                i.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(i.hasUnits())
                    i.getUnitSpinner().setOnItemSelectedListener(X.unitSelectedListener);
            }
            // Add listeners to choice fields
            else if(i.isChoice()){
                // Choice fields recalculate when their spinner selection changes.
                i.getChoiceSpinner().setOnItemSelectedListener(X.choiceSelectedListener);
            }
        }
        // Add listener to the clear button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(X.clearListener);

        // Force a first refresh of the fields
        X.refresh("");

        // Share button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v->shareResult());

        // Duplicate button
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v->duplicateCalculator());

        return rootView;
    }

    private void shareResult(){
        try {
            // Create a list and add the elements to write and then concatenate using the StringBuilder:
            ArrayList<String> resultsarray = new ArrayList<>();

            // Add the calculator name to the result
            resultsarray.add(((android.widget.TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

            // Add a blank line
            resultsarray.add("");

            String r = ((EditText) rootView.findViewById(R.id.math_geometry_cone_r)).getText().toString();
            // "units" is appended only when the field has text, so an empty radius gives "r = ".
            resultsarray.add("r = " + r + (r.equals("") ? "" : " units"));
            String h = ((EditText) rootView.findViewById(R.id.math_geometry_cone_h)).getText().toString();
            resultsarray.add("h = " + h + (h.equals("") ? "" : " units"));
            String s = ((EditText) rootView.findViewById(R.id.math_geometry_cone_s)).getText().toString();
            resultsarray.add("s = " + s + (s.equals("") ? "" : " units"));
            String A = ((EditText) rootView.findViewById(R.id.math_geometry_cone_A)).getText().toString();
            // Area takes squared units and volume takes cubed units.
            resultsarray.add("A = " + A + (A.equals("") ? "" : " units" + "\u00B2"));
            String V = ((EditText) rootView.findViewById(R.id.math_geometry_cone_V)).getText().toString();
            resultsarray.add("V = " + V + (V.equals("") ? "" : " units" + "\u00B3"));

            StringBuilder resultsstring = new StringBuilder();
            // Every line, including the last, ends with a newline.
            for(String i : resultsarray) resultsstring.append(i).append("\n");

            // Share the result
            ((Calculator) getActivity()).shareText(resultsstring.toString());
        } catch (Exception e){
            // Any failure in the lookups, casts or sharing ends in this one generic toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the five fields as a JSON layout and passes it to the activity as a new custom
     * calculator.
     */
    private void duplicateCalculator(){
        try{

            JSONObject sharedlayout = new JSONObject();
            JSONArray fields = new JSONArray();

            JSONObject field1 = new JSONObject();
            field1.put("type","number");
            field1.put("id","A");
            // Labels are literal strings here, and the formulas below repeat the addField calls,
            // so both places must change together.
            field1.put("label","Radius (r)");
            field1.put("units","units");
            field1.put("formulas",new JSONArray(new String[]{"sqrt(C*C-B*B)", "sqrt(3*F/pi/B)"}));
            fields.put(field1);

            JSONObject field2 = new JSONObject();
            field2.put("type","number");
            field2.put("id","B");
            field2.put("label","Height (h)");
            field2.put("units","units");
            field2.put("formulas",new JSONArray(new String[]{"sqrt(C*C-A*A)", "3*F/pi/(A*A)"}));
            fields.put(field2);

            JSONObject field3 = new JSONObject();
            field3.put("type","number");
            field3.put("id","C");
            field3.put("label","Slant height (s)");
            field3.put("units","units");
            field3.put("formulas",new JSONArray(new String[]{"sqrt(A*A+B*B)", "(D-pi*A*A)/pi/A"}));
            fields.put(field3);

            JSONObject field4 = new JSONObject();
            field4.put("type","number");
            field4.put("id","D");
            field4.put("label","Area (A)");
            // Unit strings mirror the suffixes used in shareResult: squared for area and cubed
            // below for volume.
            field4.put("units","units\u00B2");
            field4.put("formulas",new JSONArray(new String[]{"pi*A*(C+A)"}));
            fields.put(field4);

            JSONObject field5 = new JSONObject();
            field5.put("type","number");
            field5.put("id","F");
            field5.put("label","Volume (V)");
            field5.put("units","units\u00B3");
            field5.put("formulas",new JSONArray(new String[]{"pi*A*A*B/3"}));
            fields.put(field5);

            sharedlayout.put("title", ((android.widget.TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            sharedlayout.put("calculator", fields);
            // A random UUID lets repeated duplicates stay distinct.
            sharedlayout.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(sharedlayout.toString());
        } catch (Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These lifecycle overrides only call the superclass and add no behavior.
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
