/*
 * Percentage-change calculator screen with five linked fields: initial value, change amount,
 * change percent, final value, and final value as a percent of the initial. A spinner picks
 * increase or decrease, and any two suitable inputs determine the other three. Every edit goes
 * through one shared TextWatcher, which updates five input flags so that at most two fields count
 * as user input, then calls recalculate. That method evaluates the inputs, derives the missing
 * values with ExpressionEvaluator and writes them back. The flags are the state shared by the
 * watcher, the spinner listener, the clear button and the bold styling, and the views must be
 * bound in onCreateView before any listener can fire.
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

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

public class PercentFragment extends Fragment {
    private View view;
    private EditText initial_value, change_value;
    private EditText change_percent, final_value, final_percent;
    /**
     * Position 0 means increase and position 1 means decrease; recalculate uses this to give the
     * change its sign, while the fields themselves show magnitudes.
     */
    private Spinner change_type;
    // true where the field holds the user's own input rather than a computed value
    private boolean fi=false, fc=false;
    /**
     * fi, fc, fp, fv and fj belong to initial_value, change_value, change_percent, final_value and
     * final_percent in that order; fields whose flag is false are outputs that recalculate
     * overwrites.
     */
    private boolean fp=false, fv=false, fj=false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, as a Fragment's
        // onCreateView requires.
        view = inflater.inflate(R.layout.v4_tool_math_algebra_percent,container,false);
        KeypadController.hideKeypad();

        new CalcFieldManager(view.getContext());

        initial_value = view.findViewById(R.id.math_algebra_percent_initial_value);
        change_type = view.findViewById(R.id.math_algebra_percent_change_type);
        change_value = view.findViewById(R.id.math_algebra_percent_change_value);
        change_percent = view.findViewById(R.id.math_algebra_percent_change_percent);
        final_value = view.findViewById(R.id.math_algebra_percent_final_value);
        final_percent = view.findViewById(R.id.math_algebra_percent_final_percent);

        // The clear icon belongs to the activity's nav bar rather than this layout, so the
        // listener is set on the activity's view and replaces any listener set there before.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
            initial_value.setText("");
            change_value.setText("");
            change_percent.setText("");
            final_value.setText("");
            final_percent.setText("");
            initial_value.setHint("50");
            change_value.setHint("10");
            change_percent.setHint("20");
            // The hints form one consistent example: 50 with a change of 10 (20%) gives 60 and
            // 120% for an increase, or 40 and 80% for a decrease.
            final_value.setHint(change_type.getSelectedItemPosition() == 0 ? "60" : "40");
            final_percent.setHint(change_type.getSelectedItemPosition() == 0 ? "120" : "80");
            // Flags are reset before applyBoldStyles so that every field returns to normal weight.
            fi = fc = fp = fv = fj = false;
            applyBoldStyles();
            KeypadController.hideKeypad();

            ((Calculator) view.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            // After 200 ms the focus clearing and keyboard hiding are repeated once the click has
            // been handled; the context is cast to Calculator here, so the host activity must be
            // one.
            new Handler().postDelayed(() -> {
                View currentFocus = ((Calculator) view.getContext()).getCurrentFocus();
                if (currentFocus != null) { currentFocus.clearFocus(); }
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) view.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                KeypadController.hideKeypad();
                ((Calculator) view.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);
            ((Calculator) view.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        initial_value.setOnFocusChangeListener(KeypadController.focusMathListener);
        change_value.setOnFocusChangeListener(KeypadController.focusMathListener);
        change_percent.setOnFocusChangeListener(KeypadController.focusMathListener);
        final_value.setOnFocusChangeListener(KeypadController.focusMathListener);
        final_percent.setOnFocusChangeListener(KeypadController.focusMathListener);

        // All five fields share one watcher, which tells them apart by which view has focus rather
        // than by which Editable changed.
        initial_value.addTextChangedListener(tw);
        change_value.addTextChangedListener(tw);
        change_percent.addTextChangedListener(tw);
        final_value.addTextChangedListener(tw);
        final_percent.addTextChangedListener(tw);

        // Changing the direction never sets flags; it either restores the example hints when all
        // fields are empty or recomputes from the existing inputs.
        change_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (read(initial_value).equals("") && read(change_value).equals("")
                        && read(change_percent).equals("") && read(final_value).equals("") && read(final_percent).equals("")) {
                    ((Calculator) view.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                    initial_value.setHint("50");
                    change_value.setHint("10");
                    change_percent.setHint("20");
                    final_value.setHint(change_type.getSelectedItemPosition() == 0 ? "60" : "40");
                    final_percent.setHint(change_type.getSelectedItemPosition() == 0 ? "120" : "80");
                    applyBoldStyles();
                } else {
                    ((Calculator) view.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
                    initial_value.setHint("");
                    change_value.setHint("");
                    change_percent.setHint("");
                    final_value.setHint("");
                    final_percent.setHint("");
                    applyBoldStyles();

                    // Flags of emptied fields are dropped first so that recalculate does not
                    // evaluate a blank field as if it were a known input.
                    if (read(initial_value).equals("")) { fi = false; }
                    if (read(change_value).equals("")) { fc = false; }
                    if (read(change_percent).equals("")) { fp = false; }
                    if (read(final_value).equals("")) { fv = false; }
                    if (read(final_percent).equals("")) { fj = false; }
                    // The existing inputs are recomputed under the new direction, e.g. inputs 50
                    // and 10 switched to decrease turn the outputs from 20, 60, 120 into 20, 40,
                    // 80.
                    recalculate();
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) { }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shared by all five fields; only afterTextChanged does any work, once the new text is in
     * place.
     */
    private TextWatcher tw = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            View currentFocus = getActivity().getCurrentFocus();
            // only react to edits made in the focused field
            if (currentFocus instanceof EditText) {
                // The focused field and the changed text are matched by comparing their hash
                // codes, not by object identity.
                if (((EditText) currentFocus).getText().hashCode() == s.hashCode()) {
                    // With every field empty, the screen returns to its example hints and the
                    // clear button is hidden.
                    if (read(initial_value).equals("") && read(change_value).equals("")
                            && read(change_percent).equals("") && read(final_value).equals("") && read(final_percent).equals("")) {
                        ((Calculator) view.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                        initial_value.setHint("50");
                        change_value.setHint("10");
                        change_percent.setHint("20");
                        final_value.setHint(change_type.getSelectedItemPosition() == 0 ? "60" : "40");
                        final_percent.setHint(change_type.getSelectedItemPosition() == 0 ? "120" : "80");
                        applyBoldStyles();
                    } else {
                        ((Calculator) view.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
                        initial_value.setHint("");
                        change_value.setHint("");
                        change_percent.setHint("");
                        final_value.setHint("");
                        final_percent.setHint("");

                        if (read(initial_value).equals("")) { fi = false; }
                        if (read(change_value).equals("")) { fc = false; }
                        if (read(change_percent).equals("")) { fp = false; }
                        if (read(final_value).equals("")) { fv = false; }
                        if (read(final_percent).equals("")) { fj = false; }

                        // mark the edited field as input and drop inputs that would over-determine the result
                        if (currentFocus.getId() == initial_value.getId()) {
                            // The edited field's flag is set, and of the other flags only the
                            // first set one in the order change, percent, final value, final
                            // percent is kept. For example, inputs {change, final value} become
                            // {initial, change} after editing initial_value.
                            fi = true;
                            if (fc) {
                                fp = fv = fj = false;
                            } else if (fp) {
                                fv = fj = false;
                            } else if (fv) {
                                fj = false;
                            }
                        } else if (currentFocus.getId() == change_value.getId()) {
                            fc = true;
                            if (fi) {
                                fp = fv = fj = false;
                            } else if (fp) {
                                fv = fj = false;
                            } else if (fv) {
                                fj = false;
                            }
                        } else if (currentFocus.getId() == change_percent.getId()) {
                            // Final percent always equals change percent plus 100, so the two
                            // together fix only one value and cannot both be inputs.
                            fp = true;
                            fj = false;
                            if (fi) {
                                fc = fv = false;
                            } else if (fc) {
                                fv = false;
                            }
                        } else if (currentFocus.getId() == final_value.getId()) {
                            // Paired with the first set flag among initial, change and percent, or
                            // else with final percent, so again at most two inputs remain.
                            fv = true;
                            if (fi) {
                                fc = fp = fj = false;
                            } else if (fc) {
                                fp = fj = false;
                            } else if (fp) {
                                fj = false;
                            }
                        } else if (currentFocus.getId() == final_percent.getId()) {
                            // Clearing fp here mirrors the rule above: change percent and final
                            // percent are never inputs together.
                            fj = true;
                            fp = false;
                            if (fi) {
                                fc = fv = false;
                            } else if (fc) {
                                fv = false;
                            }
                        }
                        // Only reached for an edit in the focused field, so the setText calls that
                        // recalculate makes on the other fields do not start a second pass from
                        // here.
                        recalculate();
                    }
                }
            }
        }
    };

    /**
     * Evaluates the flagged fields, blanks the rest, and derives the missing values from whichever
     * input pair is set. The branch is chosen by the first set flag in the order initial, change,
     * percent, and then by its partner. Signs are worked out at precision 16, and the results are
     * written back rounded to Calculator.decimalPlaces.
     */
    private void recalculate() {
        applyBoldStyles();
        String i = fi ? ExpressionEvaluator.evaluateExpression(read(initial_value),16) : "";
        // Blanking an output field also fires the watcher, but that field is not focused, so the
        // watcher ignores it.
        if (!fi) { initial_value.setText(""); }

        String c = fc ? ExpressionEvaluator.evaluateExpression(read(change_value),16) : "";
        if (!fc) { change_value.setText(""); }

        String p = fp ? ExpressionEvaluator.evaluateExpression(read(change_percent),16) : "";
        if (!fp) { change_percent.setText(""); }

        String v = fv ? ExpressionEvaluator.evaluateExpression(read(final_value),16) : "";
        if (!fv) { final_value.setText(""); }

        String j = fj ? ExpressionEvaluator.evaluateExpression(read(final_percent),16) : "";
        if (!fj) { final_percent.setText(""); }

        // Derivation goes ahead only if every flagged input evaluated to something other than
        // empty or "Error"; otherwise the output fields stay blank after the clearing above.
        if ((!fi || (!i.equals("") && !i.equals("Error")))
                && (!fc || (!c.equals("") && !c.equals("Error")))
                && (!fp || (!p.equals("") && !p.equals("Error")))
                && (!fv || (!v.equals("") && !v.equals("Error")))
                && (!fj || (!j.equals("") && !j.equals("Error")))) {

            if (fi) {
                if (fc) {
                    // With decrease selected, the change is made negative so that the formulas
                    // below work on signed values: 50 and 10 give p = -20, v = 40, j = 80.
                    if (change_type.getSelectedItemPosition() == 1) { c = ExpressionEvaluator.evaluateExpression("-("+c+")",16); }
                    p = ExpressionEvaluator.evaluateExpression("("+c+")/("+i+")*100",16);
                    v = ExpressionEvaluator.evaluateExpression("("+i+")+("+c+")",16);
                    j = ExpressionEvaluator.evaluateExpression("("+v+")/("+i+")*100",16);
                } else if (fp) {
                    if (change_type.getSelectedItemPosition() == 1) { p = ExpressionEvaluator.evaluateExpression("-("+p+")",16); }
                    c = ExpressionEvaluator.evaluateExpression("("+p+")/100*("+i+")",16);
                    v = ExpressionEvaluator.evaluateExpression("("+i+")+("+c+")",16);
                    j = ExpressionEvaluator.evaluateExpression("("+v+")/("+i+")*100",16);
                } else if (fv) {
                    c = ExpressionEvaluator.evaluateExpression("("+v+")-("+i+")",16);
                    p = ExpressionEvaluator.evaluateExpression("("+c+")/("+i+")*100",16);
                    j = ExpressionEvaluator.evaluateExpression("("+v+")/("+i+")*100",16);
                } else if (fj) {
                    // The final value comes from the percentage of the initial value, e.g. i = 50
                    // and j = 80 give v = 40, c = -10 and p = -20.
                    v = ExpressionEvaluator.evaluateExpression("("+j+")/100*("+i+")",16);
                    c = ExpressionEvaluator.evaluateExpression("("+v+")-("+i+")",16);
                    p = ExpressionEvaluator.evaluateExpression("("+c+")/("+i+")*100",16);
                }
            } else if (fc) {
                // Both entered magnitudes become negative for a decrease, so that, e.g., c = -10
                // and p = -20 give i = 50 and v = 40.
                if (change_type.getSelectedItemPosition() == 1) { c = ExpressionEvaluator.evaluateExpression("-("+c+")",16); }
                if (fp) {
                    if (change_type.getSelectedItemPosition() == 1) { p = ExpressionEvaluator.evaluateExpression("-("+p+")",16); }
                    i = ExpressionEvaluator.evaluateExpression("("+c+")/("+p+")*100",16);
                    v = ExpressionEvaluator.evaluateExpression("("+i+")+("+c+")",16);
                    j = ExpressionEvaluator.evaluateExpression("("+v+")/("+i+")*100",16);
                } else if (fv) {
                    i = ExpressionEvaluator.evaluateExpression("("+v+")-("+c+")",16);
                    p = ExpressionEvaluator.evaluateExpression("("+c+")/("+i+")*100",16);
                    j = ExpressionEvaluator.evaluateExpression("("+v+")/("+i+")*100",16);
                } else if (fj) {
                    // The change percent is the final percent minus 100: c = 10 and j = 120 give p
                    // = 20, then i = 50 and v = 60.
                    p = ExpressionEvaluator.evaluateExpression("("+j+")-100",16);
                    i = ExpressionEvaluator.evaluateExpression("("+c+")/("+p+")*100",16);
                    v = ExpressionEvaluator.evaluateExpression("("+i+")+("+c+")",16);
                }
            } else if (fp) {
                // Only the pairing with the final value derives anything in this branch; the
                // pairing with the initial value or the change was handled above.
                if (change_type.getSelectedItemPosition() == 1) { p = ExpressionEvaluator.evaluateExpression("-("+p+")",16); }
                if (fv) {
                    // For example, p = 20 and v = 60 give j = 120, then i = 60/120*100 = 50 and c
                    // = 20/100*50 = 10.
                    j = ExpressionEvaluator.evaluateExpression("("+p+")+100",16);
                    i = ExpressionEvaluator.evaluateExpression("("+v+")/("+j+")*100",16);
                    c = ExpressionEvaluator.evaluateExpression("("+p+")/100*("+i+")",16);
                }
            } else {
                // From two final figures alone: v = 40 and j = 80 give i = 50, c = -10 and p =
                // -20.
                if (fv && fj) {
                    i = ExpressionEvaluator.evaluateExpression("("+v+")/("+j+")*100",16);
                    c = ExpressionEvaluator.evaluateExpression("("+v+")-("+i+")",16);
                    p = ExpressionEvaluator.evaluateExpression("("+c+")/("+i+")*100",16);
                }
            }
            // show the change as a magnitude; the spinner carries the sign
            if (!fc && !fp) {
                // A comparison evaluates to "1" when it holds; a derived c of -10 selects decrease
                // and is shown as 10, with p shown as 20.
                if (ExpressionEvaluator.evaluateExpression("("+c+") < 0",16).equals("1")) {
                    change_type.setSelection(1);
                    c = ExpressionEvaluator.evaluateExpression("-("+c+")",16);
                    p = ExpressionEvaluator.evaluateExpression("-("+p+")",16);
                } else if (ExpressionEvaluator.evaluateExpression("("+c+") > 0",16).equals("1")) {
                    change_type.setSelection(0);
                }
            } else {
                // When the change or the percent was an input, its sign came from the spinner, so
                // the derived values are turned back into magnitudes for display.
                if (change_type.getSelectedItemPosition() == 1) {
                    c = ExpressionEvaluator.evaluateExpression("-("+c+")",16);
                    p = ExpressionEvaluator.evaluateExpression("-("+p+")",16);
                }
            }

            // Only derived fields are written, rounded to Calculator.decimalPlaces; a result of ""
            // or "Error" leaves that field blank.
            if (!fi && !i.equals("") && !i.equals("Error")) { initial_value.setText(ExpressionEvaluator.evaluateExpression(i,Calculator.decimalPlaces)); }
            if (!fc && !c.equals("") && !c.equals("Error")) { change_value.setText(ExpressionEvaluator.evaluateExpression(c,Calculator.decimalPlaces)); }
            if (!fp && !p.equals("") && !p.equals("Error")) { change_percent.setText(ExpressionEvaluator.evaluateExpression(p,Calculator.decimalPlaces)); }
            if (!fv && !v.equals("") && !v.equals("Error")) { final_value.setText(ExpressionEvaluator.evaluateExpression(v,Calculator.decimalPlaces)); }
            if (!fj && !j.equals("") && !j.equals("Error")) { final_percent.setText(ExpressionEvaluator.evaluateExpression(j,Calculator.decimalPlaces)); }
        }
    }

    /**
     * Returns the field's raw text, not an evaluated expression; recalculate passes it through
     * ExpressionEvaluator separately.
     */
    private String read(EditText v) {
        return v.getText().toString();
    }

    /**
     * Bold marks the fields that hold user input and normal weight marks the computed ones, so
     * this must run after any change to the flags.
     */
    private void applyBoldStyles() {
        initial_value.setTypeface(null, fi ? Typeface.BOLD : Typeface.NORMAL);
        change_value.setTypeface(null, fc ? Typeface.BOLD : Typeface.NORMAL);
        change_percent.setTypeface(null, fp ? Typeface.BOLD : Typeface.NORMAL);
        final_value.setTypeface(null, fv ? Typeface.BOLD : Typeface.NORMAL);
        final_percent.setTypeface(null, fj ? Typeface.BOLD : Typeface.NORMAL);
    }
}
