/*
 * Tests the number classes. Fraction and LongFraction parse fraction, mixed and decimal text, then
 * reduce and add. MixedNumber splits a LongFraction into whole and fractional parts. SMath
 * converts decimals to fractions given a count of repeating trailing digits, rounds values to
 * text, and computes gcd, lcm, combinations and fraction arithmetic. Bad text raises
 * NumberFormatException, and a bad decimal conversion raises DecimalsException.
 */
package org.peltara.math11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumbersTest {

    @Test
    public void fractionsParseReduceAndAdd() {
        assertEquals(0.75, new Fraction("3/4").returnDecimal(), 0);
        // "1 1/2" reads as 1 + 1/2 and prints as the improper 3/2.
        assertEquals("3/2", new Fraction("1 1/2").toString());
        Fraction f = new Fraction("-2/6");
        f.reduce();
        assertEquals("-1/3", f.toString());
        f.addFraction(new Fraction(1, 2));
        // -1/3 + 1/2 = -2/6 + 3/6 = 1/6.
        assertEquals("1/6", f.toString());
        assertEquals(2.5, new Fraction("2.5").returnDecimal(), 0);
        // decimal text has no numerator, so its value decides
        assertFalse(new Fraction("2.5").isZero());
        assertFalse(new LongFraction("2.5").isZero());

        // The sign covers the whole mixed number: -(1 + 1/2) = -3/2.
        LongFraction lf = new LongFraction("-1 1/2");
        assertEquals("-3/2", lf.toString());
        lf.addFraction(new Fraction(3, 4));
        // -3/2 + 3/4 = -3/4.
        assertEquals(-0.75, lf.returnDecimal(), 0);
    }

    @Test
    public void mixedNumbersRoundTrip() {
        MixedNumber neg = new MixedNumber(new LongFraction(-7, 2));
        // -7/2 splits into the whole part -3 and the remainder 1/2.
        assertEquals("-3 1/2", neg.toMixedNumberRepresentation(false));
        assertEquals("-7/2", neg.toImproperFractionRepresentation(false));
        assertEquals(-3.5, neg.returnDecimal(), 0);
        MixedNumber pos = new MixedNumber(new LongFraction(7, 2));
        assertEquals("3 1/2", pos.toMixedNumberRepresentation(false));
        assertEquals(3.5, pos.returnDecimal(), 0);
    }

    @Test
    public void smathConvertsRoundsAndComputes() throws DecimalsException {
        assertEquals("3/4", SMath.convert_to_fraction(0.75, 0).toString());
        // The second argument counts trailing digits that repeat: 0.3333 with one repeating 3 is
        // 1/3.
        assertEquals("1/3", SMath.convert_to_fraction(0.3333, 1).toString());
        assertEquals("-3/4", SMath.convert_to_fraction(-0.75, 0).toString());
        assertEquals("3.14", SMath.round(3.14159, 2));
        // 12345.6 comes out in e notation, with its mantissa rounded to two places.
        assertEquals("1.23e4", SMath.round(12345.6, 2));
        assertEquals(6, SMath.gcd(12, 18));
        assertEquals(12, SMath.lcm(4, 6));
        assertEquals(10, SMath.combinatoric(5, 2));
        // 30*29/2 = 435.
        assertEquals(435, SMath.combinatoric(30, 2));
        // Neither 2000000001 nor 10000000001 divides evenly by the second number.
        assertFalse(SMath.isMultipleOf(2000000001, 1000000000));
        assertFalse(SMath.isMultipleOfLong(10000000001L, 10000L));
        LongFraction quarter = new LongFraction(1, 4), sixth = new LongFraction(1, 6);
        // Over the common denominator 12, 3/12 + 2/12 = 5/12 and 3/12 - 2/12 = 1/12; also 1/4 *
        // 1/6 = 1/24, and 1/4 divided by 1/6 = 6/4 = 3/2.
        assertEquals("5/12", SMath.addFractions(quarter, sixth).toString());
        assertEquals("1/12", SMath.subtractFractions(quarter, sixth).toString());
        assertEquals("1/24", SMath.multiplyFractions(quarter, sixth).toString());
        assertEquals("3/2", SMath.divideFractions(quarter, sixth).toString());
    }

    @Test
    public void negativeAndLargeValuesKeepTheirSign() throws DecimalsException {
        // LongFraction compared a product that overflows for large terms
        assertEquals(0.75, new LongFraction(3000000000L, 4000000000L).returnDecimal(), 0);
        assertEquals(-0.75, new LongFraction(3000000000L, -4000000000L).returnDecimal(), 0);
        // Eight decimals still convert, while 0.123456789 below throws.
        assertEquals(1234.56789012, SMath.convert_to_fraction(1234.56789012, 0).returnDecimal(), 1e-9);
        // the repeating block takes the value's sign, also when the fixed prefix is 0
        assertEquals("-1/6", SMath.convert_to_fraction(-0.16, 1).toString());
        // -0.5 with a repeating 5 is -0.555... = -5/9.
        assertEquals("-5/9", SMath.convert_to_fraction(-0.5, 1).toString());
        // values printed in E notation: 1.6E-4 and 1.23456785E7
        assertEquals("1/6000", SMath.convert_to_fraction(0.00016, 1).toString());
        // 12345678.5 = 24691357/2.
        assertEquals("24691357/2", SMath.convert_to_fraction(12345678.5, 0).toString());
        // a negative whole part carries the sign; a zero whole part leaves it on the fraction
        assertFalse(new MixedNumber(-3, new LongFraction(2, 4)).isReduced());
        // Built from a single fraction, -7/2 counts as reduced.
        assertTrue(new MixedNumber(new LongFraction(-7, 2)).isReduced());
        MixedNumber half = new MixedNumber(new LongFraction(-1, 2));
        // The whole part 0 is printed, and the minus stays on the fraction.
        assertEquals("0 -1/2", half.toMixedNumberRepresentation(false));
        assertEquals(-0.5, half.returnDecimal(), 0);
    }

    @Test
    public void badTextAndDecimalsThrow() {
        assertThrows(NumberFormatException.class, () -> new Fraction("abc"));
        // An 11-digit whole number is rejected.
        assertThrows(NumberFormatException.class, () -> new Fraction("99999999999"));
        // LongFraction rejects a decimal inside a fraction.
        assertThrows(NumberFormatException.class, () -> new LongFraction("1.5/2"));
        assertThrows(DecimalsException.class, () -> SMath.convert_to_fraction(0.123456789, 0));
        // 0.5 has one decimal, but two repeating digits are asked for.
        assertThrows(DecimalsException.class, () -> SMath.convert_to_fraction(0.5, 2));
    }
}
