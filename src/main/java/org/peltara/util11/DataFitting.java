package org.peltara.util11;

import java.util.Vector;

import org.peltara.data.Cubic;
import org.peltara.data.Point2D;
import org.peltara.data.SplineData;
import org.peltara.math11.SMath;

/**
 * This class fits a curve over a set of data points.
 * These methods accept a Point2D[], which is a data set.
 * <p>
 * The fit method used is based on an x-ordering of the data,
 * in other words, the data to be fitted is defined for each
 * x value once or less.
 */

 /*
 This whole class assumes data are x-ordered.
 */
public class DataFitting {


   /**
    * The fitType check relies on BEZIER and CUBIC_SPLINE being the lowest and highest codes.
    */
   public static final int BEZIER=0;
   public static final int CUBIC_SPLINE=1;

   /**
   Computes a smoothed curve through control points taken from an unfitted curve.
   <p>
   If <code>controlPoints</code> is non-null it is used as the control points and
   <code>numControlPoints</code> is ignored.  Otherwise, for BEZIER the local
   min/max and inflection points of the unfitted curve are used as control points
   (with the dragged point inserted by x value), and for CUBIC_SPLINE
   evenly spaced points on the unfitted curve are chosen.
   <br>
   <code>draggedPoint</code> is the point to be dragged.  It is optional and can be null.
   <br>
   <code>numPoints</code> argument tells us to return a curve with this number of computed points.
   <br>
   <code>fitType</code> can be BEZIER or CUBIC_SPLINE and is required, or the method will return null.
   <br>
   <code>controlPoints</code> is an optional array of control points, sorted by increasing x value.
   <br>
   <code>numControlPoints</code> is the number of evenly spaced control points to pick
   for CUBIC_SPLINE; an even number is raised by one.
   */
   public static SplineData computeSmoothedDraggedCurve(Point2D[] unfittedCurve, Point2D draggedPoint,
   int numPoints, int fitType, Point2D[] controlPoints, int numControlPoints)
   {
      //check general validity before bothering
      if (fitType<BEZIER || fitType>CUBIC_SPLINE) {
         System.out.println(
            "ERROR:  DataFitting.computeSmoothDraggedCurve usage error.  fitType argument must be DataFitting.BEZIER or DataFitting.CUBIC_SPLINE.");
         return null;
      }
      Point2D[] outputCurve=new Point2D[0];
      Point2D[] cp=null;
      if (controlPoints==null) {
         // An odd count gives a single centre control point. Example: 4 becomes 5.
         int nump=(numControlPoints%2==0) ? numControlPoints+1 : numControlPoints;
         cp=new Point2D[nump];
         if (fitType != BEZIER) {
            //Spline case
            int dx=unfittedCurve.length/numControlPoints;
            // Fills from both ends toward the middle, so the chosen points mirror each other.
            for (int i=0; i<cp.length/2; i++) {
               cp[i]=unfittedCurve[i*dx];
               //use upside down indices for other point
               cp[cp.length-1-i]=unfittedCurve[unfittedCurve.length-1-i*dx];
            }
            //fill in center point
            cp[cp.length/2]=
                unfittedCurve[(unfittedCurve.length)/2];
         } else {
            //BEZIER
            Point2D[] points=DataSetUtils.findAllMinMaxInflectionPoints(unfittedCurve);
            //cp.length always one more than # of inflections bcz of dragging
            cp=new Point2D[points.length+1];
            //now put in dragged point into control point curve:
            boolean filledInDraggedPoint=false;
            // cp is one slot longer than points. Every point at or right of the dragged x moves
            // one slot to the right, and the first such slot takes the dragged point.
            for (int i=0; i<points.length; i++) {
               //points left of the dragged point are copied unchanged
               if (draggedPoint==null || points[i].x<draggedPoint.x) {
                  cp[i]=points[i];
                  continue;
               }
               //insert the dragged point exactly once
               else if (!filledInDraggedPoint){
                  cp[i]=draggedPoint;
                  filledInDraggedPoint=true;
               }else {
                  try {
                     // After the insertion, slot i holds the previous found point, which keeps x
                     // order.
                     cp[i]=points[i-1];
                  }catch (ArrayIndexOutOfBoundsException ex) {
                     System.out.println("WARNING: DataFitting.computeSmoothedDragged curve: Could not fill control point after insertion.");
                     System.out.println("i = " + i);
                     System.out.println("DraggedPoint: " + draggedPoint.x + ", " + draggedPoint.y);
                     ex.printStackTrace();
                     return null;
                  }
               }
            }
            // The last slot takes the final found point, which the shift pushed past the loop, or
            // the dragged point if it lies right of every found point.
            // With a null draggedPoint nothing shifts, so this point appears twice.
            cp[cp.length-1]=(draggedPoint!=null && !filledInDraggedPoint) ? draggedPoint : points[points.length-1];
         }
      }
      //the user provided control points are not altered
      else {
         // The caller's array is used and returned as is.
         cp=controlPoints;
      }
      Point2D[] curve=new Point2D[0];
      switch (fitType) {
         case BEZIER :
            curve=computeBezier(cp, numPoints);
            break;
         case CUBIC_SPLINE :
            curve=computeCubicSpline(cp, numPoints);
            break;
         default:
            System.out.println("DataFitting.computeSmoothedDraggedCurve invalid fit type: "+fitType);
            System.out.println("Valid fit types: DataFitting.BEZIER and DataFitting.CUBIC_SPLINE");
            return null;
      }
      // Returns the control points actually used together with the computed curve.
      return new SplineData(cp, curve);
   }//end smoothedDraggedCurve()


