package unnamed;

/**
 * An SVG font (type 9), or its font-face (type 10). flush() gathers the font-face and the glyphs
 * from the children once the font has been read.
 */
public final class Font extends Element {
    /* The font-face child: its name is the family. */
    public Font face;
    public CharBuffer family;
    public int unitsPerEm = 1000;
    // Default advance, 24.8 font units.
    public int advance;
    private ObjectList glyphs = new ObjectList(64);
    private Style missing;

    public Font() {
    }

    private Font(Font tmpl) {
        super(tmpl);
        family = tmpl.family;
        unitsPerEm = tmpl.unitsPerEm;
        advance = tmpl.advance;
    }

    public final Element copy() {
        return new Font(this);
    }

    public final int setProperty(int id, Object val) throws Exception {
        switch (id) {
          case 28: family = (CharBuffer) val; return 0;
          case 42: advance = ((IntValue) val).value; return 0;
          case 102: unitsPerEm = ((IntValue) val).value >> 8; return 0;
          default: return super.setProperty(id, val);
        }
    }

    public final void flush() {
        glyphs.size = 0;
        for (int i = 0; i < children.size; i++) {
            Element child = (Element) children.items[i];
            if (child.type == 10) {
                face = (Font) child;
            } else if (child.type == 15) {
                glyphs.add(((Stroke) child).glyph);
            } else if (child.type == 21) {
                missing = ((Stroke) child).glyph;
            }
        }
        if (face != null && face.unitsPerEm > 0) {
            unitsPerEm = face.unitsPerEm;
        }
    }

    /* The glyph of a character, the missing glyph, or null. */
    public final Style glyph(char c) {
        for (int i = 0; i < glyphs.size; i++) {
            Style g = (Style) glyphs.items[i];
            if (g.unicode == c) {
                return g;
            }
        }
        return missing;
    }

    /**
     * Places a text outline: scales font units to the font size (24.8), flips y up to down and
     * puts the anchor (1 start, 2 middle, 3 end) of the text at (x, y).
     */
    public final Brush alignText(Path path, int fontSize, int x, int y, int align) {
        int s = (fontSize << 8) / unitsPerEm;
        IntRect r = path.computeBounds();
        int width = r.isEmpty() ? 0 : (int) (((long) r.maxX * s) >> 16);
        Brush b = new Brush();
        b.set(s, 0, 0, -s, x - ((align == 2) ? width / 2 : (align == 3) ? width : 0), y);
        return b;
    }
}
