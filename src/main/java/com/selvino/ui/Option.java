/*
 * A named integer choice with a position field that starts at zero.
 */
package com.selvino.ui;

public final class Option
{
	public String name;
	public int value, position = 0;

	public Option(String name, int value)
	{
		this.name = name;
		this.value = value;
	}
}
