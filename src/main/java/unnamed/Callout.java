package unnamed;

/**
 * A group whose layout builds its transform from two matrix stacks: primary for the bubble fit,
 * secondary for caller scale and offset.
 */
public final class Callout extends Group
{
    /* Use the default size instead of the origin's size. */
    public static boolean useDefaults = true;

    /* Size and offset of bubble. */
    public Rect origin;
    public Rect offset;

    /* Bubble shape. */
    public int angle;

    public ObjectList primaryStack;
    public ObjectList secondaryStack;

    public int width;
    public int height;


    public Callout()
    {
        fillColor = new Color(0xFF000000);
        cap = 2;
        strokeColor =  new Color(0xFF000000);
        shadowColor =  Color.NONE;
        outlineColor = new Color(0xFF000000);
        dashes = Constants.NO_DASHES;
        join = 0;
        scale = 256;
        miterLimit = 0x0F;
        fontSize = 0x21;
        maxWidth = 1024;
        alpha = 0x36;
        fillRule = Constants.DEFAULT_FILL_RULE;
        tolerance = 3072;
        transform = new Matrix();
        strokeOpacity = 255;
        shadowOpacity = 255;
        fillOpacity = 255;
        outlineOpacity = 255;
        mode = 58;

        radius = 0x1B;
        angle = 0x3C;
        alpha = 0x36;

        type = 30;

        origin = new Rect();
        offset = new Rect();

        // Index 0 holds the scale and index 1 the translation. computeLayout writes them by index,
        // so their order must stay fixed.
        primaryStack = new ObjectList(2);
        primaryStack.add(new Matrix());
        primaryStack.add(new Matrix());

        // setOffset writes index 0 and setScale writes index 1. Index 2 is not written in this
        // class.
        secondaryStack = new ObjectList(3);
        secondaryStack.add(new Matrix());
        secondaryStack.add(new Matrix());
        secondaryStack.add(new Matrix());

        new CharBuffer("1.1".toCharArray());
        new CharBuffer("tiny".toCharArray());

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
            origin.height = ((IntValue)val).value;
            break;
          }
          case 64:
          {
            angle = ((IntValue)val).value;
            break;
          }
          case 105:
          {
            // The caller's Rect is stored as-is. computeLayout may write into it when its width or
            // height is zero.
            offset = (Rect)val;
            break;
          }
          case 107:
          {
            origin.width = ((IntValue)val).value;
            break;
          }
          case 109:
          {
            origin.x = ((IntValue)val).value;
            break;
          }
          case 123:
          {
            origin.y = ((IntValue)val).value;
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

        /* Build bubble geometry. */
        err = computeLayout();

        valid = true;

        return err;
    }


    /* Set the scale of the secondary transform. */
    public final int setScale(int factor)
    {
        Matrix canvas;

        canvas = (Matrix)secondaryStack.items[1];
        // The same factor is used for both axes. It takes effect only at the next layout, which
        // rebuilds the transform.
        canvas.setScale(factor, factor);

        valid = false;

        return 0;
    }


    /* Set the offset of the secondary transform. */
    public final int setOffset(int dx, int dy)
    {
        Matrix canvas;

        canvas = (Matrix)secondaryStack.items[0];
        canvas.translate(dx, dy);

        valid = false;

        return 0;
    }


    /* Calculate bubble geometry. */
    public final int computeLayout()
    {
        int scaleX;
        int scaleY;
        int dx;
        int dy;
        int outerRadius;
        int err = 0;

        Matrix canvas;

        // Zero sizes are replaced with the TextNode defaults, and the change stays in origin.
        if (origin.width == 0)
        {
            origin.width = TextNode.defaultWidth;
        }
        if (origin.height == 0)
        {
            origin.height = TextNode.defaultHeight;
        }

        if (useDefaults)
        {
            width = TextNode.defaultWidth;
            height = TextNode.defaultHeight;
        }
        else
        {
            width = origin.width;
            height = origin.height;
        }

        // If either dimension is zero, offset becomes the origin size times 256 at position 0,
        // e.g. 100x50 gives 25600x12800.
        if ((offset.width == 0)
        || (offset.height == 0)) {
            offset.y = offset.x = 0;
            offset.width = origin.width << 8;
            offset.height = origin.height << 8;
        }

        scaleX = Geometry.scale(width, offset.width);
        scaleY = Geometry.scale(height, offset.height);

        // Angle 35 scales each axis separately and translates by the negated offset. Every other
        // angle uses one uniform scale.
        if (angle == 35)
        {
            canvas = (Matrix)primaryStack.items[0];
            canvas.setScale(scaleX * 256, scaleY * 256);

            canvas = (Matrix)primaryStack.items[1];
            canvas.translate(-offset.x, -offset.y);
        }
        else
        {
            outerRadius = Geometry.fitScale(scaleX, scaleY);

            // When the vertical fit is tighter, horizontal centres are aligned and tops are
            // matched. Otherwise left edges are matched and vertical centres aligned.
            if (scaleY < scaleX)
            {
                /* Calculate bubble position relative to screen size. */
                dy = Geometry.scale(origin.y, outerRadius) - offset.y;

                dx = Geometry.scale(origin.x + width / 2, outerRadius) 
                   - (offset.x + offset.width / 2);
            }
            else
            {
                /* Calculate bubble position relative to screen size. */
                dx = Geometry.scale(origin.x, outerRadius) - offset.x;

                dy = Geometry.scale(origin.y + height / 2, outerRadius) 
                   - (offset.y + offset.height / 2);
            }

            canvas = (Matrix)primaryStack.items[0];
            canvas.setScale(outerRadius * 256, outerRadius * 256);

            canvas = (Matrix)primaryStack.items[1];
            canvas.translate(dx, dy);
        }

        // Primary is concatenated first and secondary multiplied after it, so caller scale and
        // offset act on the fitted bubble.
        transform.matrix = Matrix.concat(primaryStack);
        transform.matrix.multiply(Matrix.concat(secondaryStack));

        return err;
    }
}
