/*
 * Scan-converts a flattened path into horizontal spans on a Surface, first as a fill and then as a
 * stroke, each pass with its own paint and opacity. rasterize clips the path bounds to the clip
 * and the surface, and ScanState turns the path and transform into edge lists. processRows then
 * walks those lists row by row with an x-ordered active edge list, applying the non-zero or
 * even-odd rule. Without anti-aliasing, each run is drawn directly with eighth-pixel end coverage.
 * With it, each pixel row is four sub-rows on a 4x-scaled grid, and coverage is counted in a
 * pooled span list that is flushed once per pixel row. The surface, clip, bounds, transform and
 * both paints must be set before rasterize.
 */
package unnamed;

public final class Rasterizer {
	public Surface surface;
    public Brush transform;
    public Color strokePaint;
    public Color fillPaint;
    public int dashOffset;
    public int miterLimit;
    public int[] dashArray;
    public int cap;
    public int join;

    /**
     * Indexed by an edge's start row minus subpixelBounds.minY; each slot heads a chain linked
     * through Edge.activeNext.
     */
    private Edge[] edgeBuckets;
    private int rowCount;
    public int strokeWidth;
    public boolean antiAlias;
    private ScanState scan;
    public Color background;
    public Brush subpixelScale;

    /**
     * Overall opacity out of 256; rasterize scales it for each pass and restores it afterwards.
     */
    public int opacity;
    
    /**
     * Paint of the running pass; its windingCount field also serves as the winding counter in
     * processRows.
     */
    private Color currentPaint;
    private int currentRow;
    private Edge[] activeEdges;
    private int activeCapacity;
    public IntRect pathBounds;
    public IntRect scanBounds;
    private IntRect subpixelBounds;
    public IntRect clip;
    public int fillMode;
    public int fillOpacity;
    public int strokeOpacity;

    /**
     * Span list of the pixel row being built in anti-aliased mode; it lives across four sub-rows
     * until flushRow drops it.
     */
    private Span spanHead;
    private Span spanCursor;
    /**
     * Spans are recycled from this array instead of being allocated per row; spanPoolUsed marks
     * the next free one.
     */
    private Span[] spanPool;
    private int spanPoolSize;
    private int spanPoolUsed;

    /**
     * Bit masks of the covered eighths of a pixel, with the leftmost eighth as bit 7.
     * LEFT_MASKS[i] sets the eighths from i to the right edge, and RIGHT_MASKS[i] sets those from
     * the left edge up to i.
     */
    private static final int[] LEFT_MASKS = { 255, 127, 63, 31, 15, 7, 3, 1 };
    private static final int[] RIGHT_MASKS = { 128, 192, 224, 240, 248, 252, 254, 255 };

    public Rasterizer() {
        this.scan = new ScanState();
        this.scan.init();
        this.currentPaint = null;
        // Starting size of the active edge array; processRows grows it and resetEdgePool shrinks
        // it back.
        this.activeCapacity = 512;
        this.activeEdges = new Edge[this.activeCapacity];

        this.scanBounds = new IntRect();
        this.subpixelBounds = new IntRect();
        this.subpixelScale = new Brush();
        // 4.0 in 16.16 fixed point, the factor that maps pixel coordinates onto the 4x4 sub-pixel
        // grid.
        this.subpixelScale.scaleY = (this.subpixelScale.scaleX = 262144);

        this.background = new Color(-1);
        this.fillOpacity = 256;
        this.strokeOpacity = 256;
        this.opacity = 256;

        initSpanPool();
    }

    public final void setSurface(Surface surface) {
        this.surface = surface;
        // One bucket per sub-row. An anti-aliased scan spans at most height*4 sub-rows plus one,
        // which matches rowCount.
        this.edgeBuckets = new Edge[surface.height * 4 + 1];
    }

    public final Surface getSurface() {
        return this.surface;
    }

    public final void setTransform(Brush transform) {
        this.transform = transform;
    }

    /* 1 non-zero, 2 even-odd. */
    public final void setFillMode(int mode) {
        this.fillMode = mode;
    }

    public final void setFillColor(Color paint) {
        this.fillPaint = paint;
    }

    public final void setStrokeColor(Color paint) {
        this.strokePaint = paint;
    }

