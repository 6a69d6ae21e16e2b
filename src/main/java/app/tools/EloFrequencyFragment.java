/*
 * Converts between frequency, period, propagation speed and wavelength, and fills a ten-row table
 * in which row n shows n times the fundamental frequency and the fundamental period and wavelength
 * divided by n. Each of the five CalcFields is either an input typed by the user (its enabled flag
 * is true and it is shown in bold) or an output that recalculate overwrites. The inputWatcher
 * decides which fields count as inputs whenever the focused field changes, then calls recalculate.
 * recalculate converts the inputs to base units, solves for the outputs, writes them back in
 * display units and repaints the table. The unit spinners trigger the same recalculation and save
 * their selections as JSON under prefKey + "_units", which onCreateView reads back before building
 * the fields.
 */
package app.tools;

import android.content.Context;
import android.graphics.Typeface;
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

import org.json.JSONObject;

public class EloFrequencyFragment extends Fragment {

    private View rootView;
    /**
     * Prefix for this tool's stored settings; the unit selections are stored under this prefix
     * plus "_units".
     */
    private String prefKey = "elo_frequency";

    /**
     * Keys "A" to "F" name the fields in the saved-units JSON and are compared with the focused
     * view's tag; the harmonic field is built without a spinner and unit arrays.
     */
    private CalcField harmonicInput;
    private CalcField frequencyInput;
    private CalcField periodInput;
    private CalcField speedInput;
    private CalcField wavelengthInput;

    /**
     * True while the field holds a value the user typed. recalculate reads only enabled fields,
     * and it clears or overwrites disabled fields.
     */
    private boolean harmonicEnabled = false;
    private boolean frequencyEnabled = false;
    private boolean periodEnabled = false;
    private boolean speedEnabled = false;
    private boolean wavelengthEnabled = false;

    /**
     * Column titles of the table, kept equal to the label of the unit selected in the matching
     * spinner.
     */
    private TextView frequencyHeader;
    private TextView periodHeader;
    private TextView wavelengthHeader;

    /**
     * Table cells: RowN of each column holds the value for multiplier n, from 1 to 10.
     */
    private TextView frequencyRow1, periodRow1, wavelengthRow1;
    private TextView frequencyRow2, periodRow2, wavelengthRow2;
    private TextView frequencyRow3, periodRow3, wavelengthRow3;
    private TextView frequencyRow4, periodRow4, wavelengthRow4;
    private TextView frequencyRow5, periodRow5, wavelengthRow5;
    private TextView frequencyRow6, periodRow6, wavelengthRow6;
    private TextView frequencyRow7, periodRow7, wavelengthRow7;
    private TextView frequencyRow8, periodRow8, wavelengthRow8;
    private TextView frequencyRow9, periodRow9, wavelengthRow9;
    private TextView frequencyRow10, periodRow10, wavelengthRow10;

    /**
     * Values from the last table repaint in display units (lastScale is the raw multiplier),
     * compared against new values to skip repainting; 0 after a clear, so the next result always
     * repaints.
     */
    private double lastScale = 0;
    private double lastFrequency = 0;
    private double lastPeriod = 0;
    private double lastSpeed = 0;
    private double lastWavelength = 0;

    /**
     * Runs when any unit spinner changes. It may hide the keypad, then refreshes the headers,
     * recalculates in the new units and saves the selections.
     */
    public AdapterView.OnItemSelectedListener unitSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            //hide keypad if the focused input field is not a user input
            View focused = ((Calculator) rootView.getContext()).getCurrentFocus();
            // The focused view's tag is matched against the field keys. If the focused field is an
            // output, the keypad is hidden and focus moves to the title, so the user is not left
            // editing a computed value.
            if(focused instanceof EditText) {
                if(focused.getTag().toString().equals(harmonicInput .getKey()) ||
                    focused.getTag().toString().equals(frequencyInput.getKey()) ||
                    focused.getTag().toString().equals(periodInput   .getKey()) ||
                    focused.getTag().toString().equals(speedInput    .getKey()) ||
                    focused.getTag().toString().equals(wavelengthInput.getKey())
                ) {
                    // && binds tighter than ||, so each line pairs one field's key with that same
                    // field's flag.
                    if(focused.getTag().toString().equals(harmonicInput .getKey()) && !harmonicEnabled  ||
                        focused.getTag().toString().equals(frequencyInput.getKey()) && !frequencyEnabled  ||
                        focused.getTag().toString().equals(periodInput   .getKey()) && !periodEnabled  ||
                        focused.getTag().toString().equals(speedInput    .getKey()) && !speedEnabled ||
                        focused.getTag().toString().equals(wavelengthInput.getKey()) && !wavelengthEnabled) {
                        ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                        ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                    }
                }
            }

