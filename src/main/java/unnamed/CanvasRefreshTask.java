package unnamed;

final class CanvasRefreshTask extends Timeout {	
	private final Slots slots;
	CanvasRefreshTask(Slots slots) {
		this.slots = slots;
	}
	public final void run() {
		// Stops the canvas, then reschedules the idle timer for 300 ms later.
		slots.canvas.startFeedback();
		Slots.scheduleTaskFor(slots, 300L, slots.idleTimer);
	}
}
