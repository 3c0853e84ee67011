package unnamed;

public final class TextBlock extends Element {

    /* State. */
    public int cursorX;
    public int cursorY;

    public CharBuffer text;
    public PathShape textShape;
    public Font font;

    public boolean layoutValid;

    /* Constructors. */
    public TextBlock() {

        cursorX = 0;
        cursorY = 0;

        text = null;
        font = null;

        layoutValid = false;
        textShape = null;
    }

    /**
     * Text gets a fresh buffer, but font and shape are left unset, so the copy reloads its font
     * and rebuilds its shape on first layout.
     */
    private TextBlock(TextBlock tmpl) {
        super(tmpl);

        cursorX = tmpl.cursorX;
        cursorY = tmpl.cursorY;

        if (tmpl.text != null) {
            text = new CharBuffer(tmpl.text.chars);
        }
        font = null;

        layoutValid = false;
        textShape = null;
    }

    /* Convenience methods. */
    public final Element copy() {
        return new TextBlock(this);
    }

    public final int setText(char[] data, int offset, int len) {

        // Null data returns 2 and keeps the current text. Offset and length are not checked here.
        if (data == null) {
            return 2;
        }

        text = new CharBuffer(data, offset, len);
        // Clearing layoutValid as well makes the next layout regenerate the glyph path, not just
        // re-align it.
        layoutValid = false;
        valid = false;

        return 0;
    }

    public final int setProperty(int id, Object value) throws Exception {
        int err = 0;

        // Only valid is cleared, so a cursor change re-aligns the existing path without
        // regenerating glyphs.
        valid = false;

        switch (id) {
          /* Set X-Coord of cursor. */
          case 109: {
              cursorX = ((IntValue)value).value;
              break;
          }
          /* Set Y-Coord of cursor. */
          case 123: {
              cursorY = ((IntValue)value).value;
              break;
          }
          default: {
            /* Unknown property id, let the default handler try it. */
            err = super.setProperty(id, value);
          }
        }

        return err;
    }
    
    public final void render(Viewport vp) {

        // A hidden or disabled block returns before any layout is done.
        if (!(isEnabled() && isVisible())) return;

        if (!valid) layout();
        if (textShape == null) return;

        textShape.render(vp);
    }

    public final IntRect getShapeBounds() {

        if (!valid) layout();
        if (textShape == null) return null;
        return textShape.getShapeBounds();
    }

    public final IntRect getBounds(Viewport vp) {

        if (!valid) layout();
        if (textShape == null) return null;
        return textShape.getBounds(vp);
    }