            //set column headers
            frequencyHeader.setText(frequencyInput.getUnitSpinner().getSelectedItem().toString());
            periodHeader.setText(periodInput.getUnitSpinner().getSelectedItem().toString());
            wavelengthHeader.setText(wavelengthInput.getUnitSpinner().getSelectedItem().toString());

            // Recalculating is required because the unit values divide the inputs and multiply the
            // outputs, so the displayed numbers change with the selection.
            recalculate();

            //save units
            String savedUnits = Calculator.storage.getString(prefKey + "_units");
            // A new object is rebuilt from all fields on every change, so it always holds the full
            // current set of selections rather than only the spinner that fired.
            JSONObject unit_obj = new JSONObject();
            // Only fields with a spinner are saved, so the harmonic field never adds an entry.
            if(harmonicInput.isNumber() && harmonicInput.hasUnits()) try {
                unit_obj.put(harmonicInput.getKey(), harmonicInput.getUnitSpinner().getSelectedItem().toString());
            } catch (Exception e) { /* continue */ }

            if(frequencyInput.isNumber() && frequencyInput.hasUnits()) try {
                unit_obj.put(frequencyInput.getKey(), frequencyInput.getUnitSpinner().getSelectedItem().toString());
            } catch (Exception e) { /* continue */ }

            if(periodInput.isNumber() && periodInput.hasUnits()) try {
                unit_obj.put(periodInput.getKey(), periodInput.getUnitSpinner().getSelectedItem().toString());
            } catch (Exception e) { /* continue */ }

            if(speedInput.isNumber() && speedInput.hasUnits()) try {
                unit_obj.put(speedInput.getKey(), speedInput.getUnitSpinner().getSelectedItem().toString());
            } catch (Exception e) { /* continue */ }

            if(wavelengthInput.isNumber() && wavelengthInput.hasUnits()) try {
                unit_obj.put(wavelengthInput.getKey(), wavelengthInput.getUnitSpinner().getSelectedItem().toString());
            } catch (Exception e) { /* continue */ }

