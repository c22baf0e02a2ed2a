/*
 * Runs one burst of flash and then vibration on a background thread for AudioCanvas.startFeedback,
 * reading the canvas's flags and midlet directly; stopFeedback cancels it with zero durations.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class FeedbackThread extends Thread
{
	private final AudioCanvas canvas;

	FeedbackThread(AudioCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		boolean flashReply = canvas.flashOn;
		if (flashReply) {
			flashReply = Display.getDisplay(canvas.midlet).
				flashBacklight(1000);
			System.out.println("Lights: "+flashReply);
		}
		boolean vibraReply = canvas.vibrateOn;
		if (vibraReply) {
			vibraReply = Display.getDisplay(canvas.midlet).
				vibrate(500);
			System.out.println("Vibra: "+vibraReply);
		}
	}

}
