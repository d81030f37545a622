/*
 * Collects channel-level RSS fields into two maps keyed by upper-cased element name: one for
 * elements inside an IMAGE block and one for other channel elements. Two flags track where the
 * parser is. An ITEM element turns channel collection off, so fields after the first item are
 * ignored until another non-special CHANNEL element appears.
 */
package com.sybetia.parser.rss;

import com.sybetia.parser.OrderedHandler;
import com.sybetia.parser.ParseException2;

import java.util.HashMap;
import java.util.Map;

public class RssChannelFilter extends OrderedHandler {
	private boolean inChannel = false;
	private boolean inImage = false;
	private Map<String, String> channelFields = new HashMap<String, String>();
	private Map<String, String> imageFields = new HashMap<String, String>();

	public RssChannelFilter() {
		super();
	}

	@Override
	public void afterParse() throws ParseException2 {
	}

	@Override
	public void beforeParse() throws ParseException2 {
	}

	@Override
	public void filter(Object o) throws ParseException2 {
		if (!(o instanceof RssElement)) {
			return;
		}

		RssElement rssElement = (RssElement) o;

		if (rssElement.isChannel()) {
			// A CHANNEL element whose isSpecial is false turns collection on, and one whose
			// isSpecial is true turns it off. The CHANNEL element itself then falls through and is
			// stored under the key "CHANNEL".
			inChannel = !rssElement.isSpecial();
		} else // check for item
		if (rssElement.isItem()) {
			inChannel = false;
			return;
		}

		if (!inChannel) {
			return;
		}

		if (rssElement.isImage()) {
			// The IMAGE element itself passes the later checks too, so its text lands in
			// imageFields under "IMAGE".
			inImage = !rssElement.isSpecial();
		} else // check for item
		if (rssElement.isItem()) {
			inImage = false;
			return;
		}

		// Only elements whose isSpecial is false write to the maps.
		if (rssElement.isSpecial()) {
			return;
		}

		if (inImage) {
			// A repeated name overwrites the earlier value: with two LINK elements in the channel,
			// the map keeps the second text.
			imageFields.put(rssElement.getName().toUpperCase(), rssElement.getText());
		} else {
			channelFields.put(rssElement.getName().toUpperCase(), rssElement.getText());
		}
	}

	public Map<String, String> getChannelFields() {
		return channelFields;
	}

	public void setChannelFields(Map<String, String> channelFields) {
		this.channelFields = channelFields;
	}

	public Map<String, String> getImageFields() {
		return imageFields;
	}

	public void setImageFields(Map<String, String> imageFields) {
		this.imageFields = imageFields;
	}
}
