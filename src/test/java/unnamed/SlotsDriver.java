package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvino.ui.PropertyWidget;
import com.selvino.ui.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a window and works it with the keys.
 */
class SlotsDriver
{
	/**
	 * Passed straight to the canvas's keyPressed, so the canvas must map these values to the
	 * directions and FIRE.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	interface Check
	{
		boolean holds() throws Exception;
	}

	final Slots midlet;

	SlotsDriver(String rms)
	{
		// The system class loader makes the MIDlet a Slots of this test's class loader, so the
		// cast below holds. Records are kept under the given rms folder.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "unnamed.Slots" });
		midlet = (Slots)MIDletBridge.getCurrentMIDlet();
		waitFor("the login screen", () -> midlet.getContext().equals("login"));
	}

	static void waitFor(String what, Check check)
	{
		// Polls every 20 ms for up to 20 s. The timeout's AssertionError is not an Exception, so
		// it passes the catch unchanged. Only exceptions from the check are wrapped.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!check.holds()) {
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	/** Ends the MIDlet as the host does and drops the credit it saved, so the next start is fresh. */
	void stop() throws Exception
	{
		host().destroyApp(true);
		// Throws if the MIDlet never created the "credit" store.
		RecordStore.deleteRecordStore("credit");
	}

	MIDletAccess host()
	{
		return MIDletBridge.getMIDletAccess(midlet);
	}

	void key(int code)
	{
		((AudioCanvas)midlet.canvas).keyPressed(code);
	}

	Widget widget(String name)
	{
		return midlet.findContext(name);
	}

	String context()
	{
		return midlet.getContext();
	}

	int selectedItem()
	{
		// Item numbers run from 0 with no gaps. Gives -1 when no item is selected.
		for (int i = 0; ; i++) {
			PropertyWidget item = midlet.findContext(context() + ".menu.item" + i);
			if (item == null) return -1;
			if (item.isSelected()) return i;
		}
	}

	/** Moves the menu selection down to item n and presses FIRE. */
	void choose(int n)
	{
		// Gives up after 12 presses and fires on whatever is selected. Each press waits for its
		// move, so no key is lost to an unfinished one.
		for (int k = 0; k < 12 && selectedItem() != n; k++) {
			int before = selectedItem();
			key(DOWN);
			waitFor("the selection to move", () -> selectedItem() != before && selectedItem() != -1);
		}
		key(FIRE);
	}

	/** Chooses item n and waits for the screen to change to the given one. */
	void go(int n, String screen)
	{
		choose(n);
		waitFor("screen " + screen, () -> context().equals(screen));
		settle();
	}

	/** Waits until the scheduler has finished the task it is running now. */
	void settle()
	{
		settle(0);
	}

	/** Waits until the scheduler has run the tasks due within the delay. */
	void settle(long delay)
	{
		// This is an array so the anonymous task can set it. The scheduler runs one task at a
		// time, so this task running means the current one has finished.
		final boolean[] ran = { false };
		midlet.sceneCanvas.getScheduler().schedule(delay, new Timeout() {
			public void run()
			{
				ran[0] = true;
			}
		});
		waitFor("the scheduler", () -> ran[0]);
	}

	/** Chooses a labelled item, types text into the edit form and presses OK or Cancel. */
	void edit(int n, String text, boolean ok)
	{
		choose(n);
		waitFor("the edit form", () -> Display.getDisplay(midlet).getCurrent() instanceof Form);
		Form form = (Form)Display.getDisplay(midlet).getCurrent();
		((TextField)form.get(0)).setString(text);
		midlet.commandAction(new Command(ok ? "OK" : "Cancel", ok ? Command.OK : Command.CANCEL, 1), form);
		settle();
	}

	String message()
	{
		// An error screen also counts, and its text sits in the same named area.
		waitFor("a message", () -> context().equals("message") || context().equals("error"));
		settle();
		return text(context() + ".message");
	}

	/** The text laid out in the named area, which must span its page, or the text is not drawn. */
	String text(String area)
	{
		assertEquals(area + " spans the screen", widget(context()).getWidth(), widget(area).getWidth());
		return widget(area).toString();
	}

	void login()
	{
		edit(1, "secret", true);
		// Waits for the form's OK to reach the MIDlet before going on.
		waitFor("the password", () -> "secret".equals(midlet.password));
		go(2, "lobby");
	}

	/** From the lobby to the machine's main screen. */
	void play()
	{
		go(0, "start");
		go(0, "main");
	}

	/** From the machine's main screen back to the start screen by its exit button. */
	void leave()
	{
		// At most 4 LEFT presses, each settled so the next sees the new selection.
		for (int k = 0; k < 4 && !widget("main.exit").isSelected(); k++) {
			key(LEFT);
			settle();
		}
		key(FIRE);
		waitFor("the start screen", () -> context().equals("start"));
		settle();
	}

	int number(String name)
	{
		return widget(name).getValue();
	}
}
