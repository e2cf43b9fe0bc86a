package org.peltara.math11;

import java.io.Serializable;

import org.peltara.util11.StrLib;

/**
 * The long-valued counterpart of Fraction, with the same split between numeric and decimal-text
 * values.
 */
public class LongFraction implements Serializable {
    private static final long serialVersionUID = 5454114868130251269L;

    // Longfraction fields
    private long numerator;
    private long denominator;
    // this will hold the string representing the fraction
    private String fracString;
    // flag to show if it is a fraction: note the assumption is that it may also
    // be a number in decimal form.  123.52 for example.
    private boolean isFraction;

    // *******	constructors    *********************
    public LongFraction(long num, long denom) {
        setfraction(num, denom);
    }

    // *****************************************

    /**
     * Determines if<BR>
     * a) the numerator is negative and the denominator is negative<BR>
     * b) the denominator is negative, or<BR>
     * Presets:  none
     * Postsets: num, denom
     */
    public void setfraction(long num, long denom) {
        // Zero numerator or denominator always gives 0/1; there is no option to keep them.
        if (num != 0 && denom != 0) {
            numerator = num;
            denominator = denom;
        } else {
            numerator = 0;
            denominator = 1;
        }

        // Moves any sign onto the numerator: (3, -4) becomes -3/4 and (-3, -4) becomes 3/4.
        numerator = (numerator < 0) != (denominator < 0) ? -1 * Math.abs(numerator) : Math.abs(numerator);
        denominator = Math.abs(denominator);

        isFraction = true;
    }

    /**
     * calls setfraction() from above
     */
    public void setfraction(long whole, long num, long denom) {
        if (whole == 0) {
            setfraction(num, denom);
        } else if (whole < 0) {
            // Same mixed-number rule as Fraction, in long arithmetic: (-1, 3, 4) gives -7/4.
            long newnum = -1 * Math.abs(Math.abs(whole * denom) + Math.abs(num));
            setfraction(newnum, Math.abs(denom));
        } else {
            long newnum = Math.abs(Math.abs(whole * denom) + Math.abs(num));
            setfraction(newnum, Math.abs(denom));
        }
    }

    public LongFraction(String frac) throws NumberFormatException {
        String str = frac.trim();
        // save the fraction as a string
        fracString = str;
        setFracFromString(str);
    }

    public void reset() {
        denominator = 1;
        numerator = 1;
        isFraction = true;
    }

    // cleans the string up, drops every character that cannot be part of a number or fraction
    private String clean(String str) {
        String s = new String();
        for (int i = 0; i < str.length(); i++)
            if (Character.isDigit(str.charAt(i)) || str.charAt(i) == '.' || str.charAt(i) == '/' ||
                str.charAt(i) == '-' || Character.isWhitespace(str.charAt(i))) {
                s += str.charAt(i);
            }
        return s;
    }

