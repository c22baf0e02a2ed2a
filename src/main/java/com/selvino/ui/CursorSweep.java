package com.selvino.ui;

import java.util.Random;
import unnamed.Timeout;

/**
 * Timeout that sweeps a widget's cursor through a group
 * of values: in order, back and forth, or at random.
 */
public final class CursorSweep extends Timeout
{
  private int group, start, span, steps, interval;
  private int frame = 0;

  private boolean pingPong;
  private Random random;
  private Widget selector;
  private Listener listener;
  private SceneCanvas ticker;

  public CursorSweep(int group, int first, int last,
                     boolean randomize, int steps, int interval,
                     Widget selector, boolean pingPong,
                     SceneCanvas ticker, Listener listener)
  {
    this.group = group;
    this.start = first;
    this.steps = steps;
    this.interval = interval;
    this.selector = selector;
    this.pingPong = pingPong;
    this.ticker = ticker;
    this.listener = listener;

    // Randomization needs a group of at least 3 items.
    this.span = (last - first + 1);
    if (this.span < 3) randomize = false;
    if (randomize) this.random = new Random();
  }

  /**
   * Each call shows one frame and then re-arms itself until the frame count reaches the step
   * count; a step count of zero repeats forever.
   */
  public final void run()
  {
    // Find the current selection: primary first, then
    // secondary. Only a selection outside the group is
    // kept, so that the sweep can restore it.
    int current = -1;
    if (this.group == 0)
    {
      if (this.selector.selected &&
          this.selector.focusFrame != -1)
      {
        current = this.selector.focusFrame;
      }
      else
      if (this.selector.toggled &&
          this.selector.pressedFrame != -1)
      {
        current = this.selector.pressedFrame;
      }

      // Drop a selection that lies inside the group
      if (current != -1)
      {
        if (current >= this.start &&
            current < this.start + this.span)
        {
          current = -1;
        }
      }
    }

    if (this.random != null)
    {
      // Pick a random offset from the current value, so
      // that the cursor never stays where it is.
      int offset = Math.abs(this.random.nextInt()) %
        (this.span - (current == -1 ? 2 : 1));

      // With a selection outside the group, zero restores
      // that selection.
      if (offset == 0 && current != -1)
      {
        this.selector.setFrame(current, this.group);
      }
      else
      {
        // Move the cursor by the offset, modulo the
        // group size.
        if (current == -1) offset += 1;
        // The offset is added to the widget's value relative to the group start and wrapped. For
        // example, start 10, span 5, value 13 and offset 3 gives (3+3)%5 = 1, so the cursor goes
        // to 11. A value below the group start, such as a restored selection, still wraps into it.
        int index = ((offset + (this.selector.getFrame() -
          this.start)) % this.span + this.span) % this.span;
        this.selector.setFrame(this.start + index, this.group);
      }
    }
    else
    // Ping pong
    if (this.pingPong)
    {
      // With a selection outside the group, one extra
      // last frame restores that selection; without one,
      // a cycle ends before the fold reaches the start.
      int limit = (this.span << 1) - 1;
      int position = this.frame %
        (current != -1 ? limit + 1 : Math.max(limit - 1, 1));

      // Positions past the end of the group run back
      // down towards its start.
      if (position >= this.span &&
          position != limit)
      {
        // This folds the position back down the group. For example, span 4 gives 0,1,2,3,2,1:
        // position 4 maps to 2 and position 5 maps to 1.
        position = (this.span << 1) - position - 2;
      }

      // Convert the effective position to a value that
      // is within the group, or restore the selection
      // on the extra frame.
      if (position == limit)
      {
        this.selector.setFrame(current, this.group);
      }
      else
      {
        this.selector.setFrame(this.start +
          position, this.group);
      }
    }
    // Plain
    else
    {
      // Step through the group in order; with a selection
      // outside the group, one extra frame restores it.
      int limit = (current == -1 ? this.span : this.span + 1);
      int position = this.frame % limit;
      // A position equal to span happens only when the limit is span+1, which means a selection
      // outside the group exists to restore.
      if (position == this.span)
      {
        this.selector.setFrame(current, this.group);
      }
      else
      {
        this.selector.setFrame(this.start +
          position, this.group);
      }
    }

    // Render the changes that were applied, if there
    // is a ticker.
    if (this.ticker != null) this.ticker.resume();

    // Increment and decide whether to re-poll
    this.frame ++;
    // The frame count is not wrapped, so a step count of zero repeats until the int overflows.
    if (this.frame < this.steps ||
        this.steps == 0)
    {
      this.armTimeout(this.interval);
    }
    // Finish and notify the listener
    else
    if (this.listener != null)
    {
      this.listener.finishedAnimating(this.selector);
    }
  }
}
