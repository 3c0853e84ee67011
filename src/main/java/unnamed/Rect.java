/*
 * Integer position-and-size rectangle; its copy constructor duplicates a template's four fields.
 */
package unnamed;

public final class Rect
{
  public int x;
  public int y;
  public int width;
  public int height;

  public Rect()
  {
    return;
  }

  public Rect(Rect tmpl)
  {
    x = tmpl.x;
    y = tmpl.y;
    width = tmpl.width;
    height = tmpl.height;

    return;
  }
}
