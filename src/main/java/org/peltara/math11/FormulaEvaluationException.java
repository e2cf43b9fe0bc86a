/*
 * Declared by Formula.valueAt; a checked exception carrying only its message.
 */
package org.peltara.math11;

public class FormulaEvaluationException extends Exception {

    private static final long serialVersionUID = 1L;

    public FormulaEvaluationException(String message) {
        super(message);
    }
}