   /**
   Given a Point2D[] "controlPoints" array which are the
   initial ctrl points of the equation, this method returns
   a set of points on that Bezier curve (according to ctrl pts)
   with the specified number of "numPoints".
   */
   public static Point2D[] computeBezier(Point2D[] controlPoints, int numPoints)
   throws IllegalArgumentException
    {
      if (controlPoints.length<2 || numPoints<2)
        throw new IllegalArgumentException(
          "At least two control points must be provided to compute a Bezier and at least 2 data points must be returned.");
      // A Bezier curve with k control points has degree k-1.
      int DEGREE=controlPoints.length-1;
      Point2D[] BezierCurve=new Point2D[numPoints];
      //u is the parametric variable
      double u=0.0;
      // The step makes u reach 1 at the last sample. Example: numPoints=5 gives u = 0, .25, .5,
      // .75, 1.
      double dt=1.0/(numPoints-1);
      double px, py;
      for (int i=0; i<BezierCurve.length; i++) {
         px=0.0;
         py=0.0;
         for (int j=0; j<controlPoints.length; j++) {
            // Each control point is weighted by combinatoric(DEGREE,j)(1-u)^(DEGREE-j)u^j, and the
            // same weight is used for x and y.
            px+=SMath.combinatoric(DEGREE, j)*Math.pow(1-u, DEGREE-j)*Math.pow(u, j)*controlPoints[j].x;
            py+=SMath.combinatoric(DEGREE, j)*Math.pow(1-u, DEGREE-j)*Math.pow(u, j)*controlPoints[j].y;
         }
         BezierCurve[i]=new Point2D(px, py);
         u+=dt;
      }
      return BezierCurve;
   }

   /**
   This is an interpolating cubic spline.  This curve passes through all
   the control points.
   */
   public static Point2D[] computeCubicSpline(Point2D[] controlPoints, int numPoints) {
      // x and y are splined separately against point index, so the curve may double back in x.
      Cubic[] xCurve=calcNaturalCubic(DataSetUtils.toOneDimension(controlPoints, DataSetUtils.X));
      Cubic[] yCurve=calcNaturalCubic(DataSetUtils.toOneDimension(controlPoints, DataSetUtils.Y));
      //calc from input points since xCurve.length is # control points - 1
      int numberDataEachCubic=numPoints/(controlPoints.length-1);
      Vector cubicSpline=new Vector();
      //add first point
      cubicSpline.addElement(new Point2D(xCurve[0].eval(0.0), yCurve[0].eval(0.0)));
      double frac;
      for (int i=0; i<xCurve.length; i++) {
         for (int j=1; j<=numberDataEachCubic; j++) {
            frac=(double)j/numberDataEachCubic;
            cubicSpline.addElement(new Point2D(xCurve[i].eval(frac), yCurve[i].eval(frac)));
         }
      }
      Point2D[] finalCurve=new Point2D[cubicSpline.size()];
      for (int i=0; i<finalCurve.length; i++) {
         finalCurve[i]=(Point2D)cubicSpline.elementAt(i);
      }
      return finalCurve;
   }

  /**
  Calculates a cubic spline fit on a 1D input array.
  Returns an array, which is one element smaller than the input array.
  */
  public static Cubic[] calcNaturalCubic(double[] fx) {
    // n is the number of segments. At least two values are needed, or the gamma indexing goes
    // below zero.
    int n=fx.length-1;
    double[] gamma=new double[n+1];
    double[] delta=new double[n+1];
    double[] D=new double[n+1];
    int i;
    /* We solve the equation [2 1       ] [D[0]]   [3(fx[1]-fx[0])  ]
    |1 4 1     | |D[1]|   |3(fx[2]-fx[0])  |
    |  1 4 1   | | .  | = |      .         |
    |    ..... | | .  |   |      .         |
    |     1 4 1| | .  |   |3(fx[n]-fx[n-2])|
           [       1 2] [D[n]]   [3(fx[n]-fx[n-1])]
    by forward elimination and back substitution
    */
    gamma[0]=1.0/2.0;
    // Forward elimination: gamma[i] is the reciprocal of the reduced diagonal. The inner rows have
    // diagonal 4, and the end rows have 2.
    for (i = 1; i < n; i++)
      gamma[i]=1/(4-gamma[i-1]);
    gamma[n]=1/(2-gamma[n-1]);
    delta[0]=3*(fx[1]-fx[0])*gamma[0];
    for (i = 1; i < n; i++)
      delta[i]=(3*(fx[i+1]-fx[i-1])-delta[i-1])*gamma[i];
    delta[n]=(3*(fx[n]-fx[n-1])-delta[n-1])*gamma[n];
    // Back substitution runs from the last unknown. D[i] is the slope at knot i.
    D[n]=delta[n];
    for (i = n-1; i >= 0; i--)
      D[i]=delta[i]-gamma[i]*D[i+1];
    Cubic[] curve=new Cubic[n];
    double a, b, c, d;
    // These coefficients make a+bt+ct²+dt³ on t in [0,1] pass through fx[i] and fx[i+1] with
    // slopes D[i] and D[i+1].
    for (i = 0; i < n; i++) {
      a=fx[i];
      b=D[i];
      c=3*(fx[i+1]-fx[i])-2*D[i]-D[i+1];
      d=2*(fx[i]-fx[i+1])+D[i]+D[i+1];
      curve[i]=new Cubic(a, b, c, d);
    }
    return curve;
  } //end calcNaturalCubic

}
