package com.selvino.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.Tokenizer;

/**
 * A widget built from the MIDlet's properties under its id: position and size, colours, an image
 * or sprite sheet, text, a number, an edit field, a mode toggle, child widgets and a menu. A page
 * relays its menu choices to the MIDlets registered with it.
 */
public class PropertyWidget extends Widget implements Listener
{
	public Menu menu = null;
	public MIDlet3G midlet;
	/** The MIDlets told of a menu choice on this page. */
	public MIDlet3G[] menuListeners = null;

	public PropertyWidget(MIDlet3G midlet, int width, int height, SceneCanvas scene,
		Font font, Font boldFont, String id, String name)
	{
		// Absent geometry keys fall back to zero or the caller's size, so a child built with 0 by
		// 0 and no keys has no area.
		super(midlet.getIntProperty(id + ".x", 0), midlet.getIntProperty(id + ".y", 0),
			midlet.getIntProperty(id + ".width", width), midlet.getIntProperty(id + ".height", height),
			scene, name);
		this.midlet = midlet;
		this.font = font;
		this.padding = midlet.getIntProperty(id + ".padding", 0);
		this.fillColor = midlet.getIntProperty(id + ".fill", -1);
		this.textColor = midlet.getIntProperty(id + ".text.color", -1);
		// A widget's own focus colour wins over the shared "focus.color"; with neither set it is
		// -1.
		this.focusBorderColor = midlet.getIntProperty(id + ".focus.color", midlet.getIntProperty("focus.color", -1));
		this.borderColor = midlet.getIntProperty(id + ".border.color", -1);
		setText(midlet.getProperty(id + ".command"));

		String image;
		if ((image = midlet.getProperty(id + ".image")) != null) {
			Image i = loadImage(image);
			// The sheet is placed at the widget's own origin, which super has already set.
			setImage(i, midlet.getIntProperty(id + ".image.focus", -1),
				midlet.getIntProperty(id + ".image.pressed", -1), this.left, this.top,
				midlet.getIntProperty(id + ".image.columns", 1), midlet.getIntProperty(id + ".image.rows", 1));
		}
		if (midlet.getProperty(id + ".component.count") != null) {
			addFrame(new ImageText(SpriteSheet.load(midlet, this, id), this.left, this.top));
		}

		int align = midlet.getIntProperty(id + ".text.align", 0);
		String text;
		if ((text = midlet.getProperty(id + ".text")) != null) {
			layoutText(text, this.font, align);
		}
		if (midlet.getProperty(id + ".number") != null) {
			// The presence check is needed because getIntProperty alone cannot tell an absent
			// number from 0; with no max key the number is unbounded above.
			setNumberRangeStep(midlet.getIntProperty(id + ".number", 0),
				midlet.getIntProperty(id + ".number.min", 0),
				midlet.getIntProperty(id + ".number.max", Integer.MAX_VALUE),
				midlet.getIntProperty(id + ".number.step", 1));
		}
		String label;
		if ((label = midlet.getProperty(id + ".label")) != null) {
			setLabelled(label, midlet.getIntProperty(id + ".label.constraints", 0),
				"", midlet.getIntProperty(id + ".label.size", 25));
		}
		int mode;
		if ((mode = midlet.getIntProperty(id + ".mode", 0)) != 0) {
			setMode(mode, midlet.canvas);
		}

		String children;
		if ((children = midlet.getProperty(id + ".children")) != null) {
			Tokenizer t = new Tokenizer(children);
			while (t.hasMoreTokens()) {
				// Child ids nest under the parent's, e.g. "main" and "reel0" give "main.reel0",
				// which is also the name findByName matches.
				String child = id + "." + t.nextToken();
				addChild(new PropertyWidget(midlet, 0, 0, scene, font, boldFont, child, child));
			}
		}

		int count;
		// Only a positive count builds a menu, so the item height below never divides by zero.
		if ((count = midlet.getIntProperty(id + ".menu.count", 0)) > 0) {
			String m = id + ".menu";
			int mx = midlet.getIntProperty(m + ".x", 0), my = midlet.getIntProperty(m + ".y", 0);
			int mw = midlet.getIntProperty(m + ".width", this.width);
			// The default height is what remains below the menu's top.
			int mh = midlet.getIntProperty(m + ".height", this.height - my);
			Widget[] items = new Widget[count];
			for (int i = 0; i < count; i++) {
				String item = m + ".item" + i;
				// Items share the menu height equally and integer division drops the rest, e.g. a
				// height of 100 over 3 items gives 33 each.
				items[i] = new PropertyWidget(midlet, mw, mh / count, scene, font, boldFont, item, item);
			}
			this.menu = new Menu(items, mx, my, mw, mh, scene, false, m);
			this.menu.addListener(this);
			this.menu.select(0);
			addChild(this.menu);
		}
	}

	/**
	 * This widget or the first descendant PropertyWidget with the given name, or null.
	 */
	public final PropertyWidget findByName(String name)
	{
		return findByName(this, name);
	}

	private static PropertyWidget findByName(Widget w, String name)
	{
		// Depth first: this widget's own name is checked before any child's.
		if (w instanceof PropertyWidget && name.equals(w.getName())) return (PropertyWidget)w;
		if (w.children != null) {
			for (int i = 0; i < w.children.size(); i++) {
				PropertyWidget found;
				if ((found = findByName((Widget)w.children.elementAt(i), name)) != null) return found;
			}
		}
		return null;
	}

	/**
	 * Lays the text out in the child named "<page>.message", or in the page itself without one.
	 */
	public final void setMessage(String text, Font font, int align)
	{
		PropertyWidget area;
		if ((area = findByName(this.name + ".message")) == null) area = this;
		area.layoutText(text, font, align);
	}

	public void fired(Widget w)
	{
	}

	/**
	 * A labelled item opens the editor first and is sent as "command,value" once OK fires it
	 * again; a mode item flips its toggle; any other item runs its command.
	 */
	public void childFired(Widget sender, Widget item)
	{
		// The first FIRE on a labelled item only marks it checked; the next FIRE, finding it
		// checked, falls through and sends the value.
		if (item.isLabelled() && !item.isChecked()) {
			item.setChecked(true);
			return;
		}
		if (item.getMode() != 0) {
			item.setChecked(!item.isChecked());
			return;
		}
		// Clearing the check makes the next FIRE on a labelled item open the editor again.
		item.setChecked(false);
		String action;
		if ((action = item.getText()) != null) {
			// The selected index is captured now, when the choice is made, and the action runs
			// through the scheduler.
			this.scene.getScheduler().schedule(0, new MenuAction(this, this, this.menu, item, this.menu.selectedIndex, action));
		}
	}

	public void finishedAnimating(Widget w)
	{
	}
}
