/*
 * Writes indented XML text to a byte stream as UTF-8, starting with the XML declaration. openTag
 * and its variants print a start tag and increase depth, and endTag lowers depth before printing
 * the closing tag, so each closing tag lines up with its start tag. emptyTag and the
 * write...Element methods leave depth unchanged. Text and attribute values pass through escape,
 * except CDATA content. The PrintWriter buffers its output, so the caller must flush or close it.
 */
package com.sybetia.codec;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Simple utility for writing XML "by hand"
 *
 */
public class XmlWriter extends PrintWriter {
	
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";
	public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	/**
	 * This is the current nesting level, printed as that many tab characters before each indented
	 * tag.
	 */
	protected int depth = 0;
	
	public XmlWriter(OutputStream os) throws UnsupportedEncodingException
	{
		super(new OutputStreamWriter(os, "UTF8"));
		println(XmlWriter.XML_DECLARATION);
	}
	
	public void endTag(String tagName)
	{
		// depth is decremented first so that the closing tag is indented at its start tag's level.
		depth--;
		writeTag('/'+tagName, null);
	}
	
	public void writeElement(String tagName, Object element)
	{
		if ( element != null )
		{	
			// The start tag is indented but has no newline after it, and the closing tag is not
			// indented, so the whole element sits on one line, for example <name>a&amp;b</name>. A
			// null element writes nothing.
			formatTag(tagName, null, true, false);
			if ( element != null )
			{
				print(escape(String.valueOf(element)));
			}
			formatTag('/'+tagName, null, false, true);
		}
	}
	
	public void writeElements(String tagName, List<String> list)
	{
		for ( String element: list )
		{
			writeElement(tagName, element);
		}
	}
	
	public void writeCDataElement(String tagName, Object element)
	{
		if ( element != null )
		{	
			formatTag(tagName, null, true, false);
			if ( element != null )
			{
				// CDATA content is written without entity escaping. A "]]>" inside it is split
				// over two sections, so it does not end the first one early.
				print(CDATA_START + String.valueOf(element).replace(CDATA_END, "]]" + CDATA_END + CDATA_START + ">") + CDATA_END );
			}
			formatTag('/'+tagName, null, false, true);
		}
	}
	
	public void indent()
	{
		for ( int i = 0; i < depth; i++ )
		{
			super.print('\t');
		}
	}
	
	public void writeTag(String tag, HashMap<String, ?> attributes)
	{
		formatTag(tag, attributes, true, true);
	}
	
	public void formatTag(String tag, HashMap<String, ?> attributes, boolean indent, boolean newLine)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(tag);
		
		// Attribute order follows HashMap iteration, which is unspecified. Names are written as
		// given, and a null value gives an empty value, name="".
		if ( attributes != null )
		{
			for ( String attrName: attributes.keySet() )
			{
				sb.append(" ");
				sb.append(attrName);
				sb.append("=\"");
				Object val = attributes.get(attrName);
				if ( val != null )
				{
					sb.append(escape(String.valueOf(val)));
				}
				sb.append("\"");
			}
		}
		sb.append(">");
			
		if ( indent )
		{
			indent();
		}
		if ( newLine )
		{
			println(sb.toString());
		}
		else
		{
			print(sb.toString());
		}	
	}
	
	public void emptyTag(String tag, HashMap<String, ?> attributes)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(tag);
		
		if ( attributes != null )
		{
			for ( String attrName: attributes.keySet() )
			{
				sb.append(" ");
				sb.append(attrName);
				sb.append("=\"");
				Object val = attributes.get(attrName);
				if ( val != null )
				{
					sb.append(escape(String.valueOf(val)));
				}
				sb.append("\"");
			}
		}
		// The tag is self-closing, always indented and ended with a newline. depth does not change
		// because no endTag follows it.
		sb.append("/>");
			
		indent();
		println(sb.toString());
	}
	
	public void openTagWithAttribute(String tag, String attrName, String attrValue)
	{
		HashMap<String, String> attrMap = new HashMap<String, String>();
		attrMap.put(attrName, attrValue);		
		openTag(tag, attrMap);
	}
	
	public void openTag(String tag, HashMap<String, ?> attributes)
	{
		openTagIndented(tag, attributes, true);
	}
	
	public void openTagIndented(String tag, HashMap<String, ?> attributes, boolean newLine)
	{
		formatTag(tag, attributes, true, newLine);
		// depth is incremented after the tag is printed, so the start tag uses the outer level and
		// its children sit one level deeper.
		depth++;
	}
	
	private static void appendEscaped(StringBuffer sb, char ch)
	{
		// A character without an entity name is copied unchanged, so only the five markup
		// characters listed in entityName are replaced.
		String escEntity = entityName(ch);
		if (escEntity != null) {
			sb.append('&');
			sb.append(escEntity);
			sb.append(';');
		} else {
			sb.append(ch);
		}
	}

	/**
	 * Text must be non-null. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	public static String escape(String text) 
	{
		StringBuffer buf = new StringBuffer(text.length() + 10);

		for (int idx = 0; idx < text.length(); idx++) {
			appendEscaped(buf, text.charAt(idx));
		}
		return buf.toString();
	}
	
	private static String entityName(char ch)
	{
		switch (ch) {
		case '&':
			return "amp";
		case '<':
			return "lt";
		case '>':
			return "gt";
		case '"':
			return "quot";
		case '\'':
			return "apos";
		default:
			return null;
		}
	}
	
}
