/*
 * Sets up a right-triangle solver screen with twelve fields. Each field is tied to a one-letter id
 * and can be filled from other fields through its list of formulas. onCreateView inflates the
 * layout, registers each EditText and its formulas with a CalcFieldManager, wires input, copy,
 * focus and clear listeners, and hooks up two buttons. The share button gathers ten field texts
 * into plain text for the activity to share. The duplicate button rebuilds the same ids and
 * formulas as JSON and hands the result to the activity as a new custom calculator. The formula
 * lists are written out once for each of these two paths, so any edit to one set needs the same
 * edit in the other.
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

public class RightTriangleFragment extends Fragment {

    /**
     * Assigned in onCreateView. shareResult finds its EditTexts through this view, so sharing only
     * works once the view has been created.
     */
    private View rootView;

    // Each field id is a variable that the formulas of the other fields refer to.
    private void createCalculator() {
        // Any exception while building the JSON, reading the title or casting the activity means
        // nothing is added; the user only sees a short toast.
        try {
            // The result has three keys: title, the calculator array of field objects, and id.
            JSONObject main = new JSONObject();
            JSONArray calculator = new JSONArray();

            // Each entry expresses a through other ids. With b = 4 and c = 5, sqrt(C^2-B^2) gives
            // 3; with area H = 6 and b = 4, 2*H/B also gives 3.
            String[] A = {"2*H/B", "sqrt(C^2-B^2)", "sqrt(C*L)", "D*cscd(G)", "sqrt(D^2+L^2)", "C*sind(F)", "B*tand(F)", "C*cosd(G)", "B*cotd(G)", "L*secd(G)", "sqrt(2*H/tand(G))"};
            JSONObject obj_A = new JSONObject();
            obj_A.put("type", "number");
            obj_A.put("id", "A");
            obj_A.put("label", "Shorter leg (a)");
            obj_A.put("units", "units");
            obj_A.put("formulas", new JSONArray(A));

            // Objects are appended in the order A, B, C, D, H, I, F, G, J, K, L, M, which is not
            // the order the fields are registered in onCreateView.
            calculator.put(obj_A);

            String[] B = {"2*H/A", "sqrt(C^2-A^2)", "sqrt(C*M)", "D*cscd(F)", "sqrt(D^2+M^2)", "C*cosd(F)", "A*cotd(F)", "M*secd(F)", "C*sind(G)", "A*tand(G)", "sqrt(2*H/tand(F))"};
            JSONObject obj_B = new JSONObject();
            obj_B.put("type", "number");
            obj_B.put("id", "B");
            obj_B.put("label", "Longer leg (b)");
            obj_B.put("units", "units");
            obj_B.put("formulas", new JSONArray(B));

            calculator.put(obj_B);

            // K*2 links the hypotenuse to the circumradius, since K's only formula is C/2. With C
            // = 5, K is 2.5, and 2.5*2 gives 5 back.
            String[] C = {"L+M", "2*H/D", "K*2", "sqrt(A^2+B^2)", "A^2/L", "B^2/M", "A*cscd(F)", "B*secd(F)", "B*cscd(G)", "A*secd(G)"};
            JSONObject obj_C = new JSONObject();
            obj_C.put("type", "number");
            obj_C.put("id", "C");
            obj_C.put("label", "Hypotenuse (c)");
            obj_C.put("units", "units");
            obj_C.put("formulas", new JSONArray(C));

            calculator.put(obj_C);

            // h is the height dropped onto the hypotenuse. For a = 3, b = 4, c = 5 the area is 6,
            // so 2*H/C = 12/5 = 2.4. sqrt(M*L) gives the same 2.4, because with L = 1.8 and M =
            // 3.2 their product is 5.76.
            String[] D = {"2*H/C", "B*sind(F)", "M*tand(F)", "sqrt(B^2-M^2)", "A*sind(G)", "sqrt(A^2-L^2)", "sqrt(M*L)", "L*tand(G)"};
            JSONObject obj_D = new JSONObject();
            obj_D.put("type", "number");
            obj_D.put("id", "D");
            obj_D.put("label", "Height on hypotenuse (h)");
            obj_D.put("units", "units");
            obj_D.put("formulas", new JSONArray(D));

            calculator.put(obj_D);

            String[] H = {"A*B/2", "D*C/2", "B^2*tand(F)/2", "A^2*tand(G)/2"};
            JSONObject obj_H = new JSONObject();
            obj_H.put("type", "number");
            obj_H.put("id", "H");
            obj_H.put("label", "Area (A)");
            // Area is the only field whose units are squared.
            obj_H.put("units", "units²");
            obj_H.put("formulas", new JSONArray(H));

            calculator.put(obj_H);

            String[] I = {"A+B+C"};
            JSONObject obj_I = new JSONObject();
            obj_I.put("type", "number");
            obj_I.put("id", "I");
            obj_I.put("label", "Perimeter (P)");
            obj_I.put("units", "units");
            obj_I.put("formulas", new JSONArray(I));

            calculator.put(obj_I);

            // F and G are complementary: each list opens with 90 minus the other, and both carry °
            // units. A value for either angle is therefore enough to fill the other.
            String[] F = {"90-G", "asind(A/C)", "acosd(B/C)", "atand(A/B)", "asind(D/B)", "acosd(M/B)", "atand(D/M)", "atand(2*H/B^2)"};
            JSONObject obj_F = new JSONObject();
            obj_F.put("type", "number");
            obj_F.put("id", "F");
            obj_F.put("label", "Smaller angle (α)");
            obj_F.put("units", "°");
            obj_F.put("formulas", new JSONArray(F));

            calculator.put(obj_F);

            String[] G = {"90-F", "asind(B/C)", "acosd(A/C)", "atand(B/A)", "asind(D/A)", "acosd(L/A)", "atand(D/L)", "atand(2*H/A^2)"};
            JSONObject obj_G = new JSONObject();
            obj_G.put("type", "number");
            obj_G.put("id", "G");
            obj_G.put("label", "Larger angler (β)");
            obj_G.put("units", "°");
            obj_G.put("formulas", new JSONArray(G));

            calculator.put(obj_G);

            // For the 3-4-5 triangle this gives 12/(3+4+5) = 1.
            String[] J = {"(A*B)/(A+B+C)"};
            JSONObject obj_J = new JSONObject();
            obj_J.put("type", "number");
            obj_J.put("id", "J");
            obj_J.put("label", "Inradius (r)");
            obj_J.put("units", "units");
            obj_J.put("formulas", new JSONArray(J));

            calculator.put(obj_J);

            String[] K = {"C/2"};
            JSONObject obj_K = new JSONObject();
            obj_K.put("type", "number");
            obj_K.put("id", "K");
            obj_K.put("label", "Circumradius (R)");
            obj_K.put("units", "units");
            obj_K.put("formulas", new JSONArray(K));

            calculator.put(obj_K);

            // L and M split the hypotenuse, since C-M and C-L are among their formulas. For a = 3,
            // b = 4, c = 5, A^2/C gives L = 1.8 and B^2/C gives M = 3.2, and these add back to 5.
            String[] L = {"C-M", "A^2/C", "D^2/M", "sqrt(A^2-D^2)", "A*cosd(G)", "D*cotd(G)"};
            JSONObject obj_L = new JSONObject();
            obj_L.put("type", "number");
            obj_L.put("id", "L");
            obj_L.put("label", "k");
            obj_L.put("units", "units");
            obj_L.put("formulas", new JSONArray(L));
            // Only L and M are marked is_hidden in the JSON. They still appear in other fields'
            // formulas and have their own EditTexts in onCreateView.
            obj_L.put("is_hidden", true);

            calculator.put(obj_L);

            String[] M = {"C-L", "B^2/C", "D^2/L", "sqrt(B^2-D^2)", "B*cosd(F)", "D*cotd(F)"};
            JSONObject obj_M = new JSONObject();
            obj_M.put("type", "number");
            obj_M.put("id", "M");
            obj_M.put("label", "m");
            obj_M.put("units", "units");
            obj_M.put("formulas", new JSONArray(M));
            obj_M.put("is_hidden", true);

            calculator.put(obj_M);

            // The title is read from the activity's navbar TextView, so the copy takes whatever
            // title that bar shows at the moment. A new random UUID is made on each call, so
            // pressing duplicate twice gives two calculators with different ids.
            main.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            main.put("calculator", calculator);
            main.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(main.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();
            String a;

            // The heading line is the navbar title in upper case, followed by a blank line.
            result.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_a)).getText().toString();
            // A filled field gives a line such as "a = 3 units". An empty field gives just "a = "
            // with no unit, so every field always gets a line. The segments k and m are not
            // included in the shared text.
            result.add("a = " + a + (a.equals("") ? "" : " units"));

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_b)).getText().toString();
            result.add("b = " + a + (a.equals("") ? "" : " units"));

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_c)).getText().toString();
            result.add("c = " + a + (a.equals("") ? "" : " units"));

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_h)).getText().toString();
            result.add("h = " + a + (a.equals("") ? "" : " units"));

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_A)).getText().toString();
            // Area is labelled with squared units here as well, matching the JSON.
            result.add("A = " + a + (a.equals("") ? "" : " units²"));

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_P)).getText().toString();
            result.add("P = " + a + (a.equals("") ? "" : " units"));

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_alfa)).getText().toString();
            // Angles get a space before the degree sign, e.g. "α = 30 °".
            result.add("α = " + a + (a.equals("") ? "" : " °"));

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_beta)).getText().toString();
            result.add("β = " + a + (a.equals("") ? "" : " °"));

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_r)).getText().toString();
            result.add("r = " + a + (a.equals("") ? "" : " units"));

            a = ((EditText) rootView.findViewById(R.id.math_geometry_righttriangle_R)).getText().toString();
            result.add("R = " + a + (a.equals("") ? "" : " units"));

            StringBuilder builder = new StringBuilder();
            // Every line, including the last, ends with a newline.
            for (String b : result) builder.append(b).append("\n");

            ((Calculator) getActivity()).shareText(builder.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The lifecycle overrides only call the superclass. All setup happens in onCreateView, and no
     * field values are saved here.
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

        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // attaching it here as well would give the view two parents.
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_righttriangle, container, false);

        KeypadController.hideKeypad();

        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());

        fieldManager.addField(new CalcField("A", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_a),
                new String[]{"2*H/B", "sqrt(C^2-B^2)", "sqrt(C*L)", "D*cscd(G)", "sqrt(D^2+L^2)", "C*sind(F)", "B*tand(F)", "C*cosd(G)", "B*cotd(G)", "L*secd(G)", "sqrt(2*H/tand(G))"}));

        fieldManager.addField(new CalcField("B", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_b),
                new String[]{"2*H/A", "sqrt(C^2-A^2)", "sqrt(C*M)", "D*cscd(F)", "sqrt(D^2+M^2)", "C*cosd(F)", "A*cotd(F)", "M*secd(F)", "C*sind(G)", "A*tand(G)", "sqrt(2*H/tand(F))"}));

        fieldManager.addField(new CalcField("C", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_c),
                new String[]{"L+M", "2*H/D", "K*2", "sqrt(A^2+B^2)", "A^2/L", "B^2/M", "A*cscd(F)", "B*secd(F)", "B*cscd(G)", "A*secd(G)"}));

        fieldManager.addField(new CalcField("D", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_h),
                new String[]{"2*H/C", "B*sind(F)", "M*tand(F)", "sqrt(B^2-M^2)", "A*sind(G)", "sqrt(A^2-L^2)", "sqrt(M*L)", "L*tand(G)"}));

        fieldManager.addField(new CalcField("F", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_alfa),
                new String[]{"90-G", "asind(A/C)", "acosd(B/C)", "atand(A/B)", "asind(D/B)", "acosd(M/B)", "atand(D/M)", "atand(2*H/B^2)"}));

        fieldManager.addField(new CalcField("G", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_beta),
                new String[]{"90-F", "asind(B/C)", "acosd(A/C)", "atand(B/A)", "asind(D/A)", "acosd(L/A)", "atand(D/L)", "atand(2*H/A^2)"}));

        fieldManager.addField(new CalcField("H", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_A),
                new String[]{"A*B/2", "D*C/2", "B^2*tand(F)/2", "A^2*tand(G)/2"}));

        fieldManager.addField(new CalcField("I", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_P),
                new String[]{"A+B+C"}));

        fieldManager.addField(new CalcField("J", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_r),
                new String[]{"(A*B)/(A+B+C)"}));

        fieldManager.addField(new CalcField("K", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_R),
                new String[]{"C/2"}));

        fieldManager.addField(new CalcField("L", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_k),
                new String[]{"C-M", "A^2/C", "D^2/M", "sqrt(A^2-D^2)", "A*cosd(G)", "D*cotd(G)"}));

        fieldManager.addField(new CalcField("M", (EditText) rootView.findViewById(R.id.math_geometry_righttriangle_m),
                new String[]{"C-L", "B^2/C", "D^2/L", "sqrt(B^2-D^2)", "B*cosd(F)", "D*cotd(F)"}));

        // All fields share the same listener instances from the one manager. Number fields get
        // copy, text-change and focus handling, plus a unit listener if they have units. Choice
        // fields only get the choice listener.
        for (CalcField f : fieldManager.getFields()) {
            if (f.isNumber()) {
                f.getEditText().setOnLongClickListener(fieldManager.copyListener);
                f.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (f.hasUnits()) {
                    f.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (f.isChoice())
                f.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
        }

        // The clear icon belongs to the activity's navbar, not to this layout. Each newly created
        // view therefore replaces its click listener with the one from this view's manager.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Called once, after every field has been added and every listener attached.
        fieldManager.refresh("");

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        // Each press builds and adds another calculator from the same twelve fields.
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> createCalculator());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
