package unnamed;

//Circular FIFO queue.
public final class RingBuffer {
	
	/**
	 * Slots hold live elements from head up to but not including tail; one slot always stays empty
	 * so head == tail means empty.
	 */
	Object[] items;
	Integer lock = new Integer(0);
	
	int head = 0;
	int tail = 0;
	
	public RingBuffer() {
		this(10);
	}
	
	public RingBuffer(int size) {
		items = new Object[size];
	}
	
	public final void clear() {
		synchronized (lock) {
			tail = 0;
			head = 0;
			items = new Object[0];
		}
	}

	//returns the next object in the list, or null if there isn't one
	public final Object dequeue() {
		synchronized (lock) {
			if (head == tail) return null;
			Object ret = items[head];
			items[head] = null;			//gotta do this so obsolete elements get garbage collected
			head++;
			if (head == items.length)
				head = 0;
			return ret;
		}
	}

	public final int size() {
		synchronized (lock) {
			// With wraparound, e.g. length 10, head 8, tail 3: 10 - 8 + 3 = 5 items.
			return tail < head ? items.length - head + tail : tail - head;
		}
	}
}
