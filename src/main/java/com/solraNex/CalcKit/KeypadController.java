/*
 * Drives an on-screen calculator keypad that edits whichever EditText last gained focus, or hands
 * that field to the system soft keyboard instead. A focus listener picks a mode, and
 * showKeypadMode routes it to setupSystemInput or setupKeypadInput according to a stored
 * preference. That setup records the field, the active number base and, for the keypad, an
 * InputConnection in static fields. One shared click listener then reads the text around the
 * cursor through that connection and decides what to insert or delete for each button:
 * expression-building rules apply in base 10, and plain character entry applies in the other
 * bases. attachKeypad must run first, since the other methods read the root view and preferences
 * it stores.
 */
package com.solraNex.CalcKit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.google.android.gms.common.util.ArrayUtils;

import java.util.Objects;

import app.tools.ExpressionEvaluator;

/**
 * All state is static, so one keypad serves every field in the view tree given to attachKeypad,
 * and only the most recently set-up field is edited at a time.
 */
public class KeypadController
{
    /**
     * Root of the view tree that holds the keypad container and its sub-layouts. It is set by
     * attachKeypad, and every method that shows or hides a layout dereferences it, so calling
     * those methods earlier fails with a NullPointerException.
     */
    private static View root_view;
    /**
     * Base of the field being edited. Each setup resets it to 10 and then sets it per mode to 2, 8
     * or 16, or to 100 for Roman letters. The click listener compares it with each key's
     * threshold: a digit or hex letter goes in only when its value is below the base, Roman
     * letters only when the base is above 99, and expression keys only when it is exactly 10.
     */
    private static int numBase = 10;
    /**
     * Read from preferences in attachKeypad. When it is true, each setup strips grouping
     * separators from the field before editing starts.
     */
    public static boolean thousandsSeparator;
    /**
     * Format code from preferences, default 1, passed unchanged to
     * ExpressionEvaluator.stripSeparators together with the field text.
     */
    public static int numberFormat = 1;
    /**
     * Preference file opened in attachKeypad. The click listener reads vibration, decimal places
     * and the trigonometric unit from it on every press, so a change to those takes effect on the
     * next key without reattaching.
     */
    private static SharedPreferences prefs;
    /**
     * Connection created from the field by setupKeypadInput, and every key edit goes through it.
     * setupSystemInput does not touch it. While it is null, the click listener ignores presses.
     */
    private static android.view.inputmethod.InputConnection inputConnection;
    /**
     * Field most recently set up. Besides the connection, the brackets key reads this field's
     * whole text to count open brackets.
     */
    private static EditText inputField;
    /**
     * When true, showKeypadMode hands focused fields to the system keyboard instead of the custom
     * keypad. It is read once in attachKeypad.
     */
    public static boolean useAndroidKeyboard;

    /**
     * Entry point used by the focus listeners at the end of the class. The view must be an
     * EditText because both setup paths cast it, and the mode number is interpreted in the same
     * way by both paths.
     */
    static void showKeypadMode(int mode, View view)
    {
        // The flag was read when attachKeypad ran, so a changed preference applies only after
        // attachKeypad is called again.
        if(useAndroidKeyboard)
            setupSystemInput(mode, view);
        else
            setupKeypadInput(mode, view);
    }

