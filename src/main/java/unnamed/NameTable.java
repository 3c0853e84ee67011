/*
 * Holds two word tables whose positions serve as ids: an element's type or an attribute's id is
 * the index of its name, as Matcher's NAME kind shows for attributes.
 */
package unnamed;

/**
 * The names the parser knows: an element's type and an attribute's id are indices here.
 */
public final class NameTable {
    /**
     * Inserting or removing a name shifts every later index, and with it each element type number
     * that depends on it.
     */
    public static final char[][] elementNames = Constants.split("a animate animateColor animateMotion "
        + "animateTransform circle defs desc ellipse font font-face font-face-name font-face-src "
        + "foreignObject g glyph hkern image line linearGradient metadata missing-glyph mpath path polygon "
        + "polyline radialGradient rect set stop svg switch text title use");

    /**
     * Ids are also written as plain numbers elsewhere; for example, 55 is offset in
     * PropertyNode.setProperty, so adding a name in the middle renumbers everything after it.
     */
    public static final char[][] attributeNames = Constants.split("accent-height accumulate additive alphabetic "
        + "arabic-form ascent attributeName attributeType baseProfile baseline-shift bbox begin by calcMode "
        + "cap-height class color color-rendering cx cy d descent display dur end fill fill-opacity "
        + "fill-rule font-family font-size font-stretch font-style font-variant font-weight from g1 g2 "
        + "glyph-name gradientTransform gradientUnits hanging height horiz-adv-x horiz-origin-x id "
        + "ideographic k keyPoints keySplines keyTimes lang mathematical max min name offset opacity origin "
        + "overline-position overline-thickness panose-1 path pathLength points preserveAspectRatio r "
        + "repeatCount repeatDur requiredExtensions requiredFeatures restart rotate rx ry slope "
        + "spreadMethod stemh stemv stop-color stop-opacity strikethrough-position "
        + "strikethrough-thickness stroke stroke-dasharray stroke-dashoffset stroke-linecap "
        + "stroke-linejoin stroke-miterlimit stroke-opacity stroke-width systemLanguage target "
        + "text-anchor to transform type u1 u2 underline-position underline-thickness unicode "
        + "unicode-range units-per-em values version viewBox visibility width widths x x-height x1 x2 "
        + "xlink:actuate xlink:arcrole xlink:href xlink:role xlink:show xlink:title xlink:type xml:base "
        + "xml:lang xml:space y y1 y2 zoomAndPan");
}
