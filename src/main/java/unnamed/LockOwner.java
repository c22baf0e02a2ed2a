package unnamed;

/**
 * Whatever holds a Timeout locked while it runs; the TaskScheduler is one.
 */
public interface LockOwner
{
}
