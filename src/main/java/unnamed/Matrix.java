package unnamed;

/**
 * The value of a transform attribute.
 */
public final class Matrix {
    public Brush matrix;

    public Matrix() {
        matrix = new Brush();
    }

    public Matrix(Matrix tmpl) {
        matrix = new Brush(tmpl.matrix);
    }

    /** Becomes a scale by two 16.16 factors. */
    public final void setScale(int sx, int sy) {
        matrix.set(sx, 0, 0, sy, 0, 0);
    }

    /** Becomes a uniform scale by a 24.8 factor. */
    public final void scale(int s) {
        setScale(s << 8, s << 8);
    }

    /** Becomes a translation by two 24.8 lengths. */
    public final void translate(int dx, int dy) {
        matrix.set(65536, 0, 0, 65536, dx, dy);
    }

    public final void set(Brush b) {
        matrix = new Brush(b);
    }

    /**
     * The product of a list of matrices: the last one applies first, e.g. (scale, translate)
     * translates, then scales.
     */
    public static Brush concat(ObjectList list) {
        Brush b = new Brush();
        for (int i = list.size - 1; i >= 0; i--) {
            b.multiply(((Matrix) list.items[i]).matrix);
        }
        return b;
    }
}
