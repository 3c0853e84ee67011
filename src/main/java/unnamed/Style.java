package unnamed;

/**
 * The outline of one glyph: the character it draws, its advance and its path.
 */
public final class Style {
    public int unicode;
    public int advance;
    public Path path;
}
