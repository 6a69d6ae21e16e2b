/*
 * Solves the three op-amp circuits offered by the mode spinner (noninverting, inverting,
 * differential) for whichever of Vin, Vout, R1, R2 and Gain the user has not typed. Each edit in
 * the focused field passes through inputWatcher. It updates the isXset flags that mark
 * user-entered fields, then calls recalculate. recalculate converts the set fields to base units,
 * applies the mode's formulas, checks signs and ranges, and writes results into the unset fields
 * or clears them. Unit spinner changes go through unitListener, which re-solves and saves the
 * chosen units as JSON that onCreateView reads back.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class OpAmpFragment extends Fragment {
    private View root;
    /**
     * Prefix of the storage key for the saved unit selections; unitListener writes and
     * onCreateView reads keyPrefix + "_units".
     */
    private String keyPrefix = "elo_operationalamplifier";
    /**
     * Built in onCreateView on the Vin input and its unit spinner; B, C and D follow the same
     * pattern for Vout, R1 and R2, while F wraps the Gain input with no unit list.
     */
    private CalcField A; //Vin
    private CalcField B; //Vout
    private CalcField C; //R1
    private CalcField D; //R2
    private CalcField F; //Gain
    /**
     * Shows the circuit picture, swapped by the mode spinner listener to match spinPos.
     */
    private ImageView img;
    private Spinner spinner;
    /**
     * True when the field's value came from the user rather than from recalculate; set fields are
     * parsed as inputs and shown bold, unset ones are overwritten or cleared. The next four flags
     * do the same for B, C, D and F.
     */
    private boolean isAset = false;
    private boolean isBset = false;
    private boolean isCset = false;
    private boolean isDset = false;
    private boolean isFset = false;
    /**
     * Copied from the mode spinner and selects both the formula block and the range checks in
     * recalculate.
     */
    private int spinPos = 0; // 0 = noninverting, 1 = inverting, 2 = differential
    /**
     * Shared by all five inputs; only afterTextChanged does any work.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        public void afterTextChanged(Editable edit) {
            View focusedView = getActivity().getCurrentFocus();
            // Passes only when the edited Editable hashes the same as the focused field's text.
            // recalculate writes into unfocused fields, and this check is what keeps those writes
            // from starting another round of flag updates.
            if (focusedView instanceof EditText && ((EditText) focusedView).getText().hashCode() == edit.hashCode()) {
                // With every field empty, the method returns before any flag changes and before
                // recalculate runs, so there is nothing to solve.
                if (A.getValue().equals("") && B.getValue().equals("") && C.getValue().equals("") && D.getValue().equals("") && F.getValue().equals("")) {
                    ((Calculator)root.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                    updateLabelStyles();
                    return;
                } else {
                    // Show the clear (X) icon in the navbar
                    ((Calculator)root.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);

                    // Emptied fields lose their set mark before the focused field claims one, so a
                    // value the user erased no longer counts as an input.
                    if (A.getValue().equals("")) {
                        isAset = false;
                    }
                    if (B.getValue().equals("")) {
                        isBset = false;
                    }
                    if (C.getValue().equals("")) {
                        isCset = false;
                    }
                    if (D.getValue().equals("")) {
                        isDset = false;
                    }
                    if (F.getValue().equals("")) {
                        isFset = false;
                    }
                    // The field being typed in always becomes set; the nested checks then unset
                    // other fields so the set ones form a combination recalculate can solve.
                    // Example: with B and C already set, typing in A unsets D and F, leaving Vin,
                    // Vout and R1 as inputs and R2 and Gain to be computed.
                    if (focusedView.getId() == A.getEditText().getId()) {
                        isAset = true;
                        if (isBset) {
                            if (isCset) {
                                isDset = false;
                                isFset = false;
                            } else {
                                if (isDset) {
                                    isFset = false;
                                }
                            }
                        } else {
                            // With Vout unset but R1 and R2 set, Gain is dropped so Vin, R1 and R2
                            // drive the result.
                            if (isCset) {
                                if (isDset) {
                                    isFset = false;
                                }
                            }
                        }
                    } else if (focusedView.getId() == B.getEditText().getId()) {
                        // Mirror of the A branch with the roles of Vin and Vout swapped.
                        isBset = true;
                        if (isAset) {
                            if (isCset) {
                                isDset = false;
                                isFset = false;
                            } else {
                                if (isDset) {
                                    isFset = false;
                                }
                            }
                        } else {
                            if (isCset) {
                                if (isDset) {
                                    isFset = false;
                                }
                            }
                        }
                    } else if (focusedView.getId() == C.getEditText().getId()) {
                        // For R1, having both voltages set unsets R2 and Gain, and any case with
                        // R2 already set unsets Gain.
                        isCset = true;
                        if (isAset) {
                            if (isBset) {
                                isDset = false;
                                isFset = false;
                            } else {
                                if (isDset) {
                                    isFset = false;
                                }
                            }
                        } else {
                            if (isBset) {
                                if (isDset) {
                                    isFset = false;
                                }
                            }
                        }
                    } else if (focusedView.getId() == D.getEditText().getId()) {
                        // For R2, having both voltages set unsets R1 instead, and Gain is dropped
                        // in every three-way case.
                        isDset = true;
                        if (isAset) {
                            if (isBset) {
                                isCset = false;
                                isFset = false;
                            } else {
                                if (isCset) {
                                    isFset = false;
                                }
                            }
                        } else {
                            if (isBset) {
                                if (isCset) {
                                    isFset = false;
                                }
                            }
                        }
                    } else if (focusedView.getId() == F.getEditText().getId()) {
                        // Typing Gain keeps Gain and drops others: Vin with R1 unsets Vout and R2,
                        // Vin with R2 unsets Vout, and Vout with R1 unsets R2.
                        isFset = true;
                        if (isAset) {
                            if (isCset) {
                                isBset = false;
                                isDset = false;
                            } else {
                                if (isDset) {
                                    isBset = false;
                                }
                            }
                        } else {
                            if (isBset) {
                                if (isCset) {
                                    isDset = false;
                                }
                            }
                        }
                    }

                    // Runs only after the flags are final, because recalculate treats exactly the
                    // set fields as inputs.
                    recalculate();
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not needed for this implementation
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not needed for this implementation
        }
    };

    /**
     * Attached in onCreateView to each field that reports units; a unit change re-solves with the
     * new factor and saves the selections.
     */
    public AdapterView.OnItemSelectedListener unitListener = new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                /* Hide the keypad if the focused field holds no value
                 entered by the user */
                View back = ((Calculator)root.getContext()).getCurrentFocus();
                // The focused EditText's tag is compared with each field's key; the keypad is
                // hidden and focus moved to the navbar title only when the focused field holds a
                // computed value rather than a typed one.
                if (back instanceof EditText && ((back.getTag().toString().equals(A.getKey()) && !isAset) || (back.getTag().toString().equals(B.getKey()) && !isBset) ||
                        (back.getTag().toString().equals(C.getKey()) && !isCset) || (back.getTag().toString().equals(D.getKey()) && !isDset) ||
                        (back.getTag().toString().equals(F.getKey()) && !isFset))) {
                    ((Calculator)root.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                    ((Calculator)root.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                }

                // Results are refreshed first; the storage write below does not affect them.
                recalculate();

                // The stored copy is read only to skip a write when nothing has changed.
                String storedData = Calculator.storage.getString(keyPrefix + "_units");
                JSONObject jsonObj = new JSONObject();

                // Only fields for which isNumber() is true and that have a unit spinner are saved.
                // Because the whole object replaces the stored one, the saved unit of a field
                // failing this test is dropped on the next write.
                if (A.isNumber() && A.hasUnits()) {
                    // A failed put is ignored so the other entries are still written.
                    try {
                        jsonObj.put(A.getKey(), A.getUnitSpinner().getSelectedItem().toString());
                    } catch (Exception e) {
                    }
                }
                if (B.isNumber() && B.hasUnits()) {
                    try {
                        jsonObj.put(B.getKey(), B.getUnitSpinner().getSelectedItem().toString());
                    } catch (Exception e) {
                    }
                }
                if (C.isNumber() && C.hasUnits()) {
                    try {
                        jsonObj.put(C.getKey(), C.getUnitSpinner().getSelectedItem().toString());
                    } catch (Exception e) {
                    }
                }
                if (D.isNumber() && D.hasUnits()) {
                    try {
                        jsonObj.put(D.getKey(), D.getUnitSpinner().getSelectedItem().toString());
                    } catch (Exception e) {
                    }
                }
                if (F.isNumber() && F.hasUnits()) {
                    try {
                        jsonObj.put(F.getKey(), F.getUnitSpinner().getSelectedItem().toString());
                    } catch (Exception e) {
                    }
                }
    
            String jsonString = jsonObj.toString();
            // Writes only when the serialized object differs from what is stored.
            if (!jsonString.equals(storedData)) {
                Calculator.storage.putString(keyPrefix + "_units", jsonString);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        // Handle case where no item is selected
        }
    };

    /**
     * Builds a plain-text summary, one line per item, and hands it to the activity's shareText.
     * Any exception along the way, such as a missing view or spinner item, shows an "Error!" toast
     * instead.
     */
    private void shareResult(){
            try {
            ArrayList<String> output = new ArrayList<>();
            // Toolname
            output.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            // Spinner
            output.add("");
            output.add(spinner.getSelectedItem().toString());

            // A
            String textA = ((EditText)root.findViewById(R.id.elo_operationalamplifier_Vin)).getText().toString();
            // The unit label is appended only when the field has text, giving for example "Vin = 5
            // mV", or just "Vin = " for an empty field.
            output.add("Vin = " + textA + (textA.equals("") ? "" : (" " + ((Spinner)root.findViewById(R.id.elo_operationalamplifier_Vin_unit)).getSelectedItem().toString())));

            // B
            String textB = ((EditText)root.findViewById(R.id.elo_operationalamplifier_Vout)).getText().toString();
            output.add("Vout = " + textB + (textB.equals("") ? "" : (" " + ((Spinner)root.findViewById(R.id.elo_operationalamplifier_Vout_unit)).getSelectedItem().toString())));

            // C
            String textC = ((EditText)root.findViewById(R.id.elo_operationalamplifier_R1)).getText().toString();
            output.add("R1 = " + textC + (textC.equals("") ? "" : (" " + ((Spinner)root.findViewById(R.id.elo_operationalamplifier_R1_unit)).getSelectedItem().toString())));

            // D
            String textD = ((EditText)root.findViewById(R.id.elo_operationalamplifier_R2)).getText().toString();
            output.add("R2 = " + textD + (textD.equals("") ? "" : (" " + ((Spinner)root.findViewById(R.id.elo_operationalamplifier_R2_unit)).getSelectedItem().toString())));

            // F
            String textF = ((EditText)root.findViewById(R.id.elo_operationalamplifier_Gain)).getText().toString();
            // Gain is written without any unit.
            output.add("Gain = " + textF);

            // Each entry, the last included, ends with a newline.
            StringBuilder sb = new StringBuilder();
            for (String str : output) {
                sb.append(str + "\n");
            }

            ((Calculator)getActivity()).shareText(sb.toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Solves the circuit for the selected mode from the set fields and writes or clears the unset
     * ones; called by inputWatcher, unitListener and the mode spinner.
     */
    private void recalculate() {
        updateLabelStyles();

        try {
            // Unset quantities stay 0.0 unless a formula fills them. The checks further down rely
            // on this, since a zero in a required quantity fails them.
            double aInput = 0.0;
            double bInput = 0.0;
            double cInput = 0.0;
            double dInput = 0.0;
            double fInput = 0.0;

            // Unset fields are emptied first so stale results do not stay visible; these writes
            // land on unfocused fields, which inputWatcher's focus check passes over.
            if (!isAset) {
                A.getEditText().setText("");
            } else {
                // Two passes: evaluate the typed expression, then divide by the unit value to
                // reach the base unit. If the unit value is the 1E-3 listed for kV, an entry of 5
                // becomes (5) / (1E-3) = 5000.
                String text = ExpressionEvaluator.evaluateExpression(A.getValue(), 16);
                text = "(" + text + ") / (" + A.getUnitValue() + ")";
                text = ExpressionEvaluator.evaluateExpression(text, 16);
                // A result that is not a plain number makes parseDouble throw
                // NumberFormatException, a subclass of IllegalArgumentException, so control jumps
                // to the catch at the end.
                aInput = Double.parseDouble(text);
            }

            if (!isBset) {
                B.getEditText().setText("");
            } else {
                String text = ExpressionEvaluator.evaluateExpression(B.getValue(), 16);
                text = "(" + text + ") / (" + B.getUnitValue() + ")";
                text = ExpressionEvaluator.evaluateExpression(text, 16);
                bInput = Double.parseDouble(text);
            }

            if (!isCset) {
                C.getEditText().setText("");
            } else {
                String text = ExpressionEvaluator.evaluateExpression(C.getValue(), 16);
                text = "(" + text + ") / (" + C.getUnitValue() + ")";
                text = ExpressionEvaluator.evaluateExpression(text, 16);
                cInput = Double.parseDouble(text);
            }

            if (!isDset) {
                D.getEditText().setText("");
            } else {
                String text = ExpressionEvaluator.evaluateExpression(D.getValue(), 16);
                text = "(" + text + ") / (" + D.getUnitValue() + ")";
                text = ExpressionEvaluator.evaluateExpression(text, 16);
                dInput = Double.parseDouble(text);
            }

            if (!isFset) {
                F.getEditText().setText("");
            } else {
                String text = ExpressionEvaluator.evaluateExpression(F.getValue(), 16);
                text = "(" + text + ") / (" + F.getUnitValue() + ")";
                text = ExpressionEvaluator.evaluateExpression(text, 16);
                fInput = Double.parseDouble(text);
            }

            // FORMULAS
            // Noninverting Amplifier
            if (spinPos == 0) {
                // Vout = (1 + R1/R2) * Vin
                // Vout = (Vin * R2 + Vin * R1) / R2
                // Gain = (1 + R1/R2)
                // Vin = Vout / (1 + R1/R2)
                // Vin = Vout * R2 / (R2 + R1)
                // Vout = Vin * (1 + R1/R2)
                // Vout = (Vin * R2 + Vin * R1) / R2
                // R1 = R2 * (Gain - 1)
                // R1 = R2 * (Vout / Vin - 1)
                // R2 = R1 / (Gain - 1)
                // R2 = R1 * Vin / (Vout - Vin)
                if (isAset) {
                    // Each innermost branch needs three set fields and fills the other two. With
                    // fewer than three set, no branch fires, and the zeros left behind fail the
                    // checks below, so the unset fields are cleared.
                    if (isBset) {
                        if(isCset) {
                            // Gain comes from the voltages and then fixes R2: Vin 1 V, Vout 10 V
                            // and R1 9000 Ω give Gain 10 and R2 9000 / 9 = 1000 Ω.
                            fInput = bInput / aInput;
                            dInput = cInput / (fInput - 1);
                        } else {
                            if (isDset) {
                                fInput = bInput / aInput;
                                cInput = (fInput - 1) * dInput;
                            }
                        }
                    } else {
                        if(isCset) {
                            if (isDset) {
                                // Example: Vin 1 V, R1 9000 Ω and R2 1000 Ω give Gain 9000 / 1000
                                // + 1 = 10 and Vout 10 V.
                                fInput = (cInput / dInput) + 1;
                                bInput = aInput * fInput;
                            } else if (isFset) {
                                // A Gain of exactly 1 divides by zero, which for doubles yields
                                // Infinity rather than an exception; the fInput <= 1 check then
                                // rejects it.
                                dInput = cInput / (fInput - 1);
                                bInput = aInput * fInput;
                            }
                        } else {
                            if (isDset) {
                                if(isFset) {
                                    bInput = aInput * fInput;
                                    cInput = (fInput - 1) * dInput;
                                }
                            }
                        }
                    }
                } else {
                    if (isBset) {
                        if(isCset) {
                            if (isDset) {
                                fInput = (cInput / dInput) + 1;
                                // With Vin unknown it is recovered by dividing Vout by the gain.
                                aInput = bInput / fInput;
                            } else if (isFset) {
                                dInput = cInput / (fInput - 1);
                                aInput = bInput / fInput;
                            }
                        } else {
                            if (isDset) {
                                if(isFset) {
                                    cInput = (fInput - 1) * dInput;
                                    aInput = bInput / fInput;
                                }
                            }
                        }
                    }
                }
                // Differential Amplifier
            } else if (spinPos == 2) {
                // Gain = R1 / R2
                // Vout = Gain * Vin
                // R1 = Gain * R2
                // R2 = R1 / Gain
                if (isAset) {
                    if (isBset) {
                        if(isCset) {
                            // Same combinations as the noninverting block, with Gain = R1 / R2 and
                            // no +1 term.
                            fInput = bInput / aInput;
                            dInput = cInput / fInput;
                        } else {
                            if (isDset) {
                                fInput = bInput / aInput;
                                cInput = fInput * dInput;
                            }
                        }
                    } else {
                        if(isCset) {
                            if (isDset) {
                                // Example: R1 20000 Ω and R2 10000 Ω give Gain 2, so Vin 3 V
                                // yields Vout 6 V.
                                fInput = cInput / dInput;
                                bInput = aInput * fInput;
                            } else if (isFset) {
                                dInput = cInput / fInput;
                                bInput = aInput * fInput;
                            }
                        } else {
                            if (isDset) {
                                if(isFset) {
                                    cInput = fInput * dInput;
                                    bInput = aInput * fInput;
                                }
                            }
                        }
                    }
                } else {
                    if (isBset) {
                        if(isCset) {
                            if (isDset) {
                                fInput = cInput / dInput;
                                aInput = bInput / fInput;
                            } else if (isFset) {
                                dInput = cInput / fInput;
                                aInput = bInput / fInput;
                            }
                        } else {
                            if (isDset) {
                                if(isFset) {
                                    cInput = fInput * dInput;
                                    aInput = bInput / fInput;
                                }
                            }
                        }
                    }
                }
                // Inverting Amplifier
            } else if (spinPos == 1) {
                // Gain = -R1 / R2
                // Vout = Gain * Vin
                // R1 = -Gain * R2
                // R2 = R1 / -Gain
                if (isAset) {
                    if (isBset) {
                        if(isCset) {
                            // Vout / Vin is negative here, so R2 = R1 / -Gain stays positive: Vin
                            // 1 V, Vout -10 V and R1 10000 Ω give Gain -10 and R2 1000 Ω.
                            fInput = bInput / aInput;
                            dInput = cInput / -fInput;
                        } else {
                            if (isDset) {
                                fInput = bInput / aInput;
                                cInput = -fInput * dInput;
                            }
                        }
                    } else {
                        if(isCset) {
                            if (isDset) {
                                // Example: R1 10000 Ω and R2 1000 Ω give Gain -10, so Vin 1 V
                                // yields Vout -10 V.
                                fInput = -cInput / dInput;
                                bInput = aInput * fInput;
                            } else if (isFset) {
                                dInput = -cInput / fInput;
                                bInput = aInput * fInput;
                            }
                        } else {
                            if (isDset) {
                                if(isFset) {
                                    cInput = -fInput * dInput;
                                    bInput = aInput * fInput;
                                }
                            }
                        }
                    }
                } else {
                    if (isBset) {
                        if(isCset) {
                            if (isDset) {
                                fInput = -cInput / dInput;
                                aInput = bInput / fInput;
                            } else if (isFset) {
                                dInput = -cInput / fInput;
                                aInput = bInput / fInput;
                            }
                        } else {
                            if (isDset) {
                                if(isFset) {
                                    cInput = -fInput * dInput;
                                    aInput = bInput / fInput;
                                }
                            }
                        }
                    }
                }
            }
            // Range checks per mode. A single failed check clears every computed field and writes
            // nothing.
            boolean skip = false;
            if (spinPos == 0) {
                // Vout is not checked in this mode, and Gain must exceed 1, so Vin 2 V with Vout 1
                // V (Gain 0.5) is rejected.
                if (aInput <= 0) {
                    skip = true;
                }
                if (cInput <= 0) {
                    skip = true;
                }
                if (dInput <= 0) {
                    skip = true;
                }
                if (fInput <= 1) {
                    skip = true;
                }
            } else if (spinPos == 1) {
                // Inverting results need a negative Vout and Gain, with positive Vin and
                // resistors.
                if (aInput <= 0) {
                    skip = true;
                }
                if (bInput >= 0) {
                    skip = true;
                }
                if (cInput <= 0) {
                    skip = true;
                }
                if (dInput <= 0) {
                    skip = true;
                }
                if (fInput >= 0) {
                    skip = true;
                }
            } else if (spinPos == 2) {
                // The differential mode needs all five values to be positive.
                if (aInput <= 0) {
                    skip = true;
                }
                if (bInput <= 0) {
                    skip = true;
                }
                if (cInput <= 0) {
                    skip = true;
                }
                if (dInput <= 0) {
                    skip = true;
                }
                if (fInput <= 0) {
                    skip = true;
                }
            }
            // Clears only computed fields; the user's entries stay as typed.
            if (skip) {
                if (!isAset) {
                    A.getEditText().setText("");
                }
                if (!isBset) {
                    B.getEditText().setText("");
                }
                if (!isCset) {
                    C.getEditText().setText("");
                }
                if (!isDset) {
                    D.getEditText().setText("");
                }
                if (!isFset) {
                    F.getEditText().setText("");
                }
                return;
            }

            // Computed values are turned back into the field's selected unit by multiplying with
            // its unit value, evaluated with Calculator.decimalPlaces as precision. For example,
            // 5000 with a unit value of 1E-3 becomes 5. A result of exactly 0.0 is not written.
            if (!isAset && aInput != 0.0) {
                String text = ExpressionEvaluator.evaluateExpression("(" + aInput + ") * (" + A.getUnitValue() + ")", Calculator.decimalPlaces);
                A.getEditText().setText(text);
            }

            if (!isBset && bInput != 0.0) {
                String text = ExpressionEvaluator.evaluateExpression("(" + bInput + ") * (" + B.getUnitValue() + ")", Calculator.decimalPlaces);
                B.getEditText().setText(text);
            }

            if (!isCset && cInput != 0.0) {
                String text = ExpressionEvaluator.evaluateExpression("(" + cInput + ") * (" + C.getUnitValue() + ")", Calculator.decimalPlaces);
                C.getEditText().setText(text);
            }

            if (!isDset && dInput != 0.0) {
                String text = ExpressionEvaluator.evaluateExpression("(" + dInput + ") * (" + D.getUnitValue() + ")", Calculator.decimalPlaces);
                D.getEditText().setText(text);
            }
            if (!isFset && fInput != 0.0) {
                String text = ExpressionEvaluator.evaluateExpression("(" + fInput + ") * (" + F.getUnitValue() + ")", Calculator.decimalPlaces);
                F.getEditText().setText(text);
            }

        } catch (IllegalArgumentException e) {
        // Clear every field that was not entered by the user
        if (!isAset) {
            // Reached when evaluateExpression or parseDouble rejects a value; other exception
            // types are not caught here.
            A.getEditText().setText("");
        }
        if (!isBset) {
            B.getEditText().setText("");
        }
        if (!isCset) {
            C.getEditText().setText("");
        }
        if (!isDset) {
            D.getEditText().setText("");
        }
        if (!isFset) {
            F.getEditText().setText("");
        }
        }
    }

    /**
     * Bold marks a value the user typed, normal a computed or empty one. Called from recalculate,
     * from inputWatcher when all fields are empty, and from the clear icon handler.
     */
    private void updateLabelStyles() {
        A.getEditText().setTypeface(null, isAset ? Typeface.BOLD : Typeface.NORMAL);
        B.getEditText().setTypeface(null, isBset ? Typeface.BOLD : Typeface.NORMAL);
        C.getEditText().setTypeface(null, isCset ? Typeface.BOLD : Typeface.NORMAL);
        D.getEditText().setTypeface(null, isDset ? Typeface.BOLD : Typeface.NORMAL);
        F.getEditText().setTypeface(null, isFset ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Nothing is saved on pause; unit choices are already stored by unitListener whenever they
     * change.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the fields, restores saved units and wires every listener. A to F are assigned
        // before any listener is attached, since each listener reads them.
        root = inflater.inflate(R.layout.v4_tool_elo_operationalamplifier, container, false);
        KeypadController.hideKeypad();

        // An empty stored string or malformed JSON leaves json empty, so optString returns null
        // for every field.
        String rawJson = Calculator.storage.getString(keyPrefix + "_units");
        JSONObject json = new JSONObject();
        try {
            if (!rawJson.isEmpty()) {
                json = new JSONObject(rawJson);
            }
        } catch (Exception e) {
        }

        // Unit names and factor strings are paired by position, so "GV" pairs with "1E-9". Divided
        // out in recalculate, an entry of 2 in GV becomes 2 / 1E-9 = 2E9.
        A = new CalcField("A", root.findViewById(R.id.elo_operationalamplifier_Vin), new String[] {}, root.findViewById(R.id.elo_operationalamplifier_Vin_unit), new String[] {"GV", "MV", "kV", "V", "mV", "\u00b5V", "nV", "pV"}, new String[] {"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"}, 3, json.optString("A", null));
        B = new CalcField("B", root.findViewById(R.id.elo_operationalamplifier_Vout), new String[] {}, root.findViewById(R.id.elo_operationalamplifier_Vout_unit), new String[] {"GV", "MV", "kV", "V", "mV", "\u00b5V", "nV", "pV"}, new String[] {"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"}, 3, json.optString("B", null));
        C = new CalcField("C", root.findViewById(R.id.elo_operationalamplifier_R1), new String[] {}, root.findViewById(R.id.elo_operationalamplifier_R1_unit), new String[] {"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"}, new String[] {"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"}, 3, json.optString("C", null));
        D = new CalcField("D", root.findViewById(R.id.elo_operationalamplifier_R2), new String[] {}, root.findViewById(R.id.elo_operationalamplifier_R2_unit), new String[] {"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"}, new String[] {"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"}, 3, json.optString("D", null));
        // Gain is created without a unit spinner or factor list.
        F = new CalcField("F", root.findViewById(R.id.elo_operationalamplifier_Gain), new String[] {});
        img = (ImageView)root.findViewById(R.id.elo_operationalamplifier_img);
        spinner = (Spinner)root.findViewById(R.id.elo_operationalamplifier_spinner);

        // Add listener to input fields to recalculate whenever there is any text change in any of the fields
        A.getEditText().addTextChangedListener(inputWatcher);
        B.getEditText().addTextChangedListener(inputWatcher);
        C.getEditText().addTextChangedListener(inputWatcher);
        D.getEditText().addTextChangedListener(inputWatcher);
        F.getEditText().addTextChangedListener(inputWatcher);

        // Set up a OnFocusChangeListener for the field using the KeypadController
        A.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        B.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        C.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        D.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        F.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        // Add listeners to unit spinners to recalculate and store the units when changed
        if (A.hasUnits()) A.getUnitSpinner().setOnItemSelectedListener(unitListener);
        if (B.hasUnits()) B.getUnitSpinner().setOnItemSelectedListener(unitListener);
        if (C.hasUnits()) C.getUnitSpinner().setOnItemSelectedListener(unitListener);
        if (D.hasUnits()) D.getUnitSpinner().setOnItemSelectedListener(unitListener);
        if (F.hasUnits()) F.getUnitSpinner().setOnItemSelectedListener(unitListener);

        // Mode spinner: swaps the circuit picture and re-solves the same typed values with the new
        // mode's formulas.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Update the spinner position and the image
                spinPos = spinner.getSelectedItemPosition();
                // Positions other than 0 to 2 leave the picture unchanged.
                if (spinPos == 0) {
                    img.setImageResource(R.drawable.img_elo_operationalamplifier_noninverting);
                } else if (spinPos == 1) {
                    img.setImageResource(R.drawable.img_elo_operationalamplifier_inverting);
                } else if (spinPos == 2) {
                    img.setImageResource(R.drawable.img_elo_operationalamplifier_differential);
                }
                recalculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing here if necessary
            }
        });

        // Clear icon: empties every field and flag, hides the keypad, soft keyboard and clear
        // button, and moves focus to the navbar title.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener((View crossView) -> {
            // Reset all input fields
            A.getEditText().setText("");
            // Each flag is reset right after its field is emptied, so the restyle below shows
            // every field as normal.
            isAset = false;
            B.getEditText().setText("");
            isBset = false;
            C.getEditText().setText("");
            isCset = false;
            D.getEditText().setText("");
            isDset = false;
            F.getEditText().setText("");
            isFset = false;
            updateLabelStyles();

            KeypadController.hideKeypad();
            ((Calculator)root.getContext()).findViewById(R.id.navbar_default_title).requestFocus();

            // After 200ms clear the focus and close the keyboard and the keypad
            new Handler().postDelayed(() -> {
                // Attempt to close active EditText
                View currentFocus = ((Calculator)root.getContext()).getCurrentFocus();
                // Runs 200 ms later on the Handler of the thread that posted it; focus may be on
                // no view by then, hence the null check.
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
                // Close the soft keyboard
                InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The decor view's window token lets the keyboard be hidden no matter which view
                // opened it.
                imm.hideSoftInputFromWindow(((Calculator)root.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                // Close the keypad view
                KeypadController.hideKeypad();
                ((Calculator)root.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);

            // Hide the 'X' icon to delete textfields
            ((Calculator)root.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        // Button to share result
        root.findViewById(R.id.btn_shareresult).setOnClickListener((View resultView) -> {
            // Reads the fields at tap time, so typed and computed values are shared alike.
            shareResult();
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
