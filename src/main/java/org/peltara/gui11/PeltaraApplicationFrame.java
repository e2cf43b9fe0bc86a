package org.peltara.gui11;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

/**
 * Runs an applet as an application: the frame shows the applet under the menu bar, and closing
 * the window ends the program. params is the applet's parameter table, which the applet reads
 * itself.
 */
public class PeltaraApplicationFrame extends Frame {

    public PeltaraApplicationFrame(Hashtable params, Applet applet, MenuBar menu) {
        super(applet.getClass().getName());

        add("Center", applet);

        // init may call createImage, which returns null until the applet is displayable.
        addNotify();
        applet.init();
        applet.start();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                System.exit(0);
            }
        });

        // The menu bar is set only once the frame has its size: setting it lays the frame out
        // again, and a layout at size 0 would squeeze the applet's components to nothing.
        pack();
        setMenuBar(menu);
        pack();
        setVisible(true);
    }
}
