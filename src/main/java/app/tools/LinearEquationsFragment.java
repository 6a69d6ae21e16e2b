/*
 * Solves the linear pair a1·x + b1·y = c1 and a2·x + b2·y = c2 by Cramer's rule while the user
 * types. One TextWatcher shared by the six coefficient inputs evaluates each entry as an
 * expression. It tests the determinant with BigDecimal and writes x and y into two non-editable
 * result fields. onCreateView must bind all eight views before any text changes, since the watcher
 * reads every one of them. The share button turns the equations and results into text, and the
 * duplicate button exports an equivalent custom calculator as JSON.
 */
package app.tools;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinearEquationsFragment extends Fragment {

    private View rootView;
    /**
     * Bound in onCreateView; the watcher and both button handlers dereference these, so none of
     * them may run before the view exists.
     */
    private EditText a1Input, b1Input, c1Input, a2Input, b2Input, c2Input;
    private EditText xResultField, yResultField;

    /**
     * One instance is added to all six inputs, so an edit in any of them recomputes both results
     * from every field.
     */
    private TextWatcher solveWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        // Runs after each edit. An entry that fails to evaluate or parse throws
        // IllegalArgumentException, and NumberFormatException from BigDecimal is a subclass of it.
        // Either one is caught silently, so the previously shown x and y stay on screen.
        @Override
        public void afterTextChanged(Editable s) {

            // The navbar clear button is visible only while at least one of the six inputs has
            // text.
            if (a1Input.getText().toString().isEmpty() && b1Input.getText().toString().isEmpty() && c1Input.getText().toString().isEmpty()
                    && a2Input.getText().toString().isEmpty() && b2Input.getText().toString().isEmpty() && c2Input.getText().toString().isEmpty())
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            else
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);

            // Equations:
            //		a1*X + b1*Y = c1 =>	X = [c1*b2 - c2*b1] / [a1*b2 - a2*b1]
            //		a2*X + b2*Y = c2 =>	Y = [a1*c2 - a2*c1] / [a1*b2 - a2*b1]
            try {
                // Empty coefficients count as 1 and empty constants as 0, matching the defaults
                // exported by duplicateCalculator; non-empty entries such as 2*3 are reduced to
                // their value first.
                String a1 = a1Input.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(a1Input.getText().toString(), 16);
                String a2 = a2Input.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(a2Input.getText().toString(), 16);
                String b1 = b1Input.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(b1Input.getText().toString(), 16);
                String b2 = b2Input.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(b2Input.getText().toString(), 16);
                String c1 = c1Input.getText().toString().isEmpty() ? "0" : ExpressionEvaluator.evaluateExpression(c1Input.getText().toString(), 16);
                String c2 = c2Input.getText().toString().isEmpty() ? "0" : ExpressionEvaluator.evaluateExpression(c2Input.getText().toString(), 16);

                // Equal products a1*b2 and a2*b1 mean the determinant a1*b2 - a2*b1 is zero, so
                // there is no single solution. For a1=2, a2=4, b1=1, b2=2, both products are 2 and
                // the results are cleared. With all fields empty the defaults give 1 == 1, which
                // also clears them.
                if (new BigDecimal(a1).multiply(new BigDecimal(b2)).compareTo(new BigDecimal(a2).multiply(new BigDecimal(b1))) != 0) {

                    // The evaluated strings are spliced into one expression per result. The
                    // subtracted terms are written as -(c2) and -(a2), so a negative value reads
                    // -(-3) rather than --3. With a1=2, b1=1, c1=5, a2=1, b2=-1, c2=1 the
                    // denominator is -3 and x = (-5-1)/-3 = 2.
                    xResultField.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + c1 + "*" + b2 + "-(" + c2 + ")*" + b1 + ")/(" +
                            a1 + "*" + b2 + "-(" + a2 + ")*" + b1 + ")", Calculator.decimalPlaces)));
                    // Same denominator, so the example above gives y = (2·1 - 1·5)/-3 = 1. Setting
                    // the result fields does not re-enter this watcher, which is attached only to
                    // the six inputs.
                    yResultField.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + a1 + "*" + c2 + "-(" + a2 + ")*" + c1 + ")/(" +
                            a1 + "*" + b2 + "-(" + a2 + ")*" + b1 + ")", Calculator.decimalPlaces)));

                } else {

                    xResultField.setText("");
                    yResultField.setText("");

                }

            } catch (IllegalArgumentException e) {}
        }
    };

    /**
     * Exports the solver as a custom calculator. The JSON holds a divider showing the equation
     * form, inputs A1, B1 and C1, an empty divider, inputs A2, B2 and C2, a result header from
     * resources, and X and Y marked is_disabled. It is sent with the title and a new UUID, and any
     * exception shows an error toast.
     */
    private void duplicateCalculator() {
        try {
            JSONObject myJsonObject = new JSONObject();

            JSONArray calculatorArray = new JSONArray();

            JSONObject itemTitle = new JSONObject();
            itemTitle.put("type", "text");
            itemTitle.put("content", "A₁X + B₁Y = C₁\nA₂X + B₂Y = C₂");
            itemTitle.put("is_divider", true);
            calculatorArray.put(itemTitle);

            JSONObject itemA1 = new JSONObject();
            itemA1.put("type", "number");
            itemA1.put("id", "A1");
            itemA1.put("label", "A1");
            itemA1.put("formulas", new JSONArray());
            // Defaults 1 for A and B and 0 for C mirror how the watcher treats empty fields.
            itemA1.put("default", "1");
            calculatorArray.put(itemA1);

            JSONObject itemB1 = new JSONObject();
            itemB1.put("type", "number");
            itemB1.put("id", "B1");
            itemB1.put("label", "B1");
            itemB1.put("formulas", new JSONArray());
            itemB1.put("default", "1");
            calculatorArray.put(itemB1);

            JSONObject itemC1 = new JSONObject();
            itemC1.put("type", "number");
            itemC1.put("id", "C1");
            itemC1.put("label", "C1");
            itemC1.put("formulas", new JSONArray());
            itemC1.put("default", "0");
            calculatorArray.put(itemC1);

            // An empty-content divider separates the first equation's inputs from the second's.
            JSONObject itemEmpty = new JSONObject();
            itemEmpty.put("type", "text");
            itemEmpty.put("content", "");
            itemEmpty.put("is_divider", true);
            calculatorArray.put(itemEmpty);

            JSONObject itemA2 = new JSONObject();
            itemA2.put("type", "number");
            itemA2.put("id", "A2");
            itemA2.put("label", "A2");
            itemA2.put("formulas", new JSONArray());
            itemA2.put("default", "1");
            calculatorArray.put(itemA2);

            JSONObject itemB2 = new JSONObject();
            itemB2.put("type", "number");
            itemB2.put("id", "B2");
            itemB2.put("label", "B2");
            itemB2.put("formulas", new JSONArray());
            itemB2.put("default", "1");
            calculatorArray.put(itemB2);

            JSONObject itemC2 = new JSONObject();
            itemC2.put("type", "number");
            itemC2.put("id", "C2");
            itemC2.put("label", "C2");
            itemC2.put("formulas", new JSONArray());
            itemC2.put("default", "0");
            calculatorArray.put(itemC2);

            JSONObject itemResultHeader = new JSONObject();
            itemResultHeader.put("type", "text");
            itemResultHeader.put("content", getResources().getString(R.string._finance_result));
            itemResultHeader.put("is_divider", true);
            calculatorArray.put(itemResultHeader);

            JSONObject itemX = new JSONObject();
            itemX.put("type", "number");
            itemX.put("id", "X");
            itemX.put("label", "X");
            // Carries its own Cramer expression, used when A1/A2 differs from B1/B2 and giving NaN
            // otherwise; Y below follows the same pattern.
            itemX.put("formulas",  new JSONArray(new String[]{"if(A1/A2 != B1/B2, (C1*B2-C2*B1)/(A1*B2-A2*B1), NaN)"}));
            itemX.put("is_disabled", true);
            calculatorArray.put(itemX);

            JSONObject itemY = new JSONObject();
            itemY.put("type", "number");
            itemY.put("id", "Y");
            itemY.put("label", "Y");
            itemY.put("formulas",   new JSONArray(new String[] {"if(A1/A2 != B1/B2, (A1*C2-A2*C1)/(A1*B2-A2*B1), NaN)"}));
            itemY.put("is_disabled", true);
            calculatorArray.put(itemY);

            myJsonObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            myJsonObject.put("calculator", calculatorArray);

            myJsonObject.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(myJsonObject.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes each equation as "a x ± b y = c". A leading minus on b moves into the operator, so b1
     * = "-3" prints " - 3y" rather than " + -3y". An empty a or b prints bare "x" or "y", in line
     * with the default 1, and an empty c prints 0. The current x and y texts follow, blank when
     * there is no single solution.
     */
    private void shareResult() {
        try {
            ArrayList<String> outputMessage = new ArrayList<>();

            outputMessage.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            outputMessage.add("");
            outputMessage.add(a1Input.getText().toString() + "x" + ((!b1Input.getText().toString().isEmpty() && b1Input.getText().toString().charAt(0) == '-') ? " - " : " + ") +
                    ((!b1Input.getText().toString().isEmpty() && b1Input.getText().toString().charAt(0) == '-') ? b1Input.getText().toString().substring(1) : b1Input.getText().toString()) + "y = " +
                    (c1Input.getText().toString().isEmpty() ? "0" : c1Input.getText().toString()));
            outputMessage.add(a2Input.getText().toString() + "x" + ((!b2Input.getText().toString().isEmpty() && b2Input.getText().toString().charAt(0) == '-') ? " - " : " + ") +
                    ((!b2Input.getText().toString().isEmpty() && b2Input.getText().toString().charAt(0) == '-') ? b2Input.getText().toString().substring(1) : b2Input.getText().toString()) + "y = " +
                    ((!c2Input.getText().toString().isEmpty() ? c2Input.getText().toString() : "0")));
            outputMessage.add("");
            outputMessage.add("x = " + xResultField.getText().toString());
            outputMessage.add("y = " + yResultField.getText().toString());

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
        rootView = inflater.inflate(R.layout.v4_tool_math_equations_2x2, container, false);

        KeypadController.hideKeypad();

        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());

        a1Input = rootView.findViewById(R.id.math_equations_a1);
        b1Input = rootView.findViewById(R.id.math_equations_b1);
        c1Input = rootView.findViewById(R.id.math_equations_c1);
        a2Input = rootView.findViewById(R.id.math_equations_a2);
        b2Input = rootView.findViewById(R.id.math_equations_b2);
        c2Input = rootView.findViewById(R.id.math_equations_c2);
        xResultField = rootView.findViewById(R.id.math_equations_x);
        yResultField = rootView.findViewById(R.id.math_equations_y);

        // Only the results get the copy listener; the six inputs get the keypad focus handler and
        // the solve watcher instead.
        xResultField.setOnLongClickListener(calcFieldManager.copyListener);
        yResultField.setOnLongClickListener(calcFieldManager.copyListener);

        a1Input.setOnFocusChangeListener(KeypadController.focusMathListener);
        b1Input.setOnFocusChangeListener(KeypadController.focusMathListener);
        c1Input.setOnFocusChangeListener(KeypadController.focusMathListener);
        a2Input.setOnFocusChangeListener(KeypadController.focusMathListener);
        b2Input.setOnFocusChangeListener(KeypadController.focusMathListener);
        c2Input.setOnFocusChangeListener(KeypadController.focusMathListener);

        a1Input.addTextChangedListener(solveWatcher);
        b1Input.addTextChangedListener(solveWatcher);
        c1Input.addTextChangedListener(solveWatcher);
        a2Input.addTextChangedListener(solveWatcher);
        b2Input.addTextChangedListener(solveWatcher);
        c2Input.addTextChangedListener(solveWatcher);

        calcFieldManager.setFieldEditable(xResultField, false);
        calcFieldManager.setFieldEditable(yResultField, false);

        // Each setText("") fires the watcher. After the last one every input is empty, so the
        // watcher hides the clear button and blanks x and y, because the defaults give equal
        // products.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
            a1Input.setText("");
            b1Input.setText("");
            c1Input.setText("");
            a2Input.setText("");
            b2Input.setText("");
            c2Input.setText("");
            xResultField.setText("");
            yResultField.setText("");

            KeypadController.hideKeypad();

            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();

            // The no-argument Handler posts to the current thread's looper. After 200 ms the task
            // clears any remaining focus, hides the system soft keyboard and the app keypad, and
            // returns focus to the title.
            new Handler().postDelayed(() -> {
                View view = ((Calculator) rootView.getContext()).getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }

                InputMethodManager inputMethodManager = (InputMethodManager) rootView.getContext().getSystemService(rootView.getContext().INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

                KeypadController.hideKeypad();

                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);

            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> duplicateCalculator());
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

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
