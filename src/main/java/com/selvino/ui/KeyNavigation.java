package com.selvino.ui;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import unnamed.Timeout;

/**
 * Utility - timeout that resolves keyboard navigation.
 */
public final class KeyNavigation extends Timeout
{
  private int action;
  private final SceneCanvas owner;

  /**
   * Simple constructor. Resolves the game action of
   * the key code and stores the reference.
   */
  public KeyNavigation(SceneCanvas owner, int keyCode)
  {
    this.owner = owner;
    this.action = owner.canvas.getGameAction(keyCode);
  }

  /**
   * Execute a keyboard timeout. The key goes to the
   * listeners first; if none of them rejects it, the
   * focused widget takes it, or else the selection moves
   * between widgets. FIRE activates the selection.
   */
  public final void run()
  {
    // Nothing to do without a scene!
    if (this.owner.scene == null) return;
    
    // Each listener sees the key in turn; one that
    // returns false stops the key from going further.
    boolean passOn = true;
    DirectionalInput[] listeners;
    // The listener array is read once into a local, so this run uses a single array throughout.
    if ((listeners = this.owner.listeners) != null)
    for (int u=0; passOn && u < listeners.length; u++)
    {
      if (passOn)
      switch (this.action)
      {
        case Canvas.LEFT:
        {
          if (!listeners[u].left())
          passOn = false;
          break;
        }

        case Canvas.RIGHT:
        {
          if (!listeners[u].right())
            passOn = false;
          break;
        }

        case Canvas.DOWN:
        {
          if (!listeners[u].down())
          passOn = false;
          break;
        }

        case Canvas.UP:
        {
          if (!listeners[u].up())
            passOn = false;
          break;
        }

        case Canvas.FIRE:
        {
          if (!listeners[u].fire())
            passOn = false;
          break;
        }
      }
    }

    // No listener rejected the key.
    if (passOn)
    {
      // A focused widget takes the key itself.
      Widget activeChild = this.owner.scene.getActiveChild();
      if (activeChild != null)
      {
        if (passOn)
        switch (this.action)
        {
          case Canvas.LEFT:
          {
            activeChild.left();
            break;
          }

          case Canvas.RIGHT:
          {
            activeChild.right();
            break;
          }

          case Canvas.DOWN:
          {
            activeChild.down();
            break;
          }

          case Canvas.UP:
          {
            activeChild.up();
            break;
          }

          case Canvas.FIRE:
          {
            activeChild.fire();
            break;
          }
        }

        // Run the ticker and stop here.
        this.owner.resume();
        return;
      }

      // Cursor keys move the selection.
      else
      if (this.action == Canvas.UP ||
          this.action == Canvas.DOWN ||
          this.action == Canvas.LEFT ||
          this.action == Canvas.RIGHT)
      {
        // Basically check for PropertyWidget-derived
        // cursors, and iterate the menu instead.
        if (this.owner.scene instanceof PropertyWidget)
        {
          PropertyWidget property = (PropertyWidget)
            this.owner.scene;

          // The menu item selected by the key, or null
          // if there is none.
          Widget selection = null;
          switch (this.action)
          {
           case Canvas.UP:
           case Canvas.LEFT:
            {
              Menu menu = property.menu;
              if (menu == null ||
                  menu.children == null ||
                  menu.children.size() == 0)
              {
                break;
              }

              // Sequentially select backwards through
              // the menu, wrapping to the last element;
              // without a selection, start at the first.
              if (menu.selectedIndex != -1)
              {
                if (menu.selectedIndex > 0)
                {
                  menu.select(menu.selectedIndex-1);
                }
                else
                {
                  menu.select(menu.children.size()-1);
                }
              }
              else
              {
                menu.select(0);
              }

              // Grab the selection.
              selection = menu.selectedIndex == -1 ?
                null : (Widget) menu.children
                  .elementAt(menu.selectedIndex);
              break;
            }

           case Canvas.DOWN:
           case Canvas.RIGHT:
            {
              Menu menu = property.menu;
              if (menu == null ||
                  menu.children == null ||
                  menu.children.size() == 0)
              {
                break;
              }

              // Sequentially select forth through
              // the menu, wrapping to the first element;
              // without a selection, start at the last.
              if (menu.selectedIndex == -1)
              {
                menu.select(menu.children.size()-1);
              }
              else
              if (menu.selectedIndex < menu.children.size()-1)
              {
                menu.select(menu.selectedIndex + 1);
              }
              else
              {
                menu.select(0);
              }

              // Grab the selection.
              selection = menu.selectedIndex == -1 ?
                null : (Widget) menu.children
                  .elementAt(menu.selectedIndex);
              break;
            }
          }

          // Take the menu's selection as is
          this.owner.selection = selection;
        }

        // General widget navigation, here we use a simple
        // algorithm to pick whatever seems good.
        else
        {
          // Collect the scene's widgets.
          Vector candidates = new Vector();
          this.owner.scene.collectFocusable(candidates);
          Widget[] widgets = new Widget[candidates.size()];
          for (int u=0; u < widgets.length; u++)
          {
            widgets[u] = (Widget) candidates.elementAt(u);
          }
          // The widgets have been copied into the array, so the vector is no longer needed.
          candidates.removeAllElements();

          // Without a selection, start at the first widget
          if (this.owner.selection == null)
          {
            if (widgets.length > 0)
            {
              this.owner.selection = widgets[0];
            }
          }
          else
          {
            // Pick the widget closest to the selection in
            // the direction of the key.
            int bestMatch = -1;
            int bestDistance = 0;
            for (int u=0; u < widgets.length; u++)
            {
              Widget candidate;
              if ((candidate = widgets[u]) == this.owner.selection)
              {
                continue;
              }

              // Perform the action-specific distance calculation.
              // Choose either the horizontal or vertical mid point
              // to resolve the arithmetic against the item.
              int distance = 0;
              switch (this.action)
              {
               case Canvas.LEFT:
                {
                  distance = candidate.distanceSqToRight
                    (this.owner.selection.left,
                     this.owner.selection.top +
                     this.owner.selection.height/2);
                  break;
                }

               case Canvas.RIGHT:
                {
                  distance = candidate.distanceSqToLeft
                    (this.owner.selection.left +
                     this.owner.selection.width,
                     this.owner.selection.top +
                     this.owner.selection.height/2);
                  break;
                }

               case Canvas.DOWN:
                {
                  distance = candidate.distanceSqToTop
                    (this.owner.selection.left +
                     this.owner.selection.width/2,
                     this.owner.selection.top +
                     this.owner.selection.height);
                  break;
                }

               case Canvas.UP:
                {
                  distance = candidate.distanceSqToBottom
                    (this.owner.selection.left +
                     this.owner.selection.width/2,
                     this.owner.selection.top);
                  break;
                }
              }

              // See if the current widget fits better.
              if (bestMatch == -1 || distance < bestDistance)
              {
                bestMatch = u;
                bestDistance = distance;
              }
            }

            // If there was a best match, do the focus
            // shift actually.
            if (bestMatch != -1)
            {
              // The old widget is deselected before the pointer moves; otherwise two widgets would
              // stay marked as selected.
              this.owner.selection.setSelected(false);
              this.owner.selection = widgets[bestMatch];
            }
          }
        }

        if (this.owner.selection != null)
        {
          // In case the selection is out of window, swap
          // framing in a discrete way here.
          if (this.owner.selection.top < 0)
          {
            this.owner.scene.moveTo(this.owner.originX,
              this.owner.scene.top - this.owner.selection.top);
            this.owner.overflowed = true;
          }
          else
          if (this.owner.selection.top +
                this.owner.selection.height > this.owner.
                  canvas.getHeight())
          {
            this.owner.scene.moveTo(this.owner.originX,
              this.owner.originY);
            this.owner.overflowed = true;
          }

          // Select it now.
          this.owner.selection.setSelected(true);
        }
      }

      // FIRE on a property widget targets the menu's
      // current selection.
      else
      if (this.action == Canvas.FIRE &&
          this.owner.scene instanceof PropertyWidget)
      {
        Menu menu = ((PropertyWidget) this.owner.scene).menu;
        this.owner.selection = menu != null &&
          menu.children != null && menu.children.size() != 0 &&
          menu.selectedIndex != -1 ?
            (Widget) menu.children.elementAt(menu.selectedIndex) : null;
      }
    }

    // FIRE activates the selection, or selects it
    // if it is not active.
    if ((passOn) && this.action == Canvas.FIRE &&
        this.owner.selection != null)
    {
      if (this.owner.selection.isSelected())
        this.owner.selection.fire();
      else
        this.owner.selection.setSelected(true);
    }

    // Run the ticker now.
    this.owner.resume();
  }
}
