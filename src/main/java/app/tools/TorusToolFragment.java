/*
 * Shows a torus calculator with four linked number fields, minor radius r (A), major radius R (B),
 * surface area (C) and volume (D), registered with a CalcFieldManager that receives each field's
 * listeners. onCreateView also wires the host's clear icon and two buttons. One button shares the
 * field texts as plain lines. The other rebuilds the same field definitions as JSON for a new
 * custom calculator through the host Calculator activity. Unlike the cube tool, it sets up no
 * pager or description view.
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

public class TorusToolFragment extends Fragment {

    /**
     * Set in onCreateView and read later by the share handler.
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

        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_torus, container, false);

        KeypadController.hideKeypad();

        // The letters are the ids the formulas use: A is the view torus_r, B torus_R, C torus_A
        // and D torus_V. Area is 4*pi^2*R*r and volume 2*pi^2*R*r^2. For r = 1 and R = 2 that
        // gives C = 8*pi^2 ≈ 78.96 and D = 4*pi^2 ≈ 39.48, and C/(4*pi^2*B) and D/(2*pi^2*A^2)
        // give back 1 and 2.
        final CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        fieldManager.addField(new CalcField(
                "A",
                rootView.findViewById(R.id.math_geometry_torus_r),
                new String[]{"C/(4*pi^2*B)", "sqrt(D/(2*pi^2*B))"}
        ));
        fieldManager.addField(new CalcField(
                "B",
                rootView.findViewById(R.id.math_geometry_torus_R),
                new String[]{"C/(4*pi^2*A)", "D/(2*pi^2*A^2)"}
        ));
        fieldManager.addField(new CalcField(
                "C",
                rootView.findViewById(R.id.math_geometry_torus_A),
                new String[]{"(2*pi*B)*(2*pi*A)"}
        ));
        fieldManager.addField(new CalcField(
                "D",
                rootView.findViewById(R.id.math_geometry_torus_V),
                new String[]{"(pi*A^2)*(2*pi*B)"}
        ));

        // Number fields get copy, input and focus listeners, plus a unit listener only when they
        // have units; choice fields get only the choice listener.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        // Looked up in the activity, so this replaces whatever clear handler an earlier tool set.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        fieldManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View v) -> {
            shareResult();
        });
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((View v) -> {
            duplicateTool();
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Lines are the upper-cased navbar title, a blank line, then r, R, A and V. Each value gets
     * its unit suffix only when its text is non-empty, for example "A = 78.96 units²" or just "A =
     * ". Every line ends in a newline.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();
            result.add(((TextView) (getActivity().findViewById(R.id.navbar_default_title))).getText().toString().toUpperCase());
            result.add("");
            String a = ((EditText) rootView.findViewById(R.id.math_geometry_torus_r)).getText().toString();
            result.add("r = " + a + (a.equals("") ? "" : " units"));
            String d = ((EditText) rootView.findViewById(R.id.math_geometry_torus_R)).getText().toString();
            result.add("R = " + d + (d.equals("") ? "" : " units"));
            String A = ((EditText) rootView.findViewById(R.id.math_geometry_torus_A)).getText().toString();
            result.add("A = " + A + (A.equals("") ? "" : " units²"));
            String V = ((EditText) rootView.findViewById(R.id.math_geometry_torus_V)).getText().toString();
            result.add("V = " + V + (V.equals("") ? "" : " units³"));
            StringBuilder strBuilder = new StringBuilder();
            for (String line : result) {
                strBuilder.append(line);
                strBuilder.append("\n");
            }
            ((Calculator) getActivity()).shareText(strBuilder.toString());
        } catch (Exception e) {
            // Any exception, such as a host that is not a Calculator, ends here and nothing is
            // shared.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Emits the four fields in the same order and with the same ids and formulas as the addField
     * calls, so a change to one must be made to both. The labels and units exist only in this
     * JSON.
     */
    private void duplicateTool() {
        try {
            JSONObject tool = new JSONObject();
            JSONArray calculator = new JSONArray();
            JSONObject field;
            JSONArray formulas;

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "A");
            field.put("label", "Minor radius (r)");
            field.put("units", "units");
            formulas = new JSONArray();
            formulas.put("C/(4*pi^2*B)");
            formulas.put("sqrt(D/(2*pi^2*B))");
            field.put("formulas", formulas);
            calculator.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "B");
            field.put("label", "Major radius (R)");
            field.put("units", "units");
            formulas = new JSONArray();
            formulas.put("C/(4*pi^2*A)");
            formulas.put("D/(2*pi^2*A^2)");
            field.put("formulas", formulas);
            calculator.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "C");
            field.put("label", "Area (A)");
            field.put("units", "units²");
            formulas = new JSONArray();
            formulas.put("(2*pi*B)*(2*pi*A)");
            field.put("formulas", formulas);
            calculator.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "D");
            field.put("label", "Volume (V)");
            field.put("units", "units³");
            formulas = new JSONArray();
            formulas.put("(pi*A^2)*(2*pi*B)");
            field.put("formulas", formulas);
            calculator.put(field);

            // The title is the navbar text as shown, not upper-cased; a new random UUID below
            // gives each copy its own id.
            tool.put("title", ((TextView) (getActivity().findViewById(R.id.navbar_default_title))).getText().toString());
            tool.put("calculator", calculator);
            tool.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(tool.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
