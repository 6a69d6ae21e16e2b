/*
 * Shows a calculator for a cylinder with two heights h1 and h2, linking radius, both heights,
 * lateral area, total area and volume through formulas keyed by the ids A, B, C, D, F and G.
 * onCreateView registers each input with a CalcFieldManager along with the expressions that derive
 * it from the other ids, then wires the listeners. shareResult reads the same six inputs back as
 * text. duplicateCalculator writes the same ids and formulas into JSON, so a formula changed in
 * one place must be changed in the other.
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

public class CylinderFaceFragment extends Fragment {
    /**
     * Set in onCreateView; shareResult reads the inputs through it, so the buttons work only once
     * the view is inflated.
     */
    private View rootView;

    /**
     * Builds JSON with the navbar title, an array of number items (id, label, units, formulas) and
     * a random UUID, then passes its string to the hosting Calculator. Any exception, such as a
     * failed cast of the activity or a missing title view, shows an error toast and nothing is
     * added.
     */
    private void duplicateCalculator() {
        try {
            JSONObject myJsonObject = new JSONObject();

            JSONArray calculatorArray = new JSONArray();

            JSONObject itemA = new JSONObject();
            itemA.put("type", "number");
            itemA.put("id", "A");
            itemA.put("label", "Radius (r)");
            itemA.put("units", "units");
            // Both expressions invert other formulas: with h1=3, h2=5 and V=16π, sqrt(2*16π/π/8)
            // gives r=2, and with Al=16π, 16π/π/8 also gives 2.
            itemA.put("formulas", new JSONArray(new String[] {"sqrt(2*G/pi/(B+C))", "D/pi/(B+C)"}));
            calculatorArray.put(itemA);

            JSONObject itemB = new JSONObject();
            itemB.put("type", "number");
            itemB.put("id", "B");
            itemB.put("label", "Height (h1)");
            itemB.put("units", "units");
            // h1 and h2 appear only as the sum B+C in V and Al, so each height is solved as that
            // sum minus the other height: 2*16π/π/4 - 5 = 3 for r=2, h2=5.
            itemB.put("formulas", new JSONArray(new String[] {"2*G/pi/(A*A)-C", "(D-pi*A*C)/pi/A"}));
            calculatorArray.put(itemB);

            JSONObject itemC = new JSONObject();
            itemC.put("type", "number");
            itemC.put("id", "C");
            itemC.put("label", "Height (h2)");
            itemC.put("units", "units");
            itemC.put("formulas", new JSONArray(new String[] {"2*G/pi/(A*A)-B", "(D-pi*A*B)/pi/A"}));
            calculatorArray.put(itemC);

            JSONObject itemD = new JSONObject();
            itemD.put("type", "number");
            itemD.put("id", "D");
            itemD.put("label", "Lateral area (Al)");
            itemD.put("units", "units\u00b2");
            itemD.put("formulas", new JSONArray(new String[] {"pi*A*(B+C)"}));
            calculatorArray.put(itemD);

            JSONObject itemF = new JSONObject();
            itemF.put("type", "number");
            itemF.put("id", "F");
            itemF.put("label", "Area (A)");
            itemF.put("units", "units\u00b2");
            // Lateral area plus one base πr² plus π·r times half of sqrt((2r)²+(h2-h1)²); for r=2,
            // h1=3, h2=5 that is 16π + 4π + π·√20 ≈ 76.88.
            itemF.put("formulas", new JSONArray(new String[] {"D+A^2*pi+pi*A*(sqrt((2*A)^2+(C-B)^2)/2)"}));
            calculatorArray.put(itemF);

            JSONObject itemG = new JSONObject();
            itemG.put("type", "number");
            itemG.put("id", "G");
            itemG.put("label", "Volume (V)");
            itemG.put("units", "units\u00b3");
            // Equals πr² times the mean height; r=2, h1=3, h2=5 gives π·4·4 = 16π ≈ 50.27.
            itemG.put("formulas", new JSONArray(new String[] {"pi*A*A*(B+C)/2"}));
            calculatorArray.put(itemG);

            myJsonObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            myJsonObject.put("calculator", calculatorArray);

            // A new random UUID gives each duplicate its own id.
            myJsonObject.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(myJsonObject.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces the upper-cased title, a blank line, then one "name = value" line per field, each
     * ending in a newline. The unit suffix is added only to non-empty values, so a blank radius
     * prints "r = " with no units.
     */
    private void shareResult() {
        try {
            ArrayList<String> outputMessage = new ArrayList<>();

            outputMessage.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            outputMessage.add("");

            String r = ((EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_r)).getText().toString();
            outputMessage.add("r = " + r + (r.equals("") ? "" : " units"));
            String h1 = ((EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_h1)).getText().toString();
            outputMessage.add("h1 = " + h1 + (h1.equals("") ? "" : " units"));
            String h2 = ((EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_h2)).getText().toString();
            outputMessage.add("h2 = " + h2 + (h2.equals("") ? "" : " units"));
            String Al = ((EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_Al)).getText().toString();
            outputMessage.add("Al = " + Al + (Al.equals("") ? "" : " units" + "\u00b2"));
            String A = ((EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_A)).getText().toString();
            outputMessage.add("A = " + A + (A.equals("") ? "" : " units" + "\u00b2"));
            String V = ((EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_V)).getText().toString();
            outputMessage.add("V = " + V + (V.equals("") ? "" : " units" + "\u00b3"));

            StringBuilder finalString = new StringBuilder();

            for (String str : outputMessage)
                finalString.append(str).append("\n");
            ((Calculator) getActivity()).shareText(finalString.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_cylinderplaneface, container, false);

        KeypadController.hideKeypad();

        // Each field's id and formula strings must stay identical to those in duplicateCalculator.
        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());

        calcFieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_r),
                new String[] {"sqrt(2*G/pi/(B+C))", "D/pi/(B+C)"}));
        calcFieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_h1),
                new String[] {"2*G/pi/(A*A)-C", "(D-pi*A*C)/pi/A"}));
        calcFieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_h2),
                new String[] {"2*G/pi/(A*A)-B", "(D-pi*A*B)/pi/A"}));
        calcFieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_Al),
                new String[] {"pi*A*(B+C)"}));
        calcFieldManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_A),
                new String[] {"D+A^2*pi+pi*A*(sqrt((2*A)^2+(C-B)^2)/2)"}));
        calcFieldManager.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_geometry_cylinderplaneface_V),
                new String[] {"pi*A*A*(B+C)/2"}));

        // Number fields get copy-on-long-press, the shared input watcher and the keypad focus
        // handler, plus a unit listener only when they have units. Choice fields get only the
        // choice listener.
        for (CalcField calcField : calcFieldManager.getFields())
            if (calcField.isNumber()) {
                calcField.getEditText().setOnLongClickListener(calcFieldManager.copyListener);
                calcField.getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
                calcField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (calcField.hasUnits())
                    calcField.getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
            } else if (calcField.isChoice())
                calcField.getChoiceSpinner().setOnItemSelectedListener(calcFieldManager.choiceSelectedListener);

        // The clear icon belongs to the activity's navbar, so this replaces any click handler set
        // on it earlier.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcFieldManager.clearListener);

        calcFieldManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());

        return rootView;
    }

    /**
     * These lifecycle overrides only call the Fragment implementation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
