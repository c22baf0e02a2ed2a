package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 16: Exit saves the credit to the record store and the next start reads it back. */
public class ExitTest
{
	@BeforeClass
	public static void home() throws Exception
	{
		// A fresh user.home gives the file record store an empty folder on each run.
		System.setProperty("user.home", Files.createTempDirectory("slots").toString());
	}

	@Test
	public void exitSavesTheCreditForTheNextStart() throws Exception
	{
		SlotsDriver d = new SlotsDriver("file");
		d.login();
		d.go(0, "start");
		// Item 2 on the start screen adds 20 to the starting 100.
		d.choose(2);
		assertEquals("Widget:You now have \u00a3120 in chips ", d.message());
		d.go(0, "start");
		d.choose(9);
		SlotsDriver.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != d.midlet);

		SlotsDriver again = new SlotsDriver("file");
		again.login();
		again.play();
		// The 120 survives the exit through the record store.
		assertEquals(120, again.number("main.credit"));

		// Ended by the host on the machine, it saves the credit and wins on the counters.
		again.widget("main.credit").setValue(60);
		again.widget("main.wins").setValue(30);
		again.host().destroyApp(true);
		SlotsDriver third = new SlotsDriver("file");
		third.login();
		third.play();
		// The saved credit is 60 plus the 30 wins, 90.
		assertEquals(90, third.number("main.credit"));
	}
}
