/*
 * Tests EquationParser, which compiles an equation string in one independent variable and
 * evaluates it with valueAt or evaluate. The variable is x unless a one-character name is passed.
 * Faults surface as MEE with a message and start/end offsets into the text. Each numeric literal
 * becomes an indexed parameter, in order of appearance, that getParam and setParam read and change
 * and that outstring renders, while '#' marks a literal private. Implied products such as 3(x+1)
 * or xsin(x) get their multiplication.
 */
package org.peltara.math11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EquationParserTest {

    @Test
    public void evaluatesEquations() throws MEE {
        EquationParser p = new EquationParser("x^2+2x+1");
        // 3^2 + 2*3 + 1 = 16.
        assertEquals(16, p.valueAt(3), 1e-12);
        // evaluate maps each x in turn: 0, 1 and 3 give 1, 4 and 16.
        assertArrayEquals(new double[] {1, 4, 16}, p.evaluate(new double[] {0, 1, 3}), 1e-12);
        // The second argument names the variable: 2^2 + 2*2 = 8.
        assertEquals(8, new EquationParser("t^2+2t", "t").valueAt(2), 1e-12);
        // Power binds tighter than the leading minus: -(3^2) = -9, and the same holds for -3^2
        // below.
        assertEquals(-9, new EquationParser("-x^2").valueAt(3), 1e-12);
        // Squares of negative values once came out negative.
        assertEquals(Math.pow(Math.cos(2), 2), new EquationParser("cos(2x)^2").valueAt(1), 1e-12);
        assertEquals(Math.pow(Math.cos(2), 2), new EquationParser("cos(2)^2").valueAt(0), 1e-12);
        assertEquals(-9, new EquationParser("-3^2").valueAt(0), 1e-12);
        // A minus right after '^' once split the equation there.
        assertEquals(0.5, new EquationParser("x^-1").valueAt(2), 1e-12);
        // A unary '+' once made the next char be skipped.
        assertEquals(4, new EquationParser("+(x+1)").valueAt(3), 1e-12);
        // diff is a numeric derivative, hence the looser tolerance: the slope 2x at 3 is 6.
        assertEquals(6, new EquationParser("diff(x^2)").valueAt(3), 1e-6);
        // integ(x) at 2 gives 2^2/2 = 2.
        assertEquals(2, new EquationParser("integ(x)").valueAt(2), 1e-6);
        // After the colons comes a point the antiderivative passes through: x^2/2 + C through (1,
        // 2) is 2 at x = 1, and outstring writes the point's coordinates as doubles.
        p = new EquationParser("integ(x:1:2)");
        assertEquals(2, p.valueAt(1), 1e-6);
        assertEquals("integ(x:1.0:2.0)", p.outstring(false));
        assertEquals("integ(x:1.0:2.0)+x", new EquationParser("integ(x:1:2)+x").outstring(false));
    }

    @Test
    public void faultyEquationsThrowMEE() {
        // Too many and too few parentheses give different messages, and both ranges start at 0.
        assertMEE("x^2)", "Parentheses do not balance", 0, 3);
        assertMEE("(x+1", "Your parentheses are unbalenced", 0, 4);
        assertMEE("foo(x)", "Bad function name", 0, 3);
        // A trailing '^' once threw StringIndexOutOfBoundsException.
        assertMEE("x^", "Can't understand equation", 1, 1);
        // A trailing '+' is reported at 2, the text length, while a trailing '^' is reported at 1,
        // where the operator stands.
        assertMEE("x+", "Can't understand equation", 2, 2);
        // A missing point part once threw StringIndexOutOfBoundsException.
        assertMEE("integ(x:1)", "Can't understand equation", 7, 10);
        // The range 0 to 20 covers the number's 20 characters, and the message quotes the number
        // without the x.
        assertMEE("1234567890.123456789x", "Too many digits in 1234567890.123456789", 0, 20);
        try {
            new EquationParser("x", "tt");
            fail();
        } catch (MEE e) {
            assertEquals("Your independent variable must be a single character.", e.getMessage());
            // A start of -1 means the fault does not lie in the equation text.
            assertEquals(-1, e.start);
        }
    }

    /**
     * Fails unless construction throws MEE with exactly this message and these offsets.
     */
    private static void assertMEE(String equation, String message, int start, int end) {
        try {
            new EquationParser(equation);
            fail(equation);
        } catch (MEE e) {
            assertEquals(message, e.getMessage());
            assertEquals(start, e.start);
            assertEquals(end, e.end);
        }
    }

    @Test
    public void constantsAreParameters() throws MEE {
        EquationParser p = new EquationParser("2x+3");
        // The literals 2 and 3 become parameters 0 and 1.
        assertEquals(2, p.getconstantcount());
        assertEquals(3, p.getParam(1), 0);
        p.setParam(1, 7);
        // 2*1 + 7 = 9.
        assertEquals(9, p.valueAt(1), 1e-12);
        // With true, each parameter is fenced in bars and the implied product is written as '*'.
        assertEquals("|2|*x+|7|", p.outstring(true));
        // A resolution of -3 prints parameter 0 with three decimals, while parameter 1 keeps its
        // own.
        p.setResolution(0, -3);
        assertEquals(-3, p.getResolution(0));
        assertEquals("2.000*x+7", p.outstring(false));

        // The '#' keeps 3 in the arithmetic (3*2 = 6) but reading it throws PrivateNodeException,
        // whose expression shows "|-|" in its place.
        p = new EquationParser("3#x");
        assertEquals(6, p.valueAt(2), 1e-12);
        try {
            p.getParam(0);
            fail();
        } catch (PrivateNodeException e) {
            assertEquals("|-|*x", e.expression);
        }

        // Scientific notation keeps its mantissa digits, also as the exponent grows.
        p = new EquationParser("1.50e8x+4.5e-7");
        assertEquals("1.50e8*x+4.5e-7", p.outstring(false));
        assertEquals(1.5e8, p.getParam(0), 0);
        p.setParam(0, 1.5e9);
        assertEquals("1.500e9*x+4.5e-7", p.outstring(false));
        p = new EquationParser("9.9e8x");
        p.setParam(0, 9.96e8);
        // 9.96e8 rounds up past the power of ten and prints as 1.0e9.
        assertEquals("1.0e9*x", p.outstring(false));
        // A large whole number keeps its digits up to the last nonzero one.
        p = new EquationParser("12300000x-123000");
        assertEquals("1.23e7*x-1.23e5", p.outstring(false));
        assertEquals(1.23e7, p.getParam(0), 0);
    }

    @Test
    public void impliedProductsGetTheirOperator() throws MEE {
        // 3*(2+1) = 9; the next lines check a product after a variable, between two groups and
        // after a group.
        assertEquals(9, new EquationParser("3(x+1)").valueAt(2), 1e-12);
        assertEquals(2 * Math.sin(2), new EquationParser("xsin(x)").valueAt(2), 1e-12);
        assertEquals(8, new EquationParser("(x+1)(x-1)").valueAt(3), 1e-12);
        assertEquals(6, new EquationParser("(x+1)x").valueAt(2), 1e-12);
        // asin is read as one function name, not as a times sin.
        assertEquals(Math.asin(0.5), new EquationParser("asin(x)").valueAt(0.5), 1e-12);
        // '**' is read as a power: 3^2 = 9.
        assertEquals(9, new EquationParser("x**2").valueAt(3), 1e-12);
        // The renderer writes a negation as "-" before its operand.
        EquationParser p = new EquationParser(new EquationParser("-sin(x)").outstring(false));
        assertEquals(-Math.sin(2), p.valueAt(2), 1e-12);
        // Nothing is added that counts as a constant: pi is no constant, 1e-5 is one number.
        p = new EquationParser("2pi1e-5x");
        // 2 * pi * 1e-5 * 2 = 4e-5 * pi.
        assertEquals(4e-5 * Math.PI, p.valueAt(2), 1e-15);
        // Only 2 and 1e-5 count as constants.
        assertEquals(2, p.getconstantcount());
        p = new EquationParser("2*#x");
        // The '*' before '#' is not written back, leaving "2x", which still evaluates as 2*3 = 6.
        assertEquals("2x", p.outstring(false));
        assertEquals(6, p.valueAt(3), 1e-12);
    }
}
