package unnamed;

/**
 An element whose content may reference another element after a '#';
 a copy of that element is shown inside an inner group.
 */
public final class PatternNode extends Group {
  public int mode, flags, start, end;
  private Group cursor;
  private CharBuffer pattern;

  public PatternNode() {
    cursor = null;
    pattern = new CharBuffer("".toCharArray());
  }
  
  
    /**
     * The cursor and remembered pattern are not copied, so the copy builds its own inner group on
     * its first layout.
     */
    private PatternNode(final PatternNode original) {
        super(original);
        this.mode=original.mode;
        this.flags=original.flags;
        this.start=original.start;
        this.end=original.end;
         cursor = null;
         pattern = new CharBuffer("".toCharArray());
         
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
        flags=((IntValue)object).value;
        break;
      case 109:
        mode=((IntValue)object).value;
        break;
      case 107:
        start=((IntValue)object).value;
        break;
      case 41:
        end=((IntValue)object).value;
        break;
      default:
          return super.setProperty(name,object);

    }

    return 0;
  }

  @Override
  public final int layout() {
    if(content == null || content.length == 0) return 2;

    Element child= null;

    // The inner group is created once and attached at most once.
    if(cursor == null) cursor= (Group) document.create(14);

    if(children.indexOf(cursor,0)  == -1) insertChild(cursor,-1);

    // rebuild the inner group only when the content has changed
    if(CharBuffer.regionMatches(content.chars,0,content.length,
      pattern.chars,0,pattern.length) != 0){

      int index0;

      if((index0= content.indexOf('#',0)) != -1){
        // The element name is the text after the first '#'.
        CharBuffer chars0= content.substring(1 +index0);

        child= Element.find(document.root,chars0);
      }

      if(child == null) return 2;

      // Attaching a copy keeps the registered element itself out of this tree.
      child= child.copy();
      // Clearing first leaves only the new child in the inner group.
      cursor.children.size= 0;

      cursor.insertChild(child,-1);
      // Remembering the content lets later layouts skip the rebuild until it changes.
      pattern= new CharBuffer(content.chars);
    }

    cursor.transform.translate(mode,flags);
    cursor.layout();
    valid= true;
    return 0;

  }

}
