package org.peltara.math11;

/**
 * This class represents an MixedNumber (i.e., a mixed fraction with a whole number and a fractional part).
 */
public class MixedNumber {

    private long wholeNumber;

    private LongFraction fractionalPart;

    /**
     * Constructs a mixed fraction from a whole number already reduced and a <code>Fraction</code> that has not been
     * reduced.
     * 
     * @param wholeNumber
     *            The whole number part of the <code>MixedNumber</code>
     * @param fractionalPart
     *            unreduced <code>Fraction</code> representing the fractional part of the <code>MixedNumber</code>
     */
    public MixedNumber(long wholeNumber, LongFraction fractionalPart) {
        this.wholeNumber = wholeNumber;
        this.fractionalPart = fractionalPart;
    }

    /**
     * Constructs a mixed number from an improper fraction that has not been reduced.
     * 
     * @param improper
     *            unreduced improper <code>Fraction</code>
     */
    public MixedNumber(LongFraction improper) {
        // Java integer division truncates toward zero, so the absolute value is the size of the
        // whole part. For example, 7/2 gives 3.
        this.wholeNumber = Math.abs(improper.returnNumerator() / improper.returnDenominator());
            this.fractionalPart =
                    new LongFraction(Math.abs(improper.returnNumerator())
                            - Math.abs(wholeNumber * improper.returnDenominator()), Math
                            .abs(improper.returnDenominator()));
            // The sign is carried by the whole number, and the fraction stays non-negative. When
            // the whole part is 0 there is nothing to carry it, so the numerator takes the sign:
            // -1/2 becomes 0 and -1/2.
            if (improper.returnDecimal() < 0) {
                if (wholeNumber == 0) {
                    fractionalPart =
                            new LongFraction(-1 * fractionalPart.returnNumerator(), fractionalPart.returnDenominator());
                } else {
                    wholeNumber *= -1;
                }
            }
    }

    /**
     * This is true only when reducing changes neither the numerator nor the denominator of the
     * improper form.
     */
    public boolean isReduced() {
        LongFraction originalReduced = toReducedImproperFraction();
        LongFraction original = toImproperFraction(false);
        return originalReduced.returnNumerator() == original.returnNumerator() && originalReduced.returnDenominator() == original.returnDenominator();
    }

    /**
     * Compares this mixed number to another mixed number for equality.
     * @param otherNumber
     * 		The mixed number to be compared to
     * @param exact
     * 	    If we want to make the comparison exactly or within 0.001.
     * @param keepAsMixed
     * 		Compare keeping mixed numbers as they are.
     * @param reduce
     * 		Reduce this number's fraction before making the comparison.
     * @return True iff this mixed number is equal to the one to be compared to.
     */
    @SuppressWarnings("unused")
	public boolean equals (MixedNumber otherNumber, boolean exact, boolean keepAsMixed, boolean reduce)
    {
    	// With inexact comparison the other flags are ignored, and values within 0.001 count as
    	// equal.
    	if (!exact)
    	{
    		return Math.abs(returnDecimal() - otherNumber.returnDecimal()) < .001;
    	}
    	if (keepAsMixed)
    	{
    		if (!reduce)
    		{
    			// This compares the stored fields directly, so 1 2/4 does not equal 1 1/2.
    			return getWholeNumber() == otherNumber.getWholeNumber()
    					&& getFractionalPart().returnNumerator() == otherNumber.getFractionalPart().returnNumerator()
    							&& getFractionalPart().returnDenominator() == otherNumber.getFractionalPart().returnDenominator();
    		}

    			// reduce() is applied to a copy so this number's stored fraction keeps its form.
    			// Only this side is reduced; the other number's fraction is compared as stored.
    			LongFraction originalFractionalPart = new LongFraction(fractionalPart.returnNumerator(), fractionalPart.returnDenominator());
    			originalFractionalPart.reduce();
    			LongFraction otherFractionalPart = new LongFraction(otherNumber.getFractionalPart().returnNumerator(), otherNumber.getFractionalPart().returnDenominator());
    			return this.getWholeNumber() == otherNumber.getWholeNumber()
    					&& originalFractionalPart.returnNumerator() ==  otherFractionalPart.returnNumerator()
    						&& originalFractionalPart.returnDenominator() == otherFractionalPart.returnDenominator();
    	}
    	else
    	{
			LongFraction originalAsImproper = new LongFraction(toImproperFraction(false).returnNumerator(), toImproperFraction(false).returnDenominator());
			LongFraction otherAsImproper = new LongFraction(otherNumber.toImproperFraction(false).returnNumerator(), otherNumber.toImproperFraction(false).returnDenominator());
    		// As with the mixed comparison, only this number is reduced before comparing.
    		if (reduce)
    		{
    			originalAsImproper.reduce();
    		}
			return originalAsImproper.returnNumerator() == otherAsImproper.returnNumerator()
					&& originalAsImproper.returnDenominator() == otherAsImproper.returnDenominator();
    	}
    }

