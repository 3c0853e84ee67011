package unnamed;

/**
 * An outline of 24.8 points: moves, lines, quadratic and cubic curves and closes.
 */
public final class Path {
    public static final byte MOVE = 0;
    public static final byte LINE = 1;
    public static final byte QUAD = 2;
    public static final byte CUBIC = 3;
    public static final byte CLOSE = 4;

    /* Points taken by each operation. */
    public static final int[] POINTS = { 1, 1, 2, 3, 0 };

    public byte[] ops;
    public int opCount;
    public int[] coords;
    public int coordCount;

    public Path(int capacity) {
        ops = new byte[Geometry.max(capacity, 4)];
        coords = new int[2 * ops.length];
    }

    public Path(Path tmpl) {
        ops = new byte[tmpl.ops.length];
        coords = new int[tmpl.coords.length];
        append(tmpl, 0);
    }

    public final void moveTo(int x, int y) {
        add(MOVE, x, y, 0, 0, 0, 0);
    }

    public final void lineTo(int x, int y) {
        add(LINE, x, y, 0, 0, 0, 0);
    }

    public final void quadTo(int x1, int y1, int x, int y) {
        add(QUAD, x1, y1, x, y, 0, 0);
    }

    public final void curveTo(int x1, int y1, int x2, int y2, int x, int y) {
        add(CUBIC, x1, y1, x2, y2, x, y);
    }

    public final void close() {
        add(CLOSE, 0, 0, 0, 0, 0, 0);
    }

    public final void reset() {
        opCount = 0;
        coordCount = 0;
    }

    private void add(byte op, int a, int b, int c, int d, int e, int f) {
        add(op, new int[] { a, b, c, d, e, f }, 0, 0);
    }

    /* Adds one operation taking its points from v at k, moved right by dx. */
    private void add(byte op, int[] v, int k, int dx) {
        int n = 2 * POINTS[op];
        if (opCount == ops.length) {
            byte[] grown = new byte[2 * ops.length];
            System.arraycopy(ops, 0, grown, 0, opCount);
            ops = grown;
        }
        if (coordCount + n > coords.length) {
            int[] grown = new int[2 * coords.length + n];
            System.arraycopy(coords, 0, grown, 0, coordCount);
            coords = grown;
        }
        ops[opCount++] = op;
        for (int j = 0; j < n; j++) {
            coords[coordCount++] = v[k + j] + (((j & 1) == 0) ? dx : 0);
        }
    }

    /* Appends the operations of another path, moved right by dx. */
    private void append(Path p, int dx) {
        int k = 0;
        for (int i = 0; i < p.opCount; i++) {
            add(p.ops[i], p.coords, k, dx);
            k += 2 * POINTS[p.ops[i]];
        }
    }

    /** Bounds of all points, control points included; empty for a path without points. */
    public final IntRect computeBounds() {
        IntRect r = new IntRect();
        Cell p = new Cell();
        for (int i = 0; i < coordCount; i += 2) {
            p.x = coords[i];
            p.y = coords[i + 1];
            r.include(p);
        }
        return r;
    }

    public static Path rectangle(int x0, int y0, int x1, int y1) {
        Path p = new Path(5);
        p.moveTo(x0, y0);
        p.lineTo(x1, y0);
        p.lineTo(x1, y1);
        p.lineTo(x0, y1);
        p.close();
        return p;
    }

    /**
     * The glyph outlines of chars[start .. limit) side by side, in font units, starting at 0.
     */
    public static Path fromText(Font face, char[] chars, int start, int limit) {
        Path p = new Path(16);
        int pen = 0;
        for (int i = start; i < limit; i++) {
            Style glyph = face.glyph(chars[i]);
            if (glyph == null) {
                pen += face.advance;
                continue;
            }
            if (glyph.path != null) {
                p.append(glyph.path, pen);
            }
            pen += (glyph.advance != 0) ? glyph.advance : face.advance;
        }
        return p;
    }

    /** The end point of every operation, as Cells. */
    public static ObjectList collect(Path p) {
        ObjectList list = new ObjectList(p.opCount);
        int k = 0;
        for (int i = 0; i < p.opCount; i++) {
            k += 2 * POINTS[p.ops[i]];
            if (p.ops[i] != CLOSE) {
                list.add(new Cell(p.coords[k - 2], p.coords[k - 1]));
            }
        }
        return list;
    }
}
