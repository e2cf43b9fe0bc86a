package org.peltara.math11;

public class FormulaParseException extends Exception {

    private static final long serialVersionUID = 1L;
    /** The formula and the inclusive span of the fault in it. */
    String formula;
    int start, end;

    public FormulaParseException(String message, String formula, int start, int end) {
        super(message);
        this.formula = formula;
        this.start = start;
        this.end = end;
    }
}
