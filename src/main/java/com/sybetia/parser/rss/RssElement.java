/*
 * An XmlTag for RSS markup, with upper-case name constants and predicates that test the name
 * through nameEquals. RssChannelFilter and RssItemFilter use isChannel, isImage and isItem to
 * track their blocks. RssItemFilter uses isComment and isCdata to attach CDATA text to the
 * previous field.
 */
package com.sybetia.parser.rss;

import com.sybetia.parser.XmlTag;

public class RssElement extends XmlTag {
	public static final String TAG_CHANNEL = "CHANNEL";
	public static final String TAG_TITLE = "TITLE";
	public static final String TAG_LINK = "LINK";
	public static final String TAG_COPYRIGHT = "COPYRIGHT";
	public static final String TAG_DESCRIPTION = "DESCRIPTION";
	public static final String TAG_LANGUAGE = "LANGUAGE";
	public static final String TAG_LASTBUILDDATE = "LASTBUILDDATE";
	public static final String TAG_TTL = "TTL";
	public static final String TAG_ITEM = "ITEM";
	public static final String TAG_IMAGE = "IMAGE";
	public static final String TAG_PUBDATE = "PUBDATE";

	public RssElement() {
	}

	public RssElement(String exName, int exType) {
		super(exName, exType);
	}

	public RssElement(String exName, String exText) {
		super(exName, exText);
	}

	public boolean isChannel() {
		return nameEquals(TAG_CHANNEL);
	}

	public boolean isTitle() {
		return nameEquals(TAG_TITLE);
	}

	public boolean isLink() {
		return nameEquals(TAG_LINK);
	}

	public boolean isCopyright() {
		return nameEquals(TAG_COPYRIGHT);
	}

	public boolean isDescription() {
		return nameEquals(TAG_DESCRIPTION);
	}

	public boolean isLanguage() {
		return nameEquals(TAG_LANGUAGE);
	}

	public boolean isLastBuildDate() {
		return nameEquals(TAG_LASTBUILDDATE);
	}

	public boolean isTtl() {
		return nameEquals(TAG_TTL);
	}

	public boolean isItem() {
		return nameEquals(TAG_ITEM);
	}

	public boolean isImage() {
		return nameEquals(TAG_IMAGE);
	}

	public boolean isPubDate() {
		return nameEquals(TAG_PUBDATE);
	}

	/**
	 * RssParser names any token that begins with "!" as "!", so comments and CDATA sections both
	 * pass this test.
	 */
	public boolean isComment() {
		return nameEquals("!");
	}

	public boolean isCdata() {
		// For the token ![CDATA[abc]]>, RssParser sets the text to "[CDATA[abc]]", which passes
		// this test. The text must be non-null, and RssItemFilter checks isComment first.
		return this.getText().startsWith("[CDATA[");
	}
}
