package org.peltara.math11;

import org.peltara.util11.StrLib;

public class SMath
{
	public static final boolean DEBUG = false;


	/**
	Cosine function whose argument is in degrees.
*/
	public static double dcos(double d)
	{
		return cos(d, true);
	}


	/**
	Sine function whose argument is in degrees.
*/
	public static double dsin(double d)
	{
		return sin(d, true);
	}


	/**
	Java does not provide use of degrees so these quick functions are
	provided for convenience.
	@param d argument of trig function
	@param isInDegrees measurement unit of argument to Sin, Cos, Tan
*/
	public static double cos(double d, boolean isInDegrees)
	{
		// Degrees to radians, so 180 becomes PI.
		if (isInDegrees) d *= (Math.PI/180.0);

		return Math.cos(d);
	}


	/**
	Java does not provide use of degrees so these quick functions are
	provided for convenience.
	@param d argument of trig function
	@param isInDegrees measurement unit of argument to Sin, Cos, Tan
*/
	public static double sin(double d, boolean isInDegrees)
	{
		if (isInDegrees) d *= (Math.PI/180.0);

		return Math.sin(d);
	}


	/**
	For factorial function where you do NOT want decimal results
*/
	public static int fact(int n)
	{
		int factorial = 1;

		while (n > 1)
		{
			// Multiplies by n before lowering it. An n of 1 or less yields 1, and an int holds the
			// exact result only up to 12! = 479001600.
			factorial *= n--;
		}

		return factorial;
	}

	/**
           Given double return fraction fractional part.
           Properties:
	   fractionalpart(-x) = -fractionalpart(x)
           fractionalpart(x) = fractionalpart(x+1)
	   @param x the number whose decimal part is desired
	   @return decimal part of parameter passed in
	*/

	public static double fractional(double x)
	{
		// Floor for positives and ceil otherwise keeps the sign of x: 2.75 gives 0.75, and -2.75
		// gives -0.75.
		if (x > 0)
			return (x - Math.floor(x));
		else
			return (x - Math.ceil(x));
	}

	/**
	   Zero function for non-positive argument.
	   @param x the number to test for non-positiveness
	   @return same given positive values;
	   return zero for non-positive values
	*/
	public static double ppo(double x)
	{
		if (x <= 0.0) return(0.0);
		return(x);
	}

	/**
	   Signum function (-1, or 0, or 1) of given argument.
	   @param x the number in question
	   @return -1 for negative input, 0 for zero, and 1 for positive
	*/
	public static double sign(double x)
	{
		//REMEMBER THAT IT IS INVALID TO TEST FOR EQUALITY WITH A DOUBLE
		if (Math.abs(x) < .0000000001) return 0;
		else if (x <= 0) return -1;
		else return 1;
	}


	/**
	   Step or Heaviside function for given argument.
	   @param x the argument of the function
	*/
	public static double stepf(double x)
	{
		// Zero itself maps to 0, the same as negatives.
		if (x <= 0.0) return 0;
		return 1;
	}

	/**
	   Dirac delta function
	   @param x the argument of the function
	   It is zero for all x.
	*/
	public static double delta(double x)
	{
		// x is ignore---it is included as a parameter only
		// for the benefit of calling functions that pass parameters
		return 0;
	}

	/** returns the greatest common divisor (GCD) between
	 * two positive integers
	*/
	public static int gcd(int a, int b)
	{
		int big, small, gcd = 1;

		// Only the smaller value is made non-negative, and big keeps its sign. This works with %
		// because only zero remainders are tested.
		if (b > a)
		{
			big = b;
			small = a;
		}
		else
		{
			big = a;
			small = b;
		}

		small = Math.abs(small);

		// Tries every candidate from small down to 2 and keeps the first that divides both, so the
		// cost grows with small. For gcd(12, 18) it tries 12 through 7 and stops at 6. When small
		// is 0 or 1, or nothing divides both, the result is 1.
		for (int i = small; i >= 2; i--)
		{
			if (small % i == 0 && big % i == 0)
			{
				gcd = i;
				break;
			}
		}

		return gcd;
	}

