package org.peltara.util11;

import java.math.BigDecimal;
import java.math.MathContext;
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
     * The power of ten of the last significant decimal digit of v, read to ten significant digits
     * so that the noise of a subtraction is dropped: 0.25 gives -2, 2.1 - 2 gives -1, and a whole
     * number gives 0.
     */
    public static int getPrecision(double v) {
        return -Math.max(0, BigDecimal.valueOf(v).round(new MathContext(10)).stripTrailingZeros().scale());
    }

    /**
     * v rounded at the 10^p place, as text.
     */
    public static String round3(double v, int p) {
        return BigDecimal.valueOf(v).setScale(-p, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The lower-cased, space-free text of an equation, as EquationParser.parse reads it: each
     * implied product gets its '*', so "2x", "3(x+1)", "xsin(x)", "-1x" and ")(" become "2*x",
     * "3*(x+1)", "x*sin(x)", "-1*x" and ")*(". Function names, "pi", number exponents such as
     * "1e-5", a constant's private mark '#' ("3#x" gives "3#*x"), "*#", "**" and the colons of
     * "integ(f:x0:y0)" are kept as they are. A leading minus before a non-digit ("-x^2") is
     * wrapped with the rest in parentheses.
     */
    public static String formEquation(String s) {
        s = stripCharacters(s, " \t\r\n").toLowerCase();
        // Tokens: a number with its exponent and private mark, a function name or "pi" (longer
        // names first), a run of other letters (one is the variable, more an unknown function
        // name), else one char.
        String names = "asin|acos|atan|sinh|cosh|tanh|sqrt|abs|exp|sin|cos|tan|ln|log|ppo|step"
            + "|delta|sign|round|floor|ceil|square|saw|diff|integ|pi";
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9.]+(e[+-]?[0-9]+)?#?|"
            + names + "|((?!" + names + ")[a-z])+|.").matcher(s);
        StringBuilder out = new StringBuilder();
        // Whether the last token ends an operand, and whether it is a function name.
        boolean operand = false;
        boolean function = false;
        while (m.find()) {
            String token = m.group();
            char c = token.charAt(0);
            if (operand && !function && (Character.isLetterOrDigit(c) || c == '.' || c == '(')) {
                out.append('*');
            }
            out.append(token);
            function = token.length() > 1 && Character.isLetter(c) && !token.equals("pi");
            operand = Character.isLetterOrDigit(c) || c == '.' || c == ')';
        }
        // parse reads a unary minus before a non-digit only past index 0, so such a
        // leading minus is put inside parentheses.
        if (out.length() > 1 && out.charAt(0) == '-' && !Character.isDigit(out.charAt(1))) {
            return "(" + out + ")";
        }
        return out.toString();
    }
}
