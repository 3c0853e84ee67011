/*
 * Turns the characters of one attribute value into the object its kind calls for, which
 * Constants.valueKind picks from the element type and attribute id. match, parsePath and
 * parseTransforms set the shared cursor (text, pos, end), and the private parsers move pos forward
 * through it, so a Matcher parses one value at a time. Numbers come out as 24.8 fixed point,
 * colors as Attributes of type 1 holding 0xRRGGBB, and transforms as Matrices with 16.16 factors.
 */
package unnamed;

/**
 * Parses attribute values by their kind (Constants.valueKind): lengths and numbers as 24.8
 * IntValues, keywords as IntValue ids, paints as Attributes, path data, transform lists, viewBox,
 * lists, clock values and strings.
 */
public final class Matcher {
    /**
     * Parallel to COLORS: a name's index picks its RGB value.
     */
    private static final char[][] COLOR_NAMES = Constants.split("aqua black blue fuchsia gray green "
        + "lime maroon navy olive purple red silver teal white yellow");
    private static final int[] COLORS = { 0x00FFFF, 0x000000, 0x0000FF, 0xFF00FF, 0x808080, 0x008000,
        0x00FF00, 0x800000, 0x000080, 0x808000, 0x800080, 0xFF0000, 0xC0C0C0, 0x008080, 0xFFFFFF, 0xFFFF00 };

    private char[] text;
    private int pos;
    /**
     * Cursor over the value being parsed; pos advances toward end, which is exclusive.
     */
    private int end;

    /** The value of attribute attr of an element of the given type, from chars[start .. start + length). */
    public final Object match(int type, int attr, char[] chars, int length, int start) {
        text = chars;
        pos = start;
        end = start + length;
        switch (Constants.valueKind(type, attr)) {
          case Constants.NUMBER:
              // A keyword such as auto or indefinite keeps its id; inherit becomes -1, as unset.
              return letter() ? keywordOrUnset() : new IntValue(number());
          case Constants.PAINT:
              return paint();
          // Four numbers separated by white space or commas; a missing one reads as 0.
          case Constants.VIEWBOX: {
              Rect r = new Rect();
              r.x = number();
              r.y = number();
              r.width = number();
              r.height = number();
              return r;
          }
          case Constants.PATH:
              return path();
          case Constants.TIME:
              return time();
          case Constants.KEYWORD:
              return new IntValue(keyword());
          case Constants.NUMBERS:
          case Constants.SPLINES:
          case Constants.STRINGS:
              return list(Constants.valueKind(type, attr));
          // Matrix.concat multiplies so that the last function in the list applies first.
          case Constants.TRANSFORM: {
              Matrix m = new Matrix();
              m.set(Matrix.concat(transforms()));
              return m;
          }
          case Constants.STRING:
              return new CharBuffer(chars, start, length);
          case Constants.CHARACTER:
              // Only the first character counts.
              return new IntValue(chars[start]);
          case Constants.DASHES:
              return dashes();
          case Constants.NAME:
              return new IntValue(CharBuffer.match(NameTable.attributeNames, chars, length, start));
          default:
              return null;
        }
    }

    /** Path data. */
    public final Path parsePath(char[] chars, int length) {
        text = chars;
        pos = 0;
        end = length;
        return path();
    }

    /** A transform list: one Matrix per function. */
    public final ObjectList parseTransforms(char[] chars, int length) {
        text = chars;
        pos = 0;
        end = length;
        return transforms();
    }

    /* Skips white space and separators; false at the end. */
    private boolean more() {
        while (pos < end && (text[pos] <= ' ' || text[pos] == ',' || text[pos] == ';')) {
            pos++;
        }
        return pos < end;
    }

    private boolean letter() {
        // OR-ing in 0x20 folds ASCII capitals to lower case, so one range test covers both.
        return more() && ((text[pos] | 0x20) >= 'a' && (text[pos] | 0x20) <= 'z');
    }

    /* A number as 24.8; a '%' divides it by 100. */
    private int number() {
        more();
        int sign = 1;
        if (pos < end && (text[pos] == '-' || text[pos] == '+')) {
            sign = (text[pos++] == '-') ? -1 : 1;
        }
        double v = 0;
        double unit = 1;
        boolean fraction = false;
        for (; pos < end; pos++) {
            char c = text[pos];
            if (c == '.' && !fraction) {
                fraction = true;
            } else if (c >= '0' && c <= '9') {
                v = v * 10 + (c - '0');
                // Each digit after the point multiplies unit by 10: "12.5" gives v = 125 and unit
                // = 10, so 12.5, which is 3200 in 24.8.
                if (fraction) unit *= 10;
            } else {
                break;
            }
        }
        v /= unit;
        // An e not followed by m is an exponent whose integer part is kept: "1e3" gives 1000,
        // which is 256000 in 24.8, while "2em" leaves em unread.
        if (pos + 1 < end && (text[pos] | 0x20) == 'e' && text[pos + 1] != 'm') {
            pos++;
            int e = number() >> 8;
            v *= Math.pow(10, e);
        }
        // "50%" gives 0.5, which is 128.
        if (pos < end && text[pos] == '%') {
            pos++;
            v /= 100;
        }
        return (int) Math.floor(sign * v * 256 + 0.5);
    }

