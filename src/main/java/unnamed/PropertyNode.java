/*
 * Keeps a stop's offset in its own field and passes every other property to Element; copy() clones
 * through the private constructor.
 */
package unnamed;

/**
 * A gradient stop: its offset (24.8, 256 = 1) and its stop-color and stop-opacity.
 */
public final class PropertyNode extends Element {
    public int offset;

    public PropertyNode() {
    }

    private PropertyNode(PropertyNode tmpl) {
        super(tmpl);
        offset = tmpl.offset;
    }

    public final Element copy() {
        return new PropertyNode(this);
    }

    public final int setProperty(int id, Object val) throws Exception {
        // 55 is offset's index in NameTable.attributeNames.
        if (id == 55) {
            offset = ((IntValue) val).value;
            return 0;
        }
        return super.setProperty(id, val);
    }
}
