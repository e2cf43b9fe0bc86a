package org.peltara.math11;

import java.util.Enumeration;
import java.util.Vector;

import org.peltara.util11.QuickSort;

/**
 * This class is intended to be used as a wrapper for
 * statistical functions.  There are abstracted for the most
 * part to allow usage of them outside the context of a
 * JPanel.
 *
 * The only requirement is that data be added to instances of this
 * class.  Then one may call the methods such as getMean()
 */
public class SingleStat extends Vector {

    /**
     * Add a new item.  The method exists as an abstraction
     * to add a Double instead.
     */
    public void addItem (double item) {
        // Items are kept in descending order: a new value goes before the first element not
        // greater than it. Index 0 is therefore the maximum and the last index the minimum, which
        // getMin, getMax, getRange, getCount and ascendingOrder rely on. Inherited Vector methods
        // such as addElement do not keep this order.
        Double doubleItem = new Double(item);
        int index;

        if (size() == 0)
            addElement(doubleItem);

        else {
            for (index=0; index<size() && doubleItem < (Double)elementAt(index); index++) {}
            insertElementAt(doubleItem, index);
        }
    }

    /**
     * Remove an item.  The method exists as an abstraction
     * to remove a Double instead.
     */
    public void removeItem (double d) {
        // removeElement drops only the first element equal by Double.equals.
        removeElement(new Double(d));
    }


    /*
  * Print data to stdout
  */
    public void printdata() {
        System.out.println("-----------");
        for (int i=0; i<size(); i++) {
            System.out.println(((Double)elementAt(i)).doubleValue());
        }
        System.out.println("-----------");
    }

    /**
     * Check to see if an items that are outside this range exist and remove
     * those items.  If items have been removed then return true.
     */
    public boolean outofRange(double min, double max) {
        int i;
        double d;
        boolean result = false;
        // Survivors are re-added with addItem so the descending order holds again. Both bounds are
        // inclusive.
        SingleStat inRange = new SingleStat();

        for (i=0; i<size(); i++) {
            d = ((Double)elementAt(i)).doubleValue();
            if ((d>=min)&&(d<=max)) {
                inRange.addElement(new Double(d));
            } else {
                result = true; // clipped Vallues
            }
        }
        removeAllElements();
        for (i=0; i<inRange.size(); i++) {
            addItem(((Double)inRange.elementAt(i)).doubleValue());
        }
        return result;
    }

    /**
     * Chops down the sample instances so that we don't get too many of any
     * one value.
     * @param max The number max instances to allow.  Any value that has more
     * occurrences then that will be chopped down.
     * The first 'max' occurrences remain, those after are chopped!
     * @return If values are chopped then the method returns true.
     */
    public boolean chopinstances(int max) {
        boolean result
                = false;
        // Equal values sit next to each other, so repeatedly removing the first copy leaves
        // exactly max copies.
        for (int i=0; i<size(); i++) {
            double val = ((Double)elementAt(i)).doubleValue();
            if (getCount(val)>max) {
                result = true;
                while (getCount(val)>max) {
                    removeItem(val);
                }
            }
        }
        return result;
    }


    /**
     * @return the minimum value in the data set
     */
    public double getMin() {
        if (size() == 0) return Double.NaN;

        else return ((Double)elementAt(size()-1)).doubleValue();
    }


    /**
     * @return the maximum value in the data set
     */
    public double getMax() {
        if (size() == 0) return Double.NaN;

        else return ((Double)elementAt(0)).doubleValue();
    }


