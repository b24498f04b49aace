// The CRC-32 table that BitmapFont builds once and shares.
final class Crc32Table {
    static int[] table;
}
