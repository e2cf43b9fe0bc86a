/*
 * Holds a polar coordinate as public radius and angle fields and formats them as rounded text.
 */
package org.peltara.data;

import java.io.Serializable;

import org.peltara.math11.SMath;

public class PolarPoint implements Serializable {

    private static final long serialVersionUID = -5452047865216350147L;
    public double r, theta;

    public PolarPoint() {
        r = 0;
        theta = 0;
    }

    public PolarPoint(double r, double theta) {
        this.r = r;
        this.theta = theta;
    }

    @Override
    public String toString() {
        return this.toString(2, true);
    }

    public String toString(int places) {
        return this.toString(places, true);
    }

    /**
     * Each part is rounded by SMath.round to the given places; the no-argument form uses 2 places
     * with a space after the comma.
     */
    public String toString(int places, boolean showSpace) {
        return SMath.round(r, places) + "," + (showSpace ? " " : "") + SMath.round(theta, places);
    }
}
