/*
 * Checks the rasterizer pixel by pixel by drawing tiny SVG documents through EngineTest and
 * mapping each pixel's blue channel to '#', '+' or '.'. Each string holds one pixel per character,
 * with row y at index y. Tests that need antialiasing or a clip use EngineTest's shared viewport
 * directly: they fill its surface white, set the option and refresh.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Drawing through PathShape.render and the Rasterizer into a Surface.
 */
public class DrawTest {

    /* The blue channel of every pixel as a row of characters: # dark, + grey, . white. */
    static String[] rows(int[] px, int w) {
        String[] out = new String[px.length / w];
        for (int y = 0; y < out.length; y++) {
            StringBuffer b = new StringBuffer();
            for (int x = 0; x < w; x++) {
                int v = px[y * w + x] & 0xFF;
                // Thresholds 64 and 192 cut the blue byte into three bands, so a half-covered
                // pixel near 0x80 shows as '+'.
                b.append(v < 64 ? '#' : v < 192 ? '+' : '.');
            }
            out[y] = b.toString();
        }
        return out;
    }

    static String[] draw(String shapes, int w, int h) throws Exception {
        // The viewBox matches the pixel size, so one user unit is one pixel.
        return rows(EngineTest.draw("<svg viewBox='0 0 " + w + " " + h + "'>" + shapes + "</svg>", w, h), w);
    }

    @Test
    public void aFilledShapeCoversExactlyItsPixels() throws Exception {
        // The rectangle spans x 2..6 and y 1..4 on whole pixels, so rows 1 to 3 hold exactly four
        // dark pixels and the rows around them none.
        String[] r = draw("<path d='M2 1H6V4H2Z'/>", 8, 5);
        assertEquals("........", r[0]);
        assertEquals("..####..", r[1]);
        assertEquals("..####..", r[3]);
        assertEquals("........", r[4]);
    }

    @Test
    public void nonZeroAndEvenOddDifferOnASelfCrossingPath() throws Exception {
        // A five-pointed star: its centre is wound twice.
        String star = "d='M8 0L13 16L0 6H16L3 16Z'";
        // Pixel (8,8) in the wound-twice centre is filled under nonzero and empty under evenodd,
        // while pixel (2,6) in an arm, wound once, stays filled.
        assertEquals('#', draw("<path " + star + "/>", 16, 16)[8].charAt(8));
        assertEquals('.', draw("<path " + star + " fill-rule='evenodd'/>", 16, 16)[8].charAt(8));
        assertEquals('#', draw("<path " + star + " fill-rule='evenodd'/>", 16, 16)[6].charAt(2));
    }

    @Test
    public void antiAliasedEdgesGetPartialCoverage() throws Exception {
        EngineTest.parse("<svg viewBox='0 0 8 2'><path d='M2.5 0H8V2H2.5Z'/></svg>", 8, 2);
        // White first, so partial coverage blends to grey instead of staying on old pixels.
        EngineTest.viewport.getScreenSize().fillRect(0xFFFFFFFF, new IntRect(0, 0, 8, 2));
        EngineTest.viewport.antiAlias = true;
        EngineTest.viewport.refresh();
        String row = rows(EngineTest.viewport.getScreenSize().pixels, 8)[1];
        // The left edge at x 2.5 covers half of pixel 2, giving about 0x80 (within 16) at index 8
        // + 2, row 1 column 2.
        assertEquals("..+#####", row);
        assertEquals(0x80, EngineTest.viewport.getScreenSize().pixels[8 + 2] & 0xFF, 16);
        // The 4x sub-pixel grid leaves the transform it was handed as it was.
        Brush m = new Brush();
        Rasterizer r = EngineTest.viewport.rasterizer;
        r.setTransform(m);
        r.rasterize(Path.rectangle(0, 0, 512, 512));
        assertEquals(65536, m.scaleX);
    }

