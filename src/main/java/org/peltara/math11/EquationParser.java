/*
 * Turns a text formula in one independent variable into a RecursionNode tree, then evaluates,
 * renders and edits that tree. The one-argument constructor normalizes the text and strips an
 * integral starting point written as integ(...:x:y) into integX, integY and integralConstant. It
 * also rejects a negative parenthesized base raised to a power that holds the variable, then calls
 * parse, which splits on operators by precedence. valueAt and evaluate walk the tree through
 * eval_helper, with pow and oldpow deciding the sign for negative bases. Constants are addressed
 * by left-to-right index: setParam and the resolution methods count tree nodes, while getParam
 * counts '|' markers in eval_helper2's text.
 */
package org.peltara.math11;

import static org.peltara.math11.RecursionNode.*;

import java.util.Vector;

import org.peltara.util11.StrLib;

/**
 * Parses a one-variable expression into a RecursionNode tree, then evaluates it, renders it and
 * edits its numeric constants by index.
 */
public class EquationParser
{
    private static final String INTERGRAL = "integ";
    private static final String BREAKCHAR = ":";
    /**
     * Normalized formula text that the tree is parsed from; for an integral it no longer holds the
     * ":x:y" point.
     */
    public String equation;
    /**
     * Root of the parsed tree; every evaluation, rendering and constant lookup starts here.
     */
    protected RecursionNode equation_tree;
    /**
     * Incremented each time eval_helper evaluates a CONST node, so it grows with every call to
     * valueAt or evaluate.
     */
    public int totconst;
    /**
     * When false, constants inside exponents are skipped by changeval, setres and getres and are
     * rendered without '|' markers, so getParam skips them too.
     */
    boolean expincluded = true;
    /**
     * Countdown shared by setResolution/setres and getResolution/getres: set to index+1, then
     * decremented at each counted constant until it reaches zero.
     */
    public int temppos;
    private char indepVariable;
    /**
     * Makes pow print a failed fraction conversion only once per parser.
     */
    private boolean errorReported = false;
    /**
     * Step used both for the central difference in DIFF and for the slice width in integral; the
     * node type of the same name must be written RecursionNode.DELTA because this field hides the
     * static import.
     */
    private static double DELTA = .001;
    /**
     * Cache for pow: the last decimal exponent converted to a fraction and the fraction found,
     * reused when a new exponent is within 0.00001 of it.
     */
    private double old_exp_dec = 99800000000.0;
    private LongFraction old_exp_frac = new LongFraction(56543L, 7L);
    /**
     * Offset added to every INTEG result so the integral curve passes through (integX, integY).
     */
    private double integralConstant;
    /**
     * Starting point read from the ":x:y" suffix of an integral; outstring writes them back into
     * the text.
     */
    private double integX;
    private double integY;
    /**
     * Set only by the one-argument constructor when the text contains both "integ" and ":";
     * outstring adds the point back only when it is true.
     */
    boolean isIntergral;

    /**
     * The independent variable is fixed to 'x' here; integral handling and the negative-base check
     * run before parse.
     */
    public EquationParser(String s)
            throws MEE {
        s = s.toLowerCase();
        // Removing a character shifts the rest left, so i steps back to test the character that
        // moved into position i.
        for (int i = 0; i < s.length(); i++) {
            if ((s.charAt(i) == ' ') || (s.charAt(i) == '\n') || (s.charAt(i) == '\t')) {
                s = s.substring(0, i).concat(s.substring(i + 1, s.length()));
                i--;
            }
        }
        this.indepVariable = 'x';
        this.equation = StrLib.formEquation(s);
        //Sets isIntergral and integralConstant as well as modifying the equation.

        if ((this.equation.indexOf("integ") > -1) && (this.equation.indexOf(":") > -1)) {
            this.isIntergral = true;
            // The first ':' opens the x value, and the second ':' up to the next ')' gives the y
            // value; if either is missing, or a value is not a number, MEE reports the span.
            int lowerPoint = this.equation.indexOf(":");
            int upperPoint = this.equation.indexOf(":", lowerPoint + 1);

            int parentheses = this.equation.indexOf(")", upperPoint);
            if ((upperPoint == -1) || (parentheses == -1)) {
                throw new MEE("Can't understand equation", this.equation, lowerPoint, this.equation.length());
            }

            String point = this.equation.substring(lowerPoint + 1, upperPoint);

            this.integX = 0.0D;
            try {
                this.integX = new Double(point).doubleValue();
            } catch (NumberFormatException e) {
                throw new MEE("Bad number format", this.equation, lowerPoint + 1, upperPoint);
            }
            point = this.equation.substring(upperPoint + 1, parentheses);

            this.integY = 0.0D;
            try {
                this.integY = new Double(point).doubleValue();
            } catch (NumberFormatException e) {
                throw new MEE("Bad number format", this.equation, upperPoint + 1, parentheses);
            }
            // Keeps the text before the first ':' and closes the call again: integ(x:0:3)+x
            // becomes integ(x) followed by the remainder +x.
            String removedintegCmd = this.equation.substring(0, lowerPoint);
            removedintegCmd = removedintegCmd + ")";
            double start_value = 0.0D;
            try {
                // A separate parser of the stripped text gives the curve with no constant, because
                // its text has no ':' and its integralConstant stays 0. A parse failure is dropped
                // and leaves start_value at 0.
                EquationParser p = new EquationParser(removedintegCmd + this.equation.substring(parentheses + 1, this.equation.length()));
                start_value = p.valueAt(this.integX);
            } catch (MEE e) {
            }
            // For integ(x:0:3)+x the stripped curve is 0 at x=0, because integral returns 0 for
            // |x| below DELTA, so the constant is 3 - 0 = 3.
            this.integralConstant = (this.integY - start_value);

            this.equation = (removedintegCmd + this.equation.substring(parentheses + 1, this.equation.length()));
        }
        int left_brac_index = 0;

        // Scans each "(...)" group in turn: if its content evaluates to a negative number and the
        // group is followed by ^x or by ^( ... ) containing the variable, the formula is rejected;
        // (-2)^x fails here.
        for (int pos = 0; (pos != -1) && (pos < this.equation.length()); ) {
            left_brac_index = this.equation.indexOf("(", pos);
            if (left_brac_index != -1) {
                // Takes the first ')' after the '(', not its matching one, so with nested groups
                // the text is only the inner start of the group.
                int right_brac_index = this.equation.indexOf(")", left_brac_index);
                if (right_brac_index == -1) {
                    throw new MEE("Your parentheses are unbalenced", this.equation, left_brac_index, this.equation.length());
                }
                String text = this.equation.substring(left_brac_index + 1, right_brac_index);
                // Content that is neither a number nor variable-free, or that fails to parse,
                // keeps 1.0 and so is never treated as a negative base.
                double pointval = 1.0D;
                try {
                    pointval = new Double(text).doubleValue();
                } catch (NumberFormatException e) {
                    if (text.indexOf("" + this.indepVariable) == -1) {
                        try {
                            EquationParser p = new EquationParser(text);
                            // Text without the variable evaluates to the same value at any x; 6.0
                            // is simply the point chosen.
                            pointval = p.valueAt(6.0D);
                        } catch (MEE e2) {
                        }
                    }
                }
                // Requires at least two characters after ')' so that the two-character lookahead
                // substring stays in range.
                if ((pointval < 0.0D) && (right_brac_index <= this.equation.length() - 3)) {
                    text = this.equation.substring(right_brac_index + 1, right_brac_index + 3);
                    if (text.equals("^" + this.indepVariable)) {
                        throw new MEE("That equation is too computationally advanced to be plotted.", this.equation, left_brac_index, right_brac_index);
                    }
                    // For ^( the exponent runs to the next ')' and is searched character by
                    // character for the variable.
                    if (text.equals("^(")) {
                        int l_exp_b = right_brac_index + 2;
                        int r_exp_b = this.equation.indexOf(")", l_exp_b);
                        if (r_exp_b == -1) {
                            throw new MEE("Parentheses do not balence", this.equation, l_exp_b, this.equation.length());
                        }
                        for (int q = l_exp_b + 1; q < r_exp_b; q++) {
                            if (this.equation.charAt(q) == this.indepVariable) {
                                throw new MEE("That equation is too computationally advanced to be plotted.", this.equation, l_exp_b, r_exp_b);
                            }
                        }
                    }
                }

                pos = right_brac_index + 1;
            } else {
                pos = -1;
            }
        }

        // Parsed only after the integral point is removed, so the tree never sees ':'.
        this.equation_tree = parse(this.equation, 0, this.equation.length(), false);
    }

