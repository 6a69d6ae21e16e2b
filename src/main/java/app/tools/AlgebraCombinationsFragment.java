/*
 * Computes how many arrangements of b items can be drawn from a total of a, in four cases picked
 * by two spinners: ordered (permutation) or not (combination), and with or without repetition.
 * onCreateView binds the views and wires listeners. A spinner selection, or a text change in the
 * focused input, runs updateResult. updateResult builds a factorial or power expression as a
 * string, evaluates it through ExpressionEvaluator, then rounds and formats the answer into the
 * read-only result field. The host activity must be a Calculator, since the code casts the context
 * to it to reach the navbar clear button.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

public class AlgebraCombinationsFragment extends Fragment {
    private View rootView;
    private EditText totalInput;
    private EditText usedInput;
    private EditText resultInput;
    private TextView typeLabel;
    private Spinner orderSpinner;
    private Spinner repeatSpinner;

    /**
     * Any IllegalArgumentException is swallowed, and NumberFormatException from parsing is one of
     * these. So input that is not an integer, or that overflows int, blanks the result field.
     */
    private void updateResult() {
        try {
            // The navbar clear button is hidden only when both inputs are empty, and shown as soon
            // as either has text.
            if (totalInput.getText().toString().equals("") && usedInput.getText().toString().equals(""))
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            else
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);

            // Both inputs are needed before anything is computed, so a half-filled form shows an
            // empty result.
            if (totalInput.getText().toString().equals("") || usedInput.getText().toString().equals("")) {
                resultInput.setText("");
                return;
            }

            String a = totalInput.getText().toString();
            String b = usedInput.getText().toString();
            // Position 0 of the order spinner means permutations and 1 means combinations,
            // matching the label set in its listener; position 0 of the repeat spinner means with
            // repetition and 1 means without.
            int order = orderSpinner.getSelectedItemPosition();
            int permOrComb = repeatSpinner.getSelectedItemPosition();

            String result = "";
            // Example: a=5, b=2 gives 5^2 = 25.
            if (order == 0 && permOrComb == 0) {
                // Permutations with repetition
                result = ExpressionEvaluator.evaluateExpression(a + "^" + b, Calculator.decimalPlaces);
            } else if (order == 0 && permOrComb == 1) {
                // Permutations without repetition
                if (Integer.parseInt(a) >= Integer.parseInt(b)) {
                    // Example: a=5, b=2 gives 5!/(5-2)! = 120/6 = 20; when a < b no arrangement
                    // exists and the result is left blank.
                    result = ExpressionEvaluator.evaluateExpression(a + "!/(" + a + "-" + b + ")!", Calculator.decimalPlaces);
                } else {
                    resultInput.setText("");
                    result = "";
                }
            } else if (order == 1 && permOrComb == 0) {
                // Combinations with repetition
                result = ExpressionEvaluator.evaluateExpression("(" + b + "+" + a + "-1)!/" + b + "!/(" + a + "-1)!", Calculator.decimalPlaces);
            } else if (order == 1 && permOrComb == 1) {
                // Example: a=5, b=2 gives 5!/2!/3! = 10. The branch above (with repetition) uses
                // (b+a-1)!/b!/(a-1)!, so a=3, b=2 gives 4!/2!/2! = 6. When a equals b the answer
                // is set to 1 directly, skipping the evaluator.
                if (Integer.parseInt(a) > Integer.parseInt(b)) {
                    // Combinations without repetition
                    result = ExpressionEvaluator.evaluateExpression(a + "!/" + b + "!/(" + a + "-" + b + ")!", Calculator.decimalPlaces);
                } else if (Integer.parseInt(a) == Integer.parseInt(b)) {
                    resultInput.setText("1");
                    return;
                } else {
                    resultInput.setText("");
                    result = "";
                }
            }

            // An empty string here covers both the a < b cases above and an evaluator that
            // returned nothing; overflow to infinity and evaluator errors also blank the field
            // instead of showing text.
            if (result.equals("") || result.equals("Infinity") || result.equals("-Infinity") || result.equals("Error")) {
                resultInput.setText("");
                return;
            }

            // Rounds to the nearest whole number, so a floating-point quotient such as 9.9999999
            // shows as 10. BigDecimal keeps values beyond the long range instead of capping them.
            result = BigDecimal.valueOf(Double.parseDouble(result)).setScale(0, RoundingMode.HALF_UP).toPlainString();
            // The rounded integer string is formatted with the app-wide number format before
            // display.
            resultInput.setText(ExpressionEvaluator.formatNumber(result, Calculator.numberFormat));
        } catch (IllegalArgumentException e) {
            // Besides bad number input, this also catches a NumberFormatException from
            // Double.parseDouble on an unexpected evaluator result.
            resultInput.setText("");
        }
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment manager attaches it
        // to the container.
        rootView = inflater.inflate(R.layout.v4_tool_math_algebra_combinations, container, false);

        KeypadController.hideKeypad();

        // The manager is used only for its copy-on-long-press listener and to lock the result
        // field.
        CalcFieldManager mngr = new CalcFieldManager(rootView.getContext());

        totalInput = (EditText) rootView.findViewById(R.id.math_algebra_combinations_num_total);
        usedInput = (EditText) rootView.findViewById(R.id.math_algebra_combinations_num_used);
        resultInput = (EditText) rootView.findViewById(R.id.math_algebra_combinations_result);
        typeLabel = (TextView) rootView.findViewById(R.id.math_algebra_combinations_type);
        orderSpinner = (Spinner) rootView.findViewById(R.id.math_algebra_combinations_spinner_order);
        repeatSpinner = (Spinner) rootView.findViewById(R.id.math_algebra_combinations_spinner_repeat);

        resultInput.setOnLongClickListener(mngr.copyListener);
        // The result is output only, so the user can copy it but never edit it.
        mngr.setFieldEditable(resultInput, false);

        // The clear icon lives in the activity's navbar, so setting this listener replaces
        // whatever listener another screen set on it.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
            totalInput.setText("");
            usedInput.setText("");
            resultInput.setText("");
            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            // After 200 ms the focus clearing and keyboard hiding run a second time, after the
            // immediate pass above.
            new Handler().postDelayed(() -> {
                View current = ((Calculator) rootView.getContext()).getCurrentFocus();
                if (current != null) current.clearFocus();
                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView()
                        .getRootView().getWindowToken(), 0);
                KeypadController.hideKeypad();
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        // Changing the order spinner swaps the heading between permutations and combinations
        // before recomputing.
        orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int order = orderSpinner.getSelectedItemPosition();
                if (order == 0) {
                    // Permutation
                    typeLabel.setText(getResources().getString(R.string._algebra_permutations));
                } else if (order == 1) {
                    // Combination
                    typeLabel.setText(getResources().getString(R.string._algebra_combinations));
                }
                updateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Focusing either input brings up the app's numeric keypad.
        totalInput.setOnFocusChangeListener(KeypadController.focusNumpadListener);
        usedInput.setOnFocusChangeListener(KeypadController.focusNumpadListener);

        // One watcher serves both inputs, so it must recompute from both fields instead of from
        // the edited text alone.
        totalInput.addTextChangedListener(textWatcher);
        usedInput.addTextChangedListener(textWatcher);

        return rootView;
    }

    /**
     * Created with the fragment instance, so it already exists when onCreateView attaches it.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            View v = getActivity().getCurrentFocus();
            // The watcher recomputes only when the changed text hashes the same as the focused
            // EditText's text, which the field being typed into meets; this filter is how the
            // watcher tells user typing apart from other changes.
            if (v instanceof EditText && ((EditText) v).getText().hashCode() == s.hashCode())
                updateResult();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
