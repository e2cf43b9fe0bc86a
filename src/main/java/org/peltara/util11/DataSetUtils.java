package org.peltara.util11;

import java.util.Vector;

import org.peltara.data.Point2D;
import org.peltara.data.PointData;

/**
 * This class is useful for finding local or inflection points of a
 * data set and manipulating data sets.
 */

public class DataSetUtils {

  public static final int SEARCH_LEFT=0;
  public static final int SEARCH_RIGHT=1;

  public static final int LOCAL_MIN=0;
  public static final int LOCAL_MAX=1;
  public static final int INFLECTION_POINT=2;
  public static final int END_POINT=3;
  public static final int ANY=4;

  public static final int X=0;
  public static final int Y=1;


  /**
  <code>searchDirection</code> is either <code>SEARCH_LEFT</code>, <code>SEARCH_RIGHT</code>
  <br>
  Uses look ahead techniques on the data set.
  Accepts a Point2D[] dataSet to search, a startingIndex in that data set
  at which to start searching, a <code>searchDirection</code> of <code>SEARCH_LEFT</code>
  or <code>SEARCH_RIGHT</code>, and a searchPointType
  of <code>LOCAL_MIN</code>, <code>LOCAL_MAX</code>, <code>INFLECTION_POINT</code>
  or <code>ANY</code>.
  <br>
  This algorithm makes the assumption that the slopes between each point in the data set
  have some range of values which are locally treated as small, medium and large.
  <br>
  This algorithm <b>does not</b> guarrantee there will be no slight error in the intended
  location of the point returned, because of the comparative size assumption noted above.
  */
  public static PointData findNextInflectionOrLocalMinMax(Point2D[] dataSet, int startingIndex, int searchDirection, int searchPointType)
  throws IllegalArgumentException {
     if (searchDirection!=SEARCH_LEFT && searchDirection!=SEARCH_RIGHT) {
      throw new IllegalArgumentException(
      "DataSetUtils.findNextInflectionOrLocalMinMax() improper usage."
      +"  Direction must be DataSetUtils.SEARCH_LEFT or DataSetUtils.SEARCH_RIGHT");
     }
     if (searchPointType!=LOCAL_MIN && searchPointType!=LOCAL_MAX
      && searchPointType!=INFLECTION_POINT && searchPointType!=ANY) {
      throw new IllegalArgumentException(
      "DataSetUtils.findNextInflectionOrLocalMinMax() improper usage."
      +"  pointType must be DataSetUtils.LOCAL_MIN, DataSetUtils.LOCAL_MAX, DataSetUtils.INFLECTION_POINT, or DataSetUtils.ANY.");
     }
     // Rejects indices outside the data set before any subset is built.
     if (startingIndex<0 || startingIndex>=dataSet.length) {
      throw new IllegalArgumentException(
          "DataSetUtils.findNextInflectionOrLocalMinMax() improper usage.  Your starting index must be an index of the data set."
          +"  startingIndex = "+startingIndex+", dataSetLength = "+dataSet.length);
     }

     //deal with potential endpoint cases immediately
     Point2D[] subset=new Point2D[0];
     if (searchDirection==SEARCH_LEFT) {
        // At index 0 or 1 there is at most one point to the left, which is too few to search.
        if (startingIndex<=1) {
        //if point to be searched is at end of left edge
        //of the set, endpoint should be returned
          return new PointData(dataSet[0], END_POINT);
        }
        // The left subset is every point up to startingIndex. The starting point is only a window
        // end, so the point just before it can be a centre.
        subset=new Point2D[startingIndex+1];
        for (int i=0; i<subset.length; i++) {
          subset[i]=dataSet[i];
        }
     }
     if (searchDirection==SEARCH_RIGHT) {
        // The same endpoint rule applies on the right: at most one point remains after
        // startingIndex.
        if (startingIndex>=dataSet.length-2) {
        //if point to be searched is at end of right edge
        //of the set, endpoint should be returned
          return new PointData(dataSet[dataSet.length-1], END_POINT);
        }
        // startingIndex and the points after it. Example: length 10 and start 3 give indices 3..9,
        // which is 7 points.
        subset=new Point2D[dataSet.length-startingIndex];
        for (int i=0; i<subset.length; i++) {
          //the current point is only the first window end, never a centre
          subset[i]=dataSet[i+startingIndex];
        }
     }
     return search(subset, searchDirection, searchPointType);
  }