        /** same as gcd() above, but for longs
         */
	public static long gcdLong(long a, long b)
	{
		long big, small, gcd = 1;

		if (b > a)
		{
			big = b;
			small = a;
		}
		else
		{
			big = a;
			small = b;
		}

		small = Math.abs(small);

		// Same search as gcd, again giving 1 when small is 0 or 1.
		for (long i = small; i >= 2; i--)
		{
			if (small % i == 0 && big % i == 0)
			{
				gcd = i;
				break;
			}
		}

		return gcd;
	}

        /** return largest integer less than a positive number;
         *  return smallest integer greater than a negative number
         */
	public static int integral(double d)
	{
		// Truncates toward zero: 2.7 gives 2, and -2.7 gives -2.
		if (d > 0)
			return (int) Math.floor(d);
		else
			return (int) Math.ceil(d);
	}

	/**
           Given two numbers, return their least common multiple (LCM)
	   @param a positive integer
	   @param b positive integer
	   @return their least common multiple as an int
	*/
	public static int lcm(int a, int b)
	{
		// The product is formed before dividing, so a * b must fit in an int. lcm(4, 6) = 24 / 2 =
		// 12.
		return (a * b) / gcd(a, b);
	}

        /** same as lcm() above, but for longs
         */
	public static long lcmLong(long a, long b)
	{
		// Same order of steps as lcm, so a * b must fit in a long.
		return (a * b) / gcdLong(a, b);
	}

        /** return true if a is a multiple of b
         */
	public static boolean isMultipleOf(int a, int b)
	{

		// Only zero counts as a multiple of zero. This also keeps the remainder below from running
		// with b = 0.
		if (b==0) return (a==0);

		// The remainder is exact: 12 % 4 = 0 is a multiple, 10 % 4 = 2 is not.
		return a % b == 0;
	}

        /** return true if a is a multiple of b
		same as isMultipleOf() above, but for longs
         */
	public static boolean isMultipleOfLong(long a, long b)
	{
		if(b==0) return(a==0);

		return a % b == 0;
	}



	/**
	   Return base-10 logarithm of parameter.
	   @param x The number whose base-10 log is desired
	   @return its base-10 log as a double
	*/

	public static double log10(double x)
	{
		// Change of base ln(x)/ln(10), so log10(1000) is 3 up to roundoff.
		return Math.log(x)/Math.log(10);
	}


	/**
	   Return logarithm of parameter with respect to given base.
	   @param base the base to use for the logarithm
	   @param x the number to take the logarithm of
	   @return the logarithm of parameter x as a double
	*/

	public static double logb(double x, double base)
	{
		return Math.log(x)/Math.log(base);
	}

	/**
	   Rounds a number to a given number of decimal places.  Used primarially
	   for string inputing decimals (so they can display properly).
	   Math.round() rounds to the nearest integer if given a double.
	   @param x the double to round/truncate
	   @param decimals the number of decimal places for truncating (an interger)
	   @return the value rounded to the correct number of decimal places, as a string
	*/

	public static String round(double x, int decimals)
	{
		String str = new String(x + "");
		double y;
		int i = 0;


		// Splits the string form into mantissa y and power-of-ten exponent i. Plain forms get i =
		// 0.
		if ((str.indexOf("e") != -1))
		{
			i = new Integer(str.substring(str.indexOf("e") + 1)).intValue();
			y = new Double(str.substring(0, str.indexOf("e"))).doubleValue();
		}
		else if ((str.indexOf("E") != -1))
		{
			i = new Integer(str.substring(str.indexOf("E") + 1)).intValue();
			y = new Double(str.substring(0, str.indexOf("E"))).doubleValue();
		}
		else
		{
			y = new Double(str).doubleValue();
			i = 0;
		}


		// Mantissas above 10000, or below 0.001 but not zero, are shifted into [1, 10) while i
		// tracks the power of ten. For example, 12345.6 becomes 1.23456 with i = 4.
		if (Math.abs(y) > 10000 || (Math.abs(y) < .001 && y != 0))
		{
			while (Math.abs(y) < 1)
			{
				y *= 10;
				i--;
			}
			while (Math.abs(y) >= 10)
			{
				y /= 10;
				i++;
			}
		}


		// Rounds the mantissa to decimals places: 1.23456 with 2 gives round(123.456)/100 = 1.23.
		if (y != 0) y = Math.round(y * Math.pow(10, decimals)) / Math.pow(10, decimals);

		str = new String(y + "");

		// The exponent is appended only when nonzero, giving strings like "1.23e4".
		if ((i != 0)) str += "e" + i;

		// Pads with '0' until at least decimals characters follow the '.', counting any exponent
		// suffix too.
		while ((str.length() - str.indexOf(".") < decimals + 1))
		{
			str += "0";
		}
		return str;
	}


