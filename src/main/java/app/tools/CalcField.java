/*
 * Wraps one input of a formula-driven calculator: either an EditText holding a number, or a
 * Spinner offering fixed choices. Each field is tagged with its key and carries the formulas that
 * compute it. The constructors wire the view once, filling any unit or choice spinner from its
 * label array and picking a starting position. Afterwards getValue, getUnitValue and setValue read
 * and write the state through the views themselves, so the object keeps no copy of the entered
 * value. The value of inputType decides the view: "choice" means choiceSpinner, anything else
 * means editText.
 */
package app.tools;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

public class CalcField {
    private String key;
    private EditText editText;
    private String[] formulas;
    private String[] unitLabels;
    private String[] unitValues;
    private int defaultIndex;
    /**
     * Set to true only after a constructor has built the unit spinner; getUnitValue relies on it
     * to know that unitValues and unitSpinner are set.
     */
    private boolean unitsEnabled = false;
    /**
     * Holds the label, not the value, of the unit to preselect, matched against unitLabels; null
     * means defaultIndex is used.
     */
    private String selectedUnit = null;
    /**
     * Only the choice constructor changes this to "choice"; every other constructor leaves
     * "number", so isNumber and isChoice always give opposite answers.
     */
    private String inputType = "number";
    private String[] choiceLabels;
    private String [] choiceValues;
    private int choiceDefault;
    private Spinner unitSpinner;
    private Spinner choiceSpinner;
    private String hint = "";

    // Simple field - no units, no choice
    public CalcField(String key, EditText editText, String[] formulas, String hint) {
        this.key = key;
        this.editText = editText;
        this.formulas = formulas;
        this.hint = hint;
        editText.setTag(key); // Set tag inside constructor
        editText.setHint(hint);
    }

    // Simple field - no units, no choice
    public CalcField(String key, EditText editText, String[] formulas) {
        this.key = key;
        this.editText = editText;
        this.formulas = formulas;
        editText.setTag(key); // Set tag inside constructor
    }

    // Advanced field - with units
    public CalcField(String key, EditText editText, String[] formulas, Spinner unitSpinner, String[] unitLabels, String[] unitValues, int defaultIndex, String selectedUnit) {
        this.key = key;
        this.editText = editText;
        this.formulas = formulas;
        this.unitSpinner = unitSpinner;
        this.unitLabels = unitLabels;
        this.unitValues = unitValues;
        this.defaultIndex = defaultIndex;
        this.selectedUnit = selectedUnit;

        this.unitsEnabled = true;
        editText.setTag(key); // Set tag inside constructor

        // The spinner shows unitLabels, while unitValues, matched by index, supplies what
        // getUnitValue returns, so both arrays must have the same length and order.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(unitSpinner.getContext(),
                android.R.layout.simple_spinner_item,
                unitLabels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        unitSpinner.setAdapter(spinnerAdapter);
        // Restores a unit by label: with labels {"GF","MF","kF",...}, a selectedUnit of "kF" finds
        // index 2, while a label not in the array falls back to defaultIndex.
        if(selectedUnit == null){
            unitSpinner.setSelection(defaultIndex);
        } else{
            int pos = -1; // -1 if not found
            for (int i = 0; i < unitLabels.length; i++) {
                if (unitLabels[i].equals(selectedUnit)) {
                    pos = i;
                    break;
                }
            }

            // Fallback if not found
            pos = pos == -1 ? defaultIndex : pos;

            unitSpinner.setSelection(pos);
        }
    }

