/*
 * A path element. layout derives bounds from the path. render lays out when invalid and loads the
 * rasterizer with the transform, fill mode, paints, opacities, dashes, cap, join and clip, then
 * rasterizes the path. Paints with a nonzero paintType are first prepared against the element
 * bounds. When the parent has type 32, they use the parent's transform and bounds whose corners
 * went through this element's matrix. setProperty id 20 swaps the path and clears valid.
 */
package unnamed;

public class PathShape extends Element {

    /* Control points. */
    public Path path;
    public boolean antiAlias;

    public PathShape() {
    }

    public PathShape(PathShape tmpl) {
        super(tmpl);

        // A null template path stays null. Otherwise the copy gets a new Path built from the
        // template's.
        if (tmpl.path != null) {
            path = new Path(tmpl.path);
        }
    }

    public Element copy() {

        return new PathShape(this);
    }

    public final void render(Viewport vp) {
        Rasterizer rasterizer;
        Color fillColor;
        Color strokeColor;
        Brush transform;
        Brush matrix;
        Cell topLeft;
        Cell bottomRight;
        IntRect bounds;
        int[] dashes;
        int cap;
        int join;
        int fillRule;

        // Invisible or disabled shapes return before any layout work is done.
        if (!(isVisible() && isEnabled())) {
            return;
        }
        if (!valid) {
            layout();
        }
        // layout returns 2 without setting valid when path is null, so this check ends the render
        // instead.
        if (path == null) {
            return;
        }
        rasterizer = vp.rasterizer;

        transform = getTransform();
        rasterizer.setTransform(transform);

        // Fill rule nonzero uses mode 1; every other rule uses mode 2.
        fillRule = (getFillRule() == Constants.DEFAULT_FILL_RULE)
        ? 1 : 2;
        rasterizer.setFillMode(fillRule);

        fillColor = getFill();
        strokeColor = getStroke();
        if ((fillColor.paintType != 0)
        || (strokeColor.paintType != 0)) {
            // With a type 32 parent, the parent's transform replaces this shape's own when the
            // paints are prepared.
            if (parent.type == 32) {
                transform = parent.getTransform();
            }

            /* Duplicate Element bounds. */
            bounds = new IntRect(this.bounds);

            /* Elevate surface? */
            if (parent.type == 32) {
                matrix = new Brush(this.transform.matrix);

                // Both corners pass through this element's matrix. minY is then taken from the
                // bottom-right result and maxY from the top-left result.
                topLeft = new Cell(bounds.minX, bounds.minY);
                bottomRight = new Cell(bounds.maxX, bounds.maxY);
                /* Transform both corners. */
                matrix.transformPoint(topLeft);
                matrix.transformPoint(bottomRight);

                /* Assign bounds. */
                bounds.minX = topLeft.x;
                bounds.minY = bottomRight.y;
                bounds.maxX = bottomRight.x;
                bounds.maxY = topLeft.y;
            }

            if (fillColor.paintType != 0) {
                fillColor.prepare(transform, bounds);
            }
            if (strokeColor.paintType != 0) {
                strokeColor.prepare(transform, bounds);
            }
        }

        /* Set line styling. */
        rasterizer.setFillColor(fillColor);
        rasterizer.setFillOpacity(this.getFillOpacity());
        rasterizer.setStrokeColor(strokeColor);
        rasterizer.setStrokeOpacity(this.getStrokeOpacity());
        dashes = this.getDashes();
        // The NO_DASHES marker reaches the rasterizer as null.
        rasterizer.setDashes(dashes != Constants.NO_DASHES ? dashes : null);
        rasterizer.setOpacity(this.getOpacity());
        rasterizer.setStrokeWidth(this.getStrokeWidth());

        cap = this.getCap();
        // Cap 48 maps to rasterizer cap 2, 53 maps to 3, and any other value maps to 1.
        if (cap == 48) {
            cap = 2;
        }
        else if (cap == 53) {
            cap = 3;
        }
        else {
            cap = 1;
        }
        rasterizer.setCap(cap);

        join = this.getJoin();
        // Join 48 maps to rasterizer join 2, 12 maps to 3, and any other value maps to 1.
        if (join == 48) {
            join = 2;
        }
        else if (join == 12) {
            join = 3;
        }
        else {
            join = 1;
        }
        rasterizer.setJoin(join);
        rasterizer.setMiterLimit(this.getMiterLimit());
        rasterizer.setDashOffset(this.getDashOffset());

        // An anti-aliased viewport forces anti-aliasing on, whatever this shape's own setting is.
        rasterizer.setAntiAlias((vp
        .antiAlias) ? true : antiAlias);

        // The clip is the overlap of the clip and visible rectangles (IntRect.intersection).
        rasterizer.setClip(vp.clipRect
        .intersection(vp.visibleRect));
        // The rasterizer bounds come from getBounds(vp), separately from the bounds prepared for
        // the paints above.
        rasterizer.setBounds(this.getBounds(vp));

        /* Render the line. */
        rasterizer.rasterize(path);
    }

    public int layout() {
        if (path == null) {
            return 2;
        }

        // Bounds are recomputed from the current path on each layout, so a path set through
        // setProperty is reflected at the next render.
        bounds = path.computeBounds();
        valid = true;

        return 0;
    }

    /* Set property value. */
    public int setProperty(int id, Object val)
    throws Exception {
        int err = 0;
        // Every property id, including one passed on to super, clears valid so that the next
        // render lays out again.
        valid = false;

        switch (id) {
          case 20: {
              path = (Path)val;
              break;
          }
          default: {
              /* Unknown property id, let default handler try it. */
              err = super.setProperty(id, val);
          }
        }

        return err;
    }
}
