/*
 * Reduces a fraction entered as numerator and denominator to lowest terms and shows its decimal
 * value in two read-only result fields. A single TextWatcher on both inputs switches the example
 * hints and the navbar clear button on or off. It then recomputes the results, but only for edits
 * made in the focused field. The navbar clear icon empties all four fields, moves focus to the
 * title and, after a 200 ms delay, clears focus and hides both the soft keyboard and the custom
 * keypad.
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

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

public class FractionSimplifierFragment extends Fragment {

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

    /**
     * The four fields are assigned in onCreateView and then read by the text watcher and the clear
     * handler.
     */
    private View rootView;

    private EditText leftInput;
    private EditText rightInput;
    private EditText simpleResult;
    private EditText decimalResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_math_algebra_fractionsimplifier, container, false);

        KeypadController.hideKeypad();

        final CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        leftInput = rootView.findViewById(R.id.math_algebra_fractionsimplifier_left);
        rightInput = rootView.findViewById(R.id.math_algebra_fractionsimplifier_right);
        simpleResult = rootView.findViewById(R.id.math_algebra_fractionsimplifier_simple);
        decimalResult = rootView.findViewById(R.id.math_algebra_fractionsimplifier_decimal);

        // A long press on either result field uses the manager's copy listener.
        simpleResult.setOnLongClickListener(fieldManager.copyListener);
        decimalResult.setOnLongClickListener(fieldManager.copyListener);

        fieldManager.setFieldEditable(simpleResult, false);
        fieldManager.setFieldEditable(decimalResult, false);

        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            leftInput.setText("");
            rightInput.setText("");
            simpleResult.setText("");
            decimalResult.setText("");

            KeypadController.hideKeypad();

            // Move focus to the title and hide the soft keyboard again after a short delay
            {
                // Focus moves to the navbar title immediately. After 200 ms the delayed task
                // clears the current focus, hides the soft keyboard using the decor view's window
                // token, hides the keypad and moves focus to the title again.
                Calculator activity = ((Calculator) (rootView.getContext()));
                activity.findViewById(R.id.navbar_default_title).requestFocus();
                Handler handle = new Handler();
                handle.postDelayed(() -> {
                    // Hide possible keyboard
                    View view1 = ((Calculator) (rootView.getContext())).getCurrentFocus();
                    if (view1 != null) view1.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) rootView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                    KeypadController.hideKeypad();
                    ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_title).requestFocus();
                }, 200);
            }

            ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        leftInput.setOnFocusChangeListener(KeypadController.focusNumpadListener);
        rightInput.setOnFocusChangeListener(KeypadController.focusNumpadListener);

        // The watcher is attached only after all four fields are assigned, because
        // afterTextChanged reads every one of them.
        leftInput.addTextChangedListener(textWatcher);
        rightInput.addTextChangedListener(textWatcher);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Captured before any text is set, so the check below compares against the field the
            // user is editing.
            View focusedField = getActivity().getCurrentFocus();

            // The example hints 2 / 4 → 1 / 2 = 0.5 appear only while both inputs are empty, and
            // the clear button's visibility follows the same test.
            if (leftInput.getText().toString().equals("") && rightInput.getText().toString().equals("")) {
                leftInput.setHint("2");
                rightInput.setHint("4");
                simpleResult.setHint("1 / 2");
                decimalResult.setHint("0.5");

                ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            } else {
                leftInput.setHint("");
                rightInput.setHint("");
                simpleResult.setHint("");
                decimalResult.setHint("");

                ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
            }

            if (focusedField instanceof EditText) {
                // Recalculates only when the changed Editable has the same hash as the focused
                // field's text, which is normally the field being typed in.
                if (((EditText) focusedField).getText().hashCode() == s.hashCode()) {
                    try {
                        if (!leftInput.getText().toString().equals("") && !rightInput.getText().toString().equals("")) {
                            // The denominator is evaluated to 16 decimal places and compared with
                            // "0". When it is zero, both results keep their previous text.
                            if (!ExpressionEvaluator.evaluateExpression(rightInput.getText().toString(), 16).equals("0")) {
                                decimalResult.setText(ExpressionEvaluator.evaluateExpression(
                                        leftInput.getText().toString() + " / " + rightInput.getText().toString(), Calculator.decimalPlaces));
                                // Long.valueOf accepts only integer text, so an input such as
                                // "1.5" throws NumberFormatException after the decimal result has
                                // already been set. The empty catch then leaves the simple result
                                // unchanged.
                                long num = Long.valueOf(leftInput.getText().toString());
                                long den = Long.valueOf(rightInput.getText().toString());
                                simpleResult.setText(formatFraction(num, den));
                            }
                        } else {
                            decimalResult.setText("");
                            simpleResult.setText("");
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
    };

    /**
     * Divides both parts by their gcd. For example, 6 and 4 have a gcd of 2 and give "3 / 2",
     * while 0 and 5 have a gcd of 5 and give "0 / 1".
     */
    private String formatFraction(long num, long den) {
        long cd = gcd(num, den);
        return (num / cd) + " / " + (den / cd);
    }

    /**
     * Applies Euclid's algorithm by recursion, for example gcd(6,4) → gcd(4,2) → gcd(2,0) = 2.
     */
    private long gcd(long a, long b) {
        if (b == 0)
            return a;
        return gcd(b, a % b);
    }
}
