package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside lifecycle wrapper that Slots calls, which is not part of this project
 * and can't be had: a fresh start the first time a MIDlet starts and a resume after that, and it
 * neither refuses a destroy nor notifies the host itself.
 */
public final class KaladorFP
{
	private static MIDlet started = null;

	public static int fp_startApp(MIDlet midlet)
	{
		if (started == midlet) return 2;
		started = midlet;
		return 0;
	}

	public static boolean fp_destroyApp(boolean unconditional)
	{
		return false;
	}

	public static boolean fp_notifyDestroyed()
	{
		return false;
	}
}
