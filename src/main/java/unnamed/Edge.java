package unnamed;

public final class Edge {

	// First row of the edge.
	public int				y0;

	// Row where the edge ends.
	public int				y1;

	// Column at the first row.
	public int				x0;

	// Column at the end row.
	public int				x1;
	
	// Current column, rounded to pixels.
	public int				xPixel;

	// Current column in 16.16 fixed point, and its step per row.
	public int				xFixed;
	public int				slope;
	
	// Next edge of the edge list.
	public Edge 			next;

	// Next edge in the same start-row bucket.
	public Edge 			activeNext;

	// Winding direction of the edge, used by the non-zero fill rule.
	public int 				winding = 1;

	public final void initAtRow(int row) {
		// Slope is in 16.16 fixed point, and y1 must differ from y0. (x1 - x0) << 16 overflows
		// past 32767 columns. E.g. x 0→10 over rows 0→4 gives slope 163840, and row 2 gives xPixel
		// 5.
		int step = ((x1-x0)<<16)/(y1-y0);
		int start = xFixed = x0<<16;
		{
			int diff = row-y0;
			if (diff!=0) {
				xFixed = step*diff+start;
			}
		}
		xPixel = (xFixed+32768)>>16;
		slope = step;
	}

	public final void stepX() {
		int x = xFixed;
		xFixed = x + slope;
		x=xFixed;
		xPixel = (x+32768)>>16;
	}
	
}
