package com.sybetia.util;

/**
HexCodec converts numbers into fixed length lowercase hex char arrays and 
parses hex strings back into numbers. A byte gives 2 hex digits, a short 4, 
an int 8 and a long 16.
<P>
When parsing, all characters that are not hex digits are skipped.
*/
public final class HexCodec
{
/**
 * Indexed by a nibble value from 0 to 15.
 */
private static final char[] HEX_DIGITS = { 
	'0', '1', '2', '3', '4', '5', '6', '7', 
	'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		
/**
Return a char array equivalent to the given byte encoded in 2 hex digits.
<P>
Example:
<PRE>
IN: byte = 201
OUT: c9
toHex((byte) 201);
IN: byte = 24
OUT: 18
toHex((byte) 24);
IN: byte = 244
OUT: f4
toHex((byte) 244);
</PRE>
*/
public static char[] toHex(byte bytewise) { return(toHex(bytewise, 2)); };

/**
Return a char array equivalent to the given byte encoded in as many 
hex digits as requested for output.
@param bytewise the byte to display in ascii hex
@param maxHexDigits the total number of digits to fill up
@return a fixed length of hex digits representing the 
	bytes value
@see toHex(byte)
*/
public static char[] toHex(byte bytewise, int maxHexDigits)
	{
	char[] hexstr = new char[maxHexDigits];
	int strpos = maxHexDigits - 1;
	//fill from the lowest nibble backwards
	while (strpos > -1)
		{
		// The shift is arithmetic, so a negative byte pads extra digits with "f": (byte) 201 with
		// 4 digits gives "ffc9". A positive byte pads with "0".
		hexstr[strpos] = HEX_DIGITS[bytewise & 0xF];
		//shift to the next nibble
		bytewise = (byte) (bytewise >> 4);
		strpos--;
		}
	return hexstr;
	}
	
/**
Return a char array equivalent to the given int encoded in 8 hex digits.
@param wordwise the word to display in ascii hex
@return 8 digits representing the words value
@see toHex(byte)
*/
public static char[] toHex(int wordwise) { return(toHex(wordwise, 8)); };

/**
Return a char array equivalent to the given int encoded in as many 
hex digits as requested for output.
@param wordwise the word to display in ascii hex
@param maxHexDigits numbers of digits to fill up for the wordwise
@return a fixed length of hex digits representing the 
	words value
@see toHex(byte)
*/
public static char[] toHex(int wordwise, int maxHexDigits)
	{
	char[] hexstr = new char[maxHexDigits];
	// Fewer digits than the type holds keep only the low ones: toHex(0x1234, 2) gives "34".
	int strpos = maxHexDigits - 1;
	//an int holds 8 nibbles encoded as hex digits
	while (strpos > -1)
		{
		hexstr[strpos] = HEX_DIGITS[wordwise & 0xF];
		//shift to the next nibble
		wordwise = wordwise >> 4;
		strpos--;
		}
	return hexstr;
	}
		
/**
Return a char array equivalent to the given long encoded in 16 hex digits.
@param longwise the long to display in ascii hex
@return 16 digits representing the longs value
@see toHex(byte)
*/
public static char[] toHex(long longwise) { return(toHex(longwise, 16)); };

/**
Return a char array equivalent to the given long encoded in as many 
hex digits as requested for output.
@param longwise the long to display in ascii hex
@param maxHexDigits numbers of digits to fill up for the longwise
@return a fixed length of hex digits representing the 
	longs value
@see toHex(byte)
*/
public static char[] toHex(long longwise, int maxHexDigits)
	{
	char[] hexstr = new char[maxHexDigits];
	int strpos = maxHexDigits - 1;
	//a long holds a total of 16 nibbles
	while (strpos > -1)
		{
		hexstr[strpos] = HEX_DIGITS[(byte) (longwise & 0xF)];
		//shift to the next nibble
		longwise = longwise >> 4;
		strpos--;
		}
	return hexstr;
	}
		
/**
Return a char array equivalent to the given short encoded in 4 hex digits.
<P>
Example:
<PRE>
IN: short = 20000
OUT: 4e20
toHex((short) 20000);
IN: short = -21162
OUT: ad56
toHex((short) -21162);
</PRE>
@param shortwise the short to display in ascii hex
@return four digits representing the short values hex value
@see toHex(byte)
*/
public static char[] toHex(short shortwise) { return(toHex(shortwise, 4)); };
	
/**
Return a char array equivalent to the given short encoded in as many 
hex digits as requested for output.
@param shortwise the short word to display in 
	ascii hex
@param maxHexDigits numbers of digits to fill up for shortwise
@return a fixed length of hex digits representing the shorts value
@see toHex(byte)
*/
public static char[] toHex(short shortwise, int maxHexDigits)
	{
	char[] hexstr = new char[maxHexDigits];
	int strpos = maxHexDigits - 1;
	//a short holds 4 nibbles
	while (strpos > -1)
		{
		hexstr[strpos] = HEX_DIGITS[shortwise & 0xF];
		//shift to the next nibble
		shortwise = (short) (shortwise >> 4);
		strpos--;
		}
	return hexstr;
	}
	
/**
Transform a sequence of bytes into a sequence of hex chars, two chars for 
every byte, high nibble first.
@param hexarray byte array to be working with
@return a text buffer with ascii chars representing the given hexbytes
*/
public static char[] toHex(final byte[] hexarray)
	{
	int strpos = hexarray.length << 1;
	// Post-decrement: the array gets length 2n, and strpos starts at the last index, 2n-1, filling
	// backwards.
	char[] hexstr = new char[strpos--];
	//each byte contains 2 nibbles coded as hex
	for (int i = hexarray.length - 1; i > -1; i--)
		{
		hexstr[strpos--] = HEX_DIGITS[hexarray[i] & 0xF];
		// Masking with 0xF0 before the shift keeps the value in 0 to 15 even for negative bytes:
		// {0x0a, (byte) 0xff} gives "0aff".
		hexstr[strpos--] = HEX_DIGITS[(hexarray[i] & 0xF0) >> 4];
		}
	return hexstr;
	}

/**
Parse a string with a hex number inside into a long value.
<P>
Upper and lower case hex digits are accepted, all other characters are 
skipped. At most 16 hex digits are read.
@param hexstr a string that contains hex digits
@return the decoded hex value or 0 if no hex digits were found
@throws NullPointerException if param was null
*/
public static long parseHexLong(String hexstr)
	throws NullPointerException
	{
	long hexbase = 0;
	// Lower-casing lets 'A' to 'F' use the a-f branch.
	hexstr = hexstr.toLowerCase();
	char inchar;
	byte hexnum = 0;	//valid hex digit counter
	// The cap counts only hex digits, so skipped chars do not use it up. "0x1F" reads '0', '1',
	// 'f' and gives 31, and a 17th digit is ignored.
	for (int i = 0; i < hexstr.length() && hexnum < 16; i++)
		{
		inchar = hexstr.charAt(i);
		//valid for this digit is 0-9
		if (inchar > 47 && inchar < 58)
			{
			hexbase = hexbase << 4;
			//transform to its integer value 48 on ascii
			hexbase = hexbase | (inchar - 48);
			hexnum++;
			}
		//valid for this digit is a-f (use lowercase so we don't need A-F)
		else if (inchar > 96 && inchar < 103)
			{
			//transform to its integer value 87 on ascii lowercase
			hexnum++;
			hexbase = hexbase << 4;
			// 'a' is 97, so 'a' - 87 is 10 and 'f' gives 15.
			hexbase = hexbase | (inchar - 87);
			}
		//skip invalid characters silently
		}
	return hexbase;
	}

/**
Parse a string with a hex number inside into an int value.
<P>
Upper and lower case hex digits are accepted, all other characters are 
skipped. At most 8 hex digits are read.
@param hexstr a string that contains hex digits
@return the decoded hex value or 0 if no hex digits were found
@throws NullPointerException if param was null
*/
public static int parseHexInt(String hexstr)
	throws NullPointerException
	{
	int hexbase = 0;
	hexstr = hexstr.toLowerCase();
	char inchar;
	byte hexnum = 0;	//valid hex digit counter
	// Eight digits fill all 32 bits, so "ffffffff" gives -1.
	for (int i = 0; i < hexstr.length() && hexnum < 8; i++)
		{
		inchar = hexstr.charAt(i);
		//valid for this digit is 0-9
		if (inchar > 47 && inchar < 58)
			{
			hexbase = hexbase << 4;
			//transform to its integer value 48 on ascii
			hexbase = hexbase | (inchar - 48);
			hexnum++;
			}
		//valid for this digit is a-f (use lowercase so we don't need A-F)
		else if (inchar > 96 && inchar < 103)
			{
			//transform to its integer value 87 on ascii lowercase
			hexnum++;
			hexbase = hexbase << 4;
			hexbase = hexbase | (inchar - 87);
			}
		//skip invalid characters silently
		}
	return hexbase;
	}

/**
Parse a string with a hex number inside into a short value.
<P>
Upper and lower case hex digits are accepted, all other characters are 
skipped. At most 4 hex digits are read.
@param hexstr a string that contains hex digits
@return the decoded hex value or 0 if no hex digits were found
@throws NullPointerException if param was null
*/
public static short parseHexShort(String hexstr)
	throws NullPointerException
	{
	short	base = 0;
	hexstr = hexstr.toLowerCase();
	char inchar;
	byte hexnum = 0;	//valid hex digit counter
	// Four digits fill the short: "ffff" gives -1 and "7fff" gives 32767.
	for (int i = 0; i < hexstr.length() && hexnum < 4; i++)
		{
		inchar = hexstr.charAt(i);
		//valid for this digit is 0-9
		if (inchar > 47 && inchar < 58)
			{
			base = (short) (base << 4);
			//transform to its integer value 48 on ascii
			base = (short) (base | (inchar - 48));
			hexnum++;
			}
		//valid for this digit is a-f (use lowercase so we don't need A-F)
		else if (inchar > 96 && inchar < 103)
			{
			//transform to its integer value 87 on ascii lowercase
			hexnum++;
			base = (short) (base << 4);
			base = (short) (base | (inchar - 87));
			}
		//skip invalid characters silently
		}
	 return base;
	}

/**
Parse a string with a hex number inside into a byte value.
<P>
Upper and lower case hex digits are accepted, all other characters are 
skipped. At most 2 hex digits are read.
@param hexstr a string that contains hex digits
@return the decoded hex value or 0 if no hex digits were found
@throws NullPointerException if param was null
*/
public static byte parseHexByte(String hexstr)
	throws NullPointerException
	{
	byte	hexbase = 0;
	hexstr = hexstr.toLowerCase();
	char inchar;
	byte hexnum = 0;	//valid hex digit counter
	// Two digits fill the byte: "ff" gives -1 and "7f" gives 127.
	for (int i = 0; i < hexstr.length() && hexnum < 2; i++)
		{
		inchar = hexstr.charAt(i);
		//valid for this nibble is 0-9
		if (inchar > 47 && inchar < 58)
			{
			// The cast after each shift drops the bits pushed past eight.
			hexbase = (byte) (hexbase << 4);
			//transform to its integer value 48 on ascii
			hexbase = (byte) (hexbase | (inchar - 48));
			hexnum++;
			}
		//valid for this digit is a-f (use lowercase so we don't need A-F)
		else if (inchar > 96 && inchar < 103)
			{
			//transform to its integer value 87 on ascii lowercase
			hexnum++;
			hexbase = (byte) (hexbase << 4);
			hexbase = (byte) (hexbase | (inchar - 87));
			}
		//skip invalid characters silently
		}
	return hexbase;
	}
}