    /* The opacities come as 0..255 and are kept out of 256. */
    public final void setFillOpacity(int fillOpacity) {
        // Adding the top bit maps 255 to 256 and leaves values below 128 unchanged, e.g. 200
        // becomes 201. Full opacity therefore passes through a multiply and >>8 unchanged.
        this.fillOpacity = fillOpacity + (fillOpacity >> 7);
    }

    public final void setStrokeOpacity(int strokeOpacity) {
        this.strokeOpacity = strokeOpacity + (strokeOpacity >> 7);
    }

    public final void setOpacity(int opacity) {
        this.opacity = opacity + (opacity >> 7);
    }

    /* Stroke width, 24.8. */
    public final void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    public final void setDashes(int[] dashes) {
        this.dashArray = dashes;
    }

    public final void setDashOffset(int offset) {
        this.dashOffset = offset;
    }

    /* 1 butt, 2 round, 3 square. */
    public final void setCap(int cap) {
        this.cap = cap;
    }

    /* 1 miter, 2 round, 3 bevel. */
    public final void setJoin(int join) {
        this.join = join;
    }

    public final void setMiterLimit(int limit) {
        this.miterLimit = limit;
    }

    public final void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public final void setClip(IntRect clip) {
        this.clip = clip;
    }

    public final void setBounds(IntRect bounds) {
        this.pathBounds = bounds;
    }

    /**
     * Writes the background colour straight to the surface, with no coverage or opacity applied.
     */
    public final void fillRect(IntRect rect) {
        if (rect.isEmpty() || this.surface == null) {
            return;
        }
        this.surface.fillRect(this.background.argb, rect);
    }

    public final void rasterize(Path path) {
        // Zero overall opacity draws nothing and leaves the ScanState untouched.
        if (this.opacity == 0) {
            return;
        }
        // Nothing is drawn when the path bounds miss the clip.
        if (this.clip.intersects(this.pathBounds)) {
            this.scanBounds = this.pathBounds.intersection(this.clip);
            this.scanBounds.minX = Geometry.max(this.scanBounds.minX, 0);
            this.scanBounds.maxX = Geometry.min(this.scanBounds.maxX, this.surface.width);
            this.scanBounds.minY = Geometry.max(this.scanBounds.minY, 0);
            this.scanBounds.maxY = Geometry.min(this.scanBounds.maxY, this.surface.height);
            // The sub-pixel scale below works on a copy, so the caller's transform stays as it was.
            this.transform = new Brush(this.transform);
            if (antiAlias) {
                // Anti-aliasing works on a 4x4 sub-pixel grid
                this.subpixelBounds.minX = (this.scanBounds.minX << 2);
                this.subpixelBounds.maxX = (this.scanBounds.maxX << 2);
                this.subpixelBounds.minY = (this.scanBounds.minY << 2);
                this.subpixelBounds.maxY = (this.scanBounds.maxY << 2);
                this.transform.multiply(this.subpixelScale);
            } else {
                this.subpixelBounds.minX = this.scanBounds.minX;
                this.subpixelBounds.maxX = this.scanBounds.maxX;
                this.subpixelBounds.minY = this.scanBounds.minY;
                this.subpixelBounds.maxY = this.scanBounds.maxY;
            }
            // Inclusive count of sub-rows, which is also how many buckets processRows clears. For
            // example, anti-aliased pixel rows 10 to 20 become 40 to 80, giving 41.
            this.rowCount = (this.subpixelBounds.maxY - this.subpixelBounds.minY) + 1;
            this.scan.fillEdges = (null);
            this.scan.strokeEdges = (null);
            this.scan.reset();
            // When anti-aliasing, the transform passed here already carries the 4x scale, so edge
            // coordinates come out on the sub-pixel grid.
            this.scan.flattenPath(path, this.transform);
            // Fill pass, then stroke pass. Each scales opacity by its own factor, where 256 is
            // full, and the saved value is restored after each; e.g. 200 with fillOpacity 128
            // fills at 100.
            int oldOpacity = this.opacity;
            if (!(this.fillPaint == Color.NONE || this.fillOpacity == 0)) {
                this.currentPaint = this.fillPaint;
                this.currentPaint.prepare();
                this.opacity = (this.opacity * this.fillOpacity) >> 8;
                this.scan.beginFill();
                processRows(this.scan.fillEdges);
                resetEdgePool();
                this.scan.reset();
                this.scan.fillEdges = (null);
            }
            this.opacity = oldOpacity;
            if (this.strokePaint != Color.NONE && this.strokeOpacity != 0) {
                // Half the stroke width is measured through the transform, so a scaled drawing
                // gets a proportionally scaled stroke.
                initHalfWidth(this.scan.halfWidth, this.strokeWidth, this.transform);
                this.scan.cap = this.cap;
                this.scan.join = this.join;
                this.scan.dashOffset = (this.dashOffset << 8);
                this.scan.dashes = computeDashes();
                this.scan.miter = computeMiter();
                // Stroke outlines are always filled with the non-zero rule. The field keeps 1
                // afterwards, so a later fill stays non-zero until setFillMode is called.
                this.fillMode = 1;
                this.currentPaint = this.strokePaint;
                this.currentPaint.prepare();
                this.opacity = (this.opacity * this.strokeOpacity) >> 8;
                this.scan.beginStroke();
                processRows(this.scan.strokeEdges);
                resetEdgePool();
                this.scan.reset();
                this.scan.strokeEdges = (null);
            }
            this.opacity = (oldOpacity);
        }
    }

