package unnamed;

/**
 * A paint: a solid colour (paintType 0), or a linear (gradientType 1) or radial (gradientType 2) gradient built
 * from its stops.
 */
public final class Color {
    /* No paint at all. */
    public static final Color NONE = new Color(0);
    /* The value of the parent (inherit). */
    public static final Color FOREGROUND = new Color(0);

    public int argb;
    public int paintType;

    // Running winding number of the scan line being filled with this paint.
    public int windingCount;

    /* Gradient: type, spread (0 pad, 1 reflect, 2 repeat), units (1 bounding box). */
    public int gradientType;
    public int spread;
    public int units;
    public Brush gradientTransform;
    // The stops, each an int[] { offset, argb }.
    public ObjectList stops;
    // x1 or cx, y1 or cy, r, x2, y2: 24.8 user units, or fractions of the bounding box.
    public int x1;
    public int y1;
    public int radius;
    public int x2;
    public int y2;

    private int[] ramp;
    private double[] inverse;

    public Color(int argb) {
        this.argb = argb;
    }

    public Color(int type, Brush pattern) {
        paintType = type;
        this.gradientTransform = pattern;
        stops = new ObjectList(4);
    }

    public Color(Color c) {
        argb = c.argb;
        paintType = c.paintType;
        gradientType = c.gradientType;
        spread = c.spread;
        units = c.units;
        gradientTransform = (c.gradientTransform != null) ? new Brush(c.gradientTransform) : null;
        if (c.stops != null) {
            stops = new ObjectList(c.stops.size);
            for (int i = 0; i < c.stops.size; i++) {
                stops.add(c.stops.items[i]);
            }
        }
        x1 = c.x1;
        y1 = c.y1;
        radius = c.radius;
        x2 = c.x2;
        y2 = c.y2;
        ramp = c.ramp;
    }

    /* Before a fill or stroke pass. */
    public final void prepare() {
        windingCount = 0;
    }

    /**
     * Maps device pixels back into the gradient's space, through the element's transform, the
     * bounding box (user units, 24.8) when the units are objectBoundingBox, and the gradient transform.
     */
    public final void prepare(Brush ctm, IntRect bounds) {
        double[] m = affine(ctm);
        if (units == 1) {
            m = times(m, new double[] { (bounds.maxX - bounds.minX) / 256.0, 0, 0,
                (bounds.maxY - bounds.minY) / 256.0, bounds.minX / 256.0, bounds.minY / 256.0 });
        }
        m = times(m, affine(gradientTransform));
        double det = m[0] * m[3] - m[1] * m[2];
        if (det == 0) {
            det = 1;
        }
        inverse = new double[] { m[3] / det, -m[1] / det, -m[2] / det, m[0] / det,
            (m[2] * m[5] - m[3] * m[4]) / det, (m[1] * m[4] - m[0] * m[5]) / det };
    }

    private static double[] affine(Brush b) {
        return new double[] { b.scaleX / 65536.0, b.skewY / 65536.0, b.skewX / 65536.0,
            b.scaleY / 65536.0, b.offsetX / 256.0, b.offsetY / 256.0 };
    }

    /* p * q: q applies first. */
    private static double[] times(double[] p, double[] q) {
        return new double[] { p[0] * q[0] + p[2] * q[1], p[1] * q[0] + p[3] * q[1],
            p[0] * q[2] + p[2] * q[3], p[1] * q[2] + p[3] * q[3],
            p[0] * q[4] + p[2] * q[5] + p[4], p[1] * q[4] + p[3] * q[5] + p[5] };
    }

    /** Adds a stop: packed holds its opacity in the top byte and its colour below. */
    public final void addStop(int packed, int offset) {
        stops.add(new int[] { offset, packed });
    }

    /** Builds the 256 colours of the gradient from its stops. */
    public final void buildRamp() {
        ramp = new int[256];
        int last = -1;
        int[] prev = null;
        for (int i = 0; i < stops.size; i++) {
            int[] stop = (int[]) stops.items[i];
            // Offsets are 0..256 and never go back.
            int at = Geometry.min(Geometry.max(Geometry.max(stop[0], last), 0), 255);
            for (int k = last + 1; k <= at; k++) {
                ramp[k] = (prev == null || at == last) ? stop[1] : mix(prev[1], stop[1], k - last, at - last);
            }
            last = at;
            prev = stop;
        }
        for (int k = last + 1; k < 256 && prev != null; k++) {
            ramp[k] = prev[1];
        }
    }

    private static int mix(int a, int b, int t, int n) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 255;
            int cb = (b >>> shift) & 255;
            out |= (ca + (cb - ca) * t / n) << shift;
        }
        return out;
    }

    /** The colour of the gradient at the centre of a device pixel. */
    public final int colorAt(int x, int y) {
        double px = x + 0.5;
        double py = y + 0.5;
        double gx = inverse[0] * px + inverse[2] * py + inverse[4];
        double gy = inverse[1] * px + inverse[3] * py + inverse[5];
        double t;
        if (gradientType == 1) {
            double dx = (x2 - x1) / 256.0;
            double dy = (y2 - y1) / 256.0;
            double len = dx * dx + dy * dy;
            t = (len == 0) ? 1 : ((gx - x1 / 256.0) * dx + (gy - y1 / 256.0) * dy) / len;
        } else {
            double dx = gx - x1 / 256.0;
            double dy = gy - y1 / 256.0;
            t = (radius == 0) ? 1 : Math.sqrt(dx * dx + dy * dy) * 256.0 / radius;
        }
        if (spread == 1) {
            t = Math.abs(t - 2 * Math.floor(t / 2));
            t = (t > 1) ? 2 - t : t;
        } else if (spread == 2) {
            t = t - Math.floor(t);
        }
        return ramp[Geometry.min(Geometry.max((int) (t * 255 + 0.5), 0), 255)];
    }
}
