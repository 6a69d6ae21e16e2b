/*
 * Hosts a two-way converter between numbers and Roman numerals. Typing in either field fires a
 * shared text watcher, which records which field has focus and calls convert to fill the other
 * field. A number is first evaluated as an expression and then built into symbols greedily from a
 * value map. Roman text is summed right to left and kept only if converting the sum back gives the
 * same text. The activity's clear button empties both fields and hides the keypad, and the share
 * button sends both values as text.
 */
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class RomanNumeralFragment extends Fragment {

    /**
     * Shared by all instances and filled in onCreateView, so toRoman needs a view to have been
     * created first; a repeat put with the same key replaces the entry, so the map always holds
     * these 13 pairs.
     */
    private static final TreeMap<Integer, String> romanSymbols = new TreeMap<Integer, String>();

    private EditText numberField;
    private EditText romanField;
    private View rootView;

    /**
     * Records which field the user last typed in; convert uses it to choose the direction and
     * applyTypeface to choose which field is bold.
     */
    private boolean numberFocused = false;
    private boolean romanFocused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v4_tool_convert_common_romannumerals, container, false);

        this.rootView = rootView;

        KeypadController.hideKeypad();

        new CalcFieldManager(rootView.getContext());
        final View v = rootView;
        this.numberField = v.findViewById(R.id.convert_common_romannumerals_number);
        this.romanField = v.findViewById(R.id.convert_common_romannumerals_roman);

        // Init buttons
        v.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());

        // Clearing resets both flags before applyTypeface, so neither field stays bold.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            this.numberField.setText("");
            this.romanField.setText("");
            numberFocused = false;
            romanFocused = false;

            applyTypeface();
            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();

            // After 200 ms the focus is cleared and the soft keyboard hidden from the window
            // token, and the keypad is hidden again.
            new android.os.Handler().postDelayed(
                    () -> {
                        View focused = ((Calculator) rootView.getContext()).getCurrentFocus();
                        if (focused != null) {
                            focused.clearFocus();
                        }

                        InputMethodManager inputManager = (InputMethodManager) rootView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

                        KeypadController.hideKeypad();
                        ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                    },
                    200
            );
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        // Init Edittexts
        numberField.setOnFocusChangeListener(KeypadController.focusNumpadListener);
        romanField.setOnFocusChangeListener(KeypadController.focusRomanListener);

        // One watcher serves both fields; afterTextChanged uses the current focus to tell them
        // apart.
        numberField.addTextChangedListener(textWatcher);
        romanField.addTextChangedListener(textWatcher);

        // Value-Symbol Map
        romanSymbols.put(1000, "M");
        romanSymbols.put(900, "CM");
        romanSymbols.put(500, "D");
        romanSymbols.put(400, "CD");
        romanSymbols.put(100, "C");
        romanSymbols.put(90, "XC");
        romanSymbols.put(50, "L");
        romanSymbols.put(40, "XL");
        romanSymbols.put(10, "X");
        romanSymbols.put(9, "IX");
        romanSymbols.put(5, "V");
        romanSymbols.put(4, "IV");
        romanSymbols.put(1, "I");

        return rootView;
    }

    /**
     * Builds the uppercased title, a blank line and one "label = value" line per field, each
     * ending in a newline; any exception, such as a detached activity, shows a toast instead.
     */
    private void shareResult() {
        try {
            ArrayList<String> result = new ArrayList<>();

            result.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

            result.add("");
            String input = numberField.getText().toString();
            result.add(getResources().getString(R.string._convert_number) + " = " + input);
            input = romanField.getText().toString();
            result.add(getResources().getString(R.string._convert_roman_number) + " = " + input);

            StringBuilder resultStr = new StringBuilder();
            for (String rw: result) {
                resultStr.append(rw).append("\n");
            }

            ((Calculator) getActivity()).shareText(resultStr.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            View focused = getActivity().getCurrentFocus();
            // Goes on only when the focused view is an EditText whose text has the same hash as
            // the changed Editable; this is how the setText calls that convert makes on the
            // unfocused field are kept from converting back.
            if (! (focused instanceof EditText) || ((EditText) focused).getText().hashCode() != s.hashCode())
                return;

            // With both fields empty the clear button is hidden and nothing is converted.
            if (textOf(numberField).equals("") && textOf(romanField).equals("")) {
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                applyTypeface();
                return;
            }
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);

            if (focused.getId() == numberField.getId()) {
                numberFocused = true;
                romanFocused = false;
            } else if (focused.getId() == romanField.getId()) {
                numberFocused = false;
                romanFocused = true;
            }

            convert();
        }
    };

    private void convert() {
        applyTypeface();
        try {
            if (numberFocused) {
                // Integer.valueOf throws NumberFormatException, an IllegalArgumentException, on
                // text it cannot parse, so the catch below leaves the fields unchanged; a zero or
                // negative value gives an empty numeral from toRoman.
                int value = Integer.valueOf(ExpressionEvaluator.evaluateExpression(numberField.getText().toString(), 16));
                if (value < 10000) {
                    this.romanField.setText(toRoman(value));
                } else {
                    this.romanField.setText("Number too large");
                }
            } else if (romanFocused) {
                String roman = this.romanField.getText().toString().toUpperCase();
                int value = (int) parseRoman(roman, roman.length() - 1, 0);
                // The round trip rejects text that is not in canonical form: "IIII" sums to 4, but
                // toRoman(4) is "IV", so the number field is cleared.
                if (value > 0 && toRoman(value).equals(this.romanField.getText().toString().toUpperCase())) {
                    this.numberField.setText(ExpressionEvaluator.roundToPlaces(Integer.toString(value), 0));
                } else {
                    this.numberField.setText("");
                }
            }
        } catch (IllegalArgumentException e) {
            // Invalid input: leave the fields as they are
        }
    }

    private String textOf(EditText et) {
        return et.getText().toString();
    }

    // Reads the symbols right to left; a symbol smaller than the one after it is subtracted
    private double parseRoman(String roman, int index, double lastvalue) {
        if (index < 0) return 0;
        char c = roman.charAt(index);
        // Gives 1, 10, 100 or 1000 for I, X, C, M and 5, 50, 500 for V, L, D; for a missing symbol
        // indexOf returns -1, and floor(10^-1) is 0, so any other character adds 0.
        double value = Math.floor(Math.pow(10, "IXCM".indexOf(c))) + 5 * Math.floor(Math.pow(10, "VLD".indexOf(c)));
        return Math.signum(value + 0.5 - lastvalue) * value + parseRoman(roman, index - 1, value);
    }

    /**
     * Takes the largest key not above the value and recurses on the rest: 1994 gives M + 994, then
     * CM + 94, then XC + 4, and 4 is a key itself, giving "MCMXCIV".
     */
    private String toRoman(int value) {
        if (value <= 0)
            return "";
        else if (value == romanSymbols.floorKey(value))
            return romanSymbols.get(value);
        else
            return romanSymbols.get(romanSymbols.floorKey(value)) + toRoman(value - romanSymbols.floorKey(value));
    }

    private void applyTypeface() {
        // Style 1 is Typeface.BOLD and 0 is NORMAL, so only the field being typed in shows in
        // bold.
        this.numberField.setTypeface(null, numberFocused ? 1 : 0);
        this.romanField.setTypeface(null, romanFocused ? 1 : 0);
    }

    /**
     * These lifecycle overrides only pass on to Fragment; the listeners and fields keep what
     * onCreateView set.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
