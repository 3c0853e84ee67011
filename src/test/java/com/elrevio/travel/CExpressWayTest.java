package com.elrevio.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.CharBuffer;
import unnamed.DisplayCanvas;
import unnamed.Element;
import unnamed.FontCache;
import unnamed.SplashScreen;
import unnamed.TextBlock;

/**
 * What a user does, step by step in the order the steps run, on the real MIDlet in MicroEmulator's headless mode.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CExpressWayTest {
    static DisplayAccess display;
    static Displayable splash;

    @BeforeClass
    public static void start() throws Exception {
        // In-memory record stores and the system class loader; with one loader for test and
        // MIDlet, the casts to SplashScreen and DisplayCanvas below hold.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", CExpressWay.class.getName() });
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Caught right after launch, before the splash's delay switches to the category list.
        splash = waitFor(SplashScreen.class);
    }

    /* Presses a key and waits until the MIDlet has handled it. */
    static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        settle();
    }

    static void command(Command c, Displayable d) throws InterruptedException {
        display.commandAction(c, d);
        settle();
    }

    /* Waits for the events queued before this call. */
    static void settle() throws InterruptedException {
        // callSerially runs its Runnable after the events already queued, so the notify marks that
        // they have been handled; holding the lock before the call keeps notify from firing before
        // wait begins.
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            // Gives up after five seconds without failing, and the test carries on.
            done.wait(5000);
        }
    }

    static Displayable waitFor(Class type) throws InterruptedException {
        // Polls every 50 ms, at most 100 times (about 5 s), then fails the assertion if the screen
        // never came.
        for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(50);
        }
        assertTrue(type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    static String[] phrases(String category) throws Exception {
        InputStream in = CExpressWayTest.class.getResourceAsStream("/svg/" + category + "List.txt");
        // The buffer is sized from available() and filled by one read, then decoded as UTF-8 and
        // cut into lines at each '\n'.
        byte[] data = new byte[in.available()];
        in.read(data);
        return new String(data, "UTF-8").split("\n");
    }

    static Element element(String id) {
        // Needs the current screen to be a DisplayCanvas; ids are looked up from the model's root.
        FontCache model = ((DisplayCanvas) display.getCurrent()).viewport.model;
        return Element.find(model.root, new CharBuffer(id.toCharArray()));
    }

    static String text(String id) {
        CharBuffer text = ((TextBlock) element(id)).text;
        return new String(text.chars, 0, text.length);
    }

    static String label(String line) {
        // A phrase line holds fields separated by '|'; the label is everything before the first
        // one.
        return line.substring(0, line.indexOf('|'));
    }

    static void open(int index) throws Exception {
        List list = (List) waitFor(List.class);
        // Selecting the row and then firing SELECT_COMMAND does what choosing the category on the
        // list does.
        list.setSelectedIndex(index, true);
        command(List.SELECT_COMMAND, list);
    }

    /* Counts the pixels that are not white in a rectangle of the canvas. */
    static int dark(int x0, int y0, int x1, int y1) throws Exception {
        Field f = DisplayCanvas.class.getDeclaredField("surface");
        f.setAccessible(true);
        // Reads the rasterizer's own pixel buffer rather than what the emulator shows.
        unnamed.Surface s = (unnamed.Surface) f.get(display.getCurrent());
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Only the low byte, blue, is tested: under 200 counts as not white.
                n += ((s.pixels[y * s.width + x] & 0xFF) < 200) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void step1SplashThenTheTenCategories() throws Exception {
        assertEquals(2000, ((SplashScreen) splash).delay);
        List list = (List) waitFor(List.class);
        assertEquals(10, list.size());
        // Index 3 is FOOD, the category the next steps open.
        assertEquals("FOOD", list.getString(3));
        // The emulator's List does not give its images back; the ten icons it was given load.
        String[] icons = { "airport", "bus", "communications", "emergencies", "food", "hotel", "money",
            "shopping", "taxi", "train" };
        for (int i = 0; i < icons.length; i++) {
            assertNotNull(Image.createImage("/elrevio/" + icons[i] + ".png"));
        }
    }

    @Test
    public void step2CategoryShowsItsTitleAndPhrases() throws Exception {
        open(3);
        waitFor(DisplayCanvas.class);
        String[] lines = phrases("FOOD");
        assertEquals("FOOD", text("title"));
        assertEquals(label(lines[0]), text("item_1"));
        assertEquals(label(lines[3]), text("item_4_selectedItem1"));
        assertEquals(label(lines[7]), text("item_8"));
        // The rows were drawn: dark strokes on the white list, beside the red marker.
        assertTrue(dark(14, 32, 170, 42) > 20);
        // The bands at y 32..42 and 162..172 hold the first and last rows.
        assertTrue(dark(14, 162, 170, 172) > 20);
    }

    @Test
    public void step3DownAndUpScrollAndWrap() throws Exception {
        String[] lines = phrases("FOOD");
        // Key -2 moves down one phrase, so row 1 now shows lines[1].
        key(-2);
        assertEquals(label(lines[1]), text("item_1"));
        key(-1);
        key(-1);
        // The first up returns to lines[0] and the second wraps round to the last phrase: row 1
        // shows lines[7] and the fourth row lines[(7 + 3) % 8] = lines[2].
        assertEquals(label(lines[7]), text("item_1"));
        assertEquals(label(lines[2]), text("item_4_selectedItem1"));
        // One down restores row 1 to lines[0] and the selected row to lines[3], the phrase step 4
        // fires on.
        key(-2);
    }

    @Test
    public void step4FireShowsThePicturesAndPlaysTheSound() throws Exception {
        String line = phrases("FOOD")[3];
        PrintStream err = System.err;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        // The stub sound device reports on System.err, so it is swapped for a buffer with
        // autoflush and always restored in finally.
        System.setErr(new PrintStream(said, true));
        try {
            // Key -5 is fire.
            key(-5);
            // Polls every 50 ms, at most 40 times, for the sound report.
            for (int i = 0; i < 40 && said.toString().indexOf("stub sound device") < 0; i++) {
                Thread.sleep(50);
            }
        } finally {
            System.setErr(err);
        }
        assertTrue(said.toString(), said.toString().indexOf("stub sound device: playing 1600 frames") >= 0);
        Element group = element("contactListGroup");
        // Showing the pictures takes the phrase rows out of the group.
        assertEquals(-1, group.children.indexOf(element("item_1"), 0));
        // One picture per character beside the group, and the pinyin in the label row.
        int characters = line.substring(line.indexOf('|') + 1, line.lastIndexOf('|')).split("u").length - 1;
        // The pictures are the group's siblings after it, so their count is the parent's size
        // minus the group's index minus one.
        assertEquals(characters, group.parent.children.size - group.parent.children.indexOf(group, 0) - 1);
        // The group's second child holds the pinyin, which is the line's last field, trimmed.
        CharBuffer pinyin = ((TextBlock) group.children.items[1]).text;
        assertEquals(line.substring(line.lastIndexOf('|') + 1).trim(), new String(pinyin.chars, 0, pinyin.length));
        assertTrue(dark(0, 70, 176, 115) > 0);
    }

    @Test
    public void step5FireAgainBringsTheRowsBack() throws Exception {
        key(-5);
        Element group = element("contactListGroup");
        assertTrue(group.children.indexOf(element("item_1"), 0) >= 0);
        assertTrue(group.children.indexOf(element("selectedItemMarker"), 0) >= 0);
        assertEquals(11, group.children.size);
        assertTrue(dark(14, 32, 170, 42) > 20);
    }

    @Test
    public void step6BackThenAnotherCategoryOnTheSameScene() throws Exception {
        // Kept to prove that the next category reuses this scene model instead of building a new
        // one.
        FontCache model = ((DisplayCanvas) display.getCurrent()).viewport.model;
        // Fires once more so the pictures are up again when going back; the check on item_1 below
        // then shows that a new category puts the rows back.
        key(-5);
        command(CExpressWay.CMD_BACK, display.getCurrent());
        // Index 7 is TAXI.
        open(7);
        waitFor(DisplayCanvas.class);
        assertSame(model, ((DisplayCanvas) display.getCurrent()).viewport.model);
        assertEquals("TAXI", text("title"));
        assertEquals(label(phrases("TAXI")[0]), text("item_1"));
        assertTrue(element("contactListGroup").children.indexOf(element("item_1"), 0) >= 0);
        // A centre phrase of 20 or more characters is split at its last space before column 20.
        for (int i = 0; i < 4; i++) {
            // Four downs move the selected row from lines[3] to lines[7].
            key(-2);
        }
        assertEquals("Use the meter, please", label(phrases("TAXI")[7]));
        assertEquals("Use the meter,", text("item_4_selectedItem1"));
        // The phrase has 21 characters and its last space before column 20 is at index 14, after
        // the comma, so the second part keeps that space.
        assertEquals(" please", text("item_4_selectedItem2"));
    }

    @Test
    public void step7AShortListWrapsRoundAndAShortPinyinPlays() throws Exception {
        DisplayCanvas canvas = (DisplayCanvas) display.getCurrent();
        // Loads a three-phrase list from the test resources and shows it as category SHORT on the
        // same canvas and model.
        canvas.loadText("/svg/SHORTList.txt");
        canvas.showEntry(canvas.viewport.model, "SHORT");
        // Three phrases on eight rows: row 4 is the first again, row 8 the second.
        assertEquals("No", text("item_4_selectedItem1"));
        assertEquals("One", text("item_8"));
        // "bu4".hashCode() is 97857: five digits name the sound.
        PrintStream err = System.err;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setErr(new PrintStream(said, true));
        try {
            key(-5);
            for (int i = 0; i < 40 && said.toString().indexOf("stub sound device") < 0; i++) {
                Thread.sleep(50);
            }
        } finally {
            System.setErr(err);
        }
        // Only checks that something played; the frame count depends on the sound.
        assertTrue(said.toString(), said.toString().indexOf("stub sound device: playing") >= 0);
        // A second fire puts the rows back before the last step leaves the canvas.
        key(-5);
        assertTrue(element("contactListGroup").children.indexOf(element("item_1"), 0) >= 0);
    }

    @Test
    public void step8ExitEndsTheMidlet() throws Exception {
        command(CExpressWay.CMD_BACK, display.getCurrent());
        // The exit command is a private static field of the MIDlet, read by reflection.
        Field exit = CExpressWay.class.getDeclaredField("exitCommand");
        exit.setAccessible(true);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        command((Command) exit.get(null), waitFor(List.class));
        // Once the MIDlet has exited, the bridge no longer returns the same instance.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
