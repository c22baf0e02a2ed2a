/*
 * Checks that Tokenizer returns the text between runs of delimiters and keeps each run for
 * getLastDelimiter, with whitespace as the default delimiters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TokenizerTest
{
	@Test
	public void delimiterRunsSeparateTokensAndAreKept()
	{
		Tokenizer t = new Tokenizer(" main  start\t\nmenu \n");
		// A leading delimiter produces an empty first token.
		assertEquals("", t.nextToken());
		assertEquals("main", t.nextToken());
		assertEquals("  ", t.getLastDelimiter());
		assertEquals("start", t.nextToken());
		assertEquals("\t\n", t.getLastDelimiter());
		assertEquals("menu", t.nextToken());
		// The trailing delimiters produce no empty last token.
		assertFalse(t.hasMoreTokens());
	}

	@Test
	public void givenDelimitersReplaceWhitespace()
	{
		Tokenizer t = new Tokenizer("a b,,c", ',');
		assertEquals("a b", t.nextToken());
		assertEquals(",,", t.getLastDelimiter());
		assertEquals("c", t.nextToken());
		assertFalse(t.hasMoreTokens());
	}
}
