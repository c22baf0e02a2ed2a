/*
 * Provides the abstract base for a chip-lobby MIDlet. The constructor loads properties.txt, picks
 * fonts and builds the canvas, the scene canvas and its scheduler; setContext then swaps which
 * named PropertyWidget screen the scene canvas shows. Menu selections arrive through menuSelected,
 * which matches a command prefix and its argument, updates nickname, password and the chip
 * counters, and moves between contexts or shows a message. Errors and messages share one path:
 * displayMessage switches to an "error" or "message" context and fills in its text and button.
 * Contexts are cached in menus only when a preload list is configured; otherwise each context is
 * closed and discarded when it is left.
 */
package com.selvino.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AudioCanvas;
import unnamed.NameTree;
import unnamed.Slots;
import unnamed.TaskScheduler;
import unnamed.Tokenizer;

public abstract class MIDlet3G extends MIDlet implements CommandListener {
    public Host canvas; 
    boolean started = false;
    int splashCount = 0;
    public SceneCanvas sceneCanvas = null;
    public TaskScheduler queue = null;
    String splashName = null;
    Widget splashWidget = null;
    public Font font, boldFont;
    /**
     * Maps context name to PropertyWidget; getContext stores into it only while noContextCache is
     * false.
     */
    public Hashtable menus;
    public NameTree props = null;
    /**
     * True when no preload property was read; getContext then skips the menus cache, and
     * setContext closes each context it leaves.
     */
    public boolean noContextCache = false;
    public static Hashtable images;

    /**
     * Set by editText and read back by commandAction; both are cleared again once the form is
     * answered.
     */
    private TextField editField = null;
    private Widget editCallback = null;
    /**
     * Run by setContext after every switch that does not return early, and again on each later
     * switch until replaced.
     */
    private Runnable afterSetContext = null;

    public String nickname = null;
    public String password = null;
    /**
     * Amounts parsed by the buy, alloc and cash commands and kept until the matching confirm
     * command; each is reset to 0 before parsing, so a rejected entry leaves 0.
     */
    private int chipQuantity = 0;
    /**
     * totalChips counts free chips; allocatedChips were moved out of the total by allocate and go
     * back into it on cashout.
     */
    public int totalChips = 0, allocatedChips = 0;
    private int allocateAmount = 0;
    private int cashoutAmount = 0;

