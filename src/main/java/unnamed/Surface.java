package unnamed;

/**
 * The pixel buffer the rasterizer draws into: opaque 0xAARRGGBB pixels, row after row.
 */
public final class Surface {
    public int width;
    public int height;
    public int[] pixels;

    // Index of the first pixel of the row being drawn; the rasterizer keeps it.
    public int offset;

    public Surface(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    /**
     * Blends the paint over the pixels [x0, x1) of the current row at a coverage of alpha
     * (0..255), scaled again by the paint's own alpha.
     */
    public final void drawSpan(Color paint, int alpha, int x0, int x1, int row) {
        for (int x = x0; x < x1; x++) {
            int src = (paint.paintType == 0) ? paint.argb : paint.colorAt(x, row);
            int a = alpha * (src >>> 24) / 255;
            int dst = pixels[offset + x];
            pixels[offset + x] = 0xFF000000 | (blend(src >> 16, dst >> 16, a) << 16)
                | (blend(src >> 8, dst >> 8, a) << 8) | blend(src, dst, a);
        }
    }

    private static int blend(int s, int d, int a) {
        s &= 255;
        d &= 255;
        return d + (s - d) * a / 255;
    }

    public final void fillRect(int argb, IntRect r) {
        for (int y = Geometry.max(r.minY, 0); y < Geometry.min(r.maxY, height); y++) {
            for (int x = Geometry.max(r.minX, 0); x < Geometry.min(r.maxX, width); x++) {
                pixels[y * width + x] = argb;
            }
        }
    }
}
