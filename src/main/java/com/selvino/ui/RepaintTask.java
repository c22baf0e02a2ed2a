/*
 * Runs as a repeating timeout for a SceneCanvas, turning its set of widgets waiting to be redrawn
 * into canvas repaint requests. Each run either repaints everything after an overflow, or
 * snapshots and removes the pending widgets, drops any that descend from another pending widget
 * and repaints the bounds of the rest; serviceRepaints then flushes the requests. The task rearms
 * itself after each run until the scene canvas is disposed, waiting the throttle time while
 * throttled.
 */
package com.selvino.ui;

import java.util.Enumeration;

import unnamed.Timeout;

final class RepaintTask extends Timeout {
    /**
     * Scene canvas whose pending set, flags and timing fields are read on every run.
     */
    private final SceneCanvas parent;

    RepaintTask(SceneCanvas parent) {
        this.parent = parent;
    }

    public final void run() {
        try {
            try {
	            // Nothing is drawn without both a canvas and a scene, though the task still
	            // rearms.
	            if (this.parent.canvas != null && this.parent.scene != null) {
                    SceneCanvas sc = this.parent;
                    try {
                        if (!sc.disposed) {
                            if (sc.scene == null) {
                                sc.canvas.repaint(0, 0, sc.canvas.getWidth(), sc.canvas.getHeight());
                            }
                            else if (sc.overflowed) {
                                // After an overflow the pending set is discarded and every child
                                // invalidated, so one full repaint covers the lost entries.
                                sc.overflowed = false;
                                sc.pendingEvents.clear();
                                sc.scene.invalidateChildren();
                                sc.canvas.repaint(0, 0, sc.canvas.getWidth(), sc.canvas.getHeight());
                            }
                            else {
                                // Ten spare slots allow for widgets added between size() and the
                                // enumeration; the loop stops when the array is full.
                                Widget[] pending = new Widget[sc.pendingEvents.size() + 10];
                                int count = 0;
                                Enumeration e = sc.pendingEvents.elements();
                                try {
                                    while (e.hasMoreElements() && count < pending.length) {
                                        pending[count++] = (Widget)e.nextElement();
                                    }
                                }
                                catch (Throwable ex) {}
                                // Only the snapshotted widgets are removed, so any queued
                                // meanwhile or beyond the array stay for the next run.
                                for (int i = 0; i < count; i++) {
                                    Widget w = pending[i];
                                    sc.pendingEvents.remove(w);
                                }
                                // drop widgets that another pending widget covers
                                for (int i = 0; i < count; i++) {
                                    Widget w;
                                    if ((w = pending[i]) != null) {
                                        // With a panel and a button inside it both pending, the
                                        // button's slot is nulled and only the panel's rectangle
                                        // is repainted.
                                        for (int j = 0; j < count; j++) {
                                            Widget other;
                                            // A widget is not its own descendant, so comparing
                                            // it with itself does not drop it.
                                            if ((other = pending[j]) != null && w.hasDescendant(other)) {
                                                pending[j] = null;
                                            }
                                        }
                                    }
                                }
                                for (int i = 0; i < count; i++) {
                                    Widget w;
                                    if ((w = pending[i]) != null) {
                                        int x = w.getX();
                                        int y = w.getY();
                                        int width = w.getWidth();
                                        int height = w.getHeight();
                                        sc.canvas.repaint(x, y, width, height);
                                    }
                                }
                            }
                        }
                    }
	                catch (Throwable ex) {
	                    ((Host)sc.canvas).showError("rep " + ex.toString());
	                }
	                // Flushing runs even after an error in the inner block, which the host shows
	                // as "rep" plus the exception.
	                this.parent.canvas.serviceRepaints();
	            }
            }
            catch (Throwable ex2) {
                ((Host)this.parent.canvas).showError("repaint " + ex2.toString());
            }
        }
        finally {
            // Rearming in finally keeps the cycle going after any error; once disposed, no further
            // run is scheduled.
            if (!this.parent.disposed) this.armTimeout(this.parent.throttled ? this.parent.throttleTime : this.parent.delay);
        }
    }
}
