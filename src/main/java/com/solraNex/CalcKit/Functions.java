package com.solraNex.CalcKit;

import android.view.View;
import android.widget.EditText;

import com.fathzer.soft.javaluator.DoubleEvaluator;

import java.math.BigDecimal;
import java.util.Locale;

public class Functions {
    // Utilized for variable arrays
    private static boolean breakLoop;
    /**
     * These are parallel arrays indexed by variable: _variables[i] is the name, _equations[i] its
     * alternative formulas, _editTexts[i] its field and _variableValues[i] its current value.
     * calculateVariables needs them all the same length.
     */
    public static String[] _variables;
    public static String[] _variableValues;
    public static String[][] _equations;
    public static EditText[] _editTexts;

    /**
     * Recomputes variable varPos from the first of its formulas in which every referenced variable
     * has a value. Names are matched as plain substrings. The new value is stored only if it
     * differs after rounding to Toolbox.decimalPlaces.
     */
    private static void calculateVariable(int varPos) {
        String tempString = fRoundToDecimals(_variableValues[varPos], Calculator.decimalPlaces), tempString2;
        boolean breakCommand;

        // Calculate all equations
        for (int m = 0; m < _equations[varPos].length; m++) {
            // Start with first possibility
            tempString2 = _equations[varPos][m];
            breakCommand = false;

            // Search for other variables
            for (int n = 0; n < _variables.length; n++) {
                // If another variable is a part of this equation
                if (tempString2.contains(_variables[n])) {
                    // getValOf gives "" for an unset variable, which rules this formula out.
                    if (!getValOf(n).equals("")) {
                        // Replace the variable with the value
                        tempString2 = tempString2.replace(_variables[n], "(" + getValOf(n) + ")");
                    } else {
                        // If a variable that is a part of the equation doesn't have a value.
                        breakCommand = true;
                        n = _variables.length;
                    }
                }
            }

            if (!breakCommand) {
                if (!tempString2.equals("")) {
                    tempString2 = fCalculateResult(tempString2, 16);
                    if (!fRoundToDecimals(tempString2, Calculator.decimalPlaces).equals(tempString)) {
                        _variableValues[varPos] = tempString2;
                    }
                    // The first usable formula wins, and later alternatives are not tried.
                    m = _equations[varPos].length;
                }
            }
        }

        // 'calculate()' breakLoop prevention
        if (breakLoop) {
            // breakLoop stays true only while no variable has changed after rounding.
            breakLoop = fRoundToDecimals(_variableValues[varPos], Calculator.decimalPlaces).equals(tempString);
        }
    }

    /**
     * Reads every field, then runs full passes over all variables until a pass changes nothing.
     * There are at most _variables.length / 2 passes: 4 variables allow 2, and a single variable
     * allows none. Results other than "" and "Error" are written back rounded.
     */
    public static void calculateVariables() {
        // An IllegalArgumentException, including NumberFormatException from number parsing, aborts
        // the run, and fields not yet written keep their text.
        try {
            // Get variable values
            _variableValues = new String[_variables.length];
            for (int i = 0; i < _variables.length; i++) {
                _variableValues[i] = _editTexts[i].getText().toString();
            }

            // Calculate variables
            for (int i = 0; i < _variables.length / 2; i++) {
                breakLoop = true;   // Utilized for 'calculate()' breakLoop prevention
                for (int n = 0; n < _variables.length; n++) {
                    calculateVariable(n);
                }
                // 'calculate()' breakLoop prevention
                if (breakLoop) {
                    // Pushing i past the bound ends the passes once a pass changed nothing.
                    i = _variables.length;
                }
            }

            // Show results of all variables
            for (int a = 0; a < _editTexts.length; a++) {
                // Only show values that are set and are not "Error"
                if (!_variableValues[a].equals("") && !_variableValues[a].equals("Error")) {
                    _editTexts[a].setText(fRoundToDecimals(_variableValues[a], Calculator.decimalPlaces));
                }
            }

        } catch (IllegalArgumentException e) {
            // The expression has a syntax error; leave the fields as they are
        }
    }

