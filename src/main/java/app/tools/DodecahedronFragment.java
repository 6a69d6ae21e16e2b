/*
 * Builds a regular dodecahedron calculator with five linked fields: side a (id A), area (D),
 * volume (F), inradius (B) and circumradius (C). Each field holds formulas written in the other
 * fields' ids, and the listeners from CalcFieldManager recompute the rest as one field changes.
 * Only the side has a formula from each other quantity, while the others are formulas of the side
 * alone, so every input reaches the other values through a. The same definition is written again
 * as JSON in duplicateCalculator, so the two formula lists must be changed together. The share and
 * duplicate buttons use the values and title currently on screen.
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

public class DodecahedronFragment extends Fragment {
    private View rootView;

    /**
     * Serializes the field definitions into the JSON layout that addCustomCalculator takes: a
     * title, a "calculator" array of field objects and an id.
     */
    private void duplicateCalculator() {
        try {
            JSONObject out = new JSONObject();

            JSONArray calc = new JSONArray();

            JSONObject a = new JSONObject();
            a.put("type", "number");
            a.put("id", "A");
            a.put("label", "Side (a)");
            a.put("units", "units");
            JSONArray a_f = new JSONArray();
            // The side is found from area, volume, inradius or circumradius, in that order; the
            // ids refer to the entries below.
            a_f.put("sqrt(D)/(sqrt(3)*(5*(5+2*sqrt(5)))^(1/4))");
            a_f.put("-((3-7/sqrt(5))^(1/3))*F^(1/3)");
            a_f.put("sqrt(50-22*sqrt(5))*B");
            a_f.put("4*C/(sqrt(3)+sqrt(15))");
            a.put("formulas", a_f);
            calc.put(a);

            JSONObject A = new JSONObject();
            A.put("type", "number");
            A.put("id", "D");
            A.put("label", "Area (A)");
            // The area is shown in squared units and the volume in cubed units.
            A.put("units", "units" + '\u00B2');
            JSONArray A_f = new JSONArray();
            // Example: a=1 gives A = 3*sqrt(25+10*sqrt(5)) ≈ 3*6.8819 ≈ 20.646.
            A_f.put("3*sqrt(25+10*sqrt(5))*A^2");
            A.put("formulas", A_f);
            calc.put(A);

            JSONObject V = new JSONObject();
            V.put("type", "number");
            V.put("id", "F");
            V.put("label", "Volume (V)");
            V.put("units", "units" + '\u00B3');
            JSONArray V_f = new JSONArray();
            // Example: a=1 gives V = (15+7*2.23607)/4 ≈ 7.663.
            V_f.put("(15+7*sqrt(5))/4*A^3");
            V.put("formulas", V_f);
            calc.put(V);

            JSONObject r = new JSONObject();
            r.put("type", "number");
            r.put("id", "B");
            r.put("label", "Inradius (r)");
            r.put("units", "units");
            JSONArray r_f = new JSONArray();
            // Example: a=1 gives r = sqrt(495.967)/20 ≈ 1.1135.
            r_f.put("sqrt(250+110*sqrt(5))/20*A");
            r.put("formulas", r_f);
            calc.put(r);

            JSONObject R = new JSONObject();
            R.put("type", "number");
            R.put("id", "C");
            R.put("label", "Circumradius (R)");
            R.put("units", "units");
            JSONArray R_f = new JSONArray();
            // Example: a=1 gives R = (1.73205+3.87298)/4 ≈ 1.4013.
            R_f.put("(sqrt(3)+sqrt(15))/4*A");
            R.put("formulas", R_f);
            calc.put(R);

            // The copy takes the title currently in the navbar.
            out.put("title", ((TextView) getActivity().findViewById(com.solraNex.CalcKit.R.id.navbar_default_title)).getText().toString());
            out.put("calculator", calc);
            // A fresh random UUID gives each duplicate its own id, even when the same calculator
            // is duplicated twice.
            out.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(out.toString());

        } catch (Exception e) {
            // Any failure while building the JSON or adding the calculator ends in a short toast,
            // and nothing is added.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text: the upper-cased title, a blank line, then one "name = value units" line
     * per field.
     */
    private void shareResult() {
        try {
            ArrayList<String> outList = new ArrayList<>();
            outList.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            outList.add("");
            String value = ((EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_a)).getText().toString();
            // The unit suffix is added only when the field has a value, so an empty field reads "a
            // = ".
            outList.add("a = " + value + (value.equals("") ? "" : " units"));
            value = ((EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_A)).getText().toString();
            outList.add("A = " + value + (value.equals("") ? "" : " units" + '\u00B2'));
            value = ((EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_V)).getText().toString();
            outList.add("V = " + value + (value.equals("") ? "" : " units" + '\u00B3'));
            value = ((EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_r)).getText().toString();
            outList.add("r = " + value + (value.equals("") ? "" : " units"));
            value = ((EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_R)).getText().toString();
            outList.add("R = " + value + (value.equals("") ? "" : " units"));
            StringBuilder text = new StringBuilder();
            for (String string : outList) {
                // Every line, including the last, ends with a newline.
                text.append(string).append("\n");
            }
            ((Calculator) getActivity()).shareText(text.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_dodecahedron, container, false);

        KeypadController.hideKeypad();

        CalcFieldManager mngr = new CalcFieldManager(rootView.getContext());
        // The ids and formulas here must match those in duplicateCalculator, so a duplicate
        // behaves like this screen.
        mngr.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_a), new String[]{"sqrt(D)/(sqrt(3)*(5*(5+2*sqrt(5)))^(1/4))", "-((3-7/sqrt(5))^(1/3))*F^(1/3)", "sqrt(50-22*sqrt(5))*B", "4*C/(sqrt(3)+sqrt(15))"}));
        mngr.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_A), new String[]{"3*sqrt(25+10*sqrt(5))*A^2"}));
        mngr.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_V), new String[]{"(15+7*sqrt(5))/4*A^3"}));
        mngr.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_r), new String[]{"sqrt(250+110*sqrt(5))/20*A"}));
        mngr.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_dodecahedron_R), new String[]{"(sqrt(3)+sqrt(15))/4*A"}));

        // Number fields get copy-on-long-press, the recalculating text watcher and the math keypad
        // on focus; unit spinners are wired only for fields that have units.
        for (CalcField f : mngr.getFields()) {
            if (f.isNumber()) {
                f.getEditText().setOnLongClickListener(mngr.copyListener);
                f.getEditText().addTextChangedListener(mngr.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (f.hasUnits()) {
                    f.getUnitSpinner().setOnItemSelectedListener(mngr.unitSelectedListener);
                }
            } else if (f.isChoice()) {
                f.getChoiceSpinner().setOnItemSelectedListener(mngr.choiceSelectedListener);
            }
        }

        // The navbar clear icon is handed to the manager's clear listener, replacing any listener
        // set by an earlier screen.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(mngr.clearListener);

        mngr.prepareUnitsSave("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
