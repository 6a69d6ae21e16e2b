package parser;

import com.fathzer.soft.javaluator.BigDecimalEvaluator;
import com.fathzer.soft.javaluator.Constant;
import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parses the app's formulas: everything BigDecimalEvaluator knows, plus round(x, n) to n decimal
 * places, fix(x) (the integer part), odd roots of negatives (x^(1/3) of -8 is -2) and the literal
 * NaN. NaN is carried through every operation
 * and function except the branch if(..) does not take, so if(A>0, B, NaN) fails only when the
 * test is false. A NaN result, and an operation big-math refuses (sqrt of a negative, ln 0),
 * end in an IllegalArgumentException, which ExpressionEvaluator shows as "Error".
 */
public class ExpressionParser extends BigDecimalEvaluator {
    public static final Function ROUND = new Function("round", 1, 2);
    public static final Function FIX = new Function("fix", 1);
    public static final Constant NAN = new Constant("NaN");

    private static final BigDecimal NOT_A_NUMBER = new BigDecimal(0);
    private static Parameters parameters;

    public ExpressionParser() {
        super(getParameters());
    }

    private static Parameters getParameters() {
        if (parameters == null) {
            Parameters p = getDefaultParameters();
            p.add(ROUND);
            p.add(FIX);
            p.add(NAN);
            parameters = p;
        }
        return parameters;
    }

    @Override
    public BigDecimal evaluate(String expression, Object evaluationContext) {
        BigDecimal result;
        try {
            result = super.evaluate(expression, evaluationContext);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        if (result == NOT_A_NUMBER) {
            throw new IllegalArgumentException("NaN");
        }
        return result;
    }

    @Override
    protected BigDecimal evaluate(Constant constant, Object evaluationContext) {
        return NAN.equals(constant) ? NOT_A_NUMBER : super.evaluate(constant, evaluationContext);
    }

    @Override
    protected BigDecimal evaluate(Operator operator, Iterator<BigDecimal> operands, Object evaluationContext) {
        List<BigDecimal> values = list(operands);
        if (hasNaN(values)) return NOT_A_NUMBER;
        if (EXPONENT.equals(operator) && values.get(0).signum() < 0 && isOddRoot(values.get(1))) {
            return super.evaluate(operator, List.of(values.get(0).negate(), values.get(1)).iterator(), evaluationContext).negate();
        }
        return super.evaluate(operator, values.iterator(), evaluationContext);
    }

    @Override
    protected BigDecimal evaluate(Function function, Iterator<BigDecimal> arguments, Object evaluationContext) {
        List<BigDecimal> values = list(arguments);
        if (IF_ELSE.equals(function)) {
            if (values.get(0) == NOT_A_NUMBER) return NOT_A_NUMBER;
            return values.get(0).compareTo(BigDecimal.ZERO) != 0 ? values.get(1) : values.get(2);
        }
        if (hasNaN(values)) return NOT_A_NUMBER;
        if (ROUND.equals(function)) {
            return values.get(0).setScale(values.size() > 1 ? values.get(1).intValue() : 0, RoundingMode.HALF_UP);
        }
        if (FIX.equals(function)) {
            return values.get(0).setScale(0, RoundingMode.DOWN);
        }
        return super.evaluate(function, values.iterator(), evaluationContext);
    }

    /** True for 1/3, 1/5, ...: exponents whose root of a negative number is real. */
    private static boolean isOddRoot(BigDecimal exponent) {
        if (exponent.signum() == 0) return false;
        BigDecimal n = BigDecimal.ONE.divide(exponent, MathContext.DECIMAL128);
        BigDecimal odd = n.setScale(0, RoundingMode.HALF_UP);
        return odd.toBigInteger().testBit(0) && n.subtract(odd).abs().compareTo(new BigDecimal("1E-20")) < 0;
    }

    private static List<BigDecimal> list(Iterator<BigDecimal> values) {
        List<BigDecimal> list = new ArrayList<>();
        values.forEachRemaining(list::add);
        return list;
    }

    /** By identity: a computed zero is never the NaN marker. */
    private static boolean hasNaN(List<BigDecimal> values) {
        return values.stream().anyMatch(value -> value == NOT_A_NUMBER);
    }
}
