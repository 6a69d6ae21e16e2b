/*
 * Evaluates arithmetic, comparison, logical and trigonometric expressions over BigDecimal values
 * by giving AbstractEvaluator a set of operators, functions and constants, plus the code that
 * computes each of them. getDefaultParameters builds a fresh Parameters object for the STANDARD or
 * EXCEL style. The no-argument constructor reuses one lazily built copy. The overridden hooks turn
 * literals into numbers, return pi and e, and apply a function or operator to an iterator of
 * argument values. Each hook finds its case through an equals chain on the declared instances and
 * passes anything else to super.
 */
package com.fathzer.soft.javaluator;

import ch.obermuhlner.math.big.BigDecimalMath;
import com.fathzer.soft.javaluator.Operator.Associativity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

/** An evaluator that computes BigDecimal values.
 */
public class BigDecimalEvaluator extends AbstractEvaluator<BigDecimal> {

    /**
     * Filled on first use by getParameters and then shared by every evaluator built with the
     * no-argument constructor.
     */
    private static Parameters DEFAULT_PARAMETERS;
    
	/** The constant pi. */
	public static final Constant PI = new Constant("pi");
	/** The constant e. */
	public static final Constant E = new Constant("e");

	/** The function ceil. */
	public static final Function CEIL = new Function("ceil", 1);
	/** The function floor. */
	public static final Function FLOOR = new Function("floor", 1);
	/** The function round. */
	public static final Function ROUND = new Function("round", 1);
	/** The function absolute value. */
	public static final Function ABS = new Function("abs", 1);
	/** The sine function. */
	public static final Function SINE = new Function("sin", 1);
	/** The cosine function. */
	public static final Function COSINE = new Function("cos", 1);
	/** The tangent function. */
	public static final Function TANGENT = new Function("tan", 1);
	/** The arc-cosine function. */
	public static final Function ACOSINE = new Function("acos", 1);
	/** The arc-sine function. */
	public static final Function ASINE = new Function("asin", 1);
	/** The arc-tangent function. */
	public static final Function ATAN = new Function("atan", 1);
	  
	/** The radian-sine function. */
	public static final Function SINR = new Function("sinr", 1);
	/** The radian-cosine function. */
	public static final Function COSR = new Function("cosr", 1);
	/** The radian-tangent function. */
	public static final Function TANR = new Function("tanr", 1);
	/** The radian-cotangent function. */
	public static final Function COTR = new Function("cotr", 1);
	/** The radian-secant function. */
	public static final Function SECR = new Function("secr", 1);
	/** The radian-cosecant function. */
	public static final Function CSCR = new Function("cscr", 1);
	/** The radian-arc-sine function. */
	public static final Function ASINR = new Function("asinr", 1);
	/** The radian-arc-cosine function. */
	public static final Function ACOSR = new Function("acosr", 1);
	/** The radian-arc-tangent function. */
	public static final Function ATANR = new Function("atanr", 1);
	
	/** The degree-sine function. */
	public static final Function SIND = new Function("sind", 1);
	/** The degree-cosine function. */
	public static final Function COSD = new Function("cosd", 1);
	/** The degree-tangent function. */
	public static final Function TAND = new Function("tand", 1);
	/** The degree-cotangent function. */
	public static final Function COTD = new Function("cotd", 1);
	/** The degree-secant function. */
	public static final Function SECD = new Function("secd", 1);
	/** The degree-cosecant function. */
	public static final Function CSCD = new Function("cscd", 1);
	/** The degree-arc-sine function. */
	public static final Function ASIND = new Function("asind", 1);
	/** The degree-arc-cosine function. */
	public static final Function ACOSD = new Function("acosd", 1);
	/** The degree-arc-tangent function. */
	public static final Function ATAND = new Function("atand", 1);
	
	/** The grad-sine function. */
	public static final Function SING = new Function("sing", 1);
	/** The grad-cosine function. */
	public static final Function COSG = new Function("cosg", 1);
	/** The grad-tangent function. */
	public static final Function TANG = new Function("tang", 1);
	/** The grad-cotangent function. */
	public static final Function COTG = new Function("cotg", 1);
	/** The grad-secant function. */
	public static final Function SECG = new Function("secg", 1);
	/** The grad-cosecant function. */
	public static final Function CSCG = new Function("cscg", 1);
	/** The grad-arc-sine function. */
	public static final Function ASING = new Function("asing", 1);
	/** The grad-arc-cosine function. */
	public static final Function ACOSG = new Function("acosg", 1);
	/** The grad-arc-tangent function. */
	public static final Function ATANG = new Function("atang", 1);
	
