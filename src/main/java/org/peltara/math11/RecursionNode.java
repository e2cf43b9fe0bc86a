/*
 * Builds a node of an expression tree: type holds one of the integer codes declared here, larg and
 * rarg hold child nodes, and a CONST node parses its numeric string into val and a TreeConstant.
 * For constants it also records the power of ten of the last significant digit, as resolution for
 * plain notation and sciResolution for the scientific-notation mantissa, with origResolution
 * keeping the starting resolution. When fixScientificResolution is false, setVal may lower
 * sciResolution for large values. When it is true, getSciResolution instead corrects sciResolution
 * for exponent growth in the TreeConstant.
 */
package org.peltara.math11;

import org.peltara.util11.StrLib;

public class RecursionNode {
  public static final int ORIGINAL= -61;
    public static final int SCIENTIFIC= -62;
    public static final int NORMAL=-63;

    /**
     * Codes stored in type; the shown code tests only CONST, which selects the constant-parsing
     * branches of the constructors.
     */
    static final int PLUS=0;
    static final int SUB=1;
    static final int MULT=2;
    static final int DIV=3;
    static final int POW=4;
    static final int SQRT=5;
    static final int ABS=6;
    static final int EXP=7;
    static final int SIN=8;
    static final int COS=9;
    static final int TAN=10;
    static final int ASIN=11;
    static final int ACOS=12;
    static final int ATAN=13;
    static final int SINH=14;
    static final int COSH=15;
    static final int TANH=16;
    static final int LN=17;
    static final int LOG=18;
    static final int NEG=19;
    static final int PPO=20;
    static final int STEP=21;
    static final int DELTA=22;
    static final int SIGN=23;
    static final int ROUND=24;
    static final int FLOOR=25;
    static final int CEIL=26;
    static final int SQUARE=27;
    static final int SAW=28;
    static final int DIFF=29;
    static final int INTEG=30;

    static final int PI=50;
    static final int VAR=51;
    static final int CONST=52;
    static final int PAREN=53;



    public static final double CHOP_TOLERANCE_UPPER=.01;
    public static final double CHOP_TOLERANCE_LOWER=1E-100;
    public int type;
    private double val;
    public TreeConstant treeconst;
    public RecursionNode larg, rarg;
    public int resolution;
    public int sciResolution;
    public int origResolution;
    public boolean isexp=false;
    /**
     * Set when sciResolution came from an exponent or a trailing-zero scan; it turns off the
     * adjustment in setVal and turns on the exponent correction in getSciResolution.
     */
    public boolean fixScientificResolution = false;
    public boolean isprivate=false;

    public RecursionNode (int t, String val, boolean isExp) throws NumberFormatException, TooManyDigitsException  {
        this.type=t;

        if (this.type==CONST) {
            this.resolution= getResolution(val);
            this.origResolution=resolution;
            this.sciResolution=resolution;
            this.val = new Double(val).doubleValue();
            try {
                this.treeconst= new TreeConstant (val);

                int eIndex = StrLib.getEIndex(val);

                // With an exponent, sciResolution comes from the mantissa alone, so "1.25E5" gives
                // -2.
                if (eIndex != -1) {
                    this.sciResolution=getResolution(val.substring(0, eIndex));
                    this.fixScientificResolution = true;
                }else if(Math.abs(treeconst.getDouble()) >
                      Math.pow(10,
                               (treeconst.display_sci_not+1)) - 0.9 && val.indexOf('.') == -1) {
                    // For a large integer without a point, sciResolution is minus the count of
                    // mantissa decimals, up to the last nonzero digit. "123000" gives -2. A value
                    // above the threshold has a nonzero digit, so the scan stops.
                    int index = val.length() -1;
                    char digit = val.charAt(index);
                    while (digit == '0') { //find non zero digit
                        --index;
                        digit = val.charAt(index);
                        if (index < 0) digit = '1';
                    }
                    // A leading minus moves the first digit to index 1, so "-123000" stops at
                    // index 3 and gives 1 - 3 = -2, the same as "123000".
                    sciResolution = val.charAt(0) == '-' ? 1 - index : -index;
                    fixScientificResolution = true;
                }
            } catch (TooManyDigitsException tmde) {
                throw tmde;
            } catch (NumberFormatException nfe) {
                throw nfe;
            }
            // small values: count significant digits after leading zeros and the decimal point
            if (-1*resolution > treeconst.display_sci_not && sciResolution == resolution) {
                int count = 0;
                while (count < val.length() && (val.charAt(count) == '0' || val.charAt(count) == '.' )) count++;
                // Runs only when neither branch above changed sciResolution. Leading zeros and the
                // point are skipped, so "0.000123" has count 5 and gives -(8 - 5 - 1) = -2, the
                // decimals of the mantissa 1.23.
                sciResolution = -1*(val.length() - count - 1);
            }
        }

        if (isExp) {
            isexp=true;
        } else {
            isexp=false;
        }
    }

