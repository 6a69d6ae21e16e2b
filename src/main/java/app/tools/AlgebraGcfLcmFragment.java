/*
 * Computes the greatest common factor and least common multiple of any number of integer fields
 * and recalculates on every edit. onCreateView inflates two value rows and attaches the shared
 * recalcWatcher to each row's input; an add button appends more rows wired the same way. The
 * watcher reads every non-empty row in valueInputs, folds the values through gcd and lcm, and
 * writes formatted results into two read-only fields. The activity's clear icon empties every
 * field and hides the keypad, and the share button builds a plain-text summary from the same
 * fields.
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
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;
import java.util.Collections;

public class AlgebraGcfLcmFragment extends Fragment {

    private View rootView;

    private EditText gcfInput, lcmInput ;

    private TableLayout fieldsTable;

    /**
     * Holds the input of each value row in creation order. The watcher and shareResult both
     * iterate it, and the add button uses its size to number the next row.
     */
    private ArrayList<EditText> valueInputs = new ArrayList<>() ;

    /**
     * Attached to every value field, so editing any row recomputes both results from all rows, not
     * just the one that changed.
     */
    public TextWatcher recalcWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A parse failure, such as non-numeric or out-of-range text in Long.valueOf, lands in
            // the empty catch. The results and the clear button then keep their previous state.
            try {
                ArrayList<Long> nums = new ArrayList<>() ;
                // Stays true only when every field is empty. That case clears both results instead
                // of reaching nums.get(0) on an empty list.
                boolean noInputs = true ;
                for (EditText value : valueInputs) {
                    String val = value.getText().toString() ;
                    if (!val.equals("")) {
                        nums.add(Long.valueOf(val)) ;
                        noInputs = false ;
                    }
                }
                if (noInputs) {
                    gcfInput.setText("") ;
                    lcmInput.setText("") ;
                } else {
                    // Sorting puts the smallest value first, and it seeds both folds.
                    Collections.sort(nums);

                    // The seed is folded in again by the loop, which changes nothing because
                    // gcd(x, x) = x. For 12, 18, 30: gcd(12,12)=12, gcd(12,18)=6, gcd(6,30)=6.
                    long gcf = nums.get(0) ;
                    for (long num : nums) {
                        gcf = gcd(gcf, num) ;
                    }

                    // For 4 and 6: lcm(4,4)=4, then lcm(4,6)=12. A single zero value makes the
                    // result 0, and it stays 0 through the rest of the fold.
                    long lcd = nums.get(0) ;
                    for (long num : nums) {
                        lcd = lcm(lcd, num) ;
                    }

                    gcfInput.setText(ExpressionEvaluator.formatNumber(Long.toString(gcf), Calculator.numberFormat)) ;
                    lcmInput.setText(ExpressionEvaluator.formatNumber(Long.toString(lcd), Calculator.numberFormat)) ;
                }
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(noInputs ? View.GONE : View.VISIBLE);
            }catch (Exception e){}
        }
    } ;

    // Euclidean algorithm, result is never negative
    private long gcd(long a, long b) {
        long temp;
        // Trace for gcd(18, 12): (18,12) becomes (12,6), then (6,0), and 6 is returned. gcd(0, 0)
        // returns 0.
        while (b != 0) {
            temp = b;
            b = a % b;
            a = temp;
        }
        // Java's % takes the sign of the dividend, so negative inputs can leave a negative a here.
        return a >= 0 ? a : -a;
    }

    // |a * b| / gcd(a, b), or 0 when either value is 0
    private long lcm(long a, long b) {
        if (a == 0 || b == 0)
            return 0;

        // The values are saved before the loop overwrites a and b. After the loop, a holds the
        // gcd, possibly negative, hence Math.abs. For example, lcm(4, 6) = 4 / 2 * 6 = 12.
        long origA = a, origB = b;
        while (b != 0) {
            long temp = b;
            b = a % b;
            a = temp;
        }
        // Dividing before multiplying keeps the intermediate smaller. For lcm(-4, 6) the loop ends
        // with a = 2, giving -4 / 2 * 6 = -12, and the absolute value is 12.
        return Math.abs(origA / a * origB);
    }

    /**
     * Builds lines for the screen title, the two results and the non-empty values, and ends each
     * with a newline. It passes the text to the activity's shareText; any exception shows an error
     * toast instead.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();
            result.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            result.add("");
            result.add(getResources().getString(R.string._algebra_result).toUpperCase());
            result.add(getResources().getString(R.string._algebra_gcf) + " = " + gcfInput.getText().toString());
            result.add(getResources().getString(R.string._algebra_lcm) + " = " + lcmInput.getText().toString());
            result.add("");
            result.add(getResources().getString(R.string._algebra_values).toUpperCase());
            String values ="";
            for (EditText value : valueInputs) {
                if (!value.getText().toString().equals("")) {
                    values += value.getText().toString() + ", ";
                }
            }
            // Turns "4, 6, " into "4, 6," and then drops the final comma, giving "4, 6". The
            // length check covers the case where no value is filled in.
            values = values.trim();
            if (values.length() > 0)
                values = values.substring(0, values.length() - 1);
            result.add(values);
            StringBuilder builder = new StringBuilder();
            for (String s : result) {
                builder.append(s).append("\n");
            }
            ((Calculator) getActivity()).shareText(builder.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds its two rows and reads indexes 0 and 1. Without this clear, a
        // recreated view would find entries from the destroyed view at those indexes.
        valueInputs.clear();
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState) ;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(com.solraNex.CalcKit.R.layout.v4_tool_math_algebra_gcflcm, container, false);

        KeypadController.hideKeypad();

        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext()) ;

        gcfInput = rootView.findViewById(R.id.math_algebra_gcflcm_gcf) ;
        lcmInput = rootView.findViewById(R.id.math_algebra_gcflcm_lcm) ;

        fieldsTable = rootView.findViewById(R.id.math_algebra_gcflcm_fields) ;

        gcfInput.setOnLongClickListener(fieldManager.copyListener);
        lcmInput.setOnLongClickListener(fieldManager.copyListener);

        // The result fields are read-only; a long press copies them through the shared
        // copyListener.
        fieldManager.setFieldEditable(gcfInput, false);
        fieldManager.setFieldEditable(lcmInput, false);

        AlgebraGcfLcmFragment fr = this ;

        View newField1 = inflater.inflate(R.layout.v4_temp_algebra_field, fieldsTable, false) ;
        View newField2 = inflater.inflate(R.layout.v4_temp_algebra_field, fieldsTable, false) ;

        ((TextView) newField1.findViewById(R.id.field_name)).setText(getResources().getText(R.string._algebra_value) + " 1") ;
        ((TextView) newField2.findViewById(R.id.field_name)).setText(getResources().getText(R.string._algebra_value) + " 2") ;

        valueInputs.add((EditText) newField1.findViewById(R.id.field_input)) ;
        valueInputs.add((EditText) newField2.findViewById(R.id.field_input)) ;

        // Each row is inserted at index 0, so newer rows appear above older ones: Value 2 sits
        // above Value 1.
        fieldsTable.addView(newField1, 0) ;
        fieldsTable.addView(newField2, 0) ;

        valueInputs.get(0).setOnFocusChangeListener(KeypadController.focusNumpadListener) ;
        valueInputs.get(1).setOnFocusChangeListener(KeypadController.focusNumpadListener) ;

        valueInputs.get(0).addTextChangedListener(recalcWatcher) ;
        valueInputs.get(1).addTextChangedListener(recalcWatcher) ;

        // The new row is numbered from the list size before it is added, so the third row is
        // labelled 3. It takes focus only when the keypad is already showing.
        rootView.findViewById(R.id.math_algebra_gcflcm_add).setOnClickListener(view -> {
            View newField = inflater.inflate(R.layout.v4_temp_algebra_field, fieldsTable, false) ;
            ((TextView) newField.findViewById(R.id.field_name)).setText(getResources().getText(R.string._algebra_value) + " " + (valueInputs.size() + 1)) ;
            valueInputs.add((EditText) newField.findViewById(R.id.field_input)) ;
            fieldsTable.addView(newField, 0);

            valueInputs.get(valueInputs.size() - 1).setOnFocusChangeListener(KeypadController.focusNumpadListener) ;
            valueInputs.get(valueInputs.size() - 1).addTextChangedListener(recalcWatcher) ;

            if (KeypadController.isKeypadVisible()) {
                valueInputs.get(valueInputs.size() - 1).requestFocus() ;
            }

        });

        // The clear icon belongs to the activity, so this setOnClickListener replaces any listener
        // set earlier on it. Emptying the value fields fires recalcWatcher, which also clears the
        // results.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            gcfInput.setText("") ;
            lcmInput.setText("") ;
            for (EditText value : valueInputs) {
                value.setText("");
            }
            KeypadController.hideKeypad();
            ((Calculator) fr.rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus() ;
            // 200 ms later, clears whatever view has focus and asks InputMethodManager to hide the
            // system soft keyboard. It then repeats the keypad hide and the title focus.
            new Handler().postDelayed(() -> {
                View focusedView = ((Calculator) fr.rootView.getContext()).getCurrentFocus();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
                InputMethodManager imm = (InputMethodManager) fr.rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) fr.rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

                KeypadController.hideKeypad();
                ((Calculator) fr.rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus() ;
            }, 200);
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v) -> fr.shareResult()) ;

        return rootView;
    }
}
