/*
 * Converts calculator display text to numeric results and formats numbers for display, all through
 * stateless static methods. evaluateExpression trims trailing operators, maps the display symbols
 * ×, ÷, Infinity and π to parser syntax, expands E- numbers into plain decimals, closes open
 * brackets and rewrites % and √ into plain arithmetic before handing the text to ExpressionParser.
 * The double it gets back is written out in plain notation when its exponent is moderate and then
 * rounded by roundToPlaces. formatNumber and stripSeparators add and remove digit grouping using
 * the same separator codes 0 to 3, and toFraction turns a decimal string into an "n / d" fraction.
 */
package app.tools;

import parser.ExpressionParser;

import java.math.BigDecimal;
import java.util.Locale;

public class ExpressionEvaluator {
    /**
     * Codes 0, 1 and 2 group every three digits with an empty string, a space or a comma, so code
     * 0 leaves digits together; code 3 uses addThousandsSeparators, and any other code returns the
     * input unchanged.
     */
    public static String formatNumber(String input, int separator) {
        switch (separator) {
            case 0: // none
                return groupDigits(input, "");
            case 1: // space
                return groupDigits(input, " ");
            case 2: // comma
                return groupDigits(input, ",");
            case 3: // Indian grouping
                return addThousandsSeparators(input);
            default:
                return input;
        }
    }

    /**
     * Walks from the right end, moving one character at a time onto the front of result. Each run
     * of integer digits is counted, and a separator goes in after every third digit when another
     * digit follows; any other character resets the count, so each number in an expression is
     * grouped on its own: "12345+6789" with "," gives "12,345+6,789".
     */
    public static String groupDigits(String input, String separator) {
        String result = "";
        // Empty or single-character input needs no grouping.
        if (input.length() <= 1) {
            return input;
        } else {
            int digitCount = 0;
            while (input.length() > 1) {
                // A fraction at the current end (digits after a dot) is moved whole together with
                // its dot, so it is never grouped: "1234.56" gives "1,234.56".
                if (hasTrailingDecimal(input)) {
                    while (isDigit(input.charAt(input.length() - 1))) {
                        result = input.charAt(input.length() - 1) + result;
                        input = input.substring(0, input.length() - 1);
                    }
                    result = input.charAt(input.length() - 1) + result;
                    input = input.substring(0, input.length() - 1);
                    continue;
                }
                if (isDigit(input.charAt(input.length() - 1))) {
                    digitCount++;
                    result = input.charAt(input.length() - 1) + result;
                    input = input.substring(0, input.length() - 1);
                    if (digitCount == 3 && isDigit(input.charAt(input.length() - 1))) {
                        result = separator + result;
                        digitCount = 0;
                    }
                    continue;
                }
                result = input.charAt(input.length() - 1) + result;
                input = input.substring(0, input.length() - 1);
                digitCount = 0;
            }
            // The loop stops with at most one character left. It needs no separator check, because
            // that was already decided when the digit to its right was moved.
            return input + result;
        }
    }

    /**
     * Groups in the Indian style. Commas are stripped first so already grouped text can be
     * regrouped, text with an E exponent is returned without them, and the minus sign is set aside
     * while the integer part is grouped: "-1234567.89" gives "-12,34,567.89".
     */
    private static String addThousandsSeparators(String input) {
        // Убираем запятые из числа для форматирования
        String cleanInput = removeAll(input, ",");

        // Если число или результат содержит "E", сразу возвращаем его без изменений
        if (cleanInput.toUpperCase().contains("E")) {
            return cleanInput; // Возвращаем число или результат без изменений, если содержит "E"
        }

        boolean isNegative = cleanInput.startsWith("-");
        if (isNegative) {
            cleanInput = cleanInput.substring(1);
        }
        String[] parts = cleanInput.split("\\.");
        String integerPart = parts[0];
        String fractionalPart = parts.length > 1 ? parts[1] : "";

        // Добавляем запятые в целой части: после последних трёх цифр, дальше через каждые две
        if (integerPart.length() >= 4) {
            String lastThreeDigits = integerPart.substring(integerPart.length() - 3);
            String remainingDigits = integerPart.substring(0, integerPart.length() - 3);

            StringBuilder remainingWithApostrophes = new StringBuilder(remainingDigits);
            // Inserting from the right keeps earlier indices valid, and i > 0 keeps a comma off
            // the front, so "1234" becomes "12,34" and two digits get none.
            for (int i = remainingWithApostrophes.length() - 2; i > 0; i -= 2) {
                remainingWithApostrophes.insert(i, ",");
            }

            integerPart = remainingWithApostrophes + "," + lastThreeDigits;
        }

        StringBuilder result = new StringBuilder();
        if (isNegative) {
            result.append("-");
        }
        result.append(integerPart);
        if (!fractionalPart.isEmpty()) {
            result.append(".").append(fractionalPart);
        }

        return result.toString();
    }

