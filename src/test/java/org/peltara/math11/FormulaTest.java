/*
 * Tests Formula and the parser, evaluator and tree classes behind it. A Formula parses its text on
 * construction, throwing FormulaParseException with the text and a start/end range. valueAt
 * evaluates at x and throws FormulaEvaluationException on division by zero or a negative
 * factorial. FormulaUtils probes an interval for singularities. A FormulaParser, extended with
 * FormulaFunction objects, fills a FormulaEvaluator whose main variable is set before evaluateAt,
 * and FormulaTreeNode links children newest first.
 */
package org.peltara.math11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FormulaTest {

    /**
     * The exact text of the division-by-zero error, expected both from valueAt and from
     * FormulaUtils.
     */
    private static final String DIV_ZERO =
            "Your function divides by zero at one or more of the points in the domain.";

    private static double at(String formula, double x) throws Exception {
        return new Formula(formula).valueAt(x);
    }

    /**
     * Fails unless parsing throws with exactly this message, the unchanged formula and this range.
     */
    private static void assertParseError(String formula, String message, int start, int end) {
        try {
            new Formula(formula);
            fail(formula);
        } catch (FormulaParseException e) {
            assertEquals(message, e.getMessage());
            assertEquals(formula, e.formula);
            assertEquals(start, e.start);
            assertEquals(end, e.end);
        }
    }

    @Test
    public void formulasEvaluateAtX() throws Exception {
        // Precedence: 2^2 = 4, then 4/4*4 = 4 left to right, so 1 + 6 - 4 = 3.
        assertEquals(3, at("1+2*3-4/2^2*4", 0), 0);
        assertEquals(8, at("2x", 4), 0);
        assertEquals(15, at("3(x+1)", 4), 0);
        // sin(pi/2) = 1, sqrt(4) = 2, abs(-4) = 4 and ln(1) = 0 sum to 7.
        assertEquals(1 + 2 + 4, at("sin(pi/2)+sqrt(x)+abs(-x)+ln(1)", 4), 1e-12);
        assertEquals(6, at("3!", 0), 0);
        assertEquals(24, at("x!", 4), 0);
        // Function names match regardless of case.
        assertEquals(Math.sin(0.7), at("SIN(x)", 0.7), 0);
        // sec(0), csc(pi/2) and cot(pi/4) are each 1.
        assertEquals(1 + 1 - 1, at("sec(x)+csc(pi/2)-cot(pi/4)", 0), 1e-12);
        // numinteg takes an expression, its variable, lower and upper bounds and a step: the
        // integral of t^2 from 0 to 3 is 9.
        assertEquals(9, at("numinteg(t^2,t,0,3,0.001)", 0), 0.01);
        // The integral of sin over 0..pi is 2, so 2*2 + 1 = 5.
        assertEquals(5, at("2*numinteg(sin(t),t,0,pi,0.001)+x", 1), 0.01);
    }

    @Test
    public void badFormulasAndDivisionByZeroThrow() throws Exception {
        // The missing parenthesis is reported at 4, just past the end of the text.
        assertParseError("(2+x", "Right parenthesis expected.", 4, 4);
        // The range 0 to 2 spans the name foo.
        assertParseError("foo(x)", "Function 'foo' is not a known function.", 0, 2);
        // Index 16 is the closing parenthesis, where a fifth argument would have to be.
        assertParseError("numinteg(t,t,0,1)", "Function 'numinteg' takes 5 parameters.", 16, 16);
        // Index 3 is the unmatched ')'.
        assertParseError("2+3)", "There are extra characters in this formula.  "
                + "You probably included an invalid character.", 3, 3);
        try {
            at("1/x", 0);
            fail();
        } catch (FormulaEvaluationException e) {
            assertEquals(DIV_ZERO, e.getMessage());
        }
    }

    @Test
    public void utilsTellASingularityFromASmoothCurve() throws Exception {
        Formula inverse = new Formula("1/x");
        Formula square = new Formula("x^2");
        // Both overloads find the pole of 1/x at 0 inside -1..1.
        assertTrue(FormulaUtils.containsSingularities(inverse, -1, 1));
        assertTrue(FormulaUtils.containsSingularities(inverse, -1, 1, 4));
        assertFalse(FormulaUtils.containsSingularities(square, -1, 1));
        assertEquals(DIV_ZERO, FormulaUtils.findFunctionIrregularities(inverse, -1, 1, 4));
        // A function with no irregularity gets a fixed sentence instead of an error message.
        assertEquals("The function is defined within the given domain.",
                FormulaUtils.findFunctionIrregularities(square, -1, 1));
        try {
            // Bounds given in reverse order are rejected with NumberFormatException.
            FormulaUtils.containsSingularities(square, 1, -1);
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void factorialTakesOneOperandAndDecimals() throws Exception {
        // The factorial applies to the whole parenthesized operand: 5! = 120.
        assertEquals(120, at("(x+1)!", 4), 0);
        // Non-integer factorials follow the gamma function: 0.5! = gamma(1.5) = sqrt(pi)/2.
        assertEquals(Math.sqrt(Math.PI) / 2, at("0.5!", 0), 1e-12);
        try {
            // At x = 1 the operand is -1.
            at("(x-2)!", 1);
            fail();
        } catch (FormulaEvaluationException e) {
            assertTrue(e.getMessage().contains("negative factorial"));
        }
    }

    @Test
    public void fractionExponentOfNegativeBase() throws Exception {
        // A constant fraction gives the real odd root; a denominator in x goes to Math.pow.
        assertEquals(-2, at("x^(1/3)", -8), 1e-12);
        // At x = -1 the exponent is 1/(-1.25) = -0.8, and Math.pow of a negative base with that
        // exponent is NaN, which JUnit's assertEquals counts as equal to NaN.
        assertEquals(Math.pow(-1, -0.8), at("x^(1/(x-0.25))", -1), 0);
    }

    /**
     * Builds a FormulaFunction whose inherited name and numArgs fields are set in an instance
     * initializer; with one argument it returns k times it, with two it returns their difference.
     */
    private static FormulaFunction custom(final String n, final int args, final double k) {
        return new FormulaFunction() {
            { name = n; numArgs = args; }
            public double function(double[] a) {
                return args == 1 ? k * a[0] : a[0] - a[1];
            }
        };
    }

    /**
     * parseFormula fills the evaluator passed in, and the main variable is set before evaluateAt.
     */
    private static double at(FormulaParser parser, String formula, double x) throws Exception {
        FormulaEvaluator e = parser.parseFormula(formula, new FormulaEvaluator());
        e.setMainVariable("x");
        return e.evaluateAt(x);
    }

    @Test
    public void customFunctionsKeepTheirOwnIdAndArguments() throws Exception {
        FormulaParser parser = new FormulaParser();
        FormulaFunction f = custom("f", 1, 2);
        parser.addCustomFunction(f);
        parser.addCustomFunction(custom("h", 1, 10));
        parser.addCustomFunction(custom("g", 2, 0));
        // h multiplies its argument by 10.
        assertEquals(10 * Math.sin(0.5), at(parser, "h(sin(x))", 0.5), 1e-12);
        assertEquals(3, at(parser, "g(5,2)", 0), 0);
        // sqrt(9) - h(1) = 3 - 10.
        assertEquals(3 - 10, at(parser, "g(sqrt(x),h(1))", 9), 0);
        // Removing a function that was never added, here a fresh k, leaves the registered ones
        // working: g(h(2), 0) = 20 - 0.
        parser.removeCustomFunction(custom("k", 1, 1));
        assertEquals(20, at(parser, "g(h(2),0)", 0), 0);
        // Removing from a parser that never held the function must not throw.
        new FormulaParser().removeCustomFunction(f);
    }

    @Test
    public void evaluatorPrintsAndInspectsItsTree() throws Exception {
        // toString reproduces the parentheses of the input.
        assertEquals("(x+1)", new FormulaParser().parseFormula("(x+1)", new FormulaEvaluator()).toString());
        FormulaEvaluator power = new FormulaParser().parseFormula("(-2)^x", new FormulaEvaluator());
        // With folding turned off, the base (-2) is still recognized as negative.
        power.foldUnaryMinus(false);
        assertTrue(power.isNegativeBase());
        // integ of a constant still depends on x
        FormulaTreeNode integ = new FormulaTreeNode("integ", FormulaTreeNode.BUILT_IN_FUNCTION, null);
        // The node is built by hand, so its function id is assigned directly.
        integ.funcID = 25;
        integ.addChild(new FormulaTreeNode(5));
        FormulaEvaluator e = new FormulaEvaluator();
        e.loadTree(integ);
        e.setMainVariable("x");
        // The integral of 5 from 0 to 2 is 10.
        assertEquals(10, e.evaluateAt(2), 1e-9);
    }

    @Test
    public void siblingsFollowTheNewestFirstChildList() {
        FormulaTreeNode parent = new FormulaTreeNode(FormulaTreeNode.PLUS, "+");
        FormulaTreeNode oldest = new FormulaTreeNode(1);
        FormulaTreeNode middle = new FormulaTreeNode(2);
        FormulaTreeNode newest = new FormulaTreeNode(3);
        // addChild puts each new child first, so next() walks toward older children and previous()
        // toward newer ones.
        parent.addChild(oldest);
        parent.addChild(middle);
        parent.addChild(newest);
        assertSame(middle, newest.next());
        assertSame(oldest, middle.next());
        assertNull(oldest.next());
        assertSame(middle, oldest.previous());
        assertNull(newest.previous());
    }
}
