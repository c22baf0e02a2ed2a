/*
 * Runs Timeout tasks at their deadlines on a worker thread started on demand. schedule stamps a
 * deadline, pushes the task onto the ring buffer under the buffer's own lock and wakes the worker.
 * The worker drains that buffer into its private tasks array, runs the most overdue ready task
 * while it is locked to this scheduler, then sleeps until the nearest deadline. After each pass it
 * compacts away tasks that are neither ready nor locked. stop sets a flag, clears the buffer and
 * wakes the worker, whose finally block marks leftover tasks active and resets all state.
 */
package unnamed;

import java.util.NoSuchElementException;

/**
 * Timer thread for controlling scheduled tasks
 */

public final class TaskScheduler implements Runnable, LockOwner {
	
	private RingBuffer queue;
	private Integer wakeLock;
	private Timeout[] tasks = null;
	private int taskCount;
	private Thread worker;
	private boolean wakePending = false;
	private Integer cleanupLock = new Integer(0);
	private boolean stopped = false;
	private boolean terminated = false;
	
	private TaskScheduler() {}

	public TaskScheduler(String name) {
		this(name, 20);
	}
	
	private TaskScheduler(String name, int size) {
		queue = new RingBuffer(size);
		wakeLock = new Integer(0);
		worker = null;
	}
	
	
	public final void stop() {
		stopped = true;
		queue.clear();
		synchronized (wakeLock) {
			wakeLock.notifyAll();
		}
	}

	public final void schedule(long delay, Timeout task) {
		
		if (stopped || task.isLocked()) {
			if (task.isActive())
				return;
		} else {
			task.setActive(false);
		}
		long timestamp = delay + System.currentTimeMillis();
		if (stopped)
			return;
		// A task already ready is not queued again; its deadline can only move earlier, e.g. a
		// deadline of now+500 rescheduled with delay 100 becomes now+100, while delay 900 leaves
		// it at now+500.
		if (task.isReady()) {
			if (timestamp < task.getDeadline())
				task.setDeadline(timestamp);
		} else {
			task.setDeadline(timestamp);
			//add to the queue, doubling its capacity when full
			synchronized (queue.lock) {
				int next = queue.tail + 1;
				if (next == queue.items.length)
					next = 0;
				// When the buffer is full, entries are copied in order into an array twice as
				// long, starting at index 0: capacity 20 holding 19 becomes capacity 40 with head
				// 0 and tail 19, then the task lands at 19 and tail becomes 20.
				if (next == queue.head) {
					Object[] grown = new Object[queue.items.length << 1];
					int count = 0;
					int pos = queue.head;
					while (pos != queue.tail) {
						grown[count++] = queue.items[pos++];
						if (pos == queue.items.length)
							pos = 0;
					}
					queue.items = grown;
					queue.head = 0;
					queue.tail = count;
					queue.items[queue.tail++] = task;
				} else {
					queue.items[queue.tail] = task;
					queue.tail = next;
				}
			}
		}
		
		synchronized (wakeLock) {
			// The worker is created on the first schedule, or again after run's finally has
			// cleared it.
			if (worker == null) {
				tasks = new Timeout[10];
				worker = new Thread(this);
				worker.start();
			} else {
				wakeLock.notifyAll();			//scheduling anything should awaken the task manager thread
			}
		}
		Thread.yield();
	}
	
	/**
	 * Returns the index of the ready task whose deadline passed longest ago, or -1; ties keep the
	 * lower index because age must exceed bestAge.
	 */
	private int findOverdueTask() {
		long now = System.currentTimeMillis();
		int found = -1;
		int bestAge = -1;
		int age;
		synchronized (cleanupLock) {
			wakePending = false;
		}
		if (taskCount == 0)
			return -1;
		for (int i = 0; i < taskCount; i++) {
			if (tasks[i].isReady() && tasks[i].getDeadline() <= now) {
				age = (int)(now - tasks[i].getDeadline());
				if (age > bestAge) {
					bestAge = age;
					found = i;
				}
			}
		}
		return found;
	}
	
	private void drainQueue() {
		while (queue.size() > 0) {
			try {
				Timeout task = (Timeout)queue.dequeue();
				if (taskCount == tasks.length) {
					Timeout[] temp = new Timeout[taskCount << 1];
					System.arraycopy(tasks, 0, temp, 0, taskCount);
					tasks = temp;
				}
				// Repeated queue entries for one task collapse, so it sits in tasks at most once.
				task.setPending(true);
				for (int i = 0; i < taskCount; i++) {
					if (tasks[i] == task) {
						task = null;
						break;
					}
				}
				if (task != null) {
					tasks[taskCount ++] = task;
				}
			} catch (NoSuchElementException e) {}
		}
	}

	public final void run() {
		int next;
		try {
			while (!stopped) {
				drainQueue();
				next = findOverdueTask();
				if (stopped) break;
				if (next != -1) {
					Timeout task = tasks[next];
					task.setPending(false);
					try {
						// Any Throwable from the task is swallowed so the worker keeps running,
						// and unlock is still attempted.
						task.lock(this);
						task.run();
					} catch (Throwable e) {
					} finally {
						try {
							task.unlock();
						} catch (Throwable e) {}
					}
				}
				drainQueue();
				//now that we know about overdue tasks, figure out when to sleep until.
				long now = System.currentTimeMillis();
				// The wait is capped at 5000 ms and skipped at 10 ms or less, e.g. a deadline 8 ms
				// away loops again without waiting; notifyAll in schedule ends it early.
				long sleepUntil = 5000;
				int i;
				long timeDiff;
				for (i = 0; i < taskCount; i++) {
					if (!tasks[i].isReady())
						continue;
					if (tasks[i].getDeadline() <= now) {
						sleepUntil = 0;
						break;
					}
					timeDiff = tasks[i].getDeadline() - now;
					if (timeDiff < sleepUntil)
						sleepUntil = timeDiff;
				}
				if (sleepUntil > 10) {
					synchronized (wakeLock) {
						wakeLock.wait(sleepUntil);
					}
				}
				//clean out complete tasks
				i = 0;
				// Removes tasks that are neither ready nor locked, shifting later entries down to
				// keep the list compact; a locked one stays for a later pass.
				while (i < taskCount) {
					if (tasks[i].isReady()) {
						i++;
						continue;
					}
					if (!tasks[i].isLocked()) {
						for (int j = i + 1; j < taskCount; j++)
							tasks[j - 1] = tasks[j];
						taskCount--;
						tasks[taskCount] = null;
					} else
						i++;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			//time to die.
			for (int i = 0; i < taskCount; i++) {
				// Leftover tasks are marked active before the array is dropped.
				tasks[i].setActive(true);
			}
			worker = null;
			taskCount = 0;
			tasks = null;
			queue.clear();
		}
	}
	
}
