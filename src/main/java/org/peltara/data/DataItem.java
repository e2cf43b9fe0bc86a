/*
 * A serializable label with two numbers, value and value2; the add methods sum further amounts
 * into them in place, so entries that share a label can be merged into one item.
 */
package org.peltara.data;

import java.io.Serializable;

public class DataItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String label;
    private double value, value2;

    public DataItem(String label, double value) {
        // value2 starts at 0 here, and add(value) leaves it at 0.
        this(label, value, 0);
    }

    public DataItem(String label, double value, double value2) {
        this.label = label;
        this.value = value;
        this.value2 = value2;
    }

    public String getLabel() {
        return label;
    }

    public double getValue() {
        return value;
    }

    public double getValue2() {
        return value2;
    }

    /**
     * Adds a repeated label's value into this item.
     */
    public void add(double value) {
        this.value += value;
    }

    public void add(double value, double value2) {
        this.value += value;
        this.value2 += value2;
    }
}
