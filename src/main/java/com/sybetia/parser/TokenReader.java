package com.sybetia.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads tokens ended by a delimiter, in chunks of bufferSize characters. The unread rest of a
 * chunk is kept between calls, until resetInput starts a new input.
 */
public abstract class TokenReader extends AbstractParser {

	private int bufferSize = 1024;

	private String chunk;
	private int chunkPos = 0;
	private boolean endOfInput = false;

	/**
	 * Read a token from the specified stream
	 * 
	 * @param includeDelim
	 *            - Whether the delim token should be included when returning
	 *            data
	 * @param skipLineFeeds
	 *            - Whether to include or purge line feeds
	 */
	protected String readToken(Reader r, char delim, boolean includeDelim, boolean skipLineFeeds, boolean allowEmpty)
			throws ParseException2 {
		StringBuffer output = new StringBuffer();
		try {
			char c;

			// Check for existing data
			if (chunkPos == 0) {
				chunk = readChunk(r);
			}
			if (chunk == null) {
				return null;
			}

			// Read input character by character
			while (!endOfInput) {

				// Read more data if necessary
				if (chunkPos >= chunk.length()) {
					// Running out of input ends the token gathered so far; with nothing gathered,
					// null is returned. Every later call also returns null.
					chunk = readChunk(r);
					if (chunk == null) {
						endOfInput = true;
						if (output.length() == 0) {
							return null;
						}
						break;
					}
					chunkPos = 0;
				}

				c = chunk.charAt(chunkPos++);
				// CR, LF and tab are kept or dropped as a group and never count as the delimiter.
				// A delimiter of '\n' therefore never ends a token.
				if (c == '\r' || c == '\n' || c == '\t') {
					if (!skipLineFeeds) {
						output.append(c);
					}
				} else if (c != delim) {
					output.append(c);
				} else {
					// Finished with token
					if (includeDelim) {
						output.append(c);
					}
					break;
				}
			}

			// Surrounding spaces are trimmed, so an empty string can be returned.
			return output.toString().trim();
		} catch (Exception e) {
			throw new ParseException2("Error parsing data: " + output.toString(), e);
		}
	}

	private String readChunk(Reader r) throws IOException {
		char data[] = new char[bufferSize];
		int read = r.read(data);
		if (read == -1) {
			return null;
		} else {
			return new String(data, 0, read);
		}
	}

	protected int countChar(String s, char c) {
		int result = 0;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			if (s.charAt(i) == c) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Forgets the rest of an earlier input, so the next token is read from the reader then given.
	 */
	protected void resetInput() {
		chunk = null;
		chunkPos = 0;
		endOfInput = false;
	}

	/**
	 * Takes effect on the next chunk read.
	 */
	protected void setBufferSize(int size) {
		bufferSize = size;
	}

	protected boolean isEndOfInput() {
		return endOfInput;
	}

}
