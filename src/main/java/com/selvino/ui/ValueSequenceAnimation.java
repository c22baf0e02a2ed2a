package com.selvino.ui;

import unnamed.Timeout;

/**
 * Simple utility to perform value sequence animation.
 */
public final class ValueSequenceAnimation extends Timeout
{
  private int[] values;
  private int frame = 0;

  private int originalColor;
  private int originalFrame;
  private int totalFrames;
  private int delay;
  private int step;

  private Widget target;
  private Listener listener;
  private SceneCanvas ticker;

  public ValueSequenceAnimation(int[] values, int steps,
                                int interval, int step,
                                Widget target,
                                SceneCanvas ticker,
                                Listener listener)
  {
    this.values = values;
    this.totalFrames = steps;
    this.delay = interval;
    this.step = step;
    this.target = target;
    this.ticker = ticker;
    this.listener = listener;

    // Cache the values that are restored at the end of
    // each cycle and once the animation is done.
    this.originalColor = target.getFillColor();
    this.originalFrame = target.getFrame();
  }

  public final void run()
  {
    int delay = this.delay;
    // The cycle has length+step slots; the restore slot, which takes step frames, restores the
    // target between passes through the values.
    int index = this.frame%(this.values.length+this.step);

    // Reset the target at the end of each cycle
    if (index == this.values.length)
    {
      this.target.setFillColor(this.originalColor);
      this.target.setFrame(this.originalFrame);
      // The restore frame advances the frame by the step instead of one and stretches the delay by
      // the same factor, so the pause after each cycle lasts as long as that many frames. A step
      // of zero leaves no restore slot, so the values repeat without a pause.
      this.frame += this.step;
      delay *= this.step;
    }
    else
    {
      // Clearing the override with -1 comes before the value is set, so the sequence value is the
      // one shown.
      this.target.setFrame(-1);
      this.target.setFillColor(this.values[index]);
      this.frame++;
    }

    // Update screen in case the frame did alter the
    // actual visuals
    if (this.ticker != null) this.ticker.resume();
    // A total of zero loops forever; the restore at completion then never runs.
    if (this.frame < this.totalFrames ||
        this.totalFrames == 0)
    {
      this.armTimeout(delay);
    }
    else
    {
      // Restore the target on completion and notify
      // the listener if it's around
      this.target.setFillColor(this.originalColor);
      this.target.setFrame(this.originalFrame);
      if (this.listener != null)
      {
        this.listener.finishedAnimating(this.target);
      }
    }
  }
}
