package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvino.ui.MIDlet3G;
import com.selvino.ui.Widget;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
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
		d.host().destroyApp(true);
	}

	@Test
	public void imagesOpenByResourceFileOrRecordStore() throws Exception
	{
		assertEquals(176, MIDlet3G.openImage("/start.png").getWidth());
		assertEquals(440, MIDlet3G.openImage("file:///reels.png").getWidth());
		InputStream in = getClass().getResourceAsStream("/lever.png");
		byte[] png = new byte[4096];
		int n = in.read(png);
		RecordStore rs = RecordStore.openRecordStore("pictures", true);
		rs.addRecord(png, 0, n);
		rs.closeRecordStore();
		Image image = MIDlet3G.openImage("rms:///pictures#1");
		assertEquals(56, image.getWidth());
		assertEquals(40, image.getHeight());
		try {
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
		assertEquals(0, d.selectedItem());
		d.key(SlotsDriver.UP);
		SlotsDriver.waitFor("the last item", () -> d.selectedItem() == 4);
		d.key(SlotsDriver.DOWN);
		SlotsDriver.waitFor("the first item", () -> d.selectedItem() == 0);
	}

	private static Widget textWidget(int width, int height)
	{
		Widget w = new Widget(0, 0, width, height, d.midlet.thingCanvas, "test");
		w.setTextWithFont("", d.midlet.font, 0);
		return w;
	}

	@Test
	public void numbersStepAndStayWithinTheirRange()
	{
		Widget w = textWidget(50, 20);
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
		assertEquals("Thing:10 ", w.toString());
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
		int lineHeight = font.getHeight() + 2;
		Widget w = textWidget(font.stringWidth("word word") + 1, 100);
		w.layoutText("word word word\n\nend", font, 0);
		Object[] lines = lines(w);
		assertEquals(3, lines.length);
		assertEquals("Thing:word word word end ", w.toString());
		Field value = lines[0].getClass().getField("value");
		assertEquals(0, value.getInt(lines[0]));
		assertEquals(lineHeight, value.getInt(lines[1]));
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
		assertEquals(4 * lineHeight + lineHeight - 2 * lineHeight, scrollOffset(w));
		for (int i = 0; i < 10; i++) w.up();
		assertEquals(-2, scrollOffset(w));
	}
}
