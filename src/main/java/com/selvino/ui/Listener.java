/*
 * Callbacks for a widget firing, a child firing and an ended animation.
 */
package com.selvino.ui;

public abstract interface Listener
{
	public abstract void fired(Widget w);
	public abstract void childFired(Widget w, Widget child);
	public abstract void finishedAnimating(Widget w);
}