    /**
     * Like the one-argument constructor, but it takes the variable from varname and skips integral
     * handling and the negative-base check; any varname that is not a single character raises MEE
     * with no position.
     */
    public EquationParser(String equation, String varname)
            throws MEE {
        if ((varname != null) && (varname.length() == 1)) {
            this.indepVariable = varname.charAt(0);
            equation = equation.toLowerCase();
            int i = 0;
            for (i = 0; i < equation.length(); i++) {
                if ((equation.charAt(i) == ' ') || (equation.charAt(i) == '\n') || (equation.charAt(i) == '\t')) {
                    equation = equation.substring(0, i).concat(equation.substring(i + 1, equation.length()));
                    i--;
                }
            }
            this.equation = StrLib.formEquation(equation);
            this.equation_tree = parse(this.equation, 0, this.equation.length(), false);
        } else {
            throw new MEE("Your independent variable must be a single character.", "", -1, -1);
        }
    }

    public void expInc(boolean inc) {
        this.expincluded = inc;
    }

    /**
     * Returns one value per input, in the same order; an empty array gives an empty array.
     */
    public double[] evaluate(double[] param_vals) {
        double[] return_vals = new double[param_vals.length];

        for (int i = 0; i < param_vals.length; i++) {
            return_vals[i] = eval_helper(this.equation_tree, param_vals[i]);
        }
        return return_vals;
    }

    public double valueAt(double x) {
        return eval_helper(this.equation_tree, x);
    }

    /**
     * Evaluates the subtree recursively at x: binary nodes combine larg and rarg, and unary nodes
     * and functions use only larg. PAREN passes its child's value through, and VAR returns x.
     */
    private double eval_helper(RecursionNode node, double x) {
        switch (node.type) {
            case PLUS:
                return eval_helper(node.larg, x) + eval_helper(node.rarg, x);
            case SUB:
                return eval_helper(node.larg, x) - eval_helper(node.rarg, x);
            case MULT:
                return eval_helper(node.larg, x) * eval_helper(node.rarg, x);
            case DIV:
                return eval_helper(node.larg, x) / eval_helper(node.rarg, x);
            case POW:
                return pow(node.larg, node.rarg, x);
            case SQRT:
                return Math.sqrt(eval_helper(node.larg, x));
            case ABS:
                return Math.abs(eval_helper(node.larg, x));
            case EXP:
                return Math.exp(eval_helper(node.larg, x));
            case SIN:
                return Math.sin(eval_helper(node.larg, x));
            case COS:
                return Math.cos(eval_helper(node.larg, x));
            case TAN:
                return Math.tan(eval_helper(node.larg, x));
            case ASIN:
                return Math.asin(eval_helper(node.larg, x));
            case ACOS:
                return Math.acos(eval_helper(node.larg, x));
            case ATAN:
                return Math.atan(eval_helper(node.larg, x));
            case SINH:
                return sinh(eval_helper(node.larg, x));
            case COSH:
                return cosh(eval_helper(node.larg, x));
            case TANH:
                return tanh(eval_helper(node.larg, x));

            case LN:
                return Math.log(eval_helper(node.larg, x));

            case LOG:
                return log10(eval_helper(node.larg, x));
            case NEG:
                return -1.0D * eval_helper(node.larg, x);

            case PPO:
                return SMath.ppo(eval_helper(node.larg, x));

            case STEP:
                return SMath.stepf(eval_helper(node.larg, x));

            // Written RecursionNode.DELTA because the field DELTA in this class hides the imported
            // name.
            case RecursionNode.DELTA:
                return SMath.delta(eval_helper(node.larg, x));

            case SIGN:
                return SMath.sign(eval_helper(node.larg, x));

            case ROUND:
                return Math.round(eval_helper(node.larg, x));

            case FLOOR:
                return Math.floor(eval_helper(node.larg, x));

            case CEIL:
                return Math.ceil(eval_helper(node.larg, x));

            // Sign of the sine of the argument, giving a wave that switches between the values of
            // SMath.sign.
            case SQUARE:
                return SMath.sign(Math.sin(eval_helper(node.larg, x)));

            // Fractional part of the argument: 2.7 gives 0.7 and -0.3 gives 0.7; the argument
            // subtree is evaluated twice.
            case SAW:
                return eval_helper(node.larg, x) - Math.floor(eval_helper(node.larg, x));

            // Central difference over [x-0.001, x+0.001]: for x*x at x=3, (9.006001 -
            // 8.994001)/0.002 = 6.
            case DIFF:
                return (eval_helper(node.larg, x + DELTA) - eval_helper(node.larg, x - DELTA)) / (2.0D * DELTA);

            // Area from 0 to x plus integralConstant; integralConstant is 0 unless the
            // one-argument constructor found a ":x:y" point.
            case INTEG:
                return integral(node.larg, x) + this.integralConstant;
            case PI:
                return Math.PI;
            case VAR:
                return x;
            case CONST:
                this.totconst += 1;
                return node.getVal();
            case PAREN:
                return eval_helper(node.larg, x);
        }

        // Reached only for a type code that no case above handles.
        return Double.NaN;
    }

