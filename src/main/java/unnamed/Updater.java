package unnamed;

public final class Updater
{
  public DisplayCanvas target;

  /* Parent viewport. */
  private Viewport viewport;


  /* Constructors. */
  public Updater(Viewport vp)
  {
    viewport = vp;
  }


  /* Convenience methods. */
  public final boolean hasTarget()
  {
    return (target != null);
  }


  /* Pass the clip region to the target. */
  public final void updateTarget()
  {
    // target must not be null, so check hasTarget first. Min/max corners become position and size,
    // e.g. minX 10 and maxX 50 give width 40.
    target.flushRegion(viewport.clipRect.minX, 
              viewport.clipRect.minY, 
              viewport.clipRect.maxX - viewport.clipRect.minX, 
              viewport.clipRect.maxY - viewport.clipRect.minY);

    return;
  }
}
