package unnamed;

/**
 * A 2-D affine transform. The entries are 16.16 factors and the offsets 24.8 lengths:
 * x' = limitX * x + skewX * y + offsetX, y' = skewY * x + limitY * y + offsetY.
 */
public final class Brush {
    public int limitX;
    public int skewY;
    public int skewX;
    public int limitY;
    public int offsetX;
    public int offsetY;

    // Uniform scale of the transform (square root of the determinant), 16.16.
    public int scale;

    public Brush() {
        limitX = limitY = scale = 65536;
    }

    public Brush(Brush tmpl) {
        set(tmpl.limitX, tmpl.skewY, tmpl.skewX, tmpl.limitY, tmpl.offsetX, tmpl.offsetY);
    }

    public final void set(int a, int b, int c, int d, int e, int f) {
        limitX = a;
        skewY = b;
        skewX = c;
        limitY = d;
        offsetX = e;
        offsetY = f;
        scale = (int) Math.sqrt(Math.abs((double) a * d - (double) b * c));
    }

    /**
     * Applies other after this transform: this becomes other * this.
     */
    public final void multiply(Brush o) {
        set(mul(o.limitX, limitX) + mul(o.skewX, skewY),
            mul(o.skewY, limitX) + mul(o.limitY, skewY),
            mul(o.limitX, skewX) + mul(o.skewX, limitY),
            mul(o.skewY, skewX) + mul(o.limitY, limitY),
            mul(o.limitX, offsetX) + mul(o.skewX, offsetY) + o.offsetX,
            mul(o.skewY, offsetX) + mul(o.limitY, offsetY) + o.offsetY);
    }

    private static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    /** A length through the transform. */
    public final int sample(int len) {
        return mul(len, scale);
    }

    public final void transformPoint(Cell p) {
        int x = p.column;
        p.column = mul(limitX, x) + mul(skewX, p.row) + offsetX;
        p.row = mul(skewY, x) + mul(limitY, p.row) + offsetY;
    }

    /**
     * The whole pixels covered by a 24.8 rectangle through the transform; the maxima are
     * exclusive.
     */
    public final IntRect transform(IntRect r) {
        IntRect out = new IntRect();
        if (r == null || r.isEmpty()) {
            return out;
        }
        for (int i = 0; i < 4; i++) {
            Cell p = new Cell((i & 1) == 0 ? r.minX : r.maxX, (i & 2) == 0 ? r.minY : r.maxY);
            transformPoint(p);
            out.include(p);
        }
        return new IntRect(out.minX >> 8, out.minY >> 8, (out.maxX + 255) >> 8, (out.maxY + 255) >> 8);
    }
}
