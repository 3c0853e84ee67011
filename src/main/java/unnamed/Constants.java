package unnamed;

/**
 * Tables shared by the parser and the elements.
 */
public final class Constants {
    public static final int[] NO_DASHES = new int[0];

    /* fill-rule nonzero. */
    public static final int DEFAULT_FILL_RULE = 36;

    /* The keyword values of enumerated attributes; a keyword's id is its index. */
    public static final char[][] keywords = split("100 200 300 400 500 600 700 800 900 always auto "
        + "auto-reverse bevel bold bolder butt collapse currentColor default disable discrete end evenodd "
        + "freeze hidden indefinite inherit inline italic lighter linear magnify middle miter never none "
        + "nonzero normal objectBoundingBox oblique optimizeSpeed pad paced reflect remove repeat replace "
        + "rotate round scale skewX skewY small-caps square start sum translate userSpaceOnUse visible "
        + "whenNotActive xMidYMid");

    /* Value kinds. */
    public static final int NUMBER = 1;
    public static final int PAINT = 3;
    public static final int VIEWBOX = 5;
    public static final int PATH = 6;
    public static final int TIME = 7;
    public static final int KEYWORD = 9;
    public static final int NUMBERS = 10;
    public static final int TRANSFORM = 11;
    public static final int STRING = 12;
    public static final int CHARACTER = 13;
    public static final int DASHES = 14;
    public static final int SPLINES = 15;
    public static final int STRINGS = 16;
    public static final int NAME = 17;

    /* The value kind of each attribute id, as the character '@' + kind. */
    private static final String KINDS = "AIIALAQLL@LGLIALCIAAFAIGGCAILAIIIILLLLKIAAAALAAJOJLAGGLAALAALFAFIAAGLLIAAAAIAACAAACNAIIAAALLILKILLAAMLAPLEIALAAAALLLLLLLLLIAAAI";

    /* Element types an animation may target: a, g, svg, switch, use, the shapes, text, gradients and stop. */
    private static final long TARGETS = 0x5ef8e4121L;

    static char[][] split(String words) {
        ObjectList list = new ObjectList(64);
        int start = 0;
        for (int i = 0; i <= words.length(); i++) {
            if (i == words.length() || words.charAt(i) == ' ') {
                list.add(words.substring(start, i).toCharArray());
                start = i + 1;
            }
        }
        char[][] out = new char[list.size][];
        System.arraycopy(list.items, 0, out, 0, list.size);
        return out;
    }

    public static boolean supports(int type) {
        return type >= 0 && type < 64 && ((TARGETS >> type) & 1) != 0;
    }

    /** The value kind of an attribute of an element type; 0 for none. */
    public static int valueKind(int type, int attr) {
        // On animations fill is freeze or remove.
        if (attr == 25 && ((type >= 1 && type <= 4) || type == 28)) {
            return KEYWORD;
        }
        return (attr < 0 || attr >= KINDS.length()) ? 0 : KINDS.charAt(attr) - '@';
    }
}
