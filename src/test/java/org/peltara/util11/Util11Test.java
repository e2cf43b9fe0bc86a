/*
 * Tests helpers in util11. DataFitting builds Bezier and cubic-spline curves and reshapes sampled
 * data around a dragged point. DataSetUtils finds extrema and inflection points in sampled data.
 * ColorMap blends colors between cut-off values, and StrLib and the fraction classes handle number
 * text. CP and cubicSamples are fixtures that no test changes.
 */
package org.peltara.util11;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;
import org.peltara.data.Point2D;
import org.peltara.data.PointData;
import org.peltara.data.SplineData;
import org.peltara.math11.LongFraction;
import org.peltara.math11.RecursionNode;
import org.peltara.math11.SMath;

public class Util11Test {

    /**
     * Four control points with x = 0, 1, 2, 3.
     */
    private static final Point2D[] CP = {
        new Point2D(0, 0), new Point2D(1, 3), new Point2D(2, -1), new Point2D(3, 2)};

    /** 81 samples of x^3-3x on [-2.5, 2.5]: maximum (-1,2), inflection (0,0), minimum (1,-2). */
    private static Point2D[] cubicSamples() {
        Point2D[] p = new Point2D[81];
        for (int i = 0; i < p.length; i++) {
            // The step is 1/16, so index 40 is x = 0, 24 is -1, 56 is 1 and 80 is 2.5.
            double x = -2.5 + i / 16.0;
            p[i] = new Point2D(x, x * x * x - 3 * x);
        }
        return p;
    }

    private static void assertPoint(double x, double y, Point2D p) {
        assertEquals(x, p.x, 1e-9);
        assertEquals(y, p.y, 1e-9);
    }

    @Test
    public void dataFittingCurves() {
        // A Bezier curve passes through its end control points, so the first and last samples are
        // checked.
        Point2D[] bezier = DataFitting.computeBezier(CP, 11);
        assertEquals(11, bezier.length);
        assertPoint(0, 0, bezier[0]);
        assertPoint(3, 2, bezier[10]);

        // Three intervals of 10 make 30 segments and 31 points, so knot i lands at index 10i.
        Point2D[] spline = DataFitting.computeCubicSpline(CP, 30);
        assertEquals(31, spline.length);
        for (int i = 0; i < CP.length; i++) {
            assertPoint(CP[i].x, CP[i].y, spline[10 * i]);
        }

        Point2D drag = new Point2D(0.5, 3);
        // The dragged point is inserted in x order right after (0,0), and the ends come from x^3 -
        // 3x at -2.5 and 2.5, giving -8.125 and 8.125.
        SplineData sd = DataFitting.computeSmoothedDraggedCurve(cubicSamples(), drag, 50,
                DataFitting.BEZIER, null, 0);
        Point2D[] cp = sd.getControlPoints();
        assertEquals(6, cp.length);
        assertPoint(-2.5, -8.125, cp[0]);
        assertPoint(0, 0, cp[2]);
        assertSame(drag, cp[3]);
        assertPoint(2.5, 8.125, cp[5]);
        // 50 is the number of curve points requested.
        assertEquals(50, sd.getSplinePoints().length);
        // a point dragged past the last sample becomes the last control point
        drag = new Point2D(3, 0);
        cp = DataFitting.computeSmoothedDraggedCurve(cubicSamples(), drag, 50,
                DataFitting.BEZIER, null, 0).getControlPoints();
        assertSame(drag, cp[5]);
    }

