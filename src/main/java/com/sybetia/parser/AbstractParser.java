/*
 * Base for parsers that hold a set of ordered ParseHandlers and read text input, with parseReader
 * left to subclasses. parseFile and parseStream call each handler's beforeParse, wrap the input in
 * a BufferedReader and hand it to parseReader. They call afterParse in a finally block, so it runs
 * even when parsing throws. parseUrl just opens the URL and goes through parseStream.
 */
package com.sybetia.parser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.PriorityQueue;

import org.apache.log4j.Logger;

public abstract class AbstractParser implements Parser {

	/**
	 * Ordered by compareTo, but only the head is guaranteed lowest. Iterating a PriorityQueue does
	 * not visit entries in sorted order, so the *All methods run the handlers from a sorted copy.
	 */
	private PriorityQueue<ParseHandler> handlers = new PriorityQueue<ParseHandler>();

	/**
	 * getClass() is evaluated per instance, so the logger is named after the concrete subclass.
	 */
	protected Logger log = Logger.getLogger(getClass());

	public AbstractParser() {
	}

	@Override
	public void addHandler(ParseHandler handler) {
		handlers.add(handler);
	}

	@Override
	public boolean removeHandler(ParseHandler handler) {
		return handlers.remove(handler);
	}

	@Override
	public Collection<ParseHandler> getHandlers() {
		// Returns the live queue itself, so changes made through it affect later parses.
		return handlers;
	}

	private List<ParseHandler> sortedHandlers() {
		// The snapshot is a separate list, so a handler can add or remove handlers during a loop
		// without a ConcurrentModificationException. Handlers with equal order have no defined
		// sequence relative to each other.
		return handlers.stream().sorted().toList();
	}

	protected void filterAll(Object o) throws ParseException2 {
		for (ParseHandler h : sortedHandlers()) {
			h.filter(o);
		}
	}

	protected void beforeParseAll() throws ParseException2 {
		for (ParseHandler h : sortedHandlers()) {
			h.beforeParse();
		}
	}

	protected void afterParseAll() throws ParseException2 {
		for (ParseHandler h : sortedHandlers()) {
			h.afterParse();
		}
	}

	@Override
	public void parseFile(String path) throws ParseException2 {
		if (log.isDebugEnabled()) {
			log.debug("About to parse file " + path);
		}
		// beforeParse runs before the file is opened, so a missing file still triggers beforeParse
		// and, through finally, afterParse.
		beforeParseAll();
		try {
			// Bytes are decoded with the platform default charset.
			FileInputStream fis = new FileInputStream(path);
			parseReader(new BufferedReader(new InputStreamReader(fis)));
		} catch (FileNotFoundException e) {
			throw new ParseException2("Cannot find file: " + path, e);
		} finally {
			afterParseAll();
			if (log.isDebugEnabled()) {
				log.debug("Finished parsing file " + path);
			}
		}
	}

	@Override
	public void parseUrl(URL url) throws ParseException2, IOException {
		if (log.isDebugEnabled()) {
			log.debug("About to parse url "+url.toString());
		}
		// This method makes no before or after calls itself; parseStream makes them.
		InputStream s = url.openStream();
		parseStream(s);
	}

	@Override
	public void parseStream(InputStream is) throws ParseException2 {
		// An exception from parseReader still propagates, but only after every handler's
		// afterParse has run; if afterParse itself throws, its exception replaces the original
		// one.
		beforeParseAll();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			parseReader(br);
		} finally {
			afterParseAll();
		}
	}

}
