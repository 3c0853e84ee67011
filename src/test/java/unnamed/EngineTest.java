/*
 * Tests of the SVG engine that parse small documents into an element tree and then check inherited
 * values, fixed-point coordinates, parse statuses and rendered pixels. `parse` sets the static
 * default size, builds a viewport over a fresh surface, parses the stream into a model, installs
 * it and updates the view. `draw` then paints over a white screen. The shared static viewport is
 * replaced by each `parse`, so any `getBounds`, `refresh` or `getScreenSize` call acts on the last
 * parsed document. Lengths are asserted in 1/256 units (3 is 768) and matrix scale and skew in
 * 1/65536 units (2 is 131072).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The engine's rules: inheritance, transforms and the fit to the screen, copies, parsing, text
 * in an SVG font, use, animations and gradients.
 */
public class EngineTest {
    /**
     * Overwritten by every `parse`, so tests that use it depend on having parsed their own
     * document first and cannot run in parallel.
     */
    static Viewport viewport;

    /* Parses a document the way the canvas does, for a screen of w x h pixels. */
    static FontCache parse(String svg, int w, int h) throws Exception {
        // Both static defaults are set before the model is created, so a document without its own
        // size is laid out for this screen and not for the previous test's.
        Element.defaultWidth = w;
        Element.defaultHeight = h;
        viewport = new Viewport(new Surface(w, h));
        FontCache doc = viewport.createModel();
        // Status 0 is the parser's success value (see `status`); any other value fails the test
        // here before the model is installed.
        assertEquals(0, new StreamParser(new Matcher()).parse(doc, new ByteArrayInputStream(svg.getBytes("UTF-8"))));
        viewport.setModel(doc);
        viewport.updateView();
        return doc;
    }

    /* Parses and draws a document on a white screen. */
    static int[] draw(String svg, int w, int h) throws Exception {
        parse(svg, w, h);
        // The screen is cleared to opaque white first, so any pixel left non-white afterwards was
        // painted by this refresh.
        Surface s = viewport.getScreenSize();
        s.fillRect(0xFFFFFFFF, new IntRect(0, 0, w, h));
        viewport.refresh();
        return s.pixels;
    }

    static Element find(FontCache doc, String id) {
        // Looks the id up from the root of the tree, wrapping its characters in a `CharBuffer`.
        return Element.find(doc.root, new CharBuffer(id.toCharArray()));
    }

    static int status(String svg) throws Exception {
        // Uses a private 10 x 10 viewport and leaves the static viewport and default size
        // untouched, returning the parser's status instead of asserting it.
        FontCache doc = new Viewport(new Surface(10, 10)).createModel();
        return new StreamParser(new Matcher()).parse(doc, new ByteArrayInputStream(svg.getBytes("UTF-8")));
    }

    @Test
    public void valuesNotSetComeFromTheParentUpToTheRoot() throws Exception {
        FontCache doc = parse("<svg viewBox='0 0 10 10'><g fill='#f00' stroke-width='3' font-family='A'>"
            + "<path id='p' d='M0 0H5V5Z'/><path id='q' d='M0 0H5V5Z' fill='blue' stroke-linecap='round'/></g></svg>", 10, 10);
        Element p = find(doc, "p");
        Element q = find(doc, "q");
        assertEquals(0xFFFF0000, p.getFill().argb);
        assertEquals(0xFF0000FF, q.getFill().argb);
        // 768 is 3 x 256: `q` sets no stroke width, so it takes the 3 from `g`.
        assertEquals(768, q.getStrokeWidth());
        assertEquals("A", new String(q.getFontFamily().chars));
        // From the root: no stroke, butt caps (15), round (48) where set.
        assertSame(Color.NONE, p.getStroke());
        assertEquals(15, p.getCap());
        assertEquals(48, q.getCap());
        // Neither the path nor the group sets a font size, so 3072, which is 12 x 256, comes from
        // the root.
        assertEquals(3072, p.getFontSize());
    }

