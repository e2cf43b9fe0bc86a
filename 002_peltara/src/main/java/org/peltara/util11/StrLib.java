package org.peltara.util11;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * String helpers shared by the parsers and the data readers.
 */
public class StrLib {

    /**
     * Removes every character of chars from s. A null s gives "".
     */
    public static String stripCharacters(String s, String chars) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) == -1) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    public static boolean isAlpha(char c) {
        return Character.isLetter(c);
    }

    /**
     * The index of the exponent mark 'e' or 'E' in a number's text, or -1.
     */
    public static int getEIndex(String s) {
        int i = s.indexOf('e');
        return i != -1 ? i : s.indexOf('E');
    }

    /**
     * "1e3" gives "1000" and "1.5E-4" gives "0.00015".
     */
    public static String convertToNonSciNotation(String s) {
        return new BigDecimal(s.trim()).toPlainString();
    }

    /**
     * Drops the zeros after the decimal point, and the point itself when nothing follows it:
     * "2.500" gives "2.5" and "2.0" gives "2". A mantissa's exponent is kept.
     */
    public static String chopZeros(String s) {
        int e = getEIndex(s);
        String mantissa = e == -1 ? s : s.substring(0, e);
        if (mantissa.indexOf('.') == -1) {
            return s;
        }
        int end = mantissa.length();
        while (mantissa.charAt(end - 1) == '0') {
            end--;
        }
        if (mantissa.charAt(end - 1) == '.') {
            end--;
        }
        return mantissa.substring(0, end) + (e == -1 ? "" : s.substring(e));
    }

    /**
     * True for "n/d" and "w n/d", each term with an optional '-', and for a whole number or a
     * decimal with one point.
     */
    public static boolean isLegalFraction(String s) {
        return s.matches("(-?\\d+\\s+)?-?\\d+/-?\\d+") || s.matches("-?(\\d+\\.?\\d*|\\.\\d+)");
    }

    /**
     * The power of ten of the last significant decimal digit of v: 0.25 gives -2, and a whole
     * number gives 0.
     */
    public static int getPrecision(double v) {
        return -Math.max(0, BigDecimal.valueOf(v).stripTrailingZeros().scale());
    }

    /**
     * v rounded at the 10^p place, as text.
     */
    public static String round3(double v, int p) {
        return BigDecimal.valueOf(v).setScale(-p, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The lower-cased, space-free text of an equation, as EquationParser.parse reads it.
     */
    public static String formEquation(String s) {
        return stripCharacters(s, " \t\r\n").toLowerCase();
    }
}
