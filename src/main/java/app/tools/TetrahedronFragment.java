/*
 * Shows a regular-tetrahedron calculator that links side, height, surface area, volume, inradius
 * and circumradius, and lets the user share or copy it. onCreateView inflates the layout into
 * rootView and registers six fields with a CalcFieldManager, each carrying formulas that compute
 * it from other field ids. It then attaches the manager's listeners to those fields and to the
 * activity's clear icon, and binds the share and duplicate buttons. shareResult reads the current
 * field texts, and duplicateCalculator rebuilds the same formula set; both pass the result to the
 * hosting Calculator activity.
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

public class TetrahedronFragment extends Fragment {

    /**
     * Kept so the button handlers can look up the fields after onCreateView returns.
     */
    private View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_tetrahedron, container, false);

        KeypadController.hideKeypad();

        // Ids map to quantities as follows: A is the side, B the height, C the surface area, D the
        // volume, F the inradius and G the circumradius. The formulas below refer to those ids.
        CalcFieldManager inputController = new CalcFieldManager(rootView.getContext());

        // The side can be recovered from any of the other five: h/sqrt(2/3), sqrt(A/√3), the cube
        // root of 6√2·V, 2√6·r or 2·sqrt(2/3)·R. For a = 2 the forward formulas give h ≈ 1.633, A
        // = 4√3 ≈ 6.928, V ≈ 0.943, r ≈ 0.408 and R ≈ 1.225, and each inverse returns 2.
        inputController.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_a), new String[]{ "B/sqrt(2/3)", "sqrt(C/sqrt(3))", "(D*6*sqrt(2))^(1/3)", "2*sqrt(6)*F", "2*sqrt(2/3)*G" }));
        // The second route needs no side: r + R = a√6/12 + a√6/4 = a√6/3, which equals
        // sqrt(2/3)·a.
        inputController.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_h), new String[]{ "sqrt(2/3)*A", "F+G" }));
        inputController.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_A), new String[]{ "sqrt(3)*A*A" }));
        inputController.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_V), new String[]{ "A*A*A/6/sqrt(2)" }));
        // Using h = r + R, either radius can also be found from the height and the other radius.
        inputController.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_r), new String[]{ "A*sqrt(6)/12", "B-G" }));
        inputController.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_R), new String[]{ "A*sqrt(6)/4", "B-F" }));

        // Number fields get the shared long-press, text-change and focus listeners, plus a unit
        // listener when they have a unit spinner; choice fields get only a selection listener.
        for (CalcField field : inputController.getFields())
        {
            if (field.isNumber())
            {
                field.getEditText().setOnLongClickListener(inputController.copyListener);
                field.getEditText().addTextChangedListener(inputController.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits())
                {
                    field.getUnitSpinner().setOnItemSelectedListener(inputController.unitSelectedListener);
                }
            }
            else if (field.isChoice())
            {
                field.getChoiceSpinner().setOnItemSelectedListener(inputController.choiceSelectedListener);
            }
        }

        (getActivity().findViewById(R.id.navbar_default_clear_icon)).setOnClickListener(inputController.clearListener);
        inputController.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the share text: the upper-cased title, a blank line, then one line per quantity. A
     * unit suffix is added only when the field is non-empty, so a blank side gives "a = " while
     * "2" gives "a = 2 units", and area and volume use squared and cubed superscripts. Any
     * exception ends in an error toast.
     */
    private void shareResult()
    {
        try {
            ArrayList<String> lines = new ArrayList<>();

            String result = "";
            lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");

            String a = ((EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_a)).getText().toString();
            lines.add("a = " + a + (a.equals("") ? "" :" units"));

            String h = ((EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_h)).getText().toString();
            lines.add("h = " + h + (h.equals("") ? "" :" units"));

            String A = ((EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_A)).getText().toString();
            lines.add("A = " + A + (A.equals("") ? "" :" units\u00B2"));

            String V = ((EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_V)).getText().toString();
            lines.add("V = " + V + (V.equals("") ? "" :" units\u00B3"));

            String r = ((EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_r)).getText().toString();
            lines.add("r = " + r + (r.equals("") ? "" :" units"));

            String circumradius = ((EditText) rootView.findViewById(R.id.math_geometry_tetrahedron_R)).getText().toString();
            lines.add("R = " + circumradius + (circumradius.equals("") ? "" :" units"));

            for (String line : lines) {
                result += line + "\n";
            }

            ((Calculator) getActivity()).shareText(result);
        } catch (Exception error) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serializes the tool as a JSON definition with the same ids and formulas as the live fields,
     * with unit labels and no divider rows. It hands the definition to the activity as a new
     * custom calculator under a random UUID. Any failure, including the checked JSONException from
     * put, shows an error toast.
     */
    private void duplicateCalculator()
    {
        try
        {
            JSONObject newCalc = new JSONObject();
            JSONArray rows = new JSONArray();

            JSONObject a = new JSONObject();
            a.put("type", "number");
            a.put("id", "A");
            a.put("label", "Side (a)");
            a.put("units", "units");
            a.put("formulas", new JSONArray(new String[]{ "B/sqrt(2/3)", "sqrt(C/sqrt(3))", "(D*6*sqrt(2))^(1/3)", "2*sqrt(6)*F", "2*sqrt(2/3)*G" }));
            rows.put(a);

            JSONObject h = new JSONObject();
            h.put("type", "number");
            h.put("id", "B");
            h.put("label", "Height (h)");
            h.put("units", "units");
            h.put("formulas", new JSONArray(new String[]{ "sqrt(2/3)*A", "F+G" }));
            rows.put(h);

            JSONObject A = new JSONObject();
            A.put("type", "number");
            A.put("id", "C");
            A.put("label", "Area (A)");
            A.put("units", "units\u00B2");
            A.put("formulas", new JSONArray(new String[]{ "sqrt(3)*A*A" }));
            rows.put(A);

            JSONObject V = new JSONObject();
            V.put("type", "number");
            V.put("id", "D");
            V.put("label", "Volume (V)");
            V.put("units", "units\u00B3");
            V.put("formulas", new JSONArray(new String[]{ "A*A*A/6/sqrt(2)" }));
            rows.put(V);

            JSONObject r = new JSONObject();
            r.put("type", "number");
            r.put("id", "F");
            r.put("label", "Inradius (r)");
            r.put("units", "units");
            r.put("formulas", new JSONArray(new String[]{ "A*sqrt(6)/12", "B-G" }));
            rows.put(r);

            // Named circumradius rather than R because a local variable R would obscure the
            // generated R class, and the R.id lookup for the title below would no longer compile.
            JSONObject circumradius = new JSONObject();
            circumradius.put("type", "number");
            circumradius.put("id", "G");
            circumradius.put("label", "Circumradius (R)");
            circumradius.put("units", "units");
            circumradius.put("formulas", new JSONArray(new String[]{ "A*sqrt(6)/4", "B-F" }));
            rows.put(circumradius);

            newCalc.put("title", ( (TextView) getActivity().findViewById(R.id.navbar_default_title) ).getText().toString());
            newCalc.put("calculator", rows);
            newCalc.put("id", UUID.randomUUID().toString());

            String jsonData = newCalc.toString();
            ((Calculator)getActivity()).addCustomCalculator(jsonData);
        }
        catch (Exception error)
        {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
