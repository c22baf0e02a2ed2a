package com.selvino.ui;

/**
 * Implemented by the lcdui canvas SceneCanvas wraps, which casts to it to report paint errors.
 */
public interface Host
{
	public abstract void attachMidlet(MIDlet3G midlet);

	public abstract void start2();
	
	public abstract void stop();
	public abstract void refresh();
	
	/**
	 * The meaning of the State value is up to the implementation.
	 */
	public abstract boolean isOptionActive(int State);

	public abstract void setSoundEnabled(boolean soundenabled);
	public abstract void setVibrate(boolean vibrate);
	public abstract void setFullScreen(boolean full);

	public abstract boolean isSoundEnabled();
	public abstract boolean isVibrate();
	public abstract boolean isFullScreen();
	public abstract boolean isPaused();
	public abstract boolean isMuted();
	public abstract boolean isLandscape();

	public abstract void setPaused(boolean pause);
	public abstract void setMuted(boolean mute);
	public abstract void setLandscape(boolean landscape);

	public abstract void showError(String e);
	
	public abstract int getWidth();
	public abstract int getHeight();
}