    @Test
    public void deviceBoundsFollowTheTransformsAndTheFitOfTheViewBox() throws Exception {
        String shape = "<path id='p' d='M0 0H10V10H0Z' transform='translate(10 0)'/></svg>";
        // The 50 x 100 view box in a 100 x 100 screen: centred at scale 1, or stretched to 2 x 1.
        FontCache doc = parse("<svg viewBox='0 0 50 100'>" + shape, 100, 100);
        IntRect r = find(doc, "p").getBounds(viewport);
        // Scale is min(100/50, 100/100) = 1, and the 50-wide box is centred with (100 - 50) / 2 =
        // 25 pixels on each side. The translated square spans x 10..20, which is 35..45 on screen,
        // and y 0..10. The bounds add one pixel on each side: 34..46 and -1..11.
        assertEquals(34, r.minX);
        assertEquals(46, r.maxX);
        assertEquals(-1, r.minY);
        assertEquals(11, r.maxY);
        doc = parse("<svg viewBox='0 0 50 100' preserveAspectRatio='none'>" + shape, 100, 100);
        r = find(doc, "p").getBounds(viewport);
        // Stretched, x scales by 2 and y by 1, so x 10..20 becomes 20..40 and y 0..10 stays 0..10.
        // With the same one-pixel margin that gives 19..41 and a maxY of 11.
        assertEquals(19, r.minX);
        assertEquals(41, r.maxX);
        assertEquals(11, r.maxY);
    }

    @Test
    public void aCopyIsIndependentOfItsTemplate() throws Exception {
        FontCache doc = parse("<svg><g id='g' fill='#f00'><path id='p' d='M0 0H5V5Z'/></g></svg>", 10, 10);
        Element g = find(doc, "g");
        Element copy = g.copy();
        Element child = (Element) copy.children.items[0];
        assertNotSame(find(doc, "p"), child);
        assertSame(copy, child.parent);
        // The copy's child gets a new property, a new transform and, below, an extra line to (0,
        // 10), which is 2560 in 1/256 units. None of these may reach the template's child.
        child.setProperty(25, new Attributes(1, 0x00FF00));
        child.setProperty(94, new Matrix());
        ((PathShape) child).path.lineTo(0, 2560);
        assertEquals(0xFFFF0000, find(doc, "p").getFill().argb);
        // M0 0H5V5Z gives four ops (MOVE, LINE, LINE, CLOSE), so the `lineTo` on the copy's path
        // did not touch this one.
        assertEquals(4, ((PathShape) find(doc, "p")).path.opCount);
        assertEquals(1, g.children.size);
        // An animation's values may hold a gap, as its layout allows.
        RegexNode a = (RegexNode) doc.create(1);
        ObjectList values = new ObjectList(2);
        values.add(null);
        values.add(new CharBuffer("1".toCharArray()));
        a.setProperty(103, values);
        // Copying must keep the null entry and its slot rather than fail on it or drop it.
        assertEquals(2, ((RegexNode) a.copy()).values.size);
    }

