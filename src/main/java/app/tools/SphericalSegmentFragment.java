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

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spherical segment (zone) calculator: the part of a sphere between two parallel planes. Ids: base
 * radii a is A and b is B, height h is C, sphere radius R is D, zone area Al is F, total area G and
 * volume H. Worked case a = 3, b = 4, h = 1: R = 5, Al = 10π, A = 35π, V = 38π/3 ≈ 39.79.
 */
public class SphericalSegmentFragment extends Fragment {

    private View rootView;
    private static final String[] IDS = {"A", "B", "C", "D", "F", "G", "H"};
    private static final String[] NAMES = {"a", "b", "h", "R", "Al", "A", "V"};
    private static final String[] LABELS = {"Radius of base 1 (a)", "Radius of base 2 (b)", "Height (h)", "Radius of sphere (R)", "Lateral area (Al)", "Total area (A)", "Volume (V)"};
    private static final String[] UNITS = {"units", "units", "units", "units", "units\u00B2", "units\u00B2", "units\u00B3"};
    // The centre lies (a² − b² − h²)/2h from base a along the axis, so R² = a² + that²; the zone
    // area is 2πRh whether or not the planes lie on the same side of the centre.
    private static final String[][] FORMULAS = {{}, {}, {"F/2/pi/D"}, {"sqrt(A^2+((A^2-B^2-C^2)/2/C)^2)"},
            {"2*pi*D*C", "G-pi*(A^2+B^2)"}, {"F+pi*(A^2+B^2)"}, {"pi*C*(3*A^2+3*B^2+C^2)/6"}};
    private static final int[] VIEWS = {R.id.math_geometry_sphericalsegment_a, R.id.math_geometry_sphericalsegment_b,
            R.id.math_geometry_sphericalsegment_h, R.id.math_geometry_sphericalsegment_R, R.id.math_geometry_sphericalsegment_Al,
            R.id.math_geometry_sphericalsegment_A, R.id.math_geometry_sphericalsegment_V};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_sphericalsegment, container, false);
        KeypadController.hideKeypad();

        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        for (int i = 0; i < IDS.length; i++) {
            CalcField field = new CalcField(IDS[i], (EditText) rootView.findViewById(VIEWS[i]), FORMULAS[i]);
            fieldManager.addField(field);
            field.getEditText().setOnLongClickListener(fieldManager.copyListener);
            field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
            field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        }
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        fieldManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());
        return rootView;
    }

    /** Saves this calculator as a custom one: the same ids, labels, units and formulas. */
    private void duplicateCalculator() {
        try {
            JSONArray fields = new JSONArray();
            for (int i = 0; i < IDS.length; i++) {
                fields.put(new JSONObject().put("type", "number").put("id", IDS[i]).put("label", LABELS[i])
                        .put("units", UNITS[i]).put("formulas", new JSONArray(FORMULAS[i])));
            }
            JSONObject calcData = new JSONObject();
            calcData.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            calcData.put("calculator", fields);
            calcData.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(calcData.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /** Shares the uppercased title, a blank line and one "name = value units" line per field. */
    private void shareResult() {
        try {
            StringBuilder text = new StringBuilder(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase()).append("\n\n");
            for (int i = 0; i < IDS.length; i++) {
                String value = ((EditText) rootView.findViewById(VIEWS[i])).getText().toString();
                text.append(NAMES[i]).append(" = ").append(value).append(value.isEmpty() ? "" : " " + UNITS[i]).append("\n");
            }
            ((Calculator) getActivity()).shareText(text.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
