package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsOnTheLoginScreenWithTheInitialCredit()
	{
		SlotsDriver d = new SlotsDriver("memory");
		assertEquals(null, d.midlet.password);
		d.login();
		d.play();
		assertEquals(100, d.number("main.credit"));
	}
}
