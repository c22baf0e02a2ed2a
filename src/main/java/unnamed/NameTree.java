package unnamed;

import java.io.IOException;
import java.io.InputStream;

//Collection (Tree) of Name:Value
public final class NameTree {
	
	private char[] chars;		//Note: this is a partial string! Holds only this element's part of the path.
	private int start;
	private String value;
	private NameTree[] children;
	private int childCount;

	public NameTree() {
		start = 0;
		value = null;
		children = null;
		childCount = 0;
		chars = new char[0];
	}
	
	private NameTree(char[] source, int pathStart, int pathEnd) {
		start = pathStart;
		value = null;
		children = null;
		childCount = 0;
		// Holds only this node's segment of the path; start is where that segment begins in the
		// full path buffer.
		chars = new char[pathEnd - pathStart];
		System.arraycopy(source, pathStart, chars, 0, chars.length);
	}
	
	//returns leaf element that matches, or null for no match
	private NameTree match(char[] path, int pathEnd) {
		int c = start;
		int i;
		for (i = 0; i < chars.length && c < pathEnd; i++, c++)
			if (chars[i] != path[c])
				return null;
		// A node matches only if its whole segment matched and the path either ends here or
		// continues at a dot; the root's empty segment matches anything.
		if (i == chars.length) {
			if (c == pathEnd)
				return this;								//found!
			else if (path[c] != '.' && chars.length != 0)
				return null;								//no match
			else {
				NameTree found;
				for (i = 0; i < childCount; i++)
					if ((found = children[i].match(path, pathEnd)) != null)
						return found;
			}
		}
		return null;
	}
	
	//returns element that matches, creating missing elements along the path
	private NameTree locate(char[] path, int pathEnd) {
		int c = start;
		int i;
		for (i = 0; i < chars.length && c < pathEnd; i++, c++)
			if (chars[i] != path[c])
				return null;
		if (i == chars.length) {
			if (c == pathEnd)
				return this;								//found!
			else if (path[c] != '.' && chars.length != 0)
				return null;								//no match
			else {
				NameTree found;
				for (i = 0; i < childCount; i++)
					if ((found = children[i].locate(path, pathEnd)) != null)
						return found;
				// Skips the separating dot, except at the root where the first segment starts at
				// 0.
				if (c != 0)
					c++;
				int end = c;
				while (end < pathEnd) {
					if (path[end] == '.')
						break;
					end++;
				}
				NameTree child = new NameTree(path, c, end);
				if (children == null) {
					// Children grow by three slots at a time, keeping the list short for small
					// trees.
					children = new NameTree[3];
					children[0] = child;
					childCount = 1;
				} else if (childCount < children.length)
					children[childCount ++] = child;
				else {
					NameTree[] newBuff = new NameTree[childCount + 3];
					System.arraycopy(children, 0, newBuff, 0, childCount);
					children = newBuff;
					children[childCount ++] = child;
				}
				// Recursing into the new node creates any further missing segments one level at a
				// time.
				return child.locate(path, pathEnd);
			}
		}
		return null;
	}
	
	public final void load(InputStream from) throws IOException {
		int b = from.read();
		int pathLength = 0;
		StringBuffer line;
		char inChar;
		while (b != -1) {
			line = new StringBuffer();
			while (isSpace((char)b)) {
				if ((b = from.read()) == -1)
					return;
			}
			while (b != ':' && !isSpace((char)b)) {
				line.append((char)b);
				if ((b = from.read()) == -1)
					return;
			}
			if (line.length() > 0) {
				
				//parse path; leading dots reuse parts of the previous path
				int c = 0;
				int i = 0;
				while (line.charAt(i) == '.') {
					while (c < pathLength && sharedChars[c] != '.')
						c++;
					i++;
					c++;
				}
				// The kept segments may end where the previous path ended, so the dot before the
				// new part is written, not assumed.
				if (i > 0)
					sharedChars[c - 1] = '.';
				// Paths are assembled in the shared static buffer, so total length is limited to
				// 100 characters.
				line.getChars(i, line.length(), sharedChars, c);
				NameTree node = locate(sharedChars, pathLength = c + line.length() - i);
				
				//parse value
				line = new StringBuffer();
				if ((b = from.read()) == -1)
					return;
				while (isSpace((char)b)) {
					if ((b = from.read()) == -1)
						return;
				}
				// A value runs to end of line; a double backslash followed by n becomes a newline,
				// other backslash sequences are kept as read.
				while (b != '\r' && b != '\n') {
					if (b == '\\') {
						inChar = (char)from.read();
						if (inChar == '\\') {
							if ((inChar = (char)from.read()) == 'n') {
								line.append('\n');
							} else {
								line.append((char)b);
								line.append('\\');
								line.append(inChar);
							}
						} else {
							line.append((char)b);
							line.append(inChar);
						}
					} else {
						line.append((char)b);
					}
					// End of stream ends the value but still stores it below.
					if ((b = from.read()) == -1)
						break;
				}
				node.value = line.toString();
				
			} else {
				// An entry with no name before its colon is skipped to the end of its line.
				while (b != '\r' && b != '\n') {
					if ((b = from.read()) == -1)
						return;
				}
			}
		}
	}
	private static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}
	
	
	
	private static final char[] sharedChars = new char[100];
	public final String lookup(String path) {
		// Locking the shared buffer serializes lookups across all instances, since they all use
		// the same array.
		synchronized (sharedChars) {
			if (path == null || path.length() == 0)
				return null;
			path.getChars(0, path.length(), sharedChars, 0);
			NameTree node = match(sharedChars, path.length());
			if (node == null)
				return null;
			else
				return node.value;
		}
	}
	
	
	
	private void appendTo(String parent, String prefix, StringBuffer buff) {
		String path;
		if (parent == null) {
			path = new String(chars);
			prefix = "";
		} else {
			path = parent + "." + new String(chars);
			prefix = prefix + ".";
		}
		if (value != null)
			buff.append(path).append(':').append(value).append('\n');
		for (int i = 0; i < childCount; i++) {
			children[i].appendTo(path, prefix, buff);
			//following children are written relative to the previous path
			path = prefix;
		}
	}
	public final String toString() {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < childCount; i++)
			children[i].appendTo(null, null, buff);
		return buff.toString();
	}

}