  /**
  helper method to do the actual searching
  */
  protected static PointData search(Point2D[] subset, int searchDirection, int searchPointType) {
    //const values
    final int DIRECTION=searchDirection;
    final int PT_TO_SEARCH=searchPointType;
    //variables
    int current=(DIRECTION==SEARCH_RIGHT) ? 0 : subset.length-1;   //the movable search pointer
    int center=(DIRECTION==SEARCH_RIGHT) ? 1 : subset.length-2;    //movable pointer between current and test point
    int testPoint=(DIRECTION==SEARCH_RIGHT) ? 2 : subset.length-3;  //look ahead movable final pointer
    //if lookahead test point is past the end of set, return end of set pt
    if (DIRECTION==SEARCH_LEFT && testPoint<0) {
      return new PointData(subset[0], END_POINT);
    } else if (DIRECTION==SEARCH_RIGHT && testPoint>subset.length-1){
      return new PointData(subset[subset.length-1], END_POINT);
    }
    //begin the loop
    while(testPoint>=0 && testPoint<=subset.length-1) {
      //checkMinMax declared: checkMinMax(Point2D left, Point2D center, Point2D right)
      int L2RCheck=  (DIRECTION==SEARCH_RIGHT) ?
            checkMinMax(subset[current], subset[center], subset[testPoint])
            : checkMinMax(subset[testPoint], subset[center], subset[current]);
      // checkMinMax always gets its points in left-to-right order, so MIN and MAX keep their
      // meaning when searching left.
      if (L2RCheck==LOCAL_MIN && (PT_TO_SEARCH==LOCAL_MIN || PT_TO_SEARCH==ANY)) {
        return new PointData(subset[center], LOCAL_MIN);
      } else if (L2RCheck==LOCAL_MAX && (PT_TO_SEARCH==LOCAL_MAX || PT_TO_SEARCH==ANY)) {
        return new PointData(subset[center], LOCAL_MAX);
      }
      //this value of inflectionCheck can only be INFLECTION_POINT or -1
      int inflectionCheck=-1;
      //if inflection point is desired, check for one within these 5 pts
      if (PT_TO_SEARCH==INFLECTION_POINT || PT_TO_SEARCH==ANY) {
        // The inflection test needs one extra point beyond each end of the window. At the first
        // window position none exists, so no inflection is tested there.
        if (DIRECTION==SEARCH_RIGHT && testPoint+1<subset.length && current-1 >= 0) {
          inflectionCheck=checkInflectionPoint(
             subset[current-1], subset[current], subset[center], subset[testPoint], subset[testPoint+1]);
        }
        if (DIRECTION==SEARCH_LEFT && testPoint-1 >= 0 && current+1 < subset.length) {
          inflectionCheck=checkInflectionPoint(
             subset[testPoint-1], subset[testPoint], subset[center], subset[current], subset[current+1]);
        }
      }

      if (inflectionCheck==INFLECTION_POINT && (PT_TO_SEARCH==INFLECTION_POINT || PT_TO_SEARCH==ANY)) {
        return new PointData(subset[center], INFLECTION_POINT);
      }//end if inflection
      // All three pointers advance together, one step per pass.
      current = current+( (DIRECTION==SEARCH_RIGHT) ? +1 : -1 );
      center = center+( (DIRECTION==SEARCH_RIGHT) ? +1 : -1 );
      testPoint = testPoint+( (DIRECTION==SEARCH_RIGHT) ? +1 : -1 );
    }//end while
    //nothing found: return the end point in the search direction
    return (DIRECTION==SEARCH_RIGHT ?
      new PointData(subset[subset.length-1], END_POINT)
      : new PointData(subset[0], END_POINT));
  }//end search method


//WARNING: these protected methods here are somewhat hard coded and only
//make for certain check points
  /**
  @param before Point2D immediately left of center
  @param center point to be checked to determine min max type
  @param after Point2D immediately right of center
  @return DataSetUtils.LOCAL_MIN or DataSetUtils.LOCAL_MAX or -1
  */
  protected static int checkMinMax(Point2D before, Point2D center, Point2D after) {
      // A slope product of zero or less means the sign changes or one side is flat, and both count
      // as an extremum. Two flat slopes give LOCAL_MAX. A NaN slope gives -1.
      double slopeBefore=calcSlope(before, center);
      double slopeAfter=calcSlope(center, after);
      if (slopeBefore*slopeAfter<=0) {
        return (slopeAfter > slopeBefore) ? LOCAL_MIN : LOCAL_MAX;
      } else {
        return -1;
      }
  }

