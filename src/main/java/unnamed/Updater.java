package unnamed;

public final class Updater
{
  public DisplayCanvas target;

  /* Parent viewport. */
  private Viewport context;


  /* Constructors. */
  public Updater(Viewport vp)
  {
    context = vp;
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
    target.flushRegion(context.clipRect.minX, 
              context.clipRect.minY, 
              context.clipRect.maxX - context.clipRect.minX, 
              context.clipRect.maxY - context.clipRect.minY);

    return;
  }
}
