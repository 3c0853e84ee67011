package unnamed;

/**
 * The svg root: a group whose layout builds its transform from two matrix stacks: fitTransforms
 * for the viewBox fit, viewTransforms for caller scale and offset.
 */
public final class Callout extends Group
{
    /* Use the default size instead of the viewport's size. */
    public static boolean useDefaults = true;

    /* x, y, width and height, and the viewBox. */
    public Rect viewportRect;
    public Rect viewBox;

    /* preserveAspectRatio. */
    public int aspectRatio;

    public ObjectList fitTransforms;
    public ObjectList viewTransforms;

    public int width;
    public int height;


    public Callout()
    {
        color = new Color(0xFF000000);
        cap = 2;
        fill =  new Color(0xFF000000);
        stroke =  Color.NONE;
        stopColor = new Color(0xFF000000);
        dashes = Constants.NO_DASHES;
        join = 0;
        strokeWidth = 256;
        lineCap = 0x0F;
        lineJoin = 0x21;
        miterLimit = 1024;
        textAnchor = 0x36;
        fillRule = Constants.DEFAULT_FILL_RULE;
        fontSize = 3072;
        transform = new Matrix();
        fillOpacity = 255;
        strokeOpacity = 255;
        opacity = 255;
        stopOpacity = 255;
        visibility = 58;

        display = 0x1B;
        aspectRatio = 0x3C;
        textAnchor = 0x36;

        type = 30;

        viewportRect = new Rect();
        viewBox = new Rect();

        // Index 0 holds the scale and index 1 the translation. fitViewBox writes them by index,
        // so their order must stay fixed.
        fitTransforms = new ObjectList(2);
        fitTransforms.add(new Matrix());
        fitTransforms.add(new Matrix());

        // setOffset writes index 0 and setScale writes index 1. Index 2 is not written in this
        // class.
        viewTransforms = new ObjectList(3);
        viewTransforms.add(new Matrix());
        viewTransforms.add(new Matrix());
        viewTransforms.add(new Matrix());

        return;
    }


    public final int setProperty(int id, Object val)
    throws Exception
    {
        int err = 0;
        valid = false;

        switch (id)
        {
          // These ids are accepted and ignored rather than passed to the parent, though valid is
          // still cleared.
          case 8:
          case 104:
          case 126:
          {
            break;
          }
          case 41:
          {
            viewportRect.height = ((IntValue)val).value;
            break;
          }
          case 64:
          {
            aspectRatio = ((IntValue)val).value;
            break;
          }
          case 105:
          {
            // The caller's Rect is stored as-is. fitViewBox may write into it when its width or
            // height is zero.
            viewBox = (Rect)val;
            break;
          }
          case 107:
          {
            viewportRect.width = ((IntValue)val).value;
            break;
          }
          case 109:
          {
            viewportRect.x = ((IntValue)val).value;
            break;
          }
          case 123:
          {
            viewportRect.y = ((IntValue)val).value;
            break;
          }
          default:
          {
            /* Unknown property id, let the default handler try it. */
            err = super.setProperty(id, val);
          }
        };

        return err;
    }


    public final int layout()
    {
        int err = 0;

        /* Fit the viewBox. */
        err = fitViewBox();

        valid = true;

        return err;
    }


    /* Set the scale of the view transform. */
    public final int setScale(int factor)
    {
        Matrix matrix;

        matrix = (Matrix)viewTransforms.items[1];
        // The same factor is used for both axes. It takes effect only at the next layout, which
        // rebuilds the transform.
        matrix.setScale(factor, factor);

        valid = false;

        return 0;
    }


    /* Set the offset of the view transform. */
    public final int setOffset(int dx, int dy)
    {
        Matrix matrix;

        matrix = (Matrix)viewTransforms.items[0];
        matrix.translate(dx, dy);

        valid = false;

        return 0;
    }


    /* Fit the viewBox into the viewport. */
    public final int fitViewBox()
    {
        int scaleX;
        int scaleY;
        int dx;
        int dy;
        int fit;
        int err = 0;

        Matrix matrix;

        // Zero sizes are replaced with the TextNode defaults, and the change stays in viewportRect.
        if (viewportRect.width == 0)
        {
            viewportRect.width = Element.defaultWidth;
        }
        if (viewportRect.height == 0)
        {
            viewportRect.height = Element.defaultHeight;
        }

        if (useDefaults)
        {
            width = Element.defaultWidth;
            height = Element.defaultHeight;
        }
        else
        {
            width = viewportRect.width;
            height = viewportRect.height;
        }

        // If either dimension is zero, viewBox becomes the viewport size times 256 at position 0,
        // e.g. 100x50 gives 25600x12800.
        if ((viewBox.width == 0)
        || (viewBox.height == 0)) {
            viewBox.y = viewBox.x = 0;
            viewBox.width = viewportRect.width << 8;
            viewBox.height = viewportRect.height << 8;
        }

        scaleX = Geometry.scale(width, viewBox.width);
        scaleY = Geometry.scale(height, viewBox.height);

        // Aspect ratio 35 (none) scales each axis separately and translates by the negated viewBox
        // origin. Every other value uses one uniform scale.
        if (aspectRatio == 35)
        {
            matrix = (Matrix)fitTransforms.items[0];
            matrix.setScale(scaleX * 256, scaleY * 256);

            matrix = (Matrix)fitTransforms.items[1];
            matrix.translate(-viewBox.x, -viewBox.y);
        }
        else
        {
            fit = Geometry.fitScale(scaleX, scaleY);

            // When the vertical fit is tighter, horizontal centres are aligned and tops are
            // matched. Otherwise left edges are matched and vertical centres aligned.
            if (scaleY < scaleX)
            {
                /* Position relative to screen size. */
                dy = Geometry.scale(viewportRect.y, fit) - viewBox.y;

                dx = Geometry.scale(viewportRect.x + width / 2, fit) 
                   - (viewBox.x + viewBox.width / 2);
            }
            else
            {
                /* Position relative to screen size. */
                dx = Geometry.scale(viewportRect.x, fit) - viewBox.x;

                dy = Geometry.scale(viewportRect.y + height / 2, fit) 
                   - (viewBox.y + viewBox.height / 2);
            }

            matrix = (Matrix)fitTransforms.items[0];
            matrix.setScale(fit * 256, fit * 256);

            matrix = (Matrix)fitTransforms.items[1];
            matrix.translate(dx, dy);
        }

        // fitTransforms is concatenated first and viewTransforms multiplied after it, so caller scale
        // and offset act on the fitted viewBox.
        transform.matrix = Matrix.concat(fitTransforms);
        transform.matrix.multiply(Matrix.concat(viewTransforms));

        return err;
    }
}
