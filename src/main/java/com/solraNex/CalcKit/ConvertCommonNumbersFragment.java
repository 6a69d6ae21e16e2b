/*
 * Keeps four text fields holding the binary, octal, decimal and hexadecimal forms of one whole
 * number in step. A shared text watcher catches a user edit in the focused field and records that
 * field's base as the source through the four active flags. It then calls convertNumbers, which
 * parses the source field and rewrites the other three, while updateTypefaces draws the source
 * field in bold. A navbar clear icon resets everything, and a share button sends all four values
 * as text through the Calculator activity.
 */
package com.solraNex.CalcKit;

import app.tools.CalcFieldManager;

import android.app.Activity;
import android.graphics.Typeface;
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

import java.util.ArrayList;

/**
 * Hosted by the Calculator activity: its context and activity are cast to Calculator to reach
 * navbar views and to share text.
 */
public class ConvertCommonNumbersFragment extends Fragment {

    private EditText binaryInput;
    private EditText octalInput;
    private EditText decimalInput;
    private EditText hexInput;

    /**
     * At most one of these flags is true at a time. It marks the base the user last typed into,
     * which convertNumbers parses from and never overwrites.
     */
    private boolean binaryActive = false;
    private boolean octalActive = false;
    private boolean decimalActive = false;
    private boolean hexActive = false;

    private View rootView;