    @Test
    public void aDocumentParsesIntoItsElementsAndValues() throws Exception {
        // The XML declaration, the DOCTYPE with its internal entity and the comment all come
        // before the root and leave no element of their own.
        FontCache doc = parse("<?xml version='1.0'?><!DOCTYPE svg [<!ENTITY x 'y'>]><!-- c -->"
            + "<svg viewBox='0 0 10 10'><g id='g' transform='matrix(2 0 0 2 1 1) rotate(90)' stroke='#abc'>"
            + "<path id='p' d='M1 1h2v2H1zM5 5q1 1 2 0t2 0c1 1 2 1 3 0s1-1 2 0'/>"
            + "<text id='t' x='1.5' y='50%'>a &amp; b &#x41;</text></g></svg>", 10, 10);
        assertTrue(doc.root instanceof Callout);
        Group g = (Group) find(doc, "g");
        assertSame(doc.root, g.parent);
        // matrix(2 0 0 2 1 1) after rotate(90): (x, y) -> (1 - 2y, 1 + 2x).
        Brush m = g.transform.matrix;
        assertEquals(0, m.scaleX);
        // The 2 x 2 scale applied after the quarter turn puts -2 on y in x' and 2 on x in y'. The
        // offset of 1 is 256 in 1/256 units.
        assertEquals(-131072, m.skewX);
        assertEquals(131072, m.skewY);
        assertEquals(256, m.offsetX);
        assertEquals(0xFFAABBCC, g.getStroke().argb);
        Path path = ((PathShape) find(doc, "p")).path;
        byte[] ops = { Path.MOVE, Path.LINE, Path.LINE, Path.LINE, Path.CLOSE, Path.MOVE, Path.QUAD, Path.QUAD,
            Path.CUBIC, Path.CUBIC };
        // The first subpath gives MOVE, three LINEs from h, v and H, and CLOSE. The second gives
        // two QUADs from q and t and two CUBICs from c and s.
        assertEquals(ops.length, path.opCount);
        for (int i = 0; i < ops.length; i++) {
            assertEquals(ops[i], path.ops[i]);
        }
        // T reflects the control point (6, 6) about (7, 5); S reflects (11, 6) about (12, 5).
        assertEquals(8 * 256, path.coords[14]);
        assertEquals(4 * 256, path.coords[15]);
        assertEquals(13 * 256, path.coords[24]);
        assertEquals(4 * 256, path.coords[25]);
        TextBlock t = (TextBlock) find(doc, "t");
        assertEquals("a & b A", new String(t.text.chars));
        // 384 is 1.5 x 256. y='50%' is asserted as 128, which is 0.5 x 256, so the percentage is
        // kept as a fraction and not resolved against the 10-unit height.
        assertEquals(384, t.cursorX);
        assertEquals(128, t.cursorY);
    }

    @Test
    public void aMalformedDocumentGivesAStatusInsteadOfATree() throws Exception {
        assertEquals(0, status("<svg><g/></svg>"));
        // The four failures are an unclosed `g`, input that ends inside a tag, an undefined entity
        // and an unquoted attribute value.
        assertTrue(status("<svg><g></svg>") != 0);
        assertTrue(status("<svg><path d='M0 0'") != 0);
        assertTrue(status("<svg><text>&nope;</text></svg>") != 0);
        assertTrue(status("<svg><g x=1/></svg>") != 0);
    }

    @Test
    public void textTakesTheGlyphsOfItsFontAnchoredAsAsked() throws Exception {
        String font = "<svg viewBox='0 0 100 100'><defs><font horiz-adv-x='500'><font-face font-family='T' "
            + "units-per-em='1000'/><missing-glyph d='M0 0H400'/><glyph unicode='I' d='M100 0V700'/></font></defs>";
        FontCache doc = parse(font + "<text id='t' font-family='T' font-size='10' stroke='#000' x='50' y='20' "
            + "text-anchor='end'>I?I</text></svg>", 100, 100);
        TextBlock t = (TextBlock) find(doc, "t");
        t.layout();
        Path p = t.textShape.path;
        // I, the missing glyph, I: side by side, 500 units apart.
        assertEquals(6, p.opCount);
        // Each glyph adds one MOVE and one LINE, which is four coords, so coords 0, 4 and 8 are
        // the x values of the three MOVEs: 0 + 100, 500 + 0 and 1000 + 100.
        assertEquals(100 * 256, p.coords[0]);
        assertEquals(500 * 256, p.coords[4]);
        assertEquals(1100 * 256, p.coords[8]);
        // Font size 10 on 1000 units: 0.01 a unit, y up; the end at x = 50 and the baseline at y = 20.
        Cell end = new Cell(1100 * 256, 700 * 256);
        t.textShape.getTransform().transformPoint(end);
        assertEquals(50 * 256, end.x, 20);
        assertEquals(13 * 256, end.y, 20);
        // Kept white space drops a carriage return and draws nothing in its place.
        t.setProperty(122, new IntValue(0));
        t.setText("I\r".toCharArray(), 0, 2);
        t.layout();
        // Only the I's MOVE and LINE remain: the carriage return gives no glyph, not even the
        // missing glyph, which would add two more ops.
        assertEquals(2, t.textShape.path.opCount);
        // Emptied, the block no longer shows its last glyphs.
        int[] shown = new int[2];
        for (int k = 0; k < 2; k++) {
            // The screen is refilled white before each refresh, so a count of zero on the second
            // pass shows that the emptied block painted nothing, not merely that old pixels
            // survived.
            viewport.getScreenSize().fillRect(0xFFFFFFFF, new IntRect(0, 0, 100, 100));
            viewport.refresh();
            for (int i = 0; i < 100 * 100; i++) {
                shown[k] += (viewport.getScreenSize().pixels[i] != 0xFFFFFFFF) ? 1 : 0;
            }
            t.setText(new char[0], 0, 0);
        }
        assertTrue(shown[0] > 0);
        assertEquals(0, shown[1]);
    }

