/*
 * Maps an inclusive range of frame numbers to the sheet components drawn for it, and to each
 * component's cell index rule.
 */
package com.selvino.ui;

public final class FrameRange
{
	SpriteSheet sheet;
	int rangeMin, rangeMax;
	int[] components;
	int[] indexes;
	int[] indexOffsets;

	public FrameRange(int rangeMin, int rangeMax, int[] components,
		int[] indexes, int[] indexOffsets)
	{
		this.rangeMin = rangeMin;
		this.rangeMax = rangeMax;
		this.components = components;
		this.indexes = indexes;
		this.indexOffsets = indexOffsets;
	}
}
