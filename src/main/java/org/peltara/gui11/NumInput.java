package org.peltara.gui11;

import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import org.peltara.math11.Fraction;

/**
 * A text field for a number. type tells which kind of number it holds, POSDOUBLE or FRACTION.
 * Enter moves the focus to the field given to setNext, so fields linked in a ring can be filled
 * in turn.
 */
public class NumInput extends TextField {

    public static final int POSDOUBLE = 0, FRACTION = 1;

    private int type;

    private NumInput next;

    public NumInput(String text, int columns, int type) {
        super(text, columns);
        this.type = type;
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER && next != null) {
                    next.requestFocus();
                }
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNext(NumInput next) {
        this.next = next;
    }

    /**
     * Throws NumberFormatException when the text is not a number.
     */
    public double getDouble() throws NumberFormatException {
        return Double.parseDouble(getText().trim());
    }

    /**
     * Throws NumberFormatException when the text is neither a fraction nor a number.
     */
    public Fraction getFraction() throws NumberFormatException {
        return new Fraction(getText());
    }
}
