package org.peltara.gui11;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A non-modal window showing a message, closed by its OK button or by the window's close box.
 */
public class MsgWindow extends Dialog {

    public MsgWindow(Frame owner, String title, String message) {
        super(owner, title, false);

        add("Center", new Label(message, Label.CENTER));

        Button ok = new Button("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        Panel p = new Panel();
        p.add(ok);
        add("South", p);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                dispose();
            }
        });

        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Walks up the parents of c to the Frame holding it; null if there is none.
     */
    public static Frame getFrame(Container c) {
        Component p = c;
        while (p != null && !(p instanceof Frame)) {
            p = p.getParent();
        }
        return (Frame) p;
    }
}
