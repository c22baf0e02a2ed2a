/*
 * Checks the rules under the screens with one SlotsDriver shared by every test and destroyed after
 * the class: opening images from a resource, a file URL or a record store, parsing int and boolean
 * properties, menu wraparound, stepping and typing numbers, bounds and focus, a random cursor
 * sweep, colour sequence animations, sprite sheet text, and text layout and scrolling. Tests that
 * swap the MIDlet's property tree restore it in a finally block so later tests see the original,
 * and private fields of Widget are read through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvino.ui.CursorSweep;
import com.selvino.ui.Listener;
import com.selvino.ui.MIDlet3G;
import com.selvino.ui.PropertyWidget;
import com.selvino.ui.ValueSequenceAnimation;
import com.selvino.ui.Widget;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 18 and the rules under the screens: properties, menu navigation, numbers and text. */
public class RulesTest
{
	private static SlotsDriver d;

	@BeforeClass
	public static void start()
	{
		d = new SlotsDriver("memory");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Ends the MIDlet through its host once every test has run.
		d.host().destroyApp(true);
	}

	@Test
	public void imagesOpenByResourceFileOrRecordStore() throws Exception
	{
		assertEquals(176, MIDlet3G.openImage("/start.png").getWidth());
		assertEquals(440, MIDlet3G.openImage("file:///reels.png").getWidth());
		InputStream in = getClass().getResourceAsStream("/lever.png");
		byte[] png = new byte[4096];
		// One read into a 4096-byte buffer takes the lever image, which becomes record 1 of the
		// "pictures" store.
		int n = in.read(png);
		RecordStore rs = RecordStore.openRecordStore("pictures", true);
		rs.addRecord(png, 0, n);
		rs.closeRecordStore();
		Image image = MIDlet3G.openImage("rms:///pictures#1");
		assertEquals(56, image.getWidth());
		assertEquals(40, image.getHeight());
		try {
			// A missing store gives an IOException whose message ends with the URL; a URL without
			// "#record" is refused with IllegalArgumentException.
			MIDlet3G.openImage("rms:///nothing#1");
			fail();
		} catch (IOException ex) {
			assertTrue(ex.getMessage().endsWith("rms:///nothing#1"));
		}
		try {
			MIDlet3G.openImage("rms:///pictures");
			fail();
		} catch (IllegalArgumentException ex) {
		}
	}

	@Test
	public void propertiesParseHexBooleansAndDefaults() throws Exception
	{
		NameTree props = d.midlet.props;
		try {
			d.midlet.props = new NameTree();
			d.midlet.props.load(new ByteArrayInputStream("hex: 0x1F\nbad: 12a\nyes: TRUE\nno: False\nmaybe: yes\n".getBytes()));
			// "0x1F" parses as hex 31; "12a" fails and gives the default 7; booleans ignore case,
			// and "yes" is neither true nor false, so the default true comes back.
			assertEquals(31, d.midlet.getIntProperty("hex", 0));
			assertEquals(7, d.midlet.getIntProperty("bad", 7));
			assertEquals(7, d.midlet.getIntProperty("missing", 7));
			assertTrue(d.midlet.getBooleanProperty("yes", false));
			assertFalse(d.midlet.getBooleanProperty("no", true));
			assertTrue(d.midlet.getBooleanProperty("maybe", true));
			assertEquals("x", d.midlet.getProperty("missing", "x"));
		} finally {
			d.midlet.props = props;
		}
	}

	@Test
	public void menuSelectionWrapsAround()
	{
		d.login();
		// The login page menu has five items: UP from item 0 wraps to item 4 and DOWN wraps back
		// to 0.
		assertEquals(0, d.selectedItem());
		d.key(SlotsDriver.UP);
		SlotsDriver.waitFor("the last item", () -> d.selectedItem() == 4);
		d.key(SlotsDriver.DOWN);
		SlotsDriver.waitFor("the first item", () -> d.selectedItem() == 0);
	}

	private static Widget textWidget(int width, int height)
	{
		Widget w = new Widget(0, 0, width, height, d.midlet.sceneCanvas, "test");
		// Gives the widget the MIDlet's font with empty text, which the number and layout tests
		// draw with.
		w.setTextWithFont("", d.midlet.font, 0);
		return w;
	}

