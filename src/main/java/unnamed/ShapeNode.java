package unnamed;

/**
 * A linear or radial gradient, whose paint lives in paint. render draws nothing; layout pushes the
 * attributes into paint.
 */
public final class ShapeNode extends Element {
    public Color paint;
    public Matrix gradientTransform;
    public int spreadMethod;
    public int gradientUnits;
    public CharBuffer href;

    public ShapeNode() {
        paint = new Color(1, new Brush());
        gradientTransform = new Matrix();
    }

    /**
     * With these defaults, layout picks spread 0 (41 is neither 43 nor 45) and units 1
     * (gradientUnits equal 38).
     */
    public final void resetDefaults() {
        spreadMethod = 41;
        gradientUnits = 38;
        if (type == 19) {
            paint.y2 = 0;
            paint.y1 = 0;
            paint.x1 = 0;
            paint.x2 = 256;
            return;
        }
        paint.radius = 128;
        paint.y1 = 128;
        paint.x1 = 128;
    }

    /**
     * The copy gets new Color, Matrix and CharBuffer objects built from the source's, rather than
     * the source's references.
     */
    private ShapeNode(ShapeNode src) {
        super(src);
        paint = new Color(src.paint);
        gradientTransform = new Matrix(src.gradientTransform);
        spreadMethod = src.spreadMethod;
        gradientUnits = src.gradientUnits;
        if (src.href != null) {
            href = new CharBuffer(src.href.chars);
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
                paint.x1 = ((IntValue) value).value;
                break;
            case 19:
            case 124:
                paint.y1 = ((IntValue) value).value;
                break;
            // The Matrix itself is stored, not a copy, and layout passes its matrix straight to
            // paint.gradientTransform.
            case 38:
                gradientTransform = (Matrix) value;
                break;
            case 39:
                gradientUnits = ((IntValue) value).value;
                break;
            case 65:
                paint.radius = ((IntValue) value).value;
                break;
            case 75:
                spreadMethod = ((IntValue) value).value;
                break;
            case 112:
                paint.x2 = ((IntValue) value).value;
                break;
            case 115:
                href = (CharBuffer) value;
                break;
            case 125:
                paint.y2 = ((IntValue) value).value;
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
            paint.gradientType = 1;
        } else {
            paint.gradientType = 2;
        }

        switch (spreadMethod) {
            case 43:
                paint.spread = 1;
                break;
            case 45:
                paint.spread = 2;
                break;
            default:
                paint.spread = 0;
                break;
        }

        if (gradientUnits == 38) {
            paint.units = 1;
        } else {
            paint.units = 0;
        }

        paint.gradientTransform = gradientTransform.matrix;
        int count = children.size;
        paint.stops.size = 0;
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.items[i];
            if (child != null && child.type == 29) {
                PropertyNode propertyNode = (PropertyNode) child;
                // Stop opacity goes in the top byte, the stop colour in the low 24 bits
                int packed = (propertyNode.getStopOpacity() << 24) + (propertyNode.getStopColor().argb & 0xffffff);
                paint.addStop(packed, propertyNode.offset);
            }
        }
        paint.buildRamp();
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
        // && binds tighter than ||, so a match in either fillValue or strokeValue is enough.
        // Descent stops at a match, so elements below it are not added separately.
        if (node.fillValue.type == 5 && node.fillValue.label != null && node.fillValue.label.equals(id) || node.strokeValue.type == 5 && node.strokeValue.label != null && node.strokeValue.label.equals(id)) {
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
