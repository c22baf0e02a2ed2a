/*
 * Acts as the game's canvas: it shows a timed error message or passes painting and key presses to
 * the MIDlet's scene canvas, and it owns sound and device feedback. The constructor preloads up to
 * five clips. For each clip it tries the extension and MIME type pairs in turn until one player
 * prefetches. Sound, flash and vibrate each have an on flag and a settable flag; once locked, the
 * setters are ignored and the getters report false. attachMidlet must run before paint, keyPressed
 * or any feedback call, because each of these reads midlet.
 */
package unnamed;

import com.selvino.ui.Host;
import com.selvino.ui.MIDlet3G;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Hosts painting and input for the widget canvas. playSound(i) plays sound clip i and returns
 * whether it started. startFeedback() and stopFeedback() start and cancel the flash and vibrate
 * feedback.
 */
public final class AudioCanvas extends Canvas implements Host
{
	/**
	 * While a settable flag is true, the matching set method may change its on flag; the lock
	 * methods clear it for good.
	 */
	private boolean soundSettable;
	private boolean flashSettable;
	private boolean vibrateSettable;
	private boolean soundOn;
	/**
	 * Package-visible so FeedbackThread can read these flags directly from its own thread.
	 */
	boolean flashOn;
	boolean vibrateOn;
	/**
	 * One slot per clip index 0 to 4; a slot stays null when no format loaded, and playSound
	 * treats that as unavailable.
	 */
	private Player[] players;
	/**
	 * MIDI note numbers that playJingle plays in order when a clip cannot start.
	 */
	private static int[] melody = new int[] {
			//C4,E4,G4,C5,E5,G5,C6,G5,E5,C5,G4,E4,C4
			60,64,67,72,76,79,84,79,76,72,67,64,60
		};
	MIDlet3G midlet;
	/**
	 * Shown by paint for 1500 ms after messageTime; paint clears it once that window has passed.
	 */
	private String message;
	private long messageTime;

	public AudioCanvas()
	{
		soundSettable = true;
		flashSettable = true;
		vibrateSettable = true;
		soundOn = true;
		flashOn = true;
		vibrateOn = true;
		players = null;
		message = null;
		messageTime = 0;
		
		players = new Player[5];
		for (int i = 0; i < players.length; i++) {
			players[i] = null;
			// Pairs are tried in array order, and the break keeps the first player that
			// prefetches; for example sound2 tries two .wav types, then .mid, then four SMAF
			// types.
			for (int j = 0; j < soundExtensions.length; j++) {
				InputStream in = null;
				try {
					in = getClass().getResourceAsStream(
						"/sound" + i + soundExtensions[j]);
					// A missing resource gives a null stream, which makes createPlayer throw, so
					// the catch moves on to the next pair.
					players[i] = Manager.createPlayer(in,
						soundMimeTypes[j]);
					// Prefetching here brings format errors up inside this loop, so the next pair
					// can still be tried.
					players[i].prefetch();
					// Set volume
					VolumeControl vc =
						(VolumeControl)players[i].getControl(
							"VolumeControl");
					// Sets the level on the 0 to 100 VolumeControl scale; a player without that
					// control throws here and is discarded like a failed format.
					vc.setLevel(70);
					in.close();
					break;
				} catch (Throwable t) {
					// A failed attempt releases its player and stream before the next format.
					if (players[i] != null) players[i].close();
					players[i] = null;
					try { in.close(); } catch (Throwable e) {}
				}
			}
		}
		
	}
	
	
	public final void attachMidlet(MIDlet3G midlet)
	{
		this.midlet = midlet;
	}

	public final void showError(String message) {
		messageTime = System.currentTimeMillis();
		this.message = message;
		repaint();
	}

	public final void paint(Graphics g)
	{
		if (message != null) {
			long now;
			// After 1500 ms, a repaint drops the message and falls through to the scene.
			if ((now = System.currentTimeMillis()) <= (messageTime + 1500)) {
				// Resets the clip so the black fill covers the whole canvas.
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawString(message, 5, 50, Graphics.LEFT | Graphics.TOP);
				return;
			} else {
				message = null;
			}
		}
		midlet.sceneCanvas.paint(g);
	}

	public final void keyPressed(int keyCode)
	{
		midlet.sceneCanvas.keyPressed(keyCode);
	}

	public final boolean playSound(int index)
	{
		// The short-circuit order keeps players[index] from being read for an index that is out of
		// range.
		if ((index >= 0)
		 && (index < players.length)
		 && (players[index] != null)
		 && (soundOn == true))
		{
			try {
				// A player that throws on start is reported as not started; Slots then falls back
				// to playJingle.
				players[index].start();
				return true;
			} catch (Throwable t) {
			}
		}
		return false;
	}

	public final void startFeedback()
	{
		if (flashOn || vibrateOn) {
			// The display calls run on a separate thread rather than the caller's.
			new FeedbackThread(this).start();
		}
	}

	public final void stopFeedback()
	{
		if (flashOn) {
			// A duration of 0 ends flashing or vibration that FeedbackThread began.
			Display.getDisplay(midlet).flashBacklight(0);// Off
		}
		if (vibrateOn) {
			Display.getDisplay(midlet).vibrate(0);// Off
		}
	}

	public final void playJingle()
	{
		if (soundOn) {
			try {
				for (int i = 0; i < melody.length; i++) {
					// Each of the 13 notes is followed by a 25 ms sleep, so the calling thread
					// sleeps for at least 325 ms; any failure ends the jingle silently.
					Manager.playTone(melody[i], 50, 70);
					Thread.sleep(25);
				}
			} catch (Throwable t) {
			}
		}
	}


	public final void setSoundEnabled(boolean value)
	{
		if (soundSettable) {
			soundOn = value;
		}
	}

	public final boolean isSoundEnabled()
	{
		if (soundSettable) {
			return soundOn;
		} else {
			return false;
		}
	}

	public final void setFlashEnabled(boolean value)
	{
		if (flashSettable) {
			flashOn = value;
		}
	}

	public final boolean isFlashEnabled()
	{
		if (flashSettable) {
			return flashOn;
		} else {
			return false;
		}
	}

	public final void setVibrateEnabled(boolean value)
	{
		if (vibrateSettable) {
			vibrateOn = value;
		}
	}

	public final boolean isVibrateEnabled()
	{
		if (vibrateSettable) {
			return vibrateOn;
		} else {
			return false;
		}
	}

	public final boolean isSoundSettable()
	{
		return soundSettable;
	}

	public final boolean isFlashSettable()
	{
		return flashSettable;
	}

	public final boolean isVibrateSettable()
	{
		return vibrateSettable;
	}

	/**
	 * After this call, setSoundEnabled has no effect and isSoundEnabled returns false for the rest
	 * of this object's life.
	 */
	public final void lockSound(boolean value)
	{
		soundSettable = false;
	}

	public final void lockFlash(boolean value)
	{
		flashSettable = false;
	}

	public final void lockVibrate(boolean value)
	{
		vibrateSettable = false;
	}


	/**
	 * Parallel to soundMimeTypes: index j pairs an extension with a MIME type, so both arrays must
	 * keep the same length and order.
	 */
	private static String[] soundExtensions = new String[] {
		".wav", ".wav", ".mid", ".mmf", ".mmf", ".mmf", ".mmf"
	};
	private static String[] soundMimeTypes = new String[] {
		"audio/x-wav", "audio/wav", "audio/midi", "application/vnd.smaf", "application/x-smaf", "audio/x-smaf", "audio/smaf"
	};
}
