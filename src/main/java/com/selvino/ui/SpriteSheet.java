/*
 * Builds a multi-part sprite from midlet properties and draws numbered frames from it. Each
 * component is an image grid placed at an offset, and each frame range picks components and a cell
 * index for each. A frame is drawn from the first range that contains it, component by component,
 * each clipped to its own rectangle.
 */
package com.selvino.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	Image[] images;
	int[] xs, ys, widths, heights, columns;
	FrameRange[] ranges;

	static SpriteSheet load(MIDlet3G midlet, Widget w, String id)
	{
		// Keys follow id.componentN.image.*; cell width defaults to image width over columns, so a
		// 64-pixel image with 4 columns gives 16.
		int components = midlet.getIntProperty(id + ".component.count", 1);
		Image[] images = new Image[components];
		int[] xo = new int[components];
		int[] yo = new int[components];
		int[] width = new int[components];
		int[] height = new int[components];
		int[] imgcolumns = new int[components];
		int[] imgrows = new int[components];

		for (int i = 0; i < components; i++)
		{
			String imageName = midlet.getProperty(id + ".component" + i
				+ ".image");
			images[i] = w.loadImage(imageName);
			xo[i] = midlet.getIntProperty(id + ".component" + i + ".image.x",
				0);
			yo[i] = midlet.getIntProperty(id + ".component" + i + ".image.y",
				0);
			imgcolumns[i] = midlet.getIntProperty(id + ".component" + i
				+ ".image.columns", 1);
			imgrows[i] = midlet.getIntProperty(id + ".component" + i
				+ ".image.rows", 1);
			width[i] = midlet.getIntProperty(id + ".component" + i
				+ ".image.width", images[i].getWidth() / imgcolumns[i]);
			height[i] = midlet.getIntProperty(id + ".component" + i
				+ ".image.height", images[i].getHeight() / imgrows[i]);
		}

		// Ranges come from id.mapN.*. Min and max default to 0, so an unset range covers frame 0
		// only. An .index of -1, the default, means frame plus .index.offset.
		int ranges = midlet.getIntProperty(id + ".map.count", 1);
		FrameRange[] frameRanges = new FrameRange[ranges];

		for (int i = 0; i < ranges; i++)
		{
			int min = midlet.getIntProperty(id + ".map" + i + ".range.min", 0);
			int max = midlet.getIntProperty(id + ".map" + i + ".range.max", 0);
			int componentCount = midlet.getIntProperty(id + ".map" + i
				+ ".component.count", 1);
			int[] componentIndices = new int[componentCount];
			int[] componentIndexAdds = new int[componentCount];
			int[] componentIndexOffsets = new int[componentCount];

			for (int j = 0; j < componentCount; j++)
			{
				componentIndices[j] = midlet.getIntProperty(id + ".map" + i
					+ ".component" + j, 0);
				componentIndexAdds[j] = midlet.getIntProperty(id + ".map" + i
					+ ".component" + j + ".index", -1);
				componentIndexOffsets[j] = midlet.getIntProperty(id + ".map"
					+ i + ".component" + j + ".index.offset", 0);
			}

			FrameRange fr = new FrameRange(min, max, componentIndices,
				componentIndexAdds, componentIndexOffsets);
			frameRanges[i] = fr;
		}

		SpriteSheet ss = new SpriteSheet(images, xo, yo, width, height,
			imgcolumns, imgrows, frameRanges);
		// drawFrame draws through this back link and stops once release has cleared it.
		for (int i = 0; i < frameRanges.length; i++)
			frameRanges[i].sheet = ss;
		return ss;
	}

	private SpriteSheet(Image[] i, int[] xo, int[] yo, int[] width,
		int[] height, int[] columns, int[] rows, FrameRange[] ranges)
	{
		this.images = i;
		this.xs = xo;
		this.ys = yo;
		this.widths = width;
		this.heights = height;
		this.columns = columns;
		this.ranges = ranges;
	}

	public final void drawFrame(int frame, int dx, int dy, Graphics g)
	{
		if (this.ranges == null)
			return;
		for (int i = 0; i < this.ranges.length; i++)
		{
			// Ranges are tested in order, so the earlier of two overlapping ranges wins; a frame
			// in no range draws nothing.
			if (frame >= this.ranges[i].rangeMin
				&& frame <= this.ranges[i].rangeMax)
			{
				FrameRange range = this.ranges[i];
				if (range.sheet == null || range.components == null)
					return;
				SpriteSheet s = range.sheet;
				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();
				for (int j = 0; j < range.components.length; j++)
				{
					int c = range.components[j];
					// a fixed index wins over the frame-relative offset
					int index;
					if (range.indexes[j] != -1)
						index = range.indexes[j];
					else
						index = frame + range.indexOffsets[j];
					g.clipRect(dx + s.xs[c], dy + s.ys[c], s.widths[c],
						s.heights[c]);
					// Index 5 with 4 columns of 16x16 cells is column 1, row 1, so the image is
					// drawn at dx+x-16, dy+y-16 to land that cell in the clip.
					g.drawImage(s.images[c], dx + s.xs[c] - s.widths[c]
						* (index % s.columns[c]), dy + s.ys[c] - s.heights[c]
						* (index / s.columns[c]), Graphics.LEFT | Graphics.TOP);
					// Restoring the caller's clip keeps each component from being cut by the
					// previous one's rectangle.
					g.setClip(cx, cy, cw, ch);
				}
				return;
			}
		}
	}

	/**
	 * Width is the farthest right edge over all components: offsets 0 and 10 with width 16 give
	 * 26.
	 */
	public final int getWidth()
	{
		int width = 0;
		for (int i = 0; i < this.images.length; i++)
		{
			int rx;
			if ((rx = this.xs[i] + this.widths[i]) > width)
				width = rx;
		}
		return width;
	}

	public final int getHeight()
	{
		int height = 0;
		for (int i = 0; i < this.images.length; i++)
		{
			int ry;
			if ((ry = this.ys[i] + this.heights[i]) > height)
				height = ry;
		}
		return height;
	}
}
