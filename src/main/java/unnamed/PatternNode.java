package unnamed;

/**
 A use element whose href may reference another element after a '#';
 a copy of that element is shown inside an inner group.
 */
public final class PatternNode extends Group {
  public int x, y, width, height;
  private Group inner;
  private CharBuffer shownHref;

  public PatternNode() {
    inner = null;
    shownHref = new CharBuffer("".toCharArray());
  }
  
  
    /**
     * The inner group and the href shown are not copied, so the copy builds its own inner group on
     * its first layout.
     */
    private PatternNode(final PatternNode original) {
        super(original);
        this.x=original.x;
        this.y=original.y;
        this.width=original.width;
        this.height=original.height;
         inner = null;
         shownHref = new CharBuffer("".toCharArray());
         
    }
  @Override
  public final Element copy() {
      
    return new PatternNode(this);
  }
  @Override
  public final int setProperty(final int name,final Object object) throws Exception {
    valid= false;

    switch(name) {
      case 123:
        y=((IntValue)object).value;
        break;
      case 109:
        x=((IntValue)object).value;
        break;
      case 107:
        width=((IntValue)object).value;
        break;
      case 41:
        height=((IntValue)object).value;
        break;
      default:
          return super.setProperty(name,object);

    }

    return 0;
  }

  @Override
  public final int layout() {
    if(href == null || href.length == 0) return 2;

    Element child= null;

    // The inner group is created once and attached at most once.
    if(inner == null) inner= (Group) document.create(14);

    if(children.indexOf(inner,0)  == -1) insertChild(inner,-1);

    // rebuild the inner group only when the href has changed
    if(CharBuffer.compare(href.chars,0,href.length,
      shownHref.chars,0,shownHref.length) != 0){

      int hash;

      if((hash= href.indexOf('#',0)) != -1){
        // The element name is the text after the first '#'.
        CharBuffer id= href.substring(1 +hash);

        child= Element.find(document.root,id);
      }

      if(child == null) return 2;

      // Attaching a copy keeps the registered element itself out of this tree.
      child= child.copy();
      // Clearing first leaves only the new child in the inner group.
      inner.children.size= 0;

      inner.insertChild(child,-1);
      // Remembering the href lets later layouts skip the rebuild until it changes.
      shownHref= new CharBuffer(href.chars);
    }

    inner.transform.translate(x,y);
    inner.layout();
    valid= true;
    return 0;

  }

}
