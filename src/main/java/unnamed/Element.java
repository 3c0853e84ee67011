package unnamed;

/**
 * The base of every element of a document. A style field left at its "inherit" value (-1, 26
 * for keywords, Color.FOREGROUND for paints, null for lists and names) takes the parent's; the
 * root Callout sets them all.
 */
public abstract class Element {
    /* Screen size, set by the canvas. */
    public static int defaultWidth;
    public static int defaultHeight;

    public int type;
    public boolean valid;
    public Element parent;
    public ObjectList children = new ObjectList(4);
    public CharBuffer elementId;
    public FontCache document;
    public Matrix transform = new Matrix();
    // Bounds in user units, 24.8.
    public IntRect bounds = new IntRect();

    /* Paints: fill, stroke, color and stop-color. */
    public Color strokeColor = Color.FOREGROUND;
    public Color shadowColor = Color.FOREGROUND;
    public Color fillColor = Color.FOREGROUND;
    public Color outlineColor = Color.FOREGROUND;
    /* Fill and stroke as parsed (Attributes type 3 currentColor, 5 url(#id) in label). */
    public Attributes attributes = new Attributes();
    public Attributes secondary = new Attributes();

    /* Keyword ids: stroke-linecap, stroke-linejoin, text-anchor, fill-rule, visibility, display. */
    public int miterLimit = 26;
    public int fontSize = 26;
    public int alpha = 26;
    public int fillRule = 26;
    public int mode = 26;
    public int radius = 26;

    /* 24.8: stroke-miterlimit, stroke-width, font-size, stroke-dashoffset. */
    public int maxWidth = -1;
    public int scale = -1;
    public int tolerance = -1;
    public int dashOffset = -1;

    /* 0..255: fill-opacity, stroke-opacity, opacity, stop-opacity. */
    public int strokeOpacity = -1;
    public int shadowOpacity = -1;
    public int fillOpacity = -1;
    public int outlineOpacity = -1;

    public int[] dashes;
    // font-family
    public CharBuffer textBuffer;
    // xml:space, not inherited: 18 default.
    public int wrapMode = 18;
    public int cap;
    public int join;
    // Whether the conditional attributes pass (switch).
    private boolean opaque = true;

    public Element() {
    }

    /**
     * Copies the template's attributes and, deeply, its children. The copy takes the template's
     * parent for its inherited values until it is inserted somewhere.
     */
    public Element(Element tmpl) {
        type = tmpl.type;
        parent = tmpl.parent;
        elementId = tmpl.elementId;
        document = tmpl.document;
        transform = new Matrix(tmpl.transform);
        bounds = new IntRect(tmpl.bounds);
        strokeColor = tmpl.strokeColor;
        shadowColor = tmpl.shadowColor;
        fillColor = tmpl.fillColor;
        outlineColor = tmpl.outlineColor;
        attributes = new Attributes(tmpl.attributes);
        secondary = new Attributes(tmpl.secondary);
        miterLimit = tmpl.miterLimit;
        fontSize = tmpl.fontSize;
        alpha = tmpl.alpha;
        fillRule = tmpl.fillRule;
        mode = tmpl.mode;
        radius = tmpl.radius;
        maxWidth = tmpl.maxWidth;
        scale = tmpl.scale;
        tolerance = tmpl.tolerance;
        dashOffset = tmpl.dashOffset;
        strokeOpacity = tmpl.strokeOpacity;
        shadowOpacity = tmpl.shadowOpacity;
        fillOpacity = tmpl.fillOpacity;
        outlineOpacity = tmpl.outlineOpacity;
        dashes = tmpl.dashes;
        textBuffer = tmpl.textBuffer;
        wrapMode = tmpl.wrapMode;
        cap = tmpl.cap;
        join = tmpl.join;
        opaque = tmpl.opaque;
        for (int i = 0; i < tmpl.children.size; i++) {
            Element child = (Element) tmpl.children.items[i];
            if (child != null) {
                insertChild(child.copy(), -1);
            }
        }
    }

    public abstract Element copy();

    /* Sets an attribute every element has; unknown ids are ignored. */
    public int setProperty(int id, Object val) throws Exception {
        valid = false;
        switch (id) {
          case 16: fillColor = paint((Attributes) val); break;
          case 22: radius = ((IntValue) val).value; break;
          case 25: attributes = (Attributes) val; strokeColor = paint(attributes); break;
          case 26: strokeOpacity = opacity(val); break;
          case 27: fillRule = ((IntValue) val).value; break;
          case 28: textBuffer = (CharBuffer) val; break;
          case 29: tolerance = ((IntValue) val).value; break;
          case 44: elementId = (CharBuffer) val; break;
          case 56: fillOpacity = opacity(val); break;
          case 68: opaque = false; break;
          case 78: outlineColor = paint((Attributes) val); break;
          case 79: outlineOpacity = opacity(val); break;
          case 82: secondary = (Attributes) val; shadowColor = paint(secondary); break;
          case 83: dashes = (int[]) val; break;
          case 84: dashOffset = ((IntValue) val).value; break;
          case 85: miterLimit = ((IntValue) val).value; break;
          case 86: fontSize = ((IntValue) val).value; break;
          case 87: maxWidth = ((IntValue) val).value; break;
          case 88: shadowOpacity = opacity(val); break;
          case 89: scale = ((IntValue) val).value; break;
          case 90: opaque = new String(((CharBuffer) val).chars).startsWith("en"); break;
          case 92: alpha = ((IntValue) val).value; break;
          case 94: transform = (Matrix) val; break;
          case 106: mode = ((IntValue) val).value; break;
          case 122: wrapMode = ((IntValue) val).value; break;
          default: break;
        }
        return 0;
    }

