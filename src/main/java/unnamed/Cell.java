package unnamed;

public final class Cell {

	public int row, column;

	public Cell() {
		this.row = 0;
		this.column = 0;
	}

	/**
	 * Takes the column before the row, the reverse of the field order.
	 */
	public Cell(final int column, final int row) {
		this.column = column;
		this.row = row;
	}

	/**
	 * Offsets run from this cell to the given one, which must be non-null.
	 */
	public final int distanceTo(final Cell cell) {
		final int w = cell.column - this.column;
		final int h = cell.row - this.row;
		return Geometry.distance(w, h);
	}

}