    /**
     * Midpoint rule from 0 to x with slices of width DELTA, sampling at 0.0005, 0.0015, and so on
     * while the sample is short of x. For x=0.003 that is three samples; negative x mirrors the
     * walk and subtracts. Cost grows with |x|: x=10 takes about 10000 evaluations of the subtree.
     */
    private double integral(RecursionNode node, double x) {
        double sum = 0.0D;

        double sample = x > 0.0D ? DELTA / 2.0D : -1.0D * DELTA / 2.0D;

        // For |x| below one slice no sample fits, so the area is taken as 0.
        if (Math.abs(x) < DELTA) {
            return 0.0D;
        }
        if (x > 0.0D) {
            while (sample < x) {
                sum += DELTA * eval_helper(node, sample);
                sample += DELTA;
            }
        } else {
            while (sample > x) {
                sum -= DELTA * eval_helper(node, sample);
                sample -= DELTA;
            }
        }
        return sum;
    }

    /**
     * Raises base to exp while choosing a real sign for negative bases. It first finds whether the
     * base holds the variable and sends parenthesized bases without it to oldpow. It then turns
     * the exponent into a reduced fraction, from an explicit (a/b), the cache or
     * SMath.convert_to_fraction. Numerator and denominator parity then pick a positive value, a
     * negative value or NaN.
     */
    private double pow(RecursionNode base, RecursionNode exp, double x) {
        double exp_num = 0.0D;
        double exp_den = 0.0D;
        boolean exp_num_is_int = false;
        boolean exp_den_is_int = false;

        double base_val = eval_helper(base, x);
        // A positive base needs no sign analysis and goes straight to Math.pow; zero and negative
        // bases continue.
        if (base_val > 0.0D) {
            return Math.pow(base_val, eval_helper(exp, x));
        }
        boolean exp_is_fraction = false;
        boolean indep_var_in_base = false;
        boolean parens_in_base = false;
        // A base that is the variable, or whose left child is the variable, counts as containing
        // it.
        if (base.type == VAR) {
            indep_var_in_base = true;
        } else if ((base.larg != null) && (base.larg.type == VAR)) {
            indep_var_in_base = true;
        }
        // For a parenthesized base, follows the chain of left children through operators, the
        // variable and functions, checking each link's children and one level of grandchildren for
        // the variable. Deeper occurrences are not seen.
        if ((!indep_var_in_base) && (base.type == PAREN)) {
            parens_in_base = true;
            Vector spine = new Vector();
            RecursionNode current = base.larg;
            while ((current != null) && ((isOperator(current)) || (current.type == VAR) || (isFunction(current)))) {
                spine.addElement(current);
                if (current.larg != null) {
                    current = current.larg;
                } else {
                    current = null;
                }
            }
            for (int i = 0; i < spine.size(); i++) {
                RecursionNode link = (RecursionNode) spine.elementAt(i);
                if ((link.larg != null) && (link.larg.type == VAR)) {
                    indep_var_in_base = true;
                    break;
                }
                if ((link.rarg != null) && (link.rarg.type == VAR)) {
                    indep_var_in_base = true;
                    break;
                }
                if ((link.rarg != null) && (isOperator(link.rarg))) {
                    RecursionNode tempright = link.rarg;
                    if ((tempright.larg != null) && (tempright.larg.type == VAR)) {
                        indep_var_in_base = true;
                        break;
                    }
                    if ((tempright.rarg != null) && (tempright.rarg.type == VAR)) {
                        indep_var_in_base = true;
                        break;
                    }
                }
                if ((link.larg != null) && (isOperator(link.larg))) {
                    RecursionNode templeft = link.larg;
                    if ((templeft.larg != null) && (templeft.larg.type == VAR)) {
                        indep_var_in_base = true;
                        break;
                    }
                    if ((templeft.rarg != null) && (templeft.rarg.type == VAR)) {
                        indep_var_in_base = true;
                        break;
                    }
                }
            }
        }
        // A parenthesized base where no variable was found is handled by oldpow.
        if ((!indep_var_in_base) && (parens_in_base)) {
            return oldpow(base, exp, x);
        }
        // An exponent written as (a/b) is read as a fraction; a and b count as integers when
        // within 0.000001 of a whole number.
        if (exp.type == PAREN) {
            if (exp.larg.type == DIV) {
                exp_is_fraction = true;
                exp_num = eval_helper(exp.larg.larg, x);
                exp_den = eval_helper(exp.larg.rarg, x);
                if (Math.abs(Math.round(exp_num) - exp_num) < 0.000001D) {
                    exp_num_is_int = true;
                }
                if (Math.abs(Math.round(exp_den) - exp_den) < 0.000001D) {
                    exp_den_is_int = true;
                }
            }
        }
        double exp_val = eval_helper(exp, x);
        // An infinite exponent gives NaN rather than a sign decision.
        if ((exp_val == Double.POSITIVE_INFINITY) || (exp_val == Double.NEGATIVE_INFINITY)) {
            return Double.NaN;
        }
        // Unless the exponent is an explicit integer fraction, it is rounded to within 0.00001
        // first, so 0.33333333 becomes 0.33333 before conversion.
        if ((!exp_is_fraction) || (!exp_num_is_int) || (!exp_den_is_int)) {
            exp_val = eliminateRoundoff(exp_val, -5);
        }
        long exp_num_long = 0L;
        long exp_den_long = 0L;
        LongFraction exp_frac = new LongFraction(0L, 1L);
        // Three sources, in priority order: the literal a/b, the cached fraction when the exponent
        // matches the last one, or a fresh conversion.
        if ((exp_is_fraction) && (exp_num_is_int) && (exp_den_is_int)) {
            exp_num_long = Math.round(exp_num);

            exp_den_long = Math.round(exp_den);

            exp_frac = new LongFraction(exp_num_long, exp_den_long);
        } else if (Math.abs(exp_val - this.old_exp_dec) < 0.00001D) {
            exp_frac = new LongFraction(this.old_exp_frac.returnNumerator(), this.old_exp_frac.returnDenominator());
        } else {
            try {
                exp_frac = SMath.convert_to_fraction(exp_val, 0);
            } catch (DecimalsException de) {
                // On failure exp_frac stays 0/1, and that 0/1 is also stored in the cache below
                // for this exponent.
                if (!this.errorReported) {
                    System.out.println("ERROR: Cannot convert " + exp_val + " to a fraction.");
                    System.out.println(de.getMessage());
                    de.printStackTrace();
                    this.errorReported = true;
                }
            }
            this.old_exp_dec = exp_val;
            this.old_exp_frac = new LongFraction(exp_frac.returnNumerator(), exp_frac.returnDenominator());
        }

        // Reducing makes the parity tests meaningful: 2/6 becomes 1/3, which is odd over odd.
        exp_frac.reduce();
        double return_val;
        // Base without the variable: an even denominator gives NaN. With an odd one, a negative
        // constant, read from text such as -3^2, gives minus the power (-9), as checkNegs does for
        // -x^2; any other base takes its sign from the numerator, so cos(2)^2 is positive.
        if (!indep_var_in_base) {
            return_val = Math.pow(Math.abs(base_val), exp_val);
            if (base_val >= 0.0D){
                return_val = return_val;
            } else if (!isEven(exp_frac.returnDenominator())) {
                return_val *= (base.type != CONST) && isEven(exp_frac.returnNumerator()) ? 1.0D : -1.0D;
            } else {
                return_val = Double.NaN;
            }
        } else {
            // With the variable in the base: an even numerator over an odd denominator gives a
            // positive value, odd over odd gives a negative one, and an even denominator gives
            // NaN. For x=-8, ^(1/3) gives -2, ^(2/3) gives 4, and x=-4 with ^(1/2) gives NaN.
            return_val = Math.pow(Math.abs(base_val), exp_val);
            if (base_val >= 0.0D){
                return_val = return_val;
            } else if ((isEven(exp_frac.returnNumerator())) && (!isEven(exp_frac.returnDenominator()))){
                return_val = return_val;
            } else if ((!isEven(exp_frac.returnNumerator())) && (!isEven(exp_frac.returnDenominator()))) {
                return_val *= -1.0D;
            } else {
                return_val = Double.NaN;
            }
        }
        return return_val;
    }

