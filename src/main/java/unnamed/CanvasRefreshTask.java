package unnamed;

final class CanvasRefreshTask extends Timeout {	
	private final Slots slots;
	CanvasRefreshTask(Slots slots) {
		this.slots = slots;
	}
	public final void run() {
		// Starts the flash and vibrate feedback, then schedules its stop for 300 ms later.
		slots.canvas.startFeedback();
		slots.scheduleTask(300L, slots.stopFeedbackTask);
	}
}
