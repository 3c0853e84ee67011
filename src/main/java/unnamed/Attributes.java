/*
 * Holds a type, priority, value and label. The two-argument constructor keeps the value only for
 * type 1 and stores -1 for any other type, and the copy constructor duplicates every field.
 */
package unnamed;

public final class Attributes {
    public int type;
    public int priority;
    public int value;
    public CharBuffer label;

    public Attributes() {
        type = 0;
        value = -1;
    }

    public Attributes(int t, int v) {
        type = t;
        switch (t) {
            case 1:
                value = v;
                break;
            default:
                value = -1;
        }
    }

    public Attributes(Attributes other) {
        other.copyTo(this);
    }

    private void copyTo(Attributes destination) {
        destination.type = type;
        destination.priority = priority;
        destination.value = value;
        // The label gets a new CharBuffer object, so the copy never holds the same label object as
        // the source.
        destination.label = label != null ? new CharBuffer(label.chars) : null;
    }
}
