package org.peltara.data;

/**
 * One piece of a cubic spline: a + b*u + c*u^2 + d*u^3 for u from 0 to 1.
 */
public class Cubic {

    private double a, b, c, d;

    public Cubic(double a, double b, double c, double d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public double eval(double u) {
        return ((d * u + c) * u + b) * u + a;
    }
}