    /**
     * Counts as binary operator every type code numerically from PLUS through DIV, so it depends
     * on how those codes are ordered in RecursionNode.
     */
    private boolean isOperator(RecursionNode tn) {
        return (tn.type >= PLUS) && (tn.type <= DIV);
    }

    /**
     * Counts as function every type code strictly between DIV and PI.
     */
    private boolean isFunction(RecursionNode tn) {
        return (tn.type > DIV) && (tn.type < PI);
    }

    /**
     * Power for a parenthesized base without the variable. Math.pow is used unless the exponent is
     * (a/b) with exact integers, b odd and the base not positive. In that case it takes the real
     * odd root with a negative sign and raises it to a.
     */
    private double oldpow(RecursionNode base, RecursionNode exp, double x) {
        double exp_num = 0.0D;
        double exp_den = 0.0D;
        boolean call_regular_pow = false;

        boolean exp_num_is_int = false;
        boolean exp_den_is_int = false;

        double base_val = eval_helper(base, x);
        if (exp.type == PAREN) {
            if (exp.larg.type == DIV) {
                exp_num = eval_helper(exp.larg.larg, x);
                exp_den = eval_helper(exp.larg.rarg, x);
                // Exact test by int cast, with no tolerance, unlike pow's 0.000001 margin.
                if ((int) exp_num == exp_num) {
                    exp_num_is_int = true;
                }
                if ((int) exp_den == exp_den) {
                    exp_den_is_int = true;
                }
                if ((exp_den_is_int) && (exp_den % 2.0D == 0.0D)) {
                    call_regular_pow = true;
                }
                if ((base_val > 0.0D) || (!exp_num_is_int) || (!exp_den_is_int)) {
                    call_regular_pow = true;
                }
            } else {
                call_regular_pow = true;
            }
        } else {
            call_regular_pow = true;
        }
        if (call_regular_pow) {
            return Math.pow(base_val, eval_helper(exp, x));
        }
        // For base -8 and exponent (2/3): -(8^(1/3)) = -2, and (-2)^2 = 4.
        return Math.pow(-1.0D * Math.pow(Math.abs(base_val), 1.0D / exp_den), exp_num);
    }

    /**
     * Rounds x to the fewest decimal places that bring it within 10^thisPower of itself. With -5,
     * 0.99999999 becomes 1.0 at 0 places and 0.33333333 becomes 0.33333 at 5 places.
     */
    public static double eliminateRoundoff(double x, int thisPower) {
        String test = x + "";
        // Values whose text shows fewer than six digits after the point are returned unchanged.
        if (test.length() - test.indexOf('.') - 1 < 6) {
            return x;
        }
        int curpnum = 0;
        double result = 0.0D;
        // Tries 0, 1, 2, ... places in turn; if SMath.round's text does not parse, the last good
        // result, 0.0 on the first try, is returned.
        do {
            try {
                result = new Double(SMath.round(x, curpnum)).doubleValue();
            } catch (NumberFormatException nfe) {
                System.out.println("Cannot round " + x + " to " + curpnum + " places.");
                return result;
            }
            curpnum++;
        } while (Math.abs(x - result) > Math.pow(10.0D, thisPower));
        return result;
    }

    /**
     * Delegates to SMath.eliminateRoundoff with a tolerance power of -5, not to the two-argument
     * method above.
     */
    public static double eliminateRoundoff(double x) {
        return SMath.eliminateRoundoff(x, -5);
    }

    private boolean isEven(int x) {
        return x % 2 == 0;
    }

    private boolean isEven(long x) {
        return x % 2L == 0L;
    }