  /**
  Argument order assumes left to right.
  <br>
  If search is from right to left these points must be sent to this method in reverse order!
  <br>
  @return DataSetUtils.INFLECTION_POINT or -1
  */
  protected static int checkInflectionPoint(Point2D before2, Point2D before, Point2D center, Point2D after, Point2D after2) {
    //examine mountain shape bw 5pts, all slopes negative (since we are going l2r)
    boolean isTwoMounatainsNeg=(calcSlope(before2, before) < 0) && (calcSlope(before, center) < 0)
    && (calcSlope(center, after) < 0) && (calcSlope(after, after2) < 0);
    //examine bowl shape bw 5pts, all slopes are positive
    boolean isBasinPositive=(calcSlope(before2, before) > 0) && (calcSlope(before, center) > 0)
    && (calcSlope(center, after) > 0) && (calcSlope(after, after2) > 0);

    //slopes must all share one sign
    if (!(isTwoMounatainsNeg || isBasinPositive)) return -1;

    //flat area check
    //worrisome if before or after slopes are zero, but at this point
    //this is a concern for user of this method
    double p1=calcSlope(before2, before);
    double p2=calcSlope(before, center);
    double p3=calcSlope(center, after);
    double p4=calcSlope(after, after2);
    //flattening middle or flattening ends
    if ( (Math.abs(p2) < Math.abs(p1)) && (Math.abs(p4) > Math.abs(p3)) ) {
      return INFLECTION_POINT;
    }
    if ( (Math.abs(p2) > Math.abs(p1)) && (Math.abs(p4) < Math.abs(p3)) ) {
      return INFLECTION_POINT;
    }
    //this is not a definite inflection pt, but could be
    return -1;
  }

  /**
  Find all local min/max and inflection points in an input Point2D[],
  together with its first and last points.
  <br>
  @param datapoints Point2D[] data set to test
  @return Point2D[] of points found, in data set order
  */
  public static Point2D[] findAllMinMaxInflectionPoints(Point2D[] datapoints) {
    // The result starts with the first point. At most one more point is found per pass.
    Vector points=new Vector();
    //add the first point
    points.addElement(datapoints[0]);
    PointData current;
    Point2D pt;
    int startIndex = 0;
    while (startIndex<datapoints.length-1) {
      //inside search, the current point is never a window centre, so it is not found again
       current=findNextInflectionOrLocalMinMax(datapoints, startIndex, SEARCH_RIGHT, ANY);
       points.addElement(current.getNotablePoint());
      //find the index of the found point and continue searching from there
      int previousIdx=startIndex;
      Point2D foundPoint=current.getNotablePoint();
      // Finds the index of the point just found, using a tolerance, so the next search starts from
      // it.
      for (int i=startIndex; i<datapoints.length; i++) {
          pt=datapoints[i];
          // check x distance within a bound of .0001 in order to avoid numerical approximation errors
          if(Math.abs(pt.x-foundPoint.x) < 0.0001 && Math.abs(pt.y-foundPoint.y) < 0.0001){
              startIndex = i;
              break;
          }
      }
      // If the index did not move, searching again would return the same point forever.
      if(startIndex==previousIdx)
      {
         break;
      }
    }//end while
    //the last data point should also be added to the vector
    Point2D endPt=(Point2D)points.lastElement();
    Point2D finalPt=datapoints[datapoints.length-1];
    if (Math.abs(finalPt.x-endPt.x)>.000001 || Math.abs(finalPt.y-endPt.y)>.000001) {
      points.addElement(new Point2D(finalPt.x, finalPt.y));
    }
    Point2D[] finalDataSet=new Point2D[points.size()];
    for (int i=0; i<finalDataSet.length; i++) {
      finalDataSet[i]=(Point2D)points.elementAt(i);
    }
    return finalDataSet;
  }


  /**
  Takes an array of points and returns a 1 dimension,
  <code>double[]</code> of just X or Y values, depending on the user's request.  If the
  X were requested for a 100 point array, an array of length 100 containing just the x
  values at each index will be returned.  If Y is requested, a 1D array of
  length 100 will be returned, but containing only the Y values at each index.
  @param array an array of (x,y) points
  @param xORy <code>X</code> or <code>Y</code>
  @return 1D array of just X or Y.
  */
  public static double[] toOneDimension(Point2D[] array, int xORy) {
      // Returns null for any selector other than X or Y.
      if (xORy!=X && xORy!=Y) {
        System.out.println(
        "DataSetUtils.toOneDimension Error.  Improper usage.  "
        +"First argument is a Point2D[] to extract.  Second argument is DataSetUtil.X or DataSetUtils.Y "
        +"depending on which dimension to extract.");
          return null;
      }
      double[] xy=new double[array.length];
      for (int i=0; i<xy.length; i++) {
        if (xORy==X) {
          xy[i]=array[i].x;
        } else {
          xy[i]=array[i].y;
        }
      }
      return xy;
  }

  /**
  Slope of line represented by two Point2Ds.
  @param firstPoint The first coord used in slope calculation.
  @param secondPoint The second coord used in slope calculation.
  @return The slope of the line determined by the two input coordinates.  This may be
  Infinity or NaN if two equal points are passed, or if the x values are equal.
  */
  protected static double calcSlope(Point2D firstPoint, Point2D secondPoint) {
    // Equal x gives an infinite slope and equal points give NaN. Comparisons with NaN are false,
    // so the checks above return -1.
    return ((secondPoint.y-firstPoint.y)/(secondPoint.x-firstPoint.x));
  }

}//end class
