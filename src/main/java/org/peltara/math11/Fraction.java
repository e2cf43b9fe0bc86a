package org.peltara.math11;

import java.io.Serializable;

import org.peltara.util11.StrLib;

/**
 * Holds either an int numerator and denominator (isFraction true) or, for decimal input, only the
 * trimmed text in fracString (isFraction false).
 */
public class Fraction implements Serializable {
    private static final long serialVersionUID = 5676147992668771979L;

    // Fraction fields
    private int numerator;
    private int denominator;
    // this will hold the string representing the fraction
    private String fracString;
    // flag to show if it is a fraction: note the assumption is that it may also
    // be a number in decimal form.  123.52 for example.
    private boolean isFraction;

    // *******	constructors    *********************
    public Fraction(int num, int denom, boolean alwaysReduce) {
        // if alwaysReduce is true, a zero numerator or denominator gives the fraction 0/1
        setfraction(num, denom, alwaysReduce);
    }

    /**
     * Zero numerator or denominator becomes 0/1. No division by a common factor happens here.
     */
    public Fraction(int num, int denom) {
        setfraction(num, denom, true);
    }

    /**
     * assumes a fraction like: 1 3/4
     */
    public Fraction(int whole, int num, int denom) {
        setfraction(whole, num, denom);
    }

    public Fraction(String frac) throws NumberFormatException {
        String str = frac.trim();
        // save the fraction as a string
        fracString = str;
        setFracFromString(str);
    }

    // *****************************************

    /**
     * Determines if<BR>
     * a) the numerator is negative and the denominator is negative<BR>
     * b) the denominator is negative, or<BR>
     * Presets:  none
     * Postsets: num, denom
     */
    public void setfraction(int num, int denom) {
        setfraction(num, denom, true);
    }

    public void setfraction(int num, int denom, boolean alwaysReduce) {

        // Afterwards the denominator is non-negative: (3, -4) becomes -3/4 and (-3, -4) becomes
        // 3/4.
        if (num < 0 && denom < 0) {
            num *= -1;
            denom *= -1;
        } else if (denom < 0) {
            num *= -1;
            denom *= -1;
        }

        // if alwaysReduce is true, a zero numerator or denominator gives the fraction 0/1
        if (alwaysReduce == false || (num != 0 && denom != 0)) {
            numerator = num;
            denominator = denom;
        } else {
            numerator = 0;
            denominator = 1;
        }
        isFraction = true;
    }

    /**
     * calls setfraction() from above
     */
    public void setfraction(int whole, int num, int denom) {
        // Mixed numbers: the whole part's sign decides the result and the signs of num and denom
        // are dropped. For example, (1, 3, 4) gives 7/4 and (-1, 3, 4) gives -7/4. whole * denom
        // is int arithmetic and wraps on overflow.
        if (whole == 0) {
            setfraction(num, denom);
        } else if (whole < 0) {
            int newnum = -1 * Math.abs(Math.abs(whole * denom) + Math.abs(num));
            setfraction(newnum, Math.abs(denom));
        } else {
            int newnum = Math.abs(Math.abs(whole * denom) + Math.abs(num));
            setfraction(newnum, Math.abs(denom));
        }
    }

    /**
     * Resets to 1/1, not 0; fracString is left unchanged.
     */
    public void reset() {
        denominator = 1;
        numerator = 1;
        isFraction = true;
    }

