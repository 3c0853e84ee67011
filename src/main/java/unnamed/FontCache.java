package unnamed;

/**
 * A document: its root element, its size, the factory of its elements and its fonts.
 */
public final class FontCache {
    /* The first font registered in any document, used when a family is not found. */
    public static Font fallback;

    public Element root;
    public int width;
    public int height;
    private ObjectList fonts = new ObjectList(2);

    /** A new element of this document for an element type. */
    public final Element create(int type) {
        Element e;
        switch (type) {
          case 30: e = new Callout(); break;
          case 0: case 14: case 31: e = new Group(); break;
          case 23: e = new PathShape(); break;
          case 32: e = new TextBlock(); break;
          case 15: case 21: e = new Stroke(); break;
          case 9: case 10: e = new Font(); break;
          case 19: case 26: e = new ShapeNode(); break;
          case 29: e = new PropertyNode(); break;
          case 34: e = new PatternNode(); break;
          case 22: e = new TextNode(); break;
          case 1: case 2: case 3: case 4: case 28: e = new RegexNode(); break;
          default: e = new Divider();
        }
        e.type = type;
        e.document = this;
        if (e instanceof ShapeNode) {
            ((ShapeNode) e).resetDefaults();
        }
        return e;
    }

    public static void register(FontCache doc, Font font) {
        doc.fonts.add(font);
        if (fallback == null) {
            fallback = font;
        }
    }

    /** The font of the document whose font-face names the family, or null. */
    public static Font find(FontCache doc, CharBuffer family) {
        for (int i = 0; i < doc.fonts.size; i++) {
            Font font = (Font) doc.fonts.items[i];
            if (font.face != null && font.face.family != null && font.face.family.equals(family)) {
                return font;
            }
        }
        return null;
    }
}
