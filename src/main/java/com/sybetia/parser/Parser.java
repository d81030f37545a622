/*
 * Contract for a parser with a changeable set of handlers. In AbstractParser, the file, URL and
 * stream entry points all lead to parseReader, which each implementation must supply.
 */
package com.sybetia.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Collection;

public interface Parser {
	public void addHandler(ParseHandler h);

	public boolean removeHandler(ParseHandler h);

	public Collection<ParseHandler> getHandlers();

	public void parseFile(String path) throws ParseException2;

	public void parseUrl(URL url) throws ParseException2, IOException;

	public void parseStream(InputStream is) throws ParseException2;

	public void parseReader(Reader r) throws ParseException2;
}
