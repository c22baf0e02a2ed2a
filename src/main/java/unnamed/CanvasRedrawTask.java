/*
 * Timed task that, when run, stops the canvas feedback held in slots.
 */
package unnamed;

final class CanvasRedrawTask extends Timeout {	
	private final Slots slots;
	CanvasRedrawTask(Slots slots) {
		this.slots = slots;
	}
	public final void run() {
		slots.canvas.stopFeedback();
	}
}
