/*
 * Element that holds a text value in href, which property key 115 sets. Rendering draws nothing,
 * and layout only marks the node valid.
 */
package unnamed;

public final class TextNode extends Element {
    public CharBuffer href;

    public TextNode() {
    }

    private TextNode(TextNode textNode) {
        super(textNode);
        if (textNode.href != null) {
            // The copy gets its own CharBuffer built from the source's chars, so assigning a new
            // href to one node leaves the other's field as it was.
            this.href = new CharBuffer(textNode.href.chars);
        }
    }

    public final Element copy() {
        return new TextNode(this);
    }

    /**
     * Clears valid, which layout sets; key 115 stores the text and any other key goes to
     * Element.
     */
    public final int setProperty(int key, Object obj) throws Exception {
        this.valid = false;
        switch (key) {

            case 115:
                this.href = (CharBuffer) obj;
                return 0;

        }
        return super.setProperty(key, obj);
    }

    public final void render(Viewport viewport) {
    }

    public final int layout() {
        this.valid = true;
        return 0;
    }
}
