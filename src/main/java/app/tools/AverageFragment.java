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
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

/**
 * Computes the arithmetic, geometric and harmonic means of a user-extendable list of values, shown
 * in read-only result fields.
 */
public class AverageFragment extends Fragment {

    private View rootView;
    /**
     * Kept in creation order (Value 1, 2, …). The matching views are inserted at table index 0, so
     * the newest field appears at the top.
     */
    private ArrayList<EditText> valueInputs;
    private EditText arithmeticInput, geometricInput, harmonicInput;
    private TableLayout fieldsTable;

    public AverageFragment() {
        valueInputs = new ArrayList<>();
    }

    /************************
     *  HELPER METHODS
     ***********************/

    public TextWatcher valueWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes all three means on every edit of any value field. Empty fields are
            // skipped rather than counted as zero. Any exception skips the remaining updates,
            // leaving the result fields and clear icon as they were.
            try {
                // Check if all fields are empty
                boolean allEmpty = true;

                // Initialize list of numbers to calculate
                ArrayList<Double> values = new ArrayList<>();

                // Get the values to apply the average on and store them
                for (EditText valueInput : valueInputs) {

                    String value = valueInput.getText().toString();

                    // If there is a value, evaluate it
                    if (!value.equals("")) {
                        allEmpty = false;
                        values.add(Double.parseDouble(ExpressionEvaluator.evaluateExpression(value, 16)));
                    }

                }

                // If all values are empty, clear the result fields
                if (allEmpty) {
                    // The result fields are only cleared when every value field is empty. The
                    // clear icon is then hidden, and shown whenever any value exists.
                    arithmeticInput.setText("");
                    geometricInput.setText("");
                    harmonicInput.setText("");
                }
                else {
                    // Show the calculated result in the fields
                    arithmeticInput.setText(ExpressionEvaluator.formatNumber(ExpressionEvaluator.roundToPlaces(Double.toString(computeArithmeticMean(values)), Calculator.decimalPlaces), Calculator.numberFormat));
                    geometricInput.setText(ExpressionEvaluator.formatNumber(ExpressionEvaluator.roundToPlaces(Double.toString(computeGeometricMean(values)), Calculator.decimalPlaces), Calculator.numberFormat));
                    harmonicInput.setText(ExpressionEvaluator.formatNumber(ExpressionEvaluator.roundToPlaces(Double.toString(computeHarmonicMean(values)), Calculator.decimalPlaces), Calculator.numberFormat));
                }

                // Change navbar icons visibility
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(allEmpty ? View.GONE : View.VISIBLE);

            } catch (Exception e) {
                // Do nothing
            }
        }
    };

    /**
     * values holds at least one entry here, because the means are only computed once a non-empty
     * field was evaluated. Example: {2, 8} gives 10/2 = 5.
     */
    private double computeArithmeticMean(ArrayList<Double> values) {
        double sum = 0;
        for (double value : values)
            sum += value;

        return sum / values.size();
    }

    /**
     * Example: {2, 8} gives 16^(1/2) = 4. A zero value gives 0. A negative product with an even
     * count gives NaN from Math.pow. Large inputs can overflow the product to Infinity.
     */
    private double computeGeometricMean(ArrayList<Double> values) {
        double product = 1;
        for (double value : values)
            product *= value;

        return Math.pow(product, 1.0 / values.size());
    }

    /**
     * Example: {2, 8} gives 2/(0.5+0.125) = 3.2. A zero value makes 1/0 infinite, so the result is
     * 0.
     */
    private double computeHarmonicMean(ArrayList<Double> values) {
        double sum = 0;
        for (double value : values)
            sum += 1 / value;

        return values.size() / sum;
    }

    private void shareResult() {
        try {
            // Prepare line by line result string
            ArrayList<String> resultText = new ArrayList<>();

            resultText.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultText.add("");
            resultText.add(getResources().getString(R.string._algebra_result).toUpperCase());
            resultText.add(getResources().getString(R.string._algebra_arithmetic) + " = " + arithmeticInput.getText().toString());
            resultText.add(getResources().getString(R.string._algebra_geometric) + " = " + geometricInput.getText().toString());
            resultText.add(getResources().getString(R.string._algebra_harmonic) + " = " + harmonicInput.getText().toString());
            resultText.add("");
            resultText.add(getResources().getString(R.string._algebra_values).toUpperCase());

            // Joins the non-empty values with ", ". trim drops the trailing space and substring
            // drops the trailing comma, e.g. "3, 5, " becomes "3, 5". With no values the line
            // stays empty.
            String text = "";
            for (EditText input : valueInputs) {
                if (!input.getText().toString().equals(""))
                    text += input.getText().toString() + ", ";
            }
            text = text.trim();
            if (text.length() > 0)
                text = text.substring(0, text.length() - 1);
            resultText.add(text);

            //Format string
            StringBuilder result = new StringBuilder();
            for (String line : resultText)
                result.append(line).append("\n");

            ((Calculator) getActivity()).shareText(result.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /************************
     *  ANDROID OVERRIDES
     ***********************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.v4_tool_math_algebra_average, container, false);
        KeypadController.hideKeypad();

        // Single initialization of the calculations handler
        CalcFieldManager calcManager = new CalcFieldManager(rootView.getContext());

        // Retrieve references to input fields
        arithmeticInput = rootView.findViewById(R.id.math_algebra_average_arithmetic);
        geometricInput = rootView.findViewById(R.id.math_algebra_average_geometric);
        harmonicInput = rootView.findViewById(R.id.math_algebra_average_harmonic);
        fieldsTable = rootView.findViewById(R.id.math_algebra_average_fields);

        // Assign long click listener to the result fields
        arithmeticInput.setOnLongClickListener(calcManager.copyListener);
        geometricInput.setOnLongClickListener(calcManager.copyListener);
        harmonicInput.setOnLongClickListener(calcManager.copyListener);

        // Disable result edit text fields
        calcManager.setFieldEditable(arithmeticInput, false);
        calcManager.setFieldEditable(geometricInput, false);
        calcManager.setFieldEditable(harmonicInput, false);

        // Generate the starting 2 fields
        View mainField = inflater.inflate(R.layout.v4_temp_algebra_field, fieldsTable, false);
        View mainField2 = inflater.inflate(R.layout.v4_temp_algebra_field, fieldsTable, false);

        // Find the labels of the fields and assign correct localized text
        TextView label = mainField.findViewById(R.id.field_name);
        label.setText(getResources().getText(R.string._algebra_value) + " 1");
        label = mainField2.findViewById(R.id.field_name);
        label.setText(getResources().getText(R.string._algebra_value) + " 2");

        // Add both the xn value editable text fields to the data list and the table view
        valueInputs.clear();
        valueInputs.add((EditText) mainField.findViewById(R.id.field_input));
        valueInputs.add((EditText) mainField2.findViewById(R.id.field_input));

        // Add both views to the table
        fieldsTable.addView(mainField, 0);
        fieldsTable.addView(mainField2, 0);

        // Attach keypad controller and calculation trigger to the value fields
        valueInputs.get(0).setOnFocusChangeListener(KeypadController.focusMathListener);
        valueInputs.get(1).setOnFocusChangeListener(KeypadController.focusMathListener);
        valueInputs.get(0).addTextChangedListener(valueWatcher);
        valueInputs.get(1).addTextChangedListener(valueWatcher);

        // Assign click listener to the add value button
        rootView.findViewById(R.id.math_algebra_average_add).setOnClickListener((View v) -> {

            // Create a new field for another value to calculate the average with
            View valueField = inflater.inflate(R.layout.v4_temp_algebra_field, fieldsTable, false);

            // Find the proper label for the field
            TextView varName = valueField.findViewById(R.id.field_name);
            // Numbers continue from the current count, so the first added field is labelled 3.
            varName.setText(getResources().getText(R.string._algebra_value) + " " + (valueInputs.size() + 1));

            // Add the new value field to the memory and the view
            valueInputs.add((EditText) valueField.findViewById(R.id.field_input));
            fieldsTable.addView(valueField, 0);

            // Attach keypad controller and calculations trigger to the new field
            valueInputs.get(valueInputs.size() - 1).setOnFocusChangeListener(KeypadController.focusMathListener);
            valueInputs.get(valueInputs.size() - 1).addTextChangedListener(valueWatcher);

            // Focus moves to the new field only while the keypad is already visible.
            if (KeypadController.isKeypadVisible())
                valueInputs.get(valueInputs.size() - 1).requestFocus();
        });

        // Attach click listener to the clear button
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener((View v) -> {

            // Set all of the result and non-generated field to blank
            arithmeticInput.setText("");
            geometricInput.setText("");
            harmonicInput.setText("");

            // Clear any edit text field
            for (EditText field : valueInputs)
                field.setText("");

            // Hide the keypad from the screen
            KeypadController.hideKeypad();

            // Change keyboard focus to remove cursor from edittext
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();

            // Postpone the final part of the focus change to execute it later
            new Handler().postDelayed(() -> {
                // Remove focus current view so the cursor disappears
                View view = ((Calculator) rootView.getContext()).getCurrentFocus();
                // Runs 200 ms after the title focus request above, then clears whatever view still
                // holds focus so no cursor remains.
                if (view != null)
                    view.clearFocus();

                // Hide the keyboard from the screen
                InputMethodManager inputMethodManager = (InputMethodManager) rootView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

                // Hide the soft keyboard
                view = ((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView();
                // The decor view's window token is used, so the soft keyboard is hidden for the
                // whole window whichever view had it open.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Make sure keypad is hidden
                KeypadController.hideKeypad();
                // Fully move focus to the title
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);

            // Change the icons for the toolbar
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        // Assign listener to the share result button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((View v) -> shareResult());

        // Finish preparations
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