    /**
     * Renders the subtree back to text: each function is printed as name(argument), and each
     * constant is wrapped in '|' markers so getParam can find constants by order. Leaves appear in
     * the same left-to-right order that changeval and getres count them, so text indexes and tree
     * indexes agree.
     */
    public String eval_helper2(RecursionNode node, String xs) {
        switch (node.type) {
            case PLUS:
                return eval_helper2(node.larg, xs) + "+" + eval_helper2(node.rarg, xs);
            case SUB:
                return eval_helper2(node.larg, xs) + "-" + eval_helper2(node.rarg, xs);
            case MULT:
                String op = "*";
                // A product parsed from "*#" prints with no operator, as implicit multiplication.
                if (node.isprivate) {
                    op = "";
                }
                return eval_helper2(node.larg, xs) + op + eval_helper2(node.rarg, xs);

            case DIV:
                return eval_helper2(node.larg, xs) + "/" + eval_helper2(node.rarg, xs);
            case POW:
                return eval_helper2(node.larg, xs) + "^" + eval_helper2(node.rarg, xs) + "";
            case SQRT:
                return "sqrt(" + eval_helper2(node.larg, xs) + ")";
            case ABS:
                return "abs(" + eval_helper2(node.larg, xs) + ")";
            case EXP:
                return "exp(" + eval_helper2(node.larg, xs) + ")";
            case SIN:
                return "sin(" + eval_helper2(node.larg, xs) + ")";
            case COS:
                return "cos(" + eval_helper2(node.larg, xs) + ")";
            case TAN:
                return "tan(" + eval_helper2(node.larg, xs) + ")";
            case ASIN:
                return "asin(" + eval_helper2(node.larg, xs) + ")";
            case ACOS:
                return "acos(" + eval_helper2(node.larg, xs) + ")";
            case ATAN:
                return "atan(" + eval_helper2(node.larg, xs) + ")";
            case SINH:
                return "sinh(" + eval_helper2(node.larg, xs) + ")";
            case COSH:
                return "cosh(" + eval_helper2(node.larg, xs) + ")";
            case TANH:
                return "tanh(" + eval_helper2(node.larg, xs) + ")";

            case LN:
                return "ln(" + eval_helper2(node.larg, xs) + ")";

            case LOG:
                return "log(" + eval_helper2(node.larg, xs) + ")";
            case NEG:
                // Negation prints as "-" directly followed by its operand.
                return "-" + eval_helper2(node.larg, xs);

            case PPO:
                return "ppo(" + eval_helper2(node.larg, xs) + ")";

            case STEP:
                return "step(" + eval_helper2(node.larg, xs) + ")";

            case RecursionNode.DELTA:
                return "delta(" + eval_helper2(node.larg, xs) + ")";

            case SIGN:
                return "sign(" + eval_helper2(node.larg, xs) + ")";

            case ROUND:
                return "round(" + eval_helper2(node.larg, xs) + ")";

            case FLOOR:
                return "floor(" + eval_helper2(node.larg, xs) + ")";

            case CEIL:
                return "ceil(" + eval_helper2(node.larg, xs) + ")";

            case SQUARE:
                return "square(" + eval_helper2(node.larg, xs) + ")";

            case SAW:
                return "saw(" + eval_helper2(node.larg, xs) + ")";

            case DIFF:
                return "diff(" + eval_helper2(node.larg, xs) + ")";

            case INTEG:
                return "integ(" + eval_helper2(node.larg, xs) + ")";

            case PI:
                return "pi";
            case VAR:
                return new Character(this.indepVariable).toString();
            case CONST:
                String thisnum = "";
                // A private constant prints only "-" in place of its value, so getParam refuses
                // it.
                if (node.isprivate) {
                    thisnum = "-";
                    if ((node.isexp()) && (!this.expincluded)) {
                        return thisnum;
                    }
                    return "|" + thisnum + "|";
                }
                // Formats with max(0, -sciResolution) and max(0, -resolution) as the two precision
                // arguments, so zero or positive resolutions give 0.
                thisnum = node.getConstant().outString(Math.max(0, -1 * node.getSciResolution()), Math.max(0, -1 * node.resolution));

                // When the text has no exponent marker, padding adds decimal places up to
                // -resolution: with resolution -3, "2" becomes "2.000" and "2.5" becomes "2.500".
                if ((StrLib.getEIndex(thisnum) == -1) && (node.resolution < 0) && (thisnum.indexOf('.') == -1)) {
                    thisnum = thisnum + ".";
                    for (int q = 0; q < -1 * node.resolution; q++) {
                        thisnum = thisnum + "0";
                    }
                }
                if ((thisnum.indexOf('.') != -1) && (StrLib.getEIndex(thisnum) == -1)) {
                    int decs = thisnum.length() - thisnum.indexOf('.') - 1;
                    if ((decs < -1 * node.resolution) && (node.resolution < 0)) {
                        for (int q = 0; q < -1 * node.resolution - decs; q++) {
                            thisnum = thisnum + "0";
                        }
                    }
                }
                // Exponent constants lose their markers when expincluded is false, which takes
                // them out of getParam's count.
                if ((node.isexp()) && (!this.expincluded)) {
                    return thisnum;
                }
                return "|" + thisnum + "|";
            case PAREN:
                return "(" + eval_helper2(node.larg, xs) + ")";
        }
        return "";
    }

    /**
     * pnum is zero-based; changeval counts down from pnum+1, so setParam(1, 5) on |2|*x+|3|
     * replaces the second counted constant, 3, with 5.
     */
    public void setParam(int pnum, double pval) {
        pnum++;
        changeval(this.equation_tree, pnum, pval);
    }

    /**
     * Walks the tree node first, then left, then right, decrementing cpos at each counted
     * constant. Exponent constants count only when expincluded is true. At zero the constant's
     * text and numeric value are both replaced.
     */
    int changeval(RecursionNode tn, int cpos, double pval) {
        if (tn == null) {
            return cpos;
        }
        if ((tn.type == CONST) && ((!tn.isexp()) || ((tn.isexp()) && (this.expincluded)))) {
            cpos--;
            if (cpos == 0) {
                try {
                    tn.getConstant().setConstant(pval + "");
                    tn.setVal(pval);
                } catch (TooManyDigitsException e) {
                    System.out.println("Too Many Digits");
                } catch (NumberFormatException e) {
                    System.out.println("NFE");
                }
                // Returning -1 stops further changes, because later decrements move it further
                // below zero and never reach 0 again. Format errors are printed, and the walk
                // still stops.
                return -1;
            }
        }
        int pos = cpos;
        pos = changeval(tn.larg, pos, pval);
        pos = changeval(tn.rarg, pos, pval);
        return pos;
    }

    /**
     * Renders without the neg cleanup.
     */
    public String outstring(boolean showexp) {
        return outstring(showexp, false);
    }

