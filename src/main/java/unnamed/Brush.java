package unnamed;

/**
 * A 2-D affine transform. The entries are 16.16 factors and the offsets 24.8 lengths:
 * x' = scaleX * x + skewX * y + offsetX, y' = skewY * x + scaleY * y + offsetY.
 */
public final class Brush {
    public int scaleX;
    public int skewY;
    public int skewX;
    public int scaleY;
    public int offsetX;
    public int offsetY;

    // Uniform scale of the transform (square root of the determinant), 16.16.
    public int scale;

    public Brush() {
        scaleX = scaleY = scale = 65536;
    }

    public Brush(Brush tmpl) {
        set(tmpl.scaleX, tmpl.skewY, tmpl.skewX, tmpl.scaleY, tmpl.offsetX, tmpl.offsetY);
    }

    public final void set(int a, int b, int c, int d, int e, int f) {
        scaleX = a;
        skewY = b;
        skewX = c;
        scaleY = d;
        offsetX = e;
        offsetY = f;
        scale = (int) Math.sqrt(Math.abs((double) a * d - (double) b * c));
    }

    /**
     * Applies other after this transform: this becomes other * this.
     */
    public final void multiply(Brush o) {
        set(mul(o.scaleX, scaleX) + mul(o.skewX, skewY),
            mul(o.skewY, scaleX) + mul(o.scaleY, skewY),
            mul(o.scaleX, skewX) + mul(o.skewX, scaleY),
            mul(o.skewY, skewX) + mul(o.scaleY, scaleY),
            mul(o.scaleX, offsetX) + mul(o.skewX, offsetY) + o.offsetX,
            mul(o.skewY, offsetX) + mul(o.scaleY, offsetY) + o.offsetY);
    }

    private static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    /** A length through the transform. */
    public final int transformLength(int len) {
        return mul(len, scale);
    }

    public final void transformPoint(Cell p) {
        int x = p.x;
        p.x = mul(scaleX, x) + mul(skewX, p.y) + offsetX;
        p.y = mul(skewY, x) + mul(scaleY, p.y) + offsetY;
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