    /**
     * One watcher instance is attached to all four fields, so it works out which field changed by
     * comparing against the currently focused view.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            View focusedView = getActivity().getCurrentFocus();
            // Only react to edits made in the focused field, not to programmatic updates of the others
            if (focusedView instanceof EditText && ((EditText) focusedView).getText().hashCode() == s.hashCode()) {
                if (s.length() == 0) {
                    // Emptying the field being edited empties the others too; their own watcher
                    // calls are ignored because those fields are not focused.
                    for (EditText field : new EditText[]{binaryInput, octalInput, decimalInput, hexInput})
                        if (field != focusedView && field.length() > 0)
                            field.setText("");
                }
                // When every field is empty, the clear button is hidden, no base is marked as the
                // source and no conversion runs.
                if (readText(binaryInput).equals("") && readText(octalInput).equals("") && readText(decimalInput).equals("") && readText(hexInput).equals("")) {
                    ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                    binaryActive = false;
                    octalActive = false;
                    decimalActive = false;
                    hexActive = false;
                    updateTypefaces();
                    return;
                }
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
                // The focused field's id picks the source base, so the four fields need distinct
                // ids for this chain to tell them apart.
                if (focusedView.getId() == binaryInput.getId()) {
                    hexActive = false;
                    decimalActive = false;
                    octalActive = false;
                    binaryActive = true;
                } else if (focusedView.getId() == octalInput.getId()) {
                    hexActive = false;
                    decimalActive = false;
                    octalActive = true;
                    binaryActive = false;
                } else if (focusedView.getId() == decimalInput.getId()) {
                    hexActive = false;
                    decimalActive = true;
                    octalActive = false;
                    binaryActive = false;
                } else if (focusedView.getId() == hexInput.getId()) {
                    hexActive = true;
                    decimalActive = false;
                    octalActive = false;
                    binaryActive = false;
                }
                convertNumbers();
            }
        }
    };

    // Share the results
    private void shareResult() {
        // Any failure while building or sharing the text, such as a failed cast to Calculator,
        // ends in a short toast instead of a crash.
        try {
            ArrayList<String> lines = new ArrayList<>();
            // The shared text is the navbar title in upper case, a blank line, then one "name =
            // value" line per base, each ending in a newline.
            lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            lines.add("");
            String binary = binaryInput.getText().toString();
            lines.add(getResources().getString(R.string._convert_number_binary) + " = " + binary);
            String octal = octalInput.getText().toString();
            lines.add(getResources().getString(R.string._convert_number_octal) + " = " + octal);
            String decimal = decimalInput.getText().toString();
            lines.add(getResources().getString(R.string._convert_number_decimal) + " = " + decimal);
            String hex = hexInput.getText().toString();
            lines.add(getResources().getString(R.string._convert_number_hex) + " = " + hex);
            // Create string
            StringBuilder dataBuilder = new StringBuilder();
            for (String str : lines)
                dataBuilder.append(str).append("\n");
            ((Calculator) getActivity()).shareText(dataBuilder.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_common_numbers, container, false);
        KeypadController.hideKeypad();
        new CalcFieldManager(rootView.getContext());

        binaryInput = (EditText) rootView.findViewById(R.id.convert_common_numbers_binary);
        octalInput = (EditText) rootView.findViewById(R.id.convert_common_numbers_octal);
        decimalInput = (EditText) rootView.findViewById(R.id.convert_common_numbers_decimal);
        hexInput = (EditText) rootView.findViewById(R.id.convert_common_numbers_hex);

        // Share button
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view1 -> shareResult());

        // The clear icon belongs to the activity's navbar, not this layout. It empties all fields,
        // resets the flags and bold text, then moves focus to the title so that no field stays
        // focused.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            binaryInput.setText("");
            octalInput.setText("");
            decimalInput.setText("");
            hexInput.setText("");
            binaryActive = false;
            octalActive = false;
            decimalActive = false;
            hexActive = false;
            updateTypefaces();

            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            // After 200 ms the focus clearing, keyboard hiding, keypad hiding and refocusing run
            // again, so they also apply after any focus change that follows the click.
            new Handler().postDelayed(() -> {
                if (((Calculator) rootView.getContext()).getCurrentFocus() != null) {
                    ((Calculator) rootView.getContext()).getCurrentFocus().clearFocus();
                }
                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                KeypadController.hideKeypad();
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        // On gaining focus, the spaces added by binary grouping are stripped so the text parses as
        // plain base 2. The whole text is then selected so that typing replaces it. The other
        // three fields use shared KeypadController listeners instead.
        binaryInput.setOnFocusChangeListener((view, b) -> {
            if (b) {
                EditText editText = (EditText) view;
                String text = editText.getText().toString();
                text = text.replaceAll("\\s", "");
                editText.setText(text);
                editText.selectAll();
                KeypadController.showKeypadMode(8, view);
            }
        });
        octalInput.setOnFocusChangeListener(KeypadController.focusOctalListener);
        decimalInput.setOnFocusChangeListener(KeypadController.focusNumpadListener);
        hexInput.setOnFocusChangeListener(KeypadController.focusHexListener);

        // The same watcher goes on every field; it filters out programmatic updates itself.
        binaryInput.addTextChangedListener(textWatcher);
        octalInput.addTextChangedListener(textWatcher);
        decimalInput.addTextChangedListener(textWatcher);
        hexInput.addTextChangedListener(textWatcher);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Parses the source field in its base into a long and writes that value into the other three
     * fields. Setting their text re-enters the watcher, which ignores those changes because the
     * fields are not focused.
     */
    private void convertNumbers() {
        updateTypefaces();
        try {
            // An empty source field blanks the other fields. The parse below then throws
            // NumberFormatException, a subclass of IllegalArgumentException, which the catch
            // swallows; invalid digits or values beyond long range end the same way.
            if (decimalActive && decimalInput.getText().toString().equals("") || binaryActive && binaryInput.getText().toString().equals("") || octalActive && octalInput.getText().toString().equals("") || hexActive && hexInput.getText().toString().equals("")) {
                if (!decimalActive)
                    decimalInput.setText("");
                if (!binaryActive)
                    binaryInput.setText("");
                if (!octalActive)
                    octalInput.setText("");
                if (!hexActive)
                    hexInput.setText("");
            }
            long temp = 0;
            // parseLong accepts a leading minus, so negative input carries its sign into every
            // base, e.g. decimal -5 gives binary -101, octal -5 and hex -5.
            if (decimalActive)
                temp = Long.parseLong(decimalInput.getText().toString());
            else if (binaryActive)
                temp = Long.parseLong(binaryInput.getText().toString(), 2);
            else if (octalActive)
                temp = Long.parseLong(octalInput.getText().toString(), 8);
            else if (hexActive)
                temp = Long.parseLong(hexInput.getText().toString(), 16);
            if (!decimalActive)
                decimalInput.setText(Long.toString(temp));
            if (!binaryActive) {
                // Group binary digits in blocks of four, counted from the right
                String binaryString = Long.toString(temp, 2);
                // Reversing, adding a space after each full group of four, then reversing back
                // groups from the right: 101101 becomes "1011 01" and then "10 1101".
                binaryString = ((new StringBuilder(binaryString)).reverse().toString()).replaceAll("(.{4})", "$1 ");
                // trim drops the leading space left when the digit count is a multiple of four,
                // e.g. 1010 becomes " 1010" and then "1010".
                binaryInput.setText(((new StringBuilder(binaryString)).reverse().toString()).trim());
            }
            if (!octalActive)
                octalInput.setText(Long.toString(temp, 8));
            if (!hexActive)
                hexInput.setText(Long.toString(temp, 16).toUpperCase());
        } catch (IllegalArgumentException e) {
            // Do nothing
        }
    }

    private String readText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Bolds only the field whose flag is set, or no field when all flags are false.
     */
    private void updateTypefaces() {
        binaryInput.setTypeface(null, binaryActive ? Typeface.BOLD : Typeface.NORMAL);
        octalInput.setTypeface(null, octalActive ? Typeface.BOLD : Typeface.NORMAL);
        decimalInput.setTypeface(null, decimalActive ? Typeface.BOLD : Typeface.NORMAL);
        hexInput.setTypeface(null, hexActive ? Typeface.BOLD : Typeface.NORMAL);
    }
}
