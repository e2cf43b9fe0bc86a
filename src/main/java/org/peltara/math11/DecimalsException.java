/*
 * A checked exception that carries only its message, nothing more.
 */
package org.peltara.math11;

public class DecimalsException extends Exception {

    private static final long serialVersionUID = 1L;

    public DecimalsException(String message) {
        super(message);
    }
}
