/*
 * Builds the geometry calculator screen for a conical frustum, with seven linked number fields:
 * base radius, top radius, height, slant height, lateral area, total area and volume. onCreateView
 * inflates the layout and registers each field with a CalcFieldManager under a one-letter id and
 * its candidate formulas. It then attaches the manager's listeners and wires the share and
 * duplicate buttons. shareResults reads the current text of the seven inputs back from rootView.
 * duplicateCalculator re-encodes the same ids and formulas as JSON and passes them to the hosting
 * Calculator activity as a new custom calculator.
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
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConeFrustumFragment extends Fragment {

    /**
     * Assigned in onCreateView and read later by shareResults, so the button handlers rely on
     * onCreateView having run first.
     */
    private View rootView;

    /**
     * Serialises this screen's fields into a custom calculator description with title, id and an
     * ordered "calculator" array of inputs. Each input's formulas must stay identical to the
     * arrays given to CalcField in onCreateView, or the copy computes differently from this
     * screen.
     */
    private void duplicateCalculator() {
        try {
            JSONObject calculatorDescription = new JSONObject();
            JSONArray inputs = new JSONArray();
            JSONObject curInput;

            curInput = new JSONObject();
            curInput.put("type", "number");
            // Formulas refer to other inputs by these id letters, so renaming an id means
            // rewriting every formula that mentions it.
            curInput.put("id", "C");
            curInput.put("label", "Base radius (R)");
            curInput.put("units", "units");
            // Two ways to get R from other fields. With r=1, s=5 and Al=25π, the first gives
            // 25π/(5π)−1 = 4. The second solves the total area for R: with A=42π, Al=25π and r=1
            // it gives sqrt((42π−25π−π)/π) = 4.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "F/(pi*A)-D",
                            "sqrt((G-F-pi*D*D)/pi)"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "D");
            curInput.put("label", "Top radius (r)");
            curInput.put("units", "units");
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "F/(pi*A)-C",
                            "sqrt((G-F-pi*C*C)/pi)"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "B");
            curInput.put("label", "Height (h)");
            curInput.put("units", "units");
            // Height from slant height and the radius difference. With s=5, R=4 and r=1 this gives
            // sqrt(25−9) = 4.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "sqrt(A*A-(C-D)^2)"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "A");
            curInput.put("label", "Slant height (s)");
            curInput.put("units", "units");
            // Slant height from the lateral area, or from the right triangle of h and R−r. With
            // h=4, R=4 and r=1 the second gives sqrt(16+9) = 5.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "F/pi/(C+D)",
                            "sqrt(B*B+(C-D)^2)"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "F");
            curInput.put("label", "Lateral area (Al)");
            curInput.put("units", "units\u00B2");
            // With s=5, R=4 and r=1 the lateral area is π·5·5 = 25π ≈ 78.54 square units.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "pi*A*(C+D)"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "G");
            curInput.put("label", "Area (A)");
            curInput.put("units", "units\u00B2");
            // Total area is the lateral area plus both circular faces. With the same numbers that
            // is 25π+π+16π = 42π ≈ 131.95.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "F+pi*D*D+pi*C*C"
                    )
            ));
            inputs.put(curInput);

            curInput = new JSONObject();
            curInput.put("type", "number");
            curInput.put("id", "H");
            curInput.put("label", "Volume (V)");
            curInput.put("units", "units\u00B3");
            // With h=4, R=4 and r=1 the volume is π·4·(16+4+1)/3 = 28π ≈ 87.96 cubic units.
            curInput.put("formulas", new JSONArray(Arrays.asList
                    (
                            "pi*B*(C*C+C*D+D*D)/3"
                    )
            ));
            inputs.put(curInput);

            // The title is taken from the activity's navbar text, so the copy carries whatever
            // title is on screen when the button is pressed.
            calculatorDescription.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calculatorDescription.put("calculator", inputs);
            // A fresh random UUID on each press, so pressing twice creates two separate
            // calculators rather than overwriting one.
            calculatorDescription.put("id", UUID.randomUUID().toString());

            // The cast fails unless the host activity is a Calculator. That failure, any JSON
            // error and a missing title view all fall into the catch below.
            Calculator activity = (Calculator) getActivity();
            activity.addCustomCalculator(calculatorDescription.toString());
        } catch (Exception ex) {
            // Every failure is reduced to one short toast, and nothing is added.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text with the uppercased title, a blank line, then one "name = value units"
     * line per field in form order. The text is handed to the activity's shareText.
     */
    private void shareResults() {
        try {
            String shareSheetMessage = "";

            ArrayList<String> lines = new ArrayList<>();
            lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");

            String temp;
            temp = ((EditText) rootView.findViewById(R.id.math_geometry_conefrustum_R)).getText().toString();
            // The unit suffix is added only when the field has text, so an empty field yields "R =
            // " and a filled one yields e.g. "R = 4 units".
            lines.add("R = " + temp + (temp.equals("") ? "" : " units"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_conefrustum_r)).getText().toString();
            lines.add("r = " + temp + (temp.equals("") ? "" : " units"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_conefrustum_h)).getText().toString();
            lines.add("h = " + temp + (temp.equals("") ? "" : " units"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_conefrustum_s)).getText().toString();
            lines.add("s = " + temp + (temp.equals("") ? "" : " units"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_conefrustum_Al)).getText().toString();
            lines.add("Al = " + temp + (temp.equals("") ? "" : " units\u00B2"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_conefrustum_A)).getText().toString();
            lines.add("A = " + temp + (temp.equals("") ? "" : " units\u00B2"));

            temp = ((EditText) rootView.findViewById(R.id.math_geometry_conefrustum_V)).getText().toString();
            lines.add("V = " + temp + (temp.equals("") ?  "" : " units\u00B3"));

            // Every line, including the last, ends with a newline.
            for (String eachLine : lines) {
                shareSheetMessage += eachLine + "\n";
            }

            Calculator activity = (Calculator) getActivity();
            activity.shareText(shareSheetMessage);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Attached to the container by the framework, not by inflate, hence false.
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_conefrustum, container, false);
        KeypadController.hideKeypad();

        // Local variable: after onCreateView returns, the manager stays reachable only through the
        // listeners registered on the views below.
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        // The first argument is the id used in formulas. The array holds the alternative formulas
        // and must match the JSON built in duplicateCalculator.
        fieldManager.addField(new CalcField(
                "C",
                (EditText) rootView.findViewById(R.id.math_geometry_conefrustum_R),
                new String[] {"F/(pi*A)-D", "sqrt((G-F-pi*D*D)/pi)"}
        ));
        fieldManager.addField(new CalcField(
                "D",
                (EditText) rootView.findViewById(R.id.math_geometry_conefrustum_r),
                new String[] {"F/(pi*A)-C", "sqrt((G-F-pi*C*C)/pi)"}
        ));
        fieldManager.addField(new CalcField(
                "B",
                (EditText) rootView.findViewById(R.id.math_geometry_conefrustum_h),
                new String[] {"sqrt(A*A-(C-D)^2)"}
        ));
        fieldManager.addField(new CalcField(
                "A",
                (EditText) rootView.findViewById(R.id.math_geometry_conefrustum_s),
                new String[] {"F/pi/(C+D)", "sqrt(B*B+(C-D)^2)"}
        ));
        fieldManager.addField(new CalcField(
                "F",
                (EditText) rootView.findViewById(R.id.math_geometry_conefrustum_Al),
                new String[] {"pi*A*(C+D)"}
        ));
        fieldManager.addField(new CalcField(
                "G",
                (EditText) rootView.findViewById(R.id.math_geometry_conefrustum_A),
                new String[] {"F+pi*D*D+pi*C*C"}
        ));
        fieldManager.addField(new CalcField(
                "H",
                (EditText) rootView.findViewById(R.id.math_geometry_conefrustum_V),
                new String[] {"pi*B*(C*C+C*D+D*D)/3"}
        ));

        // Number fields get copy on long press, the manager's text watcher and the math keypad
        // focus listener. A unit spinner listener is set only when the field has units. Choice
        // fields get only the choice spinner listener.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // The clear icon belongs to the activity's navbar, not to this layout, so this call
        // replaces whatever clear handler a previously shown tool had set.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        // Called only after every field and listener is in place.
        fieldManager.refresh("");

        // Both handlers read rootView and the activity at click time, not at creation time.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResults());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
