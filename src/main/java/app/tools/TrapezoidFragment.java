/*
 * A Fragment that solves a trapezoid from four linked fields: top base, bottom base, height and
 * area, each with a formula that derives it from the other three. onCreateView inflates the
 * layout, registers each EditText with a CalcFieldManager under ids A to D, attaches that
 * manager's listeners, and wires the share and duplicate buttons. shareResult turns the current
 * field texts into a plain-text summary and sends it through the host activity.
 * duplicateCalculator describes the same fields and formulas as JSON and passes it to the host
 * activity as a custom calculator. Both cast the activity to Calculator, read the navbar title
 * from it, and show an "Error!" toast on any exception.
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

public class TrapezoidFragment extends Fragment  {

    /**
     * Set in onCreateView; shareResult reads the fields through it, so it only works after the
     * view has been created.
     */
    private View rootView;

    /**
     * Builds a JSON object with a title, a "calculator" array of field objects, and a fresh random
     * UUID, so each duplication gets its own id.
     */
    private void duplicateCalculator() {
        try {
            JSONObject calc = new JSONObject();
            JSONArray calcContent = new JSONArray();

            JSONObject aField = new JSONObject();
            aField.put("type", "number");
            aField.put("id", "A");
            aField.put("label", "Top base length (a)");
            aField.put("units", "units");
            // Derived from area = (a+b)/2*h, so a = 2*area/h - b; with area 12, h 3 and b 5 this
            // gives 24/3 - 5 = 3.
            aField.put("formulas", new JSONArray(new String[]{
                "2*D/C-B"
            }));
            calcContent.put(aField);

            JSONObject bField = new JSONObject();
            bField.put("type", "number");
            bField.put("id", "B");
            bField.put("label", "Bottom base length (b)");
            bField.put("units", "units");
            bField.put("formulas", new JSONArray(new String[]{
                "2*D/C-A"
            }));
            calcContent.put(bField);

            JSONObject cField = new JSONObject();
            cField.put("type", "number");
            cField.put("id", "C");
            cField.put("label", "Height (h)");
            cField.put("units", "units");
            // Height from the same relation: with a 3, b 5 and area 12, 2*12/(3+5) = 3.
            cField.put("formulas", new JSONArray(new String[]{
                "2*D/(A+B)"
            }));
            calcContent.put(cField);

            JSONObject dField = new JSONObject();
            dField.put("type", "number");
            dField.put("id", "D");
            dField.put("label", "Area (A)");
            dField.put("units", "units²");
            // Area is the only field with squared units, matching the suffix used in shareResult.
            dField.put("formulas", new JSONArray(new String[]{
                "(A+B)/2*C"
            }));
            calcContent.put(dField);

            // The title comes from the activity's navbar, not from this fragment's layout.
            calc.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calc.put("calculator", calcContent);
            calc.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(calc.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareResult() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            String val;

            // The summary starts with the upper-cased title followed by an empty line.
            arr.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            arr.add("");

            val = ((EditText) rootView.findViewById(R.id.math_geometry_trapezoid_a)).getText().toString();
            // The unit suffix is added only when the field holds text, so an empty field is shared
            // as "a = ".
            arr.add("a = " + val + (val.equals("") ? "" : " units"));
            val = ((EditText) rootView.findViewById(R.id.math_geometry_trapezoid_b)).getText().toString();
            arr.add("b = " + val + (val.equals("") ? "" : " units"));
            val = ((EditText) rootView.findViewById(R.id.math_geometry_trapezoid_h)).getText().toString();
            arr.add("h = " + val + (val.equals("") ? "" : " units"));
            val = ((EditText) rootView.findViewById(R.id.math_geometry_trapezoid_A)).getText().toString();
            arr.add("A = " + val + (val.equals("") ? "" : " units²"));

            // Every line, the last included, ends with a newline.
            String vals = "";
            for (String a : arr) {
                vals += a + "\n";
            }
            ((Calculator) getActivity()).shareText(vals);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These lifecycle overrides only delegate to Fragment; no state is saved or released in them.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view for the framework to attach.
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_trapezoid, container, false);
        KeypadController.hideKeypad();

        CalcFieldManager dataManager = new CalcFieldManager(rootView.getContext());
        // These ids and formulas repeat those in duplicateCalculator; both must change together so
        // a duplicated calculator behaves like this one.
        dataManager.addField(new CalcField(
            "A", 
            (EditText) rootView.findViewById(R.id.math_geometry_trapezoid_a), 
            new String[]{
                "2*D/C-B"
            }
        ));
        dataManager.addField(new CalcField(
            "B", 
            (EditText) rootView.findViewById(R.id.math_geometry_trapezoid_b), 
            new String[]{
                "2*D/C-A"
            }
        ));
        dataManager.addField(new CalcField(
            "C", 
            (EditText) rootView.findViewById(R.id.math_geometry_trapezoid_h), 
            new String[]{
                "2*D/(A+B)", 
            }
        ));
        dataManager.addField(new CalcField(
            "D", 
            (EditText) rootView.findViewById(R.id.math_geometry_trapezoid_A), 
            new String[]{
                "(A+B)/2*C"
            }
        ));

        // Attach the input listeners to every field
        for (CalcField field : dataManager.getFields()) {
            // Number fields get copy on long press, the shared text watcher and the math focus
            // listener; the unit spinner listener is set only when the field has units.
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
        // The clear icon belongs to the activity, so it is rebound to this fragment's manager each
        // time the view is created.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(dataManager.clearListener);
        // Called once after every field is registered and its listeners are attached.
        dataManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
