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
    public Color fill = Color.FOREGROUND;
    public Color stroke = Color.FOREGROUND;
    public Color color = Color.FOREGROUND;
    public Color stopColor = Color.FOREGROUND;
    /* Fill and stroke as parsed (Attributes type 3 currentColor, 5 url(#id) in label). */
    public Attributes fillValue = new Attributes();
    public Attributes strokeValue = new Attributes();

    /* Keyword ids: stroke-linecap, stroke-linejoin, text-anchor, fill-rule, visibility, display. */
    public int lineCap = 26;
    public int lineJoin = 26;
    public int textAnchor = 26;
    public int fillRule = 26;
    public int visibility = 26;
    public int display = 26;

    /* 24.8: stroke-miterlimit, stroke-width, font-size, stroke-dashoffset. */
    public int miterLimit = -1;
    public int strokeWidth = -1;
    public int fontSize = -1;
    public int dashOffset = -1;

    /* 0..255: fill-opacity, stroke-opacity, opacity, stop-opacity. */
    public int fillOpacity = -1;
    public int strokeOpacity = -1;
    public int opacity = -1;
    public int stopOpacity = -1;

    public int[] dashes;
    // font-family
    public CharBuffer fontFamily;
    // xml:space, not inherited: 18 default.
    public int xmlSpace = 18;
    public int cap;
    public int join;
    // Whether the conditional attributes pass (switch).
    private boolean conditionsPass = true;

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
        fill = tmpl.fill;
        stroke = tmpl.stroke;
        color = tmpl.color;
        stopColor = tmpl.stopColor;
        fillValue = new Attributes(tmpl.fillValue);
        strokeValue = new Attributes(tmpl.strokeValue);
        lineCap = tmpl.lineCap;
        lineJoin = tmpl.lineJoin;
        textAnchor = tmpl.textAnchor;
        fillRule = tmpl.fillRule;
        visibility = tmpl.visibility;
        display = tmpl.display;
        miterLimit = tmpl.miterLimit;
        strokeWidth = tmpl.strokeWidth;
        fontSize = tmpl.fontSize;
        dashOffset = tmpl.dashOffset;
        fillOpacity = tmpl.fillOpacity;
        strokeOpacity = tmpl.strokeOpacity;
        opacity = tmpl.opacity;
        stopOpacity = tmpl.stopOpacity;
        dashes = tmpl.dashes;
        fontFamily = tmpl.fontFamily;
        xmlSpace = tmpl.xmlSpace;
        cap = tmpl.cap;
        join = tmpl.join;
        conditionsPass = tmpl.conditionsPass;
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
          case 16: color = paint((Attributes) val); break;
          case 22: display = ((IntValue) val).value; break;
          case 25: fillValue = (Attributes) val; fill = paint(fillValue); break;
          case 26: fillOpacity = opacity(val); break;
          case 27: fillRule = ((IntValue) val).value; break;
          case 28: fontFamily = (CharBuffer) val; break;
          case 29: fontSize = ((IntValue) val).value; break;
          case 44: elementId = (CharBuffer) val; break;
          case 56: opacity = opacity(val); break;
          case 68: conditionsPass = false; break;
          case 78: stopColor = paint((Attributes) val); break;
          case 79: stopOpacity = opacity(val); break;
          case 82: strokeValue = (Attributes) val; stroke = paint(strokeValue); break;
          case 83: dashes = (int[]) val; break;
          case 84: dashOffset = ((IntValue) val).value; break;
          case 85: lineCap = ((IntValue) val).value; break;
          case 86: lineJoin = ((IntValue) val).value; break;
          case 87: miterLimit = ((IntValue) val).value; break;
          case 88: strokeOpacity = opacity(val); break;
          case 89: strokeWidth = ((IntValue) val).value; break;
          case 90: conditionsPass = new String(((CharBuffer) val).chars).startsWith("en"); break;
          case 92: textAnchor = ((IntValue) val).value; break;
          case 94: transform = (Matrix) val; break;
          case 106: visibility = ((IntValue) val).value; break;
          case 122: xmlSpace = ((IntValue) val).value; break;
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
        int pad = (getStroke() == Color.NONE) ? 1 : (ctm.transformLength(getStrokeWidth()) >> 9) + 2;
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
        return getPaint(fillValue, fill, true);
    }

    public Color getStroke() {
        return getPaint(strokeValue, stroke, false);
    }

    private Color getPaint(Attributes a, Color own, boolean fill) {
        if (a.type == 5) {
            Element ref = find(document.root, a.label);
            if (!(ref instanceof ShapeNode)) {
                return Color.NONE;
            }
            if (!ref.valid) ref.layout();
            return ((ShapeNode) ref).paint;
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
        return (color != Color.FOREGROUND || parent == null) ? color : parent.getColor();
    }

    public Color getStopColor() {
        return (stopColor != Color.FOREGROUND || parent == null) ? stopColor : parent.getStopColor();
    }

    public int getCap() {
        return (lineCap != 26 || parent == null) ? lineCap : parent.getCap();
    }

    public int getJoin() {
        return (lineJoin != 26 || parent == null) ? lineJoin : parent.getJoin();
    }

    public int getTextAnchor() {
        return (textAnchor != 26 || parent == null) ? textAnchor : parent.getTextAnchor();
    }

    public int getFillRule() {
        return (fillRule != 26 || parent == null) ? fillRule : parent.getFillRule();
    }

    public boolean isVisible() {
        return (visibility != 26 || parent == null) ? visibility == 58 : parent.isVisible();
    }

    /* display is not inherited. */
    public boolean isEnabled() {
        return display != 35;
    }

    public boolean passesConditions() {
        return conditionsPass;
    }

    public int getMiterLimit() {
        return (miterLimit != -1 || parent == null) ? miterLimit : parent.getMiterLimit();
    }

    /* Stroke width. */
    public int getStrokeWidth() {
        return (strokeWidth != -1 || parent == null) ? strokeWidth : parent.getStrokeWidth();
    }

    /* Font size. */
    public int getFontSize() {
        return (fontSize != -1 || parent == null) ? fontSize : parent.getFontSize();
    }

    public int getDashOffset() {
        return (dashOffset != -1 || parent == null) ? Geometry.max(dashOffset, 0) : parent.getDashOffset();
    }

    /* Fill opacity. */
    public int getFillOpacity() {
        return (fillOpacity != -1 || parent == null) ? fillOpacity : parent.getFillOpacity();
    }

    /* Stroke opacity. */
    public int getStrokeOpacity() {
        return (strokeOpacity != -1 || parent == null) ? strokeOpacity : parent.getStrokeOpacity();
    }

    /* Opacity. */
    public int getOpacity() {
        return (opacity != -1 || parent == null) ? opacity : parent.getOpacity();
    }

    public int getStopOpacity() {
        return (stopOpacity != -1 || parent == null) ? stopOpacity : parent.getStopOpacity();
    }

    public int[] getDashes() {
        return (dashes != null || parent == null) ? dashes : parent.getDashes();
    }

    /* Font family. */
    public CharBuffer getFontFamily() {
        return (fontFamily != null || parent == null) ? fontFamily : parent.getFontFamily();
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