    @Test
    public void useShowsACopyOfTheElementItNames() throws Exception {
        int[] px = draw("<svg viewBox='0 0 20 10'><path id='p' d='M0 0H5V5H0Z' fill='#000'/>"
            + "<use id='u' xlink:href='#p' x='10' y='2'/></svg>", 20, 10);
        // The screen is 20 pixels wide, so the index is row x 20 + column. (1, 1) is inside the
        // original square. (11, 4) is inside the copy at x 10..15, y 2..7. (11, 1) lies above the
        // copy and stays white.
        assertEquals(0xFF000000, px[1 * 20 + 1]);
        assertEquals(0xFF000000, px[4 * 20 + 11]);
        assertEquals(0xFFFFFFFF, px[1 * 20 + 11]);
    }

    @Test
    public void anAnimationFindsItsTargetAtLayout() throws Exception {
        FontCache doc = parse("<svg><g id='g'><animate id='a' attributeName='opacity' values='0;.5;1' dur='1s'/>"
            + "<animateTransform id='b' xlink:href='#p' type='scale' values='1;2'/>"
            + "<animate id='c' attributeName='nothing' values='0;1'/></g><path id='p' d='M0 0H1'/></svg>", 10, 10);
        // Targets and key values are only resolved at layout, which this refresh runs.
        viewport.refresh();
        RegexNode a = (RegexNode) find(doc, "a");
        // `a` has no href, so its target is its parent group.
        assertSame(find(doc, "g"), a.target);
        assertEquals(3, a.keyValues.size);
        // The middle value .5 becomes 128, which is 0.5 x 256.
        assertEquals(128, ((IntValue) a.keyValues.items[1]).value);
        RegexNode b = (RegexNode) find(doc, "b");
        // The href names a path that appears later in the document, so it resolves once the whole
        // tree exists.
        assertSame(find(doc, "p"), b.target);
        assertEquals(2 * 65536, ((Matrix) b.keyValues.items[1]).matrix.scaleX);
        // No known attribute is named, and the layout status is 2.
        assertEquals(2, find(doc, "c").layout());
    }

    @Test
    public void aGradientGivesEachPixelTheColourOfItsStopsAndSpread() throws Exception {
        String stops = "<stop offset='0' stop-color='#000'/><stop offset='1' stop-color='#fff'/></linearGradient>";
        int[] px = draw("<svg viewBox='0 0 100 3'><defs>"
            + "<linearGradient id='pad'>" + stops
            + "<linearGradient id='reflect' x2='.5' spreadMethod='reflect'>" + stops
            + "<linearGradient id='repeat' x2='.5' spreadMethod='repeat'>" + stops
            + "</defs><path d='M0 0H100V1H0Z' fill='url(#pad)'/><path d='M0 1H100V2H0Z' fill='url(#reflect)'/>"
            + "<path d='M0 2H100V3H0Z' fill='url(#repeat)'/></svg>", 100, 3);
        // Each row is 100 pixels, so row 1 starts at index 100 and row 2 at 200. Masking with 0xFF
        // takes the low channel, which equals the grey level. The pad gradient spans the full
        // width, so x = 50 is halfway, about 0x80.
        assertEquals(0x80, px[50] & 0xFF, 2);
        assertEquals(0xFF, px[99] & 0xFF, 3);
        // x = 60 is 1.2 of the half-width gradients: reflected to 0.8, repeated to 0.2.
        assertEquals(0xCC, px[100 + 60] & 0xFF, 3);
        assertEquals(0x33, px[200 + 60] & 0xFF, 3);
        // x = 25 is 0.5 of the half-width gradient, the same grey as the middle of the pad.
        assertEquals(0x80, px[200 + 25] & 0xFF, 3);
    }
}
