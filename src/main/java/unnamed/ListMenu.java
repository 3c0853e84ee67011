/*
 * Shows a scrolling list of entries, parsed from '|'-separated lines, on text elements found by
 * name in a loaded scene, and plays a sound for the centred entry. The constructor fills entries,
 * and build must run next: it stores the canvas and scene, sizes the icon grid from the screen and
 * collects the nine row elements. moveNext and movePrevious rotate scrollOffset and rewrite the
 * rows through drawScrolling, which also records the centred entry's characters and pinyin.
 * playSelectionSound takes the rows out, shows icons and text copies for that entry and starts a
 * player. redraw removes those and puts the rows back.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class ListMenu {
    /**
     * Parsed ListEntry objects in line order; their count is the modulus for all scrolling
     * arithmetic.
     */
    private ObjectList entries;
    /**
     * Index of the entry shown in the first row. moveNext and movePrevious keep it within 0 to
     * entryCount()-1, and build resets it to 0.
     */
    private int scrollOffset;
    /**
     * Row whose label is split over two text elements and whose characters and pinyin feed
     * playSelectionSound.
     */
    private int centerIndex;
    /**
     * Number of elements in items. build sets it to 9, and removeRows, restoreRows and
     * drawScrolling all loop on it.
     */
    public int itemCount;
    /**
     * Row text elements in screen order; indices 3 and 4 are the two halves of the centre row.
     */
    public Vector items;
    /**
     * Elements added by layoutIcons, icons first and then the two text copies, so that
     * removeSelection can take them out again.
     */
    public Vector selectionItems;
    private DisplayCanvas canvas;
    private FontCache scene;
    /**
     * Found by the name selectedItemMarker. It is removed and reinserted along with the rows but
     * never given text.
     */
    private Element selectedMarker;
    /**
     * Set by drawScrolling for the centre row and null until the first draw, so playSelectionSound
     * depends on build having run.
     */
    private String currentCharacters;
    private String currentPinyin;
    /**
     * iconX, iconY, iconStep and iconRowStep are the icon grid's origin, horizontal spacing and
     * row spacing in pixels, all derived from the screen size in build.
     */
    private int iconX;
    private int iconY;
    private int iconStep;
    private int iconRowStep;
    /**
     * Player for the last sound, kept so it can be closed before the next one starts.
     */
    private Player player;

    public ListMenu(String source, Vector lines) {
        entries = new ObjectList(lines.size());
        scrollOffset = 0;
        centerIndex = 3;
        items = new Vector();
        selectionItems = new Vector();
        // Each line holds three fields separated by '|'
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Each line needs at least two bars. With none, substring(0, -1) throws, and with one,
            // the middle substring starts after it ends. Bars beyond two stay in the middle field,
            // because only the first and last are split on. Example: a|b|c|d gives a, b|c and d.
            int firstBar = line.indexOf('|');
            int lastBar = line.lastIndexOf('|');
            ListEntry entry = new ListEntry(
                line.substring(0, firstBar),
                line.substring(firstBar + 1, lastBar),
                line.substring(lastBar + 1)
            );
            entries.insertAt(entry, i);
        }
    }

    /**
     * Zero for an empty list, which makes the % in moveNext, movePrevious and drawScrolling throw
     * ArithmeticException.
     */
    private int entryCount() {
        return entries.size;
    }

    /**
     * Reads the backing array directly. Callers pass indices already reduced into 0 to
     * entryCount()-1.
     */
    private ListEntry entryAt(int i) {
        return (ListEntry) entries.items[i];
    }

    /**
     * Must be called before moveNext, movePrevious, playSelectionSound or redraw, since they use
     * the canvas and scene stored here.
     */
    public final void build(FontCache cache, DisplayCanvas c, String title) {
        canvas = c;
        scene = cache;
        scrollOffset = 0;
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Exact screen sizes are tested before the range fallbacks, so a size that also falls in a
        // range keeps its own values. Example: 240x320 matches no exact case and takes the "both
        // above 220" branch, giving iconX 6, iconY 100, iconStep 40 and iconRowStep 80.
        if (width == 128 && height == 131) {
            iconX = width / 25;
            iconY = width;
            iconStep = 2 * width / 5;
            iconRowStep = height / 2;
        } else if (width == 176 && height == 144) {
            iconX = width / 25;
            iconY = 3 * width / 4;
            iconStep = width / 3;
            iconRowStep = height / 3;
        } else if (width == 176 && height == 182) {
            iconX = width / 25;
            iconY = 3 * width / 4;
            iconStep = width / 3;
            iconRowStep = height / 3;
        } else if (width == 176 && height == 179) {
            iconX = width / 25;
            iconY = 3 * width / 4;
            iconStep = width / 3;
            iconRowStep = height / 3;
        } else if (width == 180 && height == 177) {
            iconX = width / 25;
            iconY = 3 * width / 4;
            iconStep = width / 3;
            iconRowStep = height / 3;
        } else if (width == 208 && height == 144) {
            iconX = width / 25;
            iconY = 3 * width / 4;
            iconStep = width / 4;
            iconRowStep = height / 3;
        } else if (width == 208 && height == 255) {
            iconX = width / 25;
            iconY = 3 * width / 5;
            iconStep = width / 4;
            iconRowStep = height / 4;
        } else if (width == 220 && height == 136) {
            iconX = width / 25;
            iconY = 3 * width / 5;
            iconStep = width / 4;
            iconRowStep = 5 * height / 12;
        } else if (width == 240 && height == 412) {
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 4;
            iconRowStep = height / 7;
        } else if (width == 240 && height == 156) {
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 4;
            iconRowStep = height / 3;
        } else if (width == 240 && height == 220) {
            iconX = width / 25;
            iconY = 3 * width / 5;
            iconStep = width / 4;
            iconRowStep = height / 4;
        } else if (width == 240 && height == 234) {
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 5;
            iconRowStep = height / 4;
        } else if (width == 240 && height == 235) {
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 5;
            iconRowStep = height / 4;
        } else if (width == 240 && height == 245) {
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 5;
            iconRowStep = height / 4;
        } else if (width == 240 && height == 260) {
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 4;
            iconRowStep = height / 4;
        } else if (width == 240 && height == 267) {
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 4;
            iconRowStep = height / 4;
        } else if (width == 240 && height == 269) {
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 4;
            iconRowStep = height / 4;
        } else if (width == 240 && height == 291) {
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 5;
            iconRowStep = height / 5;
        } else if (width == 320 && height == 186) {
            iconX = width / 35;
            iconY = 5 * width / 12;
            iconStep = width / 6;
            iconRowStep = 3 * height / 10;
        } else if (width == 320 && height == 198) {
            iconX = width / 35;
            iconY = 5 * width / 12;
            iconStep = width / 6;
            iconRowStep = height / 4;
        } else if (width == 320 && height == 200) {
            iconX = width / 35;
            iconY = 5 * width / 12;
            iconStep = width / 6;
            iconRowStep = height / 4;
        } else if (width == 320 && height == 240) {
            iconX = width / 35;
            iconY = 5 * width / 12;
            iconStep = width / 6;
            iconRowStep = height / 4;
        } else if (width == 320 && height == 291) {
            iconX = width / 35;
            iconY = width / 3;
            iconStep = width / 6;
            iconRowStep = height / 4;
        } else if (width == 352 && height == 288) {
            iconX = width / 25;
            iconY = width / 3;
            iconStep = width / 6;
            iconRowStep = height / 5;
        } else if (width == 800 && height == 284) {
            iconX = width / 25;
            iconY = width / 6;
            iconStep = width / 15;
            iconRowStep = height / 5;
        } else if (width > 150 && width <= 220 && height > 150 && height <= 220) {
            // Integer division truncates here and in every branch. Example: 200x200 falls in this
            // range and gives iconX 8, iconY 150, iconStep 66 and iconRowStep 66.
            iconX = width / 25;
            iconY = 3 * width / 4;
            iconStep = width / 3;
            iconRowStep = height / 3;
        } else if (width <= 150 && height <= 150) {
            iconX = width / 25;
            iconY = width;
            iconStep = 2 * width / 5;
            iconRowStep = height / 2;
        } else if (width > 220 && height > 220) {
            iconX = width / 35;
            iconY = 5 * width / 12;
            iconStep = width / 6;
            iconRowStep = height / 4;
        } else {
            // Reached by sizes no earlier branch covers. Example: 300x100 gives iconX 12, iconY
            // 150, iconStep 60 and iconRowStep 20.
            iconX = width / 25;
            iconY = width / 2;
            iconStep = width / 5;
            iconRowStep = height / 5;
        }

        // The result is cast with no null check, so the scene must contain a text element named
        // title.
        TextBlock titleBlock = (TextBlock) Element.find(cache.root, new CharBuffer("title".toCharArray()));
        // layout runs before the first getBounds so the old box matches the text shown now; the
        // second layout does the same for the new text. Each box then goes through clampClip,
        // refresh and notifyListener, so both the old and the new area are passed on. Every text
        // change in this class follows the same pattern.
        titleBlock.layout();
        IntRect oldBox = titleBlock.getBounds(c.viewport);
        titleBlock.setText(title.toCharArray(), 0, title.length());
        titleBlock.layout();
        IntRect newBox = titleBlock.getBounds(c.viewport);
        c.viewport.clampClip(oldBox);
        c.viewport.refresh();
        c.viewport.notifyListener();
        c.viewport.clampClip(newBox);
        c.viewport.refresh();
        c.viewport.notifyListener();

        // The counter and vector are reset so that a second build does not append another set of
        // rows.
        itemCount = 0;
        items.removeAllElements();

        // The order is fixed: drawScrolling maps rows to these indices, and layoutIcons uses
        // indices 6 and 7 as templates.
        items.addElement(Element.find(cache.root, new CharBuffer("item_1".toCharArray())));
        itemCount++;
        items.addElement(Element.find(cache.root, new CharBuffer("item_2".toCharArray())));
        itemCount++;
        items.addElement(Element.find(cache.root, new CharBuffer("item_3".toCharArray())));
        itemCount++;
        // The two centre-row parts land at indices 3 and 4, matching centerIndex 3.
        items.addElement(Element.find(cache.root, new CharBuffer("item_4_selectedItem1".toCharArray())));
        itemCount++;
        items.addElement(Element.find(cache.root, new CharBuffer("item_4_selectedItem2".toCharArray())));
        itemCount++;
        items.addElement(Element.find(cache.root, new CharBuffer("item_5".toCharArray())));
        itemCount++;
        items.addElement(Element.find(cache.root, new CharBuffer("item_6".toCharArray())));
        itemCount++;
        items.addElement(Element.find(cache.root, new CharBuffer("item_7".toCharArray())));
        itemCount++;
        items.addElement(Element.find(cache.root, new CharBuffer("item_8".toCharArray())));
        itemCount++;
        // The marker is kept apart from items; restoreRows inserts it after them.
        selectedMarker = Element.find(cache.root, new CharBuffer("selectedItemMarker".toCharArray()));
        // Draws from entry 0, because scrollOffset was reset above.
        drawScrolling(c);
    }

    public final void moveNext() {
        // Wraps from the last entry to the first: with 10 entries, offset 9 becomes 0.
        scrollOffset = (scrollOffset + 1) % entryCount();
        drawScrolling(canvas);
    }

    public final void movePrevious() {
        // entryCount() is added before subtracting so the dividend never goes negative: with 10
        // entries, offset 0 becomes (0 + 10 - 1) % 10 = 9.
        scrollOffset = (scrollOffset + entryCount() - 1) % entryCount();
        drawScrolling(canvas);
    }

    public final void playSelectionSound() {
        Viewport vp = canvas.viewport;
        // The rows come out of the scene first. layoutIcons then inserts icons next to
        // contactListGroup and puts text copies into it.
        removeRows(canvas);
        // Relies on currentCharacters and currentPinyin from the last drawScrolling. iconX, iconY and
        // iconStep arrive as layoutIcons' baseX, baseY and stepX.
        layoutIcons(vp, currentCharacters, currentPinyin, iconX, iconY, iconStep);
        // The sound file is named after the last six digits of the pinyin's hash code
        String hash = Integer.toString(currentPinyin.hashCode());
        // Example: a hash of 123456789 gives "/svg/v456789.wav", and -123456789 gives the same
        // file. A hash string shorter than six characters is taken whole, e.g. "/svg/v97857.wav".
        String path = "/svg/v" + hash.substring(Geometry.max(0, hash.length() - 6)) + ".wav";
        // Media and stream failures are only printed. The icons and text copies added above stay
        // on screen either way.
        try {
            // getResourceAsStream returns null when no resource exists at that path.
            InputStream input = getClass().getResourceAsStream(path);
            // The previous selection's player is released before the next one is made.
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(input, "audio/x-wav");
            player.prefetch();
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes playSelectionSound: removes the elements in selectionItems and reinserts the rows and
     * marker. Row text is not rewritten, so the rows show what drawScrolling last set.
     */
    public final void redraw() {
        restoreRows(canvas);
    }

    /**
     * Returns the index of the last space before position 20, or -1 when the text is shorter than
     * 20 characters or has no space before 20. Each recursion drops the text from the last space
     * on. Example: with spaces at 12 and 24, the first pass finds 24, and the second works on the
     * first 24 characters and returns 12.
     */
    private int findWrapBreak20(String text) {
        if (text.length() < 20) {
            return -1;
        }
        int lastSpace = text.lastIndexOf(' ');
        if (lastSpace < 20) {
            return lastSpace;
        }
        return findWrapBreak20(text.substring(0, lastSpace));
    }

    /**
     * Same search as findWrapBreak20 with a limit of 25; used for the pinyin text.
     */
    private int findWrapBreak25(String text) {
        if (text.length() < 25) {
            return -1;
        }
        int lastSpace = text.lastIndexOf(' ');
        if (lastSpace < 25) {
            return lastSpace;
        }
        return findWrapBreak25(text.substring(0, lastSpace));
    }

    /**
     * Missing or empty text becomes a single space, so setText is never handed an empty or null
     * string.
     */
    private static String orSpace(String s) {
        if (s == null || s.length() == 0) {
            return " ";
        }
        return s;
    }

    /**
     * getBounds runs after each removal. selectionItems is not cleared here; layoutIcons clears it
     * before refilling it.
     */
    private void removeSelection(DisplayCanvas c) {
        int count = selectionItems.size();
        for (int i = 0; i < count; i++) {
            Element item = (Element) selectionItems.elementAt(i);
            Element parent = item.parent;
            int index = parent.children.indexOf(item, 0);
            parent.removeChild(index);
            c.viewport.clampClip(item.getBounds(c.viewport));
            c.viewport.refresh();
            c.viewport.notifyListener();
        }
    }

    /**
     * Reverses removeRows: items go back into the group at indices 0 to itemCount-1 in list
     * order, and the marker at index itemCount. Nothing is reinserted when the group is not found.
     */
    private void restoreRows(DisplayCanvas c) {
        // Runs before reinsertion, so the text copies layoutIcons placed at group indices 1 and 2
        // are gone before the rows take indices 0 onward.
        removeSelection(c);
        Element group = Element.find(scene.root, new CharBuffer("contactListGroup".toCharArray()));
        if (group != null) {
            for (int i = 0; i < itemCount; i++) {
                Element item = (Element) items.elementAt(i);
                // Index i puts the row elements at the front of the group in items order.
                group.insertChild(item, i);
                item.layout();
                c.viewport.clampClip(item.getBounds(c.viewport));
                c.viewport.refresh();
                c.viewport.notifyListener();
            }
            group.insertChild(selectedMarker, itemCount);
            selectedMarker.layout();
            c.viewport.clampClip(selectedMarker.getBounds(c.viewport));
            c.viewport.refresh();
            c.viewport.notifyListener();
        }
    }

    /**
     * Takes all nine row elements out of their parents, then the marker; restoreRows reverses it.
     * parent is dereferenced without a check, so each element must still be attached.
     */
    private void removeRows(DisplayCanvas c) {
        for (int i = 0; itemCount > i; i++) {
            Element item = (Element) items.elementAt(i);
            Element parent = item.parent;
            int index = parent.children.indexOf(item, 0);
            parent.removeChild(index);
            c.viewport.clampClip(item.getBounds(c.viewport));
            c.viewport.refresh();
            c.viewport.notifyListener();
        }
        Element parent = selectedMarker.parent;
        int index = parent.children.indexOf(selectedMarker, 0);
        parent.removeChild(index);
        c.viewport.clampClip(selectedMarker.getBounds(c.viewport));
        c.viewport.refresh();
        c.viewport.notifyListener();
    }

    /**
     * Writes entry labels into the rows, starting at entry scrollOffset. The loop stops at
     * itemCount-1 because the centre row uses two items: with itemCount 9, rows 0 to 3 use items 0
     * to 3, row 3 also fills item 4, and rows 4 to 7 use items 5 to 8.
     */
    private void drawScrolling(DisplayCanvas c) {
        for (int i = 0; i < itemCount - 1; i++) {
            Element item;
            // The centre row uses two text elements, so rows after it are shifted by one
            if (i > centerIndex) {
                item = (Element) items.elementAt(i + 1);
            } else {
                item = (Element) items.elementAt(i);
            }
            int idx;
            // Rows past the last entry wrap round to the first, as often as a short list needs.
            // Example with 10 entries: offset 8, row 5 reads entry 3.
            if (scrollOffset + i >= entryCount()) {
                idx = (scrollOffset + i) % entryCount();
            } else if (scrollOffset + i < 0) {
                idx = scrollOffset + i + entryCount();
            } else {
                idx = scrollOffset + i;
            }
            TextBlock text = (TextBlock) item;
            ListEntry entry = entryAt(idx);
            String label = entry.label;
            String characters = entry.characters;
            String pinyin = entry.pinyin;
            // Only the centre row splits its label. part1 runs up to the space found by
            // findWrapBreak20, and part2 starts at that space. Example: the quick brown fox jumps
            // breaks at 19, giving the quick brown fox and a part2 that begins with the space
            // before jumps.
            if (i == centerIndex) {
                String part1;
                String part2;
                int breakPoint = findWrapBreak20(label);
                // The centre entry's characters and pinyin are kept here for playSelectionSound.
                currentCharacters = characters;
                currentPinyin = pinyin;
                // Without a break, the second element still gets a single space, so it does not
                // keep the previous centre entry's second half.
                if (breakPoint != -1) {
                    part1 = label.substring(0, breakPoint);
                    part2 = label.substring(breakPoint);
                } else {
                    part1 = label;
                    part2 = " ";
                }
                String out1 = orSpace(part1);
                text.layout();
                IntRect oldBox1 = text.getBounds(c.viewport);
                text.setText(out1.toCharArray(), 0, out1.length());
                text.layout();
                IntRect newBox1 = text.getBounds(c.viewport);
                c.viewport.clampClip(oldBox1);
                c.viewport.refresh();
                c.viewport.notifyListener();
                c.viewport.clampClip(newBox1);
                c.viewport.refresh();
                c.viewport.notifyListener();
                String out2 = orSpace(part2);
                // Always items 4 here, the second element of the centre row.
                Element next = (Element) items.elementAt(i + 1);
                TextBlock nextText = (TextBlock) next;
                nextText.layout();
                IntRect oldBox2 = nextText.getBounds(c.viewport);
                nextText.setText(out2.toCharArray(), 0, out2.length());
                nextText.layout();
                IntRect newBox2 = nextText.getBounds(c.viewport);
                c.viewport.clampClip(oldBox2);
                c.viewport.refresh();
                c.viewport.notifyListener();
                c.viewport.clampClip(newBox2);
                c.viewport.refresh();
                c.viewport.notifyListener();
            } else {
                text.layout();
                IntRect box = text.getBounds(c.viewport);
                String out = orSpace(label);
                text.setText(out.toCharArray(), 0, out.length());
                text.layout();
                IntRect newBox = text.getBounds(c.viewport);
                c.viewport.clampClip(box);
                c.viewport.refresh();
                c.viewport.notifyListener();
                c.viewport.clampClip(newBox);
                c.viewport.refresh();
                c.viewport.notifyListener();
            }
        }
    }

    // Splits a sequence of backslash-u prefixed codes into its parts; stops at the first non-printable char
    private static Vector splitOnDelimiter(String source, boolean keepRaw) {
        // Backslashes are dropped, a u is skipped while the buffer is empty, and a u after
        // collected text closes that part. Example: backslash, u, 12ab, backslash, u, 34cd gives
        // 12ab and 34cd; a u between letters splits them even without a backslash. keepRaw true
        // returns one empty string at once, and an empty source gives one empty string.
        Vector result = new Vector();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            // A control or non-ASCII character ends parsing; the part collected so far is still
            // added.
            if (keepRaw || ch < 32 || ch > 126) {
                result.addElement(new String(buf));
                return result;
            } else if (ch != '\\'
                && (ch != 'u' || buf.length() != 0)) {
                if (ch == 'u' && buf.length() != 0) {
                    result.addElement(new String(buf));
                    buf = new StringBuffer();
                } else {
                    buf.append(ch);
                }
            }
        }
        // The last part is added even when empty, so a trailing u yields a trailing empty string.
        result.addElement(new String(buf));
        return result;
    }

    /**
     * contactListGroup must exist, because the icons are inserted into its parent next to it. Each
     * icon is the first child of type 23 in its loaded scene.
     */
    private void layoutIcons(Viewport viewport, String characters, String pinyin, int baseX, int baseY, int stepX) {
        // startX keeps the row's left edge so the sixth icon can return to it.
        int startX = baseX;
        int insertIdx = 0;
        Element group = null;
        Element parent = null;
        selectionItems.removeAllElements();
        FontCache scene = viewport.model;
        Element sceneRoot = scene.root;
        Element foundGroup = Element.find(sceneRoot, new CharBuffer("contactListGroup".toCharArray()));
        if (foundGroup != null) {
            group = foundGroup;
            parent = group.parent;
            // The icons go right after contactListGroup in its parent, each one after the
            // previous, so they keep the order of the codes.
            insertIdx = parent.children.indexOf(group, 0);
        }
        // Each code names one icon file: code 12ab loads /svg/Z12ab.svg.
        Vector codes = splitOnDelimiter(characters, false);
        for (int i = 0; i < codes.size(); i++) {
            String path = "/svg/Z" + codes.elementAt(i) + ".svg";
            FontCache iconScene = canvas.loadScene(path);
            PathShape icon = null;
            Element root = iconScene.root;
            int childCount = root.children.size;
            for (int j = 0; j < childCount; j++) {
                Element child = (Element) root.children.items[j];
                if (child != null && child.type == 23) {
                    icon = (PathShape) child;
                    break;
                }
            }
            insertIdx++;
            parent.insertChild(icon, insertIdx);
            try {
                ObjectList matrices = new ObjectList(2);
                Matrix pos = new Matrix();
                // Icons wrap to a second row after the fifth one
                if (i == 5) {
                    // Only i == 5 wraps, so every icon from the sixth on is on the second row.
                    // Example with baseX 6 and stepX 40: icons one to five sit at x 6, 46, 86, 126
                    // and 166, and the sixth at 6 again.
                    baseX = startX;
                    baseY += iconRowStep;
                }
                // Shifting by 8 multiplies by 256, so baseX 6 becomes 1536; the 3072 used below
                // equals 12 << 8.
                pos.translate(baseX << 8, baseY << 8);
                Matrix center = new Matrix();
                center.translate(3072, -3072);
                Matrix invScale = new Matrix();
                invScale.scale(1024);
                Matrix scale = new Matrix();
                scale.scale(3072);
                matrices.add(pos);
                matrices.add(center);
                matrices.add(invScale);
                matrices.add(scale);
                Matrix combined = new Matrix();
                // Matrix.concat combines the four matrices in list order: position, offset, then
                // the two scales. The result goes into a new Matrix set as property 94.
                combined.set(Matrix.concat(matrices));
                icon.setProperty(94, combined);
                icon.layout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewport.clampClip(icon.getBounds(viewport));
            viewport.refresh();
            viewport.notifyListener();
            selectionItems.addElement(icon);
            // x advances after every icon, including the sixth, so the second row steps on from
            // startX.
            baseX += stepX;
        }
        String labelStr1;
        String labelStr2;
        // The pinyin is split at the last space before position 25, and the two halves go into the
        // two text copies.
        int wrapIdx = findWrapBreak25(pinyin);
        if (wrapIdx != -1) {
            labelStr1 = pinyin.substring(0, wrapIdx);
            labelStr2 = pinyin.substring(wrapIdx);
        } else {
            labelStr1 = pinyin;
            labelStr2 = " ";
        }
        String out1 = orSpace(labelStr1);
        // Items 6 and 7 serve only as templates. The copies go into the group at indices 1 and 2
        // and are recorded in selectionItems so that removeSelection removes them again.
        Element row1 = (Element) items.elementAt(6);
        Element copy1 = row1.copy();
        TextBlock row1Text = (TextBlock) copy1;
        row1Text.layout();
        if (labelStr2.equals(" ")) {
            row1Text.setText(out1.toCharArray(), 0, out1.length() - 1);
        } else {
            row1Text.setText(out1.toCharArray(), 0, out1.length());
        }
        row1Text.layout();
        selectionItems.addElement(copy1);
        // group is the contactListGroup found above and is dereferenced here without a check, so
        // this line needs that element to exist.
        group.insertChild(copy1, 1);
        copy1.layout();
        viewport.clampClip(copy1.getBounds(viewport));
        viewport.refresh();
        viewport.notifyListener();

        // The second half goes through orSpace like the first, so a pinyin with no break still
        // gives its text copy a single space.
        String out2 = orSpace(labelStr2);
        Element row2 = (Element) items.elementAt(7);
        Element copy2 = row2.copy();
        TextBlock row2Text = (TextBlock) copy2;
        row2Text.setText(out2.toCharArray(), 0, out2.length() - 1);
        selectionItems.addElement(copy2);
        group.insertChild(copy2, 2);
        copy2.layout();
        viewport.clampClip(copy2.getBounds(viewport));
        viewport.refresh();
        viewport.notifyListener();
    }
}
