// Fixed-point numbers in an int: 16 bits of integer, 16 bits of fraction.
public final class FixedPoint {
    private static final int FRACTION_BITS = 16;

    public static int toFixed(int value) {
        return value << FRACTION_BITS;
    }

    // the integer part, rounded down
    public static int toInt(int fixed) {
        return fixed >> FRACTION_BITS;
    }

    public static int add(int a, int b) {
        return a + b;
    }

    public static int multiply(int a, int b) {
        return (int) (((long) a * b) >> FRACTION_BITS);
    }

    public static int divide(int a, int b) {
        return (int) (((long) a << FRACTION_BITS) / b);
    }

    // the square root of a non-negative number, rounded down to the last fraction bit
    public static int sqrt(int fixed) {
        long value = (long) fixed << FRACTION_BITS;
        long root = 0;
        long bit = 1L << 62;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }
}