    /* A parsed colour as a paint: type 1 a colour, 2 none, anything else inherit. */
    private static Color paint(Attributes a) {
        return (a.type == 1) ? new Color(0xFF000000 | a.value) : (a.type == 2) ? Color.NONE : Color.FOREGROUND;
    }

    private static int opacity(Object val) {
        return Geometry.min(Geometry.max(((IntValue) val).value, 0), 255);
    }

    public int layout() {
        valid = true;
        return 0;
    }

    public void render(Viewport vp) {
    }

    /* Bounds in user units. */
    public IntRect getShapeBounds() {
        if (!valid) layout();
        return bounds;
    }

    /**
     * Device pixels covered, stroke included; the maxima are exclusive.
     */
    public IntRect getBounds(Viewport vp) {
        if (!valid) layout();
        Brush ctm = getTransform();
        IntRect r = ctm.transform(bounds);
        int pad = (getStroke() == Color.NONE) ? 1 : (ctm.sample(getOpacity()) >> 9) + 2;
        return r.isEmpty() ? r : r.inflate(pad, pad);
    }

    /** The current transform: user space to device, 24.8. */
    public Brush getTransform() {
        Brush m = new Brush(transform.matrix);
        if (parent != null) {
            m.multiply(parent.getTransform());
        }
        return m;
    }

    public Color getFill() {
        return getPaint(attributes, strokeColor, true);
    }

    public Color getStroke() {
        return getPaint(secondary, shadowColor, false);
    }

    private Color getPaint(Attributes a, Color own, boolean fill) {
        if (a.type == 5) {
            Element ref = find(document.root, a.label);
            if (!(ref instanceof ShapeNode)) {
                return Color.NONE;
            }
            if (!ref.valid) ref.layout();
            return ((ShapeNode) ref).renderState;
        }
        if (a.type == 3) {
            return getColor();
        }
        if (own != Color.FOREGROUND || parent == null) {
            return own;
        }
        return fill ? parent.getFill() : parent.getStroke();
    }

    /* The color property (currentColor). */
    public Color getColor() {
        return (fillColor != Color.FOREGROUND || parent == null) ? fillColor : parent.getColor();
    }

    public Color getStopColor() {
        return (outlineColor != Color.FOREGROUND || parent == null) ? outlineColor : parent.getStopColor();
    }

    public int getCap() {
        return (miterLimit != 26 || parent == null) ? miterLimit : parent.getCap();
    }

    public int getJoin() {
        return (fontSize != 26 || parent == null) ? fontSize : parent.getJoin();
    }

    public int getAlignment() {
        return (alpha != 26 || parent == null) ? alpha : parent.getAlignment();
    }

    public int getDrawStyle() {
        return (fillRule != 26 || parent == null) ? fillRule : parent.getDrawStyle();
    }

    public boolean isVisible() {
        return (mode != 26 || parent == null) ? mode == 58 : parent.isVisible();
    }

    /* display is not inherited. */
    public boolean isEnabled() {
        return radius != 35;
    }

    public boolean isOpaque() {
        return opaque;
    }

    public int getMiterLimit() {
        return (maxWidth != -1 || parent == null) ? maxWidth : parent.getMiterLimit();
    }

    /* Stroke width. */
    public int getOpacity() {
        return (scale != -1 || parent == null) ? scale : parent.getOpacity();
    }

    /* Font size. */
    public int getLineLimit() {
        return (tolerance != -1 || parent == null) ? tolerance : parent.getLineLimit();
    }

    public int getDashOffset() {
        return (dashOffset != -1 || parent == null) ? Geometry.max(dashOffset, 0) : parent.getDashOffset();
    }

    /* Fill opacity. */
    public int getShadowX() {
        return (strokeOpacity != -1 || parent == null) ? strokeOpacity : parent.getShadowX();
    }

    /* Stroke opacity. */
    public int getShadowY() {
        return (shadowOpacity != -1 || parent == null) ? shadowOpacity : parent.getShadowY();
    }

    /* Opacity. */
    public int getOutlineWidth() {
        return (fillOpacity != -1 || parent == null) ? fillOpacity : parent.getOutlineWidth();
    }

    public int getStopOpacity() {
        return (outlineOpacity != -1 || parent == null) ? outlineOpacity : parent.getStopOpacity();
    }

    public int[] getDashes() {
        return (dashes != null || parent == null) ? dashes : parent.getDashes();
    }

    /* Font family. */
    public CharBuffer getTextBuffer() {
        return (textBuffer != null || parent == null) ? textBuffer : parent.getTextBuffer();
    }

    /** The element with the given id in the tree under root, or null. */
    public static Element find(Element root, CharBuffer id) {
        if (root == null || id == null) {
            return null;
        }
        if (id.equals(root.elementId)) {
            return root;
        }
        for (int i = 0; i < root.children.size; i++) {
            Element found = find((Element) root.children.items[i], id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Inserts a child at index i; -1 appends. */
    public final void insertChild(Element child, int i) {
        child.parent = this;
        if (i < 0) {
            children.add(child);
        } else {
            children.insertAt(child, i);
        }
        valid = false;
    }

    /**
     * Takes the child at index i off the list. Its parent stays set, so its device bounds can
     * still be read for the repaint.
     */
    public final void removeChild(int i) {
        children.removeAt(i);
        valid = false;
    }
}
