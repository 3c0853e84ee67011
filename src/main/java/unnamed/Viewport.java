package unnamed;

/*
	FUNCTION
		Controller of the model view rendering. 

	This class is responsible for controlling the viewport in which model elements are rendered:
	it fits the overlay element into the viewport, computes the clip area and invokes
	the rendering of the overlay element.
*/

public final class Viewport {

	// Model rendered in the viewport.
	public FontCache		model;

	// Element rendered by the viewport, initially the root element of the model.
	public Element			overlay;

	// Viewport area, in fixed point coordinates (8 fractional bits)
	public Rect				viewBounds;

	// Area the overlay is fitted into, initially a copy of the viewport area
	public Rect				worldBounds;

	public boolean			antiAlias;


	// Current pixel surface clipping area, in canvas coordinates
	public IntRect			clipRect;

	// Bounds of the overlay after its layout transformation
	public IntRect			visibleRect;

	// Holder of the drawing surface
	public Rasterizer   	rasterizer = new Rasterizer();
	
	// Update listener
	public Updater			listener;

    public Viewport(Surface canvas) {
    	rasterizer.setSurface(canvas);

        this.clipRect = new IntRect();
        this.visibleRect = new IntRect(0, 0, canvas.width, canvas.height);

        // Set the model for viewport rendering
        this.model = createModel();
        
        this.overlay = this.model.root;
        this.model.width = canvas.width;
        this.model.height = canvas.height;
        
    	// Set the viewport area to the canvas size in fixed point
        this.viewBounds = new Rect();
        // Fixed point with 8 fractional bits: a 176-pixel-wide canvas gives 45056.
        this.viewBounds.y = (this.viewBounds.x = 0);
        this.viewBounds.width = (canvas.width << 8);
        this.viewBounds.height = (canvas.height << 8);
        
        // Set the fitting area to the viewport area
        this.worldBounds = new Rect(this.viewBounds);
    }

    /**
     * A null model is ignored; a new model also resets overlay to its root.
     */
    public final void setModel(FontCache value) {
        if (value != null) {
            model = value;
            overlay = model.root;
        }
    }

    public final FontCache createModel() {
        FontCache model = new FontCache();
        Surface size = getScreenSize();
        model.width = size.width;
        model.height = size.height;
        model.root = model.create(30);
        return model;
    }

    private void resetView() {
        Surface size = getScreenSize();
        this.clipRect.minY = (this.clipRect.minX = 0);
        this.clipRect.maxX = size.width;
        this.clipRect.maxY = size.height;
    }

    public final void updateView() {
        // Each extent is floored at 16 before combining, and the smaller of the horizontal and
        // vertical results is used on both axes, so the overlay keeps its proportions.
        int scale = Geometry.min(Geometry.scale(Geometry.max(this.worldBounds.width, 16), Geometry.max(this.viewBounds.width, 16)), Geometry.scale(Geometry.max(this.worldBounds.height, 16), Geometry.max(this.viewBounds.height, 16)));
        int viewX = this.viewBounds.x + (this.viewBounds.width / 2);
        int worldX = this.worldBounds.x + (this.worldBounds.width / 2);
        int viewY = this.viewBounds.y + (this.viewBounds.height / 2);
        int worldY = this.worldBounds.y + (this.worldBounds.height / 2);
        // The offset moves the view centre, scaled by scale, onto the world centre.
        int dx = worldX - Geometry.scale(viewX, scale);
        int dy = worldY - Geometry.scale(viewY, scale);
        // The clip goes back to the full screen before the new layout is applied.
        resetView();
        if (this.overlay != null) {
            // overlay must be a Callout here, or the cast throws.
            Callout root = (Callout) this.overlay;
            root.setScale(scale);
            root.setOffset(dx, dy);
            root.fitViewBox();
            this.visibleRect = Matrix.concat(root.viewTransforms).transform(new IntRect(0, 0, root.width << 8, root.height << 8));
        }
    }

    public final Surface getScreenSize() {
        return rasterizer.getSurface();
    }
    
    public final void clampClip(IntRect rect) {
        Surface screenSize = getScreenSize();
        // Grows the rect by 2 pixels on each side, then clamps it to the screen: 0..10 becomes
        // 0..12. A rect with no part on screen leaves the clip reset.
        this.clipRect.minX = rect.minX - 2;
        this.clipRect.maxX = rect.maxX + 2;
        this.clipRect.minY = rect.minY - 2;
        this.clipRect.maxY = rect.maxY + 2;
        this.clipRect.minX = Geometry.max(this.clipRect.minX, 0);
        this.clipRect.maxX = Geometry.min(this.clipRect.maxX, screenSize.width);
        this.clipRect.minY = Geometry.max(this.clipRect.minY, 0);
        this.clipRect.maxY = Geometry.min(this.clipRect.maxY, screenSize.height);
        if (this.clipRect.minX >= this.clipRect.maxX || this.clipRect.minY >= this.clipRect.maxY) {
            this.clipRect.reset();
        }
    }

    public final void refresh() {
        invalidate(true);
    }

    public final void notifyListener() {
        if (!clipRect.isEmpty() && listener != null) {
            if (listener.hasTarget())
            	listener.updateTarget();
        }

    }

    /**
     * Nothing is clipped or rendered while clipRect is empty; with repaint false, the overlay
     * renders without setting the surface clip.
     */
    private final void invalidate(boolean repaint) {
        if (!clipRect.isEmpty()) {
            if (repaint)
            	rasterizer.setClip(clipRect);
            if (overlay != null) {
                overlay.render(this);
            }
        }
    }

}