	/** Converts a decimal value to a fraction with a number of significant
	digits.  Works correctly for up to and including 8 decimals.  If it
	encounters a repeating decimal it keeps only the non-repeating decimals
	and the first repeating decimal.
	@param value the decimal value to convert to a fraction
	@param SIGNIFICANT_DIGITS the number of decimal places to include in
	the fractional approximation
	@return the fraction which approximates the original
	@exception DecimalsException if the value requested exceeds 8
	decimal places or if the decimal value passed in has fewer decimal
	places than requested.
	*/

	public static LongFraction convert_to_fraction(double value, int SIGNIFICANT_DIGITS)
		throws DecimalsException
	{
		int decimalPlaces=0;
		int MAXINTDIGITS=9;

		//STEP 1:  Determine how many decimal places there are in the double.
		String decimal = new Double (value).toString();
		String exponent;

		if (decimal.indexOf('.')!=-1)
		{
			if (StrLib.getEIndex(decimal)==-1)
				decimalPlaces = decimal.length()-decimal.indexOf('.')-1;
			//MUST TAKE INTO ACCOUNT E NOTATION

			else
			{
				exponent = decimal.substring(StrLib.getEIndex(decimal)+1, decimal.length());
				// A negative exponent adds its size to the mantissa digits, so "1.5E-4" counts 4 +
				// 1 = 5 places.
				if (Integer.parseInt(exponent) < 0)
				{
					decimalPlaces = Math.abs(Integer.parseInt(exponent))+
						(StrLib.getEIndex(decimal)-
						 decimal.indexOf('.')-1);
					// The digits are sliced below, so they are read from the plain form "0.00015".
					decimal = StrLib.convertToNonSciNotation(decimal);
				}
				else
				{
					// A positive exponent is written out plainly, and its places are counted
					// there: "1.23456785E7" gives "12345678.5" with one place.
					String plain = StrLib.convertToNonSciNotation(decimal);
					if (plain.indexOf('.')==-1)
						plain = plain+".0";
					decimalPlaces = plain.length()-plain.indexOf('.')-1;

					decimal = plain;
				}
			}
		}
		else
		{
			decimal = decimal+".0";
		}


		// Input must have at least SIGNIFICANT_DIGITS and at most MAXINTDIGITS - 1 = 8 decimal
		// places. Either violation is reported as a DecimalsException.
		if (decimalPlaces < SIGNIFICANT_DIGITS)
			throw new DecimalsException ("Too Few Decimal Places.  Try Again.");

		else if (decimalPlaces > MAXINTDIGITS - 1)
			throw new DecimalsException ("No more than " + (MAXINTDIGITS - 1) + " decimal places allowed.");

		int non_rep_exp = decimalPlaces-SIGNIFICANT_DIGITS;


		// The last SIGNIFICANT_DIGITS characters are taken as the repeating block and the rest as
		// the fixed prefix. A prefix ending in '.' gets a "0" so it still parses. Example: 0.16
		// with one digit gives prefix "0.1" and block "6", so 1/10 + 6/90 = 1/6.
		String nonRepString = decimal.substring(0, decimal.length()-SIGNIFICANT_DIGITS);
		if (!isDigit(nonRepString.charAt(nonRepString.length()-1)))
			nonRepString += "0";


		double nonRepDouble;


		try	{nonRepDouble = new Double (nonRepString).doubleValue();}

		catch (NumberFormatException e) {
			System.out.println ("ERROR:  nonRepString = " + nonRepString);
			// A prefix that will not parse is printed and answered with 0/1 instead of an
			// exception.
			return new LongFraction (0, 1);
		}

		// The fixed prefix becomes an integer over 10^non_rep_exp. Math.round absorbs binary
		// error, so "0.1" with one place gives 1/10.
		LongFraction frac1 = new LongFraction ( Math.round(nonRepDouble*Math.pow(10,non_rep_exp)), Math.round(Math.pow(10,non_rep_exp)) );
		frac1.reduce();


		//STEP 2:  Disregard the non-repeating decimals.
		//STEP 3:  Find first repeating decimal.
		String repString = "abc";//random throw-away for repeating digit
		double repDouble;
		long rep_denom;
		long rep_exp_index;

		LongFraction frac2 = new LongFraction (0, 1);

		// With zero significant digits there is no repeating block, and frac2 stays 0/1.
		if (SIGNIFICANT_DIGITS!=0) {
			try	{
				repString = decimal.substring(decimal.length()-SIGNIFICANT_DIGITS, decimal.length());
				repDouble = new Double (repString).doubleValue();

				rep_denom = 0;

				// Builds SIGNIFICANT_DIGITS nines, e.g. 99 for two digits, as the denominator of
				// the repeating block before shifting past the prefix.
				for (rep_exp_index=0; rep_exp_index<SIGNIFICANT_DIGITS; rep_exp_index++)
					rep_denom=(rep_denom*10)+9;

				rep_denom *= Math.round(Math.pow(10, non_rep_exp));		//rep_denom = (9+90+900...)*Math.pow(10, non_rep_exp);
			}
			catch (NumberFormatException e) {
				System.out.println ("ERROR:  repString = " + repString);
				return new LongFraction (0, 1);
			}


			frac2 = new LongFraction (Math.round(repDouble), rep_denom);
			frac2.reduce();
		}

		//STEP 4:  Return frac1 + frac2 .
		if (frac2.returnNumerator()>0)
		{
			// Only a positive repeating numerator is added, or subtracted for a negative value. A
			// block of zeros leaves frac1 as the answer.
			return value < 0 ? subtractFractions (frac1, frac2) : addFractions (frac1, frac2);
		}
		else {
			return frac1;
		}
	}