    /**
     * Returns the decimal value represented by this mixed number.
     * 
     * @return The decimal value represented by this mixed number.
     */
    public double returnDecimal() {
        return toImproperFraction(false).returnDecimal();
    }

    /**
     * Produces an improper fraction equivalent to the given mixed number.
     * 
     * @param reduceIt
     * 		Should the number be reduced?
     * @return A new improper fraction representing this mixed number.
     */
    public LongFraction toImproperFraction(boolean reduceIt) {
        // The whole number is added as wholeNumber/1. For example, 3 and 1/2 give 7/2. A negative
        // whole number carries the sign, so its fraction is subtracted: -3 1/2 gives -7/2.
        return SMath.addFractions(new LongFraction(wholeNumber, 1), wholeNumber < 0 ? new LongFraction(-1 * fractionalPart.returnNumerator(), fractionalPart.returnDenominator()) : fractionalPart, reduceIt);
    }
    
    /**
     * Produces a reduced improper fraction equivalent to the given mixed number.
     * @return A new improper fraction representing the reduced form of this mixed number.
     */
    public LongFraction toReducedImproperFraction()
    {
    	return toImproperFraction(true);
    }

    /**
     * Returns the whole number part of this mixed number.
     * 
     * @return The whole number part of this mixed number.
     */
    public long getWholeNumber() {
        return wholeNumber;
    }

    /**
     * Sets the whole number part of this mixed number.
     * 
     * @param wholeNumber
     * 		Whole number part of this mixed number
     */
    public void setWholeNumber(long wholeNumber) {
        // No reduction or sign adjustment is done here; the caller keeps the parts consistent.
        this.wholeNumber = wholeNumber;
    }

    /**
     * Returns the fractional part of this mixed number.
     * 
     * @return The fractional part of this mixed number.
     */
    public LongFraction getFractionalPart() {
        // This returns the stored object itself, so changing it changes this mixed number.
        return fractionalPart;
    }

    /**
     * Sets the fractional part of this mixed number.
     * 
     * @param fractionalPart
     * 		Fractional part of this mixed number
     */
    public void setFractionalPart(LongFraction fractionalPart) {
        this.fractionalPart = fractionalPart;
    }
    
    /**
     * Returns a String containing a mixed number representation for this fraction.
     * @param reduceIt 
     * 		Should the fraction be reduced?
     * @return 
     * 		Returns a String containing the mixed number representation for this fraction.
     */
    public String toMixedNumberRepresentation(boolean reduceIt)
    {
    	// The copy keeps reduce() from altering the stored fractional part.
    	LongFraction fractionCopy = new LongFraction(fractionalPart.returnNumerator(), fractionalPart.returnDenominator());
    	if (reduceIt)
    	{
    		fractionCopy.reduce();
    	}
    	// The format is "whole num/den", and a zero whole part is still printed, as in "0 1/2".
    	return "" + wholeNumber + " " + fractionCopy.returnNumerator() + "/" + fractionCopy.returnDenominator();
    }
    
    /**
     * Returns a String containing the improper fraction representation for this fraction
     * @param reduceIt
     * 		Should the fraction be reduced?
     * @return
     * 		Returns a String containing the improper fraction representation for this fraction.
     */
    public String toImproperFractionRepresentation(boolean reduceIt)
    {
    	LongFraction theFraction = this.toImproperFraction(false);
    	LongFraction improperCopy = new LongFraction(theFraction.returnNumerator(), theFraction.returnDenominator());
    	if (reduceIt)
    	{
    		improperCopy.reduce();
    	}
    	// The format is "num/den", as in "7/2" for 3 1/2.
    	return "" + improperCopy.returnNumerator() + "/" + improperCopy.returnDenominator();
    }
}
