package org.peltara.math11;

/**
 * Maths for formulas that wants decimal results.
 */
public class FormulaMath {

    private static final double[] LANCZOS = {0.99999999999980993, 676.5203681218851,
            -1259.1392167224028, 771.32342877765313, -176.61502916214059, 12.507343278686905,
            -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7};

    /**
     * The factorial of x >= 0, as Gamma(x+1): whole numbers by their product, others by the
     * Lanczos approximation.
     */
    public static double fac(double x) {
        if (x == Math.floor(x) && x <= 170) {
            double product = 1;
            for (int i = 2; i <= x; i++) {
                product *= i;
            }
            return product;
        }
        double sum = LANCZOS[0];
        for (int i = 1; i < LANCZOS.length; i++) {
            sum += LANCZOS[i] / (x + i);
        }
        double t = x + 7.5;
        return Math.sqrt(2 * Math.PI) * Math.pow(t, x + 0.5) * Math.exp(-t) * sum;
    }
}
