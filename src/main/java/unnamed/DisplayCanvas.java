package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas of the phrase lists: the engine draws the scene into a Surface and paint copies its
 * pixels. Down and Up scroll the list; Fire shows the selected phrase, and Fire again the list.
 */
public final class DisplayCanvas extends Canvas {
    public Viewport viewport;
    private Surface surface;
    private String text;
    private ScreenCache screens = new ScreenCache(10);
    private ListMenu menu;
    // Whether the selected phrase is shown in place of the rows.
    private boolean selected;

    public DisplayCanvas(Display display) {
    }

    public final void initialize() {
        Element.defaultWidth = getWidth();
        Element.defaultHeight = getHeight();
        surface = new Surface(getWidth(), getHeight());
        viewport = new Viewport(surface);
        viewport.listener = new Updater(viewport);
        viewport.listener.target = this;
    }

    /** Parses an SVG resource into a new document, or null when it is malformed. */
    public final FontCache loadScene(String path) {
        FontCache doc = viewport.createModel();
        int status = new StreamParser(new Matcher()).parse(doc, getClass().getResourceAsStream(path));
        return (status == 0) ? doc : null;
    }

    /** Loads a scene and shows it fitted to the screen. */
    public final FontCache loadSvg(String path) {
        FontCache doc = loadScene(path);
        viewport.setModel(doc);
        viewport.updateView();
        viewport.refresh();
        viewport.notifyListener();
        return doc;
    }

    /** Reads the phrase list that the next showEntry builds on. */
    public final void loadText(String path) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            out.write(c);
        }
        in.close();
        text = new String(out.toByteArray(), "UTF-8");
    }

    /** Shows a category's list on the model, its name as the title; built lists are kept. */
    public final void showEntry(FontCache model, String name) {
        if (selected) {
            menu.redraw();
            selected = false;
        }
        menu = screens.get(name);
        if (menu == null) {
            menu = Expressions.parse(text);
            screens.put(name, menu);
        }
        menu.build(model, this, name);
    }

    public final void flushRegion(int x, int y, int w, int h) {
        repaint(x, y, w, h);
    }

    protected final void paint(Graphics g) {
        // Drawn as an image: MicroEmulator's drawRGB leaves out where the canvas sits on the screen.
        g.drawImage(Image.createRGBImage(surface.pixels, surface.width, surface.height, false), 0, 0,
            Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        if (menu == null) {
            return;
        }
        switch (getGameAction(keyCode)) {
          case DOWN:
              menu.moveNext();
              break;
          case UP:
              menu.movePrevious();
              break;
          case FIRE:
              if (selected) {
                  menu.redraw();
              } else {
                  menu.playSelectionSound();
              }
              selected = !selected;
              break;
          default:
              break;
        }
    }
}
