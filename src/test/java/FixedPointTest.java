/*
 * Checks FixedPoint through hand-worked values: a score helper built from toFixed, multiply, add,
 * sqrt and toInt, and products of whole numbers with fractions made by divide.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The shot scores rest on FixedPoint: 109 less the distance of the shot from the centre.
public class FixedPointTest {
    private static int score(int dx, int dy) {
        int x = FixedPoint.toFixed(dx);
        int y = FixedPoint.toFixed(dy);
        return 109 - FixedPoint.toInt(FixedPoint.sqrt(FixedPoint.add(FixedPoint.multiply(x, x), FixedPoint.multiply(y, y))));
    }

    @Test
    public void distanceFromTheCentreGivesTheScore() {
        assertEquals("dead centre", 109, score(0, 0));
        // 3 and 4 give 9 + 16 = 25 in fixed point, whose root is exactly 5, so the score is 109 -
        // 5.
        assertEquals(104, score(3, 4));
        // 66² + 88² = 12100, whose root is 110, so a far shot scores below zero; 12100 << 16 still
        // fits in an int.
        assertEquals(-1, score(-66, 88));
        assertEquals("the distance is rounded down", 108, score(1, 1));
    }

    @Test
    public void scalingByFractionsKeepsTheFraction() {
        // 13/8 becomes 106496 (1.625 · 65536), and 7 times that is 745472, which equals
        // toFixed(91) / 8 exactly.
        int sniper = FixedPoint.multiply(FixedPoint.toFixed(7), FixedPoint.divide(FixedPoint.toFixed(13), FixedPoint.toFixed(8)));
        assertEquals("7 * 13/8 = 11.375", 11, FixedPoint.toInt(sniper));
        assertEquals(FixedPoint.toFixed(91) / 8, sniper);
        int rapid = FixedPoint.multiply(FixedPoint.toFixed(17), FixedPoint.divide(FixedPoint.toFixed(10), FixedPoint.toFixed(4)));
        assertEquals("17 * 10/4 = 42.5", FixedPoint.toFixed(85) / 2, rapid);
        // -11.375 shifted right by 16 rounds toward minus infinity, so toInt gives -12, not -11.
        assertEquals("negative offsets round down", -12, FixedPoint.toInt(FixedPoint.multiply(FixedPoint.toFixed(-7),
                FixedPoint.divide(FixedPoint.toFixed(13), FixedPoint.toFixed(8)))));
        // √2 · 65536 is about 92681.9, cut down to 92681.
        assertEquals("square root of 2", 92681, FixedPoint.sqrt(FixedPoint.toFixed(2)));
    }
}
