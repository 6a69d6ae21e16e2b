/*
 * Implements an analog-to-digital converter calculator screen. The user types a bit resolution,
 * low and high reference voltages, and either a digital code or an analog voltage, and the
 * fragment derives the other of those two, the level count, the voltage per level and the input
 * voltage range that maps to the code. Each of the five input fields has a boolean flag marking
 * text the user typed. The text watcher sets these flags, updateValues reads them to choose which
 * fields to clear, parse or fill, and updateTypefaces shows them as bold. Unit spinner choices are
 * saved as JSON in Calculator.storage and read back when the view is created.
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

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import org.json.JSONObject;

public class EloAdcFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The context of this view is cast to Calculator throughout the fragment, so the fragment must
     * be hosted by a Calculator activity or those casts throw ClassCastException.
     */
    private View rootView;
    /**
     * Fields from resolutionField to analogValuesField accept user input and each has a matching
     * flag below; levelsCountField, levelsVoltageField and inputRangeField are only ever written
     * by updateValues and the clear button.
     */
    private CalcField resolutionField;
    private CalcField referenceLowField;
    private CalcField referenceHighField;
    private CalcField digitalValuesField;
    private CalcField analogValuesField;
    private CalcField levelsCountField;
    private CalcField levelsVoltageField;
    private CalcField inputRangeField;

    /**
     * Prefix for the storage entry; the unit selections live under unitsKey + "_units", which is
     * "elo_adc_units".
     */
    private String unitsKey = "elo_adc";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * True means the field's text was typed by the user and is an input; false means it is empty
     * or was filled in by updateValues. These flags are set only here at construction, by the text
     * watcher and by the clear button, not in onCreateView.
     */
    private boolean resolutionSet = false;
    private boolean referenceLowSet = false;
    private boolean referenceHighSet = false;
    private boolean digitalValuesSet = false;
    private boolean analogValuesSet = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_elo_adc, container, false);
        // The custom keypad starts hidden until an input field takes focus through the focus
        // listeners attached below.
        KeypadController.hideKeypad();

        // Get unit selections stored for the spinners
        String savedUnits = Calculator.storage.getString(unitsKey+"_units");
        // Starts as an empty object, so when nothing is stored or the stored text fails to parse,
        // every optString call below falls back to null.
        JSONObject unitsObj = new JSONObject();
        try {
            if (!savedUnits.isEmpty()) {
                unitsObj = new JSONObject(savedUnits);
            }
        } catch (Exception e) {
            // ignore error
        }

        // Keys "A" to "I" (no "E") serve as the JSON keys for saved units and are compared with
        // the focused view's tag in unitSelectedListener. Resolution, digital value and level
        // count use the shorter constructor without a spinner id or unit arrays.
        resolutionField = new CalcField(
                "A",
                rootView.findViewById(R.id.elo_adc_resolution),
                new String[] {

                }
        );

        // The eight unit names and eight factor strings are parallel arrays matched by index. They
        // are passed with an integer (3 here, 4 for the later fields) and the unit name last saved
        // for key B, or null if none was saved.
        referenceLowField = new CalcField(
                "B",
                rootView.findViewById(R.id.elo_adc_reference_low),
                new String[] {

                },
                rootView.findViewById(R.id.elo_adc_reference_low_unit),
                new String[] {"GV","MV","kV","V","mV","µV","nV","pV"},
                new String[] {"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
                3,
                unitsObj.optString("B",null)
        );

        referenceHighField = new CalcField(
                "C",
                rootView.findViewById(R.id.elo_adc_reference_high),
                new String[] {

                },
                rootView.findViewById(R.id.elo_adc_reference_high_unit),
                new String[] {"GV","MV","kV","V","mV","µV","nV","pV"},
                new String[] {"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
                3,
                unitsObj.optString("C",null)
        );

        digitalValuesField = new CalcField(
                "D",
                rootView.findViewById(R.id.elo_adc_values_digital),
                new String[] {

                }
        );

        analogValuesField = new CalcField(
                "F",
                rootView.findViewById(R.id.elo_adc_values_analog),
                new String[] {

                },
                rootView.findViewById(R.id.elo_adc_values_analog_unit),
                new String[] {"GV","MV","kV","V","mV","µV","nV","pV"},
                new String[] {"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
                4,
                unitsObj.optString("F",null)
        );

        levelsCountField = new CalcField(
                "G",
                rootView.findViewById(R.id.elo_adc_levels_number),
                new String[] {

                }
        );

        levelsVoltageField = new CalcField(
                "H",
                rootView.findViewById(R.id.elo_adc_levels_voltage),
                new String[] {

                },
                rootView.findViewById(R.id.elo_adc_levels_voltage_unit),
                new String[] {"GV","MV","kV","V","mV","µV","nV","pV"},
                new String[] {"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
                4,
                unitsObj.optString("H",null)
        );

        inputRangeField = new CalcField(
                "I",
                rootView.findViewById(R.id.elo_adc_values_inputrange),
                new String[] {

                },
                rootView.findViewById(R.id.elo_adc_values_inputrange_unit),
                new String[] {"GV","MV","kV","V","mV","µV","nV","pV"},
                new String[] {"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
                4,
                unitsObj.optString("I",null)
        );

        // Only the five input fields get the text watcher. The three derived fields never trigger
        // a recalculation when updateValues writes into them.
        resolutionField.getEditText().addTextChangedListener(valueTextWatcher);
        referenceLowField.getEditText().addTextChangedListener(valueTextWatcher);
        referenceHighField.getEditText().addTextChangedListener(valueTextWatcher);
        digitalValuesField.getEditText().addTextChangedListener(valueTextWatcher);
        analogValuesField.getEditText().addTextChangedListener(valueTextWatcher);
        // Resolution and digital value get the numpad focus listener, while the two references and
        // the analog value get the math listener.
        resolutionField.getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);
        referenceLowField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        referenceHighField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        digitalValuesField.getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);
        analogValuesField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        // Each field is checked with hasUnits first, so only fields reporting a unit spinner have
        // getUnitSpinner called and get the listener.
        if (resolutionField.hasUnits()) {
            resolutionField.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        }
        if (referenceLowField.hasUnits()) {
            referenceLowField.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        }
        if (referenceHighField.hasUnits()) {
            referenceHighField.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        }
        if (digitalValuesField.hasUnits()) {
            digitalValuesField.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        }
        if (analogValuesField.hasUnits()) {
            analogValuesField.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        }
        if (levelsCountField.hasUnits()) {
            levelsCountField.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        }
        if (levelsVoltageField.hasUnits()) {
            levelsVoltageField.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        }
        if (inputRangeField.hasUnits()) {
            inputRangeField.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        }

        // CLEAR button on navbar
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener((v)->{
            // Each text is cleared together with its flag, and the three derived fields are
            // cleared as well. Clearing the focused field can fire the text watcher, which then
            // finds all inputs empty, hides the clear button and returns.
            resolutionField.getEditText().setText("");
            resolutionSet = false;
            referenceLowField.getEditText().setText("");
            referenceLowSet = false;
            referenceHighField.getEditText().setText("");
            referenceHighSet = false;
            digitalValuesField.getEditText().setText("");
            digitalValuesSet = false;
            analogValuesField.getEditText().setText("");
            analogValuesSet = false;
            levelsCountField.getEditText().setText("");
            levelsVoltageField.getEditText().setText("");
            inputRangeField.getEditText().setText("");
            // Resets every input back to normal weight, since all flags are now false.
            updateTypefaces();
            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();

            // Repeats the focus clearing and keypad hiding 200 ms later. It also hides the system
            // soft keyboard for the window through InputMethodManager, then hands focus to the
            // navbar title again.
            new Handler().postDelayed(()->{
                View focusedView = ((Calculator) rootView.getContext()).getCurrentFocus();
                if (null != focusedView) {
                    focusedView.clearFocus();
                }
                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                KeypadController.hideKeypad();
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            },200);

            // Hide clear button
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        return rootView;
    }

    /**
     * Recomputes with the newly selected unit and saves the unit choices. It is shared by every
     * field that has a unit spinner.
     */
    public AdapterView.OnItemSelectedListener unitSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // If the focused view is one of the five input EditTexts and that field holds no user
            // input, the keypad is hidden and focus moves to the title. Matching uses the view's
            // tag, so each input EditText needs a non-null tag equal to its field key, or
            // getTag().toString() throws.
            View focusedView = ((Calculator) rootView.getContext()).getCurrentFocus();
            if (
                    focusedView instanceof EditText &&
                            (
                                    (
                                            focusedView.getTag().toString().equals(resolutionField.getKey())
                                                    && !resolutionSet
                                    )
                                            || (
                                            focusedView.getTag().toString().equals(referenceLowField.getKey())
                                                    && !referenceLowSet
                                    )
                                            || (
                                            focusedView.getTag().toString().equals(referenceHighField.getKey())
                                                    && !referenceHighSet
                                    )
                                            || (
                                            focusedView.getTag().toString().equals(digitalValuesField.getKey())
                                                    && !digitalValuesSet
                                    )
                                            || (
                                            focusedView.getTag().toString().equals(analogValuesField.getKey())
                                                    && !analogValuesSet
                                    )
                            )
            ) {
                // Hide keypad when the focused field holds no user input
                ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }
            // Recomputes before saving, so derived fields are shown in the new unit at once, and
            // entered values are reinterpreted with the new unit factor.
            updateValues();

            // Store selected units
            String savedUnits = Calculator.storage.getString(unitsKey+"_units");
            // Built from scratch each time, so only fields that currently pass both isNumber and
            // hasUnits are kept. A field that fails isNumber loses its previously saved unit on
            // the next write.
            JSONObject unitsObj = new JSONObject();
            if (resolutionField.isNumber() && resolutionField.hasUnits()) {
                try {
                    unitsObj.put(resolutionField.getKey(),resolutionField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {
                    // ignore error
                }
            }
            if (referenceLowField.isNumber() && referenceLowField.hasUnits()) {
                try {
                    unitsObj.put(referenceLowField.getKey(),referenceLowField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {
                    // ignore error
                }
            }
            if (referenceHighField.isNumber() && referenceHighField.hasUnits()) {
                try {
                    unitsObj.put(referenceHighField.getKey(),referenceHighField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {
                    // ignore error
                }
            }
            if (digitalValuesField.isNumber() && digitalValuesField.hasUnits()) {
                try {
                    unitsObj.put(digitalValuesField.getKey(),digitalValuesField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {
                    // ignore error
                }
            }
            if (analogValuesField.isNumber() && analogValuesField.hasUnits()) {
                try {
                    unitsObj.put(analogValuesField.getKey(),analogValuesField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {
                    // ignore error
                }
            }
            if (levelsCountField.isNumber() && levelsCountField.hasUnits()) {
                try {
                    unitsObj.put(levelsCountField.getKey(),levelsCountField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {
                    // ignore error
                }
            }
            if (levelsVoltageField.isNumber() && levelsVoltageField.hasUnits()) {
                try {
                    unitsObj.put(levelsVoltageField.getKey(),levelsVoltageField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {
                    // ignore error
                }
            }
            if (inputRangeField.isNumber() && inputRangeField.hasUnits()) {
                try {
                    unitsObj.put(inputRangeField.getKey(),inputRangeField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {
                    // ignore error
                }
            }
            // Compared with the stored string so storage is written only when the selection set
            // actually changed.
            String updatedUnits = unitsObj.toString();
            if (!updatedUnits.equals(savedUnits)) {
                Calculator.storage.putString(unitsKey+"_units",updatedUnits);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Decides which fields are user inputs after each edit and then recomputes. beforeTextChanged
     * and onTextChanged are unused.
     */
    private TextWatcher valueTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Continues only when the hash code of the focused EditText's text matches that of the
            // edited Editable. This lets the watcher work on user edits in the focused field
            // instead of the texts updateValues writes into other fields.
            View focus = getActivity().getCurrentFocus();
            if (
                    focus instanceof EditText
                            && ((EditText) focus).getText().hashCode() == s.hashCode()
            ) {
                // With all five inputs empty there is nothing to compute. The clear button is
                // hidden and the fonts are reset, but the flags and the derived fields are left as
                // they are.
                if (
                        (
                                resolutionField.getValue().equals("")
                                        && referenceLowField.getValue().equals("")
                                        && referenceHighField.getValue().equals("")
                                        && digitalValuesField.getValue().equals("")
                                        && analogValuesField.getValue().equals("")
                        )
                ) {
                    // Hide clear button
                    ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                    updateTypefaces();
                    return;
                }

                // Show clear button
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);

                // Any input emptied by the user stops counting as an input before the focused
                // field is examined.
                if (resolutionField.getValue().equals("")) {
                    resolutionSet = false;
                }
                if (referenceLowField.getValue().equals("")) {
                    referenceLowSet = false;
                }
                if (referenceHighField.getValue().equals("")) {
                    referenceHighSet = false;
                }
                if (digitalValuesField.getValue().equals("")) {
                    digitalValuesSet = false;
                }
                if (analogValuesField.getValue().equals("")) {
                    analogValuesSet = false;
                }

                // The field just edited becomes an input unless it was emptied. Digital and analog
                // values are mutually exclusive: typing one turns the other into a derived value.
                if (focus.getId() == resolutionField.getEditText().getId() && !resolutionField.getValue().equals("")) {
                    resolutionSet = true;
                } else if (focus.getId() == referenceLowField.getEditText().getId() && !referenceLowField.getValue().equals("")) {
                    referenceLowSet = true;
                } else if (focus.getId() == referenceHighField.getEditText().getId() && !referenceHighField.getValue().equals("")) {
                    referenceHighSet = true;
                } else if (focus.getId() == digitalValuesField.getEditText().getId() && !digitalValuesField.getValue().equals("")) {
                    digitalValuesSet = true;
                    analogValuesSet = false;
                } else if (focus.getId() == analogValuesField.getEditText().getId() && !analogValuesField.getValue().equals("")) {
                    analogValuesSet = true;
                    digitalValuesSet = false;
                }



                // Runs with the updated flags. For example, typing 100 into the digital field sets
                // digitalValuesSet and clears analogValuesSet, so the analog field is then filled
                // in as derived.
                updateValues();
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Clears every input whose flag is false, parses the ones that are set, computes the derived
     * values, and writes results only into fields that are not user inputs. A parse or evaluation
     * failure that throws IllegalArgumentException (NumberFormatException is one) ends the method
     * quietly, leaving any fields already cleared empty and later fields unchanged.
     */
    private void updateValues() {
        updateTypefaces();
        try {
            // NaN marks "not available"; the isNaN checks near the end decide from it whether a
            // field is filled or left empty.
            double analogValue = Double.NaN;
            double resolutionVal = Double.NaN;
            double refLowVal = Double.NaN;

            // An unset input holds only a previous derived value or nothing, so it is wiped before
            // recomputing. The digital and analog fields are refilled later if a new value can be
            // derived.
            if (!resolutionSet) {
                // Empty field A
                resolutionField.getEditText().setText("");
            } else {
                // Field A / unit value
                resolutionVal
                        = Double.parseDouble(
                                ExpressionEvaluator.evaluateExpression(
                                        (
                                                "(" + ExpressionEvaluator.evaluateExpression(resolutionField.getValue(),16) + ")"
                                                    + " / (" + resolutionField.getUnitValue() + ")"
                                        ),
                                        16
                                )
                        )
                ;
            }

            if (!referenceLowSet) {
                // Empty field B
                referenceLowField.getEditText().setText("");
            } else {
                // Field B / unit value
                refLowVal
                        = Double.parseDouble(
                                ExpressionEvaluator.evaluateExpression(
                                        (   "(" + ExpressionEvaluator.evaluateExpression(referenceLowField.getValue(),16) + ")"
                                                    + " / (" + referenceLowField.getUnitValue() + ")"
                                        ),
                                        16
                                )
                        )
                ;
            }

            double refHighVal = Double.NaN;
            if (!referenceHighSet) {
                // Empty field C
                referenceHighField.getEditText().setText("");
            } else {
                // Field C / unit value
                refHighVal = Double.parseDouble(
                        ExpressionEvaluator.evaluateExpression(
                                (
                                        "(" + ExpressionEvaluator.evaluateExpression(referenceHighField.getValue(),16) + ")"
                                        + " / (" + referenceHighField.getUnitValue() + ")")
                                ,
                                16
                        )
                );
            }

            // Unlike the three fields above, the digital and analog values can be derived from
            // each other, so they are cleared here and may be written back below.
            double digitalVal = Double.NaN;
            if (!digitalValuesSet) {
                digitalValuesField.getEditText().setText("");
            } else {
                // Field D / unit value
                digitalVal = Double.parseDouble(
                        ExpressionEvaluator.evaluateExpression(
                                (
                                        "(" + ExpressionEvaluator.evaluateExpression(digitalValuesField.getValue(),16) + ")"
                                                + " / (" + digitalValuesField.getUnitValue() + ")")
                                ,
                                16
                        )
                );
            }

            if (!analogValuesSet) {
                analogValuesField.getEditText().setText("");
            } else {
                // Field F / unit value
                analogValue = Double.parseDouble(
                        ExpressionEvaluator.evaluateExpression(
                                (   "("+ExpressionEvaluator.evaluateExpression(analogValuesField.getValue(),16)+")"
                                        + " / (" + analogValuesField.getUnitValue() + ")"
                                ),
                                16
                        )
                );
            }

            // These four stay NaN unless resolution, both references and the needed values are
            // set, so the derived fields are left empty when inputs are incomplete.
            double levelsCount = Double.NaN;
            double quantStep = Double.NaN;
            double inputRangeLow = Double.NaN;
            double inputRangeHigh = Double.NaN;
            if (resolutionSet) {
                // The level count is 2 to the power of the resolution. For example, a resolution
                // of 8 gives 256.
                levelsCount = Math.pow(2,resolutionVal);
                if (referenceLowSet && referenceHighSet) {
                    // Step voltage is the reference span divided by the level count. For example,
                    // references 0 and 5 with 256 levels give 5 / 256 = 0.01953125.
                    quantStep = ((refHighVal-refLowVal)/levelsCount);
                    if (digitalValuesSet) {
                        // With the example step 0.01953125, a digital value of 100 gives 0 + 100 ×
                        // 0.01953125 = 1.953125. Any code above the level count, such as 300 with
                        // 256 levels, shows the upper reference of 5 instead.
                        if (!(digitalVal>levelsCount)) {
                            analogValue = refLowVal + digitalVal * quantStep;
                        } else {
                            // Digital value beyond the available levels: show the upper reference
                            analogValue = refHighVal;
                        }
                    } else if (analogValuesSet) {
                        // Analog values are clamped first: above the upper reference they map to
                        // the level count (256 in the example), and below the lower reference they
                        // map to 0.
                        if (analogValue>refHighVal) {
                            digitalVal = levelsCount;
                        } else if (analogValue<refLowVal) {
                            digitalVal = 0;
                        } else {
                            // Counts whole steps above the lower reference. For example, 2.0 with
                            // step 0.01953125 gives floor(102.4) = 102.
                            digitalVal = Math.floor((analogValue-refLowVal)/quantStep);
                        }
                    }

                    // The range spans one step starting at the code's level. For the code 100 in
                    // the example it runs from 1.953125 to 1.97265625. If neither the digital nor
                    // the analog value is set, digitalVal is NaN and so are both bounds.
                    inputRangeHigh = refLowVal + (digitalVal+1) * quantStep;
                    inputRangeLow = digitalVal * quantStep + refLowVal;
                }
            }



            // A derived value is multiplied by the unit value to show it in the selected unit,
            // rounded to Calculator.decimalPlaces. This undoes the division done on entry.
            if (!digitalValuesSet && !Double.isNaN(digitalVal)) {
                digitalValuesField.getEditText().setText(ExpressionEvaluator.evaluateExpression(
                        // Field D * unit value
                        "(" + digitalVal + ") * (" + digitalValuesField.getUnitValue() + ")",
                        Calculator.decimalPlaces
                ));
            }

            // Written only when the analog value was computed from the digital code, never over a
            // value the user typed.
            if (!analogValuesSet && !Double.isNaN(analogValue)) {
                analogValuesField.getEditText().setText(ExpressionEvaluator.evaluateExpression(
                        // Field F * unit value
                        "(" + analogValue + ") * (" + analogValuesField.getUnitValue() + ")",
                        Calculator.decimalPlaces
                ));
            }

            // Derived-only fields are cleared whenever their value is unavailable. This keeps them
            // from showing a result based on inputs that have since been removed.
            if (!Double.isNaN(levelsCount)) {
                levelsCountField.getEditText().setText(ExpressionEvaluator.evaluateExpression(
                        // Field G * unit value
                        "(" + (levelsCount) + ") * (" + levelsCountField.getUnitValue() + ")",
                        Calculator.decimalPlaces
                ));
            } else {
                levelsCountField.getEditText().setText("");
            }

            if (!Double.isNaN(quantStep)) {
                levelsVoltageField.getEditText().setText(ExpressionEvaluator.evaluateExpression(
                        // Field H * unit value
                        "(" + (quantStep) + ") * (" + levelsVoltageField.getUnitValue() + ")",
                        Calculator.decimalPlaces
                ));
            } else {
                levelsVoltageField.getEditText().setText("");
            }

            // Shown as "low - high", each bound converted with the same unit value. The two bounds
            // come from the same branch, so in practice both are set or both are NaN.
            if (!Double.isNaN(inputRangeLow) || !Double.isNaN(inputRangeHigh)) {
                inputRangeField.getEditText().setText(
                        ExpressionEvaluator.evaluateExpression(
                                // Field I * unit value
                                "(" + (inputRangeLow) + ") * (" + inputRangeField.getUnitValue() + ")",
                                Calculator.decimalPlaces
                        )
                        + " - " + ExpressionEvaluator.evaluateExpression(
                                "(" + (inputRangeHigh) + ") * (" + inputRangeField.getUnitValue() + ")",
                                Calculator.decimalPlaces
                        )
                );
            } else {
                inputRangeField.getEditText().setText("");
            }

        } catch (IllegalArgumentException e) {

        }

    }

    /**
     * Style 1 is bold and 0 is normal (the Typeface.BOLD and Typeface.NORMAL values). User inputs
     * appear bold and derived or empty fields normal; the three derived-only fields are never
     * restyled here.
     */
    private void updateTypefaces() {
        resolutionField.getEditText().setTypeface(null, (resolutionSet ? 1 : 0));
        referenceLowField.getEditText().setTypeface(null, (referenceLowSet ? 1 : 0));
        referenceHighField.getEditText().setTypeface(null, (referenceHighSet ? 1 : 0));
        digitalValuesField.getEditText().setTypeface(null, (digitalValuesSet ? 1 : 0));
        analogValuesField.getEditText().setTypeface(null, (analogValuesSet ? 1 : 0));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
