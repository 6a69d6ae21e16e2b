/*
 * Solves a proportion for y from the three inputs a, b and x, in one of two modes picked with a
 * spinner. Mode 0 reads the fields as a / b = x / y and computes y = x*b/a; mode 1 reads them as a
 * × b = x × y and computes y = a*b/x. Both the text watcher on a, b and x and the spinner listener
 * build the expression as a string and evaluate it with ExpressionEvaluator at
 * Calculator.decimalPlaces. The result goes into the read-only y field, or y is blanked. The mode
 * field is written only by the spinner listener and read by both calculation paths and by sharing,
 * and the clear icon and share button act on the same four fields.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

public class ProportionFragment extends Fragment{

    private View rootView;
    private EditText inputA, inputB, inputX, inputY;
    private Spinner modeSpinner;
    private TextView formulaView;
    /**
     * 0 selects the a / b = x / y form and 1 the a × b = x × y form. It starts at 0 and is then
     * copied from the spinner's selected position.
     */
    private int mode = 0;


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
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shared by a, b and x. On every change it first refreshes the hints and the navbar clear
     * button, then recomputes y only when the change came from the focused field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence cs, int start, int before, int count) {}

        public void afterTextChanged(Editable s) {
            View focusedView = getActivity().getCurrentFocus();

            // With a, b and x all empty, the hints show a worked sample: 2, 4 and 1 give y = 1*4/2
            // = 2 in mode 0 and y = 2*4/1 = 8 in mode 1. The clear button is hidden because there
            // is nothing to clear. Once any of the three has text, the hints fall back to zeros
            // and a dash.
            if (inputA.getText().toString().equals("") && inputB.getText().toString().equals("") && inputX.getText().toString().equals("")) {
                inputA.setHint("2");
                inputB.setHint("4");
                inputX.setHint("1");
                inputY.setHint(mode == 1 ? "8" : "2");
                Calculator root = (Calculator) rootView.getContext();
                root.findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            } else {
                inputA.setHint("0");
                inputB.setHint("0");
                inputX.setHint("0");
                inputY.setHint("-");
                Calculator root = (Calculator) rootView.getContext();
                root.findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
            }

            // Stops unless a focused EditText exists and its text has the same hash code as the
            // edited text. Changes not made in the focused field therefore update the hints and
            // clear button but leave y alone.
            if (!(focusedView instanceof EditText)) return;
            if (((EditText) focusedView).getText().hashCode() != s.hashCode()) return;

            try {
                // If any of the three inputs is empty, y cannot be found, so it is blanked.
                if (inputA.getText().toString().equals("") || inputB.getText().toString().equals("") || inputX.getText().toString().equals("")) {
                    inputY.setText("");
                    return;
                }

                String calculated = "";

                if (mode == 0) {
                    // The expression is made by joining the raw field text with the operators, so
                    // x = 1, b = 4 and a = 2 become "1*4/2".
                    calculated = ExpressionEvaluator.evaluateExpression(inputX.getText().toString() + "*" + inputB.getText().toString() + "/" + inputA.getText().toString(), Calculator.decimalPlaces);
                } else if (mode == 1) {
                    calculated = ExpressionEvaluator.evaluateExpression(inputA.getText().toString() + "*" + inputB.getText().toString() + "/" + inputX.getText().toString(), Calculator.decimalPlaces);
                }

                // An empty result, or one equal to "Infinity", "-Infinity" or "Error", blanks y
                // instead of being shown.
                if (calculated.equals("") || calculated.equals("Infinity") || calculated.equals("-Infinity") || calculated.equals("Error")) {
                    inputY.setText("");
                } else {
                    inputY.setText(calculated);
                }

            } catch (IllegalArgumentException e) {
                return;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_math_algebra_proportion, container, false);
        KeypadController.hideKeypad();
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        inputA = rootView.findViewById(R.id.math_algebra_proportion_a);
        inputB = rootView.findViewById(R.id.math_algebra_proportion_b);
        inputX = rootView.findViewById(R.id.math_algebra_proportion_x);
        inputY = rootView.findViewById(R.id.math_algebra_proportion_y);
        modeSpinner = rootView.findViewById(R.id.math_algebra_proportion_spinner);
        formulaView = rootView.findViewById(R.id.math_algebra_proportion_formula);
        // y is output only. It gets copy on long press and is made non-editable, and it has
        // neither the watcher nor the keypad listener, so writing to it never triggers a
        // recalculation.
        inputY.setOnLongClickListener(fieldManager.copyListener);
        fieldManager.setFieldEditable(inputY, false);

        // The clear icon is in the activity's navbar, so this replaces its listener each time the
        // view is created. Clearing a, b and x fires the watcher, which with all fields empty
        // brings back the sample hints.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
            inputA.setText("");
            inputB.setText("");
            inputX.setText("");
            inputY.setText("");
            KeypadController.hideKeypad();
            Calculator root = (Calculator) this.rootView.getContext();
            root.findViewById(R.id.navbar_default_title).requestFocus();

            // After 200 ms the current focus is cleared, the system soft keyboard and the app
            // keypad are hidden again and the title is refocused. These steps run as a later
            // message on this thread's looper, after the click handling has finished.
            final Handler hider = new Handler(); hider.postDelayed(() -> {
                View current = ((Calculator) this.rootView.getContext()).getCurrentFocus();
                if (current != null) {current.clearFocus();}
                InputMethodManager imm = (InputMethodManager) this.rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) this.rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                KeypadController.hideKeypad();
                Calculator root2 = (Calculator) this.rootView.getContext();
                root2.findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);

            root.findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        inputA.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputB.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputX.setOnFocusChangeListener(KeypadController.focusMathListener);
        inputA.addTextChangedListener(textWatcher);
        inputB.addTextChangedListener(textWatcher);
        inputX.addTextChangedListener(textWatcher);

        // Unlike the watcher, this recomputes y on every selection whatever has focus, so
        // switching mode updates y at once. With a = 2, b = 4 and x = 1, mode 0 gives 2 and mode 1
        // gives 8. Android also calls it once for the initial selection after layout.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mode = modeSpinner.getSelectedItemPosition();
                formulaView.setText(mode == 1 ? "a × b ＝ x × y" : "a / b ＝ x / y");

                if (inputA.getText().toString().equals("") && inputB.getText().toString().equals("") && inputX.getText().toString().equals("")) {
                    inputA.setHint("2");
                    inputB.setHint("4");
                    inputX.setHint("1");
                    inputY.setHint(mode == 1 ? "8" : "2");
                } else {
                    inputA.setHint("0");
                    inputB.setHint("0");
                    inputX.setHint("0");
                    inputY.setHint("-");
                }

                try {
                    // The same empty-input rule as in the watcher applies: any empty input blanks
                    // y.
                    if (inputA.getText().toString().equals("") || inputB.getText().toString().equals("") || inputX.getText().toString().equals("")) {
                        inputY.setText("");
                        return;
                    }

                    String calculated = "";

                    if (mode == 0) { 
                        calculated = ExpressionEvaluator.evaluateExpression(inputX.getText().toString() + "*" + inputB.getText().toString() + "/" + inputA.getText().toString(), Calculator.decimalPlaces);
                        inputY.setText(calculated.equals("Infinity") || calculated.equals("-Infinity") || calculated.equals("Error") ? "" : calculated);
                    } else if (mode == 1) {
                        calculated = ExpressionEvaluator.evaluateExpression(inputA.getText().toString() + "*" + inputB.getText().toString() + "/" + inputX.getText().toString(), Calculator.decimalPlaces);
                        inputY.setText(calculated.equals("Infinity") || calculated.equals("-Infinity") || calculated.equals("Error") ? "" : calculated);
                    }

                } catch (IllegalArgumentException e) {
                    return;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        this.rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> this.shareResult());

        return this.rootView;
    }

    // Builds a text summary of the proportion and hands it to the activity for sharing
    private void shareResult() {
    try {
    ArrayList<String> lines = new ArrayList<>();

    lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

    lines.add("");

    // The spinner's item text names the mode, and the equation line after it fills in letters for
    // empty fields. So a = 2, b = 4, x = 1 with y empty in mode 0 gives "2 / 4 = 1 / y".
    lines.add(modeSpinner.getSelectedItem().toString());

    String mathString;

    if (mode == 1) {
        mathString =
            (!inputA.getText().toString().equals("") ? inputA.getText().toString() : "a") + " × " +
            (!inputB.getText().toString().equals("") ? inputB.getText().toString() : "b") + " = " +
            (!inputX.getText().toString().equals("") ? inputX.getText().toString() : "x") + " × " +
            (!inputY.getText().toString().equals("") ? inputY.getText().toString() : "y");
    } else {
        mathString =
            (!inputA.getText().toString().equals("") ? inputA.getText().toString() : "a") + " / " +
            (!inputB.getText().toString().equals("") ? inputB.getText().toString() : "b") + " = " +
            (!inputX.getText().toString().equals("") ? inputX.getText().toString() : "x") + " / " +
            (!inputY.getText().toString().equals("") ? inputY.getText().toString() : "y");
    }

    lines.add(mathString);

    StringBuilder builder = new StringBuilder();

    for (String line : lines) {
        builder.append(line);
        builder.append("\n");
    }

    Calculator root = (Calculator) getActivity();
    root.shareText(builder.toString());

    } catch (Exception e) {
        // Any exception here, including a failed cast of the activity to Calculator or a null
        // selected item, is caught and shown only as a short error toast.
        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
    }
    }


}
