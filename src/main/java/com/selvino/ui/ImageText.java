/*
 * Draws one cell of a grid image, or one SpriteSheet frame, at a fixed position. It can also draw
 * a row of cells that spells a string, one cell per character. In image mode the cell size is the
 * image size divided by the column and row counts. In sheet mode it is the sheet's full bounding
 * size. The finally block restores the caller's clip. After release, draw paints nothing.
 */
package com.selvino.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageText
{
	Image image = null;
	private SpriteSheet sheet = null;
	int cellWidth = 0, cellHeight = 0;
	private int columns = 1;
	int x = 0, y = 0, frame = 0;

	public ImageText(Image image, int x, int y, int columns, int rows)
	{
		this.x = x;
		this.y = y;
		this.image = image;
		// Counts below one are raised to one, so the cell sizes below never divide by zero.
		if (columns < 1)
			columns = 1;
		this.columns = columns;
		if (rows < 1)
			rows = 1;
		cellWidth = image.getWidth() / columns;
		cellHeight = image.getHeight() / rows;
	}

	public ImageText(SpriteSheet sheet, int x, int y)
	{
		this.x = x;
		this.y = y;
		this.sheet = sheet;
		this.cellWidth = sheet.getWidth();
		this.cellHeight = sheet.getHeight();
	}

	public final void release()
	{
		this.image = null;
		if (this.sheet != null)
		{
			SpriteSheet s = this.sheet;
			FrameRange[] ranges = s.ranges;
			s.ranges = null;
			if (ranges != null)
			{
				for (int i = 0; i < ranges.length; i++)
				{
					FrameRange fr = ranges[i];
					fr.components = null;
					fr.indexes = null;
					fr.indexOffsets = null;
					fr.sheet = null;
				}
			}
			s.images = null;
			s.xs = null;
			s.ys = null;
			s.widths = null;
			s.heights = null;
			s.columns = null;
			this.sheet = null;
		}
	}

	public final void draw(Graphics g, String text)
	{
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int crx = (cx + cw - 1);
		int cby = (cy + ch - 1);
		int wrx = (x + this.cellWidth - 1);
		int wby = (y + this.cellHeight - 1);

		// Skips drawing when the first cell's rectangle lies wholly outside the caller's clip.
		if (this.x > crx || wrx < cx || this.y > cby || wby < cy)
			return;
		g.clipRect(this.x, this.y, this.cellWidth, this.cellHeight);
		try
		{
			if (this.sheet != null)
			{
				if (text == null && this.frame >= 0)
					this.sheet.drawFrame(this.frame, this.x, this.y, g);
				else
				{
					if (text != null)
					{
						// Digits map to frames 0-9, a-z to 10-35 and A-Z to 36-61. Any other
						// character draws nothing but still takes its cell, so "a 1" puts frame 10
						// at x and frame 1 at x plus two cell widths.
						for (int i = 0; i < text.length(); i++)
						{
							int fr = -1;
							char c = text.charAt(i);
							if (c >= '0' && c <= '9')
								fr = c - '0';
							else if (c >= 'a' && c <= 'z')
								fr = c - 'a' + 10;
							else if (c >= 'A' && c <= 'Z')
								fr = c - 'A' + 36;
							// The caller's clip comes back for each character, because the
							// first cell's clip would cut away every later one.
							g.setClip(cx, cy, cw, ch);
							if (fr != -1)
								this.sheet.drawFrame(fr, this.x + i
									* this.cellWidth, this.y, g);
						}
					}
				}
			}
			else if (this.image != null)
			{
				if (text == null && this.frame >= 0)
				{
					// The whole image is shifted so the wanted cell lands on the clipped area:
					// with 4 columns and 8-pixel cells, frame 6 is column 2, row 1, so the image
					// goes to x-16, y-cellHeight.
					g.drawImage(this.image, this.x - this.cellWidth
						* (this.frame % this.columns), this.y - this.cellHeight
						* (this.frame / this.columns), Graphics.LEFT
						| Graphics.TOP);
				}
				else
				{
					if (text != null)
					{
						for (int i = 0; i < text.length(); i++)
						{
							int fr = -1;
							char c = text.charAt(i);
							if (c >= '0' && c <= '9')
								fr = c - '0';
							else if (c >= 'a' && c <= 'z')
								fr = c - 'a' + 10;
							else if (c >= 'A' && c <= 'Z')
								fr = c - 'A' + 36;
							if (fr != -1)
							{
								g.setClip(this.x + i * this.cellWidth, this.y,
									this.cellWidth, this.cellHeight);
								g.drawImage(this.image, this.x - this.cellWidth
									* (fr % this.columns) + i * this.cellWidth,
									this.y - this.cellHeight
										* (fr / this.columns), Graphics.LEFT
										| Graphics.TOP);
							}
						}
					}
				}
			}
		}
		finally
		{
			g.setClip(cx, cy, cw, ch);
		}
	}
}
