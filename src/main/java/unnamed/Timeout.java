package unnamed;

/**
 *  Timeout and buffered event
 *
 */
public class Timeout implements Runnable
{

	private boolean active;
	private boolean pending;
	private int lockCount;
	private long deadline;

	public Timeout()
	{
		active = false;
		pending = false;
		lockCount = 0;
	}


	public void run()
	{
	}
	/**
	 *  sets the deadline value and returns it for convenience
	 *
	 * @param  dt the new property value
	 * @return the new value
	 */
	public final long setDeadline(long dt)
	{
		deadline = dt;
		return dt;
	}


	/**
	 *  Get the property Deadline
	 *
	 * @return    The Deadline value
	 */
	public final long getDeadline()
	{
		return deadline;
	}


	/**
	 *  sets the active value and returns it for convenience;
	 *  clears the pending flag if it was active before
	 *
	 * @param  value the new active value
	 * @return the new value
	 */
	public final boolean setActive(boolean value)
	{
		// pending is cleared only when the timeout was already active, whatever the new value.
		if (active) pending = false;
		return active = value;
	}


	/**
	 *  whether or not this timeout delivery is active
	 *
	 * @return    The Active value
	 */
	public final boolean isActive()
	{
		return active;
	}


	/**
	 *  sets the pending value and returns it for convenience
	 *
	 * @param  value the new pending value
	 * @return the new value
	 */
	public final boolean setPending(boolean value)
	{
		return pending = value;
	}


	/**
	 *  whether or not this timeout delivery is pending
	 *
	 * @return    true when not active and the pending property is set
	 */
	public final boolean isReady()
	{
		// Delivery happens only while inactive and armed, so setActive(true) suppresses a pending
		// timeout.
		return (!active) && (pending);
	}


	/**
	 * increments the lock count
	 *
	 * @param owner unused
	 */
	public final void lock(LockOwner owner)
	{
		lockCount++;
	}


	/**
	 * decrements the lock count, if it is positive
	 */
	public final void unlock()
	{
		if (lockCount > 0)
		{
			lockCount--;
		}
	}


	/**
	 * whether or not the timeout is locked from delivery
	 */
	public final boolean isLocked()
	{
		// Any nonzero count blocks delivery, so each lock needs a matching unlock.
		return (lockCount != 0);
	}
	/**
	 * sets the deadline, and also sets pending property to true
	 *
	 * @param  interval the interval from the current system clock time
	 */
	public final void armTimeout(long interval)
	{
		// The deadline is absolute wall-clock time, in milliseconds.
		deadline = System.currentTimeMillis() + interval;
		pending = true;
	}

}
