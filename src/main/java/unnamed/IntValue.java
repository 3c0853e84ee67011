package unnamed;

/**
 * A parsed attribute value that is a number, a keyword id or a character code.
 */
public final class IntValue {
    public int value;

    public IntValue(int v) {
        value = v;
    }
}