	/** Returns the value of a fraction as a double.  Fractions with zero
	    denominators are invalid.
	    @param fraction the passed in fraction in String form
	    @return Double of the FORMATTED fraction
	*/

	public static Double convertFractionToDecimal(String fraction)
	{
		int i, slashPosition=-1;
		// Exactly one '/' is accepted; none, or a second one, gives NaN.
		for (i=0; i<fraction.length(); i++)
		{
			if (fraction.charAt(i)=='/')
			{
				if (slashPosition!=-1)
					return new Double (Double.NaN);

				else
					slashPosition = i;
			}
		}

		if (slashPosition==-1)
			return new Double (Double.NaN);

		String numer = new String (fraction.substring(0, slashPosition));
		String denom = new String (fraction.substring(slashPosition+1, fraction.length()));


		// Both sides must parse as a Double, otherwise the result is NaN.
		try	{
			new Double (numer);
			new Double (denom);
		}
		catch (NumberFormatException e) {
			return new Double (Double.NaN);
		}

		Double num = new Double (numer);
		Double den = new Double (denom);

		// Double division never throws: "1/0" gives Infinity and "0/0" gives NaN.
		return new Double (num.doubleValue() / den.doubleValue());
	}

	/** Adds two Fractions together and presents the result.
	    @param lfirst the first fraction
	    @param lsecond the second fraction
	    @return the sum of the two fractions, reduced to smallest denominator
               will not return a decimal or int, will ALWAYS return type LongFraction
	*/

