/*
 * Builds one map per RSS ITEM, keyed by upper-cased child element name. Each map is added to items
 * as soon as its ITEM opens and is filled in place. lastKey lets a CDATA element that follows a
 * field replace that field's value.
 */
package com.sybetia.parser.rss;

import com.sybetia.parser.OrderedHandler;
import com.sybetia.parser.ParseException2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RssItemFilter extends OrderedHandler {
	private boolean inItem = false;
	private String lastKey = "";
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Map<String, String> currentItem = new HashMap<String, String>();

	public RssItemFilter() {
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

		if (rssElement.isItem()) {
			// An ITEM element whose isSpecial is false starts a new map. The ITEM element itself
			// is then stored in it under the key "ITEM".
			inItem = !rssElement.isSpecial();
			if (inItem) {
				currentItem = new HashMap<String, String>();
				items.add(currentItem);
			}
		}

		if (!inItem) {
			return;
		}

		if (rssElement.isSpecial()) {
			return;
		}

		// A CDATA element is stored under the previous element's key. For example, DESCRIPTION
		// followed by a CDATA section leaves DESCRIPTION holding "[CDATA[...]]". Before any named
		// element, lastKey is "", so the text goes under the empty key.
		if (rssElement.isComment() && rssElement.isCdata()) {
			currentItem.put(lastKey, rssElement.getText());
		} else {
			lastKey = rssElement.getName().toUpperCase();
			currentItem.put(rssElement.getName().toUpperCase(), rssElement.getText());
		}
	}

	public List<Map<String, String>> getItems() {
		return items;
	}

	public void setItems(List<Map<String, String>> items) {
		this.items = items;
	}
}