    /**
     * Walks from the right, grouping integer digits in threes with spaces and copying a fractional
     * part as is; any non-digit restarts the count. For example, 1234567.891 becomes 1 234
     * 567.891. Strings of at most one char come back unchanged.
     */
    public static String fAddThousandsSeparator(String s) {
        if (s.length() > 1) {
            StringBuilder newStringBuilder = new StringBuilder();
            int n = 0;

            while (s.length() > 1) {
                // If next number is not a decimal
                if (!fLastNumberIsDecimal(s)) {
                    if (fCharIsNumeric(s.charAt(s.length() - 1))) {
                        n++;
                        newStringBuilder.insert(0, s.charAt(s.length() - 1));
                        s = s.substring(0, s.length() - 1);
                        // After 3 digits
                        if (n == 3) {
                            // Insert a space if there is more numeric components
                            if (fCharIsNumeric(s.charAt(s.length() - 1))) {
                                newStringBuilder.insert(0, " ");
                                n = 0;
                            }
                        }
                    } else {
                        newStringBuilder.insert(0, s.charAt(s.length() - 1));
                        s = s.substring(0, s.length() - 1);
                        n = 0;
                    }
                } else {
                    // Keep the decimal string together like it is
                    while (fCharIsNumeric(s.charAt(s.length() - 1))) {
                        newStringBuilder.insert(0, s.charAt(s.length() - 1));
                        s = s.substring(0, s.length() - 1);
                    }
                    newStringBuilder.insert(0, s.charAt(s.length() - 1));
                    s = s.substring(0, s.length() - 1);
                }
            }
            newStringBuilder.insert(0, s);
            s = newStringBuilder.toString();
        }
        return s;
    }