    @Test
    public void aStrokeCoversItsWidthWithTheCapAndJoinAsked() throws Exception {
        String line = "<path d='M3 2H9' fill='none' stroke='#000' stroke-width='2' stroke-linecap=";
        // Width 2 around y 2 covers rows 1 and 2; butt caps end at x 3 and 9, and square caps add
        // half the width, 1, at each end.
        assertEquals("...######...", draw(line + "'butt'/>", 12, 4)[1]);
        assertEquals("...######...", draw(line + "'butt'/>", 12, 4)[2]);
        assertEquals("............", draw(line + "'butt'/>", 12, 4)[3]);
        assertEquals("..########..", draw(line + "'square'/>", 12, 4)[1]);
        // Round caps leave the corners of the square ones empty.
        String wide = line.replace("3 2H9", "5 5H11").replace("'2'", "'6'");
        assertEquals('.', draw(wide + "'round'/>", 14, 10)[2].charAt(2));
        assertEquals('#', draw(wide + "'round'/>", 14, 10)[5].charAt(2));
        assertEquals('#', draw(wide + "'square'/>", 14, 10)[2].charAt(2));
        // A right angle: the miter fills the outer corner, the bevel cuts it.
        String corner = "<path d='M3 11V5H11' fill='none' stroke='#000' stroke-width='6' stroke-linejoin=";
        // The corner is at (3,5), so the miter fills the square out to (0,2); the bevel cuts along
        // x + y = 5, leaving (0.5,2.5) empty and (2.5,3.5) filled.
        assertEquals('#', draw(corner + "'miter'/>", 12, 12)[2].charAt(0));
        assertEquals('.', draw(corner + "'bevel'/>", 12, 12)[2].charAt(0));
        assertEquals('#', draw(corner + "'bevel'/>", 12, 12)[3].charAt(2));
    }

    @Test
    public void aDashedStrokeLeavesItsGaps() throws Exception {
        String dash = "<path d='M0 1H16' fill='none' stroke='#000' stroke-width='2' stroke-dasharray='4 2'";
        // Dashes of 4 and gaps of 2 start at x 0; an offset of 2 starts the pattern 2 units into
        // the first dash.
        assertEquals("####..####..####", draw(dash + "/>", 16, 2)[1]);
        assertEquals("##..####..####..", draw(dash + " stroke-dashoffset='2'/>", 16, 2)[1]);
    }

    @Test
    public void fillAndStrokeOpacityBlend() throws Exception {
        int[] px = EngineTest.draw("<svg viewBox='0 0 8 4'><path d='M0 0H8V2H0Z' fill-opacity='.5'/>"
            + "<path d='M0 3H8' fill='none' stroke='#000' stroke-width='2' stroke-opacity='.25'/></svg>", 8, 4);
        // Half-opaque black over white gives 255 × 0.5, about 0x80; the stroke at a quarter gives
        // 255 × 0.75, about 0xBF, on row 3 of its band of rows 2 and 3.
        assertEquals(0x80, px[8] & 0xFF, 2);
        assertEquals(0xBF, px[3 * 8] & 0xFF, 2);
    }

    @Test
    public void nothingIsDrawnOutsideTheClip() throws Exception {
        EngineTest.parse("<svg viewBox='0 0 20 20'><path d='M0 0H20V20H0Z'/></svg>", 20, 20);
        Surface s = EngineTest.viewport.getScreenSize();
        s.fillRect(0xFFFFFFFF, new IntRect(0, 0, 20, 20));
        // The clip takes 2 pixels round the rectangle asked for: 3..12 x 7..12.
        EngineTest.viewport.clampClip(new IntRect(5, 9, 10, 10));
        EngineTest.viewport.refresh();
        String[] r = rows(s.pixels, 20);
        assertEquals("....................", r[6]);
        assertEquals("...#########........", r[7]);
        assertEquals("...#########........", r[11]);
        assertEquals("....................", r[12]);
    }
}