    public static void initHalfWidth(Cell cell, int width, Brush brush) {
        cell.y = (0);
        cell.x = (0);
        // width << 7 is half of width with 8 fractional bits, e.g. width 3 gives 384 (1.5). Zero width
        // leaves the cell at 0 without sampling.
        int x = width << 7;
        if (x == 0) {
            return;
        }
        x = brush.transformLength(x);
        cell.y = (x);
        cell.x = (x);
    }

    private int computeMiter() {
        int x = this.miterLimit << 8;
        if (x == 0) {
            return x;
        }
        int miter = this.transform.transformLength(x);
        // A positive limit below 65536 (1.0 in 16.16) is raised to 65536; a zero limit skips
        // transformLength and stays zero.
        if (miter > 0 && miter < 65536) {
            miter = 65536;
        }
        return miter;
    }

    private int[] computeDashes() {
        if (this.dashArray == null) {
            // With no dash array, the scan gets null dashes.
            return null;
        }
        int length = this.dashArray.length;
        int[] dashes = new int[length];
        // The loop works on a copy, so dashArray keeps the values the caller set.
        System.arraycopy(this.dashArray, 0, dashes, 0, length);
        for (int i = 0; i < length; i++) {
            int dash = dashes[i] << 8;
            if (dash != 0) {
                dash = this.transform.transformLength(dash);
            }
            // Like the miter limit, each non-zero dash is scaled by the transform and a positive
            // result below 65536 is raised to 65536; zero dashes stay zero.
            if (dash > 0 && dash < 65536) {
                dash = 65536;
            }
            dashes[i] = dash;
        }
        return dashes;
    }

