package unnamed;

/**
 * An immutable run of characters whose array is exactly as long as its text.
 */
public final class CharBuffer {
    public char[] chars;
    public int length;

    public CharBuffer(char[] data) {
        this(data, 0, data.length);
    }

    public CharBuffer(char[] data, int offset, int len) {
        chars = new char[len];
        System.arraycopy(data, offset, chars, 0, len);
        length = len;
    }

    public final int indexOf(char c, int from) {
        for (int i = from; i < length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public final CharBuffer substring(int from) {
        return substring(from, length);
    }

    public final CharBuffer substring(int from, int to) {
        return new CharBuffer(chars, from, to - from);
    }

    public final boolean equals(Object other) {
        return (other instanceof CharBuffer)
            && compare(chars, 0, length, ((CharBuffer) other).chars, 0, ((CharBuffer) other).length) == 0;
    }

    public final int hashCode() {
        return new String(chars).hashCode();
    }

    /**
     * Compares two runs like String.compareTo: 0 when equal, otherwise the sign of the first
     * difference, or of the length difference when one run is a prefix of the other.
     */
    public static int compare(char[] a, int aOff, int aLen, char[] b, int bOff, int bLen) {
        int n = Geometry.min(aLen, bLen);
        for (int i = 0; i < n; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return a[aOff + i] - b[bOff + i];
            }
        }
        return aLen - bLen;
    }

    /**
     * Index of the run chars[start .. start + length) in the table of names, or the table's
     * length when it is not there.
     */
    public static int match(char[][] table, char[] chars, int length, int start) {
        int i = 0;
        while (i < table.length && compare(table[i], 0, table[i].length, chars, start, length) != 0) {
            i++;
        }
        return i;
    }
}
