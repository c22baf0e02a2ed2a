/*
 * Plays the machine's main screen through a SlotsDriver: each test logs in and opens the main
 * page, then drives spins with key presses and reads the credit, wins, reel and hold widgets. The
 * helpers find the selected button, spin from a cleared selection and wait until a spin has taken
 * its bet and then either changed the wins or let the reels stop. The tests cover payouts, offered
 * holds, FIRE during a spin, short credit, and pausing and resuming the host.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvino.ui.SceneCanvas;
import com.selvino.ui.Widget;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 12, 14 and 17: spins, holds, pause and resume, and the rules of a spin. */
public class PlayTest
{
	private SlotsDriver d;

	@Before
	public void start()
	{
		d = new SlotsDriver("memory");
		d.login();
		d.play();
	}

	@After
	public void stop() throws Exception
	{
		d.stop();
	}

	private Widget w(String name)
	{
		return d.widget("main." + name);
	}

	private boolean reelsMoving()
	{
		return w("reel0").isAnimating() || w("reel1").isAnimating() || w("reel2").isAnimating();
	}

	private int selectedHold()
	{
		// Returns 0 to 2 for a selected hold, -1 for the exit button and -2 when none of them is
		// selected.
		for (int i = 0; i < 3; i++) if (w("hold" + i).isSelected()) return i;
		return w("exit").isSelected() ? -1 : -2;
	}

	private void press(int key)
	{
		d.key(key);
		d.settle();
	}

	/** Clears the selection, presses FIRE and waits until the spin has settled. */
	private void spin()
	{
		while (selectedHold() != -2) press(SlotsDriver.RIGHT);
		int credit = d.number("main.credit");
		d.key(SlotsDriver.FIRE);
		// Credit changing marks the start of the spin; the wait that follows ends on a change of
		// wins or on the reels stopping, whichever comes first.
		SlotsDriver.waitFor("the spin to start", () -> d.number("main.credit") != credit);
		d.settle();
		int wins = d.number("main.wins");
		SlotsDriver.waitFor("the reels to settle", () -> d.number("main.wins") != wins || !reelsMoving());
		d.settle();
	}

	/** Low credit and no wins: the reels match reel 0 half the time. */
	private void lowCredit()
	{
		w("credit").setValue(5);
		w("wins").setValue(0);
	}

	private boolean threeEqual()
	{
		int f = w("reel0").getFrame();
		return f == w("reel1").getFrame() && f == w("reel2").getFrame();
	}

	@Test
	public void spinTakesTheBetAndPaysThreeEqualSymbols()
	{
		boolean won = false;
		for (int n = 0; n < 40 && !won; n++) {
			lowCredit();
			spin();
			// With credit 5 and a bet of 1 each spin leaves 4; three equal frames pay 30 into
			// wins, otherwise wins stay 0, and no reel frame goes above 7.
			assertEquals(4, d.number("main.credit"));
			for (int i = 0; i < 3; i++) assertTrue(w("reel" + i).getFrame() <= 7);
			won = threeEqual();
			assertEquals(won ? 30 : 0, d.number("main.wins"));
		}
		assertTrue("no win in 40 spins", won);
		// After a winning spin reel 2 is still animating when the wins have changed.
		assertTrue(w("reel2").isAnimating());
	}

