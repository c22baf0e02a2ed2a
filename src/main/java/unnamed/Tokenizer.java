package unnamed;

/**
 * String tokenizer
 */
public final class Tokenizer
{
	/** input string */
	private String input = null;

	/** delimiters */
	private char[] delimiters = null;

	/** current position */
	private int position = 0;

	/** last-read delimiter */
	private String lastDelimiter = null;

	/**
	 * Constructor
	 *
	 * @param str input string
	 */
	public Tokenizer(String str)
	{
		input = str;
	}

	/**
	 * Constructor
	 *
	 * @param str input string
	 * @param deli delimiter character
	 */
	public Tokenizer(String str, char deli)
	{
		input = str;
		delimiters = new char[1];
		delimiters[0] = deli;
	}

	/**
	 * Constructor
	 *
	 * @param str input string
	 * @param deli delimiter character array
	 */
	public Tokenizer(String str, char[] deli)
	{
		input = str;
		delimiters = deli;
	}

	/**
	 * has more tokens
	 *
	 * @return true if has more tokens
	 */
	public final boolean hasMoreTokens() {
		if (position < input.length()) {
			return true;
		}
		return false;
	}

	/**
	 * get next token
	 *
	 * @return next token
	 */
	public final String nextToken()
	{
		int from = position;
		// Skips ahead to the next delimiter. The characters passed over form the token, which is
		// empty when a delimiter sits at the current position.
		while ((position < input.length()) && !isDelimiter(input.charAt(position)))
		{
			position++;
		}

		String tok = input.substring(from, position);

		from = position;
		// The run of delimiters after the token is consumed, so hasMoreTokens() is false once only
		// trailing delimiters remain. That run is kept for getLastDelimiter().
		while ((position < input.length()) && isDelimiter(input.charAt(position)))
		{
			position++;
		}
		lastDelimiter = input.substring(from, position);

		return tok;
	}

	/**
	 * get the last-read delimiter
	 *
	 * @return the last-read delimiter
	 */
	public final String getLastDelimiter()
	{
		return lastDelimiter;
	}

	private boolean isDelimiter(char ch)
	{
		if (delimiters != null) {
			for (int i = 0; i < delimiters.length; i++) {
				if (delimiters[i] == ch) {
					return true;
				}
			}
			return false;
		} else {
			// Without a given delimiter set, whitespace (space, tab, CR, LF) separates tokens.
			if ((ch == ' ')
			 || (ch == '\t')
			 || (ch == '\r')
			 || (ch == '\n'))
			{
				return true;
			}
		}
		return false;
	}

	public final String toString() {
		return input;
	}
}