    // Метод для оценки выражения с учетом уровня точности
    public static String evaluateExpression(String input, int precisionLevel) {
        // Returns "" for empty input and "Error" on a leading %, a failed E- expansion or % and √
        // rewrite, an IllegalArgumentException from the parser or a NaN result; otherwise the
        // rounded result text.
        String trimmedInput = input;
        String result = "Error";

        // Убираем конечные операторы, если они есть
        if (trimmedInput.equals("")) {
            return "";
        }
        // Strips trailing (, ×, ÷, +, - and ^ before × and ÷ are replaced, so "5+3×" and "2×("
        // evaluate as "5+3" and "2".
        while (trimmedInput.length() > 0 && isOperatorChar(trimmedInput.charAt(trimmedInput.length() - 1))) {
            trimmedInput = trimmedInput.substring(0, trimmedInput.length() - 1);
        }

        // π is mapped only later, because the √ rewrite below still looks for the π character.
        input = trimmedInput
                .replace(" ", "")
                .replace("×", "*")
                .replace("÷", "/")
                .replace("Infinity", "10^1000");

        // Замена числа типа 1E-8 на десятичную дробь
        try {
            // Each number written as mantissa E- exponent is found by scanning digits and dots on
            // both sides of "E-", parsed as a double and replaced by its plain string. new
            // BigDecimal(double) keeps the exact binary value, so "3E-2" becomes a long plain
            // decimal close to 0.03. The loop ends when no "E-" is left; a parse failure returns
            // "Error".
            while (input.contains("E-")) {
                int indexMinusSignInE = input.indexOf("E-");
                int sPosition = indexMinusSignInE - 1;
                int ePosition = indexMinusSignInE + 2;
                boolean exactDecimalExponent = false;
                while (!exactDecimalExponent) {
                    if (sPosition < 0) {
                        break;
                    }
                    if (input.charAt(sPosition) >= '0' && input.charAt(sPosition) <= '9' || input.charAt(sPosition) == '.') {
                        sPosition--;
                    } else {
                        exactDecimalExponent = true;
                    }
                }
                exactDecimalExponent = false;
                while (!exactDecimalExponent) {
                    if (ePosition > input.length() - 1) {
                        break;
                    }
                    if (input.charAt(ePosition) >= '0' && input.charAt(ePosition) <= '9' || input.charAt(ePosition) == '.') {
                        ePosition++;
                    } else {
                        exactDecimalExponent = true;
                    }
                }
                BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(input.substring(sPosition + 1, ePosition)));
                input = input.substring(0, sPosition + 1) + bigDecimal.toPlainString() + input.substring(ePosition);
            }
        } catch (Exception e) {
            return "Error";
        }

        // Замыкаем недостающие скобки
        int n = input.length() - input.replace("(", "").length() - (input.length() - input.replace(")", "").length());
        // The count is open minus close brackets; a positive difference appends that many ")", so
        // "(2+(3" becomes "(2+(3))", while zero or a negative difference appends nothing.
        for (int i = 0; i < n; i++) {
            input += ")";
        }

        // The % rewrite below never looks at index 0, so a leading % would never be removed and
        // its loop would not end; such input is rejected here.
        if (input.startsWith("%")) {
            return "Error";
        }