    @Test
    public void dataSetUtilsFindsExtremaAndInflection() {
        Point2D[] data = cubicSamples();
        // Both end samples are reported with the maximum, inflection and minimum, in x order.
        Point2D[] found = DataSetUtils.findAllMinMaxInflectionPoints(data);
        double[][] want = {{-2.5, -8.125}, {-1, 2}, {0, 0}, {1, -2}, {2.5, 8.125}};
        assertEquals(want.length, found.length);
        for (int i = 0; i < want.length; i++) {
            assertPoint(want[i][0], want[i][1], found[i]);
        }

        // Searching right from index 0 with ANY stops at the first notable point, the maximum.
        PointData right = DataSetUtils.findNextInflectionOrLocalMinMax(data, 0,
                DataSetUtils.SEARCH_RIGHT, DataSetUtils.ANY);
        assertEquals(DataSetUtils.LOCAL_MAX, right.getPointType());
        assertPoint(-1, 2, right.getNotablePoint());
        // Searching left from the last index reaches the minimum first.
        PointData left = DataSetUtils.findNextInflectionOrLocalMinMax(data, 80,
                DataSetUtils.SEARCH_LEFT, DataSetUtils.ANY);
        assertEquals(DataSetUtils.LOCAL_MIN, left.getPointType());
        assertPoint(1, -2, left.getNotablePoint());
        // Filtering by type skips the maximum.
        PointData infl = DataSetUtils.findNextInflectionOrLocalMinMax(data, 0,
                DataSetUtils.SEARCH_RIGHT, DataSetUtils.INFLECTION_POINT);
        assertEquals(DataSetUtils.INFLECTION_POINT, infl.getPointType());
        assertPoint(0, 0, infl.getNotablePoint());

        // extrema right after the first point and next to each other, the last one two points
        // before the end
        Point2D[] zigzag = new Point2D[5];
        for (int i = 0; i < zigzag.length; i++) {
            // y alternates 0, 1, 0, 1, 0.
            zigzag[i] = new Point2D(i, i % 2);
        }
        found = DataSetUtils.findAllMinMaxInflectionPoints(zigzag);
        assertEquals(5, found.length);
        for (int i = 0; i < found.length; i++) {
            // The same Point2D instances come back, not copies.
            assertSame(zigzag[i], found[i]);
        }
    }

    @Test
    public void colorMapBlendsCustomCutOffs() {
        ColorMap map = new ColorMap(5);
        // Three cut-offs with their hex colors, and five samples spread over 10 to 40.
        map.setColors(3, new double[] {10, 20, 40}, new String[] {"000000", "FF0000", "0000FF"});
        assertEquals(Color.BLACK, map.getColor(10));
        assertEquals(Color.BLUE, map.getColor(40));
        // A value above the last cut-off takes its color.
        assertEquals(Color.BLUE, map.getColor(99));
        // sample 3 of 5 is at 32.5, 5/8 of the way from red to blue
        assertEquals(new Color(96, 0, 159), map.getColor(33));
    }

    @Test
    public void colorMapOfFewColorsEndsOnTheLastColor() {
        Color last = new Color(0.4f, 0.4f, 1.f);
        for (int n = 2; n <= 4; n++) {
            ColorMap map = new ColorMap(n);
            assertEquals(Color.BLACK, map.getColor(0));
            // For two to four colors, the map ends on the same light blue at 1.
            assertEquals(last, map.getColor(1));
        }
        // sample 1 of 3 sits at 0.5, half way from pink to white
        assertEquals(new Color(255, 230, 230), new ColorMap(3).getColor(0.5));
    }

    @Test
    public void strLibNumberText() throws Exception {
        // the exponent mark sets the decimal places: 1.5E-4 has five
        assertEquals("3/20000", SMath.convert_to_fraction(0.00015, 0).toString());
        // Resolution is the exponent minus the decimal places: 3 - 0 = 3 and -4 - 1 = -5.
        assertEquals(3, RecursionNode.getResolution("1e3"));
        assertEquals(-5, RecursionNode.getResolution("1.5e-4"));
        // Trailing zeros after the point go, then a bare point; whole numbers keep their zeros.
        assertEquals("2.5", StrLib.chopZeros("2.500"));
        assertEquals("2", StrLib.chopZeros("2.0"));
        assertEquals("100", StrLib.chopZeros("100"));
        // FormulaEvaluator freezes a variable of value v as round3(v, getPrecision(v - round(v)))
        assertEquals(-2, StrLib.getPrecision(0.25));
        // 0.25 has two decimals, hence -2, and zero gives 0.
        assertEquals(0, StrLib.getPrecision(0));
        // 2.1 - 2 is not exactly 0.1 in binary, yet round3 with its precision still prints 2.1.
        assertEquals("2.1", StrLib.round3(2.1, StrLib.getPrecision(2.1 - 2)));
        assertEquals("2.35", StrLib.round3(2.346, -2));
    }

    @Test
    public void fractionTextIsReadByLongFraction() {
        // Trailing zeros in decimal text are accepted.
        assertEquals(3.5, new LongFraction("3.500").returnDecimal(), 0);
        // Two slashes, two points, a letter and a missing denominator are each rejected.
        for (String bad : new String[] {"1/2/3", "1.2.3", "x", "1/"}) {
            try {
                new LongFraction(bad);
                fail(bad);
            } catch (NumberFormatException e) {
            }
        }
    }
}