    // Scan-converts the edge list row by row
    private final void processRows(Edge edges) {
        // Only the first rowCount buckets are cleared, since this pass indexes no others.
        int i = this.rowCount;
        while (--i >= 0) {
            if (this.edgeBuckets[i] != null) {
                this.edgeBuckets[i] = (null);
            }
        }
        int size = 0;
        Color color = null;
        Edge prevEdge = null;
        // Sort the edges into buckets by their first row
        for (Edge edge = edges; edge != null; edge = edge.next) {
            // Only edges that overlap the sub-row range are queued. An edge is active from row y0
            // up to, but not including, row y1.
            if (edge.y0 <= this.subpixelBounds.maxY && edge.y1 > this.subpixelBounds.minY) {
                int bucketIndex = edge.y0 - this.subpixelBounds.minY;
                // Edges that start above the range go into bucket 0, and initAtRow then advances
                // their x to the first row drawn.
                if (bucketIndex < 0) {
                    bucketIndex = 0;
                }
                edge.activeNext = this.edgeBuckets[bucketIndex];
                this.edgeBuckets[bucketIndex] = edge;
            }
        }
        // offset is counted in whole pixel rows of the surface, even when anti-aliasing.
        this.surface.offset = this.surface.width * this.scanBounds.minY;
        for (this.currentRow = this.subpixelBounds.minY; this.currentRow < this.subpixelBounds.maxY; this.currentRow++) {
            // Insert the edges starting at this row, keeping the active list ordered
            Edge bucket = this.edgeBuckets[this.currentRow - this.subpixelBounds.minY];
            while (bucket != null) {
                bucket.initAtRow(this.currentRow);
                // A full active array grows by 256 slots, keeping the edges already placed.
                if (size == this.activeCapacity) {
                    this.activeCapacity += 256;
                    Edge[] grown = new Edge[this.activeCapacity];
                    System.arraycopy(this.activeEdges, 0, grown, 0, size);
                    this.activeEdges = grown;
                }
                int pos;
                // Inserting from the back keeps activeEdges ordered by xPixel; a new edge goes in
                // front of existing edges with an equal x.
                for (pos = size; pos != 0 && this.activeEdges[pos - 1].xPixel >= bucket.xPixel; pos--) {
                    this.activeEdges[pos] = this.activeEdges[pos - 1];
                }
                this.activeEdges[pos] = bucket;
                size++;
                bucket = bucket.activeNext;
            }
            // Re-sort the active edges, as they may have crossed
            int rowIndex = size;
            // Each bubble pass moves a crossed edge back into place, and the loop stops after the
            // first pass with no swap, so a list that is already ordered costs one pass.
            while (--rowIndex >= 0) {
                boolean swapped = false;
                for (int k = 0; k < rowIndex; k++) {
                    if (this.activeEdges[k].xPixel > this.activeEdges[k + 1].xPixel) {
                        Edge swap = this.activeEdges[k];
                        this.activeEdges[k] = this.activeEdges[k + 1];
                        this.activeEdges[k + 1] = swap;
                        swapped = true;
                    }
                }
                if (!swapped) {
                    break;
                }
            }
            if (this.antiAlias) {
                // A new row group starts with one span across the whole sub-pixel width at
                // coverage 0.
                if (this.spanHead == null) {
                    this.spanHead = obtainSpan();
                    this.spanHead.x0 = (this.subpixelBounds.minX);
                    this.spanHead.x1 = (this.subpixelBounds.maxX);
                }
                // Runs within a sub-row arrive left to right, so applyCoverage resumes from the
                // cursor instead of the head.
                this.spanCursor = (this.spanHead);
            }
            int activeCount = 0;
            for (int j = 0; j < size; j++) {
                Edge edge = this.activeEdges[j];
                // Even-odd mode toggles windingCount between 0 and 1 whatever edge.winding is. The
                // edge that sets it opens a run, and the next edge closes and draws that run.
                if (fillMode == 2) {
                   	if (this.currentPaint.windingCount != 0) {
                   		this.currentPaint.windingCount = 0;
                   		if (this.currentPaint == color) {
                   			if (this.antiAlias) {
                   				applyCoverage(prevEdge.xPixel, edge.xPixel);
                   			} else {
                   				emitRun(prevEdge, edge, this.currentRow);
                   			}
                   			color = (null);
                   			prevEdge = edge;
                   		}
                   	} else {
                   		this.currentPaint.windingCount = 1;
                   		if (color == null) {
                   			color = this.currentPaint;
                   			prevEdge = edge;
                   		}
                   	}
                } else if (this.currentPaint.windingCount == 0) {
                    // Non-zero mode opens a run where the sum leaves 0 and draws it where the sum
                    // returns to 0. For example, windings +1, +1, -1, -1 give one run from the
                    // first edge to the fourth.
                    this.currentPaint.windingCount += edge.winding;
                    if (color == null) {
                        color = this.currentPaint;
                        prevEdge = edge;
                    }
                } else {
                    this.currentPaint.windingCount += edge.winding;
                    if (this.currentPaint.windingCount == 0 && this.currentPaint == color) {
                        if (this.antiAlias) {
                            applyCoverage(prevEdge.xPixel, edge.xPixel);
                        } else {
                            emitRun(prevEdge, edge, this.currentRow);
                        }
                        color = null;
                        prevEdge = edge;
                    }
                }
            }
            // Once the row is drawn, an edge ending at the next row is dropped; survivors are
            // compacted to the front and stepped to the next row.
            for (int j = 0; j < size; j++) {
                Edge edge = this.activeEdges[j];
                if (edge.y1 > this.currentRow + 1) {
                    edge.stepX();
                    this.activeEdges[activeCount++] = edge;
                }
            }
            size = activeCount;
            if (this.antiAlias) {
                // After the fourth sub-row of a pixel row, e.g. sub-row 43, the spans are resolved
                // into pixel row 43>>2 = 10 and the pool is reused.
                if ((this.currentRow & 3) == 3) {
                    flushRow(this.currentRow >> 2);
                    resetSpanPool();
                    this.surface.offset += this.surface.width;
                }
            } else {
                this.surface.offset += this.surface.width;
            }
        }
    }