        // The % scan runs from the right. Each % becomes "/100)", and the scan walks left over its
        // operand to the nearest +, -, *, /, ( or ^, where the matching opening bracket is placed.
        try {
            // Заменяем все проценты
            while (input.contains("%")) {

                // Подставляем скобки в выражение для процентов
                int index;
                index = input.length() - 1;
                while (true) {
                    if (index <= 0) {
                        break;
                    }
                    // Найден процент
                    if (input.charAt(index) == '%') {
                        input = input.substring(0, index) + "/100)" + input.substring(index + 1);
                        index--;
                        // Продолжаем идти влево до знака сложения (или вычитания, умножения)
                        while (
                                (index >= 0)
                                        && input.charAt(index) != '+'
                                        && input.charAt(index) != '-'
                                        && input.charAt(index) != '*'
                                        && input.charAt(index) != '/'
                                        && input.charAt(index) != '('
                                        && input.charAt(index) != '^'
                        ) {
                            index--;
                        }
                        // Дошли до начала строки - открываем скобку в начале
                        if ((index == -1) || (index == 0) && input.charAt(index) == '-') {
                            // The operand starts the expression, alone or after a leading minus:
                            // "10%" becomes "(10/100)" and "-10%" becomes "(-10/100)".
                            input = "(" + input;
                            continue;
                        }
                        // Дошли до сложения или вычитания
                        if (input.charAt(index) == '-') {
                            // A minus right after *, / or ( is the sign of the operand, so the
                            // bracket goes at that earlier operator instead: "50*-10%" becomes
                            // "50*(-10/100)".
                            if ((input.charAt(index - 1) == '*') || (input.charAt(index - 1) == '/') || (input.charAt(index - 1) == '(')) {
                                index--;
                            }
                        }

                        // After + or - the percentage is taken of the left side: "200+10%" becomes
                        // "200*(1+10/100)", which is 220, and "200-10%" gives 180. After * and /
                        // the operand is only bracketed, so "50*10%" is "50*(10/100)"; after ( and
                        // ^ the symbol is kept and a bracket opens after it.
                        if (input.charAt(index) == '+') {
                            input = input.substring(0, index) + "*(1+" + input.substring(index + 1);
                        } else if (input.charAt(index) == '-') {
                            input = input.substring(0, index) + "*(1-" + input.substring(index + 1);
                        } else if (input.charAt(index) == '*') {
                            input = input.substring(0, index) + "*(" + input.substring(index + 1);
                        } else if (input.charAt(index) == '/') {
                            input = input.substring(0, index) + "/(" + input.substring(index + 1);
                        } else if (input.charAt(index) == '(') {
                            input = input.substring(0, index + 1) + "(" + input.substring(index + 1);
                        } else if (input.charAt(index) == '^') {
                            input = input.substring(0, index + 1) + "(" + input.substring(index + 1);
                        }
                        // The scan goes on leftward from the operator, so several % signs are
                        // rewritten in one pass; the outer loop repeats while any remain.
                        continue;
                    }
                    index--;
                }
            }
            // Each √ is rewritten either as a power or as sqrt, until none is left.
            while (input.contains("√")) {
                int index = input.indexOf("√");
                int sPosition, ePosition;
                boolean exactDecimalExponent;
                // Пытаемся найти число перед знаком √
                if (index > 0 && (isDigit(input.charAt(index - 1)) || input.charAt(index - 1) == 'e' || input.charAt(index - 1) == 'π')) {
                    // Digits, e or π right before √ form a root degree, and the root becomes a
                    // power with exponent 1/degree; without them √ is simply replaced by sqrt.
                    sPosition = index - 1;
                    exactDecimalExponent = false;
                    while (!exactDecimalExponent) {
                        if ((sPosition < 0)) {
                            break;
                        } else if ((isDigit(input.charAt(sPosition)) || input.charAt(sPosition) == 'e' || input.charAt(sPosition) == 'π')) {
                            sPosition--;
                        } else {
                            exactDecimalExponent = true;
                        }
                    }
                    sPosition++;
                    // Пытаемся найти число после знака √
                    ePosition = index + 2;
                    // The radicand is read from two characters past √, which counts the character
                    // right after √ as an opening bracket, up to its matching closing bracket.
                    int bracketsCount = 1;
                    while (ePosition <= (input.length() - 1) && bracketsCount > 0) {
                        if (input.charAt(ePosition) == '(' || input.charAt(ePosition) == '(')
                            bracketsCount++;
                        else if (input.charAt(ePosition) == ')' || input.charAt(ePosition) == ')')
                            bracketsCount--;
                        ePosition++;
                    }

                    // Преобразование
                    String base = input.substring(sPosition, index);

                    // "3√(8)" gives base "3" and exponent "(8)" and becomes "((8))^(1/3)"; any
                    // text after the closing bracket is kept.
                    String exponent = "";
                    if (input.length() >= ePosition)
                        exponent = input.substring(index + 1, ePosition);
                    if (input.length() - 1 >= ePosition)
                        input = input.substring(0, sPosition) + "(" + exponent + ")^(1/" + base + ")" + input.substring(ePosition);
                    else
                        input = input.substring(0, sPosition) + "(" + exponent + ")^(1/" + base + ")";
                } else {
                    // Заменяем √ на sqrt
                    input = input.substring(0, index) + "sqrt" + input.substring(index + 1);
                }
            }
        } catch (Exception e) {
            return "Error";
        }

