/*
 * Device services a midlet drives: a jingle, feedback start and stop, sound clips, the sound,
 * flash and vibrate switches with their settable and lock states, error display and screen size.
 */
package com.selvino.ui;

public interface Host
{
	public abstract void attachMidlet(MIDlet3G midlet);

	public abstract void playJingle();
	
	public abstract void startFeedback();
	public abstract void stopFeedback();
	
	/**
	 * Starts sound clip index and tells whether it started.
	 */
	public abstract boolean playSound(int index);

	public abstract void setSoundEnabled(boolean soundenabled);
	public abstract void setFlashEnabled(boolean flash);
	public abstract void setVibrateEnabled(boolean vibrate);

	public abstract boolean isSoundEnabled();
	public abstract boolean isFlashEnabled();
	public abstract boolean isVibrateEnabled();
	public abstract boolean isSoundSettable();
	public abstract boolean isFlashSettable();
	public abstract boolean isVibrateSettable();

	public abstract void lockSound(boolean lock);
	public abstract void lockFlash(boolean lock);
	public abstract void lockVibrate(boolean lock);

	/**
	 * SceneCanvas.paint sends its caught errors here, so the Canvas it draws for must implement
	 * this interface.
	 */
	public abstract void showError(String e);
	
	public abstract int getWidth();
	public abstract int getHeight();
}
