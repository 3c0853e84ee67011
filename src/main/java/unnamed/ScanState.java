package unnamed;

/**
 * Scan conversion: flattens a path into device polylines (24.8) and turns them into the edges of
 * the fill, or of the stroke outline (segments, joins, caps and dashes).
 */
public final class ScanState {
    // Device rows and columns past this are never on a canvas; it keeps the Edge math in range.
    private static final int LIMIT = 8000;

    public Edge fillEdges;
    public Edge strokeEdges;
    // Stroke half-width, device 16.16.
    public Cell halfWidth;
    // Cap: 1 butt, 2 round, 3 square.
    public int cap;
    // Join: 1 miter, 2 round, 3 bevel.
    public int join;
    // Dash offset, user 16.16.
    public int dashOffset;
    // Dash and gap lengths, device 16.16, or null.
    public int[] dashes;
    // Miter limit times the brush scale, 16.16.
    public int miter;

    private Brush brush;
    private Cell cell;
    private int[] ctrl;
    private Edge[] pool;
    private int poolUsed;
    private Edge list;

    // The outline: x, y pairs, 1 for each point inside a curve (joined round), and per subpath
    // its end point index times 2, plus 1 when closed.
    private int[] points;
    private int[] curved;
    private int pointCount;
    private int[] ends;
    private int subpathCount;
    private int subpathStart;
    private boolean drawn;

    // The stroke polygon being built, and the dashes of a subpath.
    private int[] poly;
    private int polyCount;
    private int[] dash;
    private int[] dashCurved;
    private int dashCount;
    private int dashKeep;
    // Pattern state: entry, in a dash or a gap, length left of it; pattern length; segment start.
    private int dashIndex;
    private boolean dashOn;
    private double dashLeft, period, segX, segY;
    private double[] geo;

    // Half width (24.8), miter ratio limit, circle step, direction of a dash without length.
    private double width, limit, stepCos, stepSin, dirX, dirY;

    public void init() {
        halfWidth = new Cell();
        cell = new Cell();
        ctrl = new int[6];
        pool = new Edge[0];
        points = new int[64];
        curved = new int[32];
        ends = new int[8];
        poly = new int[32];
        dash = new int[32];
        dashCurved = new int[16];
        geo = new double[0];
    }

    /* Recycles the edges; the outline stays. */
    public void reset() {
        poolUsed = 0;
    }

    public void flattenPath(Path path, Brush brush) {
        this.brush = brush;
        pointCount = subpathCount = subpathStart = 0;
        drawn = false;
        int k = 0;
        for (int i = 0; i < path.opCount; i++) {
            int op = path.ops[i];
            for (int j = 0; j < 2 * Path.POINTS[op]; j += 2) {
                cell.x = path.coords[k++];
                cell.y = path.coords[k++];
                brush.transformPoint(cell);
                ctrl[j] = cell.x;
                ctrl[j + 1] = cell.y;
            }
            if (op == Path.LINE) {
                addPoint(ctrl[0], ctrl[1], 0);
                drawn = true;
            } else if (op == Path.QUAD || op == Path.CUBIC) {
                flatten(op);
                drawn = true;
            } else if (op == Path.MOVE || pointCount > subpathStart) {
                if (op == Path.CLOSE) {
                    // Drawing goes on from the start of the closed subpath.
                    ctrl[0] = points[2 * subpathStart];
                    ctrl[1] = points[2 * subpathStart + 1];
                }
                endSubpath(op == Path.CLOSE);
                addPoint(ctrl[0], ctrl[1], 0);
            }
        }
        endSubpath(false);
    }

    private void addPoint(int x, int y, int c) {
        if (pointCount > subpathStart && points[2 * pointCount - 2] == x && points[2 * pointCount - 1] == y) {
            return;
        }
        points = grow(points, 2 * pointCount + 2);
        points[2 * pointCount] = x;
        points[2 * pointCount + 1] = y;
        curved = grow(curved, pointCount + 1);
        curved[pointCount++] = c;
    }

