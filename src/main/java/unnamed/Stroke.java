package unnamed;

/**
 * A glyph or missing-glyph: render draws nothing and layout does no work, so only the unicode,
 * advance and path its glyph holds matter.
 */
public final class Stroke extends Element {

    public Style glyph = new Style();

    /* Constructors. */
    public Stroke() {
    }

    /**
     * The copy gets the same Path reference as the template, not a Path of its own.
     */
    private Stroke(Stroke tmpl) {
        super(tmpl);

        glyph.unicode = tmpl.glyph.unicode;
        glyph.advance = tmpl.glyph.advance;
        glyph.path = tmpl.glyph.path;
    }

    public final int setProperty(int id, Object val)
    throws Exception {
        int err = 0;
        // Valid is cleared before dispatch, so even ids handed to the parent mark this element
        // stale.
        valid = false;

        switch (id) {
          case 100: {
              glyph.unicode = ((IntValue)val).value;
              break;
          }
          case 42: {
              glyph.advance = ((IntValue)val).value;
              break;
          }
          case 20: {
              glyph.path = (Path)val;
              break;
          }
          default: {
            /* Unknown property id, let the default handler try it. */
            err = super.setProperty(id, val);
          }
        };

        return err;
    }

    public final Element copy() {
        return new Stroke(this);
    }

    public final void render(Viewport vp) {
        /* Stroke does not actually render itself.  It is merely a style. */
    }

    public final int layout() {
        /* This is a virtual element.  It does not need to lay itself out. */
        return 0;
    }
}
