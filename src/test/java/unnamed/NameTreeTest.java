package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class NameTreeTest
{
	private static NameTree load(String text) throws Exception
	{
		NameTree tree = new NameTree();
		tree.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
		return tree;
	}

	@Test
	public void leadingDotsReuseSegmentsOfThePreviousPath() throws Exception
	{
		// ".x" reuses one segment of "main.reel0.image", giving "main.x"; "..y" reuses two of
		// "main.x", giving "main.x.y".
		NameTree t = load("main.reel0.image: /reels.png\n.x: 16\n..y: 40\nother: 1");
		assertEquals("/reels.png", t.lookup("main.reel0.image"));
		assertEquals("16", t.lookup("main.x"));
		assertEquals("40", t.lookup("main.x.y"));
		assertEquals("1", t.lookup("other"));
	}

	@Test
	public void doubleBackslashNBecomesANewline() throws Exception
	{
		// Spaces after the colon and the \r are dropped; only a doubled backslash before n becomes
		// a newline, so \t stays as typed.
		NameTree t = load("help:  one\\\\ntwo \\t three\r\nnext: 2\n");
		assertEquals("one\ntwo \\t three", t.lookup("help"));
		assertEquals("2", t.lookup("next"));
	}

	/**
	 * The timeout fails the test if a nameless entry makes loading loop.
	 */
	@Test(timeout = 5000)
	public void anEntryWithNoNameIsSkipped() throws Exception
	{
		NameTree t = load(": lost\nnext: 2\n");
		assertEquals("2", t.lookup("next"));
	}

	@Test
	public void lookupsOfPrefixesParentsAndMissingPathsMiss() throws Exception
	{
		NameTree t = load("main.credit.x: 4\n");
		// Only a full leaf path matches; parents, prefixes, longer paths, "" and null all give
		// null.
		assertNull(t.lookup("main"));
		assertNull(t.lookup("main.credit"));
		assertNull(t.lookup("main.cred"));
		assertNull(t.lookup("main.creditx"));
		assertNull(t.lookup("main.credit.x.y"));
		assertNull(t.lookup(""));
		assertNull(t.lookup(null));
	}
}
