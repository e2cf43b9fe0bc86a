/*
 * Tests SingleStat, which collects values through addItem and derives the mean, median, mode,
 * quartiles, sample variance and filtered subsets.
 */
package org.peltara.math11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SingleStatTest {

    private static SingleStat of(double... values) {
        SingleStat s = new SingleStat();
        for (double v : values) s.addItem(v);
        return s;
    }

    @Test
    public void statisticsOfADataSet() {
        SingleStat s = of(4, 1, 3, 3, 8, 6, 3, 5);
        // The mean is 33/8 = 4.125, and the sorted values 1,3,3,3,4,5,6,8 give a median of
        // (3+4)/2.
        assertEquals(4.125, s.getMean(), 1e-12);
        assertEquals(3.5, s.getMedian(), 0);
        assertArrayEquals(new double[] {3}, s.getMode(), 0);
        // Without the flag, the halves 1,3,3,3 and 4,5,6,8 have medians 3 and 5.5.
        assertArrayEquals(new double[] {3, 5.5}, s.getQuartiles(false), 0);
        assertArrayEquals(new double[] {3, 5}, s.getQuartiles(true), 0);
        // The squared deviations total 32.875, divided by n - 1 = 7.
        assertEquals(32.875 / 7, s.getVariance(), 1e-12);
        assertEquals(Math.sqrt(32.875 / 7), s.getStandardDeviation(), 1e-12);

        assertTrue(s.chopinstances(1));
        assertEquals(1, s.getCount(3));
        assertTrue(s.outofRange(2, 6));
        // After keeping one 3 and dropping 1 and 8, which lie outside 2..6, the rest prints in
        // descending order.
        assertEquals("[6.0, 5.0, 4.0, 3.0]", s.toString());
    }

    @Test
    public void modeAndQuartileBranches() {
        SingleStat odd = of(5, 1, 4, 2, 3);
        // With an odd count, the median 3 joins both halves, 1,2,3 and 3,4,5.
        assertArrayEquals(new double[] {2, 4}, odd.getQuartiles(false), 0);
        assertEquals(0, odd.getMode().length);
        // Tied modes are all returned in ascending order, and no repeats gives an empty array.
        assertArrayEquals(new double[] {1, 2}, of(2, 1, 3, 1, 2).getMode(), 0);
        assertArrayEquals(new double[] {0, 0}, of(1, 2).getQuartiles(true), 0);
    }
}
