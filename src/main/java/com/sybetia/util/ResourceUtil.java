package com.sybetia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
Class meant for reading text resources and getting strings from localized 
resource bundles.
*/
public class ResourceUtil
{
public static String defaultLanguage = "xx";
	
/**
Reads in a text file resource and loads its contents as a string.
@param resource resource object
@param filename filename path
@return a string with all the file text in it, each line ending with "\r\n"
@throws IOException if there was an I/O error executed by the underlying Java 
library
*/
public static String readResourceText(Class resource, String filename)
	throws IOException
	{
	StringBuffer sb = new StringBuffer();
	// The name resolves relative to the class's package unless it starts with "/", and the text is
	// decoded with the platform default charset.
	InputStreamReader isr =
		new InputStreamReader(resource.getResourceAsStream(filename));
	BufferedReader reader = new BufferedReader(isr);
	//keep reading lines until there are no more
	for (String line = reader.readLine(); line != null; line = reader.readLine())
		sb.append(line + "\r\n");
	reader.close();
	return sb.toString();
	}

/**
Retrieve string from the resource bundle with the given key for the default 
locale.
*/
public static String getString(String bundleClass, String key)
	{
	//capture the values for this resource of the current locale
	ResourceBundle bundle = ResourceBundle.getBundle(bundleClass);
	// getString throws MissingResourceException when the key is absent.
	String text = new String(bundle.getString(key));
	return text;
	}
	
/**
Retrieve string from the resource bundle with the given key and inserts the 
given string data into the resulting string using the MessageFormat 
text formatter.
<P>
Example: <PRE>
OUT:
Succesfully deleted 30 records.
</PRE>
for the call getStringWithArg(bundle, "deletemsg", "30").
*/
public static String getStringWithArg(String bundleClass,
	String key, String arg)
	{
	String[] args = new String[1];
	args[0] = arg;
	return getFormattedString(bundleClass, key, args);
	}
	
/**
Retrieve string from the resource bundle with the given key and inserts the 
given data array into the resulting string using the MessageFormat text 
formatter, with substitution numbers (like {0}, {1}, {2} ...) as template 
locations.
*/
public static String getFormattedString(String bundleClass,
	String key, Object[] args)
	{
	String pattern = ResourceBundle.getBundle(bundleClass).getString(key);
	// MessageFormat treats an apostrophe as a quote mark, and the bundle text passes through
	// StringUtils.escapeQuotes before parsing.
	pattern = StringUtils.escapeQuotes(pattern);
	// Without a locale, numbers and dates in the arguments use the default locale.
	MessageFormat mf = new MessageFormat(pattern);
	return mf.format(args);
	}
	
//-----------------------------------------------------------------------------

/**
Retrieve string from the resource bundle for the given resource key and locale.
*/
public static String getStringForLocale(String bundleClass,
	String key, Locale locale)
	{
	//capture the values for this resource of the given locale
	ResourceBundle bundle =
		ResourceBundle.getBundle(bundleClass, locale);
	String text = new String(bundle.getString(key));
	return text;
	}
	
/**
Retrieve string from the resource bundle for the given resource key and locale.
*/
public static String getStringWithArgForLocale(String bundleClass,
	String key, String arg, Locale locale)
	{
	String[] args = new String[1];
	args[0] = arg;
	return getFormattedStringForLocale(bundleClass, key, args, locale);
	}
	
/**
Retrieve string from the resource bundle for the given resource key and locale.
*/
public static String getFormattedStringForLocale(String bundleClass,
	String key, Object[] args, Locale locale)
	{
	String pattern = ResourceBundle.getBundle(bundleClass, locale).getString(key);
	pattern = StringUtils.escapeQuotes(pattern);
	// Passing the locale keeps number and date formats in line with the bundle's language.
	MessageFormat mf = new MessageFormat(pattern, locale);
	return mf.format(args);
	}
}
