/*
 * Backs a 555 timer calculator screen with a monostable mode (T = 1.1·R1·C1) and an astable mode
 * that links R1, R2, C1, frequency and duty cycle. Six CalcField wrappers pair each input with its
 * unit spinner, and six boolean flags record which values the user typed; every other visible
 * value is derived. Each edit in the focused field goes through the text watcher, which updates
 * those flags and then calls updateValues. updateValues parses the entered values into base units,
 * solves for the rest and writes them back. Unit changes, mode changes and the clear button feed
 * the same recalculation, and unit choices are stored as a JSON string.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listeners and helpers all dereference the CalcField wrappers, the layout rows and rootView,
 * which are assigned in onCreateView, so no handler here can run before that method has finished.
 */
public class Timer555Fragment extends Fragment {
    /**
     * Built in onCreateView. Each wrapper holds an EditText, and all but dutyField also get a unit
     * spinner with unit labels and matching divisor strings.
     */
    private CalcField resistorR1Field;
    private CalcField resistorR2Field;
    private CalcField capacitorC1Field;
    private CalcField timeField;
    private CalcField frequencyField;
    private CalcField dutyField;
    
    /**
     * Image, rows and description that the mode spinner swaps between the monostable layout (R1,
     * C1, T) and the astable layout (R1, R2, C1, f, duty).
     */
    private ImageView modeImage;
    private Spinner modeSpinner;
    private LinearLayout layoutR2;
    private LinearLayout layoutT;
    private LinearLayout layoutF;
    private LinearLayout layoutDuty;
    private TextView descriptionView;

    /**
     * Its context is cast to Calculator throughout, so the fragment only works when hosted by that
     * activity.
     */
    private View rootView;

    /**
     * Joined with "_units" to form the single storage key under which the chosen units of every
     * field are kept as one JSON object.
     */
    private String settingsKeyPrefix = "elo_555timer"; // Key prefix for the settings keys of this fragment
    
    // Which values the user entered (the others are calculated)
    private boolean r1Filled = false;
    /**
     * A true flag marks a value as entered and shows it in bold. A false flag makes updateValues
     * blank that field and refill it only when a positive result can be computed.
     */
    private boolean r2Filled = false;
    private boolean c1Filled = false;
    private boolean tFilled = false;
    private boolean fFilled = false;
    private boolean dutyFilled = false;
    /**
     * Set from the mode spinner's position; any value other than 0 or 1 skips both calculation
     * branches in updateValues.
     */
    private int mode = 0; // 0=Monostable, 1=Astable
    
