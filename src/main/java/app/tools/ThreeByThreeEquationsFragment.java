/*
 * Solves a system of three linear equations in x, y and z by Cramer's rule, recomputing the whole
 * answer each time any of the twelve coefficient fields changes. onCreateView binds the fields and
 * attaches one shared TextWatcher, which evaluates each field, builds the four 3x3 determinants as
 * expression strings and writes x, y and z into read-only result fields. The activity-level clear
 * icon resets every field. Two buttons reuse the same inputs: one formats the system and its
 * results as shareable text, the other exports an equivalent custom calculator as a JSON template
 * whose formulas repeat the watcher's determinant expansions.
 */
package app.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

/**
 * Views are looked up once in onCreateView and read directly by the watcher and the click
 * handlers, so none of those handlers may run before onCreateView has assigned every field.
 */
public class ThreeByThreeEquationsFragment extends Fragment {

    /**
     * Inflated layout; its context is cast to Calculator in several places, so this fragment works
     * only when hosted by that activity.
     */
    private View rootView;

    /**
     * Row n holds the equation An·x + Bn·y + Cn·z = Dn, as the determinant strings below show: the
     * A column multiplies x, B multiplies y, C multiplies z and D is the right-hand side.
     */
    private EditText inputA1, inputB1, inputC1, inputD1;
    private EditText inputA2, inputB2, inputC2, inputD2;
    private EditText inputA3, inputB3, inputC3, inputD3;
    /**
     * Output fields, made non-editable in onCreateView and written only by the watcher and the
     * clear handler.
     */
    private EditText inputX, inputY, inputZ;

