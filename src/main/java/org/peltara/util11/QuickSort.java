package org.peltara.util11;

import java.util.Arrays;

public class QuickSort {

    /**
     * Sorts the array in place, ascending.
     */
    public static void sort(double[] a) {
        Arrays.sort(a);
    }
}
