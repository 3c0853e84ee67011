package unnamed;

/**
 * A gradient stop: its offset (24.8, 256 = 1) and its stop-color and stop-opacity.
 */
public final class PropertyNode extends Element {
    public int value;

    public PropertyNode() {
    }

    private PropertyNode(PropertyNode tmpl) {
        super(tmpl);
        value = tmpl.value;
    }

    public final Element copy() {
        return new PropertyNode(this);
    }

    public final int setProperty(int id, Object val) throws Exception {
        if (id == 55) {
            value = ((IntValue) val).value;
            return 0;
        }
        return super.setProperty(id, val);
    }

    /* stop-opacity, 0..255. */
    public final int getGroup() {
        return getStopOpacity();
    }

    /* stop-color. */
    public final Color getInfo() {
        return getStopColor();
    }
}
