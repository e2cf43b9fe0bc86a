package org.peltara.data;

import java.io.Serializable;
import java.util.Vector;

/**
 * DataHandler.java
 * 
 * Title: DataHandler Description: Handles the data structure
 */

/**
 * Represents a variable height bar graph.
 * 
 */

public class DataHandler implements Serializable {

    /**
     * Explicit id, so a changed class shape does not on its own break reading serialized handlers.
     */
    private static final long serialVersionUID = -5084754056548746183L;

    /**
     * One item per label: add() merges a repeated label into its existing item, so labels stay
     * unique and keep their first-insertion order.
     */
    private Vector<DataItem> data = new Vector<DataItem>();

    /**
     * After the first item the bounds only widen. setMin and setMax can move them anywhere, and a
     * later add() widens from there.
     */
    private double min, max; // the min and max values

    /**
     * Default constructor
     */
    public DataHandler() {
        min = max = 0;
    }

    /**
     * Add an item to the data handler.
     * @param label A descriptive label describing the data.
     * @param value The data's value
     * @param length Unused.
     */
    public void add(String label, double value, int length) {
        int found = -1;
        // find to see if it exists
        for (int i = 0; i < data.size(); i++) {
            if (data.elementAt(i).getLabel().equals(label)) {
                found = i;
                break;
            }
        }

        // if item does exit, then add the new value.
        if (found != -1) {
            // A repeated label is merged rather than stored twice, and the combined value is what
            // feeds the bounds below.
            data.elementAt(found).add(value);

            // replace value with new combined calue
            // of both entries
            value = data.elementAt(found).getValue();
        } else {
            data.addElement(new DataItem(label, value));
        }

        // update the min and max values
        if (data.size() == 1) {
            // This also runs when a repeated label merges into the only item, so the bounds reset
            // to its combined value instead of widening.
            max = min = value;
        } else {
            // change the value, if needed
            if (value > max) {
                max = value;
            }
            if (value < min) {
                min = value;
            }
        }
    }

    /**
     * Add an item to the data handler.
     * @param label A descriptive label describing the data.
     * @param value The data's first value.
     * @param value2 The data's second value.
     * @param length Unused.
     */
    public void add(String label, double value, double value2, int length) {
        int found = -1;
        // find to see if it exists
        for (int i = 0; i < data.size(); i++) {
            if (data.elementAt(i).getLabel().equals(label)) {
                found = i;
                break;
            }
        }

        // if item does exit, then add the new value.
        if (found != -1) {
            data.elementAt(found).add(value, value2);

            // replace first and second values with new combined values
            // of both entries
            value = data.elementAt(found).getValue();
            value2 = data.elementAt(found).getValue2();
        } else {
            data.addElement(new DataItem(label, value, value2));
        }

        // update the min and max values
        if (data.size() == 1) {
            // Both values count toward the bounds, and with one item they alone define them.
            max = Math.max(value, value2);
            min = Math.min(value, value2);
        } else {
            // change the value, if needed
            min = Math.min(Math.min(min, value), value2);
            max = Math.max(Math.max(max, value), value2);
        }
    }

    /**
     * How many data items have been entered ?
     */
    public int getSize() {
        return data.size();
    }

    /**
     * Return an individual item.
     * @param which Which item, specified by index, to return.
     */
    public DataItem getItem(int which) {
        // Only an index past the end gives null; a negative index still throws from
        // Vector.elementAt.
        if (which < data.size()) {
            return data.elementAt(which);
        }
        return null;
    }

    /**
     * Returns the percentages of each of the bars that is drawn.
     * 
     * @return An array of percentages, relative to the sum of
     * @return all of the bars.
     */
    public double[] getPercentages() {
        // Uses only each item's first value. An empty handler gives an empty array, and a total of
        // zero makes every entry NaN or infinite.
        double percentages[] = new double[data.size()];
        double total = 0;
        for (int i = 0; i < data.size(); i++) {
            percentages[i] = data.elementAt(i).getValue();
            total += percentages[i];
        }
        for (int i = 0; i < percentages.length; i++) {
            percentages[i] /= total;
        }
        return percentages;
    }

    /**
     * Returns the smallest value
     */
    public double getMin() {
        double minimum;
        // A flat range is widened so it is never empty and zero stays inside. min = max = 5 gives
        // 0 here and 6 from getMax; min = max = -3 gives -4 and 0. The stored fields are not
        // changed.
        if (Math.abs(min - max) < .001) {
            minimum = Math.min(0.0, min - 1.0);
        } else {
            minimum = min;
        }
        return minimum;
    }

    /**
     * Sets the smallest value
     */
    public void setMin(double min) {
        this.min = min;
    }

    /**
     * Returns the largest value
     */
    public double getMax() {
        double maximum;
        if (Math.abs(min - max) < .001) {
            maximum = Math.max(0.0, max + 1.0);
        } else {
            maximum = max;
        }

        return maximum;
    }

    /**
     * Sets the largest value
     */
    public void setMax(double max) {
        this.max = max;
    }

}
