/*
 * A serializable point whose public x and y are read and written directly.
 */
package org.peltara.data;

import java.io.Serializable;

public class Point2D implements Serializable {

    private static final long serialVersionUID = 1L;
    public double x, y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