    /**
     * Builds the text from eval_helper2, optionally cleans it, strips '|' markers unless showexp
     * is set, and re-inserts the integral point.
     */
    public String outstring(boolean showexp, boolean neg) {
        String net = eval_helper2(this.equation_tree, new String(""));
        // Each "-|-|" directly before the variable or "(" loses its first two characters: "-|-|x"
        // becomes "-|x", and then "-x" once the markers are stripped.
        if (neg) {
            String bad = "-|-|x";
            int pos = net.indexOf(bad);
            while (pos != -1) {
                net = net.substring(0, pos) + net.substring(pos + 2, net.length());

                pos = net.indexOf(bad);
            }
            bad = "-|-|(";
            pos = net.indexOf(bad);
            while (pos != -1) {
                net = net.substring(0, pos) + net.substring(pos + 2, net.length());
                pos = net.indexOf(bad);
            }
        }
        // Without showexp the markers are stripped and plain formula text remains.
        if (!showexp) {
            net = removeChar(net, '|');
        }
        int index = 0;
        boolean noTwoInts = false;
        if ((net.indexOf("integ") > -1) && (this.isIntergral)) {
            // Re-append the integral's initial point in the form ":x:y)"
            int integStart = net.indexOf("integ");

            int depth = 0;
            for (int g = integStart; g < net.length(); g++) {
                if (net.charAt(g) == '(') {
                    depth++;
                }

                if (net.charAt(g) == ')') {
                    depth--;
                }

                // The search starts at the 'i' of "integ", so depth first rises at its '(' and
                // returns to 0 at the matching ')', skipping nested calls.
                if ((depth == 0) && (net.charAt(g) == ')')) {
                    index = g;
                    break;
                }
            }
            // The point goes before the integ call's closing parenthesis. For integ(x)+x with
            // point (0, 3) the text becomes integ(x:0.0:3.0)+x.
            String rest = net.substring(index, net.length());
            net = net.substring(0, index) + ":" + this.integX + ":";
            net = net + this.integY + rest;
        }
        return net;
    }

    /**
     * Copies every character except c, one at a time.
     */
    private String removeChar(String net, char c) {
        String shorter = "";
        for (int i = 0; i < net.length(); i++) {
            if (net.charAt(i) != c) {
                shorter = shorter + net.charAt(i);
            }
        }
        return shorter;
    }

    /**
     * Counts every CONST node, including those inside exponents and private ones, regardless of
     * expincluded.
     */
    public int getconstantcount() {
        return getconstant(this.equation_tree, 0, true);
    }

    /**
     * Counts only CONST nodes not marked as inside an exponent.
     */
    public int getconstantexp() {
        return getconstant(this.equation_tree, 0, false);
    }

    /**
     * Same preorder walk as changeval; the running count is threaded through pos so left and right
     * subtrees add up.
     */
    private int getconstant(RecursionNode tn, int cpos, boolean useexp) {
        if (tn == null) {
            return cpos;
        }
        if (tn.type == CONST) {
            if (useexp) {
                cpos++;
            } else if ((!useexp) && (!tn.isexp())) {
                cpos++;
            }
        }
        int pos = cpos;
        pos = getconstant(tn.larg, pos, useexp);
        pos = getconstant(tn.rarg, pos, useexp);
        return pos;
    }

    /**
     * Reads the text between the (2*pnum+1)th and (2*pnum+2)th '|': in |2|*x+|3|, pnum 1 gives 3.
     * An index past the last constant leaves an empty range and is also reported as private.
     */
    public double getParam(int pnum)
            throws PrivateNodeException {
        String rep = outstring(true);
        int start = 0;
        int end = 0;
        int pcount = 0;
        for (int i = 0; i < rep.length(); i++) {
            if (rep.charAt(i) == '|') {
                pcount++;
                if (pcount == pnum * 2 + 1) {
                    start = i + 1;
                }
                if (pcount == pnum * 2 + 2) {
                    end = i;
                    break;
                }
            }
        }
        // An empty range means the index ran past the markers, and "-" is a private constant's
        // placeholder; both are refused.
        if ((rep.substring(start, end).length() == 0) || (rep.substring(start, end).equals("-"))) {
            throw new PrivateNodeException("Node " + pnum + " is private.  See TreeNode documentation for details.", rep, start, end);
        }

        // The text between the markers is the constant as eval_helper2 formatted it, padding
        // included, so the value matches what is displayed.
        return new Double(rep.substring(start, end)).doubleValue();
    }

    /**
     * Sets the countdown to pnum+1 for setres, matching setParam's zero-based indexing.
     */
    public void setResolution(int pnum, int res) {
        this.temppos = (pnum + 1);
        setres(this.equation_tree, res);
    }

    /**
     * Stops descending once the target is found, but other branches keep walking with temppos
     * below zero, which never matches again.
     */
    private void setres(RecursionNode tn, int res) {
        if (tn == null) {
            return;
        }
        if ((tn.type == CONST) && ((!tn.isexp()) || ((tn.isexp()) && (this.expincluded)))) {
            this.temppos -= 1;
            if (this.temppos == 0) {
                tn.resolution = res;
                return;
            }
        }
        setres(tn.larg, res);
        setres(tn.rarg, res);
    }

    public int getResolution(int pnum) {
        return getResolution(pnum, NORMAL);
    }

    /**
     * route picks which resolution comes back: ORIGINAL gives origResolution, SCIENTIFIC gives
     * getSciResolution(), and anything else gives the current resolution.
     */
    public int getResolution(int pnum, int route) {
        this.temppos = (pnum + 1);

        return getres(this.equation_tree, -1, route);
    }

    /**
     * The found value travels up through pos; if the index is past the last counted constant, the
     * starting -1 comes back.
     */
    int getres(RecursionNode tn, int cpos, int route) {
        if (tn == null) {
            return cpos;
        }
        int pos = cpos;
        if ((tn.type == CONST) && ((!tn.isexp()) || ((tn.isexp()) && (this.expincluded)))) {
            this.temppos -= 1;
            if (this.temppos == 0) {
                if (route == ORIGINAL) {
                    return tn.origResolution;
                }
                if (route == SCIENTIFIC) {
                    return tn.getSciResolution();
                }
                return tn.resolution;
            }
        }

        pos = getres(tn.larg, pos, route);
        pos = getres(tn.rarg, pos, route);
        return pos;
    }

