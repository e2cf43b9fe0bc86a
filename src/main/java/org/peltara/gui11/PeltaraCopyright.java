package org.peltara.gui11;

import java.applet.Applet;
import java.awt.Label;

/**
 * The copyright line at the foot of an applet, naming the applet.
 */
public class PeltaraCopyright extends Label {

    public PeltaraCopyright(Applet applet) {
        super(applet.getClass().getName() + "  -  Copyright (c) Peltara", Label.CENTER);
    }
}
