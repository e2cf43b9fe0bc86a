package org.peltara.io;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Reads the parameters of an applet without going through getParameter.
 */
public class ResourceRetriever {

    /**
     * The applet's parameter table, read from the parameter file named after its class and lying
     * beside it on the class path: PieChart.properties for PieChart. Returns null when the file is
     * missing or can't be read.
     */
    public static Hashtable getParameters(Applet applet) {
        InputStream in = applet.getClass().getResourceAsStream(
                applet.getClass().getSimpleName() + ".properties");
        if (in == null) {
            return null;
        }
        try {
            Properties p = new Properties();
            p.load(in);
            in.close();
            return p;
        }
        catch (IOException e) {
            return null;
        }
    }
}
