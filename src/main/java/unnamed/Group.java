package unnamed;

public class Group extends Element {

    /* Body */
    public CharBuffer href;
    public boolean bordered;

    /* Constructors */
    public Group() {
    }

    public Group(Group tmpl) {
        super(tmpl);

        // A null template href leaves this copy's href null as well.
        if (tmpl.href != null) {
            href = new CharBuffer(tmpl.href.chars);
        }
        bordered = tmpl.bordered;
    }

    public Element copy() {
        return new Group(this);
    }

    public int setProperty(int id, Object val)
    throws Exception {
        int err = 0;
        valid = false;

        switch (id) {
          /* Content. */
          case 115: {
              href = (CharBuffer)val;
              break;
          }
          default: {
              /* Unknown property id, let the default handler try it. */
              err = super.setProperty(id, val);
          }
        };

        return err;
    }

    public int layout() {
        Element child;   /* Child element */
        int numKids;
        int i;

        numKids = children.size;

        // Type 31 lays out no children. Each child gets visibility 24 (hidden) up to the first one
        // whose conditions pass, which gets 58 (visible) and ends the scan. Children after it keep
        // their old visibility.
        if (type == 31) {
            for (i = 0; i < numKids; ++i) {
                if ((child = (Element)children.items[i]) == null) continue;

                child.visibility = 24;

                if (child.passesConditions()) {
                    child.visibility = 58;
                    break;
                }
            }
        }
        else for (i = 0; i < numKids; ++i) {
            // Only enabled, non-null children are laid out, and their return codes are ignored.
            if (((child = (Element)children.items[i]) != null) && child.isEnabled()) {
                child.layout();
            }
        }

        valid = true;

        return 0;
    }

    public final void render(Viewport vp) {
        Element child;   /* Child elements. */
        int numKids;
        int i;

        // Layout runs even when the group then turns out to be empty or disabled.
        if (!valid) layout();

        if (((numKids = children.size) == 0) || !isEnabled()) {
            /* Don't draw disabled or empty groups. */
            return;
        }
        for (i = 0; i < numKids; ++i) {
            if ((child = (Element)children.items[i]) != null) {
                child.render(vp);
            }
        }

        /* Draw a frame around the bounds. */
        if (bordered && (type == 0))
        {
            // The frame is drawn after the children, so it lies on top of them. It is drawn only
            // for bordered groups of type 0.
            drawFrame(vp);
        }
    }

    public final IntRect getBounds(
        Viewport vp
    ) {
        int count;   /* Child element count. */
        Element child;   /* Child element. */
        IntRect bounds;   /* Bounding rectangle. */
        IntRect branch;   /* Child bounding rectangle. */
        int i;

        count = children.size;

        // The result starts as a new IntRect and is never null. Children that are null or return
        // null bounds are skipped.
        for (i = 0, bounds = new IntRect();
                 i < count; ++i)
        {
            if (((child = (Element)children.items[i]) == null)
            || ((branch = child.getBounds(vp)) == null)) {
                continue;
            }
            bounds.unionWith(branch);
        }

        return bounds;
    }

    private void drawFrame(Viewport vp) {
        IntRect area;    /* Clipping region. */
        Brush brush;
        Rasterizer rasterizer;
        Path outline;

        // A group with empty bounds draws no frame.
        if (((area = getBounds(vp)) == null) || area.isEmpty()) {
            return;
        }

        // Coordinates are multiplied by 256 (<< 8) for the path, e.g. minX 10 becomes 2560.
        outline = Path.rectangle(
            area.minX << 8,
            area.minY << 8,
            area.maxX << 8,
            area.maxY << 8
        );

        brush = new Brush();

        rasterizer = vp.rasterizer;
        rasterizer.setFillMode(2);
        rasterizer.setFillColor(Color.NONE);
        rasterizer.setStrokeColor(new Color(0xA40000FF));
        rasterizer.setStrokeWidth(512);
        rasterizer.setTransform(brush);
        rasterizer.setAntiAlias(vp.antiAlias);
        rasterizer.setClip(vp.clipRect);
        rasterizer.setBounds(this.getBounds(vp));
        rasterizer.rasterize(outline);
    }
}
