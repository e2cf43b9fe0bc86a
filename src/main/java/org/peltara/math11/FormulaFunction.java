package org.peltara.math11;

import java.io.Serializable;

/**
 * A custom function that a formula may call by name with numArgs arguments.
 */
public abstract class FormulaFunction implements Serializable {

    private static final long serialVersionUID = 1L;
    protected String name;
    protected int numArgs;

    public abstract double function(double[] args);
}
