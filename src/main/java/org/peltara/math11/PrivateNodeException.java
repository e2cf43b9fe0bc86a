package org.peltara.math11;

/**
 * A constant marked private with '#' was asked for as a parameter.
 */
public class PrivateNodeException extends MEE {

    private static final long serialVersionUID = 1L;

    public PrivateNodeException(String message, String expression, int start, int end) {
        super(message, expression, start, end);
    }
}
