/*
 * Paints one scene widget tree onto a Canvas and runs repaints and key handling as tasks on one
 * TaskScheduler. Widgets post themselves as pending events, and each post schedules the repaint
 * task. The scheduler and repaint task are created lazily together; after dispose, posts, paints
 * and key presses do nothing. Images come from the midlet's shared table, then a per-scene cache.
 */
package com.selvino.ui;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.TaskScheduler;
import unnamed.Timeout;

public final class SceneCanvas
{
	Runnable onShow = null;
	Runnable onHide = null;

	private Integer lock = new Integer(0);
	TaskScheduler scheduler = null;
	Timeout repaintTask;

	Widget scene = null;
	Widget selection = null;

	Canvas canvas;
	boolean disposed = false;

	int originX = 0, originY = 0;
	private int ambientLight = 0;
	private int backgroundColor = -1;

	private long lastPaintTime = 0;
	long delay;
	long throttleTime;
	/**
	 * Keyed by the widget itself, so posting the same widget twice keeps one entry.
	 */
	Hashtable pendingEvents = new Hashtable();
	boolean overflowed = false;
	DirectionalInput[] listeners = null;
	boolean throttled;

	Widget overlay = null;
	Hashtable imageCache = new Hashtable();
	MIDlet3G midlet;

	public SceneCanvas(Canvas canvas, long delay, boolean transitions,
		MIDlet3G midlet)
	{
		this.midlet = midlet;
		this.canvas = canvas;
		this.delay = delay;
		this.throttled = false;
		this.throttleTime = 1000;
	}

	public final void postEvent(Widget event)
	{
		if (disposed || overflowed)
			return;

		// At ten pending entries the queue is dropped whole, and later posts are ignored while
		// overflowed stays set.
		if (pendingEvents.size() >= 10)
		{
			overflowed = true;
			pendingEvents.clear();
		}
		else
		{
			pendingEvents.put(event, event);
			scheduleNext();
		}
	}

	public final void addListener(DirectionalInput l)
	{
		if (listeners != null)
		{
			for (int i = 0; i < listeners.length; i++)
			{
				if (listeners[i] == l)
					return;
			}
			DirectionalInput[] oldInputListeners = listeners;
			listeners = new DirectionalInput[oldInputListeners.length + 1];
			System.arraycopy(oldInputListeners, 0, listeners, 0,
				oldInputListeners.length);
		}
		else
			listeners = new DirectionalInput[1];
		listeners[listeners.length - 1] = l;
	}

	public final void removeListener(DirectionalInput l)
	{
		if (listeners != null)
		{
			for (int i = 0; i < listeners.length; i++)
			{
				if (listeners[i] == l)
				{
					DirectionalInput[] newlisteners = new DirectionalInput[listeners.length
						- 1];
					// Copies the part before the match, then moves the part after it one slot
					// down: removing b from [a, b, c] copies a, then c into index 1.
					System.arraycopy(listeners, 0, newlisteners, 0, i);
					i++;
					System.arraycopy(listeners, i, newlisteners, i - 1,
						listeners.length - i);
					listeners = newlisteners;
					return;
				}
			}
		}
	}

	public final TaskScheduler getScheduler()
	{
		ensureScheduler();
		return scheduler;
	}

	private void scheduleNext()
	{
		if (disposed)
			return;

		ensureScheduler();
		if (this.throttled)
		{
			long now = System.currentTimeMillis();
			long nextThrottle;
			// When throttled, a repaint waits until throttleTime after the last paint. With the
			// last paint at 1000, a throttle of 1000 and now at 1400, it runs in 600 ms; past that
			// point it runs at once.
			if ((nextThrottle = this.lastPaintTime + this.throttleTime) > now)
				scheduler.schedule(nextThrottle - now, repaintTask);
			else
				scheduler.schedule(0, repaintTask);
		}
		else
			scheduler.schedule(delay, repaintTask);
	}

	/**
	 * Creates the scheduler and its repaint task together under lock, so repaintTask is never null
	 * once scheduler is set here.
	 */
	private void ensureScheduler()
	{
		synchronized (lock)
		{
			if (scheduler == null)
				{
				scheduler = new TaskScheduler("SceneCanvas");
				repaintTask = new RepaintTask(this);
			}
		}
	}

	public final void suspend()
	{
		// Drops pending events and marks the queue overflowed, then schedules an immediate
		// repaint.
		overflowed = true;
		pendingEvents.clear();
		resume();
	}

	public final void resume()
	{
		scheduleNext();
		if (scheduler != null && repaintTask != null)
			scheduler.schedule(0, repaintTask);
	}

	
	/**
	 * Stops the scheduler and the repaint task and drops later posts; startApp clears disposed on a
	 * resume.
	 */
	public final void dispose()
	{
		synchronized (lock)
		{
			disposed = true;
			if (repaintTask != null)
			{
				repaintTask.setActive(true);
				repaintTask = null;
			}
			if (scheduler != null)
			{
				scheduler.stop();
				scheduler = null;
			}
		}
	}

	
	public final void paint(Graphics g)
	{
		// Any failure during painting is shown through the Canvas cast to Host instead of being
		// thrown.
		try
		{
			if (disposed)
				return;
			if (scene == null)
			{
				g.setColor(0);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				g.setColor(0xFFFFFF);
				g.drawString("loading...", canvas.getWidth() / 2, canvas
					.getHeight()
					/ 2, Graphics.HCENTER | Graphics.TOP);
				return;
			}

			// Records the paint time for the throttle in scheduleNext; the loading screen does not
			// count.
			this.lastPaintTime = System.currentTimeMillis();

			if (backgroundColor != -1)
			{
				g.setColor(backgroundColor);
				g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g
					.getClipHeight());
			}

			g.setColor(0);

			scene.paint(g);
		}
		catch (Throwable t)
		{
			((Host) canvas).showError("paint " + t.toString());
			return;
		}
	}

	public final void setScene(Widget newScene)
	{
		if (disposed || scene == newScene)
			return;
		selection = null;
		scene = newScene;
		if (newScene != null)
		{
			// The new scene's top-left becomes the origin, and suspend clears events queued for
			// the old scene and repaints.
			this.originX = newScene.left;
			this.originY = newScene.top;
			this.suspend();
		}
	}

	public final void keyPressed(int keyCode)
	{
		if (disposed || scene == null)
			return;
		KeyNavigation kn = new KeyNavigation(this, keyCode);
		if (scheduler == null)
			scheduler = getScheduler();
		scheduler.schedule(0, kn);
	}

	public final Image loadImage(String image, String sceneId)
	{
		Image i;
		if(MIDlet3G.images!= null)
		{
			i = (Image) MIDlet3G.images.get(image);
			if (i != null)
				return i;
		}
		
		Hashtable sceneImages;
		// A failed MIDlet3G.openImage returns null and caches nothing.
		if((sceneImages = (Hashtable) imageCache.get(sceneId)) != null)
		{
			if ((i = (Image) sceneImages.get(image)) != null)
				return i;
		}

		try { i = MIDlet3G.openImage(image); } catch (IOException ex) { return null; }
		if (i == null)
			return null;
		if (sceneImages == null)
		{
			// The scene table is checked again under the cache lock, so two loaders for one scene
			// share one table.
			synchronized(imageCache)
			{
				if((sceneImages = (Hashtable)imageCache.get(sceneId)) == null)
				{
					sceneImages = new Hashtable();
					imageCache.put(sceneId, sceneImages);
				}
			}
		}
		sceneImages.put(image, i);
		return i;
	}
}
