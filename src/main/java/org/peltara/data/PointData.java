/*
 * Pairs a point with an integer type code and turns that code into readable text for messages,
 * using the point kinds defined as constants in DataSetUtils.
 */
package org.peltara.data;

import java.io.Serializable;

import org.peltara.util11.DataSetUtils;

public class PointData implements Serializable {

    private static final long serialVersionUID = -8602441356443935556L;

    /**
     * Expected to hold one of the DataSetUtils codes, but any int is accepted and unknown ones
     * read as "not specified".
     */
    protected int pointType;
    protected Point2D notablePoint;

    public PointData(Point2D point, int type) {
        notablePoint = point;
        pointType = type;
    }

    public Point2D getNotablePoint() {
        return notablePoint;
    }

    public void setNotablePoint(Point2D point) {
        notablePoint = point;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int type) {
        pointType = type;
    }

    @Override
    public String toString() {
        // Reads the coordinates directly, so a null point throws NullPointerException; a local
        // minimum at (1, 2) gives "Found point 1.0, 2.0 as an local minimum.".
        return "Found point " + notablePoint.x + ", " + notablePoint.y + " as an " +
                toReadableType() + ".";
    }

    public String toReadableType() {
        String result = "";
        // The case labels require the DataSetUtils values to be compile-time int constants.
        switch (pointType) {
            case DataSetUtils.LOCAL_MIN:
                result = "local minimum";
                break;
            case DataSetUtils.LOCAL_MAX:
                result = "local maximum";
                break;
            case DataSetUtils.INFLECTION_POINT:
                result = "inflection point";
                break;
            case DataSetUtils.END_POINT:
                result = "end point";
                break;
            default:
                result = "not specified";
                break;
        }
        return result;
    }

}
