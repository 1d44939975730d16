/*
 * Holds one fixed array of eight byte values as a public constant.
 */
package unnamed;

public class ByteConstants {
    public static final byte[] encodedBytes = new byte[]{99, 104, 97, 110, 103, 101, 109, 101};

    public ByteConstants() {
    }
}