    /**
     * Recursive descent over s[start, end): each pass looks for one operator outside parentheses
     * and splits there. The order is '+', then '-', '*', '/', "**" and '^', so later passes bind
     * tighter. Only after that does it try unary minus, a parenthesized group, a function call,
     * the variable, pi and finally a number. inexp becomes true for the right side of any power
     * and marks constants found there.
     */
    protected RecursionNode parse(String s, int start, int end, boolean inexp)
            throws MEE {
        int num_open_paren = 0;
        int last_left_paren = 0;
        int i;
        for (i = start; i < end; i++) {
            // The first top-level '+' splits; a-b+c gives PLUS(a-b, c).
            if (s.charAt(i) == '+') {
                if (num_open_paren == 0) {
                    if (i == end - 1) {
                        throw new MEE("Can't understand equation", s, end, end);
                    }
                    // A '+' at the start or right after another operator is unary: it is deleted,
                    // end shrinks, and i steps back to read the char that moved into its place.
                    if ((i != start) && ("*/-+".indexOf(s.charAt(i - 1)) == -1)) {
                        RecursionNode tn = new RecursionNode(PLUS);
                        tn.larg = parse(s, start, i, inexp);
                        tn.rarg = parse(s, i + 1, end, inexp);
                        return tn;
                    }
                    s = s.substring(0, i) + s.substring(i + 1, s.length());
                    end--;
                    i--;
                }
            } else if (s.charAt(i) == '(') {
                num_open_paren++;
                last_left_paren = i;
            } else if (s.charAt(i) == ')') {
                num_open_paren--;
                if (num_open_paren < 0) {
                    throw new MEE("Parentheses do not balance", s, last_left_paren, i);
                }
            }
        }
        // Scanned right to left so the last binary '-' splits: a-b-c gives SUB(a-b, c), keeping
        // left-to-right subtraction.
        for (i = end - 1; i >= start; i--) {
            // A '-' right after 'e' belongs to a number such as 1e-5, and a '-' after an operator
            // or '^' is unary, so neither splits.
            if ((s.charAt(i) == '-') && (i - 1 >= 0) && (s.charAt(i - 1) != 'e')) {
                if (num_open_paren == 0) {
                    if (i == end - 1) {
                        throw new MEE("Can't understand equation", s, end, end);
                    }
                    if ((i != start) && ("*/-+^".indexOf(s.charAt(i - 1)) == -1)) {
                        RecursionNode tn = new RecursionNode(SUB);
                        tn.larg = parse(s, start, i, inexp);
                        tn.rarg = parse(s, i + 1, end, inexp);
                        return tn;
                    }
                }
            } else if (s.charAt(i) == ')') {
                num_open_paren++;
                last_left_paren = i;
            } else if (s.charAt(i) == '(') {
                num_open_paren--;
                if (num_open_paren < 0) {
                    throw new MEE("Parentheses do not balance", s, last_left_paren, i);
                }
            }
        }
        // The first single '*' splits. It runs before the '/' pass, so a/b*c gives MULT(a/b, c).
        for (i = start; i < end; i++) {
            if (s.charAt(i) == '*') {
                if (num_open_paren == 0) {
                    if ((i != start) && (i != end - 1)) {
                        // "**" is a power, handled by a later pass, so both stars are skipped.
                        if (s.charAt(i + 1) != '*') {
                            RecursionNode tn = new RecursionNode(MULT);
                            int private_ajust = 0;
                            // "*#" marks a private product; the '#' is skipped so the right side
                            // parses without it.
                            if (s.charAt(i + 1) == '#') {
                                tn.isprivate = true;
                                private_ajust = 1;
                            }
                            tn.larg = parse(s, start, i, inexp);
                            tn.rarg = parse(s, i + 1 + private_ajust, end, inexp);
                            return tn;
                        }
                        i++;
                    } else {
                        throw new MEE("Can't understand equation", s, i, i);
                    }
                }
            } else if (s.charAt(i) == '(') {
                num_open_paren++;
                last_left_paren = i;
            } else if (s.charAt(i) == ')') {
                num_open_paren--;
                if (num_open_paren < 0) {
                    throw new MEE("Parentheses do not balance", s, last_left_paren, i);
                }
            }
        }
        // Scanned right to left so a/b/c gives DIV(a/b, c).
        for (i = end - 1; i >= start; i--) {
            if (s.charAt(i) == '/') {
                if (num_open_paren == 0) {
                    if ((i != start) && (i != end - 1)) {
                        RecursionNode tn = new RecursionNode(DIV);
                        tn.larg = parse(s, start, i, inexp);
                        tn.rarg = parse(s, i + 1, end, inexp);
                        return tn;
                    }
                    throw new MEE("Can't understand equation", s, i, i);
                }
            } else if (s.charAt(i) == ')') {
                num_open_paren++;
                last_left_paren = i;
            } else if (s.charAt(i) == '(') {
                num_open_paren--;
                if (num_open_paren < 0) {
                    throw new MEE("Parentheses do not balance", s, last_left_paren, i);
                }
            }
        }
        // A power splits at its first top-level "**", so a**b**c groups as a**(b**c).
        for (i = start; i < end; i++) {
            if ((s.charAt(i) == '*') && (s.charAt(i + 1) == '*')) {
                if (num_open_paren == 0) {
                    if ((i != start) && (i + 1 != end - 1)) {
                        RecursionNode tn = new RecursionNode(POW);
                        tn.larg = parse(s, start, i, inexp);
                        tn.rarg = parse(s, i + 2, end, true);
                        checkNegs(tn);
                        return tn;
                    }
                    throw new MEE("Can't understand equation", s, i, i);
                }
            } else if (s.charAt(i) == '(') {
                num_open_paren++;
                last_left_paren = i;
            } else if (s.charAt(i) == ')') {
                num_open_paren--;
                if (num_open_paren < 0) {
                    throw new MEE("Parentheses do not balance", s, last_left_paren, i);
                }
            }
        }
        // The first '^' splits, so a^b^c groups as a^(b^c); checkNegs then lifts a negated base
        // out of the power.
        for (i = start; i < end; i++) {
            if (s.charAt(i) == '^') {
                if (num_open_paren == 0) {
                    if ((i == start) || (i == end - 1)) {
                        throw new MEE("Can't understand equation", s, i, i);
                    }
                    RecursionNode tn = new RecursionNode(POW);
                    tn.larg = parse(s, start, i, inexp);
                    tn.rarg = parse(s, i + 1, end, true);
                    checkNegs(tn);
                    return tn;
                }
            } else if (s.charAt(i) == '(') {
                num_open_paren++;
                last_left_paren = i;
            } else if (s.charAt(i) == ')') {
                num_open_paren--;
                if (num_open_paren < 0) {
                    throw new MEE("Parentheses do not balance", s, last_left_paren, i);
                }
            }
        }
        // A leading '-' becomes NEG only when start is past index 0 and a non-digit follows. A '-'
        // before a digit stays in the number text, so -3 parses as a negative constant.
        if ((s.charAt(start) == '-') && (start - 1 >= 0) && (s.charAt(start) != 'e')) {
            if (start + 1 >= end) {
                throw new MEE("Can't understand equation", s, start, end);
            }
            if (!isDigit(s.charAt(start + 1))) {
                RecursionNode tn = new RecursionNode(NEG);
                tn.larg = parse(s, start + 1, end, inexp);
                checkNegs(tn);
                return tn;
            }
        }
        int fname_end;
        // A group must close at the end of the range; its inside is parsed as a fresh range.
        if (s.charAt(start) == '(') {
            if (start + 1 >= end) {
                throw new MEE("Can't understand equation", s, start, end);
            }
            if (s.charAt(end - 1) != ')') {
                throw new MEE("Parentheses don't balance", s, start, end);
            }
            RecursionNode tn = new RecursionNode(PAREN);
            tn.larg = parse(s, start + 1, end - 1, inexp);
            checkNegs(tn);
            return tn;
        }
        // A lowercase start other than the variable is read as a function name up to '('. A name
        // starting with 'p' qualifies only as "ppo", so "pi" falls through to the constant check
        // below.
        if ((isAlpha(s.charAt(start))) && (s.charAt(start) != this.indepVariable) && ((s.charAt(start) != 'p') || ((start + 3 < s.length()) && (s.substring(start, start + 3).equals("ppo"))))) {
            if (s.charAt(end - 1) != ')') {
                throw new MEE("Parentheses don't balance", s, start, end);
            }
            String fname = "";
            fname_end = start;
            while ((fname_end < end) && (s.charAt(fname_end) != '(')) {
                fname = fname + s.charAt(fname_end++);
            }
            RecursionNode tn;
            if (fname.equals("sqrt")) {
                tn = new RecursionNode(SQRT);
            } else if (fname.equals("abs")) {
                tn = new RecursionNode(ABS);
            } else if (fname.equals("exp")) {
                tn = new RecursionNode(EXP);
            } else if (fname.equals("sin")) {
                tn = new RecursionNode(SIN);
            } else if (fname.equals("cos")) {
                tn = new RecursionNode(COS);
            } else if (fname.equals("tan")) {
                tn = new RecursionNode(TAN);
            } else if (fname.equals("asin")) {
                tn = new RecursionNode(ASIN);
            } else if (fname.equals("acos")) {
                tn = new RecursionNode(ACOS);
            } else if (fname.equals("atan")) {
                tn = new RecursionNode(ATAN);
            } else if (fname.equals("ln")) {
                tn = new RecursionNode(LN);
            } else if (fname.equals("ppo")) {
                tn = new RecursionNode(PPO);
            } else if (fname.equals("step")) {
                tn = new RecursionNode(STEP);
            } else if (fname.equals("delta")) {
                tn = new RecursionNode(RecursionNode.DELTA);
            } else if (fname.equals("log")) {
                tn = new RecursionNode(LOG);
            } else if (fname.equals("sinh")) {
                tn = new RecursionNode(SINH);
            } else if (fname.equals("cosh")) {
                tn = new RecursionNode(COSH);
            } else if (fname.equals("tanh")) {
                tn = new RecursionNode(TANH);
            } else if (fname.equals("sign")) {
                tn = new RecursionNode(SIGN);
            } else if (fname.equals("round")) {
                tn = new RecursionNode(ROUND);
            } else if (fname.equals("floor")) {
                tn = new RecursionNode(FLOOR);
            } else if (fname.equals("ceil")) {
                tn = new RecursionNode(CEIL);
            } else if (fname.equals("square")) {
                tn = new RecursionNode(SQUARE);
            } else if (fname.equals("saw")) {
                tn = new RecursionNode(SAW);
            } else if (fname.equals("diff")) {
                tn = new RecursionNode(DIFF);
            } else if (fname.equals("integ")) {
                tn = new RecursionNode(INTEG);
            } else {
                throw new MEE("Bad function name", s, start, fname_end);
            }

            // The argument is everything between the name's '(' and the final ')'.
            tn.larg = parse(s, fname_end + 1, end - 1, inexp);
            return tn;
        }
        // Only a range that is exactly the variable character becomes VAR; longer text such as
        // "2x" goes on to number parsing.
        Character c = new Character(this.indepVariable);
        if (c.toString().equals(s.substring(start, end))) {
            return new RecursionNode(VAR);
        }
        if ("pi".equals(s.substring(start, end))) {
            return new RecursionNode(PI);
        }
        // A trailing '#' marks a private constant, and the '#' is dropped before the number text
        // is parsed.
        boolean isprivate = false;
        try {
            String nnum = "";
            if (s.charAt(end - 1) == '#') {
                nnum = s.substring(start, end - 1);
                isprivate = true;
            } else {
                nnum = s.substring(start, end);
            }
            RecursionNode tn = new RecursionNode(CONST, nnum, inexp);
            tn.isprivate = isprivate;
            return tn;
        } catch (NumberFormatException e) {
            // An empty message is replaced by a generic one; otherwise the number parser's message
            // is passed on with the span.
            if (e.getMessage().equals("")) {
                throw new MEE("Bad number format", s, start, end);
            }
            throw new MEE(e.getMessage(), s, start, end);
        } catch (TooManyDigitsException e) {
            throw new MEE(e.getMessage(), s, start, end);
        }
    }

