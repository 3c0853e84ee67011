package unnamed;

import java.util.Vector;

/*
	FUNCTION
		Generic text parser.
 */
public final class Tokenizer {

	// Source text for to parse
	private CharBuffer 		source;
	
	// Current position within the text source, being parsed
	private int 			position;
	
	// Length of the source text
	private int 			limit;

	// Text used as delimiters
	private CharBuffer 		delimiters;
	
	// Flag indicating token delimiters should be returned as well
	private boolean 		returnDelimiters;

    // Position where the next token should start, or -1 if not
    // yet determined
	private int 			nextPosition = -1;
	
	// Ordinal code of the delimiter with the maximum code, to improve performance
	private char			maxDelimiter;

	public Tokenizer(CharBuffer source, CharBuffer delimiters, boolean returnDelimiters) {
        this.position = 0;
        this.source = source;
        this.limit = source.length;
        this.delimiters = delimiters;
        this.returnDelimiters = returnDelimiters;
        
        // A null delimiter set defaults to space, tab, newline, return and form feed.
        if (this.delimiters == null) {
        	this.delimiters = new CharBuffer(" \t\n\r\f".toCharArray());
        }
        
        // Compute delimiter with maximum ordinal code
        char max = 0;
        // A char above maxDelimiter cannot be a delimiter, so the scans skip indexOf for it.
        for (int i=0;i<this.delimiters.length;i++) {
        	char ch = this.delimiters.chars[i];
        	max = (max<ch)?ch:max;
        }
        maxDelimiter = max;
	}

    private int skipDelimiters(int startPos) {
        if (delimiters == null) {
            throw new NullPointerException();
        }
        int position = startPos;
        // If returning delimiters is true, this loop will be skipped
        while (!returnDelimiters && position < limit) {
            char ch = source.chars[position];
            // Stop at the first char that is not a delimiter
            if ((ch > maxDelimiter) || ((delimiters.indexOf(ch, 0) < 0))) {
                break;
            }
            position++;
        }
        return position;
    }

    private int scanToken(int position) {
        // If returning delimiters is true, then just single-char delimiter
        // token will be scanned
        int startPos = position;
        while (position < limit) {
            char ch = source.chars[position];
            if ((ch > maxDelimiter) || (delimiters.indexOf(ch, 0) < 0)) {
                position++;
            } else {
                break;
            }
        }
        // A token starting on a delimiter is that single delimiter. position < limit holds here,
        // because nextToken returns early at the end.
        if (returnDelimiters && (startPos == position)) {
            char ch = source.chars[position];
            if ((ch <= maxDelimiter) && (delimiters.indexOf(ch, 0) >= 0)) {
                position++;
            }
        }
        return position;
    }

    public final boolean hasMoreTokens() {
        // Caches the start of the next token so nextToken does not skip delimiters again;
        // nextToken clears it to -1.
        nextPosition = skipDelimiters(position);
        if (nextPosition < limit) {
            return true;
        } else {
            return false;
        }
    }

    public final CharBuffer nextToken() {

        position = (nextPosition >= 0) ? nextPosition : skipDelimiters(position);

        // Mark start of token as last nextPosition
        nextPosition = -1;

        // Returns null once only delimiters remain, and also for an empty source.
        if (position >= limit) {
            return null;
        }

        // Compute next nextPosition and store into field
        int pos = position;
        position = scanToken(position);
        return source.substring(pos, position);
	}

    /**
     * All the tokens, as Strings.
     */
    public final Vector tokenize() {
        Vector tokens = new Vector();
        while (hasMoreTokens()) {
            CharBuffer token = nextToken();
            tokens.addElement(new String(token.chars, 0, token.length));
        }
        return tokens;
    }

}