        input = input.replace("π", "pi");


        String displayNumber = "Error";
        // Only IllegalArgumentException is caught here, and displayNumber then stays "Error".
        try {
            // Вычисляем input
            displayNumber = Double.toString(new ExpressionParser().evaluate(input).doubleValue());
        } catch (IllegalArgumentException e) {
        }
        // Убираем NaN (Результат выражения получился не определен (например, деление на 0)
        if (!displayNumber.equals("NaN")) {
            result = displayNumber;
        }
        // Если число содержит E с небольшим порядком, записываем его без E
        if (result.contains("E")) {
            // Exponents from -5 to 11 are written out with 16 decimals, using Locale.US so the
            // decimal mark is a dot: "1.0E10" becomes "10000000000.0000000000000000", which
            // roundToPlaces trims. Other exponents keep E notation. For "Error" the text after its
            // E is not a number, so the parse throws and is ignored.
            try {
                String lastChars = result.substring(result.indexOf("E") + 1);
                if ((-6 < Integer.parseInt(lastChars)) && (Integer.parseInt(lastChars) < 12)) {
                    result = String.format(Locale.US, "%.16f", Double.valueOf(result));
                }
            } catch (Exception e) {
            }
        }

        // Если число близко к нулю, повышаем минимальную точность
        try {
            // Results strictly between -1 and 1 get at least 6 decimal places so small values are
            // not rounded to 0; "Error" fails to parse and keeps the given precision.
            if ((-1 < Double.parseDouble(result)) && (Double.parseDouble(result) < 1))
                precisionLevel = Math.max(6, precisionLevel);
        } catch (Exception e) {
        }

        result = roundToPlaces(result, precisionLevel);

