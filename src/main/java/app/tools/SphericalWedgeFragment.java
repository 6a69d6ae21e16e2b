/*
 * Builds a spherical wedge calculator screen with five linked number fields: radius, angle,
 * lateral area, total area and volume. Each field is bound to an id letter and formulas over the
 * other letters, and all are registered with a CalcFieldManager for input, copy, focus, unit and
 * clear events. The share button writes the current values as text, and the duplicate button
 * writes the field definitions as JSON; both are handed to the host Calculator activity. Unlike
 * the circle segment screen it has no tab pager or description view.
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

public class SphericalWedgeFragment extends Fragment
{
    /**
     * Kept so shareResult can read the fields after onCreateView has returned; null before that.
     */
    private View rootView;

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        this.rootView = inflater.inflate(R.layout.v4_tool_math_geometry_sphericalwedge, container, false);

        KeypadController.hideKeypad();

        // R, alfa, Al, A, V
        CalcFieldManager fields = new CalcFieldManager(this.rootView.getContext());
        // Ids map to fields as A radius R, B angle α, C lateral area, D total area and F volume,
        // and the angle enters through the constants 90 and 270. Radius can come either from the
        // lateral area and angle, or from the volume and angle through a cube root.
        fields.addField(new CalcField("A", (EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_R), new String[]{"sqrt(90*C/pi/B)", "(270*F/pi/B)^(1/3)"}));
        fields.addField(new CalcField("B", (EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_alfa), new String[]{"90*C/pi/(A^2)", "270*F/pi/(A^3)"}));
        // Worked example: R = 3 and α = 90 give lateral area pi*9*90/90 ≈ 28.27, total area 28.27
        // + pi*9 ≈ 56.55 and volume pi*27*90/270 ≈ 28.27. Feeding C = 28.27 and α = 90 back into
        // the radius formula gives sqrt(9) = 3.
        fields.addField(new CalcField("C", (EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_Al), new String[]{"D-pi*A^2", "pi*A^2*B/90"}));
        fields.addField(new CalcField("D", (EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_A), new String[]{"C+pi*A^2"}));
        fields.addField(new CalcField("F", (EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_V), new String[]{"pi*A^3*B/270"}));
        // Only number fields get the copy, input and focus listeners, and a unit listener only if
        // they have units; choice fields get just the choice listener.
        for (CalcField field: fields.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fields.copyListener);
                field.getEditText().addTextChangedListener(fields.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fields.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fields.choiceSelectedListener);
            }
        }
        // Found through the activity because the clear icon sits in its navigation bar; this
        // replaces whatever clear listener was set before.
        this.getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fields.clearListener);
        fields.refresh("");


        // Share result
        this.rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            shareResult();
        });


        // Duplicate Calculator
        this.rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> {
            duplicateCalculator();
        });


        return this.rootView;
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    @Override 
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override 
    public void onDestroyView() 
    {
        super.onDestroyView();
    }

    @Override 
    public void onPause() 
    {
        super.onPause();
    }

    /**
     * Produces the title in upper case, a blank line, then lines for R, α, Al, A and V, each
     * ending in a newline. The unit suffix is skipped for an empty field, so an empty volume gives
     * "V = ". Any failure only shows a toast.
     */
    private void shareResult()
    {
        try {
            ArrayList<String> lines = new ArrayList<String>();
            String line = "";
            lines.add(((TextView)this.getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_R)).getText().toString();
            lines.add("R = " + line + (line.equals("") ? "" : " units"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_alfa)).getText().toString();
            lines.add("α = " + line + (line.equals("") ? "" : " °"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_Al)).getText().toString();
            lines.add("Al = " + line + (line.equals("") ? "" : " units²"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_A)).getText().toString();
            lines.add("A = " + line + (line.equals("") ? "" : " units²"));
            line = ((EditText)this.rootView.findViewById(R.id.math_geometry_sphericalwedge_V)).getText().toString();
            lines.add("V = " + line + (line.equals("") ? "" : " units³"));

            StringBuilder sb = new StringBuilder();
            for (String str: lines) {
                sb.append(str);
                sb.append("\n");
            }
            ((Calculator)this.getActivity()).shareText(sb.toString());
        } catch (Exception ex) {
            Toast.makeText(this.getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the same five field definitions as JSON, with the title, a "calculator" array and a
     * random UUID, for the activity to store as a new custom calculator. These formulas are a
     * second copy of the ones in onCreateView and must be kept matching by hand.
     */
    private void duplicateCalculator()
    {
        try {
            JSONObject calc = new JSONObject();
            JSONArray fields = new JSONArray();

            JSONObject field = new JSONObject();
            field.put("type", "number");
            field.put("id", "A");
            field.put("label", "Radius (R)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"sqrt(90*C/pi/B)", "(270*F/pi/B)^(1/3)"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "B");
            field.put("label", "Angle (α)");
            field.put("units", "°");
            field.put("formulas", new JSONArray(new String[]{"90*C/pi/(A^2)", "270*F/pi/(A^3)"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "C");
            field.put("label", "Lateral area (Al)");
            field.put("units", "units²");
            field.put("formulas", new JSONArray(new String[]{"D-pi*A^2", "pi*A^2*B/90"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "D");
            field.put("label", "Total area (A)");
            field.put("units", "units²");
            field.put("formulas", new JSONArray(new String[]{"C+pi*A^2"}));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "F");
            field.put("label", "Volume (V)");
            field.put("units", "units³");
            field.put("formulas", new JSONArray(new String[]{"pi*A^3*B/270"}));
            fields.put(field);

            calc.put("title", ((TextView)this.getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calc.put("calculator", fields);
            calc.put("id", UUID.randomUUID().toString());
            ((Calculator)getActivity()).addCustomCalculator(calc.toString());
        } catch (Exception ex) {
            Toast.makeText(this.getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

}
