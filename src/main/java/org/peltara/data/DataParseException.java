/*
 * Carries a parse failure's message with a start and end character offset that callers can use to
 * highlight the faulty input span.
 */
package org.peltara.data;

public class DataParseException extends Exception {

    private static final long serialVersionUID = 1L;

    private String message;

    private int selStart, selEnd;

    public DataParseException(String inputMessage, int inputSelStart, int inputSelEnd) {
        message = inputMessage;
        selStart = inputSelStart;
        selEnd = inputSelEnd;
    }

    /**
     * Overridden because the superclass is built without a message, so its own version would
     * return null.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public int getSelStart() {
        return selStart;
    }

    public int getSelEnd() {
        return selEnd;
    }

}