        return result;
    }

    public static boolean isOperandEnd(char c) {
        return (c == ')' || c == '%' || c == 'e' || c == 'π' || c == '!');
    }

    public static boolean isLetter(char c) {
        return ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
    }

    public static boolean isDigit(char c) {
        return (c >= '0' && c <= '9');
    }

    /**
     * Matches the display symbols × and ÷ rather than * and /, which is what evaluateExpression's
     * trimming sees, and also (.
     */
    public static boolean isOperatorChar(char c) {
        return (c == '(' || c == '×' || c == '÷' || c == '-' || c == '+' || c == '^');
    }

    /**
     * Applies the same symbol mapping and E- expansion as evaluateExpression but no trimming,
     * bracket closing, % or √ rewriting, rounding or error handling, so any exception from parsing
     * reaches the caller; returns Double.toString of the value.
     */
    public static String evaluateRaw(String input) {
        if (input.equals("")) {
            return "";
        }
        input = input
                .replace(" ", "")
                .replace("×", "*")
                .replace("÷", "/")
                .replace("Infinity", "10^1000")
                .replace("π", "pi");

        // Замена числа типа 1E-8 на десятичную дробь
        while (input.contains("E-")) {
            int indexMinusSignInE = input.indexOf("E-");
            int sPosition = indexMinusSignInE - 1;
            int ePosition = indexMinusSignInE + 2;
            boolean exactDecimalExponent = false;
            while (!exactDecimalExponent) {
                if (sPosition < 0) {
                    break;
                }
                if (input.charAt(sPosition) >= '0' && input.charAt(sPosition) <= '9' || input.charAt(sPosition) == '.') {
                    sPosition--;
                } else {
                    exactDecimalExponent = true;
                }
            }
            exactDecimalExponent = false;
            while (!exactDecimalExponent) {
                if (ePosition > input.length() - 1) {
                    break;
                }
                if (input.charAt(ePosition) >= '0' && input.charAt(ePosition) <= '9' || input.charAt(ePosition) == '.') {
                    ePosition++;
                } else {
                    exactDecimalExponent = true;
                }
            }
            BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(input.substring(sPosition + 1, ePosition)));
            input = input.substring(0, sPosition + 1) + bigDecimal.toPlainString() + input.substring(ePosition);
        }
        String displayNumber = Double.toString(new ExpressionParser().evaluate(input).doubleValue());
        return displayNumber;
    }

    /**
     * True when the first non-digit from the start is a dot: "12.5+3" is true, while "12+3.5" and
     * all-digit text are false.
     */
    public static boolean hasLeadingDecimal(String input) {
        int i = 0;
        while (i < input.length()) {
            if (isDigit(input.charAt(i))) i++;
            else if (input.charAt(i) == '.') return true;
            else return false;
        }
        return false;
    }

    /**
     * Mirror of hasLeadingDecimal from the end: true when the last run of digits follows a dot, as
     * in "3+12.50"; groupDigits uses it to leave fraction digits ungrouped.
     */
    public static boolean hasTrailingDecimal(String input) {
        int i = input.length() - 1;
        while (i >= 0) {
            if (isDigit(input.charAt(i))) i--;
            else if (input.charAt(i) == '.') return true;
            else return false;
        }
        return false;
    }

    /**
     * Text without a dot, or any failure, returns the input unchanged. Otherwise it builds
     * continued-fraction convergents of the absolute value: for "0.75" the first step gives 1/1,
     * the next term is 3, so the denominator is 0+3*1 = 4 and the numerator round(0.75*4) = 3,
     * within 0.00001, giving "3 / 4".
     */
    public static String toFraction(String inputString) {
        String result = inputString;
        if (inputString.contains(".")) {
            try {
                double number = Double.parseDouble(inputString);
                boolean isNegative = number < 0;
                double inputValue = Math.abs(number);

                // Проверка на целые числа
                if (inputValue >= Integer.MAX_VALUE || Math.abs(inputValue - Math.round(inputValue)) <= 0.00001) {
                    // Values within 0.00001 of a whole number, or too large for int, become that
                    // whole number: "2.000001" gives "2".
                    result = String.valueOf(Math.round(isNegative ? -inputValue : inputValue));
                } else {
                    int n0 = 0;
                    int n1 = 1;
                    double fractional = inputValue;
                    int denominator;
                    int numerator;

                    // n0 and n1 hold the two previous convergent denominators; the loop stops once
                    // the continued-fraction term is whole or the fraction is within 0.00001 of
                    // the value.
                    do {
                        fractional = 1 / (fractional - (int) fractional);
                        denominator = n0 + (int) fractional * n1;
                        numerator = (int) Math.round(inputValue * denominator);
                        // Aborts before the numerator would exceed int range; the catch below then
                        // leaves the input as the result.
                        if (inputValue * denominator > Integer.MAX_VALUE) {
                            throw new Exception("Number too large");
                        }
                        n0 = n1;
                        n1 = denominator;
                    } while (fractional != (int) fractional && Math.abs(inputValue - (double) numerator / denominator) > 0.00001);

                    // Numerator and denominator are divided by their gcd, and the minus sign goes
                    // on the numerator with spaces around the slash, as in "-3 / 4".
                    int gcd = gcd(numerator, denominator);
                    numerator /= gcd;
                    denominator /= gcd;

                    // Добавляем минус, если число отрицательное
                    String fractionString = (isNegative ? -numerator : numerator) + " / " + denominator;
                    result = fractionString;
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Euclid's algorithm: gcd(3, 4) calls gcd(4, 3), gcd(3, 1) and gcd(1, 0), which returns 1.
     */
    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /**
     * Text with E- whose last two characters are digits and whose last digit is 3 to 9 becomes
     * "0": "1.2E-13" gives "0", while "1.2E-10" and "1.2E-5" are unchanged.
     */
    public static String normalizeTinyExponent(String s) {
        // проверяем, не является ли результат числом вида 0.***-**
        if (s.contains("E-") && isDigit(s.charAt(s.length() - 2)) && s.charAt(s.length() - 1) != '0' && s.charAt(s.length() - 1) != '1' && s.charAt(s.length() - 1) != '2')
            s = "0";
        return s;
    }

    /**
     * Codes match formatNumber: 0 removes the empty string, which leaves the text unchanged, 1
     * removes spaces, and 2 and 3 both remove commas because both groupings use them.
     */
    public static String stripSeparators(String input, int separator) {
        switch (separator) {
            case 0: // none
                return removeAll(input, "");
            case 1: // space
                return removeAll(input, " ");
            case 2:
            case 3:
                return removeAll(input, ",");
            default:
                return input;
        }
    }

    public static String removeAll(String input, String subString) {
        return input.replace(subString, "");
    }

    /**
     * Text without a dot, such as an integer or "Error", is returned as is. Only the part before
     * any E is rounded, with a dropped digit of 5 or more adding one to the last kept digit, and
     * the exponent is appended unchanged; trailing zeros and a bare dot are then dropped, so
     * "2.3456" at precision 2 gives "2.35".
     */
    public static String roundToPlaces(String input, int precisionLevel) {
        if (!input.contains(".")) {
            return input;
        }

        StringBuilder result;
        StringBuilder mantissa;
        StringBuilder exponent;

        // Получаем дробь
        if (input.contains("E")) { //содержит экспоненциальную запись
            mantissa = new StringBuilder(input.substring(0, input.indexOf('E')));
            exponent = new StringBuilder(input.substring(input.indexOf('E')));
        } else {
            mantissa = new StringBuilder(input);
            exponent = new StringBuilder();
        }

        // Округляем дробь
        if (mantissa.length() - mantissa.indexOf(".") - 1 > precisionLevel) {
            // Keeps precision + 1 decimals; the extra digit is removed next and decides the
            // rounding. For "2.3456" at 2 this leaves "2.345", then "2.34" with 5 to round on.
            mantissa.delete(mantissa.indexOf(".") + precisionLevel + 2, mantissa.length());
            String lastNumber = Character.toString(mantissa.charAt(mantissa.length() - 1));

            // Удаляем последнюю цифру
            mantissa.deleteCharAt(mantissa.length() - 1);

            // Добавляем 1 к последней цифре в зависимости от последней убираемой цифры
            if (Integer.parseInt(lastNumber) >= 5) {
                // currentSumNumPosition ends one left of the digit to increment, stepping over the
                // dot; when no digit is left (the start or a minus sign), a 0 is inserted for the
                // carry to land on, so "9.96" at precision 1 gives "10".
                boolean isPlusOne = true;
                int currentSumNumPosition = mantissa.length() - 1;
                if ((currentSumNumPosition != -1 && mantissa.charAt(currentSumNumPosition) != '-')) {
                    if (mantissa.charAt(currentSumNumPosition) == '.') {
                        currentSumNumPosition--;
                        currentSumNumPosition--;
                    } else {
                        currentSumNumPosition--;
                    }
                } else {
                    mantissa = mantissa.insert(currentSumNumPosition + 1, '0');
                }

                // The first increment replaces everything from that digit to the end, so nothing
                // is left after the last kept digit.
                int currentNumber = Integer.parseInt(Character.toString(mantissa.charAt(currentSumNumPosition + 1))) + 1;
                if (currentNumber == 10) {
                    mantissa = mantissa.replace(currentSumNumPosition + 1, currentSumNumPosition + 2, "0");
                } else {
                    mantissa = mantissa.replace(currentSumNumPosition + 1, mantissa.length(), Integer.toString(currentNumber));
                    isPlusOne = false;
                }
                // Перенос единицы в старшие цифры
                while (isPlusOne) {
                    // Carries a 10 leftward digit by digit: "0.999" at precision 2 goes "0.90",
                    // "0.00", then "1.00", which the zero trimming turns into "1".
                    if ((currentSumNumPosition != -1 && mantissa.charAt(currentSumNumPosition) != '-')) {
                        if (mantissa.charAt(currentSumNumPosition) == '.') {
                            currentSumNumPosition--;
                            currentSumNumPosition--;
                        } else {
                            currentSumNumPosition--;
                        }
                    } else {
                        mantissa = mantissa.insert(currentSumNumPosition + 1, '0');
                    }

                    currentNumber = Integer.parseInt(Character.toString(mantissa.charAt(currentSumNumPosition + 1))) + 1;
                    if (currentNumber == 10) {
                        mantissa = mantissa.replace(currentSumNumPosition + 1, currentSumNumPosition + 2, "0");
                    } else {
                        mantissa = mantissa.replace(currentSumNumPosition + 1, currentSumNumPosition + 2, Integer.toString(currentNumber));
                        isPlusOne = false;
                    }
                }
            }
        }

        // убираем нули
        while (mantissa.charAt(mantissa.length() - 1) == '0') {
            mantissa.deleteCharAt(mantissa.length() - 1);
        }
        if (mantissa.charAt(mantissa.length() - 1) == '.') {
            mantissa.deleteCharAt(mantissa.length() - 1);
        }

        result = new StringBuilder().append(mantissa).append(exponent);

        // A negative value rounded to zero, such as "-0.0001" at precision 2, trims to "-0" and is
        // returned as "0".
        if (result.toString().equals("-0")) {
            result = new StringBuilder("0");
        }

        return result.toString();
    }
}
