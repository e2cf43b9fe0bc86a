package org.peltara.math11;

/**
 * A malformed expression: the message, the expression and the span of the fault in it. A start
 * and end of -1 mean no place.
 */
public class MEE extends Exception {

    private static final long serialVersionUID = 1L;
    String expression;
    int start, end;

    public MEE(String message, String expression, int start, int end) {
        super(message);
        this.expression = expression;
        this.start = start;
        this.end = end;
    }
}
