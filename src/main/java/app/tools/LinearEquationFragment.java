/*
 * Solves a·x + b = 0 for x as coefficients are typed, using ExpressionEvaluator on two input
 * fields and writing into a read-only result field. Both inputs share solveWatcher, which toggles
 * the activity's clear button and recomputes, treating an empty A as 1 and an empty B as 0.
 * onCreateView wires the clear icon, the share button and the duplicate button. Share formats the
 * equation as text, while duplicate builds a JSON calculator definition with the same formula and
 * hands it to the activity through addCustomCalculator.
 */
package app.tools;

import android.content.Context;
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

public class LinearEquationFragment extends Fragment {

    private View rootView;

    private EditText aInput, bInput, xInput ;

    private TextWatcher solveWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is visible whenever either coefficient field has text, whether or
            // not it evaluates.
            if (aInput.getText().toString().isEmpty() && bInput.getText().toString().isEmpty()) {
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            } else {
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
            }
            try {
                // Each coefficient is evaluated on its own, with 16 as the second argument, and
                // the results are put into "-(b/a)". For A = "2" and B = "6" the final expression
                // is "-(6/2)", evaluated with Calculator.decimalPlaces.
                String aValue = aInput.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(aInput.getText().toString(), 16);
                String bValue = bInput.getText().toString().isEmpty() ? "0" : ExpressionEvaluator.evaluateExpression(bInput.getText().toString(), 16);
                String result = ExpressionEvaluator.evaluateExpression("-(" + bValue + "/" + aValue + ")", Calculator.decimalPlaces);
                // An "Error" result leaves x showing its previous value. IllegalArgumentException,
                // which includes NumberFormatException, is caught and has the same effect.
                if (!result.equals("Error")) {
                    xInput.setText(ExpressionEvaluator.normalizeTinyExponent(result));
                }
            } catch (IllegalArgumentException e) {}
        }
    } ;

    /**
     * Produces the title, the equation line and the solution line, each newline-terminated, and
     * shares them through the activity. Any exception shows an error toast.
     */
    private void shareLinearSolution() {
        try {
            ArrayList<String> result = new ArrayList<>();

            result.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");

            String equation = "";
            equation += aInput.getText().toString();
            equation += "x";
            // A leading minus on B becomes the operator, so A = "2", B = "-5" reads "2x - 5 = 0".
            // B = "5" gives "2x + 5 = 0", and an empty B gives "+ 0". A is used as typed, so an
            // empty A leaves just "x".
            equation += ((!bInput.getText().toString().isEmpty()) && ((bInput.getText().toString().charAt(0) == '-')) ? " - " : " + ");
            equation += bInput.getText().toString().isEmpty() ? "0" : (bInput.getText().toString().charAt(0) == '-' ? bInput.getText().toString().substring(1) : bInput.getText().toString());
            equation += " = 0";
            result.add(equation);
            result.add("");
            result.add("x = " + xInput.getText().toString());

            StringBuilder builder = new StringBuilder();
            for (String s : result) {
                builder.append(s).append("\n");
            }
            ((Calculator) getActivity()).shareText(builder.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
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
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState) ;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(com.solraNex.CalcKit.R.layout.v4_tool_math_equations_linear, container, false);

        KeypadController.hideKeypad();

        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext()) ;

        aInput = rootView.findViewById(R.id.math_equations_a) ;
        bInput = rootView.findViewById(R.id.math_equations_b) ;
        xInput = rootView.findViewById(R.id.math_equations_x) ;

        xInput.setOnLongClickListener(fieldManager.copyListener);

        aInput.setOnFocusChangeListener(KeypadController.focusMathListener) ;
        bInput.setOnFocusChangeListener(KeypadController.focusMathListener) ;

        aInput.addTextChangedListener(solveWatcher) ;
        bInput.addTextChangedListener(solveWatcher) ;

        fieldManager.setFieldEditable(xInput, false);

        LinearEquationFragment fr = this ;
        // Replaces the activity clear icon's listener. Emptying A and B fires solveWatcher, which
        // hides the clear button; x is emptied directly because the watcher would otherwise solve
        // with the defaults.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            fr.aInput.setText("") ;
            fr.bInput.setText("") ;
            fr.xInput.setText("") ;
            KeypadController.hideKeypad();
            ((Calculator) fr.rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus() ;
            // 200 ms later, clears current focus, hides the system soft keyboard through
            // InputMethodManager, and repeats the keypad hide and the title focus.
            new Handler().postDelayed(() -> {
                View focusedView = ((Calculator) fr.rootView.getContext()).getCurrentFocus();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
                InputMethodManager imm = (InputMethodManager) fr.rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) fr.rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

                KeypadController.hideKeypad();
                ((Calculator) fr.rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus() ;
            }, 200);
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v) -> fr.shareLinearSolution()) ;
        // Duplicating converts this fixed tool into an editable calculator definition through
        // saveAsCalculator.
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener((v) -> fr.saveAsCalculator()) ;

        return rootView;
    }

    /**
     * Builds a JSON array of five entries: a divider heading, number fields A and B, a result
     * divider, and a disabled X field computed from "-(B/A)". The A and B defaults of 1 and 0
     * match the watcher's fallbacks for empty fields. The array is wrapped with the screen title
     * and an id.
     */
    private void saveAsCalculator(){
        try {
            JSONObject newCalculatorO = new JSONObject() ;
            JSONArray newCalculator = new JSONArray() ;

            JSONObject equationText = new JSONObject() ;
            equationText.put("type", "text") ;
            equationText.put("content", "AX + B = 0") ;
            equationText.put("is_divider", true) ;
            newCalculator.put(equationText) ;

            JSONObject aField = new JSONObject() ;
            aField.put("type", "number") ;
            aField.put("id", "A") ;
            aField.put("label", "A") ;
            aField.put("formulas", new JSONArray()) ;
            aField.put("default", "1") ;
            newCalculator.put(aField) ;

            JSONObject bField = new JSONObject() ;
            bField.put("type", "number") ;
            bField.put("id", "B") ;
            bField.put("label", "B") ;
            bField.put("formulas", new JSONArray()) ;
            bField.put("default", "0") ;
            newCalculator.put(bField) ;

            JSONObject resultText =  new JSONObject() ;
            resultText.put("type", "text") ;
            resultText.put("content", getResources().getString(R.string._finance_result)) ;
            resultText.put("is_divider", true) ;
            newCalculator.put(resultText) ;

            JSONObject xField =  new JSONObject() ;
            xField.put("type", "number") ;
            xField.put("id", "X") ;
            xField.put("label", "X") ;
            JSONArray formulas = new JSONArray() ;

            formulas.put("-(B/A)") ;
            xField.put("formulas", formulas) ;
            xField.put("is_disabled", true) ;
            newCalculator.put(xField) ;

            newCalculatorO.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString()) ;
            newCalculatorO.put("calculator", newCalculator) ;
            // A new random UUID is generated on every call, so each save produces a definition
            // with its own id.
            newCalculatorO.put("id", UUID.randomUUID().toString());
            ((Calculator) getActivity()).addCustomCalculator(newCalculatorO.toString()) ;

        } catch (
                Exception e) {
            // Any failure while building the JSON or reading the title ends in this toast, and
            // nothing is passed to addCustomCalculator.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