	public static LongFraction addFractions (LongFraction lfirst, LongFraction lsecond)
    {
        return addFractions (lfirst, lsecond, true);
    }
    /** Adds two Fractions together and presents the result.
     @param a the first fraction
     @param b the second fraction
     @param reduce boolean with reduction if true, not reduced if false
     @return the sum of two fractions
     */

	public static LongFraction addFractions (LongFraction a, LongFraction b, boolean reduce)
	{
		// Works over the least common denominator. For 1/4 + 1/6 that is 12, with multiples 3 and
		// 2 and numerator 3 + 2 = 5.
		long lcm = lcmLong(a.returnDenominator(), b.returnDenominator());
		long aMultiple = lcm / a.returnDenominator();
		long bMultiple = lcm / b.returnDenominator();
		long sumNumerator = (a.returnNumerator() * aMultiple) + (b.returnNumerator() * bMultiple);
		LongFraction sum = new LongFraction(sumNumerator, lcm);

		if (reduce) sum.reduce();

		return sum;
	}

	/** Subtracts two Fractions and Presents the Result.
	    @param lfirst the first fraction
	    @param lsecond the second fraction
	    @return the difference of two fractions
       will not return a decimal or int, will ALWAYS return type LongFraction
	*/

	public static LongFraction subtractFractions (LongFraction lfirst, LongFraction lsecond)
	{
		// Negates the second numerator and reuses addition, so the result comes back reduced.
		return addFractions (lfirst, new LongFraction ( -1 * lsecond.returnNumerator(), lsecond.returnDenominator()));

	}

	/** Multiplies two Fractions together and Returns the result.
	    @param lfirst the first fraction
	    @param lsecond the second fraction
	    @return the product of two fractions, presented in reduced form
       will not return a decimal or int, will ALWAYS return type LongFraction
	*/

	public static LongFraction multiplyFractions (LongFraction lfirst, LongFraction lsecond)
	{
		// Multiplies before reducing, so the raw products must fit in a long.
		LongFraction product = new LongFraction (lfirst.returnNumerator()*lsecond.returnNumerator(), lfirst.returnDenominator()*lsecond.returnDenominator());
		product.reduce();
		return product;
	}


	/** Find the sum of the series using the following formula:
	    Sum = (1 - ratio^n) / (1 - ratio)
	    @param ratio ratio of geometric series
	    @param numOfElements number of elements in the desired sum
	    @return the geometric sum
	*/

	public LongFraction findGeometricSum (int ratio, int numOfElements)
	{
		// Returns (r^n - 1)/(r - 1) over r^n, which is 1/r + ... + 1/r^n; ratio 2 with n = 3 gives
		// 7/8. A ratio of 1 divides by zero.
		long power = (long)Math.pow(ratio, numOfElements);
		return new LongFraction ((power-1)/(ratio-1), power);
		//i.e.:   (ratio^n - 1) / ratio-1 = sum
	}


///	Are needed for problematic and essential round-off cases
	/**
	   Tests if the parameter presented is "almost zero."  Used primarially
	   because of round-off errors that can not be corrected.  The
	   default is epsilon = 0.000001 .
	   @param x the number to test
	   @return true if the number is within epsilon to zero; false otherwise
	*/

	public static boolean isZero(double x)
	{
		return isCloseTo(x, 0.0);
	}


	/**
	   Tests if the first parameter is essentially the same as the second
	   parameter.  The epsilon, or value of tolerance of this function
	   is default as 0.000001.
	   @param x first number
	   @param y second number
	   @return true if two numbers are within epsilon of each other; false otherwise
	*/

	public static boolean isCloseTo(double x,double y)
	{
		return isCloseTo(x, y, 0.000001);
	}


	/**
	   Tests if the first parameter is essentially the same as the second
	   parameter.  The epsilon, or value of tolerance of this function
	   is given as the third parameter.
	   @param x first number
	   @param y second number
	   @param epsilon what counts as close enough
	   @return true if two numbers are within epsilon of each other; false otherwise.
	*/