    /**
     * Any failure during setup is swallowed, so fields such as canvas, sceneCanvas or queue can
     * still be null after construction.
     */
    public MIDlet3G () {
        try { 
            menus = new Hashtable();
            InputStream in;
            try {
                // The properties file is optional; when it is absent, props stays null and every
                // getter returns null or its default, and a load failure is ignored.
                if ((in = getClass().getResourceAsStream("/properties.txt")) != null) {
                    this.props = new NameTree();
                    this.props.load(in);
                    in.close();
                }
            } catch (Throwable ex) {}
            System.gc();
            int style = 0;
            String pname = this.getProperty("fontSize");
            String fstyle;
            // A font property of "bold" makes the normal font bold and raises the bold font one
            // size: medium gives bold large and small gives bold medium.
            if ((fstyle = this.getProperty("font")) != null && fstyle.equals("bold")) style = Font.STYLE_BOLD;
            if (pname != null && pname.equals("medium")) {
                this.font = Font.getFont(Font.FACE_PROPORTIONAL, style != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, style != 0 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
            }
            else if (pname != null && pname.equals("small")) {
                this.font = Font.getFont(Font.FACE_PROPORTIONAL, style != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
                this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, style != 0 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
            }
            else {
                // Any fontSize other than medium or small, including none, uses the large size for
                // both fonts.
                this.font = Font.getFont(Font.FACE_PROPORTIONAL, style != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_LARGE);
                this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            }
            this.canvas = new AudioCanvas();
            this.sceneCanvas = new SceneCanvas((Canvas)this.canvas, 200L, false, this);
            // Every later task runs on this scheduler, so queue exists only if construction got
            // this far.
            this.queue = this.sceneCanvas.getScheduler();
            // Each token of the preload list names a context that is built now and, because
            // caching is on, kept in menus.
            String p = this.getProperty("preload");
            if (p != null) {
                this.noContextCache = false;
                Tokenizer t = new Tokenizer(p);
                while (t.hasMoreTokens()) {
                    this.getContext(t.nextToken());
                }
            }
            else {
                this.noContextCache = true;
            }
        }
        catch (Throwable ex) {
        }
        System.gc();
    }

    public String getProperty(String name) {
        if (this.props == null) return null;
        return this.props.lookup(name);
    }

    public String getProperty(String name, String defaultValue) {
        if (this.props == null) return defaultValue;
        String value;
        if ((value = this.props.lookup(name)) == null) return defaultValue;
        return value;
    }

    public int getIntProperty(String name, int defaultValue) {
        if (this.props == null) return defaultValue;
        String value;
        if ((value = this.props.lookup(name)) != null) {
            try {
                // "0x1F" parses as hex to 31 and "42" as decimal; only the lowercase prefix is
                // recognised, and any value that fails to parse gives the default.
                if (value.startsWith("0x")) {
                    return Integer.parseInt(value.substring(2), 16);
                }
                return Integer.parseInt(value);
            }
            catch (NumberFormatException ex) {
            }
        }
        return defaultValue;
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        if (this.props == null) return defaultValue;
        String value;
        if ((value = this.props.lookup(name)) != null) {
            String lname;
            // Matching ignores case, so "TRUE" gives true; any value other than true or false
            // gives the default.
            if ((lname = value.toLowerCase()).equals("true")) return true;
            else if (lname.equals("false")) return false;
        }
        return defaultValue;
    }

    protected abstract void initialize();

    public void runAfterSetContext(Runnable c) {
        this.afterSetContext = c;
    }

    public String getContext() {
        Widget s;
        if ((s = this.sceneCanvas.scene) == null) return "";
        return s.getName();
    }

    public void removeContext(String context) {
        PropertyWidget menu;
        if ((menu = (PropertyWidget)this.menus.get(context)) != null) {
            this.menus.remove(context);
            menu.close();
        }
        SceneCanvas sc = this.sceneCanvas;
        synchronized (sc.imageCache) {
            sc.imageCache.remove(context);
        }
    }

    public PropertyWidget findContext(String name) {
        try {
            Widget current;
            // Looks first at the current scene and its named descendants, then at the cache, so an
            // uncached context is found only while it is on screen.
            if ((current = this.sceneCanvas.scene) != null && current instanceof PropertyWidget) {
                PropertyWidget menu = (PropertyWidget)current;
                if (menu.getName().equals(name)) return menu;
                PropertyWidget found;
                if ((found = menu.findByName(name)) != null) return found;
            }
            return (PropertyWidget)this.menus.get(name);
        }
        catch (Throwable ex) {
            debug("findContext", ex);
            return null;
        }
    }

    public PropertyWidget getContext(String name) {
        try {
            PropertyWidget menu;
            if ((menu = this.findContext(name)) == null) {
                // A missing context is built at the configured width and height, which default to
                // the canvas size, and is cached only when caching is on.
                menu = new PropertyWidget(this, this.getIntProperty("width", this.canvas.getWidth()), this.getIntProperty("height", this.canvas.getHeight()), this.sceneCanvas, this.font, this.boldFont, name, name);
                if (!this.noContextCache) this.menus.put(name, menu);
            }
            return menu;
        }
        catch (Throwable ex) {
            debug("getContext", ex);
        }
        return null;
    }

    public PropertyWidget setContext(String name) {
        try {
            Widget current;
            if ((current = this.sceneCanvas.scene) != null) {
                if (current instanceof PropertyWidget) {
                    PropertyWidget menu = (PropertyWidget)current;
                    // Asking for the context already shown returns it at once, without running
                    // afterSetContext or suspending.
                    if (menu.getName().equals(name)) return menu;
                    // unregister this MIDlet from the context being left
                    if (menu.menuListeners != null) {
                        for (int i = 0; i < menu.menuListeners.length; i++) {
                            if (menu.menuListeners[i] == this) {
                                // With listeners {a, this, b} and i = 1, a is copied, i becomes 2
                                // and b moves to slot 1, giving {a, b}.
                                MIDlet3G[] rest = new MIDlet3G[menu.menuListeners.length - 1];
                                System.arraycopy(menu.menuListeners, 0, rest, 0, i);
                                i++;
                                System.arraycopy(menu.menuListeners, i, rest, i - 1, menu.menuListeners.length - i);
                                menu.menuListeners = rest;
                                break;
                            }
                        }
                    }
                }
                // The old scene is deactivated and detached before the canvas resumes; with
                // caching off it is also dropped from menus and the image cache and closed, so the
                // next visit rebuilds it.
                current.setActive(false);
                this.sceneCanvas.setScene(null);
                this.sceneCanvas.resume();
                if (this.noContextCache) {
                    this.removeContext(current.getName());
                    current.close();
                    System.gc();
                }
            }
            PropertyWidget menu;
            if ((menu = this.getContext(name)) != null) {
                // register this MIDlet with the new context unless already present
                register: {
                    if (menu.menuListeners != null) {
                        for (int i = 0; i < menu.menuListeners.length; i++) {
                            if (menu.menuListeners[i] == this) break register;
                        }
                        MIDlet3G[] grown = new MIDlet3G[menu.menuListeners.length + 1];
                        System.arraycopy(menu.menuListeners, 0, grown, 0, menu.menuListeners.length);
                        menu.menuListeners = grown;
                    }
                    else {
                        menu.menuListeners = new MIDlet3G[1];
                    }
                    menu.menuListeners[menu.menuListeners.length - 1] = this;
                }
                // The new scene is set before it is activated; if getContext gave null, the old
                // scene is still gone and null is returned after the callback runs.
                this.sceneCanvas.setScene(menu);
                menu.setActive(true);
            }
            if (this.afterSetContext != null) this.afterSetContext.run();
            this.sceneCanvas.suspend();
            return menu;
        }
        catch (Throwable ex) {
            debug("setContext", ex);
        }
        return null;
    }

    final void clearSplash() {
        try {
            if (this.splashWidget != null) {
                // The image cached under splashName is taken from the widget before it is closed;
                // both splash fields are then cleared, so a second call does nothing.
                if (this.splashName != null) this.splashWidget.takeCachedImage(this.splashName);
                this.splashWidget.close();
                this.splashWidget = null;
                this.splashName = null;
                this.sceneCanvas.setScene(null);
                System.gc();
            }
        }
        catch (Throwable ex) {
        }
    }

    public void startApp() throws MIDletStateChangeException {
        System.gc();
        Integer mutex = new Integer(0);
        // A resume after pauseApp takes back the canvas that dispose stopped.
        this.sceneCanvas.disposed = false;
        // The mutex is held while the SplashTask is scheduled with delay 100 on the scene canvas
        // scheduler, and the task receives the same mutex.
        synchronized (mutex) {
            SplashTask init = new SplashTask(this, mutex);
            this.sceneCanvas.getScheduler().schedule(100L, init);
        }
    }

    public void pauseApp() {
        // Only the scene canvas is disposed; the scheduler and the cached contexts are kept for a
        // later startApp.
        if (this.sceneCanvas != null) this.sceneCanvas.dispose();
        notifyPaused();
    }

    public void menuSelected(PropertyWidget current, Menu menu, Widget item, int position, String name) {
        System.out.println(name);
        // Prefixes are tested in order and the first match wins: "alloc,25" gives i = 7 and target
        // "25", while "buy1" and "buy2" match only those exact names.
        String[] commands = new String[] { "exit", "nickname,", "password,", "login",
                                           "buy," , "buy1", "buy2", "alloc,", "allocate", "cash,", "cashout" };
        String target = null;
        int i;
        // When nothing matches, i ends at commands.length, 11, which reaches the default case and
        // does nothing.
        for (i=0; i<commands.length; i++) {
            if (name.startsWith(commands[i])) {
                target = name.substring(commands[i].length());
                break;
            }
        }
        // i indexes commands[]
        switch (i) {
        case 0: // exit
            // Exit casts this to Slots and calls saveAndExit with false; any failure is ignored.
            try { ((Slots) this).saveAndExit(false); }
            catch (Throwable ex) {}
            break;
        case 1: // nickname
            this.nickname = target;
            break;
        case 2: // password
            this.password = target;
            break;
        case 3: // login
            this.setContext("lobby");
            break;
        case 4: // buy
            try {
                // A refused quantity leaves none stored, so the Next and Confirm buttons buy nothing.
                this.chipQuantity = 0;
                int quantity = Integer.parseInt(target);
                // Zero, negative and non-numeric counts show the error screen with "context=buy"
                // as its button text, and the return skips the break.
                if (quantity < 1) { this.displayError(null, "invalid quantity of chips", "context=buy"); return; }
                this.chipQuantity = quantity;
            }
            catch (NumberFormatException e) {
                this.displayError(e, "invalid quantity of chips", "context=buy");
                return;
            }
            break;
        case 5: // confirm buy
            PropertyWidget buy2 = this.setContext("buy2");
            // The price is chipQuantity / 10 in whole pounds by integer division, so 25 chips
            // shows £2 and 5 chips shows £0.
            buy2.setMessage("To buy " + this.chipQuantity + " chips,\nwill cost you \u00a3" + (this.chipQuantity / 10), this.font, 2);
            break;
        case 6: // bought
            // Adds whatever buy stored, which after a rejected quantity is 0.
            this.totalChips += this.chipQuantity;
            this.displayMessage("You now have " + this.totalChips + " chips", "context=lobby");
            break;
        case 7: // allocate
            try {
                this.allocateAmount = 0;
                int amount = Integer.parseInt(target);
                // Each check returns early, which leaves the error screen in place instead of
                // going on, and no amount stored for the Allocate button.
                if (amount < 1) { this.displayError(null, "You must allocate at least 1 chip", "context=allocate"); return; }
                // Allocation is limited to free chips: with totalChips 30, "alloc,40" is refused
                // and "alloc,30" is kept.
                if (amount > this.totalChips) { this.displayError(null, "You don't have that many chips", "context=allocate"); return; }
                this.allocateAmount = amount;
            }
            catch (NumberFormatException e) {
                this.displayError(e, "invalid quantity of chips", "context=allocate");
                return;
            }
            break;
        case 8: // allocated
            // With 30 free and 10 stored, this leaves 20 free and 10 allocated before returning to
            // the lobby.
            this.totalChips -= this.allocateAmount;
            this.allocatedChips += this.allocateAmount;
            this.setContext("lobby");
            break;
        case 9: // cashout
            try {
                this.cashoutAmount = 0;
                int amount = Integer.parseInt(target);
                if (amount < 1) { this.displayError(null, "You can't cashout less than 1 chip", "context=cashout"); return; }
                // Free and allocated chips count together: with 20 free and 10 allocated, up to 30
                // is accepted.
                if (amount > this.totalChips + this.allocatedChips) { this.displayError(null, "invalid quantity of chips", "context=cashout"); return; }
                this.cashoutAmount = amount;
            }
            catch (NumberFormatException e) {
                this.displayError(e, "invalid quantity of chips", "context=cashout");
                return;
            }
            break;
        case 10: // cashed out
            // Allocated chips are returned to the total before the amount is taken off; case 9
            // keeps an amount only when they cover it.
            this.totalChips += this.allocatedChips;
            this.allocatedChips = 0;
            // With 20 free, 10 allocated and 25 stored, the total becomes 30, then 5, with
            // allocation 0, and the message shows £2.
            this.totalChips -= this.cashoutAmount;
            this.displayMessage("You sold " + this.cashoutAmount + " chips, worth \u00a3" + (this.cashoutAmount / 10) +
                                "\nYou now have " + this.totalChips + " chips", "context=lobby");
        default:
            break;
        } 
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (this.sceneCanvas != null) {
            try {
                this.sceneCanvas.dispose();
                // After dispose, the scene canvas drops its references to this MIDlet, its scene
                // (closed first), selection, canvas, overlay, scheduler and repaint task; errors
                // here are ignored.
                SceneCanvas sc = this.sceneCanvas;
                sc.midlet = null;
                if (sc.scene != null) sc.scene.close();
                sc.scene = null;
                sc.selection = null;
                sc.canvas = null;
                sc.overlay = null;
                sc.scheduler = null;
                sc.repaintTask = null;
            }
            catch (Throwable ex) {}
            this.sceneCanvas = null;
        }
        this.props = null;
        this.font = null;
        this.boldFont = null;
        this.sceneCanvas = null;
        this.canvas = null;
        // The scheduler is stopped only after the scene canvas is torn down, and a failure to stop
        // is ignored.
        if (this.queue != null) try { this.queue.stop(); } catch (Throwable ex) {}
        this.queue = null;
        this.editField = null;
        this.editCallback = null;
        ((Slots) this).notifyHostDestroyed();
    }

    public void displayError(String message) {
        this.displayError(null, message, null);
    }

    public void displayError(Throwable ex) {
        this.displayError(ex, null, null);
    }

    public void displayError(Throwable ex, String message) {
        this.displayError(ex, message, null);
    }

    /**
     * Every displayError variant ends here with the "error" context; the displayMessage variants
     * without a context use "message".
     */
    public void displayError(Throwable ex, String message, String button) {
        this.displayMessage(ex, message, button, "error");
    }

    public void displayMessage(Throwable ex, String message, String button, String context) {
        PropertyWidget menu;
        // Switching context first makes the message replace the current screen; if the context
        // cannot be built, nothing is shown.
        if ((menu = this.setContext(context)) == null) return;
        StringBuffer buf = new StringBuffer();
        Menu m;
        // A null button falls back to a property: for "error" with a menu that is
        // error.menu.item0.command, set on the menu's first child, and without a menu
        // error.command, set on the widget itself.
        if ((m = menu.menu) != null) {
            Widget w;
            if ((w = m.getChild(0)) != null) {
                w.setText(button == null ? this.getProperty(context + ".menu.item0.command") : button);
            }
        }
        else {
            menu.setText(button == null ? this.getProperty(context + ".command") : button);
        }
        // An exception of class C with message m, plus text t, gives C, m and t on three lines;
        // either part is left out when null.
        if (ex != null) {
            buf.append(ex.getClass().getName());
            String emsg;
            if ((emsg = ex.getMessage()) != null) {
                buf.append('\n').append(emsg);
            }
        }
        if (message != null) {
            if (ex != null) {
                buf.append('\n');
            }
            buf.append(message);
        }
        menu.setMessage(buf.toString(), this.boldFont, 0);
        // Suspends after the message is set, as setContext did before it.
        this.sceneCanvas.suspend();
    }

    public void displayMessage(String message) {
        this.displayMessage(null, message, null, "message");
    }

    public void displayMessage(String message, String button) {
        this.displayMessage(null, message, button, "message");
    }

    public void playVideo(String url) {
    }

    public void send(String message) {
    }

    public void sendLater(String message) {
    }
    
    public static Image openImage(String uri) throws IOException {
        Image image;
        if (uri.startsWith("rms:///")) {
            int hash;
            // A missing '#' raises IllegalArgumentException, and a non-numeric record number
            // raises NumberFormatException.
            if ((hash = uri.indexOf('#', 7)) == -1) throw new IllegalArgumentException("no anchor (record number)");
            String name = uri.substring(7, hash);
            int rid = Integer.parseInt(uri.substring(hash + 1));
            try {
                RecordStore rms = RecordStore.openRecordStore(name, false);
                byte[] b;
                // The store is closed in finally before the bytes are decoded, so a failed read
                // still closes it; a RecordStoreException becomes an IOException.
                try { b = rms.getRecord(rid); } finally { rms.closeRecordStore(); }
                image = Image.createImage(b, 0, b.length);
            }
            catch (RecordStoreException ex) {
                throw new IOException("record store does not have image " + uri);
            }
        }
        else if (uri.startsWith("file:///")) {
            image = Image.createImage(uri.substring(7));
        }
        else {
            // Any other uri is passed unchanged as a resource name.
            image = Image.createImage(uri);
        }
        return image;
    }

    public void debug(String msg) {
        // Brings the canvas to the front and uses its own error display; only without a canvas is
        // an Alert shown.
        if (this.canvas != null) {
            Display.getDisplay(this).setCurrent((Canvas)this.canvas);
            this.canvas.showError(msg);
        }
        else {
            Alert a = new Alert(msg, msg, null, AlertType.ERROR);
            Display.getDisplay(this).setCurrent(a);
        }
    }

    public void debug(String msg, Throwable ex) {
        // Always uses an Alert showing the exception's toString, whether or not a canvas exists.
        Alert a = new Alert(msg, ex.toString(), null, AlertType.ERROR);
        Display.getDisplay(this).setCurrent(a);
    }

    public void editText(String prompt, int maxSize, String value, int constraints, Widget callback) {
        // The TextField takes the prompt, initial value, maximum size and MIDP constraint flags;
        // this MIDlet listens for the OK and Cancel commands.
        this.editField = new TextField(prompt, value, maxSize, constraints);
        Item[] items = new Item[] { this.editField };
        Form entry = new Form("Edit value", items);
        Command ok = new Command("OK", Command.OK, 1);
        Command cancel = new Command("Cancel", Command.CANCEL, 2);
        entry.addCommand(ok);
        entry.addCommand(cancel);
        entry.setCommandListener(this);
        this.editCallback = callback;
        Display.getDisplay(this).setCurrent(entry);
    }

    public void commandAction(Command cmd, Displayable src) {
        if (cmd.getCommandType() == Command.OK) {
            // OK copies the text into the callback and returns to the canvas before firing it, and
            // clears both fields only after the fire.
            this.editCallback.setValue(this.editField.getString());
            Display.getDisplay(this).setCurrent((Canvas)this.canvas);
            this.editCallback.fire();
            this.editCallback = null;
            this.editField = null;
        }
        else if (cmd.getCommandType() == Command.CANCEL) {
            Display.getDisplay(this).setCurrent((Canvas)this.canvas);
            // Cancel returns to the canvas and unchecks the callback widget without changing its
            // value.
            this.editCallback.setChecked(false);
            this.editCallback = null;
            this.editField = null;
        }
    }

    public void displayLobby() {
        // Only the stored password decides the screen; the nickname is not checked.
        if (this.password == null) this.setContext("login");
        else                       this.setContext("lobby");
    }
}