    public RecursionNode  (int t, String val) throws NumberFormatException, TooManyDigitsException {
        this(t, val, false);
    }

    public RecursionNode (int t, int val) {
        this.type=t;
        if (this.type==CONST) {
            try {
                this.treeconst= new TreeConstant(""+val);
            } catch (TooManyDigitsException e) {
                // The exception is only printed, so treeconst stays null and later getConstant
                // calls return null.
                System.out.println ("Need to Report:  Too Many Digits " +e.getMessage());
            }
            this.resolution= -1;
            this.sciResolution = -1;
            this.origResolution= -1;

            this.val = val;
        }
    }

    public RecursionNode (int t) {
        this.type=t;
        // Non-constant nodes get val 0 and no TreeConstant.
        this.val=0.0;
    }

    /**
     * Returns the power of ten of the last significant digit. For "123000" the scan stops at '3'
     * (i = 2) and returns 6 - 2 - 1 = 3. For "12.34" it returns -(5 - 2 - 1) = -2. An empty
     * string, or one made only of zeros, gives 0.
     */
    public static int getResolution(String str) {
        String plain = str;
        int result;
        boolean isSci = StrLib.getEIndex(str) != -1;
        if (isSci && str.indexOf('.') == -1) {
            plain = StrLib.convertToNonSciNotation(str);
        }
        if (plain.length() == 0) {
            result = 0;
        } else  {
            if (plain.indexOf('.') == -1) {
                result =0;
                for (int i= plain.length()-1; i>=0; i--) {
                    if (plain.charAt(i) != '0') return (plain.length()-i-1);
                }
            } else {
                if (isSci) {
                    // A scientific string with a point is measured after conversion to plain
                    // notation, through a recursive call.
                    result = getResolution(StrLib.convertToNonSciNotation(str));
                } else {
                    result = -1*(plain.length()-plain.indexOf('.')-1);
                }
            }
        }
        return result;
    }

    public TreeConstant getConstant() {
        return treeconst;
    }
    public boolean isexp() {
        return isexp;
    }
    public void setVal(double v) {
        this.val = v;
        // Only a non-fixed, non-negative sciResolution shifts. Once v reaches
        // 10^(display_sci_not+1) - 0.9, it drops by display_sci_not+1, and each later large value
        // drops it again while it stays non-negative.
        if (!fixScientificResolution) {
            if (this.sciResolution >= 0) {
                if (v >= Math.pow(10, (getConstant().display_sci_not + 1)) - 0.9) {
                    this.sciResolution -= (getConstant().display_sci_not + 1);
                }
            }
        }
    }
    public double getVal() {
        return val;
    }
    public int getSciResolution() {
        int res = this.sciResolution;
        TreeConstant c = this.getConstant();
        // For a fixed sciResolution, growth of the constant's exponent past its original moves the
        // digit position down: sciResolution -2 with exponent 7 against an original of 5 gives -4.
        // Otherwise the stored value is returned unchanged.
        if (fixScientificResolution) {
            if (c.getExponent() > c.getOriginalExponent())
                res = this.sciResolution - (c.getExponent() - c.getOriginalExponent());
        }

        return res;
    }
}