	public static boolean isCloseTo(double x, double y, double epsilon)
	{
		// The comparison is strict, so a difference exactly equal to epsilon does not count as
		// close.
		if ( Math.abs(x - y) < epsilon) return true;
		else return false;
	}

	/** Performs division of two fractions (lfirst/lsecond)
	    @param lfirst the first fraction
	    @param lsecond the second fraction
	    @return the quotient of two fractions
      will not return a decimal or int, will ALWAYS return type LongFraction
	*/

	public static LongFraction divideFractions (LongFraction lfirst, LongFraction lsecond)
	{
		// Multiplies by the reciprocal of lsecond. A zero numerator in lsecond gives a denominator
		// of 0.
		LongFraction quo = new LongFraction (lfirst.returnNumerator()*lsecond.returnDenominator(), lfirst.returnDenominator()*lsecond.returnNumerator());
		quo.reduce();
		return quo;

	}


	/** Calulates the combinations of n choose r, or N!/(r!(n-r)!) .
	    @param n number that function is acting upon
	    @param r number of combinations
	    @return the number that acts as the argument (integral)
	*/

	public static int combinatoric(int n, int r)
	{
		// Builds C(n, i) from C(n, i - 1) * (n - i + 1) / i, which divides exactly and stays far
		// smaller than the factorials: C(5, 2) = 5 * 4 / 2 = 10. A negative r gives 0.
		long combinations = r < 0 ? 0 : 1;
		for (int i = 1; i <= r; i++) combinations = combinations * (n - i + 1) / i;
		return (int)combinations;
	}


	/** Calculates the factorial (n!) of given int.
	    @param n number to find factorial
	    @return the factorial of the given int (as a long)
	*/

	public static long factorial(int n)
	{
		long product = 1;

		while(n>1)
		{
			product *= n;
			n--;
		}

		return product;
	}


	/** Checks if char is a digit.
	    @param character the character to check
	    @return true if valid digit, false if not
	*/

	public static boolean isDigit (char character)
	{
		if (	character == '0' || character == '1' || character == '2' ||
			character == '3' || character == '4' || character == '5' ||
			character == '6' || character == '7' || character == '8' ||
			character == '9')

			return true;

		else
			return false;
	}


	/** Rounds (to the desired power of ten 10^n) any roundoff errors that occur with doubles.
	    This method will return the well deintended double value when the value is displayed. In
	    added, the methods attempts to keep the smallest decimal representation of the double by
	    repeatedly rounding to an increasing number of decimal places, afterwards checking if the
	    rounding has produced a suitable value.  The first rounded value that does not differ
	    significantly (by a certain power of ten) from the original value is kept.
	    @param value value to round
	    @param power power of ten 10^power used in determining the significance of the roundoff.
	    @return the value with the roundoff error eliminated
	*/

	public static double eliminateRoundoff(double value, int power)
	{
		String str = "" + value;
		String rounded;

		// Values with fewer than 6 characters after the '.' are returned unchanged.
		if (str.length()-str.indexOf('.')-1 < 6) return value;

		double roundedValue=0;
		int i=0;

		// Tries 0, 1, 2, ... places and keeps the first result within 10^power of value. If a
		// rounding cannot be parsed, the last good result is returned, or 0 on the first try.
		do
		{
			try	{rounded = SMath.round(value, i);
			       roundedValue = new Double(rounded).doubleValue();}
			catch (NumberFormatException e) {
				System.out.println ("Cannot round " + value + " to " + i + " places." );
				return roundedValue;
			}
			i++;
		}
		while (Math.abs(value-roundedValue) > Math.pow(10, power));

		return roundedValue;
	}


	/** An overloaded version of the method eliminateRoundoff(double value, int power).
	    The default power 10^-5 is implemented.
	    @param value the value to eliminate roundoff error for
	    @return the value with the roundoff error eliminated
	*/

	public static double eliminateRoundoff(double value)
	{
		// The default tolerance 10^-5 is 0.00001.
		return eliminateRoundoff(value, -5);
	}


}
