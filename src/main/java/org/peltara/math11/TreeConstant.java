package org.peltara.math11;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.peltara.util11.StrLib;

/**
 * A numeric constant of an equation tree and the text it is shown by. A value whose power of ten
 * lies past display_sci_not, either way, is shown in scientific notation.
 */
public class TreeConstant {
    /**
     * A double holds no more significant digits than this.
     */
    private static final int MAX_DIGITS = 17;

    public int display_sci_not = 4;
    private double value;
    private int originalExponent;

    public TreeConstant(String text) throws TooManyDigitsException {
        setConstant(text);
        originalExponent = getExponent();
    }

    /**
     * Takes the text of a number, such as "2.0" or "1.0E7" from Double.toString. The original
     * exponent stays as it was at construction.
     */
    public void setConstant(String text) throws TooManyDigitsException {
        double v = Double.parseDouble(text);
        // Significant digits of the mantissa: from the first nonzero digit to the last one.
        int end = StrLib.getEIndex(text);
        if (end == -1) end = text.length();
        String digits = "";
        for (int i = 0; i < end; i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits += text.charAt(i);
            }
        }
        int first = 0;
        int last = digits.length() - 1;
        while (first <= last && digits.charAt(first) == '0') first++;
        while (last >= first && digits.charAt(last) == '0') last--;
        if (last - first + 1 > MAX_DIGITS) {
            throw new TooManyDigitsException("Too many digits in " + text);
        }
        value = v;
    }

    public double getDouble() {
        return value;
    }

    /**
     * The power of ten of the leading digit: 123000 gives 5, 0.00045 gives -4 and 0 gives 0.
     */
    public int getExponent() {
        if (value == 0) {
            return 0;
        }
        BigDecimal d = new BigDecimal(Double.toString(value));
        return d.precision() - d.scale() - 1;
    }

    public int getOriginalExponent() {
        return originalExponent;
    }

    /**
     * In scientific range the mantissa has exactly sciDecimals decimals: 1.5e8 with 2 gives
     * "1.50e8". Otherwise the value is rounded to decimals places and its trailing zeros are
     * dropped: 2.5 with 3 gives "2.5".
     */
    public String outString(int sciDecimals, int decimals) {
        BigDecimal d = new BigDecimal(Double.toString(value));
        int exponent = getExponent();
        if (Math.abs(exponent) > display_sci_not) {
            BigDecimal mantissa = d.movePointLeft(exponent)
                .setScale(sciDecimals, RoundingMode.HALF_UP);
            // Rounding can carry into a new digit: 9.96 with one decimal becomes 10.0.
            if (mantissa.abs().compareTo(BigDecimal.TEN) >= 0) {
                mantissa = mantissa.movePointLeft(1).setScale(sciDecimals, RoundingMode.HALF_UP);
                exponent++;
            }
            return mantissa.toPlainString() + "e" + exponent;
        }
        return d.setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
