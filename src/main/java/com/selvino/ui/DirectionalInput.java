package com.selvino.ui;

/**
 * Receives the direction and select keys; returning false stops the key there.
 */
public interface DirectionalInput
{
	public abstract boolean up();
	public abstract boolean down();
	public abstract boolean left();
	public abstract boolean right();
	/**
	 * The select key, handled like the four directions.
	 */
	public abstract boolean fire();
}