    private void endSubpath(boolean closed) {
        int s = 2 * subpathStart;
        if (closed && pointCount - subpathStart > 1 && points[2 * pointCount - 2] == points[s]
            && points[2 * pointCount - 1] == points[s + 1]) {
            pointCount--;
        }
        // A subpath with only a move draws nothing.
        if (drawn) {
            ends = grow(ends, subpathCount + 1);
            ends[subpathCount++] = 2 * pointCount + (closed ? 1 : 0);
        } else {
            pointCount = subpathStart;
        }
        subpathStart = pointCount;
        drawn = false;
    }

    /* Curves become lines, as many as Wang's bound asks for a quarter device unit of error. */
    private void flatten(int op) {
        if (pointCount == 0) {
            addPoint(ctrl[0], ctrl[1], 0);
        }
        double x0 = points[2 * pointCount - 2], y0 = points[2 * pointCount - 1];
        int last = 2 * op - 2;
        double m = 0;
        for (int j = 0; j < last; j += 2) {
            double px = (j == 0 ? x0 : ctrl[j - 2]) - 2.0 * ctrl[j] + ctrl[j + 2];
            double py = (j == 0 ? y0 : ctrl[j - 1]) - 2.0 * ctrl[j + 1] + ctrl[j + 3];
            m = Math.max(m, Math.sqrt(px * px + py * py));
        }
        int n = Math.min((int) Math.sqrt(m * (op == Path.CUBIC ? 3 : 1) / 256) + 1, 100);
        for (int i = 1; i <= n; i++) {
            double t = (double) i / n, u = 1 - t;
            if (op == Path.QUAD) {
                addPoint(round(u * u * x0 + 2 * u * t * ctrl[0] + t * t * ctrl[2]),
                    round(u * u * y0 + 2 * u * t * ctrl[1] + t * t * ctrl[3]), (i < n) ? 1 : 0);
            } else {
                addPoint(round(u * u * u * x0 + 3 * u * t * (u * ctrl[0] + t * ctrl[2]) + t * t * t * ctrl[4]),
                    round(u * u * u * y0 + 3 * u * t * (u * ctrl[1] + t * ctrl[3]) + t * t * t * ctrl[5]), (i < n) ? 1 : 0);
            }
        }
    }

    private static int round(double v) {
        return (int) Math.floor(v + 0.5);
    }