    // Advanced field - with optional hint and units
    public CalcField(String key,
                     EditText editText,
                     String[] formulas,
                     String hint,
                     Spinner unitSpinner,
                     String[] unitLabels,
                     String[] unitValues,
                     Integer defaultIndex,
                     String selectedUnit
    ) {
        this.key = key;
        this.editText = editText;
        this.formulas = formulas;
        // Any argument may be null; a null one leaves the field at its initializer value (hint "",
        // defaultIndex 0, the others null).
        if(hint != null)
            this.hint = hint;
        if(unitSpinner != null)
            this.unitSpinner = unitSpinner;
        if(unitLabels != null)
            this.unitLabels = unitLabels;
        if(unitValues != null)
            this.unitValues = unitValues;
        if(defaultIndex != null)
            this.defaultIndex = defaultIndex;
        if(selectedUnit != null)
            this.selectedUnit = selectedUnit;

        editText.setTag(key);

        // An empty hint is stored but not set on the EditText.
        if(hint != null && !hint.isEmpty())
            editText.setHint(hint);

        // Units are switched on only when the spinner, both arrays and the default index are all
        // given; otherwise the field behaves like the simple constructor and getUnitValue returns
        // "1".
        if(unitSpinner != null && unitLabels != null && unitValues != null && defaultIndex != null) {
            this.unitsEnabled = true;

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(unitSpinner.getContext(),
                    android.R.layout.simple_spinner_item,
                    unitLabels);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            unitSpinner.setAdapter(spinnerAdapter);
            if(selectedUnit == null){
                unitSpinner.setSelection(defaultIndex);
            } else{
                int pos = -1; // -1 if not found
                for (int i = 0; i < unitLabels.length; i++) {
                    if (unitLabels[i].equals(selectedUnit)) {
                        pos = i;
                        break;
                    }
                }

                // Fallback if not found
                pos = pos == -1 ? defaultIndex : pos;

                unitSpinner.setSelection(pos);
            }
        }
    }

    // Choice field
    public CalcField(String key, Spinner choiceSpinner, String[] choiceLabels, String[] choiceValues, Integer choiceDefault, String[] formulas) {
        this.key = key;
        this.choiceSpinner = choiceSpinner;
        this.choiceLabels = choiceLabels;
        this.choiceValues = choiceValues;
        // choiceDefault is unboxed here, so it must be non-null; it also becomes the spinner's
        // starting position.
        this.choiceDefault = choiceDefault;
        this.formulas = formulas;

        choiceSpinner.setTag(key);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(choiceSpinner.getContext(),
                android.R.layout.simple_spinner_item,
                choiceLabels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        choiceSpinner.setAdapter(spinnerAdapter);
        choiceSpinner.setSelection(choiceDefault);

        // Setting this marks the field as a choice, so getValue and setValue use choiceSpinner and
        // choiceValues instead of the EditText, which stays null.
        this.inputType = "choice";

    }

    public String getHint() {
        return hint;
    }

    public Spinner getChoiceSpinner() {
        return choiceSpinner;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getValue() {
        // A choice field returns the value string at the spinner's selected index, not its label;
        // a number field returns the raw text, which may be empty.
        return inputType.equals("choice") ? choiceValues[choiceSpinner.getSelectedItemPosition()] : editText.getText().toString();
    }

    public String[] getFormulas() {
        return formulas;
    }

    public String getKey() {
        return key;
    }

    public Spinner getUnitSpinner() {
        return unitSpinner;
    }

    public String getUnitValue() {
        // Without units it returns "1" and never touches unitValues or unitSpinner, which are null
        // then.
        return unitsEnabled ? unitValues[unitSpinner.getSelectedItemPosition()] : "1";
    }

    public boolean hasUnits() {
        return unitsEnabled;
    }

    public boolean isChoice() {
        return inputType.equals("choice");
    }

    public boolean isNumber() {
        return inputType.equals("number");
    }

    /**
     * For a choice field, value is parsed as a number and matched against choiceValues; any other
     * field gets the text as is.
     */
    public void setValue(String value) {
        if(inputType.equals("choice")){
            // set choice
            if(formulas.length > 0){
                // find pos according to value
                int position = 0; // default
                // If value or a scanned choice value is not numeric, the exception is swallowed
                // and position stays 0, because the loop breaks as soon as a match is set.
                try{
                    double fieldValue = Double.parseDouble(value);

                    // Index 0 is skipped, so it is chosen only as the fallback when no other
                    // choice matches.
                    for (int i = 1; i < choiceValues.length; i++) { // index 0 is never matched
                        if (choiceValues[i].equals("")) continue; // skip empty values

                        double choiceNumericValue = Double.parseDouble(choiceValues[i]);
                        double tolerance = 1e-9;

                        // A choice matches when the two numbers differ by at most 1e-9: a value of
                        // "0.5" selects a choice of "0.50", while "0.6" lets the search go on.
                        if (!(fieldValue + tolerance < choiceNumericValue ||
                                fieldValue - tolerance > choiceNumericValue)) {
                            position = i;
                            break;
                        }
                    }
                }catch (Exception e){}
                choiceSpinner.setSelection(position);
            }
        } else
            editText.setText(value);
    }


}
