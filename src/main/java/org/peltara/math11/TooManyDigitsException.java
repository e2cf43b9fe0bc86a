/*
 * Thrown by TreeConstant.setConstant when a number has over 17 significant digits.
 */
package org.peltara.math11;

public class TooManyDigitsException extends Exception {

    private static final long serialVersionUID = 1L;

    public TooManyDigitsException(String message) {
        super(message);
    }
}
