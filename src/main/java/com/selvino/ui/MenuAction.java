/*
 * A Timeout that carries out one menu choice. An action starting with context=, video= or send=
 * passes the rest of the string to the owner's midlet, so "video=intro" plays "intro". Any other
 * action goes to each of the owner's menu listeners, together with the page, menu, widget and id.
 */
package com.selvino.ui;

import unnamed.Timeout;

public final class MenuAction extends Timeout
{
	private PropertyWidget page;
	private Menu menu;
	private Widget widget;
	private int actionId;
	private String action;
	private final PropertyWidget owner;
	
	public MenuAction(PropertyWidget owner, PropertyWidget page, Menu menu, Widget widget, int actionId, String action)
	{
		this.owner = owner;
		this.page = page;
		this.menu = menu;
		this.widget = widget;
		this.actionId = actionId;
		this.action = action;
	}

	public final void run()
	{
		MIDlet3G[] listeners;
		
		if (action.startsWith("context="))
		{
			owner.midlet.setContext(action.substring(8));
			return;
		}
	
		if (action.startsWith("video="))
		{
			owner.midlet.playVideo(action.substring(6));
			return;
		}
	
		if (action.startsWith("send="))
		{
			owner.midlet.send(action.substring(5));
			return;
		}			
		
		if(owner.menuListeners != null)
		{
			listeners = owner.menuListeners;
			for(int i=0; i<(listeners.length); i++)
			{
				listeners[i].menuSelected(page, menu, widget, actionId, action);
			}
		}
	}
}
