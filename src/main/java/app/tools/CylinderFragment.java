/*
 * Runs a cylinder calculator screen with five linked number fields named A (radius), B (height), C
 * (lateral area), D (total area) and F (volume). onCreateView inflates the layout and registers
 * each EditText with a CalcFieldManager, together with formulas that derive that field from the
 * others. It then wires the manager's listeners and the navbar clear icon and calls refresh. Two
 * buttons either share the current values as text or package the same field definitions as a JSON
 * custom calculator for the host activity. Both actions read through rootView and cast the
 * activity to Calculator, so they rely on onCreateView having run.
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

public class CylinderFragment extends Fragment  {

    /**
     * Set in onCreateView, and read by shareResult to find the five input fields.
     */
    private View rootView;

    /**
     * Builds a JSON object holding the navbar title, an array of field definitions and a random
     * id, then passes its string form to addCustomCalculator. The ids and formulas repeat those
     * given to CalcFieldManager in onCreateView, so editing one set leaves the other unchanged.
     */
    private void duplicateCalculator() {
        try {
            JSONObject calc = new JSONObject();
            JSONArray calcContent = new JSONArray();

            JSONObject aField = new JSONObject();
            aField.put("type", "number");
            aField.put("id", "A");
            aField.put("label", "Radius (r)");
            aField.put("units", "units");
            // Radius from lateral area and height, from volume and height, or from total minus
            // lateral area. With r=1 and h=2, C=4π and D=6π, so (D−C)/2π = 1 and sqrt gives 1.
            aField.put("formulas", new JSONArray(new String[]{
                "C/2/pi/B",
                "sqrt(F/pi/B)",
                "sqrt((D-C)/2/pi)"
            }));
            calcContent.put(aField);

            JSONObject bField = new JSONObject();
            bField.put("type", "number");
            bField.put("id", "B");
            bField.put("label", "Height (h)");
            bField.put("units", "units");
            // The last formula removes the two caps from the total area and divides by the
            // circumference: with r=1 and D=6π, (6π−2π)/2π = 2.
            bField.put("formulas", new JSONArray(new String[]{
                "C/2/pi/A",
                "F/(A*A)/pi",
                "(D-2*pi*A*A)/(2*pi*A)"
            }));
            calcContent.put(bField);

            JSONObject cField = new JSONObject();
            cField.put("type", "number");
            cField.put("id", "C");
            cField.put("label", "Lateral area (Al)");
            cField.put("units", "units²");
            cField.put("formulas", new JSONArray(new String[]{
                "2*pi*A*B"
            }));
            calcContent.put(cField);

            JSONObject dField = new JSONObject();
            dField.put("type", "number");
            dField.put("id", "D");
            dField.put("label", "Area (A)");
            dField.put("units", "units²");
            dField.put("formulas", new JSONArray(new String[]{
                "C+2*pi*A*A"
            }));
            calcContent.put(dField);

            JSONObject fField = new JSONObject();
            fField.put("type", "number");
            fField.put("id", "F");
            fField.put("label", "Volume (V)");
            fField.put("units", "units³");
            fField.put("formulas", new JSONArray(new String[]{
                "pi*A*A*B"
            }));
            calcContent.put(fField);

            calc.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calc.put("calculator", calcContent);
            // A fresh UUID each time, so duplicating twice yields two calculators with distinct
            // ids.
            calc.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(calc.toString());
        } catch (Exception e) {
            // Covers JSON errors, a missing title view or an activity that is not a Calculator,
            // and reports any of them only as a short toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the text as the upper-cased title, a blank line, then one "name = value" line per
     * field, each ending in a newline, and hands it to shareText.
     */
    private void shareResult() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            String val;

            arr.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            arr.add("");

            val = ((EditText) rootView.findViewById(R.id.math_geometry_cylinder_r)).getText().toString();
            // The unit suffix is added only when the field has text, so "5" gives "r = 5 units"
            // and an empty field gives "r = ".
            arr.add("r = " + val + (val.equals("") ? "" : " units"));
            val = ((EditText) rootView.findViewById(R.id.math_geometry_cylinder_h)).getText().toString();
            arr.add("h = " + val + (val.equals("") ? "" : " units"));
            val = ((EditText) rootView.findViewById(R.id.math_geometry_cylinder_Al)).getText().toString();
            arr.add("Al = " + val + (val.equals("") ? "" : " units²"));
            val = ((EditText) rootView.findViewById(R.id.math_geometry_cylinder_A)).getText().toString();
            arr.add("A = " + val + (val.equals("") ? "" : " units²"));
            val = ((EditText) rootView.findViewById(R.id.math_geometry_cylinder_V)).getText().toString();
            arr.add("V = " + val + (val.equals("") ? "" : " units³"));

            String vals = "";
            for (String a : arr) {
                vals += a + "\n";
            }
            ((Calculator) getActivity()).shareText(vals);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view for the framework to attach.
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_cylinder, container, false);
        KeypadController.hideKeypad();

        // The ids A, B, C, D and F are the variable names that the formula strings refer to. Each
        // field gets the alternative expressions that compute it from the other fields.
        CalcFieldManager dataManager = new CalcFieldManager(rootView.getContext());
        dataManager.addField(new CalcField(
            "A", 
            (EditText) rootView.findViewById(R.id.math_geometry_cylinder_r), 
            new String[]{
                "C/2/pi/B",
                "sqrt(F/pi/B)",
                "sqrt((D-C)/2/pi)"
            }
        ));
        dataManager.addField(new CalcField(
            "B", 
            (EditText) rootView.findViewById(R.id.math_geometry_cylinder_h), 
            new String[]{
                "C/2/pi/A",
                "F/(A*A)/pi",
                "(D-2*pi*A*A)/(2*pi*A)",
            }
        ));
        dataManager.addField(new CalcField(
            "C", 
            (EditText) rootView.findViewById(R.id.math_geometry_cylinder_Al), 
            new String[]{
                "2*pi*A*B"
            }
        ));
        dataManager.addField(new CalcField(
            "D", 
            (EditText) rootView.findViewById(R.id.math_geometry_cylinder_A), 
            new String[]{
                "C+2*pi*A*A"
            }
        ));
        dataManager.addField(new CalcField(
            "F", 
            (EditText) rootView.findViewById(R.id.math_geometry_cylinder_V), 
            new String[]{
                "pi*A*A*B"
            }
        ));

        // Attach the input listeners to every field
        for (CalcField field : dataManager.getFields()) {
            // Number fields get long-click copy, text-change and focus listeners. A unit spinner
            // listener is added only when the field has units, and choice fields get only the
            // choice listener.
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(dataManager.copyListener);
                field.getEditText().addTextChangedListener(dataManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(dataManager.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(dataManager.choiceSelectedListener);
            }
        }
        // The clear icon belongs to the activity's navbar, not to rootView. Its listener is
        // replaced each time this view is created.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(dataManager.clearListener);
        // Called only after every listener is attached.
        dataManager.refresh("");

        // Both buttons sit in rootView, and their lambdas call the private helpers above.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());

        return rootView;
    }

    /**
     * Like onPause, onViewCreated and onCreate, this only delegates to Fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
