/*
 * Tests the start screen, its menu and the machine's main screen through a SlotsDriver built with
 * "memory"; every test begins logged in on the start page. The checks cover the chosen machine's
 * frames and colours, the bet counter's step and bounds, a spin with a reel image loaded at run
 * time, buying credit, checkout, the help text, the sound, flash and vibrate options, and keeping
 * credit and wins after leaving the machine.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvino.ui.Host;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 6 to 11, 13 and 15: the start screen, its menu and the machine's main screen. */
public class MachineTest
{
	private SlotsDriver d;

	@Before
	public void start()
	{
		d = new SlotsDriver("memory");
		d.login();
		d.go(0, "start");
	}

	@After
	public void stop() throws Exception
	{
		d.stop();
	}

	@Test
	public void startScreenShowsTheChosenMachine()
	{
		// Frame 0 shows the machine in use before any choice.
		assertEquals(0, d.widget("start").getFrame());
	}

	@Test
	public void choosingAMachineSetsItsVariant() throws Exception
	{
		d.go(1, "machine");
		d.go(1, "start");
		// Choosing item 1 on the machine page switches the themed widgets to variant 1: the start
		// and main pages show frame 1, the main fill becomes 0x004080 and each reel shows a frame
		// in 11 to 18.
		assertEquals(1, d.widget("start").getFrame());
		d.go(0, "main");
		assertEquals(1, d.widget("main").getFrame());
		assertEquals(0x004080, d.widget("main").getFillColor());
		for (int i = 0; i < 3; i++) {
			int frame = d.widget("main.reel" + i).getFrame();
			assertTrue("reel " + i + " frame " + frame, frame >= 11 && frame <= 18);
		}
		// This machine's bet starts at 10 and one UP raises it to 20.
		assertEquals(10, d.number("main.bet"));
		d.key(SlotsDriver.UP);
		SlotsDriver.waitFor("bet 20", () -> d.number("main.bet") == 20);
		// A reel with its own image for this machine stops on that image's frames, the others on theirs.
		d.midlet.props.load(new ByteArrayInputStream("main.reel1.image1: /reels.png\n".getBytes()));
		d.key(SlotsDriver.FIRE);
		// The spin takes the bet of 20 from the starting credit of 100.
		SlotsDriver.waitFor("the spin", () -> d.number("main.credit") == 80);
		d.settle();
		SlotsDriver.waitFor("the reels to stop", () -> !d.widget("main.reel0").isAnimating()
			&& !d.widget("main.reel1").isAnimating() && !d.widget("main.reel2").isAnimating());
		d.settle();
		int frame = d.widget("main.reel1").getFrame();
		// Reel 1 now has its own image for variant 1, so it stops in 0 to 7, while reel 0 stays in
		// 11 to 18.
		assertTrue("reel 1 frame " + frame, frame >= 0 && frame <= 7);
		frame = d.widget("main.reel0").getFrame();
		assertTrue("reel 0 frame " + frame, frame >= 11 && frame <= 18);
	}

	@Test
	public void buyingCreditFoldsWinsAndAddsTheAmount()
	{
		d.go(0, "main");
		d.widget("main.wins").setValue(7);
		d.leave();
		d.choose(3);
		// The reported 157 is the 100 credit plus the 7 wins plus what item 3 buys, so the wins
		// are folded in.
		assertEquals("Widget:You now have \u00a3157 in chips ", d.message());
	}

	@Test
	public void checkoutPaysOutAndZeroesCredit()
	{
		d.go(0, "main");
		d.leave();
		d.choose(5);
		assertEquals("Widget:You receive \u00a3100 ", d.message());
		d.go(0, "start");
		d.choose(2);
		// Item 2 buys 20, so a total of 20 shows the checkout left the credit at zero.
		assertEquals("Widget:You now have \u00a320 in chips ", d.message());
		// Chosen on the machine, checkout pays the counters' credit and wins.
		d.go(0, "start");
		d.go(0, "main");
		d.widget("main.wins").setValue(7);
		d.midlet.menuSelected(null, null, null, 0, "checkout");
		// From the machine, the 20 credit plus the 7 wins give 27.
		assertEquals("Widget:You receive \u00a327 ", d.message());
	}

	@Test
	public void helpShowsTheHelpText()
	{
		d.choose(7);
		assertTrue(d.message().startsWith("Widget:FIRE spins the reels"));
	}

	@Test
	public void optionsSwitchSoundFlashAndVibrate()
	{
		Host canvas = d.midlet.canvas;
		d.go(6, "options");
		// Choosing each of the three option items turns it off; all three must start on for this
		// to hold.
		for (int i = 0; i < 3; i++) {
			final int item = i;
			d.choose(i);
			SlotsDriver.waitFor("option " + i + " off", () -> !d.widget("options.menu.item" + item).isChecked());
		}
		assertFalse(canvas.isSoundEnabled());
		assertFalse(canvas.isFlashEnabled());
		assertFalse(canvas.isVibrateEnabled());
		// With sound off, playSound reports that nothing was played.
		assertFalse(canvas.playSound(0));
		// Choosing item 2 again turns vibrate back on alone; sound stays off.
		d.choose(2);
		SlotsDriver.waitFor("vibrate on", () -> canvas.isVibrateEnabled());
		assertFalse(canvas.isSoundEnabled());
	}

	@Test
	public void betMovesByItsStepWithinMinAndMax()
	{
		d.go(0, "main");
		// This machine's bet starts at its minimum of 1, so DOWN leaves it there.
		assertEquals(1, d.number("main.bet"));
		d.key(SlotsDriver.DOWN);
		d.settle();
		assertEquals(1, d.number("main.bet"));
		// Twelve UP presses go past the maximum, and the bet stops at 10.
		for (int i = 0; i < 12; i++) d.key(SlotsDriver.UP);
		SlotsDriver.waitFor("bet 10", () -> d.number("main.bet") == 10);
		d.settle();
		assertEquals(10, d.number("main.bet"));
	}

	@Test
	public void leavingTheMachineKeepsCreditAndWins()
	{
		d.go(0, "main");
		d.widget("main.credit").setValue(60);
		d.widget("main.wins").setValue(30);
		d.leave();
		d.go(0, "main");
		// Coming back, the credit is the 60 credit plus the 30 wins, 90, and the wins start again
		// from 0.
		assertEquals(90, d.number("main.credit"));
		assertEquals(0, d.number("main.wins"));
	}
}
