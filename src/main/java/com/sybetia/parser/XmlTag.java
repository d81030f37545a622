/*
 * Value object for one parsed XML tag: its name, the text that follows it, a kind code and an
 * attribute map. Most comparisons ignore case. Attribute keys are stored exactly as given, so
 * lookups differ: getAttribute lowercases the name, while hasAttribute scans case-insensitively.
 * toString writes the tag back out as markup.
 */
package com.sybetia.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XmlTag {
	/**
	 * Kind codes; 0, the default, means an ordinary opening tag, and isSpecial is true for any
	 * nonzero type.
	 */
	public static final int TYPE_CLOSE = 1;
	public static final int TYPE_EMPTY = 2;
	public static final int TYPE_COMMENT = 3;

	private String name;
	private String text;
	private int type = 0;
	/**
	 * Keys keep the case that putAttribute or setAttributes gave them.
	 */
	private HashMap<String, String> attributes = new HashMap<String, String>();

	public XmlTag() {
	}

	public XmlTag(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * A tag built with text is an opening tag, so toString prints it as "<name>text".
	 */
	public XmlTag(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSpecial() {
		return type != 0;
	}

	public String getAttribute(String name) {
		// Only finds keys stored in lower case: after putAttribute("ID", "x"), getAttribute("ID")
		// looks up "id" and returns null, while hasAttribute("ID") is true.
		return attributes.get(name.toLowerCase());
	}

	public void putAttribute(String name, String value) {
		this.attributes.put(name, value);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> atts) {
		attributes.clear();
		attributes.putAll(atts);
	}

	public boolean nameEquals(String name) {
		// Throws NullPointerException when the tag has no name.
		return this.name.equalsIgnoreCase(name);
	}
	
	public boolean textEquals(String text) {
		// Two nulls match; a null argument against non-null text gives false from
		// equalsIgnoreCase.
		if (this.text == null && text == null) {
			return true;
		} else if (this.text == null) {
			return false;
		} else {
			return this.text.equalsIgnoreCase(text);
		}
	}

	public boolean hasText() {
		if (text == null) {
			return false;
		} else {
			return text.length() > 0;
		}
	}

	public boolean textContains(String text) {
		if (this.text == null) {
			return false;
		} else {
			// Case-sensitive, unlike textEquals.
			return this.text.indexOf(text) != -1;
		}
	}

	public boolean hasAttribute(String name) {
		for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasAttributeValue(String value) {
		for (Iterator it = attributes.values().iterator(); it.hasNext();) {
			String val = (String) it.next();
			if (val != null && val.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	public boolean attributeEquals(String name, String value) {
		String v = getAttribute(name);
		if (v == null) {
			return false;
		} else {
			// Same outcome as equalsIgnoreCase; a null value argument throws NullPointerException.
			if (v.compareToIgnoreCase(value) == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public String toString() {
		// A tag without a name prints as the empty string, whatever its attributes.
		if (name == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer("<");
		if (getType() == TYPE_CLOSE) {
			sb.append("/");
		}

		sb.append(getName());
		// HashMap iteration order, so attributes may print in a different sequence from the one
		// they were added in; values are single-quoted as stored.
		for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			sb.append(" ");
			sb.append(key);
			sb.append("='");
			sb.append(attributes.get(key));
			sb.append("'");
		}

		// Text wins over the type suffix: a TYPE_EMPTY tag with text prints as "<name>text",
		// without the slash.
		if (text != null && text.length() != 0) {
			sb.append(">");
			sb.append(text);
		} else {
			// Example: name "br" with TYPE_EMPTY gives "<br/>", with TYPE_COMMENT gives "<br-->",
			// and TYPE_CLOSE on "p" gives "</p>".
			if (getType() == TYPE_EMPTY)
				sb.append("/");
			else if (getType() == TYPE_COMMENT) {
				sb.append("--");
			}

			sb.append(">");
		}

		return sb.toString();
	}
}
