/*
 * Sets up an icosahedron calculator with five number fields: side a, area A, volume V, inradius r
 * and circumradius R. Any of them can be typed in, and the others follow from formulas. The fields
 * are registered with CalcFieldManager under the ids A, D, F, B and C, and each formula refers to
 * other fields by these ids. The manager's listeners are attached to every field and to the shared
 * clear icon. Two buttons either format the current values for sharing or save the same definition
 * as JSON for a custom calculator, so the formulas in both places must be kept in step.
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

public class IcosahedronFragment extends Fragment {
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
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_icosahedron, container, false);

        KeypadController.hideKeypad();

        // Each field lists the formulas that compute it from the other fields
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        // Side a has one inverse formula for each other field, while D, F, B and C are each
        // derived from A alone. For a = 1 this yields A ≈ 8.660, V ≈ 2.182, r ≈ 0.756 and R ≈
        // 0.951.
        fieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_icosahedron_a), new String[] {"sqrt(D)/(3^(1/4)*sqrt(5))", "(12*F/(5*(3+sqrt(5))))^(1/3)", "(4*sqrt(3)*B)/(3+sqrt(5))", "2*sqrt(2/(5+sqrt(5)))*C"}));
        fieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_icosahedron_A), new String[] {"5*sqrt(3)*A^2"}));
        fieldManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_icosahedron_V), new String[] {"5*(3+sqrt(5))/12*A^3"}));
        fieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_icosahedron_r), new String[] {"(3*sqrt(3)+sqrt(15))/12*A"}));
        fieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_icosahedron_R), new String[] {"sqrt(10+2*sqrt(5))/4*A"}));
        
        // Listeners are attached according to the kind each field reports; a number field also
        // gets its unit spinner wired when it has units.
        for (CalcField item : fieldManager.getFields()) {
            if (item.isNumber()) {
                item.getEditText().setOnLongClickListener(fieldManager.copyListener);
                item.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                item.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (item.hasUnits()) {
                    item.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            }
            else if (item.isChoice()){
                item.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        // Replaces the shared clear icon's listener, so the fragment whose view was created last
        // controls it.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        fieldManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculation());

        return rootView;
    }

    /**
     * Builds the upper-cased title, a blank line, then one line per field, each ending in a
     * newline. The unit suffix is added only when the field has a value, so a = 2 gives "a = 2
     * units" and an empty field gives "a = ". Any failure shows an "Error!" toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> resultInfo = new ArrayList<>();
            resultInfo.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultInfo.add("");
            String a = ((EditText) rootView.findViewById(R.id.math_geometry_icosahedron_a)).getText().toString();
            resultInfo.add("a = " + a + (a.equals("") ? "" : " units"));
            String D = ((EditText) rootView.findViewById(R.id.math_geometry_icosahedron_A)).getText().toString();
            resultInfo.add("A = " + D + (D.equals("") ? "" : " units\u00B2"));
            String F = ((EditText) rootView.findViewById(R.id.math_geometry_icosahedron_V)).getText().toString();
            resultInfo.add("V = " + F + (F.equals("") ? "" : " units\u00B3"));
            String B = ((EditText) rootView.findViewById(R.id.math_geometry_icosahedron_r)).getText().toString();
            resultInfo.add("r = " + B + (B.equals("") ? "" : " units"));
            String C = ((EditText) rootView.findViewById(R.id.math_geometry_icosahedron_R)).getText().toString();
            resultInfo.add("R = " + C + (C.equals("") ? "" : " units"));

            StringBuilder result = new StringBuilder();
            for (String line : resultInfo) {
                result.append(line).append("\n");
            }
            ((Calculator) getActivity()).shareText(result.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds this calculator as JSON with a title, a calculator array holding one entry per
     * field (type, id, label, units and formulas), and a fresh random UUID so every duplicate gets
     * its own id. The ids and formulas repeat those registered in onCreateView. Any failure shows
     * an "Error!" toast.
     */
    private void duplicateCalculation() {
        try {
            JSONObject data = new JSONObject();

            JSONArray calcArray = new JSONArray();

            JSONObject A = new JSONObject();
            A.put("type", "number");
            A.put("id", "A");
            A.put("label", "Side (a)");
            A.put("units", "units");
            // Same four inverse formulas as the A field registered in onCreateView, in the same
            // order.
            A.put("formulas", new JSONArray(new String[] {"sqrt(D)/(3^(1/4)*sqrt(5))", "(12*F/(5*(3+sqrt(5))))^(1/3)", "(4*sqrt(3)*B)/(3+sqrt(5))", "2*sqrt(2/(5+sqrt(5)))*C"}));
            calcArray.put(A);

            JSONObject D = new JSONObject();
            D.put("type", "number");
            D.put("id", "D");
            D.put("label", "Area (A)");
            D.put("units", "units\u00B2");
            D.put("formulas", new JSONArray(new String[] {"5*sqrt(3)*A^2"}));
            calcArray.put(D);

            JSONObject F = new JSONObject();
            F.put("type", "number");
            F.put("id", "F");
            F.put("label", "Volume (V)");
            F.put("units", "units\u00B3");
            F.put("formulas", new JSONArray(new String[] {"5*(3+sqrt(5))/12*A^3"}));
            calcArray.put(F);

            JSONObject B = new JSONObject();
            B.put("type", "number");
            B.put("id", "B");
            B.put("label", "Inradius (r)");
            B.put("units", "units");
            B.put("formulas", new JSONArray(new String[] {"(3*sqrt(3)+sqrt(15))/12*A"}));
            calcArray.put(B);

            JSONObject C = new JSONObject();
            C.put("type", "number");
            C.put("id", "C");
            C.put("label", "Circumradius (R)");
            C.put("units", "units");
            C.put("formulas", new JSONArray(new String[] {"sqrt(10+2*sqrt(5))/4*A"}));
            calcArray.put(C);

            data.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            data.put("calculator", calcArray);
            data.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(data.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
