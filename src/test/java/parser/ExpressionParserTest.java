/*
 * Checks the exact text that ExpressionEvaluator.evaluateExpression returns for formulas,
 * including "Error" for inputs it rejects.
 */
package parser;

import static org.junit.Assert.assertEquals;

import app.tools.ExpressionEvaluator;

import org.junit.Test;

public class ExpressionParserTest {

    private static String eval(String formula) {
        return ExpressionEvaluator.evaluateExpression(formula, 16);
    }

    @Test
    public void roundTakesDecimalPlacesAndFixCutsTheFraction() {
        assertEquals("2.35", eval("round(2.345, 2)"));
        // Rounding -2.5 to "-3" shows that halves round away from zero.
        assertEquals("-3", eval("round(-2.5)"));
        assertEquals("-2", eval("fix(-2.7)"));
        assertEquals("2", eval("fix(2.7)"));
    }

    @Test
    public void nanFailsOnlyWhenIfTakesItsBranch() {
        // NaN in the branch that is not taken does not make the result fail.
        assertEquals("3", eval("if(2>1, 3, NaN)"));
        assertEquals("Error", eval("if(2<1, 3, NaN)"));
        assertEquals("Error", eval("NaN+1"));
    }

    @Test
    public void operationsBigMathRefusesGiveError() {
        assertEquals("Error", eval("sqrt(-4)"));
        assertEquals("Error", eval("ln(0)"));
        assertEquals("0.5", eval("sind(30)"));
        // A cube root of a negative base gives -2, while a square root of one gives Error.
        assertEquals("-2", eval("(-8)^(1/3)"));
        assertEquals("Error", eval("(-8)^(1/2)"));
    }
}