    /* The word at pos: its length. */
    private int word() {
        more();
        int n = 0;
        // The word ends before white space, '(' or ';'; pos is not moved.
        while (pos + n < end && text[pos + n] > ' ' && text[pos + n] != '(' && text[pos + n] != ';') {
            n++;
        }
        return n;
    }

    private int keyword() {
        int n = word();
        int id = CharBuffer.match(Constants.keywords, text, n, pos);
        pos += n;
        return id;
    }

    private IntValue keywordOrUnset() {
        int id = keyword();
        return new IntValue((id == 26) ? -1 : id);
    }

    private Attributes paint() {
        more();
        if (pos < end && text[pos] == '#') {
            int n = 0;
            int v = 0;
            while (++pos < end && text[pos] > ' ') {
                v = (v << 4) + Character.digit(text[pos], 16);
                n++;
            }
            // #rgb stands for #rrggbb.
            if (n == 3) {
                // E.g. #f80: 0xF80 becomes 0xFF8800.
                v = (v & 0xF00) * 0x1100 | (v & 0xF0) * 0x110 | (v & 0xF) * 0x11;
            }
            return new Attributes(1, v);
        }
        int n = word();
        String name = new String(text, pos, n);
        // Skips the word and the character after it, which is the '(' of url( and rgb(.
        pos += n + 1;
        if (name.equals("url")) {
            Attributes a = new Attributes(5, 0);
            // For url(#grad), pos is at '#' and from starts after it, so label is "grad".
            int from = pos + 1;
            while (pos < end && text[pos] != ')') {
                pos++;
            }
            a.label = new CharBuffer(text, from, pos - from);
            return a;
        }
        if (name.equals("rgb")) {
            int v = 0;
            for (int i = 0; i < 3; i++) {
                int c = number();
                // A percentage is already divided by 100, so 100% is 256 and maps to 255, while
                // 50% gives 127; a plain number keeps its integer part; both are clamped to 0..255
                // and shifted in as the next byte.
                v = (v << 8) | Geometry.min(Geometry.max(text[pos - 1] == '%' ? c * 255 / 256 : c >> 8, 0), 255);
            }
            return new Attributes(1, v);
        }
        // The word starts n + 1 characters back, since pos was moved past it.
        int i = CharBuffer.match(COLOR_NAMES, text, n, pos - n - 1);
        if (i < COLORS.length) {
            return new Attributes(1, COLORS[i]);
        }
        // Type 2 is none, 3 is currentColor and 0 is anything else unrecognised.
        return new Attributes(name.equals("none") ? 2 : name.equals("currentColor") ? 3 : 0, 0);
    }

    private Path path() {
        Path p = new Path(16);
        // Numbers with no letter before them repeat the last command, which starts as an absolute
        // moveto.
        char cmd = 'M';
        char last = 0;
        // x, y is the current point, sx, sy the subpath start that a close returns to, and cx, cy
        // the last control point for smooth curves.
        int x = 0, y = 0, sx = 0, sy = 0, cx = 0, cy = 0;
        while (more()) {
            int before = pos;
            if (letter()) {
                cmd = text[pos++];
                if ((cmd | 0x20) == 'z') {
                    p.close();
                    x = sx;
                    y = sy;
                    last = 'Z';
                    continue;
                }
            }
            // Lowercase commands are relative to the current point.
            int ox = (cmd >= 'a') ? x : 0;
            int oy = (cmd >= 'a') ? y : 0;
            char c = (char) (cmd & ~0x20);
            // S and T reflect the previous control point of a curve of their own kind.
            boolean smooth = (c == 'S') ? (last == 'C' || last == 'S') : (last == 'Q' || last == 'T');
            int x1 = smooth ? 2 * x - cx : x;
            int y1 = smooth ? 2 * y - cy : y;
            if (c == 'M') {
                sx = x = ox + number();
                sy = y = oy + number();
                p.moveTo(x, y);
                // Further pairs after a moveto are lines, relative if the moveto was.
                cmd = (cmd == 'm') ? 'l' : 'L';
            } else if (c == 'L' || c == 'H' || c == 'V') {
                x = (c == 'V') ? x : ox + number();
                y = (c == 'H') ? y : oy + number();
                p.lineTo(x, y);
            } else if (c == 'C' || c == 'S') {
                if (c == 'C') {
                    x1 = ox + number();
                    y1 = oy + number();
                }
                cx = ox + number();
                cy = oy + number();
                x = ox + number();
                y = oy + number();
                p.curveTo(x1, y1, cx, cy, x, y);
            } else if (c == 'Q' || c == 'T') {
                // T uses the reflected point, and storing it in cx, cy lets a following T reflect
                // it again.
                cx = (c == 'Q') ? ox + number() : x1;
                cy = (c == 'Q') ? oy + number() : y1;
                x = ox + number();
                y = oy + number();
                p.quadTo(cx, cy, x, y);
            }
            last = c;
            // A pass that consumed nothing ends the parse, so text that no branch can read stops
            // the loop.
            if (pos == before) {
                break;
            }
        }
        return p;
    }

