package org.peltara.math11;

/**
 * Checks on a single-variable formula, made by sampling it at evenly spaced points.
 */
public class FormulaUtils {
    /**
     * Determines whether the given function will exhibit any "strange" behavior
     * within the specified range: points where it cannot be evaluated because of
     * division by zero or infinite values, and steep slope reversals (oscillations).
     * It should be noted that the definitions of oscillation, discontinuous and other exception types
     * are somewhat subjective and reflect the style of a normal user.
     * to return true for an exception type would mean that a normal user may find that function confounding.
     *
     * @param formula  The function of a variable to be tested.
     * @param minRange minimum x value
     * @param maxRange maximum x value
     * @return true if a user may find this situation "confounding", and false if not.
     * @throws NumberFormatException for bad minRange or maxRange.
     */
    public static boolean containsSingularities(Formula formula, double minRange, double maxRange)
            throws NumberFormatException {
        return containsSingularities(formula, minRange, maxRange, 200);
    }


    /**
     * Determines whether the given function will exhibit any "strange" behavior
     * within the specified range: points where it cannot be evaluated because of
     * division by zero or infinite values, and steep slope reversals (oscillations).
     * It should be noted that the definitions of oscillation, discontinuous and other exception types
     * are somewhat subjective and reflect the style of a normal user.
     * to return true for an exception type would mean that a normal user may find that function confounding.
     *
     * @param formula  The function of a variable to be tested.
     * @param minRange minimum x value
     * @param maxRange maximum x value
     * @param steps    number of steps in the interval
     * @return true if a user may find this situation "confounding", and false if not.
     * @throws NumberFormatException for bad minRange or maxRange.
     */
    public static boolean containsSingularities(Formula formula, double minRange, double maxRange, int steps)
            throws NumberFormatException {

        // An empty or reversed range is rejected before the step size is computed.
        if (minRange >= maxRange) {
            throw new NumberFormatException("ERROR: org.peltara.math11.FormulaUtils.containsSingularities:  minRange, " +
                    minRange + " must be less than maxRange, " + maxRange);
        }

        // For example, 0 to 10 with 200 steps gives a step of 0.05.
        double stepSize = (maxRange - minRange) / steps;
        double slope = 0;
        double currentVal = 0;

        // Each pass also evaluates at currentX + stepSize, so the final pass reaches maxRange.
        // Accumulated rounding can add one extra pass just below maxRange, whose right-hand point
        // then lies past it.
        for (double currentX = minRange; currentX < maxRange; currentX += stepSize) {
            double lastSlope = slope;
            try {
                // On the first pass lastSlope is 0, so the sign test below cannot fire until the
                // second slope.
                slope = (formula.valueAt(currentX + stepSize) - formula.valueAt(currentX)) / stepSize;
            } catch (FormulaEvaluationException e) {
                String errMsg = e.getMessage();
                // Only these two exact messages count as singularities. Any other evaluation error
                // returns false and ends the scan, so the texts must match what valueAt throws.
                return errMsg.equals("Your function divides by zero at one or more of the points in the domain.") ||
                        errMsg.equals("Your function evaluates to infinity at one or more points in the domain.");
            }
            //check oscillation
            if (Math.abs(slope - lastSlope) > 10) {
                // Oscillation
                if (slope * lastSlope < 0) {
                    // Both a jump of more than 10 and a sign change are required. For example,
                    // slope 6 followed by -5 differs by 11 and reverses, so it returns true.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines whether a function is defined for all values in a given interval,
     * or if there are any discontinuities.
     *
     * @param formula  the function to test
     * @param minRange the minimum value of the domain
     * @param maxRange the maximum value of the domain
     * @return A status string specifying the error, if an error was encountered, or a message saying the
     * function is defined within the domain if no error was found.
     */
    public static String findFunctionIrregularities(Formula formula, double minRange, double maxRange) {
        return findFunctionIrregularities(formula, minRange, maxRange, 200);
    }

    /**
     * Determines whether a function is defined for all values in a given interval,
     * or if there are any discontinuities.
     *
     * @param formula  the function to test
     * @param minRange the minimum value of the domain
     * @param maxRange the maximum value of the domain
     * @param steps    number of steps in the interval
     * @return A status string specifying the error, if an error was encountered, or a message saying the
     * function is defined within the domain if no error was found.
     */
    public static String findFunctionIrregularities(Formula formula, double minRange, double maxRange, int steps) {

        // No range check is made here. If minRange >= maxRange the loop never runs and the
        // "defined" message is returned. With steps 0 the step is infinite, so only minRange is
        // tested.
        double stepSize = (maxRange - minRange) / steps;

        for (double currentX = minRange; currentX < maxRange; currentX += stepSize) {
            try {
                // Samples begin at minRange; maxRange itself is normally not evaluated. Only the
                // first failure's message is returned.
                formula.valueAt(currentX);
            } catch (FormulaEvaluationException e) {
                return e.getMessage();
            }
        }
        return "The function is defined within the given domain.";
    }

}
