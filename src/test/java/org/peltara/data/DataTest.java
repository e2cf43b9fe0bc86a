/*
 * Tests DataParser2, DataHandler and PolarPoint. DataParser2.parseOrderedPairs turns text into
 * Point2D pairs or throws DataParseException, whose message names the faulty line and whose
 * selection range marks that line in the input. autoScale derives plotting bounds from points and
 * a margin fraction. DataHandler merges values added under the same label, and PolarPoint prints
 * its two coordinates rounded. Each test builds its own objects, so no state is shared between
 * tests.
 */
package org.peltara.data;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataTest {

    @Test
    public void parseOrderedPairsReadsBothFormsAndAutoScales() throws DataParseException {
        // Parenthesized pairs and pairs split by spaces and newlines must give the same two
        // points.
        for (String text : new String[] {"(1,2) (3,4)", "1 2\n3 4"}) {
            Point2D[] p = DataParser2.parseOrderedPairs(text);
            assertEquals(2, p.length);
            assertEquals(1, p[0].x, 0);
            assertEquals(2, p[0].y, 0);
            assertEquals(3, p[1].x, 0);
            assertEquals(4, p[1].y, 0);
        }
        // The dollar and percent signs are dropped, leaving 3 and 50.
        Point2D[] p = DataParser2.parseOrderedPairs("$3 50%");
        assertEquals(3, p[0].x, 0);
        assertEquals(50, p[0].y, 0);
        double[] r = DataParser2.autoScale(new Point2D[] {new Point2D(1, 2), new Point2D(10, -5)}, 0.1);
        // The second and fourth entries are the y range -5..2 widened on each side by 0.1 of its
        // span 7, giving -5.7 and 2.7.
        assertArrayEquals(new double[] {-1, -5.7, 11, 2.7}, r, 1e-9);
    }

    @Test
    public void parseOrderedPairsReportsTheFaultyLine() {
        try {
            DataParser2.parseOrderedPairs("1 2\r\n3 4 5\r\n6 7");
            fail();
        } catch (DataParseException e) {
            assertTrue(e.getMessage().startsWith("It seems you have entered an odd number"));
            assertTrue(e.getMessage().contains("line number 2."));
            assertEquals(4, e.getSelStart());
            assertEquals(9, e.getSelEnd());
        }
        try {
            // The selection spans the whole line "3 x4", from 4 to 8, not just the bad token.
            DataParser2.parseOrderedPairs("1 2\n3 x4");
            fail();
        } catch (DataParseException e) {
            assertTrue(e.getMessage().startsWith("I can't understand one of the numbers you typed on "
                    + "line number 2.  I could not understand the number x4."));
            assertEquals(4, e.getSelStart());
            assertEquals(8, e.getSelEnd());
        }
        // a blank line still counts as a line; line 3 starts at 5 and ends at 10 or at the end
        for (String text : new String[] {"1 2\n\n3 4 5\n6 7", "1 2\n\n3 x4"}) {
            try {
                DataParser2.parseOrderedPairs(text);
                fail(text);
            } catch (DataParseException e) {
                assertTrue(e.getMessage().contains("line number 3."));
                assertEquals(5, e.getSelStart());
                // The second text is only 9 characters long, so its selection stops at 9.
                assertEquals(Math.min(10, text.length()), e.getSelEnd());
            }
        }
    }

    @Test
    public void parseOrderedPairsOfNullIsNull() throws DataParseException {
        // StrLib.stripCharacters(null, ...) runs first and must give "", not throw
        assertNull(DataParser2.parseOrderedPairs(null));
    }

    @Test
    public void dataHandlerAddsRepeatedLabels() {
        DataHandler h = new DataHandler();
        // A repeated label adds to the existing item, which keeps its first position: a becomes 2
        // + 4 = 6, and a and b each hold 6 of 12, so 0.5 each.
        h.add("a", 2, 0);
        h.add("b", 6, 0);
        h.add("a", 4, 0);
        assertEquals(2, h.getSize());
        assertEquals("a", h.getItem(0).getLabel());
        assertEquals(6, h.getItem(0).getValue(), 0);
        assertArrayEquals(new double[] {0.5, 0.5}, h.getPercentages(), 1e-12);
        assertEquals(2, h.getMin(), 0);
        assertEquals(6, h.getMax(), 0);

        h = new DataHandler();
        // With two values per add, each value sums on its own: 2 + 1 = 3 and 3 + 4 = 7.
        h.add("a", 2, 3, 0);
        h.add("a", 1, 4, 0);
        assertEquals(3, h.getItem(0).getValue(), 0);
        assertEquals(7, h.getItem(0).getValue2(), 0);
        assertEquals(3, h.getMin(), 0);
        assertEquals(7, h.getMax(), 0);
    }

    @Test
    public void polarPointToStringRoundsToTwoPlaces() {
        // Both coordinates are rounded to two decimals, padded with zeros and joined by a comma
        // and a space.
        assertEquals("1.23, -3.14", new PolarPoint(1.2345, -3.14159).toString());
        assertEquals("2.00, 0.50", new PolarPoint(2, 0.5).toString());
    }
}
