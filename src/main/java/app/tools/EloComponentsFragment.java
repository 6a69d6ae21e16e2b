/*
 * Sums two or more component values, each entered as an expression, into a series total and a
 * parallel total for resistors, capacitors or inductors. onCreateView inflates the layout, builds
 * two starting input rows and wires the add button, the type spinner and the activity's clear
 * icon. Each input's text watcher and the spinner call recalculate, which evaluates every
 * non-empty input and writes both totals. inputs and labels are parallel lists: index i holds the
 * input and name label of one row, and the spinner relabels rows by that index. The activity's
 * clear button is shown only after a successful calculation and is hidden again when every input
 * is empty.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

public class EloComponentsFragment extends Fragment {
    private View rootView;

    private EditText totalSeries;
    private EditText totalParallel;
    private TableLayout fieldsTable;
    private Spinner typeSpinner;
    /**
     * Inputs in creation order. recalculate reads all of them, and the add button numbers each new
     * row from this list's size.
     */
    private ArrayList<EditText> inputs = new ArrayList<>();
    /**
     * Name labels, kept index-aligned with inputs so that relabelling by position renames the
     * matching row.
     */
    private ArrayList<TextView> labels = new ArrayList<>();
    private ImageView seriesImage;
    private ImageView parallelImage;
    private TextView seriesUnit;
    private TextView parallelUnit;

    /**
     * One watcher is shared by every input, so a change in any field re-evaluates all of them.
     * Only afterTextChanged does any work.
     */
    public TextWatcher inputWatcher = new TextWatcher () {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            recalculate();
        }
    };

    /**
     * Evaluates each non-empty input, then writes both totals rounded to Calculator.decimalPlaces
     * and formatted with Calculator.numberFormat. Empty fields are skipped rather than counted as
     * zero, so in resistor mode the inputs "10", "" and "15" give series 25 and parallel 6. Every
     * exception is swallowed. A failure while evaluating or parsing an input happens before any
     * setText, so both totals and the clear button stay as they were.
     */
    private void recalculate () {
        try {
            ArrayList<Double> values = new ArrayList<>();
            // Stays true only when every input is empty, including when the list has no inputs.
            boolean empties = true;
            for (EditText input : inputs) {
                String expressionString = input.getText().toString();
                if (!expressionString.equals("")) {
                    empties = false;
                    double result = Double.parseDouble(ExpressionEvaluator.evaluateExpression(expressionString, 16));
                    values.add(result);
                }
            }

            // With nothing entered, both totals are blanked and the clear button is hidden,
            // instead of showing a sum of zero.
            if (empties) {
                totalSeries.setText("");
                totalParallel.setText("");
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                return;
            }

            // Positions 0 and 2 add values for the series total and combine reciprocals for the
            // parallel total.
            if (typeSpinner.getSelectedItemPosition() == 0 || typeSpinner.getSelectedItemPosition() == 2) {
                double totalSeriesValue = sumSeries(values);
                totalSeries.setText(ExpressionEvaluator.formatNumber(ExpressionEvaluator.roundToPlaces(Double.toString(totalSeriesValue), Calculator.decimalPlaces), Calculator.numberFormat));

                double totalParallelValue = sumParallel(values);
                totalParallel.setText(ExpressionEvaluator.formatNumber(ExpressionEvaluator.roundToPlaces(Double.toString(totalParallelValue), Calculator.decimalPlaces), Calculator.numberFormat));
            } else if (typeSpinner.getSelectedItemPosition() == 1) {
                // Position 1 swaps the formulas: totalSeries gets the reciprocal sum and
                // totalParallel the plain sum. For two values of 2, series shows 1 and parallel
                // shows 4.
                double totalParallelValue = sumParallel(values);
                totalSeries.setText(ExpressionEvaluator.formatNumber(ExpressionEvaluator.roundToPlaces(Double.toString(totalParallelValue), Calculator.decimalPlaces), Calculator.numberFormat));

                double totalSeriesValue = sumSeries(values);
                totalParallel.setText(ExpressionEvaluator.formatNumber(ExpressionEvaluator.roundToPlaces(Double.toString(totalSeriesValue), Calculator.decimalPlaces), Calculator.numberFormat));
            }

            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    /**
     * Plain running sum. An empty list gives 0.
     */
    private double sumSeries (ArrayList<Double> values) {
        double sum = 0.0;
        for (double value : values) { sum += value; }
        return sum;
    }

    /**
     * Returns the reciprocal of the sum of reciprocals, so 6 and 3 give 1/(1/6 + 1/3) = 2. A zero
     * value makes the sum infinite and the result 0. An empty list gives 1/0, which is positive
     * infinity in double arithmetic.
     */
    private double sumParallel (ArrayList<Double> values) {
        double sum = 0.0;
        for (double value : values) { sum += 1 / value; }
        return 1 / sum;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds this fragment to its corresponding layout file.
        rootView = inflater.inflate(R.layout.v4_tool_elo_components, container, false);

        // Hides the keypad.
        KeypadController.hideKeypad();

        // CalcFieldManager instance.
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());

        // UI.
        fieldsTable = rootView.findViewById(R.id.elo_components_fields);
        // These views are kept in fields because recalculate and the listeners below read them
        // long after this method returns.
        typeSpinner = rootView.findViewById(R.id.elo_components_spinner);
        seriesImage = rootView.findViewById(R.id.elo_components_img_series);
        parallelImage = rootView.findViewById(R.id.elo_components_img_parallel);
        seriesUnit = rootView.findViewById(R.id.elo_components_total_series_unit);
        parallelUnit = rootView.findViewById(R.id.elo_components_total_parallel_unit);
        totalSeries = rootView.findViewById(R.id.elo_components_total_series);
        totalParallel = rootView.findViewById(R.id.elo_components_total_parallel);

        // A long press on either total copies it through the field manager. Both totals are then
        // made non-editable, so they only show computed values.
        totalSeries.setOnLongClickListener(fieldManager.copyListener);
        totalParallel.setOnLongClickListener(fieldManager.copyListener);

        fieldManager.setFieldEditable(totalSeries, false);
        fieldManager.setFieldEditable(totalParallel, false);

        // Both starting rows are named as resistors whatever the spinner shows. The spinner
        // listener renames every row whenever it fires.
        View field1 = inflater.inflate(R.layout.v4_temp_algebra_field, fieldsTable, false);
        View field2 = inflater.inflate(R.layout.v4_temp_algebra_field, fieldsTable, false);

        ((TextView) field1.findViewById(R.id.field_name)).setText(getResources().getString(R.string._elo_resistor) + " 1");
        ((TextView) field2.findViewById(R.id.field_name)).setText(getResources().getString(R.string._elo_resistor) + " 2");

        // Drops rows left over from an earlier view of this same fragment instance, so recalculate
        // and the row numbering never see fields from a discarded layout.
        labels.clear();
        inputs.clear();

        labels.add(field1.findViewById(R.id.field_name));
        labels.add(field2.findViewById(R.id.field_name));

        inputs.add(field1.findViewById(R.id.field_input));
        inputs.add(field2.findViewById(R.id.field_input));

        // Index 0 inserts each row at the top, so field2 sits above field1 and later rows appear
        // above both. On-screen order is the reverse of list order.
        fieldsTable.addView(field1, 0);
        fieldsTable.addView(field2, 0);

        // Each starting input opens the decimal keypad on focus and recomputes the totals on every
        // edit.
        inputs.get(0).setOnFocusChangeListener(KeypadController.focusDecimalListener);
        inputs.get(1).setOnFocusChangeListener(KeypadController.focusDecimalListener);

        inputs.get(0).addTextChangedListener(inputWatcher);
        inputs.get(1).addTextChangedListener(inputWatcher);

        // Adds a new component field, named after the selected component type.
        rootView.findViewById(R.id.elo_components_add).setOnClickListener(view -> {
            View field = inflater.inflate(R.layout.v4_temp_algebra_field, fieldsTable, false);

            // Names the new row after the current spinner position, with resistor as the fallback.
            // Its number is inputs.size() + 1, read before the row is appended, so with two rows
            // the new one becomes 3.
            String fieldName = getResources().getString(R.string._elo_resistor);
            if (typeSpinner.getSelectedItemPosition() == 1) {
                fieldName = getResources().getString(R.string._elo_capacitor);
            } else if (typeSpinner.getSelectedItemPosition() == 2) {
                fieldName = getResources().getString(R.string._elo_inductor);
            }

            ((TextView) field.findViewById(R.id.field_name)).setText(fieldName + " " + (inputs.size() + 1));
            labels.add(field.findViewById(R.id.field_name));
            inputs.add(field.findViewById(R.id.field_input));
            fieldsTable.addView(field, 0);

            // The new row was appended just above, so it is the last element of inputs.
            inputs.get(inputs.size() - 1).setOnFocusChangeListener(KeypadController.focusDecimalListener);
            inputs.get(inputs.size() - 1).addTextChangedListener(inputWatcher);

            // Focus moves to the new row only while the custom keypad is already open, so adding a
            // row does not open the keypad by itself.
            if (KeypadController.isKeypadVisible()) {
                inputs.get(inputs.size() - 1).requestFocus();
            }
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int position2 = typeSpinner.getSelectedItemPosition();

                // Swaps the circuit images and unit labels for the chosen type. elementName stays
                // resistor unless position 1 or 2 overrides it.
                String elementName = getResources().getString(R.string._elo_resistor);
                if (position2 == 0) {
                    seriesImage.setImageResource(R.drawable.img_elo_components_series_resistors);
                    parallelImage.setImageResource(R.drawable.img_elo_components_parallel_resistors);

                    seriesUnit.setText("(Ω)");
                    parallelUnit.setText("(Ω)");
                } else if (position2 == 1) {
                    seriesImage.setImageResource(R.drawable.img_elo_components_series_capacitors);
                    parallelImage.setImageResource(R.drawable.img_elo_components_parallel_capacitors);

                    seriesUnit.setText("(μF)");
                    parallelUnit.setText("(μF)");

                    elementName = getResources().getString(R.string._elo_capacitor);
                } else if (position2 == 2) {
                    seriesImage.setImageResource(R.drawable.img_elo_components_series_inductors);
                    parallelImage.setImageResource(R.drawable.img_elo_components_parallel_inductors);

                    seriesUnit.setText("(μH)");
                    parallelUnit.setText("(μH)");

                    elementName = getResources().getString(R.string._elo_inductor);
                }

                // Recomputes before relabelling because recalculate picks its formulas from the
                // newly selected position. Every row is then renamed from the type name and its
                // 1-based list index.
                recalculate();

                for (int i = 0; i < labels.size(); i++) {
                    labels.get(i).setText(elementName + " " + (i + 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Clear the fields when the clear button is pressed.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            // Blanking each input also fires the shared watcher. Once the last input is empty,
            // recalculate sees no values and hides the clear button.
            totalSeries.setText("");
            totalParallel.setText("");

            for (EditText input : inputs) {
                input.setText("");
            }

            // Focus is parked on the activity's title view so that no input keeps the cursor.
            KeypadController.hideKeypad();

            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();

            // The Handler is created inside a click callback, so it runs on the UI thread's
            // looper. After 200 ms it repeats the unfocus and keypad hiding, and also hides the
            // system soft keyboard, once the click has been fully processed.
            new Handler().postDelayed(() -> {
                View currentFocus = ((Calculator) rootView.getContext()).getCurrentFocus();

                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }

                // Hides the system soft keyboard using the window token of the activity's decor
                // view.
                InputMethodManager inputManager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

                KeypadController.hideKeypad();

                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);

            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        // Returns the binded XML file, which then gets used as the UI.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