    /**
     * Prepares the field for the system soft keyboard. It hides the custom keypad, lets the
     * keyboard appear on focus and sets the input type per mode. Modes 1 and 4 accept signed
     * decimals, modes 5, 8 and 9 accept signed integers, and modes 2 and 3 take free text without
     * suggestions. Mode 0, mode 7 and any unlisted value leave the input type as it was.
     */
    static void setupSystemInput(int mode, View view)
    {
        inputField = (EditText) view;
        // With separators enabled, the displayed value is replaced by its stripped form so the
        // keyboard edits plain characters. Selecting it all lets the first typed character replace
        // the whole value.
        if(thousandsSeparator)
        {
            inputField.setText(ExpressionEvaluator.stripSeparators(inputField.getText().toString(), numberFormat));
            // post queues the selection on the view's message queue, so it runs only after this
            // method and the focus callback that called it have returned.
            inputField.post(() -> inputField.selectAll());
        }
        inputField.setShowSoftInputOnFocus(true);
        // The keypad container is hidden for every mode here, so the case for mode 7 below only
        // repeats this step.
        root_view.findViewById(R.id.keypad).setVisibility(View.GONE);
        // The reset comes before the switch, so a mode that sets no base, such as 0, 1 or 4, ends
        // in base 10 rather than keeping the base of the previously focused field.
        numBase = 10;
        switch (mode)
        {
            case 0:{
                break;
            }
            case 1: {
                // setInputType picks a key listener from the full set of flags, allowing a sign
                // and a decimal point. setRawInputType then changes only the type reported to the
                // keyboard and leaves that listener in place.
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                inputField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case 2: {
                // Hex values need the letters A to F, so this mode uses a text keyboard with
                // suggestions turned off. The base is still recorded as 16.
                inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                inputField.setRawInputType(InputType.TYPE_CLASS_TEXT);
                numBase = 16;
                break;
            }
            case 3: {
                // Roman numerals are typed as letters, so this mode also uses a text keyboard.
                inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                inputField.setRawInputType(InputType.TYPE_CLASS_TEXT);
                numBase = 100;
                break;
            }
            case 4: {
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                inputField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case 5: {
                // Without the decimal flag, the key listener accepts only digits and a sign.
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                inputField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case 7:
            {
                root_view.findViewById(R.id.keypad).setVisibility(View.GONE);
                break;
            }
            case 8:{
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                inputField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                // Binary and octal fields share the signed-integer type with mode 5; only the
                // numBase value differs between them.
                numBase = 2;
                break;
            }
            case 9:{
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                inputField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                numBase = 8;
                break;
            }
        }
    }

    /**
     * Prepares the field for the custom keypad. It blocks the system keyboard, opens an
     * InputConnection for the click listener, hides every keypad sub-layout and then shows only
     * the ones the mode needs. Mode 1 gets digits, math functions, equals and the point; mode 2
     * gets digits plus A to F; mode 3 gets Roman letters only; mode 4 gets digits and the point;
     * modes 5, 8 and 9 get digits only; mode 7 hides the whole keypad. Mode 0 and unlisted values
     * leave the container shown with every sub-layout hidden.
     */
    static void setupKeypadInput(int mode, View view)
    {
        inputField = (EditText) view;
        // Both type calls come before onCreateInputConnection below, which reads the field's
        // current type when it fills the EditorInfo.
        inputField.setInputType(InputType.TYPE_NULL);
        inputField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Separator stripping works as in setupSystemInput. Here the selection also matters to the
        // keypad: the click listener deletes any selection before acting, so the first key press
        // removes the whole old value.
        if(thousandsSeparator)
        {
            inputField.setText(ExpressionEvaluator.stripSeparators(inputField.getText().toString(), numberFormat));
            inputField.post(() -> inputField.selectAll());
        }
        // Stops the system keyboard from opening when this field takes focus, so only the custom
        // keypad appears.
        inputField.setShowSoftInputOnFocus(false);
        // The field builds the connection itself from a fresh EditorInfo. The click listener then
        // edits through it the way an input method would, so the cursor position and any selection
        // are respected.
        inputConnection = inputField.onCreateInputConnection(new EditorInfo());
        // The container is shown first and then all six sub-layouts are hidden, so each case below
        // only needs to turn on what its mode uses.
        root_view.findViewById(R.id.keypad).setVisibility(View.VISIBLE);
        root_view.findViewById(R.id.keypad_layout_numpad).setVisibility(View.GONE);
        root_view.findViewById(R.id.keypad_layout_mathpad).setVisibility(View.GONE);
        root_view.findViewById(R.id.keypad_layout_hexpad).setVisibility(View.GONE);
        root_view.findViewById(R.id.keypad_layout_equalbtn).setVisibility(View.GONE);
        root_view.findViewById(R.id.keypad_layout_dotbtn).setVisibility(View.GONE);
        root_view.findViewById(R.id.keypad_layout_romanpad).setVisibility(View.GONE);
        // Every setup starts from base 10. Without this reset, a mode-1 field focused after a hex
        // field would keep base 16, and its operator keys, which all require base 10, would do
        // nothing.
        numBase = 10;
        switch (mode)
        {
            case 0:{
                break;
            }
            case 1: {
                root_view.findViewById(R.id.keypad_layout_numpad).setVisibility(View.VISIBLE);
                root_view.findViewById(R.id.keypad_layout_mathpad).setVisibility(View.VISIBLE);
                root_view.findViewById(R.id.keypad_layout_equalbtn).setVisibility(View.VISIBLE);
                root_view.findViewById(R.id.keypad_layout_dotbtn).setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                root_view.findViewById(R.id.keypad_layout_numpad).setVisibility(View.VISIBLE);
                root_view.findViewById(R.id.keypad_layout_hexpad).setVisibility(View.VISIBLE);
                // Base 16 enables digits 0 to 9 and letters A to F, because each of those keys
                // requires numBase to exceed its own value.
                numBase = 16;
                break;
            }
            case 3: {
                root_view.findViewById(R.id.keypad_layout_romanpad).setVisibility(View.VISIBLE);
                // 100 is not a positional base here. It is simply above 99, which enables the
                // Roman letter keys, while every base-10 check fails, so only letter entry and
                // single-character delete have an effect.
                numBase = 100;
                break;
            }
            case 4: {
                root_view.findViewById(R.id.keypad_layout_numpad).setVisibility(View.VISIBLE);
                // Decimal-number fields get the point but no operators or equals key.
                root_view.findViewById(R.id.keypad_layout_dotbtn).setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                root_view.findViewById(R.id.keypad_layout_numpad).setVisibility(View.VISIBLE);
                break;
            }
            case 7:
            {
                // Hides the container that was just made visible. The system keyboard stays
                // suppressed by the earlier call, so neither keyboard appears for this field.
                root_view.findViewById(R.id.keypad).setVisibility(View.GONE);
                break;
            }
            case 8:{
                root_view.findViewById(R.id.keypad_layout_numpad).setVisibility(View.VISIBLE);
                // The numpad still shows the keys 2 to 9, but they fail their numBase check in
                // base 2 and insert nothing.
                numBase = 2;
                break;
            }
            case 9:{
                root_view.findViewById(R.id.keypad_layout_numpad).setVisibility(View.VISIBLE);
                // Keys 8 and 9 stay visible but fail their numBase check in base 8.
                numBase = 8;
                break;
            }
        }
    }
    /**
     * Single handler for every keypad button. Each press first clears any selection, then reads
     * the trimmed text before and after the cursor and the last one or two characters before it,
     * and switches on the button id. In base 10 the branches keep the expression well formed: an
     * operator key replaces a trailing operator, a value typed right after a complete operand gets
     * an explicit '×', and a key that fits none of its rules does nothing. In other bases, only
     * character keys whose numBase check passes and the delete keys have an effect.
     */
    private static View.OnClickListener keyClickListener = new View.OnClickListener () {
        @Override
        public void onClick (View view)
        {
            // Presses are ignored until setupKeypadInput has created a connection.
            if(inputConnection!=null)
            {
                // Vibration defaults to on. FLAG_IGNORE_GLOBAL_SETTING plays the feedback even
                // when haptic feedback is turned off in system settings, so this preference alone
                // decides.
                if(prefs.getBoolean("pref_vibration", true))
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                // Первым делом удаляем выделение с текста, если таковое имеется
                boolean txtRemoved = false;
                // Replacing the selection with an empty commit happens before anything is read, so
                // the text examined below no longer contains it. txtRemoved lets the delete keys
                // treat this removal as their whole action.
                if(inputConnection.getSelectedText(0) != null)
                {
                    txtRemoved = true;
                    inputConnection.commitText("", 1);
                }

                // Up to a million characters are read on each side of the cursor. Both strings are
                // trimmed, so whitespace next to the cursor is not counted as the last character
                // or in strLen.
                String txtBefore = inputConnection.getTextBeforeCursor(1000000, 0).toString().trim();
                String txtAfter = inputConnection.getTextAfterCursor(1000000, 0).toString().trim();
                inputConnection.getTextBeforeCursor(1000000, 0).toString();
                inputConnection.getTextAfterCursor(1000000, 0).toString();
                // lastChar is the character just before the cursor and lastCharForMinus is the one
                // before that. Each is '\0' when the text is too short, and most branches check
                // strLen before relying on them.
                int strLen = txtBefore.length();
                char lastChar = strLen>0?txtBefore.charAt(strLen-1):'\0';
                char lastCharForMinus = strLen>1?txtBefore.charAt(strLen-2):'\0';
                // A break inside a branch ends the press, so the first rule whose condition
                // matches is the only one applied.
                switch (view.getId())
                {
                    // Zero has a threshold of 0, so it passes in every base the setups assign. In
                    // base 10 it follows the same digit rules as keys 1 to 9; other bases append
                    // it without checks.
                    case R.id.keypad_btn_0:
                    {
                        if(numBase>0)
                        switch (numBase)
                        {
                            // These base-10 rules are repeated for each digit. An empty field
                            // takes the digit as is; after a complete operand the digit gets a '×'
                            // prefix; after a point, digit or operator it is appended, except that
                            // a leading zero is replaced. When lastChar matches none of these,
                            // nothing is inserted.
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("0", 1);
                                    break;
                                }
                                // The operand-end test runs before the digit and operator test, so
                                // a character that both tests would accept gets the '×' form.
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×0", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    // A last character other than '0' simply takes the new digit,
                                    // so '12' becomes '120'.
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("0", 1);
                                    }
                                    else
                                    {
                                        // A field holding only '0' has that zero replaced, so
                                        // pressing 0 leaves '0' rather than producing '00'.
                                        if(strLen<2)
                                        {
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("0", 1);
                                        }
                                        else
                                        {
                                            // When isOperatorChar accepts the character before the
                                            // zero, that zero is a leading one and is replaced;
                                            // otherwise the zero belongs to a number such as '10'
                                            // and is kept, so pressing 0 gives '100'.
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("0", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("0", 1);
                                            }
                                        }
                                    }
                                }

                                break;
                            }
                            // Bases other than 10 append the digit with no leading-zero or
                            // operator handling.
                            default:
                            {
                                inputConnection.commitText("0", 1);
                            }
                        }
                        break;
                    }

                    // Key 1 passes its threshold in every assigned base, including binary. In base
                    // 10 a lone '0' becomes '1'.
                    case R.id.keypad_btn_1:
                    {
                        if(numBase>1)
                        switch (numBase)
                        {
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("1", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×1", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("1", 1);
                                    }
                                    else
                                    {
                                        if(strLen<2)
                                        {
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("1", 1);
                                        }
                                        else
                                        {
                                            // Trace: for '7×0' with '×' accepted as an operator,
                                            // lastChar is '0' and lastCharForMinus is '×', so the
                                            // zero is deleted and the result is '7×1'.
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("1", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("1", 1);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                inputConnection.commitText("1", 1);
                            }
                        }
                        break;
                    }

                    // From 2 upward the threshold excludes binary: with numBase 2 the check fails
                    // and the press does nothing.
                    case R.id.keypad_btn_2:
                    {
                        if(numBase>2)
                        switch (numBase)
                        {
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("2", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×2", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("2", 1);
                                    }
                                    else
                                    {
                                        if(strLen<2)
                                        {
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("2", 1);
                                        }
                                        else
                                        {
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("2", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("2", 1);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                inputConnection.commitText("2", 1);
                            }
                        }
                        break;
                    }

                    // Key 3 needs a base above 3, so, like key 2, it is refused only in binary.
                    case R.id.keypad_btn_3:
                    {
                        if(numBase>3)
                        switch (numBase)
                        {
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("3", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×3", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("3", 1);
                                    }
                                    else
                                    {
                                        if(strLen<2)
                                        {
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("3", 1);
                                        }
                                        else
                                        {
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("3", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("3", 1);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                inputConnection.commitText("3", 1);
                            }
                        }
                        break;
                    }

                    // Key 4 is allowed in octal, decimal, hex and base 100, and refused in binary.
                    case R.id.keypad_btn_4:
                    {
                        if(numBase>4)
                        switch (numBase)
                        {
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("4", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×4", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("4", 1);
                                    }
                                    else
                                    {
                                        if(strLen<2)
                                        {
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("4", 1);
                                        }
                                        else
                                        {
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("4", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("4", 1);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                inputConnection.commitText("4", 1);
                            }
                        }
                        break;
                    }

                    // Key 5 follows the same pattern; only binary fails its check.
                    case R.id.keypad_btn_5:
                    {
                        if(numBase>5)
                        switch (numBase)
                        {
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("5", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×5", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("5", 1);
                                    }
                                    else
                                    {
                                        if(strLen<2)
                                        {
                                            // Here the whole field is '0', so pressing 5 turns it
                                            // into '5'.
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("5", 1);
                                        }
                                        else
                                        {
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("5", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("5", 1);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                inputConnection.commitText("5", 1);
                                }
                        }

                        break;
                    }

                    // Key 6 is also refused only in binary.
                    case R.id.keypad_btn_6:
                    {
                        if(numBase>6)
                        switch (numBase)
                        {
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("6", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×6", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("6", 1);
                                    }
                                    else
                                    {
                                        if(strLen<2)
                                        {
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("6", 1);
                                        }
                                        else
                                        {
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("6", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("6", 1);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                inputConnection.commitText("6", 1);
                            }
                        }

                        break;
                    }

                    // Key 7 is the highest digit octal allows, because 8 is above 7.
                    case R.id.keypad_btn_7:
                    {
                        if(numBase>7)
                        switch (numBase)
                        {
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("7", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×7", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("7", 1);
                                    }
                                    else
                                    {
                                        if(strLen<2)
                                        {
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("7", 1);
                                        }
                                        else
                                        {
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("7", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("7", 1);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                inputConnection.commitText("7", 1);
                            }
                        }

                        break;
                    }

                    // Key 8 fails in both binary and octal, since 8 is not above 8.
                    case R.id.keypad_btn_8:
                    {
                        if(numBase>8)
                        switch (numBase)
                        {
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("8", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×8", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("8", 1);
                                    }
                                    else
                                    {
                                        if(strLen<2)
                                        {
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("8", 1);
                                        }
                                        else
                                        {
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("8", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("8", 1);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                inputConnection.commitText("8", 1);

                                }
                        }


                        break;
                    }

                    // Key 9, like 8, is refused in binary and octal.
                    case R.id.keypad_btn_9:
                    {
                        if(numBase>9)
                        switch (numBase)
                        {
                            case 10:
                            {
                                if (strLen == 0)
                                {
                                    inputConnection.commitText("9", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText("×9", 1);
                                    break;
                                }
                                if((lastChar=='.')||ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    if(lastChar!='0')
                                    {
                                        inputConnection.commitText("9", 1);
                                    }
                                    else
                                    {
                                        if(strLen<2)
                                        {
                                            inputConnection.deleteSurroundingText(1,0);
                                            inputConnection.commitText("9", 1);
                                        }
                                        else
                                        {
                                            if(ExpressionEvaluator.isOperatorChar(lastCharForMinus))
                                            {
                                                inputConnection.deleteSurroundingText(1,0);
                                                inputConnection.commitText("9", 1);
                                            }
                                            else
                                            {
                                                inputConnection.commitText("9", 1);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                inputConnection.commitText("9", 1);
                            }
                        }
                        break;
                    }

                    // Only base 10 has a decimal point. An empty field gets '0.'; after a digit
                    // the point is appended unless the number already has one; after a complete
                    // operand the key inserts '×0.'; after an operator it inserts '0.'. Any other
                    // last character leaves the press without effect.
                    case R.id.keypad_btn_dot:
                    {
                        if(numBase==10)
                        {
                            if (strLen == 0)
                            {
                                inputConnection.commitText("0.", 1);
                                break;
                            }

                            // Both sides of the cursor are checked, as ExpressionEvaluator judges
                            // them, because the cursor can sit inside a number whose point lies
                            // after it.
                            if (ExpressionEvaluator.isDigit(lastChar) && !ExpressionEvaluator.hasTrailingDecimal(txtBefore) && !ExpressionEvaluator.hasLeadingDecimal(txtAfter))
                            {
                                inputConnection.commitText(".", 1);
                                break;
                            }


                            if (ExpressionEvaluator.isOperandEnd(lastChar))
                            {
                                inputConnection.commitText("×0.", 1);
                                break;
                            }

                            if (ExpressionEvaluator.isOperatorChar(lastChar))
                            {
                                inputConnection.commitText("0.", 1);
                                break;
                            }
                        }
                        break;
                    }
                    // Hex letters use the same threshold idea as digits: each one needs numBase
                    // above its value, 10 to 15, which base 16 meets. They are appended without
                    // any expression rules.
                    case R.id.keypad_btn_A:
                    {
                        if(numBase>10)
                        inputConnection.commitText("A", 1);
                        break;
                    }
                    case R.id.keypad_btn_B:
                    {
                        if(numBase>11)
                        inputConnection.commitText("B", 1);
                        break;
                    }
                    case R.id.keypad_btn_C:
                    {
                        if(numBase>12)
                        inputConnection.commitText("C", 1);
                        break;
                    }
                    case R.id.keypad_btn_D:
                    {
                        if(numBase>13)
                        inputConnection.commitText("D", 1);
                        break;
                    }
                    case R.id.keypad_btn_E:
                    {
                        if(numBase>14)
                        inputConnection.commitText("E", 1);
                        break;
                    }
                    case R.id.keypad_btn_F:
                    {
                        // F needs a base above 15, the highest hex threshold.
                        if(numBase>15)
                        inputConnection.commitText("F", 1);
                        break;
                    }
                    // Roman letters require numBase above 99, which only the base of 100 set by
                    // mode 3 meets. They are appended as they are, without any check on the
                    // letters already typed.
                    case R.id.keypad_btn_roman_I:
                    {
                        if(numBase>99)
                        inputConnection.commitText("I", 1);
                        break;
                    }
                    case R.id.keypad_btn_roman_V:{
                        if(numBase>99)
                        inputConnection.commitText("V", 1);
                        break;
                    }
                    case R.id.keypad_btn_roman_X:{
                        if(numBase>99)
                        inputConnection.commitText("X", 1);
                        break;
                    }
                    case R.id.keypad_btn_roman_L:{
                       if(numBase>99)
                        inputConnection.commitText("L", 1);
                        break;
                    }
                    // This key and the hex C key commit the same letter, but they are separate
                    // buttons with different base checks.
                    case R.id.keypad_btn_roman_C:{
                        if(numBase>99)
                        inputConnection.commitText("C", 1);
                        break;
                    }
                    case R.id.keypad_btn_roman_D:{
                        if(numBase>99)
                        inputConnection.commitText("D", 1);
                        break;
                    }
                    case R.id.keypad_btn_roman_M:{
                        if(numBase>99)
                        inputConnection.commitText("M", 1);
                        break;
                    }
                    // A single key handles both brackets. An empty field opens a bracket;
                    // otherwise the choice depends on whether the field's whole text, not just the
                    // part before the cursor, has more '(' than ')'.
                    case R.id.keypad_btn_brackets:
                    {
                        if(numBase==10) {
                            if (strLen == 0) {
                                inputConnection.commitText("(", 1);
                                break;
                            }
                            // More '(' than ')' in the field: a bracket is still open
                            if(inputField.getText().toString().length()-inputField.getText().toString().replace("(","").length()>inputField.getText().toString().length()-inputField.getText().toString().replace(")","").length())
                            {
                                // With a bracket open, a digit or complete operand before the
                                // cursor closes it, and an operator opens a nested one. For
                                // example, '(2+3' has one '(' and no ')', so the next press after
                                // '3' gives '(2+3)'.
                                if (ExpressionEvaluator.isDigit(lastChar) || ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    inputConnection.commitText(")", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    inputConnection.commitText("(", 1);
                                    break;
                                }
                            }
                            else
                            {
                                // With brackets balanced, an operator is followed by a new '('.
                                if (ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    inputConnection.commitText("(", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isDigit(lastChar) || ExpressionEvaluator.isOperandEnd(lastChar))
                                {
                                    // After a value with balanced brackets, the whole text before
                                    // the cursor is wrapped: up to a million characters are
                                    // deleted and the trimmed txtBefore is committed inside
                                    // brackets, so '2+3' becomes '(2+3)'.
                                    inputConnection.deleteSurroundingText(1000000, 0);
                                    inputConnection.commitText("(" + txtBefore + ")", 1);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // A percent sign may follow only a digit, 'e' or 'π'. An empty field or any
                    // other last character leaves the press without effect.
                    case R.id.keypad_btn_percent:
                    {
                        if(numBase==10) {
                            if (strLen == 0) {
                                break;
                            }
                            if (ExpressionEvaluator.isDigit(lastChar) || lastChar == 'e' || lastChar == 'π') {
                                inputConnection.commitText("%", 1);
                                break;
                            }
                        }
                        break;
                    }
                    // '+' cannot start an expression. After a value it is appended; after '+',
                    // '×', '÷' or '^' it replaces that operator, so '5×' becomes '5+'.
                    case R.id.keypad_btn_plus:
                    {
                        if(numBase==10) {
                            if (strLen == 0)
                            {
                                break;
                            }
                            if(ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperandEnd(lastChar))
                            {
                                inputConnection.commitText("+", 1);
                                break;
                            }
                            if((lastChar=='+')||(lastChar=='×')||(lastChar=='÷')||(lastChar=='^'))
                            {
                                inputConnection.deleteSurroundingText(1,0);
                                inputConnection.commitText("+", 1);
                                break;
                            }
                            // A trailing '-' is either subtraction or a sign. When a value
                            // precedes it, as in '5-', only the '-' is replaced, giving '5+'.
                            // After '×', '÷' or '^', as in '5×-', the sign and the operator are
                            // removed together, also giving '5+'. A lone '-' (strLen below 2) is
                            // left alone.
                            if(lastChar=='-')
                            {
                                if(strLen<2)break;
                                if(ExpressionEvaluator.isDigit(lastCharForMinus)||ExpressionEvaluator.isOperandEnd(lastCharForMinus))
                                {
                                    inputConnection.deleteSurroundingText(1,0);
                                    inputConnection.commitText("+", 1);
                                    break;
                                }
                                if((lastCharForMinus=='×')||(lastCharForMinus=='÷')||(lastCharForMinus=='^'))
                                {
                                    inputConnection.deleteSurroundingText(2,0);
                                    inputConnection.commitText("+", 1);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Minus is the only operator allowed on an empty field, where it starts a
                    // negative number.
                    case R.id.keypad_btn_minus:
                    {
                        if(numBase==10) {
                            if (strLen == 0)
                            {
                                inputConnection.commitText("-", 1);
                                break;
                            }

                            // A trailing '+' or '-' is swapped for '-', so repeated presses never
                            // stack: '5+' becomes '5-' and '5-' stays '5-'.
                            if((lastChar=='+')||(lastChar=='-'))
                            {
                                inputConnection.deleteSurroundingText(1,0);
                                inputConnection.commitText("-", 1);
                                break;
                            }
                            // After '^' the minus opens a bracket for a negative exponent, so '2^'
                            // becomes '2^(-'. That bracket counts as open for the brackets key.
                            if(lastChar=='^')
                            {
                                inputConnection.commitText("(-", 1);
                                break;
                            }
                            // After a value the minus is subtraction. After any remaining operator
                            // character that isOperatorChar accepts, it is appended as a sign,
                            // which the later operator keys know how to replace.
                            if(ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperandEnd(lastChar)||ExpressionEvaluator.isOperatorChar(lastChar))
                            {
                                inputConnection.commitText("-", 1);
                                break;
                            }

                        }
                        break;
                    }
                    // '×' uses the same rules as '+': nothing happens on an empty field, it is
                    // appended after a value, it replaces a trailing '+', '×', '÷' or '^', and it
                    // replaces a trailing '-', together with a preceding '×', '÷' or '^' when that
                    // '-' is a sign.
                    case R.id.keypad_btn_multiply:
                    {
                        if(numBase==10) {
                            if (strLen == 0)
                            {
                                break;
                            }
                            if(ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperandEnd(lastChar))
                            {
                                inputConnection.commitText("×", 1);
                                break;
                            }
                            if((lastChar=='+')||(lastChar=='×')||(lastChar=='÷')||(lastChar=='^'))
                            {
                                inputConnection.deleteSurroundingText(1,0);
                                inputConnection.commitText("×", 1);
                                break;
                            }
                            if(lastChar=='-')
                            {
                                if(strLen<2)break;
                                if(ExpressionEvaluator.isDigit(lastCharForMinus)||ExpressionEvaluator.isOperandEnd(lastCharForMinus))
                                {
                                    inputConnection.deleteSurroundingText(1,0);
                                    inputConnection.commitText("×", 1);
                                    break;
                                }
                                // Trace: '4÷-' has lastChar '-' and lastCharForMinus '÷', so two
                                // characters are deleted and '4×' remains.
                                if((lastCharForMinus=='×')||(lastCharForMinus=='÷')||(lastCharForMinus=='^'))
                                {
                                    inputConnection.deleteSurroundingText(2,0);
                                    inputConnection.commitText("×", 1);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // '÷' follows the same rules, so '9+' becomes '9÷' and '9-' also becomes '9÷'.
                    case R.id.keypad_btn_divide:
                    {
                        if(numBase==10) {
                            if (strLen == 0)
                            {
                                break;
                            }
                            if(ExpressionEvaluator.isDigit(lastChar)||ExpressionEvaluator.isOperandEnd(lastChar))
                            {
                                inputConnection.commitText("÷", 1);
                                break;
                            }
                            if((lastChar=='+')||(lastChar=='×')||(lastChar=='÷')||(lastChar=='^'))
                            {
                                inputConnection.deleteSurroundingText(1,0);
                                inputConnection.commitText("÷", 1);
                                break;
                            }
                            if(lastChar=='-')
                            {
                                if(strLen<2)break;
                                if(ExpressionEvaluator.isDigit(lastCharForMinus)||ExpressionEvaluator.isOperandEnd(lastCharForMinus))
                                {
                                    inputConnection.deleteSurroundingText(1,0);
                                    inputConnection.commitText("÷", 1);
                                    break;
                                }
                                if((lastCharForMinus=='×')||(lastCharForMinus=='÷')||(lastCharForMinus=='^'))
                                {
                                    inputConnection.deleteSurroundingText(2,0);
                                    inputConnection.commitText("÷", 1);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // A power needs a base before it: a digit, 'e', 'π' or ')'. Any other last
                    // character, including an operator, leaves the press without effect, so '^^'
                    // cannot be typed.
                    case R.id.keypad_btn_power:
                    {
                        if(numBase==10) {
                            if (strLen == 0)
                            {
                                break;
                            }
                            if (ExpressionEvaluator.isDigit(lastChar) || lastChar == 'e' || lastChar == 'π' || lastChar == ')')
                            {
                                inputConnection.commitText("^", 1);
                                break;
                            }
                        }
                        break;
                    }
                    // Inserts '√(' with its bracket left open. The brackets key later counts it as
                    // an open bracket, and the delete key removes it as one token.
                    case R.id.keypad_btn_sqrt:
                    {
                        if(numBase==10) {
                            if (strLen == 0)
                            {
                                inputConnection.commitText("√(", 1);
                                break;
                            }
                            // Because this test already takes digits, 'e', 'π' and operators, '2'
                            // becomes '2√(' with no '×'. The '×√(' form below applies only to
                            // other characters that isOperandEnd accepts.
                            if (ExpressionEvaluator.isDigit(lastChar) || lastChar == 'e' || lastChar == 'π' || ExpressionEvaluator.isOperatorChar(lastChar))
                            {
                                inputConnection.commitText("√(", 1);
                                break;
                            }
                            if (ExpressionEvaluator.isOperandEnd(lastChar))
                            {
                                inputConnection.commitText("×√(", 1);
                                break;
                            }
                        }
                        break;
                    }
                    // 'e' is inserted as a constant. On an empty field or after an operator it
                    // goes in as it is; after a value it gets an implied '×', so '2' becomes
                    // '2×e'.
                    case R.id.keypad_btn_e:
                    {
                        if(numBase==10) {
                            if (strLen == 0)
                            {
                                inputConnection.commitText("e", 1);
                                break;
                            }
                            if (ExpressionEvaluator.isOperatorChar(lastChar))
                            {
                                inputConnection.commitText("e", 1);
                                break;
                            }
                            if (ExpressionEvaluator.isOperandEnd(lastChar)||ExpressionEvaluator.isDigit(lastChar))
                            {
                                inputConnection.commitText("×e", 1);
                                break;
                            }
                        }
                        break;
                    }
                    // 'π' follows the same rules as 'e', so '3' becomes '3×π'.
                    case R.id.keypad_btn_pi:
                    {
                        if(numBase==10) {
                            if (strLen == 0)
                            {
                                inputConnection.commitText("π", 1);
                                break;
                            }
                            if (ExpressionEvaluator.isOperatorChar(lastChar))
                            {
                                inputConnection.commitText("π", 1);
                                break;
                            }
                            if (ExpressionEvaluator.isOperandEnd(lastChar)||ExpressionEvaluator.isDigit(lastChar))
                            {
                                inputConnection.commitText("×π", 1);
                                break;
                            }
                        }
                        break;
                    }
                    // Both delete keys share this code, and both also get the long-press clear
                    // registered in attachKeypad.
                    case R.id.keypad_btn_del:
                    case R.id.keypad_btn_del2:
                    {
                        // If the press already removed a selection, that removal is the whole
                        // action, so a selected value is not trimmed by a further character.
                        if (txtRemoved) break;
                        // In base 10 a trailing function name or word is removed as one token,
                        // longest form first, so backspace does not leave fragments of a name
                        // behind.
                        if(numBase==10) {

                            String[] sortedinf = {"Infinity"};
                            // Tokens are grouped by length because each group is compared with a
                            // suffix of exactly that length: 8 for 'Infinity', 6 for the inverse
                            // trigonometric names and 'floor(', 5 for the trigonometric names,
                            // 'Error' and 'ceil(', then 4, 3 and 2 for the rest. The letter after
                            // each trigonometric name matches the unit letter the function keys
                            // add.
                            String[] sortedreverseTrig = {"asind(", "asinr(", "asing(", "asinh(", "acosd(", "acosr(", "acosg(", "acosh(", "atand(", "atanr(", "atang(", "atanh(", "floor("};
                            String[] sortedTrig = {"sind(", "sinr(", "sing(", "sinh(", "cosd(", "cosr(", "cosg(", "cosh(", "tand(", "tanr(", "tang(", "tanh(", "cotd(", "cotr(", "cotg(", "secd(", "secr(", "secg(", "cscd(", "cscr(", "cscg(", "Error", "ceil("};
                            String[] sortedlog = {"log(", "abs("};
                            String[] sortedln = {"ln("};
                            String[] sortedsqrt = {"√("};
                            // Each strLen test makes sure the suffix exists before substring is
                            // called, since substring would throw on shorter text.
                            if (strLen > 7 && ArrayUtils.contains(sortedinf, txtBefore.substring(strLen - 8)))
                            {
                                inputConnection.deleteSurroundingText(8, 0);
                                break;
                            }
                            if (strLen > 5 && ArrayUtils.contains(sortedreverseTrig, txtBefore.substring(strLen - 6)))
                            {
                                inputConnection.deleteSurroundingText(6, 0);
                                break;
                            }
                            // Trace: '2+sind(' has length 7. Its last 6 characters, '+sind(',
                            // match no 6-character token, but its last 5, 'sind(', match, so 5
                            // characters are deleted and '2+' remains.
                            if (strLen > 4 && ArrayUtils.contains(sortedTrig, txtBefore.substring(strLen - 5)))
                            {
                                inputConnection.deleteSurroundingText(5, 0);
                                break;
                            }
                            if (strLen > 3 && ArrayUtils.contains(sortedlog, txtBefore.substring(strLen - 4)))
                            {
                                inputConnection.deleteSurroundingText(4, 0);
                                break;
                            }
                            if (strLen > 2 && ArrayUtils.contains(sortedln, txtBefore.substring(strLen - 3)))
                            {
                                inputConnection.deleteSurroundingText(3, 0);
                                break;
                            }
                            if (strLen > 1 && ArrayUtils.contains(sortedsqrt, txtBefore.substring(strLen - 2)))
                            {
                                inputConnection.deleteSurroundingText(2, 0);
                                break;
                            }
                            // When no token matched, a single character is deleted.
                            if (strLen > 0)
                            {
                                inputConnection.deleteSurroundingText(1, 0);
                                break;
                            }
                        }
                        else
                        {
                            // Other bases delete one character per press, and an empty field is
                            // left as it is.
                            if(strLen > 0)
                            {
                                inputConnection.deleteSurroundingText(1, 0);
                            }
                            break;
                        }
                        break;
                    }
                    case R.id.keypad_btn_equal:
                    {
                        if(numBase==10) {

                            // The whole field is evaluated, with the text before and after the
                            // cursor joined, and the decimal-places preference (default 4) is
                            // passed to the evaluator.
                            String result = ExpressionEvaluator.evaluateExpression(txtBefore+txtAfter, prefs.getInt("pref_decimalplaces", 4));
                            // When the result is the literal string 'Error', the field is left
                            // unchanged. Otherwise up to a million characters on both sides are
                            // deleted and the result is committed in their place.
                            if(!result.equals("Error"))
                            {
                                inputConnection.deleteSurroundingText(1000000,1000000);
                                inputConnection.commitText(result,  1);
                            }
                        }
                        break;
                    }
                    // 'ln(' uses the insertion pattern shared by log and the trigonometric keys.
                    // It goes in as it is on an empty field or after an operator, gets a leading
                    // '×' after a value, and is not inserted after any other character.
                    case R.id.keypad_btn_ln:
                    {
                        if(numBase==10) {
                            if (strLen == 0)
                            {
                                inputConnection.commitText("ln(", 1);
                                break;
                            }

                            if (ExpressionEvaluator.isOperatorChar(lastChar))
                            {
                                inputConnection.commitText("ln(", 1);
                                break;
                            }
                            if (ExpressionEvaluator.isOperandEnd(lastChar)||ExpressionEvaluator.isDigit(lastChar))
                            {
                                inputConnection.commitText("×ln(", 1);
                                break;
                            }
                        }
                        break;
                    }
                    // 'log(' follows the same pattern, so '2' becomes '2×log('.
                    case R.id.keypad_btn_log: {
                        if (numBase == 10) {
                            if (strLen == 0) {
                                inputConnection.commitText("log(", 1);
                                break;
                            }

                            if (ExpressionEvaluator.isOperatorChar(lastChar)) {
                                inputConnection.commitText("log(", 1);
                                break;
                            }
                            if (ExpressionEvaluator.isOperandEnd(lastChar) || ExpressionEvaluator.isDigit(lastChar)) {
                                inputConnection.commitText("×log(", 1);
                                break;
                            }
                        }
                        break;
                    }
                    // The first letter of the trigonometric-unit preference is appended to the
                    // name; with the default 'deg' that letter is 'd', so the field shows 'sind('.
                    // The delete key's token lists contain these suffixed names.
                    case R.id.keypad_btn_sin: {
                        if (numBase == 10) {
                            String trig;

                            // The unit is read on every press, so changing the preference affects
                            // only functions typed afterwards. Functions already in the field keep
                            // their letter.
                            trig = Objects.requireNonNull(prefs.getString("pref_trigounit", "deg")).substring(0,1);


                                if (strLen == 0)
                                {
                                    inputConnection.commitText("sin" + trig + "(", 1);
                                    break;
                                }

                                if (ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    inputConnection.commitText("sin" + trig + "(", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar) || ExpressionEvaluator.isDigit(lastChar))
                                {
                                    inputConnection.commitText("×sin" + trig + "(", 1);
                                    break;
                                }

                        }
                        break;
                    }
                    // Cosine follows the same pattern, for example inserting 'cosd(' with the
                    // default unit.
                    case R.id.keypad_btn_cos: {
                        if (numBase == 10)
                        {
                            String trig;

                            trig = Objects.requireNonNull(prefs.getString("pref_trigounit", "deg")).substring(0, 1);

                            if (strLen == 0)
                            {
                                inputConnection.commitText("cos" + trig + "(", 1);
                                break;
                            }

                            if (ExpressionEvaluator.isOperatorChar(lastChar))
                            {
                                inputConnection.commitText("cos" + trig + "(", 1);
                                break;
                            }
                            if (ExpressionEvaluator.isOperandEnd(lastChar) || ExpressionEvaluator.isDigit(lastChar))
                            {
                                inputConnection.commitText("×cos" + trig + "(", 1);
                                break;
                            }

                        }
                        break;
                    }
                    // Tangent follows the same pattern, for example inserting 'tand(' with the
                    // default unit.
                    case R.id.keypad_btn_tan: {
                        if(numBase==10) {
                            String trig;

                            trig = Objects.requireNonNull(prefs.getString("pref_trigounit", "deg")).substring(0,1);


                                if (strLen == 0)
                                {
                                    inputConnection.commitText("tan" + trig + "(", 1);
                                    break;
                                }

                                if (ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    inputConnection.commitText("tan" + trig + "(", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar) || ExpressionEvaluator.isDigit(lastChar))
                                {
                                    inputConnection.commitText("×tan" + trig + "(", 1);
                                    break;
                                }

                        }
                        break;
                    }
                    // Inverse names are six characters long with the unit letter, which matches
                    // the 6-character group in the delete lists.
                    case R.id.keypad_btn_asin: {
                        if(numBase==10) {
                            String trig;

                            trig = Objects.requireNonNull(prefs.getString("pref_trigounit", "deg")).substring(0,1);


                                if (strLen == 0)
                                {
                                    inputConnection.commitText("asin" + trig + "(", 1);
                                    break;
                                }

                                if (ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    inputConnection.commitText("asin" + trig + "(", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar) || ExpressionEvaluator.isDigit(lastChar))
                                {
                                    inputConnection.commitText("×asin" + trig + "(", 1);
                                    break;
                                }

                        }
                        break;
                    }
                    // Arccosine uses the same insertion rules as asin.
                    case R.id.keypad_btn_acos: {
                        if(numBase==10) {
                            String trig;

                            trig = Objects.requireNonNull(prefs.getString("pref_trigounit", "deg")).substring(0,1);


                                if (strLen == 0)
                                {
                                    inputConnection.commitText("acos" + trig + "(", 1);
                                    break;
                                }

                                if (ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    inputConnection.commitText("acos" + trig + "(", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar) || ExpressionEvaluator.isDigit(lastChar))
                                {
                                    inputConnection.commitText("×acos" + trig + "(", 1);
                                    break;
                                }

                        }
                        break;
                    }
                    // Arctangent uses the same insertion rules as asin.
                    case R.id.keypad_btn_atan: {
                        if(numBase==10) {
                            String trig;

                            trig = Objects.requireNonNull(prefs.getString("pref_trigounit", "deg")).substring(0,1);


                                if (strLen == 0)
                                {
                                    inputConnection.commitText("atan" + trig + "(", 1);
                                    break;
                                }

                                if (ExpressionEvaluator.isOperatorChar(lastChar))
                                {
                                    inputConnection.commitText("atan" + trig + "(", 1);
                                    break;
                                }
                                if (ExpressionEvaluator.isOperandEnd(lastChar) || ExpressionEvaluator.isDigit(lastChar))
                                {
                                    inputConnection.commitText("×atan" + trig + "(", 1);
                                    break;
                                }

                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * Must run once before any field is focused. It stores the root view, opens the preference
     * file, reads three preferences and registers the shared click listener on every keypad
     * button. The preferences read here stay fixed until the next call, unlike those the click
     * listener reads on every press.
     */
    static void attachKeypad(View view)
    {

        root_view = view;
        // MODE_PRIVATE keeps the file private to this app. The same file supplies every preference
        // key used in this class.
        prefs = view.getContext().getSharedPreferences("com.example.calckit", Context.MODE_PRIVATE);
        thousandsSeparator = prefs.getBoolean("pref_thousandsseparator", false);
        useAndroidKeyboard = prefs.getBoolean("pref_useandroidkeypad", false);
        numberFormat = prefs.getInt("pref_numberformat", 1);
        // Each button id the click listener handles is wired here; a button that is not wired
        // would never reach its case.
        root_view.findViewById(R.id.keypad_btn_0).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_1).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_2).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_3).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_4).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_5).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_6).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_7).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_8).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_9).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_dot).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_A).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_B).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_C).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_D).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_E).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_F).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_roman_I).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_roman_V).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_roman_X).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_roman_L).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_roman_C).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_roman_D).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_roman_M).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_brackets).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_percent).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_plus).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_minus).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_multiply).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_divide).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_power).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_sqrt).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_e).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_pi).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_ln).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_log).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_sin).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_asin).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_cos).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_acos).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_tan).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_atan).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_equal).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_del).setOnClickListener(keyClickListener);
        // A long press on the first delete key clears everything before the cursor and keeps the
        // text after it. Returning false leaves the long press unconsumed, so the ordinary click
        // may still follow on release; that click then finds no text before the cursor and deletes
        // nothing.
        root_view.findViewById(R.id.keypad_btn_del).setOnLongClickListener(new View.OnLongClickListener() {
                     @Override
                     public boolean onLongClick(View v) {
                         inputConnection.deleteSurroundingText(1000000,0);
                         return false;
                     }
                 }

        );
        // The second delete button behaves like the first, for both click and long press.
        root_view.findViewById(R.id.keypad_btn_del2).setOnClickListener(keyClickListener);
        root_view.findViewById(R.id.keypad_btn_del2).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        inputConnection.deleteSurroundingText(1000000,0);
                        return false;
                    }
                }

        );
    }

    /**
     * Hides only the keypad container. The field keeps its suppressed system keyboard and its
     * connection, and the next showKeypadMode call for a keypad mode shows the container again.
     */
    public static void hideKeypad()
    {
        root_view.findViewById(R.id.keypad).setVisibility(View.GONE);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
     */
    public static boolean isKeypadVisible()
    {
        if(root_view.findViewById(R.id.keypad).getVisibility()==View.VISIBLE)
            return true;
        return false;
    }

    /**
     * Focus listeners to attach to fields. Each ignores focus loss and, on gaining focus, passes
     * its fixed mode to showKeypadMode, so the keypad follows whichever field has just received
     * focus. This one selects mode 1, the full expression keypad.
     */
    public static View.OnFocusChangeListener focusMathListener = (view, b) -> {
        if(b){
            showKeypadMode(1, view);
        }
    };
    /**
     * Mode 2: digits and A to F in base 16.
     */
    public static View.OnFocusChangeListener focusHexListener = (view, b) -> {
        if(b){
            showKeypadMode(2, view);
        }
    };
    /**
     * Mode 8: digits in base 2, where only 0 and 1 insert anything.
     */
    public static View.OnFocusChangeListener focusBinaryListener = (view, b) -> {
        if(b){
            showKeypadMode(8, view);
        }
    };
    /**
     * Mode 9: digits in base 8, where 8 and 9 insert nothing.
     */
    public static View.OnFocusChangeListener focusOctalListener = (view, b) -> {
        if(b){
            showKeypadMode(9, view);
        }
    };
    /**
     * Mode 3: Roman letters only, with base 100.
     */
    public static View.OnFocusChangeListener focusRomanListener = (view, b) -> {
        if(b){
            showKeypadMode(3, view);
        }
    };
    /**
     * Mode 4: digits and a decimal point in base 10, without operators.
     */
    public static View.OnFocusChangeListener focusDecimalListener = (view, b) -> {
        if(b){
            showKeypadMode(4, view);
        }
    };
    /**
     * Mode 5: digits only in base 10.
     */
    public static View.OnFocusChangeListener focusNumpadListener = (view, b) -> {
        if(b){
            showKeypadMode(5, view);
        }
    };
    /**
     * Mode 7: a field that gets no keypad. On the custom-keypad path the system keyboard is still
     * suppressed, because setupKeypadInput runs in full before hiding the container.
     */
    public static View.OnFocusChangeListener focusHideListener = (view, b) -> {
        if(b){
            showKeypadMode(7, view);
        }
    };
}
