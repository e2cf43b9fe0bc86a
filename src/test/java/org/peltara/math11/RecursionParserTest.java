/*
 * Tests RecursionParser, which iterates its equation from a start value: each valueAt call feeds
 * the previous result back in as x, and literals act as parameters.
 */
package org.peltara.math11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RecursionParserTest {

    @Test
    public void stepsTheSequence() throws MEE {
        RecursionParser r = new RecursionParser("x/2+1", 0);
        assertEquals(1, r.valueAt(0), 1e-12);
        // Each call takes the previous result: 0, then 1, then 1.5, then 1.75.
        assertEquals(1.5, r.valueAt(0), 1e-12);
        assertEquals(1.75, r.valueAt(0), 1e-12);
        assertEquals(2, r.getconstantcount());
        assertEquals(1, r.getParam(1), 0);
        r.setParam(1, 2);
        assertEquals("x/|2|+|2|", r.outstring(true));
        // The change takes effect mid-sequence: 1.75/2 + 2 = 2.875.
        assertEquals(2.875, r.valueAt(0), 1e-12);
    }

    @Test
    public void unaryPlusAndTrailingPower() throws MEE {
        assertEquals(2, new RecursionParser("+(x+1)", 1).valueAt(0), 1e-12);
        // A leading unary minus before a non-number once threw MEE.
        assertEquals(-9, new RecursionParser("-x^2", 3).valueAt(0), 1e-12);
        // Starting from 2, 2^-2 = 0.25.
        assertEquals(0.25, new RecursionParser("2^-x", 2).valueAt(0), 1e-12);
        try {
            new RecursionParser("x^", 0);
            fail();
        } catch (MEE e) {
            assertEquals("Can't understand equation", e.getMessage());
        }
    }
}