    /**
     * This method is called by the constructor only so that we know what types of strings
     * it will accept.  The intention is this:
     * <ul> <li> <B>1/2</B> <br>
     * the slash separates the numerator from the denominator.  One or the other cannot be missing.  A fraction
     * cannot be created that it 0/0.</li>
     * <li><B>00 0/2</B><BR>
     * This corresponds to no whole and no fraction.  This parses as if the there was no fraction.</li>
     * <li><B> 3 4/2</B><BR>
     * This is interpreted as 3 4/2.  The numerator and the denominator cannot be missing.</li>
     * <li><B>3.500</B><BR>
     * This corresponds to 3&frac12.  There must only be one period in the string.</li>
     */
    private void setFracFromString(String str) throws NumberFormatException {

        // str must be a legal fraction
        if (!StrLib.isLegalFraction(str)) {
            // Any string that StrLib.isLegalFraction rejects throws here, with no fallback to a
            // plain double.
            throw new NumberFormatException("The string " + str + " does not represent a fraction.");
        }

        String num = new String();
        String den = new String();
        String whole = new String();

        int slashIndex = -1;
        int whiteSpaceIndex = 0;

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '/') {
                slashIndex = i;
            }
            if (Character.isWhitespace(str.charAt(i))) {
                whiteSpaceIndex = i;
            }
        }

        if (slashIndex != -1) {
            for (int i = 0; i < whiteSpaceIndex; i++) {
                whole += str.charAt(i);
            }
            for (int i = whiteSpaceIndex; i < slashIndex; i++) {
                num += str.charAt(i);
            }
            for (int i = slashIndex + 1; i < str.length(); i++) {
                den += str.charAt(i);
            }

            // For "1 3/4" the parts are "1", " 3" and "4", giving 7/4. The parts are read as
            // doubles and truncated to long.
            if (whiteSpaceIndex == 0) {
                if (num.length() == 0 || den.length() == 0)
                // there was an entry but no numerator or no denominator, (0/9) or (9/0)
                {
                    throw new NumberFormatException();
                } else {
                    setfraction((long) Double.valueOf(num).doubleValue(), (long) Double.valueOf(den).doubleValue());
                }
            } else { // there was an integer number specified
                if (num.length() == 0 || den.length() == 0 || whole.length() == 0) {
                    throw new NumberFormatException();
                } else {
                    setfraction(
                            (long) Double.valueOf(whole).doubleValue(),
                            (long) Double.valueOf(num).doubleValue(),
                            (long) Double.valueOf(den).doubleValue());
                }
            }
        } else {
            if (str.indexOf('.') == -1) {

                // a whole number too large for a long fails to parse;
                // it is then marked as not a fraction and the error is passed on
                try {
                    // With no slash and no dot the text must be a long; here fracString equals
                    // str.
                    setfraction(Long.parseLong(fracString), 1);
                } catch (NumberFormatException e) {
                    isFraction = false;
                    throw e;
                }

            } else {
                if (fracString.length() == 0) {
                    throw new NumberFormatException();
                } else {
                    // Decimals stay as text, and returnDecimal reparses them on each call.
                    isFraction = false;
                }
            }
        }
    }

    public double returnDecimal() {
        if (isFraction()) {
            return ((double) numerator) / denominator;
        } else {
            if (fracString.length() == 0) {
                throw new NumberFormatException();
            } else return Double.valueOf(fracString).doubleValue();
        }
    }

    public String returnStringDecimal(int places) {
        if (isFraction) {
            return SMath.round(((double) numerator) / denominator, places);
        } else if (fracString.length() == 0) {
            throw new NumberFormatException();
        } else {
            return SMath.round(Double.valueOf(fracString), places);
        }
    }

    public String returnFraction() {
        return toString();
    }

    /**
     * toString replaces returnFraction().
     */
    public String toString() {
        if (isFraction) {
            if (denominator == 1) {
                return numerator + "";
            } else {
                return numerator + "/" + denominator;
            }
        } else {
            return fracString;
        }
    }


    public boolean isFraction() {
        return isFraction;
    }

    public boolean isZero() {
        // Decimal text leaves numerator and denominator unset, so its value is read instead.
        if (isFraction ? numerator == 0 || denominator == 0 : returnDecimal() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public long returnNumerator() {
        return numerator;
    }

    public long returnDenominator() {
        return denominator;
    }

    /**
     * reduces the fraction to lowest terms
     */
    public void reduce() {
        if (lowestTerms() == false && isFraction())// all things must be divisible by one
        {
            long g = SMath.gcdLong(Math.abs(numerator), Math.abs(denominator));
            numerator /= g;
            denominator /= g;
        }
    }

    /**
     * @return returns true if the fraction is in lowest terms, false if not
     */
    public boolean lowestTerms() {
        long g = SMath.gcdLong(Math.abs(numerator), Math.abs(denominator));

        if (isFraction()) {
            if (g > 1) {
                return false;
            } else return true;
        } else {
            return false;
        }
    }


    /**
     * The addend is an int Fraction, but the products here are computed in long. Nothing happens
     * if either side is decimal text.
     */
    public void addFraction(Fraction addend) {
        if (isFraction() && addend.isFraction()) {
            if (isZero()) {
                this.numerator = addend.returnNumerator();
                this.denominator = addend.returnDenominator();
            } else {
                this.numerator = this.numerator * addend.returnDenominator() +
                        addend.returnNumerator() * this.denominator;
                this.denominator *= addend.returnDenominator();
            }
        }
    }

    public static Fraction toFrac(LongFraction longfrac) {
        // Narrowing to int keeps only the low 32 bits, so values outside the int range change. The
        // Fraction constructor then turns any zero part into 0/1.
        return new Fraction((int) longfrac.returnNumerator(), (int) longfrac.returnDenominator());
    }

    public static LongFraction toLongFrac(Fraction frac) {
        // Widening int to long keeps every value exactly.
        return new LongFraction(frac.returnNumerator(), frac.returnDenominator());
    }

}	// end class
