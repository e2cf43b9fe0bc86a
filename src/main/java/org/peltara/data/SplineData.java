/*
 * Keeps a set of control points together with the spline points computed from them.
 */
package org.peltara.data;

import java.io.Serializable;

public class SplineData implements Serializable {

    private static final long serialVersionUID = -8205928039051984872L;
    protected Point2D controlPoints[], splinePoints[];

    /**
     * Stores the arrays without copying, so the caller's later changes to them show through both
     * getters.
     */
    public SplineData(Point2D cp[], Point2D sp[]) {
        controlPoints = cp;
        splinePoints = sp;
    }

    /**
     * @return Returns the splinePoints.
     */
    public Point2D[] getSplinePoints() {
        return splinePoints;
    }

    /**
     * @return Returns the controlPoints.
     */
    public Point2D[] getControlPoints() {
        return controlPoints;
    }
}
