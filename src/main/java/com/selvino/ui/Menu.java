/*
 * A widget that spaces its items in equal slots across its width or down its height and listens to
 * each one. It tracks at most one selected item by index, and once an item is selected, item
 * firings go on to the menu's listeners.
 */
package com.selvino.ui;

import java.util.Vector;

public final class Menu extends Widget implements Listener
{
	int selectedIndex = -1;

	public Menu(Widget[] items, int x, int y, int width, int height,
		SceneCanvas canvas, boolean horizontal, String name)
	{
		super(x, y, canvas, name);
		this.selected = false;
		this.width = width;
		this.height = height;
		children = new Vector(items.length);
		for (int i = 0; i < items.length; i++)
			this.children.addElement(items[i]);

		// Each item is centered in a slot of size divided by item count: 120 wide with three
		// 30-wide items gives items at x+5, x+45, x+85.
		int olx = 0, oly = 0, iw = width, ih = height;
		if (horizontal)
			iw /= items.length;
		else
			ih /= items.length;
		for (int i = 0; i < items.length; i++)
		{
			Widget w = items[i];
			int ww = w.getWidth(), wh = w.getHeight();
			w.moveTo(x + olx + (iw - ww) / 2, y + oly + (ih - wh) / 2);
			w.addListener(this);
			w.setFocusable(true);
			if (w.isSelected())
				w.setParent(this);
			if (horizontal)
				olx += iw;
			else
				oly += ih;
		}
	}

	/**
	 * An index of -1 clears the selection; the same index or one out of range changes nothing.
	 */
	public final void select(int index)
	{
		if (this.children == null || index < -1 || index >= this.children.size()
			|| index == this.selectedIndex)
			return;
		if (this.selectedIndex != -1)
			((Widget) this.children.elementAt(this.selectedIndex))
				.setSelected(false);
		this.selectedIndex = index;
		if (index != -1)
			((Widget) this.children.elementAt(index)).setSelected(true);
		if (this.selected)
			this.scene.postEvent(this);
	}

	public final void childFired(Widget w, Widget child)
	{
	}

	public final void fired(Widget w)
	{
		if (this.selectedIndex == -1)
			return;
		Listener[] ml = this.listeners;
		for (int i = 0; i < ml.length; i++)
			ml[i].childFired(this, w);
	}

	public final void finishedAnimating(Widget w)
	{
	}

	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Menu");
		this.appendText(sb);
		return sb.toString();
	}
}