    /**
     * Single watcher shared by all six EditTexts. It decides which values count as entered after
     * each keystroke, then recalculates.
     */
    private TextWatcher fieldTextWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }
        @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
        @Override public void afterTextChanged(Editable editable) {
            // Check if the `editable` object belongs to the focused element - if not, return
            View focusedElement = getActivity().getCurrentFocus();
            // updateValues writes computed text into the other fields, which fires this watcher
            // again for them. Comparing hash codes with the focused field's text makes those
            // writes return here, so only the user's own edits change the flags and no recursion
            // builds up.
            if (!((focusedElement instanceof EditText) && (((EditText) focusedElement).getText().hashCode() == editable.hashCode()))) return;
            
            // If all fields are empty, hide the tool's clear button and refresh the typefaces
            if (resistorR1Field.getValue().equals("") && resistorR2Field.getValue().equals("") && capacitorC1Field.getValue().equals("") && timeField.getValue().equals("") && frequencyField.getValue().equals("") && dutyField.getValue().equals("")) {
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                // With every field empty, this returns before the flag resets below and without
                // running updateValues, so only the typefaces are refreshed.
                updateTypefaces();
                return;
            }
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
            
            // Fix inconsistencies if field values are deleted
            if (resistorR1Field.getValue().equals("")) r1Filled = false;
            // A field the user has emptied stops counting as entered, so it becomes a slot for a
            // computed value again.
            if (resistorR2Field.getValue().equals("")) r2Filled = false;
            if (capacitorC1Field.getValue().equals("")) c1Filled = false;
            if (timeField.getValue().equals("")) tFilled = false;
            if (frequencyField.getValue().equals("")) fFilled = false;
            if (dutyField.getValue().equals("")) dutyFilled = false;
            
            // Mode 0: Monostable
            if (mode == 0) {
                // One equation ties the three values, so two entries decide the third. Example: R1
                // and C1 are entered, then the user types in T; T becomes entered and C1 is
                // demoted to computed because R1 is already set.
                if (focusedElement.getId() == resistorR1Field.getEditText().getId()) {
                    r1Filled = true;
                    if (c1Filled) tFilled = false;
                } else if (focusedElement.getId() == capacitorC1Field.getEditText().getId()) {
                    c1Filled = true;
                    if (r1Filled) tFilled = false;
                } else if (focusedElement.getId() == timeField.getEditText().getId()) {
                    tFilled = true;
                    if (r1Filled) c1Filled = false;
                }
            }
            
            // Mode 1: Astable
            else if (mode == 1) {
                // Astable has two relations over five values, so three entries decide the rest.
                // Typing a resistor while the other resistor is entered demotes duty, and also f
                // when C1 is entered, making R1, R2 and C1 the inputs.
                if (focusedElement.getId() == resistorR1Field.getEditText().getId()) {
                    r1Filled = true;
                    if (r2Filled) {
                        dutyFilled = false;
                        if (c1Filled) fFilled = false;
                    } else if (c1Filled && fFilled) {
                        dutyFilled = false;
                    }
                } 
                else if (focusedElement.getId() == resistorR2Field.getEditText().getId()) {
                    r2Filled = true;
                    if (r1Filled) {
                        dutyFilled = false;
                        if (c1Filled) fFilled = false;
                    } else if (fFilled && c1Filled) {
                        dutyFilled = false;
                    }
                }
                else if (focusedElement.getId() == capacitorC1Field.getEditText().getId()) {
                    // C1 with both resistors makes f and duty computed. C1 with R1 and f, or with
                    // R2 and f, leaves only duty to be derived.
                    c1Filled = true;
                    if (r1Filled) {
                        if (r2Filled) { fFilled = false; dutyFilled = false; }
                        else if (fFilled) { dutyFilled = false; }
                    } else if (r2Filled && fFilled) {
                        dutyFilled = false;
                    }
                }
                else if (focusedElement.getId() == frequencyField.getEditText().getId()) {
                    // Mirrors the C1 branch: f with both resistors turns C1 and duty into computed
                    // values.
                    fFilled = true;
                    if (r1Filled) {
                        if (r2Filled) { c1Filled = false; dutyFilled = false; }
                        else if (c1Filled) { dutyFilled = false; }
                    } else if (r2Filled && c1Filled) {
                         dutyFilled = false;
                    }
                }
                else if (focusedElement.getId() == dutyField.getEditText().getId()) {
                    // Entering duty with f and R2 makes R1 and C1 computed. With f and C1 instead,
                    // only R1 is demoted, so updateValues solves R2 and then R1.
                    dutyFilled = true;
                    if (fFilled) {
                        if (r2Filled) { r1Filled = false; c1Filled = false; }
                        else if (c1Filled) { r1Filled = false; }
                    }
                }
            }
            
            // Runs after the flags are settled. It also blanks every field whose flag is now false
            // before refilling what it can solve.
            updateValues();
            
        }
    };

    /**
     * Listens on every unit spinner. It recalculates so computed fields appear in the new unit,
     * then stores the current unit choices.
     */
    public AdapterView.OnItemSelectedListener unitItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Hide the keypad if we don't need it anymore
            View focusedElement = ((Calculator) rootView.getContext()).getCurrentFocus();
            // Changing the unit of a computed field leaves nothing to type, so the keypad is
            // hidden and focus moves to the title. A field the user entered keeps the keypad.
            if (focusedElement instanceof EditText &&
            (
            (focusedElement.getTag().toString().equals(resistorR1Field.getKey()) && !r1Filled) ||
            (focusedElement.getTag().toString().equals(resistorR2Field.getKey()) && !r2Filled) ||
            (focusedElement.getTag().toString().equals(capacitorC1Field.getKey()) && !c1Filled) ||
            (focusedElement.getTag().toString().equals(timeField.getKey()) && !tFilled) ||
            (focusedElement.getTag().toString().equals(frequencyField.getKey()) && !fFilled) ||
            (focusedElement.getTag().toString().equals(dutyField.getKey()) && !dutyFilled)
            )) {
                ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }
            // Recalculate with the new units
            updateValues();
            // Save units in the preferences
            String existingUnitsJSONstring = Calculator.storage.getString(settingsKeyPrefix + "_units");
            // Built fresh from the spinners, not merged with the stored JSON, keyed by each
            // field's key such as "A" for R1.
            JSONObject unitsJSON = new JSONObject();
            if (resistorR1Field.isNumber() && resistorR1Field.hasUnits()) {
                try {
                    unitsJSON.put(resistorR1Field.getKey(), resistorR1Field.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {}
            }
            if (resistorR2Field.isNumber() && resistorR2Field.hasUnits()) {
                try {
                    unitsJSON.put(resistorR2Field.getKey(), resistorR2Field.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {}
            }
            if (capacitorC1Field.isNumber() && capacitorC1Field.hasUnits()) {
                 try {
                    unitsJSON.put(capacitorC1Field.getKey(), capacitorC1Field.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {}
            }
            if (timeField.isNumber() && timeField.hasUnits()) {
                try {
                    unitsJSON.put(timeField.getKey(), timeField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {}
            }
            if (frequencyField.isNumber() && frequencyField.hasUnits()) {
                try {
                    unitsJSON.put(frequencyField.getKey(), frequencyField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {}
            }
            if (dutyField.isNumber() && dutyField.hasUnits()) {
                try {
                    unitsJSON.put(dutyField.getKey(), dutyField.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception e) {}
            }
            // Only save units if they changed
            String newUnitsJSONstring = unitsJSON.toString();
            // String comparison avoids a storage write when the same units are reselected.
            if (!newUnitsJSONstring.equals(existingUnitsJSONstring)) {
                Calculator.storage.putString(settingsKeyPrefix + "_units", newUnitsJSONstring);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };
    
    @Override public void onPause() { super.onPause();
    }
    @Override public void onViewCreated(View view, Bundle savedInstanceState) { super.onViewCreated(view, savedInstanceState);
    }
    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout and builds the field wrappers with their stored units. It then attaches
     * the watcher, the keypad focus listener and the unit listener to each field, wires the mode
     * spinner, the clear icon and the share button, and returns the view.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_elo_555timer, container, false);
        KeypadController.hideKeypad();

        // Load units from the preferences
        String existingUnitsJSONstring = Calculator.storage.getString(settingsKeyPrefix + "_units");
        JSONObject existingUnitsJSON = new JSONObject();
        try {
            // An empty or unparsable stored string leaves an empty object, so every optString
            // lookup below falls back to null.
            if (!existingUnitsJSONstring.isEmpty()) existingUnitsJSON = new JSONObject(existingUnitsJSONstring);
        } catch (Exception e) {}

        String[] basicUnits = new String[]{"G\u03A9", "M\u03A9", "k\u03A9", "\u03A9", "m\u03A9", "\u00B5\u03A9", "n\u03A9", "p\u03A9"};
        // Divisors, not multipliers: an entry is divided by the string at the same index to reach
        // base units. For example, 4.7 in kΩ becomes 4.7 / 1E-3 = 4700 Ω.
        String[] basicUnitsValues = new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"};
        String[] capacitanceUnits = new String[]{"GF", "MF", "kF", "F", "mF", "\u00B5F", "nF", "pF"};
        String[] timeUnits = new String[]{"s", "ms", "\u00B5s", "ns", "ps"};
        // For time the divisor grows toward smaller units: 10 ms gives 10 / 1E3 = 0.01 s.
        String[] timeUnitsValues = new String[]{"1", "1E3", "1E6", "1E9", "1E12"};
        String[] frequencyUnits = new String[]{"GHz", "MHz", "kHz", "Hz", "mHz", "\u00B5Hz", "nHz", "pHz"};

        // The single-letter key identifies this field in the stored units JSON and is compared
        // with the focused view's tag in the unit listener.
        resistorR1Field = new CalcField(
            "A", (EditText) rootView.findViewById(R.id.elo_555timer_R1), new String[]{},
            (Spinner) rootView.findViewById(R.id.elo_555timer_R1_unit), basicUnits, basicUnitsValues,
            3, existingUnitsJSON.optString("A", null));
            
        resistorR2Field = new CalcField(
            "B", (EditText) rootView.findViewById(R.id.elo_555timer_R2), new String[]{},
            (Spinner) rootView.findViewById(R.id.elo_555timer_R2_unit), basicUnits, basicUnitsValues,
            3, existingUnitsJSON.optString("B", null));

        capacitorC1Field = new CalcField(
            "C", (EditText) rootView.findViewById(R.id.elo_555timer_C1), new String[]{},
            (Spinner) rootView.findViewById(R.id.elo_555timer_C1_unit), capacitanceUnits,
            new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
            5, existingUnitsJSON.optString("C", null));
            
        timeField = new CalcField(
            "D", (EditText) rootView.findViewById(R.id.elo_555timer_T), new String[]{},
            (Spinner) rootView.findViewById(R.id.elo_555timer_T_unit), timeUnits, timeUnitsValues,
            0, existingUnitsJSON.optString("D", null));

        frequencyField = new CalcField(
            "F", (EditText) rootView.findViewById(R.id.elo_555timer_f), new String[]{},
            (Spinner) rootView.findViewById(R.id.elo_555timer_f_unit), frequencyUnits, basicUnitsValues,
            3, existingUnitsJSON.optString("F", null));

        // Built with no spinner, so the hasUnits checks below skip it and the unit listener never
        // stores a unit for it.
        dutyField = new CalcField(
            "G", (EditText) rootView.findViewById(R.id.elo_555timer_Duty), new String[]{});
            
        modeSpinner = (Spinner) rootView.findViewById(R.id.elo_555timer_spinner);
        modeImage = (ImageView) rootView.findViewById(R.id.elo_555timer_img);
        layoutR2 = (LinearLayout) rootView.findViewById(R.id.elo_555timer_line_R2);
        layoutT = (LinearLayout) rootView.findViewById(R.id.elo_555timer_line_T);
        layoutF = (LinearLayout) rootView.findViewById(R.id.elo_555timer_line_f);
        layoutDuty = (LinearLayout) rootView.findViewById(R.id.elo_555timer_line_Duty);
        descriptionView = (TextView) rootView.findViewById(R.id.elo_555timer_description);

        // Set the tool's default values TextWatchers
        resistorR1Field.getEditText().addTextChangedListener(fieldTextWatcher);
        resistorR2Field.getEditText().addTextChangedListener(fieldTextWatcher);
        capacitorC1Field.getEditText().addTextChangedListener(fieldTextWatcher);
        timeField.getEditText().addTextChangedListener(fieldTextWatcher);
        frequencyField.getEditText().addTextChangedListener(fieldTextWatcher);
        dutyField.getEditText().addTextChangedListener(fieldTextWatcher);
        
        // Set the tool's default values focusChangeListeners
        resistorR1Field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        resistorR2Field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        capacitorC1Field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        timeField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        frequencyField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        dutyField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        
        // Set the tool's default values unitItemSelectedListeners
        if (resistorR1Field.hasUnits()) resistorR1Field.getUnitSpinner().setOnItemSelectedListener(unitItemSelectedListener);
        if (resistorR2Field.hasUnits()) resistorR2Field.getUnitSpinner().setOnItemSelectedListener(unitItemSelectedListener);
        if (capacitorC1Field.hasUnits()) capacitorC1Field.getUnitSpinner().setOnItemSelectedListener(unitItemSelectedListener);
        if (timeField.hasUnits()) timeField.getUnitSpinner().setOnItemSelectedListener(unitItemSelectedListener);
        if (frequencyField.hasUnits()) frequencyField.getUnitSpinner().setOnItemSelectedListener(unitItemSelectedListener);
        if (dutyField.hasUnits()) dutyField.getUnitSpinner().setOnItemSelectedListener(unitItemSelectedListener);
        
        // Switching mode changes only visibility and the description. The entered flags are kept,
        // so values typed in the other mode still count if their rows show again.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mode = modeSpinner.getSelectedItemPosition();
                if (mode == 0) { // Monostable
                    modeImage.setImageResource(R.drawable.img_elo_555timer_monostable);
                    layoutR2.setVisibility(View.GONE);
                    layoutT.setVisibility(View.VISIBLE);
                    layoutF.setVisibility(View.GONE);
                    layoutDuty.setVisibility(View.GONE);
                    descriptionView.setText(getResources().getString(R.string._elo_555timer_description_monostable));
                } else if (mode == 1) { // Astable
                    modeImage.setImageResource(R.drawable.img_elo_555timer_astable);
                    layoutR2.setVisibility(View.VISIBLE);
                    layoutT.setVisibility(View.GONE);
                    layoutF.setVisibility(View.VISIBLE);
                    layoutDuty.setVisibility(View.VISIBLE);
                    descriptionView.setText(getResources().getString(R.string._elo_555timer_description_astable));
                }
                KeypadController.hideKeypad();
                // Recalculates right away so the newly visible fields are filled from whatever is
                // already entered.
                updateValues();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        // The listener goes on the activity's navbar icon, so each new view of this fragment
        // replaces any listener set before.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            // Reset logic states
            resistorR1Field.getEditText().setText(""); r1Filled = false;
            resistorR2Field.getEditText().setText(""); r2Filled = false;
            capacitorC1Field.getEditText().setText(""); c1Filled = false;
            timeField.getEditText().setText(""); tFilled = false;
            frequencyField.getEditText().setText(""); fFilled = false;
            dutyField.getEditText().setText(""); dutyFilled = false;
            
            // Update typeface
            updateTypefaces();

            // Hide keypad and clear focus
            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            // Runs about 200 ms later on the thread that created the Handler, here the UI thread
            // handling the click, so focus or the soft keyboard that come back after the immediate
            // calls are cleared.
            new Handler().postDelayed(() -> {
                // Remove focus and hide keyboard (again, just in case)
                View currentlyFocusedElement = ((Calculator) rootView.getContext()).getCurrentFocus();
                if (currentlyFocusedElement != null) currentlyFocusedElement.clearFocus();
                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                KeypadController.hideKeypad();
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());

        return rootView;
    }
    @Override public void onDestroyView() { super.onDestroyView();
    }
    
    /**
     * Reads the entered fields, solves the active mode's equations in base units, and writes
     * results back in each field's selected unit. Only fields whose flag is false are overwritten.
     */
    private void updateValues() {
        updateTypefaces();

        try {
            // Each entered field is evaluated as an expression, then divided by its unit divisor.
            // Unfilled fields are blanked first, so computed text from an earlier pass is never
            // parsed as input.
            double r1 = 0, r2 = 0, c1 = 0, t = 0, f = 0, duty = 0; // Base values in Ohms, Farads, seconds, Hz, %
            
            // Parse inputs based on filled status
            if (!r1Filled) resistorR1Field.getEditText().setText("");
            else r1 = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistorR1Field.getValue(), 16) + ") / (" + resistorR1Field.getUnitValue() + ")", 16));
            
            if (!r2Filled) resistorR2Field.getEditText().setText("");
            else r2 = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistorR2Field.getValue(), 16) + ") / (" + resistorR2Field.getUnitValue() + ")", 16));
            
            if (!c1Filled) capacitorC1Field.getEditText().setText("");
            else c1 = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(capacitorC1Field.getValue(), 16) + ") / (" + capacitorC1Field.getUnitValue() + ")", 16));

            if (!tFilled) timeField.getEditText().setText("");
            else t = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(timeField.getValue(), 16) + ") / (" + timeField.getUnitValue() + ")", 16));
            
            if (!fFilled) frequencyField.getEditText().setText("");
            else f = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(frequencyField.getValue(), 16) + ") / (" + frequencyField.getUnitValue() + ")", 16));
            
            if (!dutyFilled) dutyField.getEditText().setText("");
            else duty = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(dutyField.getValue(), 16) + ") / (" + dutyField.getUnitValue() + ")", 16));

            // --- Calculation Logic ---
            if (mode == 0) { // Monostable: T = 1.1 * R1 * C1
                // Example: R1 = 10 kΩ gives 10 / 1E-3 = 10000 Ω; C1 = 100 µF gives 100 / 1E6 =
                // 1E-4 F; T = 1.1 · 10000 · 1E-4 = 1.1 s, shown in ms as 1.1 · 1E3 = 1100.
                if (r1Filled && c1Filled) {
                    t = 1.1 * r1 * c1;
                } else if (r1Filled && tFilled) {
                    c1 = t / 1.1 / r1;
                } else if (c1Filled && tFilled) {
                    r1 = t / 1.1 / c1;
                }

                // Results are written only when all three are positive. A zero or negative entry,
                // or too few entries, blanks every computed field in this mode.
                if (r1 > 0 && c1 > 0 && t > 0) {
                    if (!r1Filled) resistorR1Field.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + r1 + ") * (" + resistorR1Field.getUnitValue() + ")", Calculator.decimalPlaces));
                    if (!c1Filled) capacitorC1Field.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + c1 + ") * (" + capacitorC1Field.getUnitValue() + ")", Calculator.decimalPlaces));
                    if (!tFilled) timeField.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + t + ") * (" + timeField.getUnitValue() + ")", Calculator.decimalPlaces));
                } else {
                    if (!r1Filled) resistorR1Field.getEditText().setText("");
                    if (!c1Filled) capacitorC1Field.getEditText().setText("");
                    if (!tFilled) timeField.getEditText().setText("");
                }
            } else if (mode == 1) { // Astable
                // f = 1 / (Ln(2) * C1 * (R1 + 2*R2))
                // Duty = (R1 + R2) / (R1 + 2*R2) * 100%
                final double LN2 = Math.log(2.0);
                
                // Case 1: R1 Missing
                if (!r1Filled) {
                    // R1 can only be derived when R2 is entered together with f and with either C1
                    // or duty.
                    if (r2Filled) {
                        if (fFilled) {
                            if (c1Filled) {
                                // R1 from f, C1 and R2
                                double tPeriod = 1 / (LN2 * c1 * f);
                                // 1/(ln2·C1·f) is the sum R1 + 2·R2. Example: C1 = 1E-6 F and f =
                                // 1000 Hz give 1442.7 Ω; with R2 = 500 Ω, R1 = 442.7 Ω and duty =
                                // 942.7 / 1442.7 · 100 ≈ 65.3 %.
                                r1 = tPeriod - 2 * r2;
                                duty = (r1 + r2) / (r1 + 2 * r2) * 100;
                            } else if (dutyFilled) {
                                // C1 from f, Duty and R2, then R1
                                c1 = (1 / f - duty / (f * 100)) / (LN2 * r2);
                                // (1 − duty/100)/f is the low part of the period, which the
                                // formulas here set equal to ln2·R2·C1, so C1 follows and then R1
                                // from the resistor sum. If the result for R1 is zero or negative
                                // it is not shown.
                                r1 = 1 / (LN2 * c1 * f) - 2 * r2;
                            }
                        }
                    } else if (c1Filled && fFilled && dutyFilled) {
                        // R2 from f, Duty and C1, then R1
                        r2 = (1 / f - duty / (f * 100)) / (LN2 * c1);
                        // Example: with duty = 50 the low time is half the period, so 2·R2 equals
                        // the whole sum and R1 = 0, which the positive check below leaves blank.
                        r1 = 1 / (LN2 * c1 * f) - 2 * r2;
                    }
                } 
                // Case 2: Both Present -> Calculate Timing Parameters
                else if (r2Filled) {
                    // Despite its name this is the resistance sum R1 + 2·R2, not a time. Duty
                    // depends only on the two resistors, so it is shown even when neither C1 nor f
                    // is known.
                    double tPeriod = r1 + r2 * 2;
                    duty = (r1 + r2) / tPeriod * 100;
                    if (c1Filled) {
                        // Example: R1 = 1000 Ω and R2 = 2000 Ω give a sum of 5000 Ω and duty =
                        // 3000 / 5000 · 100 = 60 %. With C1 = 1E-6 F, f = 1 / (0.6931 · 1E-6 ·
                        // 5000) ≈ 288.5 Hz.
                        f = 1 / (LN2 * c1 * tPeriod);
                    } else if (fFilled) {
                        c1 = 1 / (LN2 * f * tPeriod);
                    }
                } 
                // Case 3: R1 Present, R2 Missing
                else if (c1Filled && fFilled) {
                    // R1 + 2*R2 = 1 / (Ln(2) * C1 * f)
                    r2 = (1 / (LN2 * c1 * f) - r1) / 2;
                    // R2 is half of what the resistor sum leaves after R1. If f and C1 give a sum
                    // smaller than R1, R2 comes out negative and stays hidden.
                    duty = (r1 + r2) / (r1 + 2 * r2) * 100;
                }

                // Each computed value is multiplied back by its unit divisor and rounded to
                // Calculator.decimalPlaces. A value that is not positive leaves its field as
                // blanked at the top.
                if (!r1Filled && r1 > 0) resistorR1Field.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + r1 + ") * (" + resistorR1Field.getUnitValue() + ")", Calculator.decimalPlaces));
                if (!r2Filled && r2 > 0) resistorR2Field.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + r2 + ") * (" + resistorR2Field.getUnitValue() + ")", Calculator.decimalPlaces));
                if (!c1Filled && c1 > 0) capacitorC1Field.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + c1 + ") * (" + capacitorC1Field.getUnitValue() + ")", Calculator.decimalPlaces));
                if (!fFilled && f > 0) frequencyField.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + f + ") * (" + frequencyField.getUnitValue() + ")", Calculator.decimalPlaces));
                if (!dutyFilled && duty > 0) dutyField.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + duty + ") * (" + dutyField.getUnitValue() + ")", Calculator.decimalPlaces));
            }

        } catch (IllegalArgumentException e) {
            // Clear the calculated fields
            if (!r1Filled) resistorR1Field.getEditText().setText("");
            // Parse failures land here, since NumberFormatException extends
            // IllegalArgumentException. Only computed fields are cleared, so the user's entries
            // stay on screen.
            if (!r2Filled) resistorR2Field.getEditText().setText("");
            if (!c1Filled) capacitorC1Field.getEditText().setText("");
            if (!tFilled) timeField.getEditText().setText("");
            if (!fFilled) frequencyField.getEditText().setText("");
            if (!dutyFilled) dutyField.getEditText().setText("");
        }
    }
    
    /**
     * Bold marks entered values and normal weight marks computed ones. The caller must update the
     * flags first, since only the flags are read here.
     */
    private void updateTypefaces() {
        resistorR1Field.getEditText().setTypeface(null, r1Filled ? Typeface.BOLD : Typeface.NORMAL);
        resistorR2Field.getEditText().setTypeface(null, r2Filled ? Typeface.BOLD : Typeface.NORMAL);
        capacitorC1Field.getEditText().setTypeface(null, c1Filled ? Typeface.BOLD : Typeface.NORMAL);
        timeField.getEditText().setTypeface(null, tFilled ? Typeface.BOLD : Typeface.NORMAL);
        frequencyField.getEditText().setTypeface(null, fFilled ? Typeface.BOLD : Typeface.NORMAL);
        dutyField.getEditText().setTypeface(null, dutyFilled ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Builds a plain-text summary from what the fields currently show, entered and computed alike,
     * and passes it to the activity's share method. Any exception only shows a short toast.
     */
    private void shareResult() {
        try 
        {
            ArrayList<String> resultLines = new ArrayList<>();
            
            // Reads the activity's title view, so the first line is the tool name in upper case.
            String titleString = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase();
            resultLines.add(titleString);

            if (mode == 0) { // Monostable
                resultLines.add("");
                String r1StringValue = ((EditText) rootView.findViewById(R.id.elo_555timer_R1)).getText().toString();
                // The unit label is added only next to a non-empty value, so a blank field is
                // shared as "R1 = " with nothing after it.
                String r1StringUnit = r1StringValue.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_555timer_R1_unit)).getSelectedItem().toString();
                resultLines.add("R1 = " + r1StringValue + r1StringUnit);
                String c1StringValue = ((EditText) rootView.findViewById(R.id.elo_555timer_C1)).getText().toString();
                String c1StringUnit = c1StringValue.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_555timer_C1_unit)).getSelectedItem().toString();
                resultLines.add("C1 = " + c1StringValue + c1StringUnit);
                String tStringValue = ((EditText) rootView.findViewById(R.id.elo_555timer_T)).getText().toString();
                String tStringUnit = tStringValue.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_555timer_T_unit)).getSelectedItem().toString();
                resultLines.add("T = " + tStringValue + tStringUnit);
            }
            if (mode == 1) { // Astable
                resultLines.add("");
                String r1StringValue = ((EditText) rootView.findViewById(R.id.elo_555timer_R1)).getText().toString();
                String r1StringUnit = r1StringValue.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_555timer_R1_unit)).getSelectedItem().toString();
                resultLines.add("R1 = " + r1StringValue + r1StringUnit);
                String r2StringValue = ((EditText) rootView.findViewById(R.id.elo_555timer_R2)).getText().toString();
                String r2StringUnit = r2StringValue.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_555timer_R2_unit)).getSelectedItem().toString();
                resultLines.add("R2 = " + r2StringValue + r2StringUnit);
                String c1StringValue = ((EditText) rootView.findViewById(R.id.elo_555timer_C1)).getText().toString();
                String c1StringUnit = c1StringValue.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_555timer_C1_unit)).getSelectedItem().toString();
                resultLines.add("C1 = " + c1StringValue + c1StringUnit);
                String fStringValue = ((EditText) rootView.findViewById(R.id.elo_555timer_f)).getText().toString();
                String fStringUnit = fStringValue.equals("") ? "" : " " + ((Spinner) rootView.findViewById(R.id.elo_555timer_f_unit)).getSelectedItem().toString();
                resultLines.add("f = " + fStringValue + fStringUnit);
                String dutyStringValue = ((EditText) rootView.findViewById(R.id.elo_555timer_Duty)).getText().toString();
                // Duty has no spinner, so a literal percent sign is appended to a non-empty value.
                String dutyStringUnit = dutyStringValue.equals("") ? "" : " %";
                resultLines.add("Duty = " + dutyStringValue + dutyStringUnit);
            }
            
            // Assemble the final message into a String
            StringBuilder message = new StringBuilder();
            // Every line, including the last, ends with a newline, and the empty entry after the
            // title becomes a blank separator line.
            for (String string : resultLines) {
                message.append(string).append("\n");
            }
            ((Calculator) getActivity()).shareText(message.toString());
        } catch (Exception e) {
            // Covers failures such as a missing view or a non-Calculator activity; the message is
            // fixed and not localized.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
        
    }
}
