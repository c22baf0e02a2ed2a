package com.selvino.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import unnamed.Timeout;

/**
 * Shows the canvas once startApp has scheduled it. On the first start it shows each preloaded
 * splash image in turn, then initializes the MIDlet and opens the lobby; on a resume it
 * initializes again and repaints the current screen.
 */
final class SplashTask extends Timeout
{
	private final MIDlet3G midlet;
	private final Object mutex;

	SplashTask(MIDlet3G midlet, Object mutex)
	{
		this.midlet = midlet;
		this.mutex = mutex;
	}

	public final void run()
	{
		// The empty block only waits until any holder of the mutex lets go, before the canvas is
		// touched.
		synchronized (this.mutex) {
		}
		MIDlet3G m = this.midlet;
		SceneCanvas sc = m.sceneCanvas;
		m.canvas.attachMidlet(m);
		Display.getDisplay(m).setCurrent((Canvas)m.canvas);
		if (m.started) {
			m.initialize();
			sc.resume();
			return;
		}
		// Splash images are numbered from 1, so the first run looks for "/splash1.png".
		String name = "/splash" + (m.splashCount + 1) + ".png";
		Image image;
		if (MIDlet3G.images != null && (image = (Image)MIDlet3G.images.get(name)) != null) {
			m.clearSplash();
			m.splashName = name;
			m.splashWidget = new Widget(image, (m.canvas.getWidth() - image.getWidth()) / 2,
				(m.canvas.getHeight() - image.getHeight()) / 2, 1, 1, sc, name);
			sc.setScene(m.splashWidget);
			m.splashCount++;
			// Runs again after 1500 ms for the next image; the chain ends at the first number
			// missing from the preloaded images.
			armTimeout(1500);
			return;
		}
		m.clearSplash();
		m.initialize();
		// started is set only here, so every later run takes the resume branch.
		m.started = true;
		m.displayLobby();
	}
}
