package unnamed;

/**
 * An element whose style lives in renderState. render draws nothing; layout pushes the attributes
 * into renderState.
 */
public final class ShapeNode extends Element {
    public Color renderState;
    public Matrix transform;
    public int alignment;
    public int flags;
    public CharBuffer nodeId;

    public ShapeNode() {
        renderState = new Color(1, new Brush());
        transform = new Matrix();
    }

    /**
     * With these defaults, layout picks cap 0 (41 is neither 43 nor 45) and join 1 (flags equal
     * 38).
     */
    public final void resetDefaults() {
        alignment = 41;
        flags = 38;
        if (type == 19) {
            renderState.opacity = 0;
            renderState.stroke = 0;
            renderState.fill = 0;
            renderState.strokeWidth = 256;
            return;
        }
        renderState.alpha = 128;
        renderState.stroke = 128;
        renderState.fill = 128;
    }

    /**
     * The copy gets new Color, Matrix and CharBuffer objects built from the source's, rather than
     * the source's references.
     */
    private ShapeNode(ShapeNode src) {
        super(src);
        renderState = new Color(src.renderState);
        transform = new Matrix(src.transform);
        alignment = src.alignment;
        flags = src.flags;
        if (src.nodeId != null) {
            nodeId = new CharBuffer(src.nodeId.chars);
        }
    }

    public final Element copy() {
        return new ShapeNode(this);
    }

    public final int setProperty(int key, Object value) throws Exception {
        // Cleared before any key is handled; layout sets it back to true.
        valid = false;
        switch (key) {
            case 18:
            case 111:
                renderState.fill = ((IntValue) value).value;
                break;
            case 19:
            case 124:
                renderState.stroke = ((IntValue) value).value;
                break;
            // The Matrix itself is stored, not a copy, and layout passes its matrix straight to
            // renderState.pattern.
            case 38:
                transform = (Matrix) value;
                break;
            case 39:
                flags = ((IntValue) value).value;
                break;
            case 65:
                renderState.alpha = ((IntValue) value).value;
                break;
            case 75:
                alignment = ((IntValue) value).value;
                break;
            case 112:
                renderState.strokeWidth = ((IntValue) value).value;
                break;
            case 115:
                nodeId = (CharBuffer) value;
                break;
            case 125:
                renderState.opacity = ((IntValue) value).value;
                break;
            default:
                return super.setProperty(key, value);
        }
        return 0;
    }

    public final void render(Viewport v) {
    }

    public final int layout() {
        if (type == 19) {
            renderState.mode = 1;
        } else {
            renderState.mode = 2;
        }

        switch (alignment) {
            case 43:
                renderState.cap = 1;
                break;
            case 45:
                renderState.cap = 2;
                break;
            default:
                renderState.cap = 0;
                break;
        }

        if (flags == 38) {
            renderState.join = 1;
        } else {
            renderState.join = 0;
        }

        renderState.pattern = transform.matrix;
        int count = children.size;
        renderState.dashes.size = 0;
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.items[i];
            if (child != null && child.type == 29) {
                PropertyNode propertyNode = (PropertyNode) child;
                // Group goes in the top byte, the info colour in the low 24 bits
                int packed = (propertyNode.getGroup() << 24) + (propertyNode.getInfo().argb & 0xffffff);
                renderState.addProperty(packed, propertyNode.value);
            }
        }
        renderState.apply();
        valid = true;
        return 0;
    }

    /**
     * The node's own geometry plays no part. The frame is the union of the bounds of scene
     * elements that refer to its elementId, and stays as freshly constructed when none do.
     */
    public final IntRect getBounds(Viewport v) {
        IntRect frame = new IntRect();
        collect(document.root, elementId, v, frame);
        return frame;
    }

    // Unites the bounds of every element whose attribute of type 5 refers to the given id
    private static void collect(Element node, CharBuffer id, Viewport v, IntRect frame) {
        // && binds tighter than ||, so a match in either attributes or secondary is enough.
        // Descent stops at a match, so elements below it are not added separately.
        if (node.attributes.type == 5 && node.attributes.label != null && node.attributes.label.equals(id) || node.secondary.type == 5 && node.secondary.label != null && node.secondary.label.equals(id)) {
            frame.unionWith(node.getBounds(v));
            return;
        }
        for (int i = 0; i < node.children.size; i++) {
            Element child = (Element) node.children.items[i];
            if (child != null) {
                collect(child, id, v, frame);
            }
        }
    }
}
