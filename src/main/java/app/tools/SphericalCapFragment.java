/*
 * Provides the spherical-cap calculator screen. It links seven input boxes (cap height, cap
 * radius, sphere radius, base area, cap area, total area and volume) to a CalcFieldManager. Each
 * box gets an id letter and a list of formula strings that express it through the other letters.
 * Once the view is built, the manager's listeners drive input, copying and clearing. Two buttons
 * share the current values as text, or save a JSON copy of this calculator through the host
 * Calculator activity. Sharing relies on the rootView kept from onCreateView.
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

public class SphericalCapFragment extends Fragment {

    /**
     * Assigned in onCreateView. shareResult looks up the input boxes through it, so it must not
     * run before the view exists.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_sphericalcap, container, false);
        KeypadController.hideKeypad();

        // A new manager is created for every view creation and is reachable afterwards only
        // through the listeners wired below.
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        // Fields are registered in the order B, A, C, D, F, G, H, and duplicateCalculator lists
        // them in the same order. For r (A)=3 and h (B)=1: C=(9+1)/2/1=5, D=pi*9≈28.27,
        // F=pi*(1+9)≈31.42, G=D+F≈59.69, H=pi*1*(27+1)/6≈14.66.
        fieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_h), new String[]{"F/2/pi/C", "sqrt(F/pi-A^2)", "sqrt(G/pi-2*A^2)"}));
        // Several cap-radius formulas depend on the height B. The last one divides by B, so it has
        // a meaningful value only for a nonzero height.
        fieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_r), new String[]{"sqrt(C*2*B-B^2)", "sqrt(D/pi)", "sqrt(F/pi-B^2)", "sqrt((G/pi-B^2)/2)", "sqrt((6*H/pi/B-B^2)/3)"}));
        fieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_R), new String[]{"(A^2+B^2)/2/B"}));
        fieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_Ab), new String[]{"G-F", "pi*A^2"}));
        fieldManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_Ac), new String[]{"G-D", "pi*(B^2+A^2)"}));
        fieldManager.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_A), new String[]{"D+F"}));
        fieldManager.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_V), new String[]{"pi*B*(3*A^2+B^2)/6"}));


        // Each number field gets the copy, text-change and keypad focus listeners, plus a unit
        // spinner listener when it has units. Choice fields get only the choice spinner listener.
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

        // The clear icon sits in the activity's nav bar, outside this layout, so it is re-pointed
        // at this fragment's manager every time the view is built.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        // Runs once all seven fields are registered and their listeners attached.
        fieldManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());


        return rootView;
    }

    /**
     * Assembles a JSON object holding the nav bar title, a "calculator" array describing each
     * field (type, id, label, units, formulas), and a random id. It passes the serialized string
     * to the activity's addCustomCalculator. The ids and formulas here must stay identical to
     * those in onCreateView, or the saved copy will compute differently from this screen.
     */
    private void duplicateCalculator() {
        try {
            JSONObject calcData = new JSONObject();
            JSONArray fields = new JSONArray();
            JSONObject field;

            // height (h)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "B");
            field.put("label", "Height of spherical cap (h)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"F/2/pi/C", "sqrt(F/pi-A^2)", "sqrt(G/pi-2*A^2)"}));
            fields.put(field);

            // Radius of spherical cap (r)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "A");
            field.put("label", "Radius of spherical cap (r)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"sqrt(C*2*B-B^2)", "sqrt(D/pi)", "sqrt(F/pi-B^2)", "sqrt((G/pi-B^2)/2)", "sqrt((6*H/pi/B-B^2)/3)"}));
            fields.put(field);

            // Radius of sphere (R)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "C");
            field.put("label", "Radius of sphere (R)");
            field.put("units", "units");
            field.put("formulas", new JSONArray(new String[]{"(A^2+B^2)/2/B"}));
            fields.put(field);

            // Base area (Ab)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "D");
            field.put("label", "Base area (Ab)");
            field.put("units", "units\u00B2");
            field.put("formulas", new JSONArray(new String[]{"G-F", "pi*A^2"}));
            fields.put(field);

            // Area of spherical cap (Ac)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "F");
            field.put("label", "Area of spherical cap (Ac)");
            field.put("units", "units\u00B2");
            field.put("formulas", new JSONArray(new String[]{"G-D", "pi*(B^2+A^2)"}));
            fields.put(field);

            // Total area (A)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "G");
            field.put("label", "Total area (A)");
            field.put("units", "units\u00B2");
            field.put("formulas", new JSONArray(new String[]{"D+F"}));
            fields.put(field);

            // Volume (V)
            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "H");
            field.put("label", "Volume (V)");
            // Volume is the only quantity with cubic units. The three area fields use the squared
            // sign.
            field.put("units", "units\u00B3");
            field.put("formulas", new JSONArray(new String[]{"pi*B*(3*A^2+B^2)/6"}));
            fields.put(field);

            calcData.put("title", ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calcData.put("calculator", fields);
            // A fresh UUID per press means repeated presses save separate entries rather than
            // overwriting one.
            calcData.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(calcData.toString());
        } catch (Exception e) {
            // Reached on any exception, including a JSONException or a failed cast when the host
            // activity is not a Calculator.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces the uppercased title, a blank line, then one "symbol = value unit" line per field,
     * and hands the text to the activity's shareText.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();
            result.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");

            String field;

            field = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_h)).getText().toString();
            // When the box is empty, the line reads "h = " and the unit suffix is dropped.
            result.add("h = " + field + (field.equals("") ? "" : " units"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_r)).getText().toString();
            result.add("r = " + field + (field.equals("") ? "" : " units"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_R)).getText().toString();
            result.add("R = " + field + (field.equals("") ? "" : " units"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_Ab)).getText().toString();
            result.add("Ab = " + field + (field.equals("") ? "" : " units\u00B2"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_Ac)).getText().toString();
            result.add("Ac = " + field + (field.equals("") ? "" : " units\u00B2"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_A)).getText().toString();
            // The total area uses the symbol "A", which differs from the id letter A given to the
            // cap radius in onCreateView.
            result.add("A = " + field + (field.equals("") ? "" : " units\u00B2"));

            field = ((EditText) rootView.findViewById(R.id.math_geometry_sphericalcap_V)).getText().toString();
            result.add("V = " + field + (field.equals("") ? "" : " units\u00B3"));



            // Each line, the last included, is followed by "\n", so the shared text ends with a
            // newline.
            StringBuilder toReturn = new StringBuilder();
            for(String s : result) {
                toReturn.append(s).append("\n");
            }

            ((Calculator)getActivity()).shareText(toReturn.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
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