    private final void flushRow(int row) {
        int total = 0;
        // partialX is the column whose partial coverage is being summed; its starting value only
        // has to differ from the first span's column.
        int partialX = 134217728;
        Span span = this.spanHead;
        while (true) {
            if (span.coverage > 0) {
                if (span.coverage == 4) {
                    // Merge following fully covered spans
                    Span span2;
                    while ((span2 = span.next) != null && span2.coverage >= 4) {
                        span.x1 = (span2.x1);
                        span.next = (span2.next);
                    }
                }
                // Each span end splits into a pixel column and a sub-pixel offset, e.g. 13 gives
                // pixel 3, quarter 1.
                int x0 = span.x0 >> 2;
                int x = span.x0 & 3;
                int x2 = span.x1 >> 2;
                int x3 = span.x1 & 3;
                // Each sub-row of coverage is worth 255<<16, so a pixel fully covered by 4 columns
                // and 4 sub-rows sums to 255<<20 and total>>20 falls in 0..255. For example, 2
                // columns at coverage 3 give 1530<<16, which is 95.
                int coverage = span.coverage * 16711680;
                // Partial pixels accumulate in total for column partialX and are emitted when the
                // column changes or at the end of the row.
                if (x0 == x2) {
                    if (partialX != x0) {
                        if (total > 0) {
                            emitSpan((total >> 20) & 255, partialX, partialX + 1, row);
                            total = 0;
                        }
                        partialX = x0;
                    }
                    total += (x3 - x) * coverage;
                } else {
                    if (x > 0) {
                        if (partialX != x0) {
                            if (total > 0) {
                                emitSpan((total >> 20) & 255, partialX, partialX + 1, row);
                                total = 0;
                            }
                            partialX = x0;
                        }
                        total += (4 - x) * coverage;
                        x0++;
                    }
                    if (x0 < x2) {
                        // Whole pixels take coverage*255/4, e.g. 2 sub-rows give 127. Coverage 4
                        // is set to 255 directly, because 1020 masked to 8 bits would give 252.
                        emitSpan(span.coverage == 4 ? 255 : (coverage >> 18) & 255, x0, x2, row);
                    }
                    if (x3 > 0) {
                        if (partialX != x2) {
                            if (total > 0) {
                                emitSpan((total >> 20) & 255, partialX, partialX + 1, row);
                                total = 0;
                            }
                            partialX = x2;
                        }
                        total += x3 * coverage;
                    }
                }
            }
            if (span.next == null) {
                break;
            }
            span = span.next;
        }
        // Dropping the head makes the next row group start again from one full-width span.
        this.spanHead = (null);
        if (total > 0) {
            emitSpan((total >> 20) & 255, partialX, partialX + 1, row);
        }
    }

    private final void applyCoverage(int xl, int xr) {
        Span span = this.spanCursor;
        // xl and xr are sub-pixel columns, and the range they cover is half-open, [xl, xr).
        if (span == null || span.x0 >= xr) {
            return;
        }
        // Skips the spans that end before xl; reaching the end of the list leaves no cursor for
        // the rest of the sub-row.
        while (span.x1 < xl) {
            span = span.next;
            if (span == null) {
                this.spanCursor = (null);
                return;
            }
        }
        boolean inRange = false;
        // A span that straddles xl is split so only its right part is counted.
        if (span.x0 < xl) {
            span = splitSpan(span, xl);
        } else {
            inRange = true;
        }
        while (true) {
            if (inRange) {
                if (span == null || span.x0 >= xr) {
                    break;
                }
                // A span reaching past xr is split at xr, its left part is counted, and the right
                // part becomes the cursor. For example, a head [0,40) with the range [8,20) ends
                // as [0,8) at 0, [8,20) at 1 and [20,40) at 0.
                if (span.x1 > xr) {
                    this.spanCursor = (splitSpan(span, xr));
                    span.coverage++;
                    return;
                }
                span.coverage++;
                Span span2 = span.next;
                inRange = false;
                span = span2;
            } else {
                inRange = true;
            }
        }
        this.spanCursor = (span);
    }

    /**
     * Cuts span at xSplit into [x0, xSplit) and a new [xSplit, x1) that keeps the same coverage
     * and is linked right after it, then returns that right part.
     */
    private final Span splitSpan(Span span, int xSplit) {
        Span newSpan = obtainSpan();
        newSpan.x0 = (xSplit);
        newSpan.x1 = (span.x1);
        newSpan.coverage = (span.coverage);
        newSpan.next = (span.next);
        span.x1 = (xSplit);
        span.next = (newSpan);
        return newSpan;
    }