	/** The arc-sine hyperbolic function. */
	public static final Function ASINH = new Function("asinh", 1);
	/** The arc-cosine hyperbolic function. */
	public static final Function ACOSH = new Function("acosh", 1);
	/** The arc-tangent hyperbolic function. */
	public static final Function ATANH = new Function("atanh", 1);

	/** The function if-else. */
	public static final Function IF_ELSE = new Function("if", 3);
	/** The function logical not. */
	public static final Function LOGICAL_NOT = new Function("not", 1);
	/** The operation logical and. */
	public static final Function LOGICAL_AND = new Function("and", 1, Integer.MAX_VALUE);
	/** The operation logical or. */
	public static final Function LOGICAL_OR = new Function("or", 1, Integer.MAX_VALUE);
	/** The operation logical xor. */
	public static final Function LOGICAL_XOR = new Function("xor", 1, Integer.MAX_VALUE);
	
	/** The hyperbolic sine function. */
	public static final Function SINEH = new Function("sinh", 1);
	/** The hyperbolic cosine function. */
	public static final Function COSINEH = new Function("cosh", 1);
	/** The hyperbolic tangent function. */
	public static final Function TANGENTH = new Function("tanh", 1);
	/** The min function. */
	public static final Function MIN = new Function("min", 1, Integer.MAX_VALUE);
	/** The max function. */
	public static final Function MAX = new Function("max", 1, Integer.MAX_VALUE);
	/** The sum function. */
	public static final Function SUM = new Function("sum", 1, Integer.MAX_VALUE);
	/** The average function. */
	public static final Function AVERAGE = new Function("avg", 1, Integer.MAX_VALUE);
	/** The natural logarithm function.
	 */
	public static final Function LN = new Function("ln", 1);
	/** The log function.
	 */
	public static final Function LOG = new Function("log", 1);
	/** The square root function. */
	public static final Function SQROOT = new Function("sqrt", 1);
	/** The random function. */
	public static final Function RANDOM = new Function("random", 0);

	/** The equal operator. */
	public static final Operator EQUAL = new Operator("==",2, Associativity.LEFT, 4);
	/** The unequal operator. */
	public static final Operator UNEQUAL = new Operator("!=",2, Associativity.LEFT, 4);
	/** The smaller operator. */
	public static final Operator SMALLER = new Operator("<",2, Associativity.LEFT, 4);
	/** The larger operator. */
	public static final Operator LARGER = new Operator(">",2, Associativity.LEFT, 4);
	/** The smallerEqual operator. */
	public static final Operator SMALLER_EQUAL = new Operator("<=",2, Associativity.LEFT, 4);
	/** The largerEqual operator. */
	public static final Operator LARGER_EQUAL = new Operator(">=",2, Associativity.LEFT, 4);

	/** The operation negate. */
	public static final Operator NEGATE = new Operator("-", 1, Associativity.RIGHT, 8);
	/** A high priority negate operator. */
	public static final Operator NEGATE_HIGH = new Operator("-", 1, Associativity.RIGHT, 10);
	/** The operation minus. */
	public static final Operator MINUS = new Operator("-", 2, Associativity.LEFT, 6);
	/** The operation plus. */
	public static final Operator PLUS = new Operator("+", 2, Associativity.LEFT, 6);
	/** The operation multiply. */
	public static final Operator MULTIPLY = new Operator("*", 2, Associativity.LEFT, 7);
	/** The operation divide. */
	public static final Operator DIVIDE = new Operator("/", 2, Associativity.LEFT, 7);
	/** The operation exponentiation. */
	public static final Operator EXPONENT = new Operator("^", 2, Associativity.LEFT, 9);
	/** The operation modulo. */
	public static final Operator MODULO = new Operator("%", 2, Associativity.LEFT, 7);
	/** The operation factorial. */
	public static final Operator FACTORIAL = new Operator("!", 1, Associativity.LEFT, 11);

