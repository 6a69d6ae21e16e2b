/*
 * Keeps a calculator form of CalcField entries consistent. Fields the user typed into are recorded
 * in activeNames as inputs, and refresh derives every other field by substituting known values
 * into its formulas and evaluating them with ExpressionEvaluator. Numbers are divided by the
 * selected unit value when read and multiplied by it when written back, so formulas work on base
 * values. The text watcher, the unit and choice spinner listeners and the clear button all end in
 * refresh, and a long-click listener copies read-only results. A task set up by prepareUnitsSave
 * runs after each unit change and stores the chosen units as JSON.
 */
package app.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class CalcFieldManager {
    /**
     * Must be an Activity for the focus, keypad and navbar lookups; for any other Context those
     * steps are skipped, but refresh still runs.
     */
    private Context context;
    public CalcFieldManager(Context context) {
        this.context = context;
    }

    /**
     * A field's position in this list is the index shared by order and by refresh's per-field
     * value list. Order is rebuilt only when the size changes.
     */
    public ArrayList<CalcField> fields = new ArrayList<>();
    /**
     * Indices into fields, sorted by key length with the longest first. The list is rebuilt only
     * when its size differs from fields, so a field added after a refresh is picked up on the next
     * one.
     */
    public ArrayList<Integer> order = new ArrayList<>();
    /**
     * Keys of fields the user has entered; refresh treats these as inputs and never overwrites
     * them with formula results.
     */
    public ArrayList<String> activeNames = new ArrayList<>();
    /**
     * Decimal places for computed values; null falls back to Calculator.decimalPlaces.
     */
    public Integer precision = null;
    /**
     * Set by prepareUnitsSave; until then it is null and unit changes are not stored.
     */
    private Runnable saveTask;

    /**
     * Adding a field changes the size, which makes the next refresh rebuild order.
     */
    public void addField(CalcField field) {
        fields.add( field );
    }
    /**
     * Runs in three stages. It reads each field into base units, fills the empty non-input fields
     * from their formulas over several passes, then writes results back to every field except
     * lastFocusedName, so the text being typed is not replaced.
     */
    public void refresh(String lastFocusedName) {

        if (fields.size() != order.size()) {
            order.clear();
            for (int i=0; i<fields.size(); i++) {
                order.add(i);
            }
            // longest keys first, so a key is never replaced inside a longer one
            Collections.sort(order, (a,b) -> {
                int first = fields.get(a).getKey().length();
                int second = fields.get(b).getKey().length();

                // The arguments are swapped to sort in descending order. Example: keys a, ab and
                // abc at indices 0, 1 and 2 give order 2, 1, 0.
                return Integer.compare(
                        second,
                        first);
            });
        }


        // Each field's value in base units, in field order; an empty entry means the value is
        // still to be computed.
        ArrayList<String> newval = new ArrayList<>();

        for (CalcField f : fields) {
            String sname = f.getKey();

            if (f.isNumber()) {
                String value = f.getValue();

                // Grouping separators of the current number format are removed before the value is
                // evaluated to 16 digits.
                value = ExpressionEvaluator.stripSeparators(value, Calculator.numberFormat);
                value = ExpressionEvaluator.evaluateExpression(value, 16);

                // User values are divided by the unit value to reach base units, and non-input
                // fields are blanked so they get recomputed. Example: 200 with a unit value of 100
                // gives (200) / (100) = 2.
                if (f.hasUnits()) {
                    if (activeNames.contains(sname))
                        value = ExpressionEvaluator.evaluateExpression("(" + value + ") / (" + f.getUnitValue() + ")", 16);
                    else
                        value = "";

                    newval.add(value);
                } else {
                    if (!activeNames.contains(sname))
                        value = "";

                    newval.add(value);
                }

            } else if (f.isChoice()) {
                String value = "";

                // Choices without formulas keep their evaluated value, while those with formulas
                // start empty and are computed below.
                if (f.getFormulas().length == 0)
                    value = ExpressionEvaluator.evaluateExpression(f.getValue(), 16);

                newval.add(value);
            }

        }

        // several passes, so fields depending on other calculated fields get filled too
        for (int q=0; q<fields.size()/2+1; q++) {
            for (int i=0; i<fields.size(); i++) {

                CalcField f = fields.get(i);

                // Only empty non-input fields are computed; once a pass fills one, later passes
                // leave it alone.
                if (newval.get(i).isEmpty() && !activeNames.contains(f.getKey())) {

                    if (f.getFormulas().length > 0) {
                        // Formulas are tried in order, and the first one that yields a usable
                        // value wins; setting j to 1000 ends this loop.
                        for (int j=0; j<f.getFormulas().length; j++) {
                            String formula = f.getFormulas()[j];

                            if (formula != null) {
                                boolean isEmpty = false;

                                // The literal NaN is swapped out during key replacement so that no
                                // key can be substituted inside it, and it is restored afterwards.
                                formula = formula.replace("NaN", "_notanumber_");

                                // Keys are replaced longest first. A known value is inserted in
                                // parentheses; failing that, the field's hint divided by its unit
                                // value is used; failing both, the formula is marked unusable.
                                // Example: for a*b with a = 2 and b empty with hint 3 and unit
                                // value 1, the text becomes (2)*((3) / (1)).
                                for (int j2: order) {
                                    if (formula.contains(fields.get(j2).getKey())) {

                                        if (!newval.get(j2).isEmpty()) {
                                            formula = formula.replace(fields.get(j2).getKey(), "(" + newval.get(j2) + ")");
                                        } else {
                                            if (!fields.get(j2).getHint().isEmpty()) {
                                                formula = formula.replace(fields.get(j2).getKey(), "((" + fields.get(j2).getHint() + ") / ("+fields.get(j2).getUnitValue()+"))");
                                            } else
                                                isEmpty = true;
                                        }
                                    }
                                }

                                formula = formula.replace("_notanumber_", "NaN");

                                // An IllegalArgumentException from evaluation just skips this
                                // formula.
                                try {
                                    if (!isEmpty) {
                                        String value = ExpressionEvaluator.evaluateExpression(formula, 16);

                                        // An empty result or the string Error counts as a failure,
                                        // so the next formula is tried.
                                        if (!value.isEmpty() && !value.equals("Error")) {
                                            newval.set(i, value);
                                            j = 1000;
                                        }
                                    }

                                } catch (IllegalArgumentException e) {}
                            }
                        }

                    }
                }
            }
        }



        // Writes the results back, leaving out the focused field so the text the user is typing
        // stays as it is.
        for (int i=0; i<fields.size(); i++) {

            CalcField f = fields.get(i);

            // skip the field which is currently focused
            if (!f.getKey().equals(lastFocusedName)) {
                // if new value is not empty
                if (!newval.get(i).isEmpty() && !newval.get(i).equals("Error")) {

                    // if calculated from formulas and not entered by the user - set new value ("number_value * unit_value")
                    if (f.getFormulas().length > 0 && !activeNames.contains(f.getKey())) {

                        // Computed numbers are converted back to the selected unit by multiplying
                        // by its unit value, then rounded to precision or
                        // Calculator.decimalPlaces. Example: a base value of 2 with unit value 100
                        // becomes 200.
                        if (f.isNumber()) {
                            if (Calculator.formatResults)
                                f.setValue(ExpressionEvaluator.formatNumber(ExpressionEvaluator.evaluateExpression("(" + newval.get(i) + ") * (" + f.getUnitValue() + ")", precision == null ? Calculator.decimalPlaces : precision), Calculator.numberFormat));
                            else
                                f.setValue(ExpressionEvaluator.evaluateExpression("(" + newval.get(i) + ") * (" + f.getUnitValue() + ")", precision == null ? Calculator.decimalPlaces : precision));

                            // Normal weight marks a computed value; the input watcher shows user
                            // inputs in bold.
                            f.getEditText().setTypeface(null, Typeface.NORMAL);

                        } else if (f.isChoice()) {
                            if (f.getFormulas().length > 0)
                                f.setValue(ExpressionEvaluator.evaluateExpression("(" + newval.get(i) + ")", precision == null ? Calculator.decimalPlaces : precision));
                        }
                    } else {
                        // Inputs and formula-less fields keep their text. It is reformatted only
                        // when Calculator.formatResults is set and Double.parseDouble accepts the
                        // text; anything it rejects is written back unchanged.
                        if (Calculator.formatResults) {

                            // parse the value, if it's a number
                            try {
                                String value = f.getValue();

                                // check if the value is a number
                                Double.parseDouble(value);

                                f.setValue(ExpressionEvaluator.formatNumber(value, Calculator.numberFormat));
                            } catch (NumberFormatException ne) {

                                // if it's not a number - leave it as it is.
                                f.setValue(f.getValue());
                            }

                        }
                    }
                }
                // if new value is empty or an error
                else {
                    // Number fields with no result are emptied, while choice fields are emptied
                    // only when they are computed, so a chosen option stays.
                    if (f.isNumber()) {
                        f.setValue("");
                        f.getEditText().setTypeface(null, Typeface.NORMAL);
                    } else if (f.isChoice() && f.getFormulas().length > 0) {
                        f.setValue("");
                    }
                }
            }

        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect refresh.
     */
    public ArrayList<CalcField> getFields() {
        return fields;
    }

    /**
     * Read-only mode still allows long clicks, which copyListener needs, since it copies only from
     * non-focusable fields.
     */
    public void setFieldEditable(EditText _v, boolean _b) {
        if (_b) {
            _v.setClickable( true );
            _v.setCursorVisible( true );
            _v.setFocusable( true );
            _v.setFocusableInTouchMode( true );
            _v.setLongClickable( true );
        } else {
            _v.setClickable( false );
            _v.setCursorVisible( false );
            _v.setFocusable( false );
            _v.setFocusableInTouchMode( false );
            _v.setLongClickable( true );
        }
    }

    /**
     * Drops all inputs and empties number fields and computed choices. It then hides the keypad,
     * the clear button and the keyboard, and recomputes with no field skipped.
     */
    public View.OnClickListener clearListener = (view) -> {
        activeNames.clear();

        for (CalcField field : fields) {
            if (field.isNumber()) {
                field.getEditText().setText("");
                field.getEditText().setTypeface(null, Typeface.NORMAL);
            } else if (field.isChoice()) {
                if (field.getFormulas().length > 0)
                    field.setValue("");
            }
        }

        if (context instanceof Activity) {

            ((Activity) context).findViewById(R.id.keypad).setVisibility(View.GONE);

            ((Activity) context).findViewById(R.id.navbar_default_title).requestFocus();

            // Repeats the focus, keyboard and keypad steps a second time after 200 ms; the Handler
            // is bound to the looper of the calling thread.
            new Handler().postDelayed(() -> {

                View focused = ((Activity) context).getCurrentFocus();
                if (focused != null) focused.clearFocus();

                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                ((Activity) context).findViewById(R.id.keypad).setVisibility(View.GONE);

                ((Activity) context).findViewById(R.id.navbar_default_title).requestFocus();

            }, 200);

            ((Activity) context).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        }

        refresh("");


    };
    /**
     * Acts only on non-focusable, non-empty fields, which are the read-only results. Returning
     * true consumes the long click, while false leaves it to the view's default handling.
     */
    public View.OnLongClickListener copyListener = (view) -> {

        if (!view.isFocusable() && !((EditText)view).getText().toString().isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(
                    "CalcKit",
                    ((EditText)view).getText().toString()
            ));

            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.str_result_copied),
                    Toast.LENGTH_SHORT
            ).show();

            return true;
        }

        return false;
    };

    /**
     * Ignores selections without a view or on a disabled view. When the focused field is a user
     * input, refresh skips it so its typed text stays. Otherwise the keypad is hidden, focus moves
     * to the title and every field is refreshed. The units save task runs afterwards.
     */
    public AdapterView.OnItemSelectedListener unitSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            if (view != null) {

                if (view.isEnabled()) {

                    if (context instanceof Activity) {

                        View focused = ((Activity) context).getCurrentFocus();

                        // keeps the value of the focused field if the user entered it
                        if (focused instanceof EditText) {

                            if (activeNames.contains(focused.getTag().toString())) {
                                refresh( focused.getTag().toString() );
                            } else {
                                ((Activity)context).findViewById(R.id.keypad).setVisibility(View.GONE);
                                ((Activity)context).findViewById(R.id.navbar_default_title).requestFocus();

                                refresh( "" );
                            }

                        } else
                            refresh( "" );
                    } else
                        refresh( "" );


                    if (saveTask != null) saveTask.run();

                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    /**
     * Uses the same view and enabled checks as the unit listener. A focused text field loses focus
     * and the keypad is hidden, then every field is refreshed with none skipped.
     */
    public AdapterView.OnItemSelectedListener choiceSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (view != null) {
                if (view.isEnabled()) {

                    if (context instanceof Activity) {
                        if (((Activity)context).getCurrentFocus() instanceof EditText) {
                            ((Activity)context).findViewById(R.id.keypad).setVisibility(View.GONE);
                            ((Activity)context).findViewById(R.id.navbar_default_title).requestFocus();
                        }
                    }

                    refresh("");

                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    /**
     * Turns typing into input bookkeeping: it marks the focused field as an input, drops inputs
     * the user has emptied, and refreshes everything else.
     */
    public TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (context instanceof Activity) {
                View focusedView = ((Activity) context).getCurrentFocus();

                if (focusedView instanceof EditText) {
                    // Proceeds only when the edited text's hash code equals that of the focused
                    // field's text, which ties the change to the field being typed in.
                    if (((EditText)focusedView).getText().hashCode() == editable.hashCode()) {
                        try {
                            String focusedName = focusedView.getTag().toString();


                            // When a new field becomes an input, one older input may be dropped so
                            // that something is left to compute. The older inputs are all kept if
                            // another non-input field with formulas is still empty, or if the
                            // focused field has a hint.
                            if (!activeNames.contains(focusedName)) {

                                boolean shallClearActive = true;

                                for (CalcField f : fields) {


                                    if (!focusedName.equals(f.getKey()) && !activeNames.contains(f.getKey())) {
                                        if (f.getValue().isEmpty() && f.getFormulas().length > 0) {
                                            shallClearActive = false;
                                        }
                                    }

                                    if (focusedName.equals(f.getKey()) && !f.getHint().isEmpty()) {
                                        shallClearActive = false;
                                    }
                                }

                                if (shallClearActive) {
                                    // Removes the input with the highest field index, and setting
                                    // i to -1 stops the loop after one removal. Example: with c =
                                    // a*b, a and b entered and c computed, typing into c removes
                                    // b, which is then computed from a and c.
                                    for (int i = fields.size() - 1; i >= 0; i--) {
                                        if (activeNames.contains( fields.get(i).getKey() )) {
                                            activeNames.remove( fields.get(i).getKey() );
                                            i = -1;
                                        }
                                    }
                                }
                            }

                            // Stays true only if every field is empty, and in that case the clear
                            // button is hidden.
                            boolean isEmpty = true;

                            for (int i = 0; i < fields.size(); i++) {

                                CalcField f = fields.get(i);

                                if (f.getKey().equals(focusedName)) {
                                    // A bold typeface marks a user input; refresh resets computed
                                    // fields to normal.
                                    if (!activeNames.contains(focusedName)) {
                                        activeNames.add(focusedName);
                                        ((EditText) focusedView).setTypeface(null, Typeface.BOLD);
                                    }
                                } else {
                                    // Other fields the user has emptied stop being inputs and
                                    // become computable again.
                                    if (f.getValue().isEmpty()) {
                                        activeNames.remove(f.getKey());

                                        if (f.isNumber()) {
                                            f.getEditText().setTypeface(null, Typeface.NORMAL);
                                        }
                                    }
                                }

                                if (!f.getValue().isEmpty())
                                    isEmpty = false;
                            }

                            // Skips the focused field so the value being typed is not rewritten.
                            refresh(focusedName);


                            ((Activity) context).findViewById(R.id.navbar_default_clear).setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                        } catch (Exception e) {
                            // Failures such as a field without a tag are only logged, and the text
                            // change itself stays.
                            Log.e("CalcFieldManager", "Input handling failed", e);
                        }
                    }
                }
            }

        }
    };
    /**
     * Stores a task instead of saving at once, and the unit listener runs it after each unit
     * change. The task maps each number field with units to its selected unit text. It writes the
     * JSON under key + _units only when it differs from the stored string.
     */
    public void prepareUnitsSave(String key) {
        saveTask = () -> {
            String oldVal = Calculator.storage.getString(key+"_units");
            JSONObject unitsData = new JSONObject();

            for (CalcField f : fields) {
                if (f.isNumber() && f.hasUnits()) {
                    try {
                        // A field whose spinner or selection is missing is skipped by the empty
                        // catch.
                        unitsData.put(f.getKey(), f.getUnitSpinner().getSelectedItem().toString());
                    } catch (Exception e) {}
                }
            }

            String newVal = unitsData.toString();

            if (!newVal.equals(oldVal)) {
                Calculator.storage.putString(key+"_units", newVal);
            }
        };
    }
}
