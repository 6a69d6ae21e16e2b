/*
 * Represents exact rational numbers as a reduced pair of longs with a positive denominator.
 * Decimal, whole, mixed and simple fraction text are parsed into Fraction values. The four
 * arithmetic operations cross-multiply and pass the result back through the constructor, which
 * re-normalises it. Values are rendered as a double, a mixed-number string, or a map of display
 * parts.
 */
package com.solraNex.CalcKit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

class Fraction {
    /**
     * Invariant after construction: the denominator is positive and the gcd of both fields is 1,
     * so equal values have identical fields.
     */
    private final long numerator;
    private final long denominator;

    public Fraction(long numerator) {
        this(numerator, 1);
    }

    public Fraction(long numerator, long denominator) {
        if (denominator == 0) {
            throw new IllegalArgumentException("Denominator cannot be zero");
        }

        // Moving the sign onto the numerator keeps the denominator positive; the sign logic in
        // toParts and toMixedString depends on this.
        if (denominator < 0) {
            numerator = -numerator;
            denominator = -denominator;
        }

        // A zero numerator gives gcd(0, d) = d, so 0/5 reduces to 0/1.
        long gcd = gcd(Math.abs(numerator), Math.abs(denominator));
        this.numerator = numerator / gcd;
        this.denominator = denominator / gcd;
    }

    public static Fraction fromDouble(double value) {
        String str = String.valueOf(value);
        // The scale of the decimal text gives the power of ten to scale by, e.g. 0.125 has scale
        // 3, giving 125/1000, which reduces to 1/8.
        int decimalPlaces = new BigDecimal(str).scale();

        // Exponent forms such as 1.0E10 give a negative scale, so the factor falls back to 1.
        if (decimalPlaces < 0) decimalPlaces = 0;
        long factor = (long) Math.pow(10, decimalPlaces);
        long num = Math.round(value * factor);
        long den = factor;

        return new Fraction(num, den);
    }

    private static long gcd(long a, long b) {
        while (b != 0) {
            long temp = b;
            b = a % b;
            a = temp;
        }
        return a;
    }

    /**
     * Formats are tried in order: any text with a dot is a decimal, then a plain long, then "whole
     * num/den", then "num/den".
     */
    public static Fraction parse(String input) {
        input = input.trim();

        // Decimal parsing
        if (input.contains(".")) {
            try {
                double decimal = Double.parseDouble(input);
                return Fraction.fromDouble(decimal);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid decimal format");
            }
        }

        // Whole number parsing
        try {
            // Text with no space or slash that is not a valid long falls through to the simple
            // fraction branch. Splitting it on "/" yields one part, so it is rejected there.
            if (!input.contains(" ") && !input.contains("/")) {
                long whole = Long.parseLong(input);
                return new Fraction(whole);
            }
        } catch (NumberFormatException e) {
            // Continue to other parsing methods
        }

        // Mixed number parsing
        if (input.contains(" ")) {
            String[] parts = input.split(" ");
            if (parts.length != 2) {
                throw new IllegalArgumentException("Invalid mixed number format");
            }
            Fraction whole = parts[0].contains(".")
                    ? Fraction.fromDouble(Double.parseDouble(parts[0]))
                    : new Fraction(Long.parseLong(parts[0]));

            String[] fracParts = parts[1].split("/");
            if (fracParts.length != 2) {
                throw new IllegalArgumentException("Invalid fraction format in mixed number");
            }
            Fraction fraction = new Fraction(Long.parseLong(fracParts[0]), Long.parseLong(fracParts[1]));

            // A negative whole part extends away from zero: "-1 1/2" becomes -1 - 1/2 = -3/2.
            return whole.toDouble() < 0 ? whole.subtract(fraction) : whole.add(fraction);
        }

        // Simple fraction parsing
        String[] parts = input.split("/");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid fraction format");
        }
        return new Fraction(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
    }

    // Arithmetic operations
    public Fraction add(Fraction other) {
        long newNum = this.numerator * other.denominator + other.numerator * this.denominator;
        long newDen = this.denominator * other.denominator;
        return new Fraction(newNum, newDen);
    }

    public Fraction divide(Fraction other) {
        // Checked here so a zero divisor raises ArithmeticException rather than the constructor's
        // zero-denominator error.
        if (other.numerator == 0) {
            throw new ArithmeticException("Division by zero");
        }
        return new Fraction(this.numerator * other.denominator, this.denominator * other.numerator);
    }

    public Fraction multiply(Fraction other) {
        return new Fraction(this.numerator * other.numerator, this.denominator * other.denominator);
    }

    public Fraction subtract(Fraction other) {
        long newNum = this.numerator * other.denominator - other.numerator * this.denominator;
        long newDen = this.denominator * other.denominator;
        return new Fraction(newNum, newDen);
    }

    // Output methods
    public double toDouble() {
        return (double) numerator / denominator;
    }

    /**
     * Keys are sign, base, top and bottom; unused parts hold empty strings. For example, -7/2
     * gives sign "-", base "3", top "1" and bottom "2".
     */
    public Map<String, String> toParts() {
        Map<String, String> parts = new HashMap<>();
        // Integer division truncates toward zero, so the remainder's magnitude is the fractional
        // numerator.
        long whole = numerator / denominator;
        long fractionNum = Math.abs(numerator % denominator);

        if (fractionNum == 0) {
            parts.put("sign", whole < 0 ? "-" : "");
            parts.put("base", String.valueOf(Math.abs(whole)));
            parts.put("top", "");
            parts.put("bottom", "");
        } else if (whole == 0) {
            parts.put("sign", "");
            parts.put("base", "");
            parts.put("top", String.valueOf(numerator));
            parts.put("bottom", String.valueOf(denominator));
        } else {
            parts.put("sign", whole < 0 ? "-" : "");
            parts.put("base", String.valueOf(Math.abs(whole)));
            parts.put("top", String.valueOf(fractionNum));
            parts.put("bottom", String.valueOf(denominator));
        }
        return parts;
    }

    public String toMixedString() {
        long whole = numerator / denominator;
        long fractionNum = Math.abs(numerator % denominator);

        if (fractionNum == 0) {
            return String.valueOf(whole);
        }
        if (whole == 0) {
            return numerator + "/" + denominator;
        }
        // For example, -7/2 renders as "-3 1/2" and 7/2 as "3 1/2".
        return (whole < 0 ? "-" : "") + Math.abs(whole) + " " + fractionNum + "/" + denominator;
    }

    @Override
    public String toString() {
        return toMixedString();
    }
}