	/**
	 * Operator precedence: a higher number binds tighter, so factorial (11) binds before ^ (9),
	 * then * / % (7), then + - (6), then the comparisons (4). In this array the unary minus is at
	 * 8, below ^, so -2^2 parses as -(2^2) = -4.
	 */
	private static final Operator[] OPERATORS = {NEGATE, MINUS, PLUS, MULTIPLY, DIVIDE, EXPONENT, MODULO, FACTORIAL, EQUAL, UNEQUAL, SMALLER, LARGER, SMALLER_EQUAL, LARGER_EQUAL};
	/**
	 * Differs from OPERATORS only in its first entry. NEGATE_HIGH has precedence 10, above ^ at 9,
	 * so in EXCEL style -2^2 parses as (-2)^2 = 4.
	 */
	private static final Operator[] OPERATORS_EXCEL = {NEGATE_HIGH, MINUS, PLUS, MULTIPLY, DIVIDE, EXPONENT, MODULO, FACTORIAL, EQUAL, UNEQUAL, SMALLER, LARGER, SMALLER_EQUAL, LARGER_EQUAL};
	/**
	 * The function set that getDefaultParameters registers. Each entry needs a matching branch in
	 * evaluate(Function, ...); an entry without one falls through to super.evaluate.
	 */
	private static final Function[] FUNCTIONS = { SINE, COSINE, TANGENT, ASINE, ACOSINE, ATAN, SINEH, COSINEH, TANGENTH, MIN, MAX, SUM, AVERAGE, LN, LOG, ROUND, CEIL, FLOOR, ABS, RANDOM, SQROOT, SECR, CSCR, COTR, SINR, SIND, COSR, COSD, TANR, TAND, COTD, ASINR, ACOSR, 
		ATANR, ASIND, ACOSD, ATAND, SECD, CSCD, ASINH, ACOSH, ATANH, SING, COSG, TANG, COTG, SECG, CSCG, ASING, ACOSG, ATANG, IF_ELSE, LOGICAL_NOT, LOGICAL_AND, LOGICAL_XOR, LOGICAL_OR};
	/**
	 * Only these two constants are resolved by evaluate(Constant, ...); any other constant goes to
	 * super.
	 */
	private static final Constant[] CONSTANTS = {PI, E};
	
	/**
	 * Used only in toValue, to check that a literal is a number in US format, with '.' as the
	 * decimal separator. The parsed value is discarded.
	 */
	private static final NumberFormat FORMATTER = NumberFormat.getNumberInstance(Locale.US);
	
	/**
	 * Holds far more digits than MC_500 keeps. Operations that combine it with a MathContext round
	 * to 100 significant digits, so the extra digits only matter before that rounding.
	 */
	private final BigDecimal BD_PI = new BigDecimal("3.1415926535897932384626433832795028841971693993751058209749445923078164062862089986280348253421170679821480865132823066470938446095505822317253594081284811174502841027019385211055596446229489549303819644288109756659334461284756482337867831652712019091456485669234603486104543266482133936072602491412737245870066063155881748815209209628292540917153643678925903600113305305488204665213841469519415116094330572703657595919530921861173819326117931051185480744623799627495673518857527248912279381830119491298336733624406566430860213949463952247371907021798609437027705392171762931767523846748184676694051320005681271452635608277857713427577896091736371787214684409012249534301465495853710507922796892589235420199561121290219608640344181598136297747713099605187072113499999983729780499510597317328160963185950244594553469083026425223082533446850352619311881710100031378387528865875332083814206171776691473035982534904287554687311595628638823537875937519577818577805321712268066130019278766111959092164201989380952572010654858632789");
	/**
	 * Same role as BD_PI for the constant e. It is returned unrounded by evaluate(Constant, ...).
	 */
	private final BigDecimal BD_E  = new BigDecimal("2.7182818284590452353602874713526624977572470936999595749669676277240766303535475945713821785251664274274663919320030599218174135966290435729003342952605956307381323286279434907632338298807531952510190115738341879307021540891499348841675092447614606680822648001684774118537423454424371075390777449920695517027618386062613313845830007520449338265602976067371132007093287091274437470472306969772093101416928368190255151086574637721112523897844250569536967707854499699679468644549059879316368892300987931277361782154249992295763514822082698951936680331825288693984964651058209392398294887933203625094431173012381970684161403970198376793206832823764648042953118023287825098194558153017567173613320698112509961818815930416903515988885193458072738667385894228792284998920868058257492796104841984443634632449684875602336248270419786232090021609902353043699418491463140934317381436405462531520961836908887070167683964243781405927145635490613031072085103837505101157477041718986106873969655212671546889570350354021234078498193343210682");
	/**
	 * Logical results use 0 for false and 1 for true. Zero tests use compareTo, so a value such as
	 * 0.000 also counts as false.
	 */
	private final BigDecimal BD_0  = new BigDecimal(0);
	private final BigDecimal BD_1  = new BigDecimal(1);
	/**
	 * Returned by tanh for arguments below -40.
	 */
	private final BigDecimal BD_N1 = new BigDecimal(1).negate();
	/**
	 * Degrees are converted to radians with x * pi / 180 and back with r * 180 / pi.
	 */
	private final BigDecimal BD_180 = new BigDecimal(180);
	/**
	 * Grads are converted with 200 in place of 180, since 200 grads make a half turn.
	 */
	private final BigDecimal BD_200 = new BigDecimal(200);
	/**
	 * 10 scaled by 10^500, which is 1E+501. It is returned where a result is cut off: sinh above
	 * 695, cosh beyond ±695, a factorial over 170, or division of a non-negative number by zero.
	 */
	private final BigDecimal BD_INFINITY_POS = new BigDecimal(10).scaleByPowerOfTen(500);
	/**
	 * The negative counterpart, -1E+501. It is returned by sinh below -695 and by division of a
	 * negative number by zero.
	 */
	private final BigDecimal BD_INFINITY_NEG = new BigDecimal(10).scaleByPowerOfTen(500).negate();

