/*
 * Turns a source string into a ListMenu by passing its characters, a newline buffer and false to a
 * Tokenizer, then pairing the resulting tokens with the source.
 */
package unnamed;

import java.util.Vector;

public final class Expressions
{
  /* Module methods. */
  public static ListMenu parse(String source)
  {
    ListMenu menu;

    Tokenizer tokenizer;

    Vector tokenList;

    /* Tokenize expr value. */
    tokenizer = new Tokenizer(new CharBuffer(source.toCharArray()), new CharBuffer("\n".toCharArray()), false);

    tokenList = tokenizer.tokenize();

    /* Construct result. */
    menu = new ListMenu(source, tokenList);

    return menu;
  }
}
