/*
 * Runs a menu-driven MIDlet with two screens. The constructor builds an implicit List of ten
 * category names with icons and a DisplayCanvas, and registers this object as the command listener
 * of both. startApp shows a splash screen once. After that, commandAction tells the two screens
 * apart by the Displayable it receives. Selecting a category moves to the canvas, loads a shared
 * SVG document once plus that category's text file, and shows the category's entry. Back returns
 * to the list, and Exit ends the MIDlet.
 */
package com.elrevio.travel;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.DisplayCanvas;
import unnamed.FontCache;
import unnamed.SplashScreen;

/***************************************************************************************************
 * ChineseExpressWay MIDlet class.
 **************************************************************************************************/
public class CExpressWay extends MIDlet implements CommandListener {
	private static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    /**
     * Only the canvas gets this command, so commandAction treats it as the way back from the
     * canvas to the menu.
     */
    public static final Command CMD_BACK = new Command("Back", Command.BACK, 1);

    /**
     * Enumeration menu actions names.
     */
    private static final String[] categories = {"AIRPORT", "BUS", "EMERGENCY",
        "FOOD", "HOTEL", "MONEY", "SHOPPING", "TAXI", "TELECOM", "TICKET"};
    
    private Display display;
    /**
     * startApp can run again after the MIDlet resumes from a pause, so this flag keeps the splash
     * to the first call.
     */
    private boolean firstStart = true;
    private List menuList;
    private DisplayCanvas  displayCanvas;
    /**
     * Loaded from /svg/ZtList.svg on the first selection and reused for every later one.
     */
    private FontCache documentModel;

    /**
     * Constructs the midlet class.
     */
    public CExpressWay() {
        // Stays null if any icon fails to load, so the List is then built with no images instead
        // of a partly filled array.
        Image[] imageList = null;

        try {
	        Image iconAirport		= Image.createImage("/elrevio/airport.png");
	        Image iconBus			= Image.createImage("/elrevio/bus.png");
	        Image iconTelecom		= Image.createImage("/elrevio/communications.png");
	        Image iconEmergency		= Image.createImage("/elrevio/emergencies.png");
	        Image iconFood			= Image.createImage("/elrevio/food.png");
	        Image iconHotel			= Image.createImage("/elrevio/hotel.png");
	        Image iconMoney			= Image.createImage("/elrevio/money.png");
	        Image iconShopping		= Image.createImage("/elrevio/shopping.png");
	        Image iconTaxi			= Image.createImage("/elrevio/taxi.png");
	        Image iconTrain			= Image.createImage("/elrevio/train.png");

	        // Icons follow the order of categories index for index, with TICKET paired with the
	        // train icon. List needs an image array, when one is given, to have as many entries as
	        // the strings.
	        imageList = new Image[] {
	        		iconAirport, iconBus, iconEmergency, iconFood, 
	        		iconHotel, iconMoney, iconShopping, iconTaxi, 
	        		iconTelecom,  iconTrain
	        };
            
        } catch (IOException e) {
            e.printStackTrace();
        }            
        menuList = new List("ChineseExpressWay", List.IMPLICIT, categories, imageList);
        menuList.addCommand(exitCommand);
        menuList.setCommandListener(this);
        
        // The canvas is created only here because DisplayCanvas needs the Display of this MIDlet.
        this.display = Display.getDisplay(this);
        this.displayCanvas = new DisplayCanvas(display);
        displayCanvas.initialize();
        displayCanvas.addCommand(CMD_BACK);
        displayCanvas.setCommandListener(this);
    }

    /**
     * Starts the midlet.
     *
     * @exception MIDletStateChangeException Unused.
     */
    public void startApp() throws MIDletStateChangeException {
        if (firstStart) {
            SplashScreen splash = new SplashScreen(display, menuList);
            splash.delay = 2000;
            display.setCurrent(splash);
            firstStart = false;
        }
    }

    /**
     * Pauses the midlet. Not used.
     */
    public void pauseApp() {
    }

    /**
     * Destroys the midlet. Not used.
     *
     * @param unconditional Unused.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Handles the menu item selection.
     *
     * @param c Selected command.
     * @param d Currently displayed object.
     */
    public void commandAction(Command c, Displayable d) {
        
        // handler of the "exit" command
        if (c == exitCommand) {            
            // Exit is added only to the menu list, so after notifyDestroyed the checks below find
            // no select command and do nothing more.
            destroyApp(false);
            notifyDestroyed();
        }
        
        if (d.equals(menuList)) {
            if (c == List.SELECT_COMMAND) {
            // handler of an opening command
                if (d.equals(menuList)) {
                    // The canvas is shown and repainted before any file is read. If loading
                    // throws, the trace is printed and the canvas stays current, with Back still
                    // available.
                    display.setCurrent(displayCanvas);
                    displayCanvas.repaint();
                    int selectedIndex = ((List) d).getSelectedIndex();
	                try {
                		if (documentModel==null) { 
                			documentModel = displayCanvas.loadSvg("/svg/ZtList.svg");
                		}
                		// The file name comes from the chosen category, e.g. index 4 gives
                		// /svg/HOTELList.txt. This works because the list rows match categories
                		// one for one.
                		displayCanvas.loadText("/svg/"+categories[selectedIndex]+"List.txt");
            			displayCanvas.showEntry(documentModel, categories[selectedIndex]);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
	            }
            }
        } else if (c == CMD_BACK) {
            // Back arrives from the canvas, since menuList never has this command.
            display.setCurrent(menuList);
        }
    }
}
