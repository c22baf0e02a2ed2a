/*
 * Tests the order and timing in which TaskScheduler runs its tasks. Most tests first schedule a
 * task that sleeps for 200 ms, so that later tasks queue up behind it while the scheduler's thread
 * is busy. Each task appends its name to the shared runs vector, and the tests compare that list
 * with the expected order. The scheduler is stopped after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class TaskSchedulerTest
{
	private final TaskScheduler scheduler = new TaskScheduler("test");
	private final Vector runs = new Vector();

	private Timeout task(final String name, final long sleep)
	{
		return new Timeout() {
			public void run()
			{
				runs.addElement(name);
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException ex) {
				}
			}
		};
	}

	private void waitForRuns(int count) throws InterruptedException
	{
		// Polls at most 200 times at 10 ms, so about two seconds, then returns without failing;
		// the assertion that follows reports any shortfall.
		for (int i = 0; i < 200 && runs.size() < count; i++) Thread.sleep(10);
	}

	@After
	public void stop()
	{
		scheduler.stop();
	}

	@Test
	public void theLongestOverdueTaskRunsFirst() throws Exception
	{
		scheduler.schedule(0, task("busy", 200));
		waitForRuns(1);
		scheduler.schedule(0, task("late", 0));
		// A negative delay counts as already overdue, so these run from most to least overdue:
		// later (-100), then latest (-50), then late (0).
		scheduler.schedule(-100, task("later", 0));
		scheduler.schedule(-50, task("latest", 0));
		waitForRuns(4);
		assertEquals("[busy, later, latest, late]", runs.toString());
	}

	@Test
	public void reschedulingAQueuedTaskMovesItEarlierAndRunsItOnce() throws Exception
	{
		scheduler.schedule(0, task("busy", 200));
		waitForRuns(1);
		Timeout t = task("moved", 0);
		scheduler.schedule(5000, t);
		// Lets the busy task finish, so that only the 5000 ms delay could still hold the task
		// back.
		Thread.sleep(250);
		long start = System.currentTimeMillis();
		scheduler.schedule(0, t);
		waitForRuns(2);
		assertTrue(System.currentTimeMillis() - start < 1000);
		// Gives any leftover run from the first 5000 ms scheduling time to show up, proving it was
		// replaced.
		Thread.sleep(300);
		assertEquals("[busy, moved]", runs.toString());
	}

	@Test
	public void aTaskStillRunningOnAnotherSchedulerDoesNotHoldUpTheRest() throws Exception
	{
		TaskScheduler other = new TaskScheduler("other");
		try {
			final int[] calls = { 0 };
			Timeout shared = new Timeout() {
				public void run()
				{
					runs.addElement("shared");
					try {
						// Only the first call sleeps, so the other scheduler is still inside it
						// when this scheduler runs it again.
						if (calls[0]++ == 0) Thread.sleep(2000);
					} catch (InterruptedException ex) {
					}
				}
			};
			other.schedule(0, shared);
			waitForRuns(1);
			scheduler.schedule(0, shared);
			waitForRuns(2);
			Thread.sleep(50);
			long start = System.currentTimeMillis();
			scheduler.schedule(0, task("next", 0));
			waitForRuns(3);
			assertTrue(System.currentTimeMillis() - start < 1000);
			assertEquals("[shared, shared, next]", runs.toString());
		} finally {
			other.stop();
		}
	}
}