	@Test
	public void numbersStepAndStayWithinTheirRange()
	{
		Widget w = textWidget(50, 20);
		// The start value 15 is held to the maximum 10; DOWN subtracts the step 3 to give 7, two
		// UPs give 10 and then stay at 10, LEFT jumps to the minimum 0 and RIGHT to the maximum
		// 10.
		w.setNumberRangeStep(15, 0, 10, 3);
		assertEquals(10, w.getValue());
		w.down();
		assertEquals(7, w.getValue());
		w.up();
		w.up();
		assertEquals(10, w.getValue());
		w.left();
		assertEquals(0, w.getValue());
		w.down();
		assertEquals(0, w.getValue());
		w.right();
		assertEquals(10, w.getValue());
		assertEquals("Widget:10 ", w.toString());
		// Typed digits add up until another key ends the typing.
		w.setNumberRange(0, 0, 100);
		w.enterDigit(4);
		w.enterDigit(2);
		// Typed digits build the number in base ten: 4, then 4 * 10 + 2 = 42; after UP, the digit
		// 7 starts a new number.
		assertEquals(42, w.getValue());
		w.up();
		w.enterDigit(7);
		assertEquals(7, w.getValue());
	}

	@Test
	public void boundsFocusAndChildrenFollowTheirArguments()
	{
		Widget parent = textWidget(10, 10), a = textWidget(1, 1), b = textWidget(1, 1);
		parent.setBounds(5, 6, 7, 8);
		assertEquals(5, parent.getX());
		assertEquals(6, parent.getY());
		parent.addChild(a);
		parent.addChild(b);
		assertSame(b, parent.getChild(1));
		// An index past the last child gives null.
		assertNull(parent.getChild(2));
		a.setFocusable(true);
		b.setFocusable(true);
		// Turning focus off again drops b, so collectFocusable gathers a alone.
		b.setFocusable(false);
		Vector focusable = new Vector();
		parent.collectFocusable(focusable);
		assertEquals(1, focusable.size());
		assertSame(a, focusable.elementAt(0));
	}

	@Test
	public void randomSweepWrapsARestoredSelectionIntoItsGroup()
	{
		// Selected, the widget's focus frame 1 lies below the group 5 to 9 and is restored now and then.
		Widget w = new Widget(Image.createImage(4, 4), 0, 0, 1, 1, d.midlet.sceneCanvas, "sweep");
		w.setSelected(true);
		CursorSweep sweep = new CursorSweep(0, 5, 9, true, 0, 0, w, false, null, null);
		for (int i = 0; i < 50; i++) {
			// Fifty runs give the random sweep many draws; each frame seen must be the focus frame
			// 1 or inside 5 to 9.
			sweep.run();
			int frame = w.getFrame();
			assertTrue("frame " + frame, frame == 1 || frame >= 5 && frame <= 9);
		}
	}

