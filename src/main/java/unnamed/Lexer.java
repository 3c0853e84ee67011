/*
 * Pulls XML one construct per advance() call and passes it to the StreamParser through callbacks
 * over a shared char buffer. setHandler and setInput must come before the first advance();
 * setInput primes a one-character lookahead, and reset() clears the error, the end flag and the
 * stack of open element names. That stack checks each end tag against its start tag and decides
 * whether text is reported. Errors are codes: 1 for a read failure, 2 for input that ends too
 * soon, 3 for bad tag syntax, 4 for a bad entity.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads XML and reports it to a StreamParser: each start tag's name, its attributes, text, and
 * the end of each element. Comments, the XML declaration, DOCTYPE and character entities are
 * handled; malformed markup sets an error code (error()).
 */
public final class Lexer {
    /**
     * Entity names, in the same order as the characters they stand for in character()'s
     * replacement string.
     */
    private static final char[][] ENTITIES = Constants.split("lt gt amp quot apos");

    private StreamParser handler;
    private Reader input;
    // The character after the one last read; -1 at the end.
    private int next;
    /**
     * Shared by names, text and attribute values; callbacks get buf and length, which the next
     * name or value overwrites, and it doubles when full.
     */
    private char[] buf = new char[256];
    private int length;
    private int error;
    private int kind;
    // Names of the open elements.
    private ObjectList open = new ObjectList(10);

    public final void setHandler(StreamParser h) {
        handler = h;
    }

    public final void reset() {
        error = 0;
        kind = 0;
        open.size = 0;
    }

    public final void setInput(InputStream in) {
        try {
            input = new InputStreamReader(in, "UTF-8");
        } catch (IOException e) {
            error = 1;
        }
        // Loads the first character into next, since every step decides by looking one character
        // ahead.
        read();
    }

    /* 0, or the error code. */
    public final int error() {
        return error;
    }

    /* 8 once the input has ended. */
    public final int kind() {
        return kind;
    }

    private int read() {
        int c = next;
        try {
            next = (input == null) ? -1 : input.read();
        } catch (IOException e) {
            error = 1;
            next = -1;
        }
        return c;
    }

    /** Reads one tag, comment, declaration or run of text. */
    public final void advance() {
        if (next == -1) {
            kind = 8;
            // Elements left open.
            if (open.size != 0) error = 2;
            return;
        }
        if (next != '<') {
            length = 0;
            // Entities are replaced as the text is gathered; the run stops at the next '<', at the
            // end, or on an error.
            while (next != '<' && next != -1 && error == 0) {
                add(character());
            }
            // Text outside any element, such as white space around the root, is dropped.
            if (open.size != 0) handler.onText(buf, length);
            return;
        }
        // Consumes the '<', so next now holds the character that tells which construct follows.
        read();
        if (next == '?' || next == '!') {
            skipDeclaration();
        } else if (next == '/') {
            read();
            CharBuffer name = name();
            space();
            // The end tag must close the innermost open element.
            if (read() != '>' || open.size == 0 || !name.equals(open.items[open.size - 1])) {
                error = 3;
                return;
            }
            end();
        } else {
            startTag();
        }
    }

    private void startTag() {
        CharBuffer tag = name();
        if (tag.length == 0) {
            error = 3;
            return;
        }
        // The handler gets the tag name before any attribute, while buf still holds it.
        handler.onStartTag(buf, length, 0);
        open.add(tag);
        while (error == 0) {
            space();
            if (next == '>') {
                read();
                return;
            }
            if (next == '/') {
                read();
                // A self-closing tag: end() reports the element's end right after its attributes.
                if (read() != '>') error = 3;
                end();
                return;
            }
            if (name().length == 0) {
                error = 3;
                return;
            }
            // The name must be taken here, since reading the value reuses buf.
            handler.onAttributeName(buf, length, 0);
            space();
            if (read() != '=') {
                error = 3;
                return;
            }
            space();
            int quote = read();
            if (quote != '"' && quote != '\'') {
                error = 3;
                return;
            }
            length = 0;
            while (next != quote && error == 0) {
                // An unterminated value, or a '<' inside it, is an error.
                if (next == -1 || next == '<') {
                    error = 2;
                    return;
                }
                add(character());
            }
            // Consumes the closing quote.
            read();
            handler.onAttributeValue(buf, length, 0);
        }
    }

    private void end() {
        open.removeAt(open.size - 1);
        handler.onEnd();
    }

    /* Skips <?...?>, <!--...--> and <!DOCTYPE ...[...]>. */
    private void skipDeclaration() {
        // read() returns the '?' or '!'; only '!' followed by '-' starts a comment, which ends at
        // '-->', while other declarations end at a '>' outside brackets, so a DOCTYPE internal
        // subset is skipped whole.
        boolean comment = read() == '!' && next == '-';
        int depth = 0;
        int c0 = 0;
        int c1 = 0;
        while (next != -1) {
            int c = read();
            if (c == '[') depth++;
            if (c == ']') depth--;
            if (c == '>' && (comment ? (c0 == '-' && c1 == '-') : depth <= 0)) {
                return;
            }
            c0 = c1;
            c1 = c;
        }
        error = 2;
    }

    /* Reads a name into buf and returns it. */
    private CharBuffer name() {
        length = 0;
        // A name stops at white space, at the end (-1 is below ' '), or at a markup character.
        while (next > ' ' && "<>/=\"'".indexOf(next) < 0) {
            add((char) read());
        }
        return new CharBuffer(buf, 0, length);
    }

    private void space() {
        while (next != -1 && next <= ' ') {
            read();
        }
    }

    /* One character of text or value, entities replaced. */
    private char character() {
        int c = read();
        if (c != '&') {
            return (char) c;
        }
        StringBuffer ref = new StringBuffer();
        // Gathers at most 10 characters of the reference before ';'.
        while (next != ';' && next != -1 && ref.length() < 10) {
            ref.append((char) read());
        }
        // Consumes the ';' that ends the reference.
        read();
        String r = ref.toString();
        try {
            // Numeric references become one char: &#x41; and &#65; both give 'A'.
            if (r.startsWith("#x")) return (char) Integer.parseInt(r.substring(2), 16);
            if (r.startsWith("#")) return (char) Integer.parseInt(r.substring(1));
        } catch (NumberFormatException e) {
            // A bad number falls through to the name lookup below, which also fails and yields a
            // space.
            error = 4;
        }
        int i = CharBuffer.match(ENTITIES, r.toCharArray(), r.length(), 0);
        if (i == ENTITIES.length) {
            error = 4;
            return ' ';
        }
        // E.g. &amp; gives r = "amp", index 2, so '&'.
        return "<>&\"'".charAt(i);
    }

    private void add(char c) {
        if (length == buf.length) {
            char[] grown = new char[2 * length];
            System.arraycopy(buf, 0, grown, 0, length);
            buf = grown;
        }
        buf[length++] = c;
    }
}