            String newUnits = unit_obj.toString();
            // Storage is written only when the serialized JSON differs from the stored string,
            // which skips redundant writes when the selection did not change.
            if(!newUnits.equals(savedUnits)) Calculator.storage.putString(prefKey + "_units", newUnits);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Inflates the layout and builds the fields with their saved units. It wires the text, focus
     * and spinner listeners plus the clear and share buttons, then sets the table headers from the
     * spinners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_elo_frequency, container, false);
        KeypadController.hideKeypad();

        //get saved unit selections
        String savedUnitsStr = Calculator.storage.getString(prefKey + "_units");
        // An empty object is the fallback. An empty stored string is skipped, and any exception
        // while reading or parsing is caught, so savedUnits.optString then returns null for every
        // key.
        JSONObject savedUnits = new JSONObject();
        try {
            if(!savedUnitsStr.isEmpty()) savedUnits = new JSONObject(savedUnitsStr);
        } catch (Exception e) { /* continue with empty JSON */ }

        //set up text fields
        harmonicInput  = new CalcField("A", (EditText) rootView.findViewById(R.id.elo_frequency_harmonic ), new String[0]);
        // Each unit value is how many of that unit make one base unit. Input is divided by it and
        // output multiplied, e.g. 2 GHz gives 2 / 1E-9 = 2E9 Hz. Index 3 (Hz) is the default
        // unless key "B" holds a saved label.
        frequencyInput = new CalcField("B", (EditText) rootView.findViewById(R.id.elo_frequency_frequency), new String[0],
                (Spinner) rootView.findViewById(R.id.elo_frequency_frequency_unit),
                new String[] {"GHz",  "MHz",  "kHz",  "Hz",       "mHz",      "\u00B5Hz", "nHz",  "pHz" },
                new String[] {"1E-9", "1E-6", "1E-3", "1",        "1E3",      "1E6",      "1E9",  "1E12"},
                3, savedUnits.optString("B", null)
        );
        // Period defaults to index 0, seconds; 5 ms converts to 5 / 1E3 = 0.005 s.
        periodInput    = new CalcField("C", (EditText) rootView.findViewById(R.id.elo_frequency_period), new String[0],
                (Spinner) rootView.findViewById(R.id.elo_frequency_period_unit),
                new String[] {"s",    "ms",   "\u00B5s",  "ns",       "ps"        },
                new String[] {"1",    "1E3",   "1E6",     "1E9",      "1E12"      },
                0, savedUnits.optString("C", null)
        );
        // Speed uses the same power-of-ten steps as frequency, with m/s at index 3 as the default.
        speedInput    = new CalcField("D", (EditText) rootView.findViewById(R.id.elo_frequency_speed), new String[0],
                (Spinner) rootView.findViewById(R.id.elo_frequency_speed_unit),
                new String[] {"Gm/s",  "Mm/s",  "km/s",  "m/s",        "mm/s",      "\u00B5m/s",  "nm/s",  "pm/s" },
                new String[] {"1E-9",  "1E-6",  "1E-3",  "1",          "1E3",       "1E6",        "1E9",   "1E12" },
                3, savedUnits.optString("D", null)
        );
        // Wavelength is stored under key "F" and defaults to metres at index 3.
        wavelengthInput = new CalcField("F", (EditText) rootView.findViewById(R.id.elo_frequency_wavelength), new String[0],
                (Spinner) rootView.findViewById(R.id.elo_frequency_wavelength_unit),
                new String[] {"Gm",  "Mm",  "km",  "m",        "mm",      "\u00B5m",  "nm",  "pm" },
                new String[] {"1E-9",  "1E-6",  "1E-3",  "1",        "1E3",      "1E6",      "1E9",  "1E12"},
                3, savedUnits.optString("F", null)
        );

        //set up table headers
        frequencyHeader = (TextView) rootView.findViewById(R.id.elo_frequency_table_f);
        periodHeader    = (TextView) rootView.findViewById(R.id.elo_frequency_table_t);
        wavelengthHeader   = (TextView) rootView.findViewById(R.id.elo_frequency_table_w);

        //set up table row views
        frequencyRow1 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_1);
        frequencyRow2 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_2);
        frequencyRow3 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_3);
        frequencyRow4 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_4);
        frequencyRow5 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_5);
        frequencyRow6 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_6);
        frequencyRow7 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_7);
        frequencyRow8 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_8);
        frequencyRow9 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_9);
        frequencyRow10 = (TextView) rootView.findViewById(R.id.elo_frequency_table_f_10);

        periodRow1 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_1);
        periodRow2 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_2);
        periodRow3 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_3);
        periodRow4 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_4);
        periodRow5 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_5);
        periodRow6 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_6);
        periodRow7 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_7);
        periodRow8 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_8);
        periodRow9 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_9);
        periodRow10 = (TextView) rootView.findViewById(R.id.elo_frequency_table_t_10);

        wavelengthRow1 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_1);
        wavelengthRow2 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_2);
        wavelengthRow3 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_3);
        wavelengthRow4 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_4);
        wavelengthRow5 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_5);
        wavelengthRow6 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_6);
        wavelengthRow7 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_7);
        wavelengthRow8 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_8);
        wavelengthRow9 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_9);
        wavelengthRow10 = (TextView) rootView.findViewById(R.id.elo_frequency_table_w_10);

        //add text listeners to input fields
        harmonicInput .getEditText().addTextChangedListener(inputWatcher);
        frequencyInput.getEditText().addTextChangedListener(inputWatcher);
        periodInput   .getEditText().addTextChangedListener(inputWatcher);
        speedInput    .getEditText().addTextChangedListener(inputWatcher);
        wavelengthInput.getEditText().addTextChangedListener(inputWatcher);

        // The harmonic field gets the numpad focus listener, while the four physical quantities
        // get the math one.
        harmonicInput .getEditText().setOnFocusChangeListener(KeypadController.focusNumpadListener);
        frequencyInput.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        periodInput   .getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        speedInput    .getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        wavelengthInput.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        //listen for unit changes
        if(harmonicInput .hasUnits()) harmonicInput .getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        // Every spinner shares one listener, so any unit change recalculates all values and saves
        // every selection together.
        if(frequencyInput.hasUnits()) frequencyInput.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        if(periodInput   .hasUnits()) periodInput   .getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        if(speedInput    .hasUnits()) speedInput    .getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);
        if(wavelengthInput.hasUnits()) wavelengthInput.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);

        //clear all function
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
            // Each setText("") fires inputWatcher, but the flags are reset right after on each
            // line, so all five flags end up false whatever the watcher did.
            harmonicInput .getEditText().setText(""); harmonicEnabled  = false;
            frequencyInput.getEditText().setText(""); frequencyEnabled = false;
            periodInput   .getEditText().setText(""); periodEnabled    = false;
            speedInput    .getEditText().setText(""); speedEnabled     = false;
            wavelengthInput.getEditText().setText(""); wavelengthEnabled = false;

            // The table is blanked here directly, because recalculate is not run by this handler.
            frequencyRow1.setText("");
            frequencyRow2.setText("");
            frequencyRow3.setText("");
            frequencyRow4.setText("");
            frequencyRow5.setText("");
            frequencyRow6.setText("");
            frequencyRow7.setText("");
            frequencyRow8.setText("");
            frequencyRow9.setText("");
            frequencyRow10.setText("");

            periodRow1.setText("");
            periodRow2.setText("");
            periodRow3.setText("");
            periodRow4.setText("");
            periodRow5.setText("");
            periodRow6.setText("");
            periodRow7.setText("");
            periodRow8.setText("");
            periodRow9.setText("");
            periodRow10.setText("");

            wavelengthRow1.setText("");
            wavelengthRow2.setText("");
            wavelengthRow3.setText("");
            wavelengthRow4.setText("");
            wavelengthRow5.setText("");
            wavelengthRow6.setText("");
            wavelengthRow7.setText("");
            wavelengthRow8.setText("");
            wavelengthRow9.setText("");
            wavelengthRow10.setText("");

            // Zeroing the last values ensures the next calculation differs from them and repaints
            // the table.
            lastScale = lastFrequency = lastPeriod = lastSpeed = lastWavelength = 0;

            // With every flag now false, this turns all five fields back to the normal typeface.
            updateTypefaces();

            // The keypad is hidden and the title focused at once, then again after 200 ms,
            // together with clearing focus and hiding the system keyboard.
            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            new Handler().postDelayed(() -> {
                View current = ((Calculator) rootView.getContext()).getCurrentFocus();
                if (current != null) current.clearFocus();
                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The decor view's window token is passed because the soft keyboard may still
                // belong to a field that has just lost focus.
                imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                KeypadController.hideKeypad();
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        //set up share result
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        //initialize headers to saved unit choices
        frequencyHeader.setText(frequencyInput.getUnitSpinner().getSelectedItem().toString());
        periodHeader   .setText(periodInput   .getUnitSpinner().getSelectedItem().toString());
        wavelengthHeader  .setText(wavelengthInput  .getUnitSpinner().getSelectedItem().toString());

        return rootView;
    }

    /**
     * Decides from the edit just made which fields are inputs, then recalculates.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            //only run on change of focused field
            View focused = getActivity().getCurrentFocus();
            // The watcher acts only when the changed Editable has the same hash code as the
            // focused field's text. This keeps the setText calls that recalculate makes on output
            // fields from running this logic again.
            if(focused instanceof EditText && ((EditText) focused).getText().hashCode() == s.hashCode()) {
                //update which fields are enabled for editing
                if(harmonicInput.getValue().equals("") && frequencyInput.getValue().equals("") && periodInput.getValue().equals("") && speedInput.getValue().equals("") && wavelengthInput.getValue().equals("")) {
                    ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                    // When every field is empty, the clear button is hidden and no calculation
                    // runs; only the typefaces are refreshed.
                    updateTypefaces();
                } else {
                    ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);

                    // Any field that is now empty stops being an input, including one emptied by
                    // recalculate.
                    if(harmonicInput.getValue().equals("")) harmonicEnabled = false;
                    if(frequencyInput.getValue().equals("")) frequencyEnabled = false;
                    if(periodInput.getValue().equals(""))    periodEnabled = false;
                    if(speedInput.getValue().equals(""))     speedEnabled = false;
                    if(wavelengthInput.getValue().equals(""))   wavelengthEnabled = false;

                    // An emptied focused field gets no flag here; the lines above have already
                    // turned it into an output.
                    if(((EditText) focused).getText().length() == 0) {
                        //an emptied focused field stays an output
                    } else if(focused.getId() == harmonicInput.getEditText().getId()) {
                        // The harmonic multiplier is independent of the other four fields, so
                        // enabling it disables nothing.
                        harmonicEnabled = true;

                    } else if (focused.getId() == frequencyInput.getEditText().getId()) {
                        //frequency field focused
                        frequencyEnabled = true;
                        // Frequency and period determine each other (t = 1 / f), so only one may
                        // be an input. With speed already an input, wavelength becomes the output,
                        // e.g. f = 100 Hz and V = 340 m/s give w = 3.4 m.
                        periodEnabled = false;
                        if(speedEnabled) wavelengthEnabled = false;

                    } else if (focused.getId() == periodInput.getEditText().getId()) {
                        //period field focused
                        periodEnabled = true;
                        // Same as for frequency: typing a period disables frequency, and with
                        // speed given, wavelength becomes derived.
                        frequencyEnabled = false;
                        if(speedEnabled) wavelengthEnabled = false;

                    } else if (focused.getId() == speedInput.getEditText().getId()) {
                        //speed field focused
                        speedEnabled = true;
                        // At most two of {frequency or period, speed, wavelength} stay inputs. If
                        // frequency or period is set, the third quantity becomes the output; if
                        // neither is set, speed and wavelength together give frequency.
                        if(frequencyEnabled) periodEnabled = wavelengthEnabled = false;
                        else if(periodEnabled) wavelengthEnabled = false;

                    } else if (focused.getId() == wavelengthInput.getEditText().getId()) {
                        //wavelength field focused
                        wavelengthEnabled = true;
                        // Mirror of the speed branch, so the wavelength just typed replaces speed
                        // as an input when frequency or period is also set.
                        if(frequencyEnabled) periodEnabled = speedEnabled = false;
                        else if(periodEnabled) speedEnabled = false;
                    }

                    // Runs after the flags are final, so the solver sees a consistent set of
                    // inputs.
                    recalculate();
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * Reads the inputs, solves for the outputs, writes them back, then rebuilds the table for the
     * fundamental. Typefaces are reset first so bold marks only the current inputs.
     */
    private void recalculate() {
        updateTypefaces(); //reset fonts

        //====================== conversion and calculations ======================
        try {
            //convert all input expressions to doubles, disabled fields count as 0
            double scale = 0, frequency = 0, period = 0, speed = 0, wavelength = 0;

            //Harmonic
            if(!harmonicEnabled) {
                // A disabled field is blanked before solving; if it is derivable, the write-back
                // below refills it.
                harmonicInput .getEditText().setText("");
            } else {
                // The expression is evaluated at 16 places, then divided by the unit value in a
                // second evaluation to get base units, e.g. "1/4" with kHz selected gives 0.25 /
                // 1E-3 = 250 Hz.
                String scaleRaw = ExpressionEvaluator.evaluateExpression(harmonicInput .getValue(), 16);   scale = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + scaleRaw + ") / (" + harmonicInput .getUnitValue() + ")", 16));
            }

            //Frequency
            if(!frequencyEnabled) {
                frequencyInput.getEditText().setText("");
            } else {
                String fRaw = ExpressionEvaluator.evaluateExpression(frequencyInput.getValue(), 16); frequency = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + fRaw + ") / (" + frequencyInput.getUnitValue() + ")", 16));
            }

            //Period
            if(!periodEnabled) {
                periodInput   .getEditText().setText("");
            } else {
                String TRaw = ExpressionEvaluator.evaluateExpression(periodInput .getValue(), 16); period = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + TRaw + ") / (" + periodInput.getUnitValue() + ")", 16));
            }

            //Speed
            if(!speedEnabled) {
                speedInput   .getEditText().setText("");
            } else {
                String SRaw = ExpressionEvaluator.evaluateExpression(speedInput.getValue(), 16); speed = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + SRaw + ") / (" + speedInput.getUnitValue() + ")", 16));
            }

            //Wavelength
            if(!wavelengthEnabled) {
                wavelengthInput   .getEditText().setText("");
            } else {
                String WRaw = ExpressionEvaluator.evaluateExpression(wavelengthInput.getValue(), 16); wavelength = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + WRaw + ") / (" + wavelengthInput.getUnitValue() + ")", 16));
            }

            //values to use for calculations
            double s = scale;
            double f = frequency;
            double t = period;
            double V = speed;
            double w = wavelength;

            // With no harmonic entered, the multiplier is 1, so the table's first row equals the
            // values entered.
            if(!harmonicEnabled) s = 1;

            // Frequency or period is solved first and the other follows as its reciprocal. Then
            // the missing value of speed or wavelength comes from V = f * w. For example, T = 0.02
            // s with w = 5 m gives f = 50 Hz and V = 250 m/s.
            if(frequencyEnabled) {
                t = 1 / f;
                if(speedEnabled) {
                    w = V / f;
                } else if (wavelengthEnabled) {
                    V = f * w;
                }
            } else if (periodEnabled) {
                f = 1 / t;
                if(speedEnabled) {
                    w = V / f;
                } else if (wavelengthEnabled) {
                    V = f * w;
                }
            } else {
                // Without frequency or period, both speed and wavelength are needed: V = 300 m/s
                // with w = 2 m gives f = 150 Hz and t ≈ 0.00667 s.
                if (speedEnabled && wavelengthEnabled) {
                    f = V / w;
                    t = 1 / f;
                }
            }

            //update input fields
            if(!harmonicEnabled && s != 0) harmonicInput .getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + s + ") * (" + harmonicInput .getUnitValue() + ")", Calculator.decimalPlaces));
            // Outputs are converted back to display units by multiplying by the unit value and
            // rounded to Calculator.decimalPlaces. A value still at 0 could not be derived, so its
            // field is left blank (this also applies to the harmonic line above).
            if(!frequencyEnabled && f != 0) frequencyInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + f + ") * (" + frequencyInput.getUnitValue() + ")", Calculator.decimalPlaces));
            if(!periodEnabled && t != 0)    periodInput   .getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + t + ") * (" + periodInput   .getUnitValue() + ")", Calculator.decimalPlaces));
            if(!speedEnabled && V != 0)     speedInput    .getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + V + ") * (" + speedInput    .getUnitValue() + ")", Calculator.decimalPlaces));
            if(!wavelengthEnabled && w != 0)   wavelengthInput  .getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + w + ") * (" + wavelengthInput  .getUnitValue() + ")", Calculator.decimalPlaces));

            //====================== update table ======================
            if(frequencyEnabled) {
                // The entered frequency is taken as multiplier s of the fundamental, so f / s is
                // row 1. For example, 300 Hz with s = 3 gives 100 Hz and t = 0.01 s, and V = 340
                // m/s gives w = 3.4 m.
                f = f / s;
                t = 1 / f;
                if(speedEnabled) {
                    w = V / f;
                } else if (wavelengthEnabled) {
                    w = w * s;
                    V = f * w;
                }
            } else if (periodEnabled) {
                // For a period input, the fundamental period is t * s and its frequency follows.
                // An entered wavelength is likewise scaled by s before speed is recomputed.
                t = t * s;
                f = 1 / t;
                if(speedEnabled) {
                    w = V / f;
                } else if (wavelengthEnabled) {
                    w = w * s;
                    V = f * w;
                }
            } else {
                // An entered wavelength is scaled up to the fundamental before frequency and
                // period are derived from it.
                if (speedEnabled && wavelengthEnabled) {
                    w = w * s;
                    f = V / w;
                    t = 1 / f;
                }
            }

            //only update table if values changed
            if(frequencyEnabled || f != 0) if(lastScale != s || lastFrequency != f * Double.parseDouble(frequencyInput .getUnitValue())) {
                // Row n shows n times the fundamental, e.g. 100 Hz gives 100, 200 … 1000. Each
                // value is rounded to Calculator.decimalPlaces and passed through
                // normalizeTinyExponent.
                frequencyRow1.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 1.0  * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
                frequencyRow2.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 2.0  * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
                frequencyRow3.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 3.0  * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
                frequencyRow4.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 4.0  * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
                frequencyRow5.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 5.0  * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
                frequencyRow6.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 6.0  * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
                frequencyRow7.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 7.0  * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
                frequencyRow8.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 8.0  * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
                frequencyRow9.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 9.0  * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
                frequencyRow10.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(f * 10.0 * Double.parseDouble(frequencyInput.getUnitValue())), Calculator.decimalPlaces)));
            }

            // Period rows use the same gate as the frequency rows, with the period and its unit.
            if(periodEnabled || t != 0) if(lastScale != s || lastPeriod != t * Double.parseDouble(periodInput   .getUnitValue())) {
                // Row n shows the fundamental period divided by n, e.g. 0.01 s gives 0.01, 0.005,
                // 0.00333 and so on.
                periodRow1.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 1.0  * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
                periodRow2.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 2.0  * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
                periodRow3.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 3.0  * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
                periodRow4.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 4.0  * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
                periodRow5.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 5.0  * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
                periodRow6.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 6.0  * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
                periodRow7.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 7.0  * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
                periodRow8.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 8.0  * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
                periodRow9.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 9.0  * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
                periodRow10.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(t / 10.0 * Double.parseDouble(periodInput.getUnitValue())), Calculator.decimalPlaces)));
            }

            // Wavelength rows use the same gate as the frequency rows, with the wavelength and its
            // unit.
            if(wavelengthEnabled || w != 0) if(lastScale != s || lastWavelength != w * Double.parseDouble(wavelengthInput   .getUnitValue())) {
                // Row n shows the fundamental wavelength divided by n, e.g. 3.4 m gives 3.4, 1.7,
                // 1.133 and so on.
                wavelengthRow1.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 1.0  * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
                wavelengthRow2.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 2.0  * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
                wavelengthRow3.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 3.0  * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
                wavelengthRow4.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 4.0  * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
                wavelengthRow5.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 5.0  * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
                wavelengthRow6.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 6.0  * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
                wavelengthRow7.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 7.0  * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
                wavelengthRow8.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 8.0  * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
                wavelengthRow9.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 9.0  * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
                wavelengthRow10.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.roundToPlaces(Double.toString(w / 10.0 * Double.parseDouble(wavelengthInput.getUnitValue())), Calculator.decimalPlaces)));
            }

            // The values are stored in the same display-unit form the gates above compare against.
            lastScale = s;
            lastFrequency = f * Double.parseDouble(frequencyInput .getUnitValue());
            lastPeriod    = t * Double.parseDouble(periodInput   .getUnitValue());
            lastSpeed     = V * Double.parseDouble(speedInput    .getUnitValue());
            lastWavelength   = w * Double.parseDouble(wavelengthInput  .getUnitValue());

            //clear table if required
            if(frequencyInput.getValue().equals("")) {
                // A column whose field is empty is blanked even if it was just written, so the
                // table never shows a quantity missing from the fields.
                frequencyRow1.setText("");
                frequencyRow2.setText("");
                frequencyRow3.setText("");
                frequencyRow4.setText("");
                frequencyRow5.setText("");
                frequencyRow6.setText("");
                frequencyRow7.setText("");
                frequencyRow8.setText("");
                frequencyRow9.setText("");
                frequencyRow10.setText("");
            }

            if(periodInput.getValue().equals("")) {
                periodRow1.setText("");
                periodRow2.setText("");
                periodRow3.setText("");
                periodRow4.setText("");
                periodRow5.setText("");
                periodRow6.setText("");
                periodRow7.setText("");
                periodRow8.setText("");
                periodRow9.setText("");
                periodRow10.setText("");

            }
            if(wavelengthInput.getValue().equals("")) {
                wavelengthRow1.setText("");
                wavelengthRow2.setText("");
                wavelengthRow3.setText("");
                wavelengthRow4.setText("");
                wavelengthRow5.setText("");
                wavelengthRow6.setText("");
                wavelengthRow7.setText("");
                wavelengthRow8.setText("");
                wavelengthRow9.setText("");
                wavelengthRow10.setText("");
            }
        } catch (IllegalArgumentException ignored) {
            //No calculation required, or calculation not possible with current inputs

            //clear any disabled fields to prevent problems
            if(!harmonicEnabled) harmonicInput .getEditText().setText("");
            // Double.parseDouble's NumberFormatException is an IllegalArgumentException, so a
            // field that does not evaluate to a number ends up here. Blanking the outputs keeps
            // stale results from remaining next to the new inputs.
            if(!frequencyEnabled) frequencyInput.getEditText().setText("");
            if(!periodEnabled) periodInput   .getEditText().setText("");
            if(!speedEnabled) speedInput    .getEditText().setText("");
            if(!wavelengthEnabled) wavelengthInput   .getEditText().setText("");
        }
        //====================== conversion and calculations ======================
    }

    /**
     * Inputs are shown in bold and outputs in normal weight; this must be called after any flag
     * change for the display to match.
     */
    private void updateTypefaces() {
        harmonicInput .getEditText().setTypeface(null, harmonicEnabled ? Typeface.BOLD : Typeface.NORMAL);
        frequencyInput.getEditText().setTypeface(null, frequencyEnabled ? Typeface.BOLD : Typeface.NORMAL);
        periodInput   .getEditText().setTypeface(null, periodEnabled ? Typeface.BOLD : Typeface.NORMAL);
        speedInput    .getEditText().setTypeface(null, speedEnabled ? Typeface.BOLD : Typeface.NORMAL);
        wavelengthInput   .getEditText().setTypeface(null, wavelengthEnabled ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Builds a plain-text summary and passes it to the activity's shareText. Any exception shows a
     * short "Error!" toast instead.
     */
    private void shareResult() {
        try {
            ArrayList<String> values = new ArrayList<>();
            // The first line is the tool title in upper case, followed by an empty line as a
            // separator.
            values.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            values.add("");

            String harmonic  = ((EditText) rootView.findViewById(R.id.elo_frequency_harmonic))       .getText().toString();
            String frequency = ((EditText) rootView.findViewById(R.id.elo_frequency_frequency))      .getText().toString();
            String period   = ((EditText) rootView.findViewById(R.id.elo_frequency_period))          .getText().toString();
            String speed = ((EditText) rootView.findViewById(R.id.elo_frequency_speed))          .getText().toString();
            String wavelength = ((EditText) rootView.findViewById(R.id.elo_frequency_wavelength))   .getText().toString();

            // Each quantity is written as "label = value unit". An empty value gets no unit, and
            // the unitless harmonic gets " #".
            values.add(getResources().getString(R.string._elo_harmonic)  + " = " + harmonic  + (harmonic.equals("") ? "" : " #"));
            values.add(getResources().getString(R.string._elo_frequency) + " = " + frequency + (frequency.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_frequency_frequency_unit)).getSelectedItem().toString()));
            values.add(getResources().getString(R.string._elo_period)    + " = " + period    + (period.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_frequency_period_unit))  .getSelectedItem().toString()));
            values.add(getResources().getString(R.string._elo_speed)     + " = " + speed     + (speed.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_frequency_speed_unit))   .getSelectedItem().toString()));
            values.add(getResources().getString(R.string._elo_wavelength) + " = " + wavelength + (wavelength.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_frequency_wavelength_unit)) .getSelectedItem().toString()));

            // Every line, the last included, is ended with a newline.
            StringBuilder sb = new StringBuilder();
            for(String s : values) {
                sb.append(s);
                sb.append("\n");
            }
            ((Calculator) getActivity()).shareText(sb.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These lifecycle overrides only call the superclass, so all state lives in the fields set up
     * by onCreateView.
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
    public void onDestroyView() {
        super.onDestroyView();
    }
}