	/**
	 * Holds 100 significant digits with MathContext's default HALF_UP rounding. It is passed to
	 * every BigDecimalMath call and to most divisions and binary operations.
	 */
	private final MathContext MC_500 = new MathContext(100);

    /** Constructor.
     * <br>Same as {@link #BigDecimalEvaluator(Parameters)} with {@link #getDefaultParameters()} as parameter.
     */
    public BigDecimalEvaluator() {
    	// Uses the shared, lazily built STANDARD parameters instead of building a new set for each
    	// instance.
    	this(getParameters());
    }

    /** Constructor. 
     * @param parameters The parameters of the evaluator
     */
    public BigDecimalEvaluator(Parameters parameters) {
        // The parameters decide which tokens the parser knows. A function or operator added here
        // without a branch in the evaluate overrides is handled only by super.
        super(parameters);
    }
    
    /**
     * Throws only when the result is null. It is called once at the end of evaluate(Function,
     * ...), so the branches that return early (asinh, acosh, atanh) skip it.
     */
    private void errIfNaN(BigDecimal r, Function function) {
		if (r == null) {
			throw new IllegalArgumentException("Invalid argument passed to " + function.getName());
		}
    }
	
    /** Parser style.
     */
    public enum Style {
    	/**
    	 * Normal style
    	 */
    	STANDARD, 
    	/**
    	 * Excel compatible style
    	 */
    	EXCEL
    };
    
    /** Gets the default parameters of the evaluator.
     * <br>These parameters give the evaluator the following behavior:<ul>
     * <li>It supports common arithmetic operations: <code>+, -(unary or binary), *, /, ^, %, !</code>.
     * <li>It supports some conditional operations:<code>==, !=, <, >, <=, >=</code>.
     * <li>It supports logical operations: <code>if-else, not, and, or, xor</code>. False is represented by 0, and true by any number different from 0.
     * Note that the implementation of these operations doesn't use lazy-evaluation. This means that all of their arguments will be evaluated.
     * <li>It supports common functions: <code>sine, cosine, tangent, arc-sine, arc-cosine, arc-tangent, hyperbolic sine, hyperbolic cosine, hyperbolic tangent, max, min, sum, average, natural log, base 10 log, round, ceiling, floor, absolute value, square root, random</code>.
     * <li>It knows the <code>pi</code> and <code>e</code> constants.
     * <li>It uses standard <code>(...)</code> parentheses for grouping of calculations and functions (but not for expression lists). 
     * </ul>
     * @return The default parameters of a BigDecimalEvaluator. 
     * @see Parameters
     */
    public static Parameters getDefaultParameters() {
    	// STANDARD selects OPERATORS, where unary minus binds looser than ^.
    	return getDefaultParameters(Style.STANDARD);
    }

    /** Gets the default parameters of the evaluator.
     * @param style The expected style
     * @return The default parameters of a BigDecimalEvaluator for the given style.
     * @see Parameters
     */
    public static Parameters getDefaultParameters(Style style) {
        // A new Parameters object is built on every call. A caller can extend the result without
        // changing the cached copy in DEFAULT_PARAMETERS or the parameters of other evaluators.
        Parameters p = new Parameters();
        
        // Add the supported operators
        p.addOperators(style == Style.STANDARD ? Arrays.asList(OPERATORS) : Arrays.asList(OPERATORS_EXCEL));
        // Add the supported functions
        p.addFunctions(Arrays.asList(FUNCTIONS));
        // Add the supported constants
        p.addConstants(Arrays.asList(CONSTANTS));
        
        // Add the parentheses for function and for the calculation results 
        p.addFunctionBracket(BracketPair.PARENTHESES);
        // The same parentheses pair serves both as function-call brackets and as grouping
        // brackets. No separate bracket is set up for expression lists.
        p.addExpressionBracket(BracketPair.PARENTHESES);
        
        // Both styles get the same functions, constants and brackets. Only the unary-minus
        // operator differs.
        return p;
    }

    /**
     * Builds the STANDARD defaults on the first call and returns the same instance afterwards.
     */
    private static Parameters getParameters() {
    	if (DEFAULT_PARAMETERS==null) {
    		DEFAULT_PARAMETERS = getDefaultParameters();
    	}
    	return DEFAULT_PARAMETERS;
    }