    /**
     * Rewrites POW(NEG(a), b) into NEG(POW(a, b)) by reusing the NEG node as the power, so -x^2
     * evaluates as -(x^2). Any other node is left alone.
     */
    void checkNegs(RecursionNode tn) {
        if ((tn.larg != null) && (tn.larg.type == NEG) && (tn.type == POW)) {
            tn.larg.type = tn.type;
            tn.larg.rarg = tn.rarg;
            tn.type = NEG;
            tn.rarg = null;
        }
    }

    /**
     * Base-10 logarithm by change of base: log10(100) = 4.605/2.303 = 2.
     */
    double log10(double x) {
        return Math.log(x) / Math.log(10.0D);
    }

    /**
     * Hyperbolic functions built from Math.exp; tanh divides these two.
     */
    double sinh(double x) {
        return (Math.exp(x) - Math.exp(-x)) / 2.0D;
    }

    double cosh(double x) {
        return (Math.exp(x) + Math.exp(-x)) / 2.0D;
    }

    double tanh(double x) {
        return sinh(x) / cosh(x);
    }

    /**
     * Plain ASCII range tests; isAlpha accepts only lowercase, which matches the lowercased input.
     */
    boolean isDigit(char x) {
        if ((x >= '0') && (x <= '9')) {
            return true;
        }
        return false;
    }

    boolean isAlpha(char x) {
        if ((x >= 'a') && (x <= 'z')) {
            return true;
        }
        return false;
    }

    /**
     * Returns SMath's rounded text rather than a number.
     */
    public String round(double number, int precision) {
        return SMath.round(number, precision);
    }
}
