/*
 * Builds a regular-prism calculator screen. onCreateView inflates the layout and registers eight
 * numeric fields with a CalcFieldManager. Each field is tagged by a letter id and given formula
 * strings written in the other fields' letters. It then hooks the manager's listeners to the
 * fields, the units spinners and the activity's clear icon. Two buttons work on the same field
 * values: one turns the displayed values into a text summary for the activity to share, the other
 * writes the field definitions as JSON and passes them to the activity as a new custom calculator.
 * Both cast the host activity to Calculator, and any exception in them ends in a short error
 * toast.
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

public class PrismFragment extends Fragment{

    /**
     * Inflated layout, kept so the share method can still look up the input fields after
     * onCreateView has returned.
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_prism, container, false);
        KeypadController.hideKeypad();
        // A new manager is made each time the view is created, so the fields and listeners below
        // all belong to that one view.
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());

        // Letter E is not used, so the ids run A to D, then F to I. Example for n: with D = 60, a
        // = 2 and h = 5, D/B/C gives 60 / 2 / 5 = 6.
        fieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_prism_n), new String[] {
            "D/B/C",             // Number of sides (n) = Al / (a * h)
            "2*G/B/H/C",         // Number of sides (n) = 2 * V / (a * r * h)
            "(F-D)/B/H"          // Number of sides (n) = (A - Al) / (a * r)
        }));

        fieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_prism_a), new String[]{ 
            "sqrt(4*(I^2-H^2))", // Side length (a) = sqrt(4 * (R^2 - r^2))
            "D/A/C",             // Side length (a) = cl / (n * h)
            "I*2*sind(180/A)",   // Side length (a) = 2 * R * sin(180° / n)
            "H*2*tand(180/A)"    // Side length (a) = 2 * r * tan(180° / n)
        }));

        fieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_prism_h), new String[]{ 
            "D/A/B",             // Height (h) = cl / (n * a)
            "2*G/B/A/H",         // Height (h) = 2 * V / (n * a * r)
            "2*G/A/(I^2)/sind(360/A)", // Height = 2 * V / n / R^2 / sin(360° / n)
            "F/B/A-H",           // Height = A / (n * a) - r
            "(F-A*I^2*sind(360/A))/A/B" // Height = (A - n * R^2 * sin(360° / n)) / n / a
        }));

        // With n = 6, a = 2 and h = 5, A*B*C gives 60.
        fieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_prism_Al), new String[]{ 
            "A*B*C",            // Lateral surface area (cl) = n * a * h
        }));

        // The term n*a*r covers both bases together, since one regular base has area n*a*r/2. With
        // Al = 60, a = 2, n = 6 and r ≈ 1.732, the sum is about 80.78.
        fieldManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_prism_A), new String[]{ 
            "D+B*A*H",          // Surface area (A) = cl + (n * a * r)
        }));

        // This is the base area n*a*r/2 times the height. With a = 2, n = 6, r ≈ 1.732 and h = 5,
        // it gives about 51.96.
        fieldManager.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_geometry_prism_V), new String[]{ 
            "B*A*H*C/2",              // Volume (V) = (n * a * r * h) / 2
        }));

        // With a = 2 and n = 6, tan(30°) ≈ 0.5774, so the first formula gives r ≈ 1 / 0.5774 ≈
        // 1.732.
        fieldManager.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.math_geometry_prism_r), new String[]{ 
            "B/2/tand(180/A)",       // Apothem (r) = (a / 2) / tan(180° / n)
            "sqrt(I^2-B^2/4)",    // Apothem (r) = sqrt(R^2 - (a^2 / 4))
        }));

        // With a = 2 and n = 6, sin(30°) = 0.5, so the first formula gives R = 1 / 0.5 = 2,
        // matching sqrt(r^2 + a^2/4) = sqrt(3 + 1).
        fieldManager.addField(new CalcField("I", (EditText) rootView.findViewById(R.id.math_geometry_prism_R), new String[]{ 
            "B/2/sind(180/A)",       // Radius (R) = (a / 2) / sin(180° / n)
            "sqrt(H^2+B^2/4)",    // Radius (R) = sqrt(r^2 + (a^2 / 4))
        }));


        ArrayList<CalcField> fields = fieldManager.getFields();

        // A number field gets copy on long press, the shared input watcher and the math keypad on
        // focus; one with units also gets the unit listener. A choice field gets only its spinner
        // listener, and a field that is neither gets no listener at all.
        for (CalcField field : fields) {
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

        // The clear icon sits in the activity's navbar, not in this layout, so each new view of
        // this fragment replaces its click listener with the current manager's.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        fieldManager.prepareUnitsSave("");

        this.rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> this.shareValues());

        this.rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> this.exportCalculator());

        return rootView;
    }
	
    /**
     * Describes each field as a JSON object with type, id, label, units and formulas, and collects
     * them in the order A to D, then F to I, under "calculator". The navbar title and a random
     * UUID as "id" are added, and the JSON text goes to the activity's addCustomCalculator. The
     * formula lists are written out again here, separate from the ones in onCreateView, so a
     * change to a formula has to be made in both places to keep them matching.
     */
    private void exportCalculator() {
    try {
    JSONObject exportObject = new JSONObject();
    JSONArray exportCalculator = new JSONArray();
    JSONObject tempObject;

    // numberOfSides
    tempObject = new JSONObject();
    tempObject.put("type", "number");
    tempObject.put("id", "A");
    tempObject.put("label", "Number of sides");
    tempObject.put("units", "sides");
    tempObject.put("formulas", new JSONArray(new String[]{
        "D/B/C",
        "2*G/B/H/C",
        "(F-D)/B/H"
    }));
    exportCalculator.put(tempObject);

    // sideLength
    tempObject = new JSONObject();
    tempObject.put("type", "number");
    tempObject.put("id", "B");
    tempObject.put("label", "Side length (a)");
    tempObject.put("units", "units");
    tempObject.put("formulas", new JSONArray(new String[]{
        "sqrt(4*(I^2-H^2))",
        "D/A/C",
        "I*2*sind(180/A)",
        "H*2*tand(180/A)"
    }));
    exportCalculator.put(tempObject);

    // height
    tempObject = new JSONObject();
    tempObject.put("type", "number");
    tempObject.put("id", "C");
    tempObject.put("label", "Height (h)");
    tempObject.put("units", "units");
    tempObject.put("formulas", new JSONArray(new String[]{
        "D/A/B",
        "2*G/B/A/H",
        "2*G/A/(I^2)/sind(360/A)",
        "F/B/A-H",
        "(F-A*I^2*sind(360/A))/A/B"
    }));
    exportCalculator.put(tempObject);

    // lateralArea
    tempObject = new JSONObject();
    tempObject.put("type", "number");
    tempObject.put("id", "D");
    tempObject.put("label", "Lateral area (Al)");
    tempObject.put("units", "units²");
    tempObject.put("formulas", new JSONArray(new String[]{
        "A*B*C"
    }));
    exportCalculator.put(tempObject);

    // area
    tempObject = new JSONObject();
    tempObject.put("type", "number");
    tempObject.put("id", "F");
    tempObject.put("label", "Area (A)");
    tempObject.put("units", "units²");
    tempObject.put("formulas", new JSONArray(new String[]{
        "D+B*A*H"
    }));
    exportCalculator.put(tempObject);

    // volume
    tempObject = new JSONObject();
    tempObject.put("type", "number");
    tempObject.put("id", "G");
    tempObject.put("label", "Volume (V)");
    tempObject.put("units", "units³");
    tempObject.put("formulas", new JSONArray(new String[]{
        "B*A*H*C/2"
    }));
    exportCalculator.put(tempObject);

    // apothem
    tempObject = new JSONObject();
    tempObject.put("type", "number");
    tempObject.put("id", "H");
    tempObject.put("label", "Apothem (r)");
    tempObject.put("units", "units");
    tempObject.put("formulas", new JSONArray(new String[]{
        "B/2/tand(180/A)",
        "sqrt(I^2-B^2/4)"
    }));
    exportCalculator.put(tempObject);

    // radius
    tempObject = new JSONObject();
    tempObject.put("type", "number");
    tempObject.put("id", "I");
    tempObject.put("label", "Radius (R)");
    tempObject.put("units", "units");
    tempObject.put("formulas", new JSONArray(new String[]{
        "B/2/sind(180/A)",
        "sqrt(H^2+B^2/4)"
    }));
    exportCalculator.put(tempObject);


    // The title is read from the activity's navbar at export time, so the export takes whatever
    // title is shown at that moment.
    exportObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
    exportObject.put("calculator", exportCalculator);
	// A fresh UUID is made on every call, so two exports of the same screen carry different ids.
	exportObject.put("id", UUID.randomUUID().toString());

    Calculator root = (Calculator) getActivity();
    root.addCustomCalculator(exportObject.toString());
    } catch (Exception e) {
        // Failures land here, including a JSONException from put or a failed cast of the activity.
        // If one happens before addCustomCalculator, nothing reaches the activity.
        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
    }
	}
	

    /**
     * Starts with the title in upper case and a blank line, then one line per field such as "n = 6
     * sides". The unit is appended only when the field has text, so an empty n gives "n = ". Every
     * line, the last one included, ends in a newline before the text goes to the activity's
     * shareText.
     */
    private void shareValues() {
    try {
    ArrayList<String> lines = new ArrayList<>();

    lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

    lines.add("");

    EditText currentField;

    // Fields are read straight from the view by id rather than through the manager, so each line
    // holds exactly the text currently displayed.
    currentField = rootView.findViewById(R.id.math_geometry_prism_n);
    String valueA = currentField.getText().toString();
    lines.add("n = " + valueA + (valueA.equals("") ? "" : " sides"));

    currentField = rootView.findViewById(R.id.math_geometry_prism_a);
    String valueB = currentField.getText().toString();
    lines.add("a = " + valueB + (valueB.equals("") ? "" : " units"));

    currentField = rootView.findViewById(R.id.math_geometry_prism_h);
    String valueC = currentField.getText().toString();
    lines.add("h = " + valueC + (valueC.equals("") ? "" : " units"));

    currentField = rootView.findViewById(R.id.math_geometry_prism_Al);
    String valueD = currentField.getText().toString();
    lines.add("Al = " + valueD + (valueD.equals("") ? "" : " units²"));

    currentField = rootView.findViewById(R.id.math_geometry_prism_A);
    String valueF = currentField.getText().toString();
    lines.add("A = " + valueF + (valueF.equals("") ? "" : " units²"));

    currentField = rootView.findViewById(R.id.math_geometry_prism_V);
    String valueG = currentField.getText().toString();
    lines.add("V = " + valueG + (valueG.equals("") ? "" : " units³"));

    currentField = rootView.findViewById(R.id.math_geometry_prism_r);
    String valueH = currentField.getText().toString();
    lines.add("r = " + valueH + (valueH.equals("") ? "" : " units"));

    currentField = rootView.findViewById(R.id.math_geometry_prism_R);
    String valueI = currentField.getText().toString();
    lines.add("R = " + valueI + (valueI.equals("") ? "" : " units"));

    StringBuilder builder = new StringBuilder();

    for (String line : lines) {
        builder.append(line);
        builder.append("\n");
    }

    Calculator root = (Calculator) getActivity();
    root.shareText(builder.toString());

    } catch (Exception e) {
        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
    }
    }

}