    /**
     * @return the number of items in the data set equal to value.
     */
    public int getCount(double value) {
        Double d = new Double(value);
        int count=0;

        // Counting walks forward from the first match, which works because equal values are
        // adjacent.
        if (contains(d)) {
            int firstindex=indexOf(d);
            for (int i=firstindex; i<size()&&
                    ((Double)elementAt(i)).doubleValue()==d.doubleValue(); i++) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the max count of grouped data sets
     */
    public int getMaxCount(){
        // getCount runs once per element, so this is quadratic in size.
        int max = 0;
        int count =0;
        Double d;

        Enumeration enumeration = elements(); //enumerate our numbers

        while (enumeration.hasMoreElements()){
            d= (Double)enumeration.nextElement();
            count = getCount(d.doubleValue());
            if ( count > max){ max = count; }
        }
        return max;
    }


    /**
     * @return the sum of all data in the data set
     */
    public double getSum() {
        double sum = 0;

        for (int i=0; i<size(); i++) {
            sum += ((Double)elementAt(i)).doubleValue();
        }

        return sum;
    }


    /**
     * @return the arithmic mean of all data in the data set
     */
    public double getMean() {
        // An empty set gives 0/0 = NaN.
        return getSum()/size();
    }


    /**
     * @return the median of the values in the data set
     */
    public double getMedian() {
        // An empty set returns 0 here, unlike the NaN from getMin and getMax.
        if (size() == 0) return 0;

        else if (size() % 2 == 1) return ((Double)elementAt((size()-1)/2)).doubleValue();

        else return (((Double)elementAt(size()/2)).doubleValue()+((Double)elementAt((size()/2)-1)).doubleValue())/2.0;
    }


    /**
     * Calculates the quartiles of the data set, and returns them inside an array,
     * with the smaller first. Use of this method requires at least 3 points in
     * the data set.
     * @param includeMedian Tells the program whether or not to include an averaged
     * median, or to exclude the median all together.
     */
    public double[] getQuartiles (boolean includeMedian) {
        double[] theQuartiles = new double[2];

        // Fewer than 3 items prints a message and returns {0, 0}.
        if (size() < 3) {
            System.out.println ("SingleStat.getQuartiles() data set must have 3 items.  Item size:" + size());
            theQuartiles[0] = 0;
            theQuartiles[1] = 0;
            return theQuartiles;
        }



        // Odd sizes put the median into both halves and ignore includeMedian. For 1,2,3,4,5 the
        // halves are 1,2,3 and 3,4,5, so Q1 = 2 and Q3 = 4.
        if (size () % 2 != 0) {
            int index = size()/2;

            theQuartiles[0] = getMedian(this.toDoubleArray(subVector(0, index+1)));
            theQuartiles[1] = getMedian(this.toDoubleArray(subVector(index, size())));

            return theQuartiles;
        }
        else {
            Vector lowerHalf = subVector(0, size()/2);
            Vector upperHalf = subVector (size()/2, size());

            // The average of the two middle values joins both halves. 1,2,3,4 gives 1,2,2.5 and
            // 2.5,3,4, so Q1 = 2 and Q3 = 3; without it, Q1 = 1.5 and Q3 = 3.5.
            if (includeMedian) {
                double lowerMiddle = ((Double)lowerHalf.lastElement()).doubleValue();
                double upperMiddle = ((Double)upperHalf.firstElement()).doubleValue();
                Double middle = new Double (average(lowerMiddle, upperMiddle));

                lowerHalf.addElement(middle);
                upperHalf.insertElementAt(middle, 0);
            }

            theQuartiles[0] = getMedian(this.toDoubleArray (lowerHalf));
            theQuartiles[1] = getMedian(this.toDoubleArray (upperHalf));

            return theQuartiles;
        }
    }


    /**
     * Exclusively calculates the Q1 (first quartile) of the data set by calling getQuartiles().
     * @param includeMedian Tells the program whether or not to include an averaged
     * median, or to exclude the median all together.
     * @return Q1 ( first quartile) of the data set .
     */
    public double getQ1 (boolean includeMedian) {
        double[] quartiles = this.getQuartiles(includeMedian);
        return quartiles[0];
    }


    /**
     * Exclusively calculates the Q3 (third quartile) of the data set by calling getQuartiles().
     * @param includeMedian Tells the program whether or not to include an averaged
     * median, or to exclude the median all together.
     * @return Q3 (third quartile) of the data set.
     */
    public double getQ3 (boolean includeMedian) {
        double[] quartiles = this.getQuartiles(includeMedian);
        return quartiles[1];
    }


    /**
     * Exclusively calculates the IQ (interquartile) of the data set by simply subtracting the
     * first quartile from the third quartile.
     * @param includeMedian Tells the program whether or not to include an averaged
     * median, or to exclude the median all together.
     */
    public double getIRQ (boolean includeMedian) {
        double[] quartiles = this.getQuartiles(includeMedian);
        return quartiles[1]-quartiles[0];
    }


    /**
     * Gets the mode from the data set.  There might be ties and there might not be any modes as well.
     *
     * @return an array of modes.
     */
    public double[] getMode() {
        Vector modes = new Vector();
        int maxCount = 1;
        boolean allEqual = false;

        double[] copyOfElements = new double[size()];

        if (size() > 0) {
            for (int i = 0; i < size(); i++) copyOfElements[i] = ((Double)elementAt(i)).doubleValue();

            if (copyOfElements.length > 0) QuickSort.sort(copyOfElements);

            // After this loop allEqual holds only whether the last entry equals the first.
            double controlValue = copyOfElements[0];

            for (int i = 1; i < copyOfElements.length; i++) {
                if (controlValue == copyOfElements[i]) allEqual = true;

                else allEqual = false;
            }

            // Each run of equal values becomes its count at the first position and 0 at the
            // others, so a run 5, 5 becomes 2, 0.
            double previousValue = copyOfElements[0];
            copyOfElements[0] = this.getCount(copyOfElements[0]);

            for (int i = 1; i < copyOfElements.length; i++) {
                if (copyOfElements[i] == previousValue) copyOfElements[i] = 0;

                else {
                    previousValue = copyOfElements[i];
                    copyOfElements[i] = getCount(copyOfElements[i]);
                }
            }

            // allEqual turns true when two distinct values have different counts. It stays false
            // when every value occurs equally often, and then no modes are returned.
            double previousCount = copyOfElements[0];
            for (int i = 1; i < copyOfElements.length; i++) {
                if (copyOfElements[i] != 0) {
                    if (copyOfElements[i] != previousCount) allEqual = true;

                    previousCount = copyOfElements[i];
                }
            }
        }

        // maxCount starts at 1, so values seen once are modes until a higher count appears. The
        // first copy of a new maximum only clears the list; its next copy is then added.
        if (allEqual == true || size() == 1) {
            for (int i=0; i<size(); i++) {
                int count = getCount(((Double)elementAt(i)).doubleValue());
                if (count>maxCount) {
                    maxCount = count;
                    modes.removeAllElements();
                }
                else if (count == maxCount && !modes.contains(elementAt(i))) {
                    modes.addElement(elementAt(i));
                }
            }

            double[] theModes = new double[modes.size()];
            // Reading modes backwards returns them in ascending order.
            for (int i=0; i<modes.size(); i++) theModes[i] = ((Double)modes.elementAt(modes.size()-i-1)).doubleValue();

            return theModes;
        }

        else return new double[0];
    }


    /**
     * @return the variance of data set
     */
    public double getVariance() {
        double mean = getMean();
        double sum = 0;

        for (int i=0; i<size(); i++) {
            sum += Math.pow(((Double)elementAt(i)).doubleValue()-mean, 2);
        }

        // Sample variance divides by n - 1: {2, 4} has mean 3, squared deviations summing to 2,
        // and variance 2. A single item gives 0/0 = NaN.
        return sum/(((double)size())-1);
    }


    /**
     * @return the standard deviation of the data set
     */
    public double getStandardDeviation() {
        return Math.sqrt(getVariance());
    }


    /**
     * @return the range of the data set, or Max - Min
     */
    public double getRange() {
        // First minus last is max minus min in descending storage. An empty set throws
        // ArrayIndexOutOfBoundsException.
        return ((Double)elementAt(0)).doubleValue()-((Double)elementAt(size()-1)).doubleValue();
    }


    /**
     * Median of an already sorted <code> double </code> [].
     */
    protected double getMedian (double[] arrayOfDoubles) {
        double median;

        // Assumes sorted input. Even lengths average the two middle entries, and an empty array
        // throws.
        if (arrayOfDoubles.length % 2 != 0) median = arrayOfDoubles[arrayOfDoubles.length/2];

        else {
            median = (arrayOfDoubles[arrayOfDoubles.length/2-1]+
                    arrayOfDoubles[arrayOfDoubles.length/2])/2;
        }

        return median;
    }


    protected double average (double d1, double d2) {
        return (d1+d2)/2;
    }


    /**
     * start and stop index the ascending copy, not the descending storage, and stop is exclusive.
     */
    protected Vector subVector (int start, int stop) {
        Vector original = this.ascendingOrder(this);
        Vector answer = new Vector();

        for (int i=0; i<original.size(); i++) {
            if (i >= start && i < stop) answer.addElement(original.elementAt(i));
        }

        return answer;
    }


    /**
     * Reversing yields ascending order only because this class stores values descending.
     */
    protected Vector ascendingOrder (Vector vec) {
        Vector ascendingVector = new Vector(vec.size());

        for (int i=0; i<vec.size(); i++) {
            ascendingVector.addElement(vec.elementAt(vec.size() - 1 - i));
        }
        return ascendingVector;
    }


    protected double[] toDoubleArray (Vector vec) {
        double[] dbl_array = new double[vec.size()];

        for (int i=0; i<vec.size(); i++) {
            dbl_array[i] = ((Double)vec.elementAt(i)).doubleValue();
        }

        return dbl_array;
    }


}
