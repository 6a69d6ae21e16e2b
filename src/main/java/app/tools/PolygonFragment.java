/*
 * Provides the regular-polygon calculator screen. It links six input boxes (sides, side length,
 * area, perimeter, apothem and circumradius) to a CalcFieldManager. Each box gets an id letter and
 * a set of formula strings written in terms of the other letters. After the view is built, the
 * manager's listeners handle input and clearing. Two buttons let the user share the current values
 * as text, or save a copy of this calculator as JSON through the host Calculator activity.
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

public class PolygonFragment extends Fragment {

    /**
     * Set in onCreateView and read again by shareResult, so sharing works only after the view has
     * been created.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument is false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_polygon, container, false);
        KeypadController.hideKeypad();

        // The manager is local to this method and stays reachable only through the listeners it
        // hands out below. A new one is built each time the view is recreated.
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        // Each formula refers to other fields by their id letter. For a square (A=4, B=2):
        // D=A*B=8, F=B/2/tand(45)=1, G=B/2/sind(45)≈1.414, C=0.25*4*4/tand(45)=4. The alternative
        // C formula D/2*F also gives 8/2*1=4.
        fieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_polygon_n), new String[]{"D/B", "2*C/F/B"}));
        fieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_polygon_a), new String[]{"D/A", "2*F*tand(180/A)", "2*G*sind(180/A)"}));
        fieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_polygon_A), new String[]{"D/2*F", "0.5*A*G^2*sind(360/A)", "0.25*A*B^2/tand(180/A)"}));
        fieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_polygon_P), new String[]{"A*B"}));
        fieldManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_polygon_r), new String[]{"sqrt(G^2-B^2/4)", "B/2/tand(180/A)"}));
        fieldManager.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_geometry_polygon_R), new String[]{"sqrt(F^2+B^2/4)", "B/2/sind(180/A)"}));


        // Number fields get copy-on-long-press, input watching and keypad focus handling. A unit
        // spinner is bound only when the field has one. Choice fields get only their spinner
        // listener.
        for(CalcField field: fieldManager.getFields()) {
            if(field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if(field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if(field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // The clear icon belongs to the activity's nav bar, not this layout, so each new view
        // rebinds it to its own manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        // Called only after every field is registered and wired.
        fieldManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());


        return rootView;
    }

    /**
     * Builds the JSON for a saved copy: a "calculator" array with one object per field, the nav
     * bar title, and a fresh id. The ids, units and formulas repeat those given to the CalcFields
     * in onCreateView, so a change there has to be made here as well or the copy will behave
     * differently.
     */
    private void duplicateCalculator() {
        try {
            JSONObject calcData = new JSONObject();
            JSONArray fields = new JSONArray();
            JSONObject field;

            // n (number of sides)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "A");
            field.put("label", "Number of sides");
            field.put("units", "sides");
            field.put("formulas", new JSONArray(new String[]{"D/B", "2*C/F/B"}));
            fields.put(field);

            // Side length (a)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "B");
            field.put("label", "Side length (a)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"D/A", "2*F*tand(180/A)", "2*G*sind(180/A)"}));
            fields.put(field);

            // Area (A)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "C");
            field.put("label", "Area (A)");
            field.put("units", "units\u00B2");
            field.put("formulas", new JSONArray(new String[]{"D/2*F", "0.5*A*G^2*sind(360/A)", "0.25*A*B^2/tand(180/A)"}));
            fields.put(field);

            // Perimeter (P)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "D");
            field.put("label", "Perimeter (P)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"A*B"}));
            fields.put(field);

            // Apothem (r)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "F");
            field.put("label", "Apothem (r)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"sqrt(G^2-B^2/4)", "B/2/tand(180/A)"}));
            fields.put(field);

            // Radius (R)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "G");
            field.put("label", "Radius (R)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"sqrt(F^2+B^2/4)", "B/2/sind(180/A)"}));
            fields.put(field);

            calcData.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calcData.put("calculator", fields);
            // A new random UUID is made on every press, so pressing twice stores two entries with
            // different ids.
            calcData.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(calcData.toString());
        } catch (Exception e) {
            // Catches any failure, such as a JSONException or a ClassCastException when the host
            // activity is not a Calculator.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text from the uppercased title, a blank line, and one "symbol = value unit"
     * line per field, then passes it to the activity's shareText.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();
            result.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");

            String field;

            field = ((EditText) rootView.findViewById(R.id.math_geometry_polygon_n)).getText().toString();
            // An empty box produces "n = " with no unit, so blank values do not show a dangling
            // unit.
            result.add("n = " + field + (field.equals("") ? "" : " sides"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_polygon_a)).getText().toString();
            result.add("a = " + field + (field.equals("") ? "" : " units"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_polygon_A)).getText().toString();
            result.add("A = " + field + (field.equals("") ? "" : " units\u00B2"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_polygon_P)).getText().toString();
            result.add("P = " + field + (field.equals("") ? "" : " units"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_polygon_r)).getText().toString();
            result.add("r = " + field + (field.equals("") ? "" : " units"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_polygon_R)).getText().toString();
            result.add("R = " + field + (field.equals("") ? "" : " units"));



            // Every line, the last one included, ends in "\n".
            StringBuilder toReturn = new StringBuilder();
            for(String s : result) {
                toReturn.append(s).append("\n");
            }

            ((Calculator)getActivity()).shareText(toReturn.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();            }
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