    /**
     * The constants are matched with equals against PI and E. The stored BigDecimal instances are
     * returned as they are, at full literal precision.
     */
    @Override
    protected BigDecimal evaluate(Constant constant, Object evaluationContext) {
    	if (PI.equals(constant)) {
    		return BD_PI;
    	} else if (E.equals(constant)) {
    		return BD_E;
    	}
    	// Any other constant is delegated to the base class.
    	return super.evaluate(constant, evaluationContext);
    }

    /**
     * Each branch reads exactly as many values from arguments as the function declares: one for
     * most functions, three for if, zero for random, and at least one for the variadic ones.
     * Angles in sin, cos, tan, asin, acos and atan are in degrees, the same as their "d"-suffixed
     * forms.
     */
    @Override
    protected BigDecimal evaluate(Function function, Iterator<BigDecimal> arguments, Object evaluationContext) {
        BigDecimal result;
        if (ABS.equals(function)) {
            // Takes the magnitude without a MathContext, so the scale is kept and nothing is
            // rounded.
            result = arguments.next().abs();        	
        } else if (CEIL.equals(function)) {
            // setScale(0, CEILING) rounds toward positive infinity. For example, 2.1 gives 3 and
            // -2.1 gives -2.
            result = arguments.next().setScale(0,RoundingMode.CEILING);
        } else if (FLOOR.equals(function)) {
            // FLOOR rounds toward negative infinity. For example, 2.9 gives 2 and -2.1 gives -3.
            result = arguments.next().setScale(0,RoundingMode.FLOOR);
        } else if (ROUND.equals(function)) {
            // HALF_UP rounds ties away from zero. For example, 2.5 gives 3 and -2.5 gives -3.
            result = arguments.next().setScale(0,RoundingMode.HALF_UP);
        } else if (SINEH.equals(function)) {
        	BigDecimal value = arguments.next();
        	// Outside [-695, 695] the series is not computed. A signed 1E+501 is returned instead.
        	if (value.compareTo(new BigDecimal(695)) > 0) {
        		result = BD_INFINITY_POS;  
        	} else if (value.compareTo(new BigDecimal(-695)) < 0) {
        		result = BD_INFINITY_NEG;  
        	} else {
        		result = BigDecimalMath.sinh(value, MC_500);
        	}
        } else if (COSINEH.equals(function)) {
        	BigDecimal value = arguments.next();
        	// cosh is even, so one check on the magnitude covers both signs, and both sides return
        	// the positive limit.
        	if (value.abs().compareTo(new BigDecimal(695)) > 0) {
        		result = BD_INFINITY_POS;  
        	} else {            	
        		result = BigDecimalMath.cosh(value, MC_500);
        	}
        } else if (TANGENTH.equals(function)) {
        	BigDecimal value = arguments.next();
        	// Beyond ±40 the result is clamped to exactly 1 or -1 instead of calling
        	// BigDecimalMath.tanh.
        	if (value.compareTo(new BigDecimal(40)) > 0) {
        		result = BD_1;  
        	} else if (value.compareTo(new BigDecimal(-40)) < 0) {
        		result = BD_N1;  
        	} else {            	
        		result = BigDecimalMath.tanh(value, MC_500);
        	}
        } else if (SINE.equals(function)) {
        	// Converts degrees to radians first. For example, sin(30) computes 30 * pi / 180 =
        	// pi/6, giving 0.5 to within the 100-digit precision.
        	result = BigDecimalMath.sin(arguments.next().multiply(BD_PI).divide(BD_180, MC_500), MC_500);
        } else if (COSINE.equals(function)) {
        	result = BigDecimalMath.cos(arguments.next().multiply(BD_PI).divide(BD_180, MC_500), MC_500);
        } else if (TANGENT.equals(function)) {
        	result = BigDecimalMath.tan(arguments.next().multiply(BD_PI).divide(BD_180, MC_500), MC_500);
        } else if (ASINE.equals(function)) {
        	// The inverse functions work the other way: asin(1) gives pi/2 in radians, and
        	// multiplying by 180 / pi turns that into 90.
        	result = BigDecimalMath.asin(arguments.next(), MC_500).multiply(BD_180).divide(BD_PI, MC_500);
        } else if (ACOSINE.equals(function)) {
        	result = BigDecimalMath.acos(arguments.next(), MC_500).multiply(BD_180).divide(BD_PI, MC_500);
        } else if (ATAN.equals(function)) {
        	result = BigDecimalMath.atan(arguments.next(), MC_500).multiply(BD_180).divide(BD_PI, MC_500);
        } else if (MIN.equals(function)) {
            // The first next() is always valid because the function is declared with a minimum of
            // one argument. The loop then folds min over the rest.
            BigDecimal minValue = arguments.next();
            while (arguments.hasNext()) {
                minValue = minValue.min(arguments.next());
            }
            result = minValue;
        } else if (MAX.equals(function)) {
            BigDecimal maxValue = arguments.next();
            while (arguments.hasNext()) {
                maxValue = maxValue.max(arguments.next());
            }
            result = maxValue;
        } else if (SUM.equals(function)) {
            // Addition here uses no MathContext, so the sum is exact and no rounding happens
            // between terms.
            BigDecimal sum = new BigDecimal(0);
            while (arguments.hasNext()) {
                sum = sum.add(arguments.next());
            }
            result = sum;
        } else if (AVERAGE.equals(function)) {
        	// n counts the arguments, and the declared minimum of one keeps the divisor from being
        	// zero. For example, avg(1, 2) gives 3 / 2 = 1.5.
        	int n = 0;
            BigDecimal sum = new BigDecimal(0);
            while (arguments.hasNext()) {
            	sum = sum.add(arguments.next());
            	n++;
            }
            // Only this final division is rounded to 100 digits. The running sum is exact.
            result = sum.divide(new BigDecimal(n), MC_500);
        } else if (LN.equals(function)) {
            result = BigDecimalMath.log(arguments.next(), MC_500);         	
        } else if (LOG.equals(function)) {
            result = BigDecimalMath.log10(arguments.next(), MC_500);         	
        } else if (RANDOM.equals(function)) {
            // new BigDecimal(double) keeps the exact binary value of the double, which may have
            // many more decimal digits than the double prints with. The value lies in [0, 1).
            result = new BigDecimal(Math.random());         	
        } else if (SQROOT.equals(function)) {
            result = BigDecimalMath.sqrt(arguments.next(), MC_500);         	
        } else if (SINR.equals(function)) {
        	result = BigDecimalMath.sin(arguments.next(), MC_500);
        } else if (COSR.equals(function)) {
        	result = BigDecimalMath.cos(arguments.next(), MC_500);
        } else if (TANR.equals(function)) {
        	result = BigDecimalMath.tan(arguments.next(), MC_500);
        } else if (COTR.equals(function)) {
        	result = BigDecimalMath.cot(arguments.next(), MC_500);
        } else if (SECR.equals(function)) {
        	BigDecimal cosine = BigDecimalMath.cos(arguments.next(), MC_500);
        	// Secant is computed as 1 / cos. If the cosine comes out exactly zero,
        	// BigDecimal.divide throws ArithmeticException.
        	result = BD_1.divide(cosine, MC_500);
        } else if (CSCR.equals(function)) {
            BigDecimal sine = BigDecimalMath.sin(arguments.next(), MC_500);
            // Cosecant is computed as 1 / sin, so the same ArithmeticException applies if the sine
            // comes out exactly zero.
            result = BD_1.divide(sine, MC_500);
        } else if (ASINR.equals(function)) {
        	result = BigDecimalMath.asin(arguments.next(), MC_500);        	
        } else if (ACOSR.equals(function)) {
            result = BigDecimalMath.acos(arguments.next(), MC_500);
        } else if (ATANR.equals(function)) {
            result = BigDecimalMath.atan(arguments.next(), MC_500);
        } else if (SIND.equals(function)) {
        	result = BigDecimalMath.sin(arguments.next().multiply(BD_PI).divide(BD_180, MC_500), MC_500);
        } else if (COSD.equals(function)) {
        	result = BigDecimalMath.cos(arguments.next().multiply(BD_PI).divide(BD_180, MC_500), MC_500);
        } else if (TAND.equals(function)) {
        	result = BigDecimalMath.tan(arguments.next().multiply(BD_PI).divide(BD_180, MC_500), MC_500);
        } else if (COTD.equals(function)) {
        	result = BigDecimalMath.cot(arguments.next().multiply(BD_PI).divide(BD_180, MC_500), MC_500);
        } else if (SECD.equals(function)) {
        	BigDecimal cosinD = BigDecimalMath.cos(arguments.next().multiply(BD_PI).divide(BD_180, MC_500), MC_500);
        	result = BD_1.divide(cosinD, MC_500);
        } else if (CSCD.equals(function)) {
        	BigDecimal sinD = BigDecimalMath.sin(arguments.next().multiply(BD_PI).divide(BD_180, MC_500), MC_500);
            result = BD_1.divide(sinD, MC_500);
        } else if (ASIND.equals(function)) {
        	// Converts the radian result to degrees. For example, asind(0.5) gives pi/6, and
        	// multiplying by 180 / pi gives 30.
        	result = BigDecimalMath.asin(arguments.next(), MC_500).multiply(BD_180).divide(BD_PI, MC_500);
        } else if (ACOSD.equals(function)) {
        	result = BigDecimalMath.acos(arguments.next(), MC_500).multiply(BD_180).divide(BD_PI, MC_500);
        } else if (ATAND.equals(function)) {
        	result = BigDecimalMath.atan(arguments.next(), MC_500).multiply(BD_180).divide(BD_PI, MC_500);
        } else if (SING.equals(function)) {
        	result = BigDecimalMath.sin(arguments.next().multiply(BD_PI).divide(BD_200, MC_500), MC_500);
        } else if (COSG.equals(function)) {
        	result = BigDecimalMath.cos(arguments.next().multiply(BD_PI).divide(BD_200, MC_500), MC_500);
        } else if (TANG.equals(function)) {
        	result = BigDecimalMath.tan(arguments.next().multiply(BD_PI).divide(BD_200, MC_500), MC_500);
        } else if (COTG.equals(function)) {
        	result = BigDecimalMath.cot(arguments.next().multiply(BD_PI).divide(BD_200, MC_500), MC_500);
        } else if (SECG.equals(function)) {
        	BigDecimal cosinG = BigDecimalMath.cos(arguments.next().multiply(BD_PI).divide(BD_200, MC_500), MC_500);
        	result = BD_1.divide(cosinG, MC_500);
        } else if (CSCG.equals(function)) {
        	BigDecimal sinG = BigDecimalMath.sin(arguments.next().multiply(BD_PI).divide(BD_200, MC_500), MC_500);
            result = BD_1.divide(sinG, MC_500);
        } else if (ASING.equals(function)) {
        	// Converts the radian result to grads with r * 200 / pi. For example, asing(1) gives
        	// pi/2, which becomes 100.
        	result = BigDecimalMath.asin(arguments.next(), MC_500).multiply(BD_200).divide(BD_PI, MC_500);
        } else if (ACOSG.equals(function)) {
        	result = BigDecimalMath.acos(arguments.next(), MC_500).multiply(BD_200).divide(BD_PI, MC_500);
        } else if (ATANG.equals(function)) {
        	result = BigDecimalMath.atan(arguments.next(), MC_500).multiply(BD_200).divide(BD_PI, MC_500);
        } else if (ASINH.equals(function)) {
        	// These three hyperbolic inverses return directly, so their results do not pass
        	// through errIfNaN.
        	return BigDecimalMath.asinh(arguments.next(), MC_500);
        } else if (ACOSH.equals(function)) {
        	return BigDecimalMath.acosh(arguments.next(), MC_500);
        } else if (ATANH.equals(function)) {
        	return BigDecimalMath.atanh(arguments.next(), MC_500);
        } else if (IF_ELSE.equals(function)) {
        	// All three arguments are already evaluated, so both branch values are computed
        	// whatever the test gives. Any nonzero value, compared with compareTo, selects
        	// valIfTrue.
        	boolean test = arguments.next().compareTo(BD_0)!=0;
        	BigDecimal valIfTrue = arguments.next();
        	BigDecimal valIfFalse = arguments.next();
        	result = test ? valIfTrue : valIfFalse;
        } else if (LOGICAL_NOT.equals(function)) {
        	boolean test = arguments.next().compareTo(BD_0)!=0;
        	// Maps nonzero to 0 and zero to 1.
        	result = test ? BD_0 : BD_1;
        } else if (LOGICAL_AND.equals(function)) {
        	boolean test = arguments.next().compareTo(BD_0)!=0;
        	// Stops at the first zero argument. For example, and(1, 0, 5) leaves test false after
        	// the second value.
        	while (test && arguments.hasNext()) {
        		test = arguments.next().compareTo(BD_0)!=0;
        	}
        	// Consume the remaining arguments
        	while (arguments.hasNext()) {
        		boolean next = arguments.next().compareTo(BD_0) != 0;
        		test = test && next;
        	}
        	result = test ? BD_1 : BD_0;
        } else if (LOGICAL_XOR.equals(function)) {
        	boolean test = arguments.next().compareTo(BD_0)!=0;
        	// Folds with exclusive or, so the result is 1 when an odd number of arguments are
        	// nonzero. For example, xor(1, 1, 1) gives 1 and xor(1, 2) gives 0.
        	while (arguments.hasNext()) {
        		boolean next = arguments.next().compareTo(BD_0)!=0;
        		test = test ^ next;
        	}
        	result = test ? BD_1 : BD_0;
        } else if (LOGICAL_OR.equals(function)) {
        	boolean test = arguments.next().compareTo(BD_0)!=0;
        	// Stops at the first nonzero argument. The loop below then reads the remaining values;
        	// test stays true once set.
        	while (!test && arguments.hasNext()) {
        		test = arguments.next().compareTo(BD_0)!=0;
        	}
        	// Consume the remaining arguments
        	while (arguments.hasNext()) {
        		boolean next = arguments.next().compareTo(BD_0) != 0;
        		test = test || next;
        	}
        	result = test ? BD_1 : BD_0;
        } else {
            // Functions not matched above are delegated to the base class, and the result is still
            // checked by errIfNaN.
            result = super.evaluate(function, arguments, evaluationContext);
        }
		errIfNaN(result, function);
    	return result;
    }

