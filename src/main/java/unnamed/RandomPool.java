package unnamed;

import java.util.Random;

/*
Maintains a pool of Random instances (up to the given number) and moves on to
the next one, creating it if needed, every three seconds.
*/

public final class RandomPool {

	private Random[] generators;
	private int index = 0;
	private long lastRotation = 0;
	
	public RandomPool(Slots slots, int poolSize) {
		generators = new Random[poolSize];
		generators[0] = new Random();
		lastRotation = System.currentTimeMillis();
	}

	public final int nextBounded(int bound) {
		synchronized(generators) {
			// The cast to int limits elapsed time to about 24 days before it wraps.
			int elapsed = (int)(System.currentTimeMillis() - lastRotation);
			if (elapsed > 3000) {
				// Moves to the next generator after more than three seconds, wrapping to the
				// first.
				index++;
				if (index == generators.length)
					index = 0;
				lastRotation = System.currentTimeMillis();
			}
			if (generators[index] == null) {
				generators[index] = new Random();
			}
			int value = generators[index].nextInt();
			// A bound of zero returns the raw value, which may be negative.
			if (bound == 0)
				return value;
			else {
				value = value & Integer.MAX_VALUE;
				if (value == Integer.MAX_VALUE)
					return bound;
				// Scales a non-negative value into 0..bound; e.g. bound 9 divides by MAX_VALUE /
				// 10, giving 0 to 9, and MAX_VALUE itself maps to bound.
				return value / (Integer.MAX_VALUE / (bound + 1));
			}
		}
	}

}