    private static int[] grow(int[] a, int need) {
        if (need <= a.length) {
            return a;
        }
        int[] b = new int[2 * need];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /* Every subpath, implicitly closed. */
    public void beginFill() {
        list = null;
        int s = 0;
        for (int i = 0; i < subpathCount; i++) {
            int e = ends[i] >> 1;
            for (int j = s; j < e; j++) {
                int q = (j + 1 < e) ? j + 1 : s;
                addLine(points[2 * j], points[2 * j + 1], points[2 * q], points[2 * q + 1], 1);
            }
            s = e;
        }
        fillEdges = list;
    }

    /* Parts beyond the column limits run along them instead, which keeps the winding. */
    private void addLine(int ax, int ay, int bx, int by, int winding) {
        int m = LIMIT << 8;
        int x = crosses(ax, bx, -m) ? -m : crosses(ax, bx, m) ? m : 0;
        if (x != 0) {
            int y = ay + (int) (((double) by - ay) * ((double) x - ax) / ((double) bx - ax));
            addLine(ax, ay, x, y, winding);
            addLine(x, y, bx, by, winding);
            return;
        }
        ax = Math.min(Math.max(ax, -m), m);
        bx = Math.min(Math.max(bx, -m), m);
        if (ay > by) {
            x = ax;
            ax = bx;
            bx = x;
            x = ay;
            ay = by;
            by = x;
            winding = -winding;
        }
        int y0 = Math.max((ay + 128) >> 8, -LIMIT);
        int y1 = Math.min((by + 128) >> 8, LIMIT);
        if (y0 >= y1) {
            return;
        }
        // x at the centres of the first and last rows, from the exact segment; the last row gets
        // an edge of its own, so x is exact at both ends, where edges meet.
        int x1 = xAt(ax, ay, bx, by, y1 - 1);
        if (y1 - y0 > 1) {
            addEdge(xAt(ax, ay, bx, by, y0), y0, x1, y1 - 1, winding);
        }
        addEdge(x1, y1 - 1, x1, y1, winding);
    }

    private void addEdge(int x0, int y0, int x1, int y1, int winding) {
        if (poolUsed == pool.length) {
            Edge[] grown = new Edge[poolUsed + 128];
            System.arraycopy(pool, 0, grown, 0, poolUsed);
            for (int i = poolUsed; i < grown.length; i++) {
                grown[i] = new Edge();
            }
            pool = grown;
        }
        Edge e = pool[poolUsed++];
        e.x0 = x0;
        e.y0 = y0;
        e.x1 = x1;
        e.y1 = y1;
        e.winding = winding;
        e.next = list;
        list = e;
    }

    private static boolean crosses(int a, int b, int x) {
        return (a < x) ? b > x : (b < x && a > x);
    }

    private static int xAt(int ax, int ay, int bx, int by, int row) {
        long x = ax + (long) (bx - ax) * (((long) row << 8) + 128 - ay) / (by - ay);
        return (int) ((x + 128) >> 8);
    }

    /* The outline widened by the half width: one polygon per segment, join, cap and dash. */
    public void beginStroke() {
        list = null;
        width = halfWidth.x / 256.0;
        if (width > 0) {
            double step = 2 * Math.PI / Math.min(Math.max((int) (4 * Math.sqrt(width / 256)), 8), 128);
            stepCos = Math.cos(step);
            stepSin = Math.sin(step);
            limit = (double) miter / brush.scale;
            period = 0;
            for (int i = 0; dashes != null && i < dashes.length; i++) {
                if (dashes[i] < 0) {
                    period = 0;
                    break;
                }
                period += dashes[i] / 256.0;
            }
            if (dashes != null && (dashes.length & 1) != 0) {
                period *= 2;
            }
            int s = 0;
            for (int i = 0; i < subpathCount; i++) {
                int e = ends[i] >> 1;
                dirX = 1;
                dirY = 0;
                if (period > 0) {
                    dashPath(s, e - s, (ends[i] & 1) != 0);
                } else {
                    strokeLine(points, curved, s, e - s, (ends[i] & 1) != 0);
                }
                s = e;
            }
        }
        strokeEdges = list;
    }

    private void dashPath(int s, int n, boolean closed) {
        dashIndex = 0;
        dashOn = true;
        dashLeft = dashes[0] / 256.0;
        advance(brush.transformLength(dashOffset) / 256.0);
        // A closed subpath starting in a dash keeps that dash to join it to the last one.
        dashKeep = (closed && dashOn) ? -1 : 0;
        dashCount = 0;
        if (dashOn) {
            dashPoint(points[2 * s], points[2 * s + 1], curved[s]);
        }
        for (int j = 0; j < (closed ? n : n - 1); j++) {
            int a = 2 * (s + j), b = 2 * (s + (j + 1) % n);
            segX = points[a];
            segY = points[a + 1];
            double dx = points[b] - segX, dy = points[b + 1] - segY, len = Math.sqrt(dx * dx + dy * dy);
            if (len == 0) {
                continue;
            }
            dirX = dx / len;
            dirY = dy / len;
            // Only the part within the limits (and a width) is cut; the rest is passed over.
            double m = (LIMIT << 8) + 2 * width, in = 0, out = len;
            for (int i = 0; i < 4; i++) {
                double d = (i < 2) ? dirX : dirY, q = m + ((i & 1) == 0 ? 1 : -1) * ((i < 2) ? segX : segY);
                d = ((i & 1) == 0) ? -d : d;
                if (d < 0) {
                    in = Math.max(in, q / d);
                } else if (d > 0) {
                    out = Math.min(out, q / d);
                } else if (q < 0) {
                    out = -1;
                }
            }
            if (in >= out) {
                in = out = len;
            }
            walk(skip(walk(skip(0, in), out), len), len);
            if (dashOn) {
                dashPoint(points[b], points[b + 1], curved[b >> 1]);
            }
        }
        if (dashOn && dashKeep < 0) {
            strokeLine(points, curved, s, n, closed);
        } else if (dashOn) {
            for (int i = 1; i < dashKeep; i++) {
                dashPoint(dash[2 * i], dash[2 * i + 1], dashCurved[i]);
            }
            endDash();
        } else if (dashKeep > 0) {
            strokeLine(dash, dashCurved, 0, dashKeep, false);
        }
    }

    /* Moves the pattern on by a length. */
    private void advance(double len) {
        len %= period;
        if (len < 0) {
            len += period;
        }
        while (len > dashLeft) {
            len -= dashLeft;
            dashIndex = (dashIndex + 1) % dashes.length;
            dashOn = !dashOn;
            dashLeft = dashes[dashIndex] / 256.0;
        }
        dashLeft -= len;
    }

    /* Dashes the segment from t to end. */
    private double walk(double t, double end) {
        while (end - t > dashLeft) {
            t += dashLeft;
            dashPoint(segX + dirX * t, segY + dirY * t, 0);
            if (dashOn) {
                endDash();
            }
            dashOn = !dashOn;
            dashIndex = (dashIndex + 1) % dashes.length;
            dashLeft = dashes[dashIndex] / 256.0;
        }
        dashLeft -= end - t;
        return end;
    }

    /* Passes over the segment from t to end, cutting a dash there, if that saves periods. */
    private double skip(double t, double end) {
        if (end - t > 2 * period) {
            if (dashOn) {
                dashPoint(segX + dirX * t, segY + dirY * t, 0);
                endDash();
            }
            advance(end - t);
            if (dashOn) {
                dashPoint(segX + dirX * end, segY + dirY * end, 0);
            }
            return end;
        }
        return t;
    }

    private void endDash() {
        if (dashKeep < 0) {
            dashKeep = dashCount >> 1;
        } else {
            strokeLine(dash, dashCurved, dashKeep, (dashCount >> 1) - dashKeep, false);
        }
        dashCount = 2 * dashKeep;
    }

    private void dashPoint(double x, double y, int c) {
        int ix = round(x), iy = round(y);
        if (dashCount > 2 * Math.max(dashKeep, 0) && dash[dashCount - 2] == ix && dash[dashCount - 1] == iy) {
            return;
        }
        dash = grow(dash, dashCount + 2);
        dashCurved = grow(dashCurved, (dashCount >> 1) + 1);
        dashCurved[dashCount >> 1] = c;
        dash[dashCount++] = ix;
        dash[dashCount++] = iy;
    }

    /* Points s .. s + n of p, with their flags c; a single point draws only caps, along dirX, dirY. */
    private void strokeLine(int[] p, int[] c, int s, int n, boolean closed) {
        int segs = (n < 2) ? 0 : closed ? n : n - 1;
        if (geo.length < 6 * n) {
            geo = new double[12 * n];
        }
        // Per segment its direction and length; per point, after them, where the inner sides meet.
        for (int j = 0; j < segs; j++) {
            int a = 2 * (s + j), b = 2 * (s + (j + 1) % n);
            double dx = p[b] - p[a], dy = p[b + 1] - p[a + 1], len = Math.sqrt(dx * dx + dy * dy);
            geo[3 * j] = dx / len;
            geo[3 * j + 1] = dy / len;
            geo[3 * j + 2] = len;
        }
        for (int v = 0; v < n; v++) {
            int i = 3 * ((v > 0) ? v - 1 : segs - 1), o = 3 * v, k = 3 * (segs + v);
            geo[k + 2] = 0;
            if ((v > 0 || closed) && v < segs) {
                double cross = geo[i] * geo[o + 1] - geo[i + 1] * geo[o], dot = geo[i] * geo[o] + geo[i + 1] * geo[o + 1];
                int dir = (cross > 0) ? 1 : -1;
                // The two segments end on the line from the point to there, shared exactly, unless
                // it reaches past half of either.
                if (1 + dot > 0 && 2 * width * Math.abs(cross) / (1 + dot) <= Math.min(geo[i + 2], geo[o + 2])) {
                    geo[k] = p[2 * (s + v)] - (geo[i + 1] + geo[o + 1]) * width * dir / (1 + dot);
                    geo[k + 1] = p[2 * (s + v) + 1] + (geo[i] + geo[o]) * width * dir / (1 + dot);
                    geo[k + 2] = -dir;
                }
            }
        }
        for (int j = 0; j < segs; j++) {
            int a = 2 * (s + j), b = 2 * (s + (j + 1) % n), ka = 3 * (segs + j), kb = 3 * (segs + (j + 1) % n);
            double nx = -geo[3 * j + 1] * width, ny = geo[3 * j] * width;
            // The ends pass through the points, so joins and caps share their edges exactly.
            corner(p, a, ka, 1, nx, ny);
            corner(p, b, kb, 1, nx, ny);
            vertex(p[b], p[b + 1]);
            corner(p, b, kb, -1, nx, ny);
            corner(p, a, ka, -1, nx, ny);
            vertex(p[a], p[a + 1]);
            polygon();
            if (j > 0 || closed && segs > 1) {
                int i = 3 * ((j > 0) ? j - 1 : segs - 1);
                join((c[s + j] != 0) ? 2 : join, p[a], p[a + 1], geo[i], geo[i + 1], geo[3 * j], geo[3 * j + 1]);
            }
        }
        if (!closed && n > 0) {
            int l = 3 * segs - 3;
            cap(p[2 * s], p[2 * s + 1], (segs > 0) ? -geo[0] : -dirX, (segs > 0) ? -geo[1] : -dirY);
            cap(p[2 * (s + n) - 2], p[2 * (s + n) - 1], (segs > 0) ? geo[l] : dirX, (segs > 0) ? geo[l + 1] : dirY);
        }
    }

    /* The corner of a segment at point a on side 1 or -1, or the inner meeting point there. */
    private void corner(int[] p, int a, int k, double side, double nx, double ny) {
        if (geo[k + 2] == -side) {
            vertex(geo[k], geo[k + 1]);
        } else {
            vertex(p[a] + side * nx, p[a + 1] + side * ny);
        }
    }

    /* At the end x, y of a line going out along dx, dy. */
    private void cap(double x, double y, double dx, double dy) {
        double nx = -dy * width, ny = dx * width;
        if (cap == 2) {
            vertex(x, y);
            arc(x, y, -nx, -ny, nx, ny, 1);
        } else if (cap == 3) {
            vertex(x + nx, y + ny);
            vertex(x + nx + ny, y + ny - nx);
            vertex(x - nx + ny, y - ny - nx);
            vertex(x - nx, y - ny);
            vertex(x, y);
        }
        polygon();
    }

    /* Fills the outer side of the turn at x, y from direction 1 to 2 with a join of the type. */
    private void join(int type, double x, double y, double d1x, double d1y, double d2x, double d2y) {
        double cross = d1x * d2y - d1y * d2x, dot = d1x * d2x + d1y * d2y;
        if (cross == 0 && dot > 0) {
            return;
        }
        int dir = (cross > 0) ? 1 : -1;
        double ax = d1y * width * dir, ay = -d1x * width * dir;
        double bx = d2y * width * dir, by = -d2x * width * dir;
        vertex(x, y);
        if (type == 2) {
            arc(x, y, ax, ay, bx, by, dir);
        } else {
            vertex(x + ax, y + ay);
            // Miter length over stroke width is sqrt(2 / (1 + dot)).
            if (type == 1 && limit * limit * (1 + dot) >= 2) {
                vertex(x + (ax + bx) / (1 + dot), y + (ay + by) / (1 + dot));
            }
            vertex(x + bx, y + by);
        }
        polygon();
    }

    /* Points on the circle around x, y from offset a to offset b, turning by dir. */
    private void arc(double x, double y, double ax, double ay, double bx, double by, int dir) {
        vertex(x + ax, y + ay);
        double sin = stepSin * dir;
        while (true) {
            double t = ax * stepCos - ay * sin;
            ay = ax * sin + ay * stepCos;
            ax = t;
            if ((ax * by - ay * bx) * dir <= 0) {
                break;
            }
            vertex(x + ax, y + ay);
        }
        vertex(x + bx, y + by);
    }

    private void vertex(double x, double y) {
        poly = grow(poly, polyCount + 2);
        poly[polyCount++] = round(x);
        poly[polyCount++] = round(y);
    }

    /* Adds the polygon built, turned by its signed area so every stroke polygon winds alike. */
    private void polygon() {
        double area = 0;
        for (int i = 2; i < polyCount - 2; i += 2) {
            area += ((double) poly[i] - poly[0]) * ((double) poly[i + 3] - poly[1])
                - ((double) poly[i + 2] - poly[0]) * ((double) poly[i + 1] - poly[1]);
        }
        for (int i = 0; area != 0 && i < polyCount; i += 2) {
            int j = (i + 2) % polyCount;
            addLine(poly[i], poly[i + 1], poly[j], poly[j + 1], (area > 0) ? 1 : -1);
        }
        polyCount = 0;
    }
}
