/*
 * Holds a mutable width and height, with a field-by-field copy constructor.
 */
package unnamed;

public final class Size {

	public int width, height;

	public Size() {
	}

	/**
	 * A null argument throws NullPointerException.
	 */
	public Size(final Size size) {
		this.width = size.width;
		this.height = size.height;
	}

}