    public static String fCalculateResult(String s, int roundingValue) {
        String outputString = "Error";
        int closeBracketsNeeded;

        if (s.equals("")) {
            return "";
        }

        // Remove operators at the end of equation
        while (s.length() > 0 && fCharIsOperation(s.charAt(s.length() - 1))) {
            // A trailing '(' counts as an operator here, so 5+( evaluates as 5. Trailing '*', '/'
            // and '%' are kept.
            s = s.substring(0, s.length() - 1);
        }

        // Make string parsable
        s = s.replace(" ", "");  // Remove spaces
        s = s.replace("×", "*"); // Change char symbols to operators
        s = s.replace("÷", "/");
        s = s.replace("Infinity", "10^1000"); // 10^1000 == Infinity

        // BigDecimal 'E-' conversions (plain string equivalents)
        while (s.contains("E-")) {
            String myStringDouble;
            // Each pass rewrites one number in E- notation as plain digits. For example, 1.0E-5
            // becomes a decimal starting 0.00001 followed by the double's exact binary tail. A
            // malformed number throws NumberFormatException, an IllegalArgumentException, which
            // reaches the caller.
            int startVal = s.indexOf("E-"), i, n;
            boolean waiting;

            // Find which part of number before 'E' is part of Float value
            i = startVal - 1;
            n = startVal + 2;
            waiting = false;
            while (!waiting && i >= 0) {
                if (s.charAt(i) >= '0' && s.charAt(i) <= '9' || s.charAt(i) == '.') {
                    i--;
                } else {
                    waiting = true;
                }
            }
            waiting = false;
            while (!waiting && n <= s.length() - 1) {
                if (s.charAt(n) >= '0' && s.charAt(n) <= '9' || s.charAt(n) == '.') {
                    n++;
                } else {
                    waiting = true;
                }
            }
            // i stopped on the first char before the mantissa, so step back onto its start.
            i++;

            // Convert the number to its plain string form
            myStringDouble = new BigDecimal(Double.parseDouble(s.substring(i, n))).toPlainString();

            // Combine left side of string, myStringDouble, and right side of string to form proper equation
            s = s.substring(0, i) + myStringDouble + s.substring(n);
        }

        // Add ')' parenthesis for unclosed '('
        closeBracketsNeeded = s.length() -
                s.replace("(", "").length() -
                (s.length() -
                        s.replace(")", "").length());
        // Appends one ')' per surplus '(', so 2×(3+4 becomes 2*(3+4). A surplus of ')' appends
        // nothing.
        for (int i = 0; i < closeBracketsNeeded; i++) {
            s = s + ")";
        }

        // Make '%' usable by the evaluator
        while (s.contains("%")) {
            // Each '%' becomes "/100)", and the nearest operator to its left opens the bracket.
            // For example, 200+10% becomes 200*(1+10/100) = 220, and 200*10% becomes 200*(10/100)
            // = 20.
            for (int i = s.length() - 1; i > 0; i--) {
                if (s.charAt(i) == '%') {
                    s = s.substring(0, i) + "/100)" + s.substring(i + 1);
                    do {
                        i--;
                    } while (i > 0 &&
                            s.charAt(i) != '+' &&
                            s.charAt(i) != '-' &&
                            s.charAt(i) != '*' &&
                            s.charAt(i) != '/');

                    // A '-' right after '*' or '/' is the sign of the percent value, so the
                    // bracket opens at that operator: 50*-10% becomes 50*(-10/100).
                    if (s.charAt(i) == '-' && i > 0 && (s.charAt(i - 1) == '*' || s.charAt(i - 1) == '/')) {
                        i--;
                    }

                    if (s.charAt(i) == '+') {
                        s = s.substring(0, i) + "*(1+" + s.substring(i + 1);
                    } else if (s.charAt(i) == '-') {
                        s = s.substring(0, i) + "*(1-" + s.substring(i + 1);
                    } else if (s.charAt(i) == '*') {
                        s = s.substring(0, i) + "*(" + s.substring(i + 1);
                    } else if (s.charAt(i) == '/') {
                        s = s.substring(0, i) + "/(" + s.substring(i + 1);
                    } else {
                        s = "(" + s;
                    }
                }
            }
        }

        // Convert '√' to 'sqrt' or to a power for the evaluator
        while (s.contains("√")) {
            // If a root index (number, e or π) stands right before the root sign
            if (s.indexOf("√") > 0 && (fCharIsNumeric(s.charAt(s.indexOf("√") - 1)) || s.charAt(s.indexOf("√") - 1) == 'e' || s.charAt(s.indexOf("√") - 1) == 'π')) {
                // Find where the root index starts
                int endSubStringPos = s.indexOf("√") - 1;
                while (endSubStringPos >= 0 && (fCharIsNumeric(s.charAt(endSubStringPos)) || s.charAt(endSubStringPos) == 'e' || s.charAt(endSubStringPos) == 'π')) {
                    endSubStringPos--;
                }
                endSubStringPos++;

                // Assumes '(' directly follows the root sign. The scan starts past it with one
                // bracket open and stops after the matching ')'.
                int beginSubStringPos = s.indexOf("√") + 2;
                int oBracketCounter = 1;
                // Find the end of the bracketed expression under the root
                while (beginSubStringPos <= s.length() - 1 && oBracketCounter > 0) {
                    if (s.charAt(beginSubStringPos) == '(') {
                        oBracketCounter++;
                    } else if (s.charAt(beginSubStringPos) == ')') {
                        oBracketCounter--;
                    }
                    beginSubStringPos++;
                }

                // For example, 3√(8) becomes ((8))^(1/3) = 2.
                String equationPart = s.substring(endSubStringPos, s.indexOf("√"));
                String equation = "";
                if (s.length() >= beginSubStringPos) {
                    equation = s.substring(s.indexOf("√") + 1, beginSubStringPos);
                }

                if (s.length() - 1 >= beginSubStringPos) {
                    s = s.substring(0, endSubStringPos) + "(" + equation + ")^(1/" + equationPart + ")" + s.substring(beginSubStringPos);
                } else {
                    s = s.substring(0, endSubStringPos) + "(" + equation + ")^(1/" + equationPart + ")";
                }
            } else {
                // A root sign with no index before it becomes sqrt, so √(9) becomes sqrt(9).
                s = s.substring(0, s.indexOf("√")) + "sqrt" + s.substring(s.indexOf("√") + 1);
            }
        }

        // Final string modification before evaluating
        s = s.replace("π", "pi"); // Convert non-ASCII char to ASCII

        // π is renamed to pi only after the root step, which reads 'π' as a root index, so π√(8)
        // ends up as ((8))^(1/pi).
        try {
            // A malformed expression makes DoubleEvaluator throw IllegalArgumentException. That
            // result becomes "Error", as does NaN, while Infinity passes through as "Infinity".
            s = Double.toString(new DoubleEvaluator().evaluate(s));
        } catch (IllegalArgumentException e) {
            s = "Error";
        }

        // A NaN result stays 'Error'
        if (!s.equals("NaN")) {
            outputString = s;
        }

        // Use plain notation for exponents between -6 and 12
        if (outputString.contains("E")) {
            // Double.toString uses E notation below 1e-3 and from 1e7 upward. Inside these bounds,
            // 1.5E7 is written as 15000000.0000000000000000 before rounding trims it. "Error" also
            // contains 'E'; its parseInt fails and the catch keeps it.
            String exponent = outputString.substring(outputString.indexOf("E") + 1);
            try {
                if (-6 < Integer.parseInt(exponent) && Integer.parseInt(exponent) < 12) {
                    outputString = String.format(Locale.US, "%." + 16 + "f", Double.valueOf(outputString));
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
        // Force decimals to be at least 6 if -1 < x < 1
        try {
            if (-1 < Double.parseDouble(outputString) && Double.parseDouble(outputString) < 1) {
                // Values strictly between -1 and 1 keep at least 6 decimals even if the caller
                // asked for fewer.
                roundingValue = Math.max(6, roundingValue);
            }
        } catch (Exception e) {
            // Do nothing
        }

        return fRoundToDecimals(outputString, roundingValue);
    }

    public static boolean fCharIsEndOperator(char myChar) {
        return myChar == ')' ||
                myChar == '%' ||
                myChar == 'e' ||
                myChar == 'π' ||
                myChar == '!';
    }

    /**
     * Only ASCII letters count, so π is false.
     */
    public static boolean fCharIsLetter(char myLetter) {
        return myLetter >= 97 && myLetter <= 122 ||
                myLetter >= 65 && myLetter <= 90;
    }

    public static boolean fCharIsNumeric(char myNumber) {
        return myNumber >= '0' && myNumber <= '9';
    }

    /**
     * Includes '(' but not '*', '/' or '%'.
     */
    public static boolean fCharIsOperation(char myChar) {
        return myChar == '(' ||
                myChar == '×' ||
                myChar == '÷' ||
                myChar == '-' ||
                myChar == '+' ||
                myChar == '^';
    }

    /**
     * Unlike fCalculateResult, this does no trailing-operator stripping, bracket closing, '%' or
     * '√' handling, or rounding, and evaluator exceptions reach the caller.
     */
    public static String fEvaluateExpression(String s) {
        if (s.equals("")) {
            return "";
        }

        // Make string parsable
        s = s.replace(" ", "");  // Remove spaces
        s = s.replace("×", "*"); // Change char symbols to operators
        s = s.replace("÷", "/");
        s = s.replace("Infinity", "10^1000"); // 10^1000 == Infinity
        s = s.replace("π", "pi"); // Convert non-ASCII char to ASCII

        // BigDecimal 'E-' conversions (plain string equivalents)
        while (s.contains("E-")) {
            String myStringDouble;
            int startVal = s.indexOf("E-"), i, n;
            boolean waiting;

            // Find which part of number before 'E' is part of Float value
            i = startVal - 1;
            n = startVal + 2;
            waiting = false;
            while (!waiting && i >= 0) {
                if (s.charAt(i) >= '0' && s.charAt(i) <= '9' || s.charAt(i) == '.') {
                    i--;
                } else {
                    waiting = true;
                }
            }
            waiting = false;
            while (!waiting && n <= s.length() - 1) {
                if (s.charAt(n) >= '0' && s.charAt(n) <= '9' || s.charAt(n) == '.') {
                    n++;
                } else {
                    waiting = true;
                }
            }
            i++;

            // Convert the number to its plain string form
            myStringDouble = new BigDecimal(Double.parseDouble(s.substring(i, n))).toPlainString();

            // Combine left side of string, myStringDouble, and right side of string to form proper equation
            s = s.substring(0, i) + myStringDouble + s.substring(n);
        }

        return Double.toString(new DoubleEvaluator().evaluate(s));
    }

    /**
     * True only when the first non-digit is '.'. For example, 12.5+3 gives true, while 12+3.5 and
     * all-digit or empty strings give false.
     */
    public static boolean fFirstNumberIsDecimal(String s) {
        boolean decimalPossibility = false;

        for (int i = 0; i < s.length(); i++) {
            if (!fCharIsNumeric(s.charAt(i))) {
                if (s.charAt(i) == '.') {
                    decimalPossibility = true;
                }
                break;
            }
        }
        return decimalPossibility;
    }

    /**
     * True only when the first non-digit from the right is '.'. For example, 3+12.5 gives true,
     * while 1.5) and all-digit or empty strings give false.
     */
    public static boolean fLastNumberIsDecimal(String s) {
        int stringLength = s.length();
        boolean outputBool = true;

        for (int i = stringLength - 1; i >= 0; i--) {
            if (!fCharIsNumeric(s.charAt(i))) {
                if (s.charAt(i) != '.') {
                    outputBool = false;
                }
                return outputBool;
            }
        }
        return false;
    }

    /**
     * Builds "numerator / denominator" from continued-fraction convergents, stopping at the first
     * within 0.00001. For example, 0.75 gives 3 / 4 and -0.75 gives -3 / 4. Strings without '.'
     * and whole values such as 2.0 come back as given.
     */
    public static String fMakeFraction(String myString) {
        if (!myString.contains(".")) {
            return myString;
        }

        double origVal = Double.valueOf(myString);
        int sign = origVal < 0 ? -1 : 1;
        double absVal = Math.abs(origVal);

        if (absVal == (long) absVal) {
            return myString;
        }

        // Continued fraction expansion until the approximation is close enough
        double rest = absVal, prevDenominator = 0, denominator = 1, newDenominator, numerator;
        while (true) {
            rest = 1 / (rest - (long) rest);
            double wholePart = (long) rest;
            newDenominator = denominator * wholePart + prevDenominator;
            numerator = Math.round(absVal * newDenominator);
            // Stopping when rest is whole matters, because the next step would divide by zero.
            // Because of the negation, a NaN difference also stops.
            if (rest == wholePart || !(Math.abs(absVal - numerator / newDenominator) > 0.00001)) {
                break;
            }
            prevDenominator = denominator;
            denominator = newDenominator;
        }

        double divisor = gcm(numerator, newDenominator);
        // Rounding strips the ".0" that Double.toString adds, so 3.0 prints as 3.
        myString = fRoundToDecimals(Double.toString(sign * numerator / divisor), 12) + " / "
                + fRoundToDecimals(Double.toString(newDenominator / divisor), 12);

        return myString;
    }

    /**
     * Returns "0" when the exponent after "E-" has two or more digits and ends in 3 to 9. For
     * example, 1.2E-15 gives 0, while 1.2E-10, 1.2E-21 and 1.2E-9 are kept.
     */
    public static String fPreciseRounding(String rvS) {
        // Treat very small values in scientific notation as 0
        if (rvS.contains("E-")) {
            if (fCharIsNumeric(rvS.charAt(rvS.length() - 2))) {
                if (rvS.charAt(rvS.length() - 1) != '0' &&
                        rvS.charAt(rvS.length() - 1) != '1' &&
                        rvS.charAt(rvS.length() - 1) != '2') {
                    return "0";
                }
            }
        }

        return rvS;
    }

    public static String fRemoveSeparators(String s) {
        return s.replace(" ", "");  // Remove spaces

    }

    /**
     * Rounds the part before any 'E' to at most r decimals, half away from zero, using only digit
     * r+1, then drops trailing zeros and a bare '.'. For example, 2.996 with r=2 gives 3, 9.5 with
     * r=0 gives 10, and 0.149 with r=1 gives 0.1. Strings without '.' come back unchanged.
     */
    public static String fRoundToDecimals(String s, int r) {
        if (!s.contains(".")) {
            return s;
        }

        StringBuilder expNum;   // Number before 'E'
        StringBuilder exponent; // 'E' part, if any

        if (s.contains("E")) {
            expNum = new StringBuilder(s.substring(0, s.indexOf('E')));
            exponent = new StringBuilder(s.substring(s.indexOf('E')));
        } else {
            expNum = new StringBuilder(s);
            exponent = new StringBuilder();
        }

        // Round if too many decimals
        if (expNum.length() - expNum.indexOf(".") - 1 > r) {
            boolean roundUp, roundOriginal;

            expNum.delete(expNum.indexOf(".") + r + 2, expNum.length());

            // decPlaceNumStr = last number
            final String decPlaceNumStr = Character.toString(expNum.charAt(expNum.length() - 1));

            // Don't even count last number
            expNum.deleteCharAt(expNum.length() - 1);

            // Now check if need to round
            if (Integer.valueOf(decPlaceNumStr) >= 5) {
                roundUp = true;
            } else {
                roundUp = false;
            }

            // Start rounding all the way up until no need
            if (roundUp) {
                // Start one position before the position just added
                int n = expNum.length() - 1;

                // If there is no digit at the viewed position, insert a 0
                if (n == -1 || expNum.charAt(n) == '-') {
                    // n++ and then insert a 0 at the newly viewed position
                    expNum = expNum.insert(++n, '0');
                } else if (expNum.charAt(n) == '.') {
                    // A carry skips over the '.' to the units digit.
                    n--;
                }

                // roundOriginal marks a carry to the next position
                if (Integer.valueOf(Character.toString(expNum.charAt(n))) + 1 == 10) {
                    expNum = expNum.replace(n, n + 1, "0");
                    roundOriginal = true;
                } else {
                    // Without a carry, everything from n on is replaced, which also drops a '.'
                    // left when r is 0, so 2.5 becomes 3.
                    expNum = expNum.replace(n, expNum.length(), Integer.toString(Integer.valueOf(Character.toString(expNum.charAt(n))) + 1));
                    roundOriginal = false;
                }

                // Keep going until no more overflow
                while (roundOriginal) {
                    // Check if currently viewed position isn't '-'
                    if (--n == -1 || expNum.charAt(n) == '-') {
                        // A carry past the leading digit or the minus sign inserts a 0 to receive
                        // it, so -9.6 with r=0 becomes -10.
                        n++;                         // n++ and then insert a 0 at the newly viewed position
                        expNum = expNum.insert(n, '0');
                    } else if (expNum.charAt(n) == '.') {
                        n--;
                    }

                    // If still need to go through again
                    if (Integer.valueOf(Character.toString(expNum.charAt(n))) + 1 == 10) {
                        expNum = expNum.replace(n, n + 1, "0");
                    } else {
                        // Has reached a point where overflow is no longer an issue
                        expNum = expNum.replace(n, n + 1, Integer.toString(Integer.valueOf(Character.toString(expNum.charAt(n)))+1));
                        roundOriginal = false;
                    }
                }
            }
        }

        // Remove trailing zeros
        while (expNum.charAt(expNum.length() - 1) == '0') {
            expNum.deleteCharAt(expNum.length() - 1);
        }

        // Delete decimal place instead of keeping '.'
        if (expNum.charAt(expNum.length() - 1) == '.') {
            expNum.deleteCharAt(expNum.length() - 1);
        }

        s = expNum.toString() + exponent.toString();

        // Negative zero becomes 0
        if (s.equals("-0")) {
            // For example, -0.4 with r=0 rounds to -0.
            s = "0";
        }
        return s;
    }

    /**
     * This is Euclid's algorithm on doubles: gcm(6, 4) = gcm(4, 2) = gcm(2, 0) = 2.
     */
    private static long gcm(double n, double d) {
        if (d == 0) {
            return (long) n;
        }
        return gcm(d, n % d);
    }

    /**
     * Evaluates the stored value at 16 decimals. A thrown IllegalArgumentException, such as a
     * NumberFormatException, becomes "", which calculateVariable treats as unset.
     */
    private static String getValOf(int formulaOption) {   // Returns the current variables value
        try {
            return fCalculateResult(_variableValues[formulaOption], 16);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static void setOnFocusChangeListeners(EditText[] textFields, View.OnFocusChangeListener listener) {
        for (EditText editText : textFields) {
            editText.setOnFocusChangeListener(listener);
        }
    }
}
