/*
 * A rectangle in a SceneCanvas that draws image cells, plain or wrapped text lines, child widgets
 * and borders, and turns directional and digit keys into scrolling, toggling or number editing.
 * Every setter that changes what is drawn calls scene.postEvent(this), but only while visible, so
 * hidden or closed widgets post nothing. Text is stored as Option lines: layoutText or
 * setTextInternal fills them and layoutLines places them, and the numeric and labelled forms both
 * pass through setTextInternal. Children live in a Vector; pressing one makes it the parent's
 * single activeChild. Modes 1 to 3 tie the toggled flag to a Host setting, read on every paint and
 * written back through setChecked.
 */
package com.selvino.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Timeout;
import unnamed.Tokenizer;

/**
 * Directional keys are handled by up, down, left, right and fire, and each of them returns true.
 */
public class Widget implements DirectionalInput {
    protected String name;

    /**
     * Cell 0 is the main image, whose frame paint chooses from selected, toggled and frameIndex;
     * cells 1 and up are drawn with whatever frame they already hold.
     */
    ImageText[] frames = null;
    /**
     * Frame drawn for cell 0 when no focus or pressed frame applies; -1 hides cell 0.
     */
    private int frameIndex = 0;
    /**
     * Frame used for cell 0 while selected, or for pressedFrame while toggled; -1 turns that
     * override off.
     */
    int focusFrame = 1;
    int pressedFrame = 2;
    /**
     * While either flag is false, layout() recomputes position and/or size from the content, then
     * sets both back to true.
     */
    boolean autoPosition = true;
    boolean autoSize = true;
    int left, top;
    int width, height;

    // 0 = None, 1 = Sound on/Sound off, 2 = Flash on/Flash off,
    //           3 = Vibrate on/Vibrate off
    private int mode = 0;
    private Host modeSource = null;
    private String text = null;
    /**
     * -1 in any of these means unset: no background fill, text colour taken from the Graphics, or
     * no border.
     */
    int fillColor = -1, textColor = -1, focusBorderColor = -1, borderColor = -1;
    Vector children = null;
    /**
     * Each Option holds a line's text in name, its y offset within the text in value and its x
     * offset from left in position.
     */
    private Option[] lines = null;
    /**
     * Subtracted from each line's value when painting, so a negative offset pushes text down.
     * Example: -padding leaves a top margin of padding.
     */
    private int scrollOffset = 0;
    Font font;
    SceneCanvas scene;
    boolean visible = true;
    boolean selected = false;
    private boolean focusable = false;

    boolean toggled = false;
    Listener[] listeners = null;
    private int textAlign;
    /**
     * The child currently pressed. setPressed keeps at most one.
     */
    private Widget activeChild = null;
    private boolean pressed = false;
    private Widget parent = null;

    /**
     * When true, the arrow keys and enterDigit edit numValue instead of scrolling or toggling.
     */
    private boolean numeric = false;

    /**
     * When true, the display reads "label: <value>", getText appends the value, and
     * setChecked(true) opens the text editor.
     */
    private boolean labelled = false;

    private String valueText = null;
    private String labelText = null;
    private int maxSize = 25;
    private int constraints = 0;

    private int numValue = 0;
    private int step = 1;
    private int maxValue = 10, minValue = 0;

    /**
     * True after a digit key, so the next digit is appended to numValue rather than replacing it;
     * every other number change clears it.
     */
    private boolean typingDigits = false;
    int padding = 0;
    /**
     * While non-null, the text setters route their string here instead of into lines, and paint
     * hands it to cell 0's draw.
     */
    private String editPrompt = null;
    /**
     * One slot per frame. While this array is null, paint may use the focus and pressed frames;
     * once allocated, it never goes back to null.
     */
    private Timeout[] animations = null;

    private Widget() {
    }

    /**
     * Width and height start at zero, so text laid out before setBounds has no room to wrap into.
     */
    protected Widget(int x, int y, SceneCanvas scene, String name) {
        this.name = name;
        this.scene = scene;
        left = x;
        top = y;
    }

    public Widget(int x, int y, int width, int height, SceneCanvas scene,
            String name) {
        this.name = name;
        this.scene = scene;
        left = x;
        top = y;
        this.width = width;
        this.height = height;
    }

    /**
     * x and y place the image inside the widget, which starts at 0,0, so the size covers the
     * offset plus the image. Allocating animations here makes paint use frameIndex for cell 0
     * rather than the focus and pressed frames.
     */
    public Widget(Image image, int x, int y, int cellWidth, int cellHeight,
            SceneCanvas scene, String name) {
        this.name = name;
        frames = new ImageText[1];
        frames[0] = new ImageText(image, x, y, 1, 1);
        animations = new Timeout[1];
        this.scene = scene;
        left = 0;
        top = 0;
        width = x + image.getWidth();
        height = y + image.getHeight();
    }

    /**
     * Text lines are not re-placed here; their alignment still uses the old width and height until
     * layoutText, layoutLines or layout runs again.
     */
    public final void setBounds(int x, int y, int width, int height) {
        left = x;
        top = y;
        this.width = width;
        this.height = height;
        if (visible) {
            scene.postEvent(this);
        }
    }

    public final String getName() {
        return name;
    }