    private final void emitSpan(int coverage, int x0, int x1, int row) {
        // Both ends are clamped to scanBounds so the outermost pixels of a run stay inside the
        // clipped area.
        if (x0 < this.scanBounds.minX) {
            x0 = this.scanBounds.minX;
        }
        if (x1 > this.scanBounds.maxX) {
            x1 = this.scanBounds.maxX;
        }
        // opacity is out of 256: coverage 255 at opacity 128 gives alpha 127.
        int alpha = (coverage * this.opacity) >> 8;
        this.surface.drawSpan(this.currentPaint, alpha, x0, x1, row);
    }

    private final void emitRun(Edge ae1, Edge ae2, int row) {
        // x in eighths of a pixel, the right end as its last covered eighth, so the run covers
        // [ae1, ae2) as the anti-aliased path does; the low three bits pick the partial coverage
        // of each end pixel.
        int xl = ae1.xFixed >> 13;
        int xr = (ae2.xFixed >> 13) - 1;
        // A run narrower than one eighth of a pixel draws nothing.
        if (xr < xl) {
            return;
        }
        int left = LEFT_MASKS[xl & 7];
        int right = RIGHT_MASKS[xr & 7];
        xl >>= 3;
        xr >>= 3;
        int alpha;
        int xFrom;
        int xTo;
        // For a run over several pixels, the left end pixel gets its left mask, the pixels between
        // get 255, and the right end pixel gets its right mask.
        if (xr != xl) {
            emitSpan(left, xl, xl + 1, row);
            if (xr > xl + 1) {
                emitSpan(255, xl + 1, xr, row);
            }
            alpha = right;
            xFrom = xr;
            xTo = xr;
        } else {
            // When both ends fall in one pixel, the AND keeps only the eighths both masks cover.
            // For example, xl=19 and xr=21 give 31 & 252 = 28, which is eighths 3 to 5 of pixel 2;
            // that mask value is passed on as the coverage.
            alpha = left & right;
            xFrom = xl;
            xTo = xl;
        }
        emitSpan(alpha, xFrom, xTo + 1, row);
    }

    /**
     * Preallocates 512 spans so typical rows need no allocation.
     */
    private final void initSpanPool() {
        this.spanPoolSize = 512;
        this.spanPool = new Span[this.spanPoolSize];
        for (int i = 0; i < this.spanPoolSize; i++) {
            this.spanPool[i] = new Span();
        }
        this.spanPoolUsed = 0;
    }

    private final Span obtainSpan() {
        // A full pool grows by 128 new spans. Existing entries keep their places, so spans that
        // are already linked stay valid.
        if (this.spanPoolUsed == this.spanPoolSize) {
            this.spanPoolSize += 128;
            Span[] grown = new Span[this.spanPoolSize];
            System.arraycopy(this.spanPool, 0, grown, 0, this.spanPoolUsed);
            this.spanPool = grown;
            for (int i = this.spanPoolUsed; i < this.spanPoolSize; i++) {
                this.spanPool[i] = new Span();
            }
        }
        Span span = this.spanPool[this.spanPoolUsed];
        this.spanPoolUsed++;
        // Pooled spans keep old values, so coverage and link are cleared before reuse.
        span.coverage = (0);
        span.next = (null);
        return span;
    }

    private final void resetSpanPool() {
        // After a flush, a pool grown past 640 entries is cut back to its first 512. Setting
        // spanPoolUsed to 0 lets the next row reuse them from the start.
        if (this.spanPoolSize - 512 > 128) {
            this.spanPoolSize = 512;
            Span[] shrunk = new Span[this.spanPoolSize];
            System.arraycopy(this.spanPool, 0, shrunk, 0, this.spanPoolSize);
            this.spanPool = shrunk;
        }
        this.spanPoolUsed = 0;
    }

    private final void resetEdgePool() {
        // After a pass, an active array grown past 768 slots is replaced by a new 512-slot one.
        // processRows starts each call with no active edges, so the old contents are not needed.
        if (this.activeCapacity - 512 > 256) {
            this.activeCapacity = 512;
            this.activeEdges = new Edge[this.activeCapacity];
        }
    }

}
