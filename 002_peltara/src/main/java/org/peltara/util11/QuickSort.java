package org.peltara.util11;

public class QuickSort {

    /**
     * Sorts the array in place, ascending.
     */
    public static void sort(double[] a) {
        sort(a, 0, a.length - 1);
    }

    private static void sort(double[] a, int lo, int hi) {
        while (lo < hi) {
            double pivot = a[(lo + hi) >>> 1];
            int i = lo, j = hi;
            while (i <= j) {
                while (a[i] < pivot) i++;
                while (a[j] > pivot) j--;
                if (i <= j) {
                    double t = a[i];
                    a[i++] = a[j];
                    a[j--] = t;
                }
            }
            // recurse into the smaller part, loop on the larger
            if (j - lo < hi - i) {
                sort(a, lo, j);
                lo = i;
            } else {
                sort(a, i, hi);
                hi = j;
            }
        }
    }
}