    /**
     * One instance is attached to all twelve coefficient inputs, so an edit to any single field
     * recomputes the entire system from every field's current text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown as soon as at least one coefficient input has text; the
            // result fields are not checked, because they are derived.
            if (    inputA1.getText().toString().isEmpty() && inputB1.getText().toString().isEmpty() && inputC1.getText().toString().isEmpty() && inputD1.getText().toString().isEmpty()
                    &&  inputA2.getText().toString().isEmpty() && inputB2.getText().toString().isEmpty() && inputC2.getText().toString().isEmpty() && inputD2.getText().toString().isEmpty()
                    &&  inputA3.getText().toString().isEmpty() && inputB3.getText().toString().isEmpty() && inputC3.getText().toString().isEmpty() && inputD3.getText().toString().isEmpty() ) {
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            } else {
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
            }
            try {
                // Each field is evaluated as an expression at 16 digits. An empty A, B or C counts
                // as 1 and an empty D as 0, so a blank row reads x + y + z = 0. The evaluated
                // strings are spliced into the determinant expressions below, so they must be text
                // the evaluator can parse again.
                String a1 = inputA1.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(inputA1.getText().toString(), 16);
                String a2 = inputA2.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(inputA2.getText().toString(), 16);
                String a3 = inputA3.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(inputA3.getText().toString(), 16);

                String b1 = inputB1.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(inputB1.getText().toString(), 16);
                String b2 = inputB2.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(inputB2.getText().toString(), 16);
                String b3 = inputB3.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(inputB3.getText().toString(), 16);

                String c1 = inputC1.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(inputC1.getText().toString(), 16);
                String c2 = inputC2.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(inputC2.getText().toString(), 16);
                String c3 = inputC3.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(inputC3.getText().toString(), 16);

                String d1 = inputD1.getText().toString().isEmpty() ? "0" : ExpressionEvaluator.evaluateExpression(inputD1.getText().toString(), 16);
                String d2 = inputD2.getText().toString().isEmpty() ? "0" : ExpressionEvaluator.evaluateExpression(inputD2.getText().toString(), 16);
                String d3 = inputD3.getText().toString().isEmpty() ? "0" : ExpressionEvaluator.evaluateExpression(inputD3.getText().toString(), 16);

                // Cramer's rule: determinant of the system and of each substituted column
                String d = ExpressionEvaluator.evaluateExpression("(" + a1 + "*" + b2 + "*" + c3 + ")+(" + b1 + "*" + c2 + "*" + a3 + ")+(" + a2 + "*" + b3 + "*" + c1 + ")-(" + a3 + "*" + b2 + "*" + c1 + ")-(" + b3 + "*" + c2 + "*" + a1 + ")-(" + a2 + "*" + b1 + "*" + c3 + ")", 16);
                // Dx is the system determinant with the A column replaced by D; each of its six
                // products keeps the same position as in d. Dy and Dz replace the B and C columns
                // the same way.
                String dx = ExpressionEvaluator.evaluateExpression("(" + d1 + "*" + b2 + "*" + c3 + ")+(" + b1 + "*" + c2 + "*" + d3 + ")+(" + d2 + "*" + b3 + "*" + c1 + ")-(" + d3 + "*" + b2 + "*" + c1 + ")-(" + b3 + "*" + c2 + "*" + d1 + ")-(" + d2 + "*" + b1 + "*" + c3 + ")", 16);
                String dy = ExpressionEvaluator.evaluateExpression("(" + a1 + "*" + d2 + "*" + c3 + ")+(" + d1 + "*" + c2 + "*" + a3 + ")+(" + a2 + "*" + d3 + "*" + c1 + ")-(" + a3 + "*" + d2 + "*" + c1 + ")-(" + d3 + "*" + c2 + "*" + a1 + ")-(" + a2 + "*" + d1 + "*" + c3 + ")", 16);
                String dz = ExpressionEvaluator.evaluateExpression("(" + a1 + "*" + b2 + "*" + d3 + ")+(" + b1 + "*" + d2 + "*" + a3 + ")+(" + a2 + "*" + b3 + "*" + d1 + ")-(" + a3 + "*" + b2 + "*" + d1 + ")-(" + b3 + "*" + d2 + "*" + a1 + ")-(" + a2 + "*" + b1 + "*" + d3 + ")", 16);

                // Exact comparisons with zero on the parsed doubles. A parse failure throws
                // NumberFormatException, a subclass of IllegalArgumentException, so it lands in
                // the same catch as an evaluator error. Example: all fields empty gives every
                // coefficient 1 and every D 0, so d = 1+1+1-1-1-1 = 0, and each term of Dx, Dy and
                // Dz contains a zero D. The infinite-solutions text is shown.
                if (Double.parseDouble(d) == 0 && Double.parseDouble(dx) == 0 && Double.parseDouble(dy) == 0 && Double.parseDouble(dz) == 0) {
                    inputX.setText(getResources().getString(R.string._algebra_infinite_solutions));
                    inputY.setText("");
                    inputZ.setText("");
                } else {
                    // Example: rows (1,0,0,1), (0,1,0,2) and (0,0,1,3) leave only the diagonal
                    // products. That gives d = 1, Dx = 1, Dy = 2 and Dz = 3, so x, y and z become
                    // 1, 2 and 3. The divisions use Calculator.decimalPlaces rather than 16, and
                    // normalizeTinyExponent post-processes each result.
                    if (Double.parseDouble(d) != 0) {
                        inputX.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression(dx + "/" + d, Calculator.decimalPlaces)));
                        inputY.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression(dy + "/" + d, Calculator.decimalPlaces)));
                        inputZ.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression(dz + "/" + d, Calculator.decimalPlaces)));
                    } else {
                        // d is zero while at least one of Dx, Dy and Dz is not, so no quotient is
                        // formed and the results are left blank.
                        inputX.setText("");
                        inputY.setText("");
                        inputZ.setText("");
                    }
                }
            } catch (IllegalArgumentException ex) {
                // invalid input: leave the results as they are
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.v4_tool_math_equations_3x3, container, false);
        KeypadController.hideKeypad();

        // Local helper used only during setup: it supplies the copy listener and makes the result
        // fields read-only.
        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());

        inputA1 = rootView.findViewById(R.id.math_equations_a1);
        inputB1 = rootView.findViewById(R.id.math_equations_b1);
        inputC1 = rootView.findViewById(R.id.math_equations_c1);
        inputD1 = rootView.findViewById(R.id.math_equations_d1);
        inputA2 = rootView.findViewById(R.id.math_equations_a2);
        inputB2 = rootView.findViewById(R.id.math_equations_b2);
        inputC2 = rootView.findViewById(R.id.math_equations_c2);
        inputD2 = rootView.findViewById(R.id.math_equations_d2);
        inputA3 = rootView.findViewById(R.id.math_equations_a3);
        inputB3 = rootView.findViewById(R.id.math_equations_b3);
        inputC3 = rootView.findViewById(R.id.math_equations_c3);
        inputD3 = rootView.findViewById(R.id.math_equations_d3);
        inputX = rootView.findViewById(R.id.math_equations_x);
        inputY = rootView.findViewById(R.id.math_equations_y);
        inputZ = rootView.findViewById(R.id.math_equations_z);

        // The read-only results can still be copied by long-press.
        inputX.setOnLongClickListener(calcFieldManager.copyListener);
        inputY.setOnLongClickListener(calcFieldManager.copyListener);
        inputZ.setOnLongClickListener(calcFieldManager.copyListener);

        // Only the twelve coefficient inputs get KeypadController's math focus listener; the three
        // result fields do not.
        inputA1.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputB1.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputC1.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputD1.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputA2.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputB2.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputC2.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputD2.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputA3.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputB3.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputC3.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputD3.setOnFocusChangeListener(KeypadController.focusMathListener);

        // From here on, any setText on these twelve fields, including the clear handler's, runs
        // the watcher.
        inputA1.addTextChangedListener(textWatcher);
        inputB1.addTextChangedListener(textWatcher);
        inputC1.addTextChangedListener(textWatcher);
        inputD1.addTextChangedListener(textWatcher);
        inputA2.addTextChangedListener(textWatcher);
        inputB2.addTextChangedListener(textWatcher);
        inputC2.addTextChangedListener(textWatcher);
        inputD2.addTextChangedListener(textWatcher);
        inputA3.addTextChangedListener(textWatcher);
        inputB3.addTextChangedListener(textWatcher);
        inputC3.addTextChangedListener(textWatcher);
        inputD3.addTextChangedListener(textWatcher);

        // The result fields have no watcher or focus listener; they change only through the
        // watcher and the clear handler.
        calcFieldManager.setFieldEditable(inputX, false);
        calcFieldManager.setFieldEditable(inputY, false);
        calcFieldManager.setFieldEditable(inputZ, false);

        // The clear icon belongs to the activity, not to rootView. setOnClickListener replaces
        // whatever handler was on it before, and this handler stays until another one replaces it.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            ((EditText) inputA1).setText("");
            ((EditText) inputB1).setText("");
            ((EditText) inputC1).setText("");
            ((EditText) inputD1).setText("");
            ((EditText) inputA2).setText("");
            ((EditText) inputB2).setText("");
            ((EditText) inputC2).setText("");
            ((EditText) inputD2).setText("");
            ((EditText) inputA3).setText("");
            ((EditText) inputB3).setText("");
            ((EditText) inputC3).setText("");
            ((EditText) inputD3).setText("");
            // Each setText("") above reran the watcher. Once the last input is blank, all the
            // defaults apply and every determinant is zero, which leaves the infinite-solutions
            // text in X. The results must therefore be cleared after the inputs, not before.
            inputX.setText("");
            inputY.setText("");
            inputZ.setText("");
            // The keypad is hidden and focus moves to the title, so no coefficient field keeps
            // focus after a clear.
            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            // After 200 ms the steps repeat: focus is cleared from whatever view holds it, the
            // system soft keyboard is hidden through the decor view's window token, the app keypad
            // is hidden again and the title is refocused.
            new Handler().postDelayed(() -> {
                    View view1 = ((Calculator) rootView.getContext()).getCurrentFocus();
                    if (view1 != null) {
                        view1.clearFocus();
                    }
                    InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

                  // Same two steps as the immediate ones above, run again once the delay has
                  // passed.
                  KeypadController.hideKeypad();
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);

            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);

        });

        // Both buttons live inside rootView and read the same input fields as the watcher.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> duplicateCalculator());

        return rootView;
    }

    /**
     * Builds a plain-text summary from the raw field text, not from the evaluated values, and
     * hands it to the activity's share method.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<String>();

            String tmp;
            // The first line is the screen title in upper case, followed by a blank separator
            // line.
            result.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");
            // Example: A1 "2", B1 "-3", C1 empty and D1 empty give "2x - 3y + z = 0". An empty A
            // is written as-is, so it yields a bare "x".
            tmp = inputA1.getText().toString();
            tmp += "x";
            // The emptiness test comes first, so charAt(0) is never called on an empty string. A
            // leading minus turns the joining sign into " - ", and substring(1) removes the minus
            // from the number.
            tmp += inputB1.getText().toString().isEmpty() ? " + " : (inputB1.getText().toString().charAt(0) == '-' ? " - " : " + ");
            tmp += inputB1.getText().toString().isEmpty() ? "" : (inputB1.getText().toString().charAt(0) == '-') ? inputB1.getText().toString().substring(1) : inputB1.getText().toString();
            tmp += "y";
            tmp += inputC1.getText().toString().isEmpty() ? " + " : (inputC1.getText().toString().charAt(0) == '-' ? " - " : " + ");
            tmp += inputC1.getText().toString().isEmpty() ? "" : (inputC1.getText().toString().charAt(0) == '-') ? inputC1.getText().toString().substring(1) : inputC1.getText().toString();
            tmp += "z = ";
            // An empty D is written as 0, matching the watcher's default; A, B and C stay as
            // typed.
            tmp += inputD1.getText().toString().isEmpty() ? "0" : inputD1.getText().toString();

            result.add(tmp);

            tmp = inputA2.getText().toString();
            tmp += "x";
            tmp += inputB2.getText().toString().isEmpty() ? " + " : (inputB2.getText().toString().charAt(0) == '-' ? " - " : " + ");
            tmp += inputB2.getText().toString().isEmpty() ? "" : (inputB2.getText().toString().charAt(0) == '-') ? inputB2.getText().toString().substring(1) : inputB2.getText().toString();
            tmp += "y";
            tmp += inputC2.getText().toString().isEmpty() ? " + " : (inputC2.getText().toString().charAt(0) == '-' ? " - " : " + ");
            tmp += inputC2.getText().toString().isEmpty() ? "" : (inputC2.getText().toString().charAt(0) == '-') ? inputC2.getText().toString().substring(1) : inputC2.getText().toString();
            tmp += "z = ";
            tmp += inputD2.getText().toString().isEmpty() ? "0" : inputD2.getText().toString();

            result.add(tmp);

            // Third equation, built the same way as the first two.
            tmp = inputA3.getText().toString();
            tmp += "x";
            tmp += inputB3.getText().toString().isEmpty() ? " + " : (inputB3.getText().toString().charAt(0) == '-' ? " - " : " + ");
            tmp += inputB3.getText().toString().isEmpty() ? "" : (inputB3.getText().toString().charAt(0) == '-') ? inputB3.getText().toString().substring(1) : inputB3.getText().toString();
            tmp += "y";
            tmp += inputC3.getText().toString().isEmpty() ? " + " : (inputC3.getText().toString().charAt(0) == '-' ? " - " : " + ");
            tmp += inputC3.getText().toString().isEmpty() ? "" : (inputC3.getText().toString().charAt(0) == '-') ? inputC3.getText().toString().substring(1) : inputC3.getText().toString();
            tmp += "z = ";
            tmp += inputD3.getText().toString().isEmpty() ? "0" : inputD3.getText().toString();

            result.add(tmp);

            result.add("");

            // Results are copied exactly as displayed, so the infinite-solutions text or a blank
            // value is shared as-is.
            tmp = "x = ";
            tmp += inputX.getText().toString();
            result.add(tmp);

            tmp = "y = ";
            tmp += inputY.getText().toString();
            result.add(tmp);

            tmp = "z = ";
            tmp += inputZ.getText().toString();
            result.add(tmp);
            // Every line, including the last, is followed by a newline.
            StringBuilder res = new StringBuilder();
            for (String s : result) {
                res.append(s).append("\n");
            }
            ((Calculator) getActivity()).shareText(res.toString());
        } catch (Exception e) {
            // Any exception while building or sharing ends in a short toast and is not propagated.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a custom-calculator template as JSON and passes it to the activity. The template has
     * a title, an ordered array of 23 items and a random id.
     */
    private void duplicateCalculator() {
        try {
            JSONObject template = new JSONObject();

            JSONArray calculator = new JSONArray();

            // The first item is a text divider that spells out the system with subscript row
            // numbers.
            JSONObject result = new JSONObject();
            result.put("type", "text");
            StringBuilder s2 = new StringBuilder();
            s2
                    .append("A").append('₁').append("X + ").
                    append("B").append('₁').append("Y + ").
                    append("C").append('₁').append("Z = ").
                    append("D").append('₁').append('\n').
                    append("A").append('₂').append("X + ").
                    append("B").append('₂').append("Y + ").
                    append("C").append('₂').append("Z = ").
                    append("D").append('₂').append('\n').
                    append("A").append('₃').append("X + ").
                    append("B").append('₃').append("Y + ").
                    append("C").append('₃').append("Z = ").
                    append("D").append('₃');
            result.put("content", s2.toString());
            result.put("is_divider", true);
            calculator.put(result);

            // Coefficient fields have empty formula arrays, and their defaults of 1 for A, B and C
            // and 0 for D match the watcher's empty-field defaults.
            JSONObject ca1 = new JSONObject();
            ca1.put("type", "number");
            ca1.put("id", "A1");
            ca1.put("label", "A1");
            ca1.put("formulas", new JSONArray());
            ca1.put("default", "1");
            calculator.put(ca1);

            JSONObject cb1 = new JSONObject();
            cb1.put("type", "number");
            cb1.put("id", "B1");
            cb1.put("label", "B1");
            cb1.put("formulas", new JSONArray());
            cb1.put("default", "1");
            calculator.put(cb1);

            JSONObject cc1 = new JSONObject();
            cc1.put("type", "number");
            cc1.put("id", "C1");
            cc1.put("label", "C1");
            cc1.put("formulas", new JSONArray());
            cc1.put("default", "1");
            calculator.put(cc1);

            JSONObject cd1 = new JSONObject();
            cd1.put("type", "number");
            cd1.put("id", "D1");
            cd1.put("label", "D1");
            cd1.put("formulas", new JSONArray());
            cd1.put("default", "0");
            calculator.put(cd1);

            // Content-free text dividers separate the second and third rows.
            JSONObject section1 = new JSONObject();
            section1.put("type", "text");
            section1.put("content", "");
            section1.put("is_divider", true);
            calculator.put(section1);

            JSONObject ca2 = new JSONObject();
            ca2.put("type", "number");
            ca2.put("id", "A2");
            ca2.put("label", "A2");
            ca2.put("formulas", new JSONArray());
            ca2.put("default", "1");
            calculator.put(ca2);

            JSONObject cb2 = new JSONObject();
            cb2.put("type", "number");
            cb2.put("id", "B2");
            cb2.put("label", "B2");
            cb2.put("formulas", new JSONArray());
            cb2.put("default", "1");
            calculator.put(cb2);

            JSONObject cc2 = new JSONObject();
            cc2.put("type", "number");
            cc2.put("id", "C2");
            cc2.put("label", "C2");
            cc2.put("formulas", new JSONArray());
            cc2.put("default", "1");
            calculator.put(cc2);

            JSONObject cd2 = new JSONObject();
            cd2.put("type", "number");
            cd2.put("id", "D2");
            cd2.put("label", "D2");
            cd2.put("formulas", new JSONArray());
            cd2.put("default", "0");
            calculator.put(cd2);

            JSONObject section2 = new JSONObject();
            section2.put("type", "text");
            section2.put("content", "");
            section2.put("is_divider", true);
            calculator.put(section2);

            // The third row follows the same pattern and defaults as the first two.
            JSONObject ca3 = new JSONObject();
            ca3.put("type", "number");
            ca3.put("id", "A3");
            ca3.put("label", "A3");
            ca3.put("formulas", new JSONArray());
            ca3.put("default", "1");
            calculator.put(ca3);

            JSONObject cb3 = new JSONObject();
            cb3.put("type", "number");
            cb3.put("id", "B3");
            cb3.put("label", "B3");
            cb3.put("formulas", new JSONArray());
            cb3.put("default", "1");
            calculator.put(cb3);

            JSONObject cc3 = new JSONObject();
            cc3.put("type", "number");
            cc3.put("id", "C3");
            cc3.put("label", "C3");
            cc3.put("formulas", new JSONArray());
            cc3.put("default", "1");
            calculator.put(cc3);

            JSONObject cd3 = new JSONObject();
            cd3.put("type", "number");
            cd3.put("id", "D3");
            cd3.put("label", "D3");
            cd3.put("formulas", new JSONArray());
            cd3.put("default", "0");
            calculator.put(cd3);

            // The result header text comes from a string resource, so it follows the app's locale.
            JSONObject additionalInfoHeader = new JSONObject();
            additionalInfoHeader.put("type", "text");
            additionalInfoHeader.put("content", getResources().getString(R.string._finance_result));
            additionalInfoHeader.put("is_divider", true);
            calculator.put(additionalInfoHeader);

            // The hidden determinant fields reference the coefficient ids A1 to D3. Their six-term
            // expansions are the same as the watcher's, so both compute identical determinants.
            JSONObject D = new JSONObject();
            D.put("type", "number");
            D.put("id", "D");
            D.put("label", "D");
            D.put("formulas", new JSONArray(new String[]{"(A1*B2*C3)+(B1*C2*A3)+(A2*B3*C1)-(A3*B2*C1)-(B3*C2*A1)-(A2*B1*C3)"}));
            D.put("is_hidden", true);
            calculator.put(D);

            // DX, DY and DZ substitute the D column for A, B and C in turn, as in the watcher.
            JSONObject DX = new JSONObject();
            DX.put("type", "number");
            DX.put("id", "DX");
            DX.put("label", "Dx");
            DX.put("formulas", new JSONArray(new String[]{"(D1*B2*C3)+(B1*C2*D3)+(D2*B3*C1)-(D3*B2*C1)-(B3*C2*D1)-(D2*B1*C3)"}));
            DX.put("is_hidden", true);
            calculator.put(DX);

            JSONObject DY = new JSONObject();
            DY.put("type", "number");
            DY.put("id", "DY");
            DY.put("label", "Dy");
            DY.put("formulas", new JSONArray(new String[]{"(A1*D2*C3)+(D1*C2*A3)+(A2*D3*C1)-(A3*D2*C1)-(D3*C2*A1)-(A2*D1*C3)"}));
            DY.put("is_hidden", true);
            calculator.put(DY);

            JSONObject DZ = new JSONObject();
            DZ.put("type", "number");
            DZ.put("id", "DZ");
            DZ.put("label", "Dz");
            DZ.put("formulas", new JSONArray(new String[]{"(A1*B2*D3)+(B1*D2*A3)+(A2*B3*D1)-(A3*B2*D1)-(B3*D2*A1)-(A2*B1*D3)"}));
            DZ.put("is_hidden", true);
            calculator.put(DZ);

            // The results are disabled. When D is 0 they evaluate to NaN, so, unlike the live
            // screen, the template does not separate the infinite-solutions case from the
            // inconsistent case.
            JSONObject cx = new JSONObject();
            cx.put("type", "number");
            cx.put("id", "X");
            cx.put("label", "X");
            cx.put("formulas", new JSONArray(new String[]{"if(D == 0, NaN, DX/D)"}));
            cx.put("is_disabled", true);
            calculator.put(cx);

            JSONObject cy = new JSONObject();
            cy.put("type", "number");
            cy.put("id", "Y");
            cy.put("label", "Y");
            cy.put("formulas", new JSONArray(new String[]{"if(D == 0, NaN, DY/D)"}));
            cy.put("is_disabled", true);
            calculator.put(cy);

            JSONObject cz = new JSONObject();
            cz.put("type", "number");
            cz.put("id", "Z");
            cz.put("label", "Z");
            cz.put("formulas", new JSONArray(new String[]{"if(D == 0, NaN, DZ/D)"}));
            cz.put("is_disabled", true);
            calculator.put(cz);

            // The title is copied from the navbar, and a fresh random UUID gives each duplicate
            // its own id even when titles repeat.
            template.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            template.put("calculator", calculator);
            template.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(template.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This and the lifecycle overrides below only delegate to the superclass; they keep no state
     * of their own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The views and listeners bound in onCreateView are not released here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
