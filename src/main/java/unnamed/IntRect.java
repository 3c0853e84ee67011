package unnamed;

/** "Rectangle" with integer coordinates */
public final class IntRect {
  /**
   * Any rect whose minX is Integer.MIN_VALUE counts as empty, even one built from real
   * coordinates.
   */
  public int minX, minY, maxX, maxY;

  /** Create an empty range */
  public IntRect() {
    // empty range is defined as minimums == Integer.MIN_VALUE
    minX = minY = maxX = maxY = Integer.MIN_VALUE;
  }

  /** Copy constructor */
  public IntRect(final IntRect other) {
    minX = other.minX;
    minY = other.minY;
    maxX = other.maxX;
    maxY = other.maxY;
  }

  /**
     Create rectangle with the given limits.
     Values WILL be reordered as necessary.
     These are inclusive limits.
    */
  public IntRect(final int x0,final int y0,
                 final int x1,final int y1) {
    if(x0 < x1) {minX = x0; maxX = x1;}
    else {minX = x1; maxX = x0;}

    if(y0 < y1) {minY = y0; maxY = y1;}
    else {minY = y1; maxY = y0;}
  }

  /**
   * Creates a new instance with the same center point of this one, 2*x wider
   * and 2*y taller than this.
   */
  public final IntRect inflate(final int x,final int y) {
    // The constructor reorders limits; for example (0,0,3,3) inflated by (1,2) gives (-1,-2,4,5).
    return new IntRect(minX - x,minY - y,
                       maxX + x,maxY + y);
  }

  /* Make it empty */
  public final void reset() {
    minX = minY = maxX = maxY = Integer.MIN_VALUE;

  }

  /**
     Expand this rect to include the other one
     (like union) but in place. Empty ranges allowed.
  */
  public final void unionWith(final IntRect b) {
    if(b == null || b.isEmpty()) return;

    // An empty rect copies b outright, because taking the minimum against Integer.MIN_VALUE would
    // keep the empty marker.
    if(isEmpty()) {
      maxX = b.maxX;
      minX = b.minX;
      maxY = b.maxY;
      minY = b.minY;
      return;
    }

    minX = Geometry.min(minX,b.minX);
    maxX = Geometry.max(maxX,b.maxX);
    minY = Geometry.min(minY,b.minY);
    maxY = Geometry.max(maxY,b.maxY);
  }

  /**
     Return the overlap of the two ranges: the larger minimums
     and the smaller maximums.
  */
  public final IntRect intersection(final IntRect b) {
    return new IntRect(Geometry.max(minX,b.minX),
                       Geometry.max(minY,b.minY),
                       Geometry.min(maxX,b.maxX),
                       Geometry.min(maxY,b.maxY));
  }

  /**
     Expand this rect to include this point
     (like union) but in place.
  */
  public final void include(final Cell n) {
    if(isEmpty()) {
      minX = maxX = n.x;
      minY = maxY = n.y;
      return;
    }

    // The else is enough because minX <= maxX, so an x below minX cannot also exceed maxX.
    if(n.x < minX) minX = n.x;
    else if(n.x > maxX) maxX = n.x;
    if(n.y < minY) minY = n.y;
    else if(n.y > maxY) maxY = n.y;
  }

  /** Returns {@code true} if the rectangle is empty */
  public final boolean isEmpty() {
    return minX == Integer.MIN_VALUE;
  }

  /** Returns {@code true} if this rectangle intersects with the other one */
  public final boolean intersects(final IntRect b) {
    // Limits are inclusive, so rects touching at maxX 3 and minX 3 intersect.
    return minX <= b.maxX && b.minX <= maxX &&
      minY <= b.maxY && b.minY <= maxY;
  }
}