    /**
     * Java evaluates the receiver before the argument, so in operands.next().op(operands.next())
     * the first value read is the left operand. For example, 7 - 2 gives 5, not -5.
     */
    @Override
    protected BigDecimal evaluate(Operator operator, Iterator<BigDecimal> operands, Object evaluationContext) {
        if (NEGATE.equals(operator) || NEGATE_HIGH.equals(operator)) {
            // Both negate precedences share one implementation. They differ only in how the
            // expression is parsed.
            return operands.next().negate();
        } else if (MINUS.equals(operator)) {
            // Subtraction, addition and multiplication round to 100 significant digits through
            // MC_500, unlike sum, which is exact.
            return operands.next().subtract(operands.next(), MC_500);
        } else if (PLUS.equals(operator)) {
            return operands.next().add(operands.next(), MC_500);
        } else if (MULTIPLY.equals(operator)) {
            return operands.next().multiply(operands.next(), MC_500);
        } else if (DIVIDE.equals(operator)) {
        	BigDecimal numerator = operands.next();
        	BigDecimal denominator = operands.next();
        	// compareTo detects a zero of any scale, such as 0.00, so no ArithmeticException is
        	// thrown for these divisors.
        	if (denominator.compareTo(BD_0) == 0) {  
        		// A numerator equals its own absolute value exactly when it is zero or positive.
        		// So 5/0 and 0/0 give 1E+501, and -5/0 gives -1E+501.
        		if (numerator.compareTo(numerator.abs())==0) {
        			return BD_INFINITY_POS;
        		} else {
        			return BD_INFINITY_NEG;
        		}
        	} else {
        		return numerator.divide(denominator, MC_500);
        	}
        } else if (EXPONENT.equals(operator)) {
            // The exponent is passed as a BigDecimal, so fractional powers go through
            // BigDecimalMath.pow at 100 digits.
            return BigDecimalMath.pow(operands.next(), operands.next(), MC_500);
        } else if (MODULO.equals(operator)) {
            // The remainder takes the sign of the dividend. For example, -7 % 3 gives -1 and 7 %
            // -3 gives 1.
            return operands.next().remainder(operands.next(), MC_500);
        } else if (FACTORIAL.equals(operator)) {
            int a;
            // intValue drops any fraction, so 5.9! is computed as 5! = 120.
            a = operands.next().intValue();
            // Operands above 170 return 1E+501 without computing the factorial.
            if (a > 170) {
                return BD_INFINITY_POS; // out of range
            } else {
	           	return BigDecimalMath.factorial(new BigDecimal(a), MC_500);
            }
        } else if (EQUAL.equals(operator)) {
            // The comparisons use compareTo, so 2.0 == 2 gives 1 even though the two differ in
            // scale. Each result is 1 or 0.
            return operands.next().compareTo(operands.next()) == 0 ? BD_1 : BD_0;
        } else if (UNEQUAL.equals(operator)) {
            return operands.next().compareTo(operands.next()) != 0 ? BD_1 : BD_0;
        } else if (SMALLER.equals(operator)) {
            return operands.next().compareTo(operands.next()) < 0 ? BD_1 : BD_0;
        } else if (LARGER.equals(operator)) {
            return operands.next().compareTo(operands.next()) > 0 ? BD_1 : BD_0;
        } else if (SMALLER_EQUAL.equals(operator)) {
            return operands.next().compareTo(operands.next()) <= 0 ? BD_1 : BD_0;
        } else if (LARGER_EQUAL.equals(operator)) {
            return operands.next().compareTo(operands.next()) >= 0 ? BD_1 : BD_0;
        } else {
            return super.evaluate(operator, operands, evaluationContext);
        }
    }

    /**
     * Rejects a literal when parsing consumes nothing, as for "abc" or an empty string, or when it
     * stops early, as for "12a" (index 2 of 3). Only a literal consumed to its end is accepted.
     */
    @Override
    protected BigDecimal toValue(String literal, Object evaluationContext) {
    	// The whole literal has to be a number in US format
    	ParsePosition parsePosition = new ParsePosition(0);
    	FORMATTER.parse(literal, parsePosition);
    	if (parsePosition.getIndex()==0 || parsePosition.getIndex()!=literal.length()) {
    		throw new IllegalArgumentException(literal+" is not a number");
    	} else {
    		// The value is built from the literal text itself rather than from what NumberFormat
    		// parsed. This keeps every written digit, since the parsed Number is a Long or Double.
    		return new BigDecimal(literal);
    	}
    }
}
