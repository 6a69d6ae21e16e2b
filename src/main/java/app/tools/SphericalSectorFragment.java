/*
 * Builds a spherical sector calculator over five linked number fields: cap height h, cap radius r,
 * sphere radius R, area and volume. onCreateView registers each field with a CalcFieldManager,
 * together with formulas that derive it from the others, and attaches the manager's listeners to
 * the inputs, the navbar clear icon and the share and duplicate buttons. shareResult reads the
 * five inputs back as text with units. duplicateCalculator exports the same definitions as JSON so
 * the activity can store them as a custom calculator.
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

public class SphericalSectorFragment extends Fragment {

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_sphericalsector, container, false);

        KeypadController.hideKeypad();

        CalcFieldManager fm = new CalcFieldManager(rootView.getContext());

        // The formulas use the ids assigned here (C = h, A = r, B = R, D = area, F = volume). For
        // example, R = 5 and h = 2 give r = sqrt(2*(10-2)) = 4, area = pi*5*(4+4) ≈ 125.66 and
        // volume = 2*pi*25*2/3 ≈ 104.72.
        fm.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_h), new String[]{"(D/pi/B-A)/2","3*F/2/pi/B/B"}));
        fm.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_r), new String[]{"sqrt(C*(2*B-C))"}));
        fm.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_R), new String[]{"(A^2+C^2)/2/C","sqrt(3*F/2/pi/C)"}));
        fm.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_A), new String[]{"pi*B*(2*C+A)"}));
        fm.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_V), new String[]{"2*pi*B^2*C/3"}));

        // Wire the input listeners of every field
        for(CalcField field : fm.getFields()) {
            // Number fields get copy, input and focus listeners, plus a unit listener if they have
            // units; choice fields only get the spinner listener.
            if(field.isNumber()) {
                field.getEditText().setOnLongClickListener(fm.copyListener);
                field.getEditText().addTextChangedListener(fm.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fm.unitSelectedListener);
                }
            } else
            if(field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fm.choiceSelectedListener);
            }
        }

        // Rebinding the activity-level clear icon replaces the previous tool's listener, so it now
        // clears this fragment's fields.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fm.clearListener);

        // Called once, after every field and listener has been registered.
        fm.refresh("");


        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> { shareResult(); });

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> { duplicateCalculator(); });

        return rootView;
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

    /**
     * Builds plain text from the upper-cased navbar title, a blank line and one line per field;
     * any exception only shows an error toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> content = new ArrayList<>();

            content.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            content.add("");

            String h = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_h)).getText().toString();
            // The unit suffix is added only for non-empty text, so an empty h is shared as "h = "
            // while "2" becomes "h = 2 units".
            content.add("h = " + h + (h.equals("") ? "" : " " + "units"));

            String r = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_r)).getText().toString();
            content.add("r = " + r + (r.equals("") ? "" : " " + "units"));

            String sphereRadius = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_R)).getText().toString();
            content.add("R = " + sphereRadius + (sphereRadius.equals("") ? "" : " " + "units"));

            String A = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_A)).getText().toString();
            content.add("A = " + A + (A.equals("") ? "" : " " + "units²"));

            String V = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalsector_V)).getText().toString();
            content.add("V = " + V + (V.equals("") ? "" : " " + "units³"));

            StringBuilder text = new StringBuilder();

            for(String s : content) {
                text.append(s).append("\n");
            }

            ((Calculator) getActivity()).shareText(text.toString());
        } catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
         }
    }

    /**
     * Serialises this calculator as a custom calculator definition. The ids, labels, units and
     * formulas must stay identical to the addField calls in onCreateView, and in the same order,
     * for the copy to match.
     */
    private void duplicateCalculator() {
        try {
            JSONObject content = new JSONObject();
            JSONArray calculator = new JSONArray();

            JSONObject field1Json = new JSONObject();
            field1Json.put("type", "number");
            field1Json.put("id", "C");
            field1Json.put("label", "Height of spherical cap (h)");
            field1Json.put("units", "units");
            field1Json.put("formulas", new JSONArray(new String[]{"(D/pi/B-A)/2","3*F/2/pi/B/B"}));
            calculator.put(field1Json);

            JSONObject field2Json = new JSONObject();
            field2Json.put("type", "number");
            field2Json.put("id", "A");
            field2Json.put("label", "Radius of spherical cap (r)");
            field2Json.put("units", "units");
            field2Json.put("formulas", new JSONArray(new String[]{"sqrt(C*(2*B-C))"}));
            calculator.put(field2Json);

            JSONObject field3Json = new JSONObject();
            field3Json.put("type", "number");
            field3Json.put("id", "B");
            field3Json.put("label", "Radius of sphere (R)");
            field3Json.put("units", "units");
            field3Json.put("formulas", new JSONArray(new String[]{"(A^2+C^2)/2/C","sqrt(3*F/2/pi/C)"}));
            calculator.put(field3Json);

            JSONObject field4Json = new JSONObject();
            field4Json.put("type", "number");
            field4Json.put("id", "D");
            field4Json.put("label", "Area (A)");
            field4Json.put("units", "units²");
            field4Json.put("formulas", new JSONArray(new String[]{"pi*B*(2*C+A)"}));
            calculator.put(field4Json);

            JSONObject field5Json = new JSONObject();
            field5Json.put("type", "number");
            field5Json.put("id", "F");
            field5Json.put("label", "Volume (V)");
            field5Json.put("units", "units³");
            field5Json.put("formulas", new JSONArray(new String[]{"2*pi*B^2*C/3"}));
            calculator.put(field5Json);

            content.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            content.put("calculator", calculator);
            // A new random id is generated on each press, so repeated duplicates never share an id
            // even though they share the title.
            content.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(content.toString());
        } catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

}
