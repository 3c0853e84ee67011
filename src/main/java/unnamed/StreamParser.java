package unnamed;

import java.io.InputStream;

/**
 Markup parser.
 <p> Reads element tags, properties and text from an input stream
 </p>
 */
public final class StreamParser {
  public Lexer lexer;
  public int status, attributeId, elementType;
  public Matcher valueParser;
  public FontCache document;
  public Element current;
  public ObjectList stack;

  public StreamParser(final Matcher valueParser){
    lexer= new Lexer();
    lexer.setHandler(this);
    stack= new ObjectList(10);
    this.valueParser= valueParser;
  }

  /**
     Parse the input stream into the root element of the specified document.
     @param document The document whose root receives the parsed elements
     @param input The input stream to read from
     @return The status flags; a lexer error is stored shifted left by 10
     */
  public final int parse(final FontCache document, final InputStream input) {
    int error= 0;
    status= 0;
    attributeId= 0;
    elementType= 0;
    lexer.reset();
    lexer.setInput(input);
    this.document= document;
    current= document.root;
    stack.size= 0;
    // The root is at the bottom of the stack so top-level elements attach to it.
    push(current);

    // Reading stops on a handler status, a lexer error, or a token of kind 8.
    do lexer.advance();
    while(status == 0 && (error= lexer.error()) == 0 && lexer.kind() != 8);

    // This reduces to error != 0; the shift by 10 keeps lexer errors above the status flags, e.g.
    // error 3 adds 3072.
    if((status != 0x0 || error != 0) && error != 0)
      status |= error << 10;

    return status;
  }

  public final void onStartTag(final char[] chars,final int length,final int start) {
    elementType= CharBuffer.match(NameTable.elementNames,chars,length,start);
    if(elementType != 30) current= document.create(elementType);

    switch(current.type){
      // Type 30 (svg) is never pushed, so onEnd skips the pop for it.
      case 30: return;

    }

    Element element= null;

    if((element= (Element) peek()) == null){
      status |= 16;
      return;
    }
    element.insertChild(current,-1);
    push(current);

  }

  public final void onEnd() {
    if(current.type == 9){
      Font font= (Font) current;

      font.flush();
      FontCache.register(document,font);
    }

    if(current.type != 30){

      pop(); current= (Element) peek();
    }
    // Status 16 makes the parse loop stop.
    if(current == null){
      status |= 16;
      return;
    }

  }

  public final void onAttributeName(final char[] chars,final int length,final int start) {
    // The id is kept for the onAttributeValue call that follows.
    attributeId=CharBuffer.match(NameTable.attributeNames,chars,length,start);
  }

  public final void onAttributeValue(final char[] chars,final int length,final int start) {
    Object value= valueParser.match(elementType,attributeId,chars,length,start);

    try{current.setProperty(attributeId,value);}
    catch(Exception e){}
  }

  public final void onText(final char[] chars,final int length) {
    if(current.type == 32)
      ((TextBlock) current).setText(chars,0,length);

  }

  private final Object push(final Object object) {
    stack.add(object);
    return object;
  }

  private final Object pop() {
    int size= stack.size;

    Object object= peek();

    stack.removeAt(size - 1);

    return object;
  }

  private final Object peek() {
    int size;

    if((size= stack.size) == 0) return null;
    return stack.items[size - 1];
  }

}
