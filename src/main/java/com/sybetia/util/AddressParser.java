package com.sybetia.util;

/**
Tries to parse out hardware (MAC) addresses from text.
*/
class AddressParser
{	
/**
Try to find the hardware address in the given string.
<P>
If the string contains "0x", the text from there up to the next space is 
returned. Otherwise dashes are treated as colons and the string is scanned 
backwards from the last colon for colon separated groups of one or two 
characters, like <PRE>
00:02:55:74:79:30
00-02-55-74-79-30
</PRE>
@param netstr the string to try to parse into an address
@return null if no address could be found in the given netstr
*/
static String parseAddress(String netstr)
	{
	int framePos = netstr.indexOf("0x");
	//"0x" prefixed value, ends at the next space
	if (framePos != -1)
		{
		int whitePos = netstr.indexOf(' ', framePos);
		// An "0x" with no later space falls through to the colon scan.
		if (whitePos != -1)
			{
			return netstr.substring(framePos, whitePos);
			}
		}
		
	int colonCnt = 0;
	//if we see something like "00-00-0F-1A-55-0E" convert dashes to colons
	if (netstr.indexOf('-') > -1)
		netstr = netstr.replace('-', ':');
	//trailing part of a valid MAC
	int linLastPos = netstr.lastIndexOf(':');
	//the last colon must be followed by at least one more char
	if (linLastPos > netstr.length() - 2)
		{
		return null;
		}
	//end of the last part of a valid MAC
	int availableChars = Math.min(netstr.length(), linLastPos + 3);
	int last = linLastPos;
	colonCnt++;
	//walk back up the valid MAC, see if we get 4 more
	while (colonCnt != 5 && linLastPos != -1 && linLastPos > 1)
		{
		//decrement going back
		linLastPos = linLastPos - 1;
		//find the previous colon
		linLastPos = netstr.lastIndexOf(':', linLastPos);
		//a valid MAC part has one or two characters between the colons
		if (((last - linLastPos == 3) || (last - linLastPos == 2)))
			{
			// Only gaps of one or two chars count. After a wider gap, later colons are still
			// measured from the same last, so the count stops growing.
			colonCnt++;
			//update our position
			last = linLastPos;
			}
		}
		
	//found MAC string
	if (colonCnt == 5 && linLastPos > 1)
		{
		// For "00:02:55:74:79:30" the colons sit at 2 through 14. The walk stops at 2, and
		// substring(0, 17) returns the whole address.
		return netstr.substring(linLastPos - 2, availableChars).trim();
		}
		
	return null;
	}
}
