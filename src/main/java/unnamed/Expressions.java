package unnamed;

import java.util.Vector;

public final class Expressions
{
  /* Module methods. */
  public static ListMenu parse(String source)
  {
    ListMenu hash;

    Object tokenStrings;
    Object flavors;

    Tokenizer lexer;

    Vector tokenList;

    tokenStrings = null;
    flavors = null;

    /* Tokenize expr value. */
    lexer = new Tokenizer(new CharBuffer(source.toCharArray()), new CharBuffer("\n".toCharArray()), false);

    // The source is tokenized once, and the ListMenu receives both the source text and the token
    // list.
    tokenList = lexer.tokenize();

    /* Construct result. */
    hash = new ListMenu(source, tokenList);

    return hash;
  }
}