	@Test
	public void colourSequencesRestartEachCycleAndTellTheirListener() throws Exception
	{
		Widget w = textWidget(1, 1);
		ValueSequenceAnimation a = new ValueSequenceAnimation(new int[] { 1, 2, 3 }, 0, 0, 2, w, null, null);
		StringBuffer seen = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			a.run();
			seen.append(w.getFillColor()).append(' ');
		}
		// Each cycle sets the fill to 1, 2 and 3 in turn and then back to -1, so eight runs show
		// two full cycles.
		assertEquals("1 2 3 -1 1 2 3 -1 ", seen.toString());
		final Widget[] done = { null };
		long start = System.currentTimeMillis();
		w.animateColors(new int[] { 4, 5 }, 1, 1000, 1, false, new Listener() {
			public void fired(Widget x) {}
			public void childFired(Widget x, Widget child) {}
			public void finishedAnimating(Widget x) { done[0] = x; }
		});
		Thread.sleep(300);
		// At 300 ms the start delay has not yet passed, so the fill is still -1.
		assertEquals("before the start delay", -1, w.getFillColor());
		SlotsDriver.waitFor("the listener", () -> done[0] == w);
		// 50 frames of 1 ms after the delay, not of a fixed 20 ms.
		assertTrue(System.currentTimeMillis() - start < 1600);
		// Once the listener has been told, the fill is back at -1.
		assertEquals(-1, w.getFillColor());
	}

	@Test
	public void spriteSheetTextDrawsEveryCharacter() throws Exception
	{
		Image cells = Image.createImage(8, 4);
		Graphics g = cells.getGraphics();
		g.setColor(0xFF0000);
		// The 8 by 4 image holds two 4 by 4 cells, red on the left and green on the right, which
		// the two-column sprite sheet splits apart.
		g.fillRect(0, 0, 4, 4);
		g.setColor(0x00FF00);
		g.fillRect(4, 0, 4, 4);
		// Putting the image in the shared images table under "cells" lets the property
		// "t.component0.image: cells" name it.
		MIDlet3G.images.put("cells", cells);
		NameTree props = d.midlet.props;
		PropertyWidget w;
		try {
			d.midlet.props = new NameTree();
			d.midlet.props.load(new ByteArrayInputStream(("t.component.count: 1\nt.component0.image: cells\n"
				+ "t.component0.image.columns: 2\nt.map0.range.max: 1\n").getBytes()));
			w = new PropertyWidget(d.midlet, 8, 4, d.midlet.sceneCanvas, d.midlet.font, d.midlet.boldFont, "t", "t");
		} finally {
			d.midlet.props = props;
		}
		w.setEditPrompt("01");
		Image screen = Image.createImage(8, 4);
		w.paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 1, 1, 1, 1);
		// Pixel (1, 1) lies in the first character's cell and (5, 1) in the second's, so red and
		// then green show both characters of "01" were drawn.
		assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
		screen.getRGB(pixel, 0, 1, 5, 1, 1, 1);
		assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
	}

	private static Object[] lines(Widget w) throws Exception
	{
		Field f = Widget.class.getDeclaredField("lines");
		f.setAccessible(true);
		return (Object[])f.get(w);
	}

	private static int scrollOffset(Widget w) throws Exception
	{
		Field f = Widget.class.getDeclaredField("scrollOffset");
		f.setAccessible(true);
		return f.getInt(w);
	}

	@Test
	public void textWrapsAtTheWidthAndBlankLinesLeaveGaps() throws Exception
	{
		Font font = d.midlet.font;
		// Each laid out line takes the font height plus 2 pixels.
		int lineHeight = font.getHeight() + 2;
		// The width fits "word word" plus one pixel, so the third word wraps onto a new line.
		Widget w = textWidget(font.stringWidth("word word") + 1, 100);
		w.layoutText("word word word\n\nend", font, 0);
		Object[] lines = lines(w);
		assertEquals(3, lines.length);
		assertEquals("Widget:word word word end ", w.toString());
		Field value = lines[0].getClass().getField("value");
		assertEquals(0, value.getInt(lines[0]));
		assertEquals(lineHeight, value.getInt(lines[1]));
		// The lines start at 0, one line height and three line heights: the blank line has no
		// entry of its own but leaves a gap of one line.
		assertEquals(3 * lineHeight, value.getInt(lines[2]));
	}

	@Test
	public void scrollingStopsAtTheFirstAndLastLine() throws Exception
	{
		Font font = d.midlet.font;
		int lineHeight = font.getHeight() + 2;
		Widget w = textWidget(200, 2 * lineHeight);
		w.setPadding(2);
		w.layoutText("a\nb\nc\nd\ne", font, 0);
		for (int i = 0; i < 10; i++) w.down();
		// Five lines are 5 line heights tall and two fit in view, so scrolling stops where the
		// last line, starting at 4 line heights, ends at the bottom: 3 line heights.
		assertEquals(4 * lineHeight + lineHeight - 2 * lineHeight, scrollOffset(w));
		for (int i = 0; i < 10; i++) w.up();
		// At the top the offset is minus the padding of 2.
		assertEquals(-2, scrollOffset(w));
		// Empty text has no lines to scroll.
		w.layoutText("", font, 0);
		// Scrolling text with no lines must not throw.
		w.down();
		w.up();
	}
}