    // cleans the string up, drops every character that cannot be part of a number or fraction
    private String clean(String str) {
        // Keeps only digits, '.', '/', '-' and whitespace, e.g. "1 3/4x" becomes "1 3/4".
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

        // if str does not represent a fraction, then determine if it is a number without a fraction
        if (!StrLib.isLegalFraction(str)) {
            try {
                // The parse only checks validity and its value is discarded. A string that is not
                // a legal fraction must still read as a double.
                double num = new Double(str).doubleValue();
            } catch (NumberFormatException e) {
                throw new NumberFormatException("The string " + str + " does not represent a fraction.");
            }
        }

        String num = new String();
        String den = new String();
        String whole = new String();

        int slashIndex = -1;
        int whiteSpaceIndex = 0;

        // Records the last slash and the last whitespace. After trim, index 0 cannot be
        // whitespace, so 0 means no whole part.
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '/') {
                slashIndex = i;
            }
            if (Character.isWhitespace(str.charAt(i))) {
                whiteSpaceIndex = i;
            }
        }

        if (slashIndex != -1) {
            // For "1 3/4": whole "1", numerator " 3" (leading space included and trimmed by
            // Double.valueOf), denominator "4", giving 7/4.
            for (int i = 0; i < whiteSpaceIndex; i++) {
                whole += str.charAt(i);
            }
            for (int i = whiteSpaceIndex; i < slashIndex; i++) {
                num += str.charAt(i);
            }
            for (int i = slashIndex + 1; i < str.length(); i++) {
                den += str.charAt(i);
            }

            if (whiteSpaceIndex == 0) {
                if (num.length() == 0 || den.length() == 0)
                // there was an entry but no numerator or no denominator, (0/9) or (9/0)
                {
                    throw new NumberFormatException();
                } else {
                    // Parts are read as doubles and truncated, so "1.5/2" gives 1/2. A zero part
                    // yields 0/1.
                    setfraction((int) Double.valueOf(num).doubleValue(), (int) Double.valueOf(den).doubleValue());
                }
            } else { // there was an integer number specified
                if (num.length() == 0 || den.length() == 0 || whole.length() == 0) {
                    throw new NumberFormatException();
                } else {
                    setfraction(
                            (int) Double.valueOf(whole).doubleValue(),
                            (int) Double.valueOf(num).doubleValue(),
                            (int) Double.valueOf(den).doubleValue());
                }
            }
        } else {
            // With no slash and no dot the text must be an int; here fracString equals str.
            if (str.indexOf('.') == -1) {

                // a whole number too large for an int fails to parse;
                // it is then marked as not a fraction and the error is passed on
                try {
                    setfraction(Integer.parseInt(fracString), 1);
                } catch (NumberFormatException e) {
                    isFraction = false;
                    throw e;
                }

            } else {
                if (fracString.length() == 0) {
                    throw new NumberFormatException();
                } else {
                    // Decimals stay as text and are reparsed on every returnDecimal call. The
                    // numerator and denominator fields are not set.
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
            // A denominator of 1 prints as a plain integer, e.g. 4/1 prints "4".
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

    public int returnNumerator() {
        return numerator;
    }

    public int returnDenominator() {
        return denominator;
    }

    /**
     * reduces the fraction to lowest terms
     */
    public void reduce() {
        // For example, 6/8 has gcd 2 and becomes 3/4. Decimal-text values are left untouched.
        if (lowestTerms() == false && isFraction())// all things must be divisible by one
        {
            int g = SMath.gcd(Math.abs(numerator), Math.abs(denominator));
            numerator /= g;
            denominator /= g;
        }
    }

    /**
     * @return returns true if the fraction is in lowest terms, false if not
     */
    public boolean lowestTerms() {
        int g = SMath.gcd(Math.abs(numerator), Math.abs(denominator));

        // Decimal-text values always report false.
        if (isFraction()) {
            if (g > 1) {
                return false;
            } else return true;
        } else {
            return false;
        }
    }

    /**
     * Adds by cross-multiplying without reducing: 1/2 + 1/3 gives 5/6, and 1/2 + 1/2 gives 4/4.
     * Nothing happens if either side is decimal text. Products are int arithmetic and wrap on
     * overflow.
     */
    public void addFraction(Fraction addend) {
        if (isFraction() && addend.isFraction()) {
            // A zero value simply takes over the addend's numerator and denominator.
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

    public static Fraction toFrac(LongFraction longFrac) {
        return LongFraction.toFrac(longFrac);
    }

    public static LongFraction toLongFrac(Fraction frac) {
        return LongFraction.toLongFrac(frac);
    }
}
