package org.peltara.gui11;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;

/**
 * One line of text in a fixed w by h box. align 0, 1 and 2 put the text at the left, centre or
 * right; the text is centred vertically. A blank one serves as a spacer of exactly that size.
 */
public class TextCanvas extends Canvas {

    private String text;
    private int w, h, align;

    public TextCanvas(String text, int w, int h, int align) {
        this.text = text;
        this.w = w;
        this.h = h;
        this.align = align;
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public Dimension getPreferredSize() {
        return new Dimension(w, h);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int x = 0;
        if (align == Label.CENTER) {
            x = (getSize().width - fm.stringWidth(text)) / 2;
        }
        else if (align == Label.RIGHT) {
            x = getSize().width - fm.stringWidth(text);
        }
        g.drawString(text, x, (getSize().height + fm.getAscent() - fm.getDescent()) / 2);
    }
}