	@Test
	public void offeredHoldKeepsItsReelForTheNextSpin()
	{
		int held = -1;
		for (int n = 0; n < 80 && held == -1; n++) {
			lowCredit();
			spin();
			// A hold counts as offered only when a spin without a win leaves one of the hold
			// buttons selected.
			if (!threeEqual() && selectedHold() >= 0) held = selectedHold();
		}
		assertTrue("no hold offered in 80 spins", held >= 0);
		Widget hold = w("hold" + held);
		// An offered hold animates; FIRE checks it and stops the animation, and a second FIRE on
		// it unchecks it and starts the animation again.
		assertTrue(hold.isAnimating());
		press(SlotsDriver.FIRE);
		assertTrue(hold.isChecked());
		assertFalse(hold.isAnimating());
		while (selectedHold() != held) press(SlotsDriver.LEFT);
		press(SlotsDriver.FIRE);
		assertFalse(hold.isChecked());
		assertTrue(hold.isAnimating());
		press(SlotsDriver.FIRE);
		assertTrue(hold.isChecked());
		int frame = w("reel" + held).getFrame(), credit = d.number("main.credit");
		spin();
		Widget reel = w("reel" + held);
		// Waits until the reel's frame reads something other than -1 before comparing it.
		SlotsDriver.waitFor("the reel's frame after a win's colours", () -> reel.getFrame() != -1);
		// The held reel keeps the frame it had, the spin still costs the bet of 1, and the hold is
		// cleared afterwards.
		assertEquals(frame, reel.getFrame());
		assertEquals(credit - 1, d.number("main.credit"));
		assertFalse(hold.isChecked());
		// The offer has ended: FIRE on that hold spins instead of holding it.
		if (selectedHold() == -2) press(SlotsDriver.RIGHT);
		while (selectedHold() != held) press(SlotsDriver.LEFT);
		credit = d.number("main.credit");
		press(SlotsDriver.FIRE);
		assertFalse(hold.isChecked());
		assertEquals(credit - 1, d.number("main.credit"));
	}

	@Test
	public void fireWhileTheReelsSpinIsIgnored()
	{
		d.key(SlotsDriver.FIRE);
		SlotsDriver.waitFor("the spin to start", () -> d.number("main.credit") == 99);
		press(SlotsDriver.FIRE);
		// A second FIRE while the reels move takes nothing: credit stays at 99.
		assertEquals(99, d.number("main.credit"));
		assertTrue(reelsMoving());
		SlotsDriver.waitFor("the reels to settle", () -> d.number("main.wins") != 0 || !reelsMoving());
		d.settle();
		spin();
		// The spin after the ignored FIRE takes the credit from 99 to 98.
		assertEquals(98, d.number("main.credit"));
	}

	@Test
	public void shortCreditTakesTheWinsFirstThenRefuses()
	{
		w("credit").setValue(0);
		w("wins").setValue(3);
		spin();
		// With no credit the wins pay the bet: 3 - 1 leaves 2 on the credit counter.
		assertEquals(2, d.number("main.credit"));
		w("credit").setValue(0);
		w("wins").setValue(0);
		while (selectedHold() != -2) press(SlotsDriver.RIGHT);
		d.key(SlotsDriver.FIRE);
		// With credit and wins both zero, FIRE shows the refusal message instead of spinning.
		assertEquals("Widget:You don't have enough credits to play this game ", d.message());
	}

	@Test
	public void pauseAndResumeGoOnPlaying() throws Exception
	{
		d.key(SlotsDriver.FIRE);
		SlotsDriver.waitFor("the spin to start", () -> d.number("main.credit") == 99);
		d.settle();
		// The exit button is selected when the host pauses: its release draws nothing while paused.
		press(SlotsDriver.LEFT);
		d.host().pauseApp();
		// The scheduler is private to SceneCanvas and read by reflection; pausing must leave it
		// null.
		Field scheduler = SceneCanvas.class.getDeclaredField("scheduler");
		scheduler.setAccessible(true);
		assertNull(scheduler.get(d.midlet.sceneCanvas));
		d.host().startApp();
		d.settle(200);
		// After startApp the canvas is on the display again, the context is still main, and the
		// next spin takes credit from 99 to 98.
		assertTrue(Display.getDisplay(d.midlet).getCurrent() == d.midlet.canvas);
		assertEquals("main", d.context());
		spin();
		assertEquals(98, d.number("main.credit"));
		// Credit plus wins before leaving must come back as credit after a pause, a resume and
		// re-entering the machine.
		int kept = d.number("main.credit") + d.number("main.wins");
		d.leave();
		d.host().pauseApp();
		d.host().startApp();
		d.settle(200);
		d.go(0, "main");
		assertEquals(kept, d.number("main.credit"));
	}
}
