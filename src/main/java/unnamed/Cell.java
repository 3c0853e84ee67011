package unnamed;

public final class Cell {

	public int y, x;

	public Cell() {
		this.y = 0;
		this.x = 0;
	}

	/**
	 * Takes x before y, the reverse of the field order.
	 */
	public Cell(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Offsets run from this cell to the given one, which must be non-null.
	 */
	public final int distanceTo(final Cell cell) {
		final int w = cell.x - this.x;
		final int h = cell.y - this.y;
		return Geometry.distance(w, h);
	}

}
