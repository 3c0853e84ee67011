/*
 * An element of type 35 that draws nothing, whose layout only marks it valid and whose copy keeps
 * no fields.
 */
package unnamed;

public final class Divider extends Element {

    /* Constructor. */
    public Divider() {

        type = 35;
    }

    public final void render(Viewport vp) {

        return;
    }

    public final Element copy() {

        return new Divider();
    }

    public final int layout() {

        valid = true;

        return 0;
    }
}
