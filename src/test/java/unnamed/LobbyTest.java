/*
 * Drives the lobby screens through a SlotsDriver built with "memory": logging in, editing the
 * nickname, buying, allocating and cashing out chips, and the error page that refuses bad
 * quantities. Each test gets a fresh driver before it runs and stops it afterwards. Commands reach
 * the MIDlet either through menu navigation or as "command,value" strings passed straight to
 * menuSelected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 1 to 5: start, log in, buy, allocate and cash out chips. */
public class LobbyTest
{
	private SlotsDriver d;

	@Before
	public void start()
	{
		d = new SlotsDriver("memory");
	}

	@After
	public void stop() throws Exception
	{
		d.stop();
	}

	@Test
	public void startShowsTheLoginScreenAndTheInitialCredit()
	{
		// The password stays null until the login form has been submitted.
		assertNull(d.midlet.password);
		d.login();
		d.play();
		assertEquals(100, d.number("main.credit"));
	}

	@Test
	public void editFormStoresOnOkAndKeepsOnCancel()
	{
		d.edit(0, "ann", true);
		SlotsDriver.waitFor("the nickname", () -> "ann".equals(d.midlet.nickname));
		SlotsDriver.waitFor("the canvas", () -> d.midlet.canvas == javax.microedition.lcdui.Display.getDisplay(d.midlet).getCurrent());
		// The second edit needs the canvas back on the display first; cancelling it leaves the
		// nickname as "ann" and the context on login.
		d.edit(0, "bob", false);
		assertEquals("ann", d.midlet.nickname);
		assertEquals("login", d.context());
		d.login();
		assertEquals("secret", d.midlet.password);
	}

	@Test
	public void buyingChipsConfirmsThePriceAndAddsThem()
	{
		d.login();
		d.go(1, "buy");
		d.edit(0, "25", true);
		d.go(1, "buy2");
		// The confirmation page quotes the price before any chips are added; choosing item 0 then
		// adds all 25 to the total.
		assertTrue(d.text("buy2.message").contains("To buy 25 chips, will cost you \u00a32"));
		d.choose(0);
		assertTrue(d.message().contains("You now have 25 chips"));
		assertEquals(25, d.midlet.totalChips);
		d.go(0, "lobby");
	}

	@Test
	public void allocatingMovesChipsFromTheTotal()
	{
		d.midlet.totalChips = 30;
		d.login();
		d.go(2, "allocate");
		d.edit(0, "12", true);
		d.go(1, "lobby");
		// Allocation only moves chips: from 30, allocating 12 leaves 18 in the total and 12
		// allocated.
		assertEquals(18, d.midlet.totalChips);
		assertEquals(12, d.midlet.allocatedChips);
	}

	@Test
	public void cashingOutSellsChipsIncludingAllocatedOnes()
	{
		d.midlet.totalChips = 30;
		d.midlet.allocatedChips = 20;
		d.login();
		d.go(3, "cashout");
		d.edit(0, "40", true);
		d.choose(1);
		// The 40 sold is more than the 30 unallocated chips, so the sale also draws on the 20
		// allocated: 50 - 40 leaves 10 chips and no allocation.
		assertTrue(d.message().contains("You sold 40 chips, worth \u00a34 You now have 10 chips"));
		assertEquals(0, d.midlet.allocatedChips);
	}

	@Test
	public void quantitiesOutOfBoundsAreRefused()
	{
		// Each case holds the command sent, the end of the refusal message, the command of the
		// error page's first item, and the command that would apply the amount afterwards;
		// "alloc,31" exceeds the 30 in the total, "cash,51" the 50 held.
		String[][] cases = {
			{ "buy,x", "invalid quantity of chips", "context=buy", "buy2" },
			{ "buy,0", "invalid quantity of chips", "context=buy", "buy2" },
			{ "buy,-50", "invalid quantity of chips", "context=buy", "buy2" },
			{ "alloc,0", "You must allocate at least 1 chip", "context=allocate", "allocate" },
			{ "alloc,31", "You don't have that many chips", "context=allocate", "allocate" },
			{ "cash,0", "You can't cashout less than 1 chip", "context=cashout", "cashout" },
			{ "cash,51", "invalid quantity of chips", "context=cashout", "cashout" },
		};
		d.midlet.totalChips = 30;
		d.midlet.allocatedChips = 20;
		// Amounts accepted before a refusal are not applied after it either.
		for (String accepted : new String[] { "buy,5", "alloc,5", "cash,5" }) d.midlet.menuSelected(null, null, null, 0, accepted);
		// The three accepted commands leave the sum at 50: buy 5 adds 5, alloc 5 only moves chips,
		// cash 5 removes 5; each case then checks the sum is unchanged.
		for (String[] c : cases) {
			d.midlet.menuSelected(null, null, null, 0, c[0]);
			assertEquals(c[0], "error", d.context());
			assertTrue(c[0], d.message().endsWith(c[1] + " "));
			assertEquals(c[0], c[2], d.widget("error.menu.item0").getText());
			// The button that applies the amount moves nothing after a refusal.
			d.midlet.menuSelected(null, null, null, 0, c[3]);
			d.settle();
			assertEquals(c[0], 50, d.midlet.totalChips + d.midlet.allocatedChips);
			assertTrue(c[0], d.midlet.totalChips >= 0);
			// Going back to the lobby makes every case start from the same context.
			d.midlet.setContext("lobby");
		}
	}
}