    /**
     * Teardown runs bottom up: children first, then the link to the parent, the pressed child, the
     * animations and the frames. A Throwable from a child's close ends that loop, but the vector
     * is still emptied.
     */
    public void close() {
        if (children != null) {
            try {
                int i;
                for (i = 0; i < children.size(); i++) {
                    ((Widget) children.elementAt(i)).close();
                }
            } catch (Throwable x) {
            }
            children.removeAllElements();
            children = null;
        }
        // clearActiveChild only clears the parent's pointer when this widget is the one it holds.
        if (parent != null) {
            parent.clearActiveChild(this);
            parent = null;
        }
        if (activeChild != null) {
            activeChild.setPressed(false);
            activeChild = null;
        }
        // Each live slot gets setActive(true) and is then set to null, the same steps used by
        // stopAnimation and by hiding.
        if (animations != null) {
            int i;
            for (i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                    animations[i].setActive(true);
                    animations[i] = null;
                }
            }
        }
        if (frames != null) {
            int i;
            for (i = 0; i < frames.length; i++) {
                frames[i].release();
            }
            frames = null;
        }
        labelText = null;
        valueText = null;
        lines = null;
        font = null;
        scene = null;
        // With visible false, later setter calls skip scene.postEvent, so they do not touch the
        // scene field that is now null.
        visible = false;
        focusable = false;
        selected = false;
        toggled = false;
        listeners = null;
        modeSource = null;
        mode = 0;
        text = null;
    }

    /**
     * Reads the separate text field, not the displayed lines. Example: text "Name" with labelled
     * set and value "Bob" returns "Name,Bob". When text is null, the result is null even for a
     * labelled widget.
     */
    public final String getText() {
        if (text != null) {
            if (labelled) {
                return text + "," + valueText;
            }
            return text;
        }
        return null;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * mode is assigned before setChecked, so the value just read from the Host is passed back into
     * the matching Host setter. A call with the current mode changes nothing, even if the source
     * differs.
     */
    public final void setMode(int mode, Host source) {
        if (this.mode != mode) {
            this.mode = mode;
            modeSource = source;
            // Modes other than 1 to 3 are only stored. For 1 to 3, source must be non-null,
            // because its getter is called at once.
            switch (mode) {
                case 1:
                    setChecked(source.isSoundEnabled());
                    break;
                case 2:
                    setChecked(source.isFlashEnabled());
                    break;
                case 3:
                    setChecked(source.isVibrateEnabled());
                    break;
            }
            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    public final Widget getChild(int index) {
        // An index past the end, or having no children, gives null. The index must not be
        // negative, since Vector.elementAt rejects that.
        return ((children != null) && (index < children.size())) ? ((Widget) children.elementAt(index)) : null;
    }

    /**
     * Only slot 0 is used. Any animation already there is stopped and replaced with a CursorSweep
     * that gets the scene only when repaint is set, and the new one is scheduled after startDelay.
     * frames must be non-null.
     */
    public final void animate(int first, int last,
            boolean randomize, int steps,
            int startDelay, int interval, boolean pingPong,
            boolean repaint,
            Listener listener) {
        // With an empty frames array, animations stays null and the check below skips all the
        // work.
        if (animations == null) {
            if (frames.length > 0) {
                animations = new Timeout[frames.length];
            }
        }
        if (0 < frames.length) {
            if (animations[0] != null) {
                animations[0].setActive(true);
                animations[0] = null;
            }
            animations[0] = new CursorSweep(0, first, last,
                    randomize, steps, interval, this,
                    pingPong, repaint ? scene : null,
                    listener);
            scene.getScheduler().schedule(startDelay, animations[0]);
        }
    }

    /**
     * Works like animate but needs no frames, allocating a single slot if none exists. As in
     * animate, slot 0 is stopped and replaced, and the replacement gets the scene only when
     * repaint is set.
     */
    public final void animateColors(int[] colors, int interval,
            int startDelay, int step, boolean repaint,
            Listener listener) {
        if (animations == null) {
            animations = new Timeout[1];
        }
        if (animations[0] != null) {
            animations[0].setActive(true);
            animations[0] = null;
        }
        animations[0] =
                new ValueSequenceAnimation(colors, 50, interval, step, this,
                (repaint ? scene : null), listener);
        scene.getScheduler().schedule(startDelay, animations[0]);
    }

    /**
     * The slots are emptied but the array itself stays allocated, so paint keeps ignoring the
     * focus and pressed frames afterwards.
     */
    public final void stopAnimation() {
        if (animations != null) {
            int i;
            for (i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                    animations[i].setActive(true);
                    animations[i] = null;
                }
            }
        }
    }

    /**
     * True while an animation is set in one of the slots; stopAnimation clears them.
     */
    public final boolean isAnimating() {
        if (animations != null) {
            int i;
            for (i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public Widget getActiveChild() {
        return activeChild;
    }

    /**
     * Matching on identity stops a released child from clearing a newer active child.
     */
    private void clearActiveChild(Widget child) {
        if (activeChild == child) {
            activeChild = null;
        }
    }

    public final void setParent(Widget parent) {
        this.parent = parent;
    }

    /**
     * Pressing releases the parent's previous active child (recursing into its setPressed(false))
     * and then makes this widget active, but only if the parent's children list contains it.
     * Without a parent the flag drops straight back to false, though the repaint is still posted.
     */
    private void setPressed(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            if (parent != null) {
                if (pressed) {
                    if (this != parent.activeChild) {
                        if (parent.activeChild != null) {
                            parent.activeChild.setPressed(false);
                            parent.activeChild = null;
                        }
                        if (parent.children != null) {
                            int i;
                            for (i = 0; i < parent.children.size(); i++) {
                                if (parent.children.elementAt(i) == this) {
                                    parent.activeChild = this;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    parent.clearActiveChild(this);
                }
            } else {
                this.pressed = false;
            }
            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    /**
     * Depth-first: a widget comes before its descendants, and invisible widgets are collected as
     * well.
     */
    public final void collectFocusable(Vector v) {
        if (focusable) {
            v.addElement(this);
        }
        if (children != null) {
            int i;
            for (i = 0; i < children.size(); i++) {
                ((Widget) children.elementAt(i)).collectFocusable(v);
            }
        }
    }

    public final void setFillColor(int color) {
        fillColor = color;
        if (visible) {
            scene.postEvent(this);
        }
    }

    public final int getFillColor() {
        return fillColor;
    }

    public final void setFocusBorderColor(int color) {
        focusBorderColor = color;
        if (visible) {
            scene.postEvent(this);
        }
    }

    public final void setBorderColor(int color) {
        borderColor = color;
        if (visible) {
            scene.postEvent(this);
        }
    }

    /**
     * Only a child whose textColor is still -1 takes the colour. Once it has one, later calls
     * leave it as it is, but its own children are still visited. The repaint depends on this
     * widget's visibility, not the child's.
     */
    private void propagateTextColor(int color) {
        if (children != null) {
            int i;
            for (i = 0; i < children.size(); i++) {
                Widget child;
                if ((child = (Widget) children.elementAt(i)).textColor == -1) {
                    if (child.textColor != color) {
                        child.textColor = color;
                        if (visible) {
                            scene.postEvent(child);
                        }
                    }
                }
                child.propagateTextColor(color);
            }
        }
    }

    /**
     * Propagation runs even when this widget's own colour is unchanged, so children still at -1
     * pick it up.
     */
    public final void setTextColor(int color) {
        boolean changed = (textColor != color);
        if (changed) {
            textColor = color;
        }
        propagateTextColor(color);
        if (changed) {
            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    /**
     * Cell 0's frame itself is assigned during paint from this index.
     */
    public final void setFrame(int index) {
        if (frameIndex != index) {
            frameIndex = index;
            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    /**
     * cell -1 sets every cell and frameIndex. Cell 0 also updates frameIndex, so paint does not
     * overwrite the choice. A cell outside -1 to length-1, or a null frames array, is ignored.
     */
    public final void setFrame(int frame, int cell) {
        if (frames != null && cell < frames.length && cell >= -1) {
            if (cell == -1) {
                int i;
                for (i = 0; i < frames.length; i++) {
                    ImageText source;
                    source = frames[i];
                    source.frame = frame;
                }
                frameIndex = frame;
            } else {
                final ImageText source;
                source = frames[cell];
                source.frame = frame;
                if (cell == 0) {
                    frameIndex = frame;
                }
            }
            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    public final int getFrame() {
        return frameIndex;
    }

    /**
     * Passing the image cell 0 already holds changes nothing, even with new frame numbers.
     * Otherwise every cell is released and replaced by one cell. Size only grows. Example: image
     * 60 wide, 3 columns, x 10, left 0 gives w = 20 + 10 = 30.
     */
    public final void setImage(Image image, int focusFrame,
            int pressedFrame, int x, int y, int columns,
            int rows) {
        if ((frames == null)
                || (frames.length <= 0)
                || (frames[0].image != image)) {
            if (frames != null) {
                int i;
                for (i = 0; i < frames.length; i++) {
                    frames[i].release();
                }
            }
            frames = new ImageText[1];
            // Zero or negative grid counts become 1, which also keeps the divisions below from
            // dividing by zero.
            if (columns < 1) {
                columns = 1;
            }
            if (rows < 1) {
                rows = 1;
            }
            frames[0] =
                    new ImageText(image, x, y, columns, rows);
            this.focusFrame = focusFrame;
            this.pressedFrame = pressedFrame;
            int w, h;
            if ((w =
                    (image.getWidth() / columns + x) - left) > width) {
                width = w;
            }
            if ((h = (image.getHeight() / rows + y) - top) > height) {
                height = h;
            }
            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    /**
     * frames and animations grow by one together, so slot i keeps matching frame i. Size grows to
     * cover t.x + cellWidth and t.y + cellHeight, measured without subtracting left or top.
     */
    public final void addFrame(ImageText t) {
        if (animations == null) {
            animations = new Timeout[1];
        }
        if (frames == null) {
            frames = new ImageText[1];
        } else {
            ImageText[] newFrames;
            newFrames = new ImageText[frames.length + 1];
            System.arraycopy(frames, 0, newFrames, 0,
                    frames.length);
            frames = newFrames;
            Timeout[] newAnims;
            newAnims = new Timeout[animations.length + 1];
            System.arraycopy(animations, 0, newAnims, 0,
                    animations.length);
            animations = newAnims;
        }
        frames[frames.length - 1] = t;
        int w, h;
        if ((w = (t.x + t.cellWidth)) > width) {
            width = w;
        }
        if ((h = (t.y + t.cellHeight)) > height) {
            height = h;
        }
        if (visible) {
            scene.postEvent(this);
        }
    }

    /**
     * Only adds to the list: the child's parent is set separately through setParent. Adding the
     * same object twice is ignored.
     */
    public final void addChild(Widget child) {
        if (children != null) {
            int i;
            for (i = 0; i < children.size(); i++) {
                if (children.elementAt(i) == child) {
                    return;// (member, abort)
                }
            }
        } else {
            children = new Vector();
        }
        children.addElement(child);
        if (visible) {
            scene.postEvent(this);
        }
    }

    /**
     * Direct children are checked first, then each child's subtree in order.
     */
    public final boolean hasDescendant(Widget child) {
        if (children != null) {
            int i;
            for (i = 0; i < children.size(); i++) {
                if (children.elementAt(i) == child) {
                    return true;
                }
            }
            for (i = 0; i < children.size(); i++) {
                if (((Widget) children.elementAt(i)).hasDescendant(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Already placed lines keep their old offsets until layoutText, layoutLines or layout runs
     * again.
     */
    public final void setPadding(int padding) {
        if (this.padding != padding) {
            this.padding = padding;

            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    /**
     * Greedy word wrap into width - 2*padding. Each token adds its width plus one space to
     * lineLen. Example: width 100, padding 5, space 4, three 30-wide words: 34, then 68, then
     * 68+30 = 98 > 90, so the third word starts a new line. The lineLen != 0 test lets a word
     * wider than the room sit alone on a line.
     */
    public final void layoutText(String str, Font font, int align) {
        // Clearing the prompt makes this text show as lines rather than being routed into the
        // prompt.
        this.editPrompt = null;

        this.textAlign = align;
        this.font = font;

        int lineHeight;
        // This line height (font height + 2) is used the same way by layoutLines, layout, scroll
        // and paint.
        lineHeight = font.getHeight() + 2;

        Vector tmp;
        tmp = new Vector();
        int lineLen = 0;
        int yPos = 0;
        int spaceWidth;
        spaceWidth = font.stringWidth(" ");

        StringBuffer lineBuf;
        lineBuf = new StringBuffer();
        String token;
        Tokenizer st;
        st = new Tokenizer(str, wordSeparators);

        while (st.hasMoreTokens()) {
            token = st.nextToken();
            int tokenWidth = font.stringWidth(token);
            if ((lineLen != 0)
                    && (lineLen + tokenWidth > (width - (padding << 1)))) {
                tmp.addElement(new Option(lineBuf.toString(), yPos));
                lineBuf.delete(0, lineBuf.length());
                lineLen = 0;
                yPos += lineHeight;
            }
            if (lineBuf.length() != 0) {
                lineBuf.append(' ');
            }
            lineBuf.append(token);
            lineLen += (tokenWidth + spaceWidth);
            String delim = st.getLastDelimiter();

            boolean appended = false;
            int i = 0;
            // The first '\n' after a word ends the current line, and every '\n' moves yPos down
            // one line height. Example: "a\n\nb" puts "a" at 0 and "b" at 2 line heights, leaving
            // one blank row.
            while (i < delim.length() &&
                    (i = delim.indexOf('\n', i)) != -1) {
                if (!appended) {
                    tmp.addElement(new Option(lineBuf.toString(), yPos));
                    lineBuf.delete(0, lineBuf.length());
                    appended = true;
                }
                ++i;
                lineLen = 0;
                yPos += lineHeight;
            }
        }
        // Words left after the last break become the final line.
        if (lineBuf.length() != 0) {
            tmp.addElement(new Option(lineBuf.toString(), yPos));
        }

        // Wrapped text is never treated as a number.
        numeric = false;
        lines = new Option[tmp.size()];
        int i;
        for (i = 0; i < this.lines.length; i++) {
            this.lines[i] = (Option) tmp.elementAt(i);
        }
        // Placement depends on the current width, height and padding, so the bounds should be set
        // before this call.
        layoutLines();
        if (visible) {
            scene.postEvent(this);
        }
    }

    public final void setEditPrompt(String editPrompt) {
        this.editPrompt = editPrompt;
        if (visible) {
            scene.postEvent(this);
        }
    }

    public final int getValue() {
        return numValue;
    }

    public final void setTextWithFont(String text, Font font, int textAlign) {
        setTextInternal(text, font, textAlign, false);
    }

    /**
     * Always a single unwrapped line. When a prompt is active, lines is left null and the string
     * becomes the new prompt instead. font must be non-null for layoutLines.
     */
    private void setTextInternal(String str, Font font, int align, boolean numeric) {
        this.textAlign = align;
        this.font = font;
        this.numeric = numeric;
        this.lines = null;

        if (editPrompt != null) {
            setEditPrompt(str);
        } else {
            this.lines = new Option[1];
            this.lines[0] = new Option(str, 0);
            layoutLines();
        }

        if (visible) {
            scene.postEvent(this);
        }
    }

    private static final char[] wordSeparators = new char[]{'\n', '\t', ' '};

    // Alignment bits: 8 = vertically centred, 4 = bottom,
    // 1 = right, 16 = horizontally centred
    private void layoutLines() {
        int lineHeight = font.getHeight() + 2;
        int i;
        if ((textAlign & 8) == 8) {
            int textHeight = ((lines.length - 1) * lineHeight) + font.getHeight();
            scrollOffset = -((height - textHeight) / 2);
        } else {
            if ((textAlign & 4) == 4) {
                int textHeight = ((lines.length - 1) * lineHeight) + font.getHeight();
                scrollOffset = -(height - textHeight - padding);
            } else {
                scrollOffset = -padding;
            }
        }
        if ((textAlign & 1) == 1) {
            for (i = 0; i < lines.length; i++) {
                Option line;
                int lineWidth;
                line = lines[i];
                lineWidth = font.stringWidth(line.name);
                line.position = ((width - lineWidth) - padding);
            }
        } else if ((textAlign & 16) == 16) {
            for (i = 0; i < lines.length; i++) {
                Option line;
                int lineWidth;
                line = lines[i];
                lineWidth = font.stringWidth(line.name);
                line.position = (((width - lineWidth) / 2));
            }
        } else {
            for (i = 0; i < lines.length; i++) {
                Option line;
                line = lines[i];
                line.position = padding;
            }
        }
    }

    /**
     * Grows a bounding box, with inclusive right and bottom edges, over the frames, the text lines
     * and the already laid-out children. Without a fill colour the box replaces the bounds; with
     * one, the bounds can only grow to contain it. Both flags are then set to true, so repeat
     * calls do nothing until a flag is cleared again.
     */
    public final void layout() {
        if (!autoPosition
                || !autoSize) {
            ImageText source;
            // Sentinels that any real edge replaces. If nothing contributes, left and top fall
            // back to the current fields below.
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE, right = Integer.MIN_VALUE;
            // With position kept, only the size is derived, measured from the current left and
            // top.
            if (autoPosition) {
                left = this.left;
                top = this.top;
            }
            if (frames != null) {
                int i;
                for (i = 0; i < frames.length; i++) {
                    source = frames[i];
                    if (!autoPosition) {
                        if (source.x < left) {
                            left = source.x;
                        }
                        if (source.y < top) {
                            top = source.y;
                        }
                    }
                    if (!autoSize) {
                        int itemBottom;
                        int itemRight;
                        if (((itemBottom =
                                ((source.y + (source.cellHeight - 1)))) > bottom)) {
                            bottom = itemBottom;
                        }
                        if (((itemRight =
                                ((source.x + (source.cellWidth - 1)))) > right)) {
                            right = itemRight;
                        }
                    }
                }
            }
            if (!autoPosition) {
                if (left < padding) {
                    left = padding;
                }
                if (left == Integer.MAX_VALUE) {
                    left = this.left;
                }
                if (top == Integer.MAX_VALUE) {
                    top = this.top;
                }
            }
            if (lines != null) {
                if (!autoSize) {
                    scrollOffset = -padding;
                    int lineHeight = font.getHeight() + 2;
                    int itemBottom;
                    // Text height is (lines - 1) * line height + font height. Example: 3 lines
                    // with font 10 gives 34 rows, so bottom = top + 33.
                    if (((itemBottom =
                            ((lines.length - 1) * lineHeight
                            + font.getHeight() + top
                            - 1)) > bottom)) {
                        bottom = itemBottom;
                    }
                    int i;
                    for (i = 0; i < lines.length; i++) {
                        Option line;
                        line = lines[i];
                        int itemRight;
                        if (((itemRight =
                                (font.stringWidth(line.name)
                                + padding
                                + left - 1)) > right)) {
                            right = itemRight;
                        }
                    }
                }
            }
            if (children != null) {
                int i;
                for (i = 0; i < children.size(); i++) {
                    Widget child;
                    child = (Widget) children.elementAt(i);
                    // Children are laid out first, so their bounds are current before being merged
                    // in.
                    child.layout();
                    if (!autoPosition) {
                        if (child.left < left) {
                            left = child.left;
                        }
                        if (child.top < top) {
                            top = child.top;
                        }
                    }
                    if (!autoSize) {
                        int itemRight = (((child.left + child.width) - 1));
                        int itemBottom =
                                (((child.top + child.height) - 1));
                        if (itemRight > right) {
                            right = itemRight;
                        }
                        if (itemBottom > bottom) {
                            bottom = itemBottom;
                        }
                    }
                }
            }
            if (fillColor == -1) {
                if (!autoPosition) {
                    this.left = left;
                    this.top = top;
                }
                if (!autoSize) {
                    // Right and bottom are inclusive, hence the +1. Example: left 5, right 24
                    // gives width 20.
                    width = (right - left) + 1;
                    height = (bottom - top) + 1;
                }
            } else {
                if (!autoPosition) {
                    if (left < this.left) {
                        width += (this.left - left);
                        this.left = left;
                    }
                    if (top < this.top) {
                        height += (this.top - top);
                        this.top = top;
                    }
                }
                if (!autoSize) {
                    int w, h;
                    if ((w = ((right - this.left) + 1)) > width) {
                        width = w;
                    }
                    if ((h = ((bottom - this.top) + 1)) > height) {
                        height = h;
                    }
                }
            }
            // Lines are re-placed against the new size.
            if (lines != null) {
                layoutLines();
            }
            autoPosition = autoSize = true;
            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    /**
     * Frames and children move by the same offset so they keep their places relative to this
     * widget. left and top change last because the offset is computed from the old values.
     * Example: left 10 moved to 30 moves a child at 15 to 35. Setting autoPosition cancels a
     * pending position recompute in layout.
     */
    public final void moveTo(int x, int y) {
        autoPosition = true;
        if (frames != null) {
            int i;
            for (i = 0; i < frames.length; i++) {
                final ImageText source;
                source = frames[i];
                source.x += (x - left);
                source.y += (y - top);
            }
        }
        if (children != null) {
            int i;
            for (i = 0; i < children.size(); i++) {
                Widget child;
                child = (Widget) children.elementAt(i);
                child.moveTo(x - left + child.left, y - top
                        + child.top);
            }
        }
        left = x;
        top = y;
        if (visible) {
            scene.postEvent(this);
        }
    }

    /**
     * dir counts lines: a positive value moves the text up. The offset is capped at the last
     * line's bottom minus the height, and otherwise kept at or above -padding. Example: 10 lines
     * (last at 108), line height 12, height 40 caps it at 80. font is read before the empty check,
     * so it must be set.
     */
    private void scroll(int dir) {
        int lineHeight = font.getHeight() + 2;
        if (lines == null || lines.length == 0) {
            return;
        }
        scrollOffset += (dir * lineHeight);
        int cap;
        if (((cap = ((lines[lines.length - 1].value + lineHeight)
                - height)) < scrollOffset)) {
            scrollOffset = cap;
        } else {
            if (scrollOffset < -padding) {
                scrollOffset = -padding;
            }
        }
        if (visible) {
            scene.postEvent(this);
        }
    }

    /**
     * Hiding stops and empties every animation slot. Showing does not restart them.
     */
    private void setVisibleRecursive(boolean state) {
        visible = state;
        if (!state && animations != null) {
            int i;
            for (i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                    animations[i].setActive(true);
                    animations[i] = null;
                }
            }
        }
        if (children != null) {
            int i;
            for (i = 0; i < children.size(); i++) {
                ((Widget) children.elementAt(i)).setVisibleRecursive(state);
            }
        }
    }

    /**
     * Only showing posts a repaint; hiding posts nothing.
     */
    public final void setActive(boolean state) {
        setVisibleRecursive(state);
        if (state) {
            scene.postEvent(this);
        }
    }

    public final boolean isChecked() {
        return toggled;
    }

    /**
     * In a mode the new state is written through to the Host. A labelled widget opens the text
     * editor when switched on. Both happen only on a real change and, for modes, only while scene
     * is set, which close clears.
     */
    public final void setChecked(boolean state) {
        if (toggled != state) {
            toggled = state;
            if (mode != 0 && scene != null) {
                switch (mode) {
                    case 1:
                        modeSource.setSoundEnabled(state);
                        break;
                    case 2:
                        modeSource.setFlashEnabled(state);
                        break;
                    case 3:
                        modeSource.setVibrateEnabled(state);
                        break;
                }
            } else if (labelled && state) {
                scene.midlet.editText(labelText, maxSize, valueText, constraints, this);
            }
            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            if (visible) {
                scene.postEvent(this);
            }
        }
    }

    /**
     * Only affects which widgets collectFocusable gathers; no repaint is posted.
     */
    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public final int getX() {
        return left;
    }

    public final int getY() {
        return top;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void paint(Graphics g) {
        paint(g, true);
    }

    /**
     * Drawing order is fill, cell 0, the other cells, text, children, then the border last so it
     * lies over the children. The widget is skipped when its inclusive rectangle misses the clip.
     * Colour and clip are put back at the end.
     */
    public final void paint(Graphics g, boolean selectChildren) {
        if (!visible) {
            return;
        }
        // The toggle is re-read from the Host on every paint so outside changes show. It is
        // assigned directly rather than through setChecked, so nothing is written back to the
        // Host.
        if (mode != 0 && modeSource != null) {
            switch (mode) {
                case 1:
                    toggled = modeSource.isSoundEnabled();
                    break;
                case 2:
                    toggled = modeSource.isFlashEnabled();
                    break;
                case 3:
                    toggled = modeSource.isVibrateEnabled();
                    break;
            }
        }

        int clipX, clipY;
        int clipRight, clipBottom;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipRight = ((clipX + g.getClipWidth()) - 1);
        clipBottom = ((clipY + g.getClipHeight()) - 1);

        int right, bottom;
        right = ((left + width) - 1);
        bottom = ((top + height) - 1);

        if (left > clipRight
                || right < clipX
                || top > clipBottom
                || bottom < clipY) {
            return;  // Outside the clip
        }

        int priorColor = g.getColor();
        if (fillColor != -1) {
            g.setColor(fillColor);
            g.fillRect(left, top, width, height);
        }
        // With no own text colour, the colour already in the Graphics on entry (for example one
        // left by a parent's paint) is kept for the text.
        if (textColor != -1) {
            g.setColor(textColor);
        } else {
            g.setColor(priorColor);
        }
        if (frames != null && frames.length > 0) {
            // Focus and pressed frames are used only while the animations array is null. Once
            // animate, animateColors, addFrame or the image constructor allocate it, frameIndex
            // alone picks the cell, so a running sequence is not overwritten. Selected beats
            // toggled, and -1 turns either special frame off.
            if (selected && focusFrame != -1 && animations == null) {
                frames[0].frame = focusFrame;
                frames[0].draw(g, editPrompt);
            } else {
                if (toggled && pressedFrame != -1 && animations == null) {
                    frames[0].frame = pressedFrame;
                    frames[0].draw(g, editPrompt);
                } else {
                    if (frameIndex != -1) {
                        frames[0].frame = frameIndex;
                        frames[0].draw(g, editPrompt);
                    }
                }
            }
            int i;
            for (i = 1; i < frames.length; i++) {
                frames[i].draw(g, null);
            }
        }
        if (lines != null) {
            int lineHeight = font.getHeight() + 2;
            Option line;
            int i;
            int lineY;
            g.setFont(font);
            for (i = 0; i < lines.length; i++) {
                line = lines[i];
                // A line is drawn unless it lies entirely above the top or starts below the
                // height. Example: offset 20 and a line at 0 gives lineY -20, and -20 + 12 < 0, so
                // it is skipped.
                if (((lineY = line.value - scrollOffset) + lineHeight) >= 0
                        && lineY <= height) {
                    g.drawString(line.name, left + line.position,
                            top + lineY, Graphics.TOP
                            | Graphics.LEFT);
                }
            }
        }
        if (children != null) {
            int i;
            for (i = 0; i < children.size(); i++) {
                ((Widget) children.elementAt(i)).paint(g, true);
            }
        }
        // A pressed border takes priority over the focus border.
        if (borderColor != -1 && pressed) {
            g.setColor(borderColor);
            g.drawRect(left, top, width - 1, height - 1);
        } else {
            if (focusBorderColor != -1 && selected) {
                g.setColor(focusBorderColor);
                g.drawRect(left, top, width - 1, height - 1);
            }
        }
        g.setColor(priorColor);
        g.setClip(clipX, clipY, (clipRight - clipX) + 1, (clipBottom
                - clipY) + 1);
    }

    public final void invalidateChildren() {
        if (children != null) {
            int i;
            for (i = 0; i < children.size(); i++) {
                ((Widget) children.elementAt(i)).invalidateChildren();
            }
        }
    }

    /**
     * Squared distance from a point to the bottom-edge midpoint. Squaring keeps the same ordering
     * as the real distance without needing a square root. Example: bounds 0,0,20,10 and point
     * (10,30) give 0 + 400 = 400.
     */
    public final int distanceSqToBottom(int x, int y) {
        int w, h;
        h = (top + height);
        w = (left + width / 2);
        x -= w;
        y -= h;
        return (x * x + y * y);
    }

    public final int distanceSqToTop(int x, int y) {
        int w, h;
        w = (left + width / 2);
        h = top;
        x -= w;
        y -= h;
        return (x * x + y * y);
    }

    public final int distanceSqToLeft(int x, int y) {
        int w, h;
        w = left;
        h = (top + height / 2);
        x -= w;
        y -= h;
        return (x * x + y * y);
    }

    public final int distanceSqToRight(int x, int y) {
        int w, h;
        w = (left + width);
        h = (top + height / 2);
        x -= w;
        y -= h;
        return (x * x + y * y);
    }

    /**
     * A widget with a parent toggles its pressed state instead of notifying listeners. Only a
     * parentless widget calls its listeners, in the order they were added.
     */
    public boolean fire() {
        if (parent != null) {
            setPressed(!pressed);
        } else {
            final Listener[] ll;
            if ((ll = listeners) != null) {
                int i;
                for (i = 0; i < ll.length; i++) {
                    ll[i].fired(this);
                }
            }
        }
        return true;
    }

    /**
     * Up adds step to a number, scrolls text back one line, and otherwise flips toggled. setValue
     * clamps the sum.
     */
    public boolean up() {
        if (numeric) {
            numValue = numValue + step;
            typingDigits = false;
            setValue(numValue);
        } else {
            if (lines != null) {
                scroll(-1);
            } else {
                // With neither a number nor text, the arrow keys flip toggled directly. That skips
                // setChecked, so there is no Host write-back, no editor and no postEvent.
                toggled = !toggled;
            }
        }
        return true;
    }

    /**
     * The mirror of up: it subtracts step, scrolls forward one line, or flips toggled.
     */
    public boolean down() {
        if (numeric) {
            numValue = numValue - step;
            typingDigits = false;
            setValue(numValue);
        } else {
            if (lines != null) {
                scroll(1);
            } else {
                toggled = !toggled;
            }
        }
        return true;
    }

    public boolean right() {
        if (numeric) {
            // Right and left jump straight to the limits; up and down move by step. setValue then
            // clamps to [minValue, maxValue].
            numValue = maxValue;
            typingDigits = false;
            setValue(numValue);
        } else {
            if (lines != null) {
                // Text scrolls three lines at a time here: right goes back and left goes forward.
                scroll(-3);
            } else {
                toggled = !toggled;
            }
        }
        return true;
    }

    public boolean left() {
        if (numeric) {
            numValue = minValue;
            typingDigits = false;
            setValue(numValue);
        } else {
            if (lines != null) {
                scroll(3);
            } else {
                toggled = !toggled;
            }
        }
        return true;
    }

    /**
     * Example: range 0 to 100 and keys 2, 5, 3 give 2, then 25, then 253, which is clamped to 100.
     * Without numeric mode the digit is ignored, but true is still returned.
     */
    public final boolean enterDigit(int digit) {
        if (numeric) {
            if (typingDigits) {
                numValue *= 10;
                numValue += digit;
            } else {
                numValue = digit;
            }
            // setValue clamps the value and clears typingDigits, so it is set again after it.
            setValue(numValue);
            typingDigits = true;
        }
        return true;
    }

    /**
     * The array is copied one slot larger on every addition, and a listener already present is
     * ignored by identity.
     */
    public final void addListener(Listener l) {
        if (listeners != null) {
            // Search for duplicates
            int i;
            for (i = 0; i < listeners.length; i++) {
                if (listeners[i] == l) {
                    return;
                }
            }
            final Listener[] ll;
            ll = new Listener[listeners.length + 1];
            System.arraycopy(listeners, 0, ll, 0, listeners.length);
            listeners = ll;
        } else {
            listeners = new Listener[1];
        }
        listeners[listeners.length - 1] = l;
    }

    /**
     * Example: lines "Hi" and "there" append ":Hi there " — a colon, then each line followed by a
     * space.
     */
    protected final void appendText(StringBuffer buf) {
        if (lines != null && lines.length != 0) {
            buf.append(':');
        }
        if (lines != null) {
            int i;
            for (i = 0; i < lines.length; i++) {
                buf.append(lines[i].name).append(' ');
            }
        }
    }

    /**
     * Hands an image over once: the entry is removed from this widget's table in scene.imageCache,
     * which is keyed by the widget name, so a second call returns null. remove(name) is also
     * called on MIDlet3G.images. A non-Image entry is still removed, and null is returned for it.
     */
    public final Image takeCachedImage(String name) {
        if (scene != null) {
            if (MIDlet3G.images != null) {
                MIDlet3G.images.remove(name);
            }
            Hashtable cache;
            if ((cache = (Hashtable) scene.imageCache.get(this.name)) != null) {
                Object cached;
                if ((cached = cache.get(name)) != null) {
                    cache.remove(name);
                }
                if (cached instanceof Image) {
                    return (Image) cached;
                }
            }
            return null;
        }
        return null;
    }

    public final Image loadImage(String name) {
        if (scene != null) {
            // This widget's name is passed along with the image name.
            return scene.loadImage(name, this.name);
        }
        return null;
    }

    /**
     * Example: a widget with the lines "Hi" and "there" gives "Widget:Hi there ".
     */
    public String toString() {
        StringBuffer desc;
        desc = new StringBuffer();
        desc.append("Widget");
        appendText(desc);
        return desc.toString();
    }

    public final boolean isNumeric() {
        return numeric;
    }

    public final boolean isLabelled() {
        return labelled;
    }

    /**
     * The widget reuses its current font and alignment, so a font must already be set unless a
     * prompt is active. Example: label "Name" with text "Bob" shows "Name: <Bob>".
     */
    public final void setLabelled(String label, int constraints,
            String text, int maxSize) {
        numeric = false;
        labelled = true;
        typingDigits = false;
        this.constraints = constraints;
        labelText = label;
        this.maxSize = maxSize;
        setValue(text);
    }

    /**
     * The formatted string goes to the prompt when one is active; otherwise it becomes the single
     * text line.
     */
    public final void setValue(String text) {
        valueText = text;
        String str;
        str = labelText + ": <" + text + ">";
        if (editPrompt != null) {
            setEditPrompt(str);
            labelled = true;
        } else {
            setTextInternal(str, font, textAlign, false);
        }
    }

    /**
     * Removes what is shown, but the text field and valueText are kept, so getText still returns
     * them.
     */
    public final void clearText() {
        font = null;
        labelled = false;
        numeric = false;
        lines = null;
        editPrompt = null;
        if (visible) {
            scene.postEvent(this);
        }
    }

    /**
     * Clamps the value into [min, max] before storing it. Example: 15 with range 0 to 10 shows
     * "10". Either branch leaves numeric set, so the arrow and digit keys then edit the number.
     */
    public final void setNumberRangeStep(int numValue, int min,
            int max, int step) {
        if (numValue < min) {
            numValue = min;
        } else if (numValue > max) {
            numValue = max;
        }
        this.numValue = numValue;
        this.step = step;
        minValue = min;
        maxValue = max;
        typingDigits = false;
        String str;
        str = Integer.toString(numValue);
        if (editPrompt != null) {
            setEditPrompt(str);
            numeric = true;
        } else {
            setTextInternal(str, font, textAlign, true);
        }
    }

    /**
     * Keeps the current step.
     */
    public final void setNumberRange(int numValue, int min, int max) {
        setNumberRangeStep(numValue, min, max, step);
    }

    /**
     * Keeps the current range and step. Because it passes through setNumberRangeStep, it also
     * clamps the value and clears typingDigits.
     */
    public final void setValue(int value) {
        setNumberRange(value, minValue, maxValue);
    }
}
