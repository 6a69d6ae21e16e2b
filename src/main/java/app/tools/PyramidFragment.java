/*
 * Builds the regular pyramid calculator, where ten number fields (sides, base edge, edge, height,
 * slant height, apothem, radius, base area, surface area and volume) each carry one or more
 * formulas that derive them from other fields. onCreateView inflates the layout into rootView,
 * registers the fields with a CalcFieldManager by letter id, wires their listeners and the clear,
 * share and duplicate buttons, and then refreshes the manager. The share and duplicate handlers
 * run later from button clicks and read rootView and the activity's navbar title, so they depend
 * on onCreateView having run first.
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

public class PyramidFragment extends Fragment {
    /**
     * Set only in onCreateView; sharePyramidResult reads its fields from here.
     */
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the right layout
        this.rootView = inflater.inflate(R.layout.v4_tool_math_geometry_pyramid, container, false);

        // Hide keypad
        KeypadController.hideKeypad();

        // Variables
        final CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());

        fieldManager.addField(new CalcField(
                "A",
                this.rootView.findViewById(R.id.math_geometry_pyramid_n),
                new String[]{"2*(J-I)/(B*F)", "180/atand(B/2/G)", "180/asind(B/2/H)"}
        ));

        // 180/A is half the central angle of the base polygon in degrees. For a square (A = 4),
        // tand(45) = 1, so 2*G*tand(180/A) gives a = 2r.
        fieldManager.addField(new CalcField(
                "B",
                this.rootView.findViewById(R.id.math_geometry_pyramid_a),
                new String[]{"2*sqrt(C^2-F^2)", "sqrt(I*4*tand(180/A)/A)", "2*G*tand(180/A)", "2*H*sind(180/A)", "2*sqrt(H^2-G^2)"}
        ));

        // Edge from the right triangle of height and radius: with h = 3 and R = √2, b = √11 ≈
        // 3.317.
        fieldManager.addField(new CalcField(
                "C",
                this.rootView.findViewById(R.id.math_geometry_pyramid_b),
                new String[]{"sqrt(D^2+H^2)"}
        ));

        // Height from slant height and apothem, √(10−1) = 3 in the square example, or from edge
        // and radius, √(11−2) = 3.
        fieldManager.addField(new CalcField(
                "D",
                this.rootView.findViewById(R.id.math_geometry_pyramid_h),
                new String[]{"sqrt(F^2-G^2)", "sqrt(C^2-H^2)"}
        ));

        // Slant height from height and apothem, or from the edge and half the base edge; for the
        // square example both give √10 ≈ 3.162.
        fieldManager.addField(new CalcField(
                "F",
                this.rootView.findViewById(R.id.math_geometry_pyramid_ha),
                new String[]{"sqrt(D^2+G^2)", "sqrt(C^2-B^2/4)"}
        ));

        // Apothem: with a = 2 and n = 4, B/(2*tand(45)) = 1, which matches sqrt(F^2-D^2) =
        // √(10−9).
        fieldManager.addField(new CalcField(
                "G",
                this.rootView.findViewById(R.id.math_geometry_pyramid_r),
                new String[]{"B/(2*tand(180/A))", "sqrt(F^2-D^2)"}
        ));

        // Radius: B/(2*sind(45)) ≈ 1.414 for the square example, the same as sqrt(C^2-D^2) =
        // √(11−9).
        fieldManager.addField(new CalcField(
                "H",
                this.rootView.findViewById(R.id.math_geometry_pyramid_R),
                new String[]{"B/(2*sind(180/A))", "sqrt(C^2-D^2)"}
        ));

        // Worked example for a square base with a = 2: (2*2*4)/(4*tand(45)) = 4, and
        // 1/2*4*H^2*sind(90) with H = √2 also gives 4.
        fieldManager.addField(new CalcField(
                "I",
                this.rootView.findViewById(R.id.math_geometry_pyramid_Ab),
                new String[]{"(B*B*A)/(4*tand(180/A))", "3*K/D", "1/2*A*H^2*sind(360/A)", "1/4*A*B^2/tand(180/A)"}
        ));

        // Base area plus n triangular faces of area a·ha/2: 4 + 4·2·3.162/2 ≈ 16.65 in the
        // example. Feeding that back into A's first formula returns 2·12.65/(2·3.162) = 4.
        fieldManager.addField(new CalcField(
                "J",
                this.rootView.findViewById(R.id.math_geometry_pyramid_A),
                new String[]{"I+B*A*F/2"}
        ));

        // Volume is a third of base area times height: 4·3/3 = 4 in the example.
        fieldManager.addField(new CalcField(
                "K",
                this.rootView.findViewById(R.id.math_geometry_pyramid_V),
                new String[]{"I*D/3"}
        ));

        // Every field here is built without unit arrays; the loop still checks hasUnits and
        // isChoice for each field before attaching the matching listeners.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

                if (field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Add clear listener
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Called only after every field is registered and its listeners attached.
        fieldManager.refresh("");

        // Add listeners
        this.rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> PyramidFragment.this.sharePyramidResult());

        this.rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> PyramidFragment.this.sendPyramidDuplicate());

        return this.rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Exports this calculator as a custom calculator definition. Each field becomes a JSON entry
     * with its id, label, a plain unit word and the same formulas as onCreateView, which must be
     * kept in step. Entries are written in a different order from onCreateView, with G and H last.
     * The title comes from the navbar, the id is a fresh random UUID, and any exception shows an
     * "Error!" toast instead.
     */
    private void sendPyramidDuplicate() {
        try {
            JSONObject mainObj = new JSONObject();
            JSONArray mainArr = new JSONArray();
            JSONObject c1 = new JSONObject();
            c1.put("type", "number");
            c1.put("id", "A");
            c1.put("label", "Number of sides");
            // Here units is a single string, unlike the [factor, label] pair arrays written by the
            // inductive reactance tool.
            c1.put("units", "sides");
            c1.put("formulas", new JSONArray(new String[]{
                    "2*(J-I)/(B*F)",
                    "180/atand(B/2/G)",
                    "180/asind(B/2/H)"
            }));
            mainArr.put(c1);
            JSONObject c2 = new JSONObject();
            c2.put("type", "number");
            c2.put("id", "B");
            c2.put("label", "Base length (a)");
            c2.put("units", "units");
            c2.put("formulas", new JSONArray(new String[]{
                    "2*sqrt(C^2-F^2)",
                    "sqrt(I*4*tand(180/A)/A)",
                    "2*G*tand(180/A)",
                    "2*H*sind(180/A)",
                    "2*sqrt(H^2-G^2)"
            }));
            mainArr.put(c2);
            JSONObject c3 = new JSONObject();
            c3.put("type", "number");
            c3.put("id", "C");
            c3.put("label", "Edge height (b)");
            c3.put("units", "units");
            c3.put("formulas", new JSONArray(new String[]{"sqrt(D^2+H^2)"}));
            mainArr.put(c3);
            JSONObject c4 = new JSONObject();
            c4.put("type", "number");
            c4.put("id", "D");
            c4.put("label", "Height (h)");
            c4.put("units", "units");
            c4.put("formulas", new JSONArray(new String[]{"sqrt(F^2-G^2)", "sqrt(C^2-H^2)"}));
            mainArr.put(c4);
            JSONObject c5 = new JSONObject();
            c5.put("type", "number");
            c5.put("id", "F");
            c5.put("label", "Slant height (ha)");
            c5.put("units", "units");
            c5.put("formulas", new JSONArray(new String[]{"sqrt(D^2+G^2)", "sqrt(C^2-B^2/4)"}));
            mainArr.put(c5);
            JSONObject c6 = new JSONObject();
            c6.put("type", "number");
            c6.put("id", "I");
            c6.put("label", "Base area (Ab)");
            c6.put("units", "units\u00B2");
            c6.put("formulas", new JSONArray(new String[]{
                    "(B*B*A)/(4*tand(180/A))",
                    "3*K/D",
                    "1/2*A*H^2*sind(360/A)",
                    "1/4*A*B^2/tand(180/A)"
            }));
            mainArr.put(c6);
            JSONObject c7 = new JSONObject();
            c7.put("type", "number");
            c7.put("id", "J");
            c7.put("label", "Area (A)");
            c7.put("units", "units\u00B2");
            c7.put("formulas", new JSONArray(new String[]{"I+B*A*F/2"}));
            mainArr.put(c7);
            JSONObject c8 = new JSONObject();
            c8.put("type", "number");
            c8.put("id", "K");
            c8.put("label", "Volume (V)");
            c8.put("units", "units\u00B3");
            c8.put("formulas", new JSONArray(new String[]{"I*D/3"}));
            mainArr.put(c8);
            JSONObject c9 = new JSONObject();
            c9.put("type", "number");
            c9.put("id", "G");
            c9.put("label", "Apothem (r)");
            c9.put("units", "units");
            c9.put("formulas", new JSONArray(new String[]{
                    "B/(2*tand(180/A))",
                    "sqrt(F^2-D^2)"
            }));
            mainArr.put(c9);
            JSONObject c10 = new JSONObject();
            c10.put("type", "number");
            c10.put("id", "H");
            c10.put("label", "Radius (R)");
            c10.put("units", "units");
            c10.put("formulas", new JSONArray(new String[]{
                    "B/(2*sind(180/A))",
                    "sqrt(C^2-D^2)"
            }));
            mainArr.put(c10);
            mainObj.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            mainObj.put("calculator", mainArr);
            mainObj.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(mainObj.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a text summary: the upper-cased title, a blank line, then one line per field in the
     * order n, a, b, h, ha, Ab, A, V, r, R, each ending in a newline. A unit word is added only
     * when the field has text, so 4 gives "n = 4 sides" while an empty field gives "n = ".
     */
    private void sharePyramidResult() {
        try {
            // Variables
            String entry = "";
            ArrayList<String> stringsToShare = new ArrayList<>();

            // Add the titles
            stringsToShare.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            // entry is still empty here, which gives the blank line under the title.
            stringsToShare.add(entry);

            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_n)).getText().toString();
            stringsToShare.add("n = " + entry + (entry.equals("") ? "" : " sides"));
            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_a)).getText().toString();
            stringsToShare.add("a = " + entry + (entry.equals("") ? "" : " units"));
            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_b)).getText().toString();
            stringsToShare.add("b = " + entry + (entry.equals("") ? "" : " units"));
            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_h)).getText().toString();
            stringsToShare.add("h = " + entry + (entry.equals("") ? "" : " units"));
            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_ha)).getText().toString();
            stringsToShare.add("ha = " + entry + (entry.equals("") ? "" : " units"));
            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_Ab)).getText().toString();
            stringsToShare.add("Ab = " + entry + (entry.equals("") ? "" : " units\u00B2"));
            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_A)).getText().toString();
            stringsToShare.add("A = " + entry + (entry.equals("") ? "" : " units\u00B2"));
            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_V)).getText().toString();
            stringsToShare.add("V = " + entry + (entry.equals("") ? "" : " units\u00B3"));
            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_r)).getText().toString();
            stringsToShare.add("r = " + entry + (entry.equals("") ? "" : " units"));
            entry = ((EditText) this.rootView.findViewById(R.id.math_geometry_pyramid_R)).getText().toString();
            stringsToShare.add("R = " + entry + (entry.equals("") ? "" : " units"));

            // The joined text ends with a newline after the last line as well.
            StringBuilder finalStringBuilder = new StringBuilder();
            for (String s : stringsToShare) {
                finalStringBuilder.append(s).append("\n");
            }

            ((Calculator) getActivity()).shareText(finalStringBuilder.toString());
        } catch (Exception e) {
            // Failures such as a missing view or a non-Calculator activity are reported only as a
            // toast.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