    private ObjectList transforms() {
        ObjectList list = new ObjectList(2);
        while (letter()) {
            int n = word();
            String name = new String(text, pos, n);
            pos += n;
            int[] v = new int[6];
            int count = 0;
            // Skips to the '(' and past it, then reads up to six arguments until ')'.
            while (more() && text[pos] != '(' && text[pos] != ')') {
                pos++;
            }
            pos++;
            while (more() && text[pos] != ')' && count < 6) {
                v[count++] = number();
            }
            pos++;
            Matrix m = new Matrix();
            // The first argument as radians: degrees in 24.8, so 90 is 23040 and a = pi/2.
            double a = v[0] * Math.PI / (180 * 256);
            if (name.equals("matrix")) {
                // The four factors go from 24.8 to 16.16, and the translation stays 24.8, as
                // Matrix.translate takes it.
                m.matrix.set(v[0] << 8, v[1] << 8, v[2] << 8, v[3] << 8, v[4], v[5]);
            } else if (name.equals("translate")) {
                m.translate(v[0], v[1]);
            } else if (name.equals("scale")) {
                m.setScale(v[0] << 8, (count > 1 ? v[1] : v[0]) << 8);
            } else if (name.equals("rotate")) {
                int cos = (int) (Math.cos(a) * 65536);
                int sin = (int) (Math.sin(a) * 65536);
                // A rotation about (v[1], v[2]): the translation is the centre minus the rotated
                // centre, e.g. rotate(90, 10, 0) gives 2560 and -2560 in 24.8.
                m.matrix.set(cos, sin, -sin, cos,
                    v[1] - (int) (((long) cos * v[1] - (long) sin * v[2]) >> 16),
                    v[2] - (int) (((long) sin * v[1] + (long) cos * v[2]) >> 16));
            } else if (name.equals("skewX")) {
                m.matrix.set(65536, 0, (int) (Math.tan(a) * 65536), 65536, 0, 0);
            } else if (name.equals("skewY")) {
                m.matrix.set(65536, (int) (Math.tan(a) * 65536), 0, 65536, 0, 0);
            }
            // An unrecognised name still adds the Matrix as the constructor leaves it.
            list.add(m);
        }
        return list;
    }

    /* A clock value in milliseconds (type 1), or indefinite (type 2). */
    private Attributes time() {
        if (letter()) {
            return new Attributes(keyword() == 25 ? 2 : 0, 0);
        }
        long v = number();
        int n = word();
        String unit = new String(text, pos, n);
        // Seconds are the default unit: "1.5s" gives 384 * 1000, which is 1500 once the 8 fraction
        // bits are dropped; the long keeps hours from overflowing before the shift.
        long ms = unit.equals("ms") ? v : unit.equals("min") ? v * 60000 : unit.equals("h") ? v * 3600000 : v * 1000;
        return new Attributes(1, (int) (ms >> 8));
    }

    /* keyTimes and keyPoints as IntValues, keySplines as one cubic Path each, values as CharBuffers. */
    private ObjectList list(int kind) {
        ObjectList list = new ObjectList(4);
        while (more()) {
            if (kind == Constants.NUMBERS) {
                list.add(new IntValue(number()));
            } else if (kind == Constants.SPLINES) {
                Path p = new Path(2);
                p.moveTo(0, 0);
                // Each spline runs from (0, 0) to (1, 1), which is 256 in 24.8, through the two
                // control points read.
                p.curveTo(number(), number(), number(), number(), 256, 256);
                list.add(p);
            } else {
                int from = pos;
                // Values end at ';'; more() drops leading white space and empty entries, but
                // trailing white space stays in the entry.
                while (pos < end && text[pos] != ';') {
                    pos++;
                }
                list.add(new CharBuffer(text, from, pos - from));
            }
        }
        return list;
    }

    /* A dash array; an odd count repeats. */
    private int[] dashes() {
        if (letter()) {
            // Any word, such as none, means no dashes.
            return Constants.NO_DASHES;
        }
        ObjectList list = list(Constants.NUMBERS);
        int n = list.size;
        // An odd count is repeated once, so 5 3 2 becomes 5 3 2 5 3 2; an empty list gives an
        // empty array.
        int[] out = new int[(n % 2 == 1) ? 2 * n : n];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((IntValue) list.items[i % n]).value;
        }
        return out;
    }
}
