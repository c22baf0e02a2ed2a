package unnamed;

/**
 * Timeout backed by a pseudorandom generator
 *
 */
public final class RandomTimeout extends Timeout {

	private RandomPool pool;

	/**
	 * Constructor
	 */
	public RandomTimeout(Slots slots, int bufferSize) {
		pool = new RandomPool(slots, bufferSize);
	}

	/**
	 * Return a random number from the underlying random number generator
	 *	supplied at construction time.
	 */
	public final int nextRandom(int limit) {
		return pool.nextBounded(limit);
	}

	/**
	 * Re-arm with a random interval
	 */
	public final void run() {
		// Re-arms with a random delay of 50 ms plus a value drawn by nextRandom(150).
		armTimeout(50 + nextRandom(150));
	}

}
