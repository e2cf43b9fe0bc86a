package org.peltara.gui11;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menus for applets run as applications.
 */
public class MenuCreator {

    private static final String EXIT = "Exit";

    /**
     * A menu bar holding only File &gt; Exit, which sends its events to l. l passes them to
     * processExitEvent.
     */
    public static MenuBar createOnlyExitMenu(ActionListener l) {
        MenuItem exit = new MenuItem(EXIT);
        exit.addActionListener(l);

        Menu file = new Menu("File");
        file.add(exit);

        MenuBar mb = new MenuBar();
        mb.add(file);
        return mb;
    }

    /**
     * Ends the program if ae comes from the Exit item. Returns false for every other event,
     * including those with a null command.
     */
    public static boolean processExitEvent(ActionEvent ae) {
        if (EXIT.equals(ae.getActionCommand())) {
            System.exit(0);
            return true;
        }
        return false;
    }
}
