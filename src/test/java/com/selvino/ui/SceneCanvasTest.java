/*
 * Checks SceneCanvas's pending event queue: a repeat of a widget already queued is skipped, ten
 * distinct widgets fit, and the eleventh post empties the queue and sets the overflow flag.
 */
package com.selvino.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneCanvasTest
{
	@Test
	public void postEventKeepsTenAndThenDropsEverythingUntilReset()
	{
		SceneCanvas sc = new SceneCanvas(null, 200, false, null);
		Widget first = new Widget(0, 0, 1, 1, sc, "w");
		sc.postEvent(first);
		sc.postEvent(first);
		assertEquals(1, sc.pendingEvents.size());
		for (int i = 1; i < 10; i++) sc.postEvent(new Widget(0, 0, 1, 1, sc, "w" + i));
		assertEquals(10, sc.pendingEvents.size());
		assertFalse(sc.overflowed);
		sc.postEvent(new Widget(0, 0, 1, 1, sc, "eleventh"));
		assertTrue(sc.overflowed);
		assertEquals(0, sc.pendingEvents.size());
		// Once overflowed, the canvas drops further posts, even of the first widget it accepted.
		sc.postEvent(first);
		assertEquals(0, sc.pendingEvents.size());
		sc.dispose();
	}
}
