package unnamed;

/**
 * A run of sub-pixel columns [x0, x1) and the number of its sub-rows covered in the pixel row.
 */
public final class Span {
    public int x0;
    public int x1;
    public int coverage;
    public Span next;
}
