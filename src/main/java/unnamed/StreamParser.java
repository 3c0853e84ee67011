package unnamed;

import java.io.InputStream;

/**
 Markup parser.
 <p> Reads element tags, properties and text from an input stream
 </p>
 */
public final class StreamParser {
  public Lexer lexer;
  public int status, valueIndex, token;
  public Matcher factory;
  public FontCache table;
  public Element state;
  public ObjectList stack;

  public StreamParser(final Matcher grammar){
    lexer= new Lexer();
    lexer.setHandler(this);
    stack= new ObjectList(10);
    factory= grammar;
  }

  /**
     Parse the input stream into the root element of the specified table.
     @param symbols The table whose root receives the parsed elements
     @param input The input stream to read from
     @return The status flags; a lexer error is stored shifted left by 10
     */
  public final int parse(final FontCache symbols, final InputStream input) {
    int column= 0;
    status= 0;
    valueIndex= 0;
    token= 0;
    lexer.reset();
    lexer.setInput(input);
    table= symbols;
    state= table.root;
    stack.size= 0;
    // The root is at the bottom of the stack so top-level elements attach to it.
    push(state);

    // Reading stops on a handler status, a lexer error, or a token of kind 8.
    do lexer.advance();
    while(status == 0 && (column= lexer.token()) == 0 && lexer.kind() != 8);

    // This reduces to column != 0; the shift by 10 keeps lexer errors above the status flags, e.g.
    // error 3 adds 3072.
    if((status != 0x0 || column != 0) && column != 0)
      status |= column << 10;

    return status;
  }

  public final void onToken(final char[] chars,final int length,final int column) {
    token= CharBuffer.match(NameTable.names,chars,length,column);
    if(token != 30) state= table.create(token);

    switch(state.type){
      // Kind 30 is never pushed, so onEnd skips the pop for it.
      case 30: return;

    }

    Element element= null;

    if((element= (Element) peek()) == null){
      status |= 16;
      return;
    }
    element.insertChild(state,-1);
    push(state);

  }

  public final void onEnd() {
    if(state.type == 9){
      Font font= (Font) state;

      font.flush();
      FontCache.register(table,font);
    }

    if(state.type != 30){

      pop(); state= (Element) peek();
    }
    // Status 16 makes the parse loop stop.
    if(state == null){
      status |= 16;
      return;
    }

  }

  public final void onName(final char[] chars,final int length,final int column) {
    // The index is kept for the onValue call that follows.
    valueIndex=CharBuffer.match(NameTable.values,chars,length,column);
  }

  public final void onValue(final char[] chars,final int length,final int column) {
    Object value= factory.match(token,valueIndex,chars,length,column);

    try{state.setProperty(valueIndex,value);}
    catch(Exception e){}
  }

  public final void onText(final char[] chars,final int length) {
    if(state.type == 32)
      ((TextBlock) state).setText(chars,0,length);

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