    public final int layout() {
        int err = 0;
        /* Active font. */
        Font activeFont;
        Brush alignment;
        int fontSize;
        int align;

        /* Generate text shape if nonexistent. */
        if (textShape == null) {
            // A placeholder square 25600 units on a side, with fill and stroke set to NONE, is
            // used until text produces a glyph path.
            textShape = ((PathShape)document.create(23));
            textShape.path = new Path(6);
            textShape.path.moveTo(0, 0);
            textShape.path.lineTo(25600, 0);
            textShape.path.lineTo(25600, 25600);
            textShape.path.lineTo(0, 25600);
            /* Close the outline. */
            textShape.path.close();
            textShape.bounds = textShape.path.computeBounds();
            textShape.valid = true;
            textShape.cap = 22;
            textShape.fill = Color.NONE;
            textShape.stroke = Color.NONE;
        }
        /* Add text shape to the children. */
        if (children.indexOf(textShape, 0) == -1) {
            this.insertChild(textShape, -1);
        }

        /* If the element has text, calculate geometry. */
        if ((text == null) || (text.length == 0)) {
            // Nothing is drawn, as for the placeholder; a previous text's glyphs stay hidden.
            textShape.fill = Color.NONE;
            textShape.stroke = Color.NONE;
            return err;
        }

        /* Local cursor position. */
        int x = cursorX;
        int y = cursorY;

        /* Retrieve font from cache. */
        CharBuffer fontFamily = getFontFamily();
        activeFont = null;

        if (font != null) {
            activeFont = font;
        }
        // The font is reloaded when none is held or its face's family differs from the current font
        // family. This clears layoutValid because glyph outlines depend on the face.
        if ((font == null)
        || (activeFont == null)
        || !(activeFont.face.family.equals(fontFamily)))
        {
            /* Selected font is not loaded.  Replace previous. */
            layoutValid = false;
            font = FontCache.find(document, fontFamily);
            if (font == null) {
                font = FontCache.fallback;
            }
            // With neither a cached nor a fallback font, layout returns 2 and valid stays false.
            if (font == null) {
                return 2;
            }
            activeFont = font;
        }

        if (!layoutValid) {
            textShape.path.reset();
            textShape.valid = false;

            char[] input;
            char[] stripped;
            int i, j;
            int start;
            int limit;
            char c;
            char preceding;
            char[] sampleBuffer;

            limit = text.length;
            // Normalizing never adds characters, so a buffer of text.length always holds the
            // result.
            sampleBuffer = new char[text.length];
            input = text.chars;

            j = 0;
            i = 0;

            // Tabs become spaces and CR/LF are dropped without a space, so "a\nb" becomes "ab".
            // Repeated spaces collapse, then ends are trimmed, e.g. "\t a\n b " becomes "a b".
            if (xmlSpace == 18) {
                preceding = 0xFFFF;

                /* Normalize text. */
                while (i < limit) {

                    if ((c = input[i++]) == '\t') {
                        /* Tab. */
                        c = ' ';
                    }
                    if ((c == '\n')
                    || (c == '\r')) {
                        /* Line feed or carriage return. */
                        continue;
                    }
                    // This is true only when both the previous and the current character are
                    // spaces.
                    if ((preceding == ' ')
                    && (preceding == c)) {
                        /* Redundant whitespace. */
                        preceding = c;
                        continue;
                    }
                    /* Copy char to buffer. */
                    sampleBuffer[j++] = c;
                    preceding = c;
                }

                /* Trim whitespace from start of string. */
                for (start = 0, limit = j;
                    (start < limit) && (sampleBuffer[start] <= ' '); ++start) {}

                /* Eliminate trailing whitespace. */
                for (; (start < limit) && (sampleBuffer[limit - 1] <= ' '); --limit) {}

                stripped = sampleBuffer;
            }
            else {
                /* Normalize text. */
                while (i < limit) {
                    // CR is dropped and tab or LF becomes a space. There is no collapsing or
                    // trimming, and start is 0.
                    if ((c = input[i++]) == '\r') {
                        continue;
                    }

                    if ((c == '\t')
                    || (c == '\n')) {
                        /* Eliminate extraneous whitespace. */
                        c = ' ';
                    }
                    sampleBuffer[j++] = c;
                }
                stripped = sampleBuffer;
                start = 0;
                limit = j;
            }

            /* Replace shape with stencil of complete string. */
            textShape.path = Path.fromText(
            /* Selected font. */
            activeFont,
            /* Complete string. */
            stripped, 
            start, 
            limit);

            textShape.cap = 22;

            // The path was replaced, so the shape's bounds must be computed again.
            textShape.layout();
            textShape.antiAlias = true;

            layoutValid = true;
        }

        /* Font size. */
        fontSize = getFontSize();
        /* Text alignment. */
        switch (getTextAnchor())  
        {
          // Alignment 21 maps to 3 and 32 maps to 2. Anything else maps to 1.
          case 21: {
              align = 3;
              break;
          }
          case 32: {
              align = 2;
              break;
          }
          /* Default. */
          default: {
              align = 1;
          }
        }

        /* Use stencil to control layout. */
        alignment = activeFont.alignText(
         textShape.path, 
         fontSize, 
         x, 
         y, 
         align);

        // Alignment runs on every layout, even with a cached path, so cursor and font size
        // changes take effect. These colors replace the placeholder's NONE.
        textShape.fill = Color.FOREGROUND;
        textShape.stroke = Color.FOREGROUND;

        /* Stroke scale. */
        textShape.strokeWidth = Geometry.scale(getStrokeWidth(), alignment.scale);
        /* Apply layout. */
        textShape.transform.set(alignment);

        valid = true;

        return err;
    }
}
