package com.sybetia.codec;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;

public class YEncDecoder 
{
	private BufferedReader reader = null;
	
	public YEncDecoder(Reader reader) {
		this.reader = new BufferedReader(reader);
	}
	 
    /**
     * Reads line by line until a line starting with "=yend" or the end of input. CR is dropped and LF ends a line.
     * Every other line is decoded and written.
     */
    public void decodeFile(String outFileName) throws IOException
    {
    	
    	BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(outFileName));
    	
    	try 
    	{
    		StringBuffer sb = new StringBuffer();
    		int ch = 0;
    		while ( !sb.toString().startsWith("=yend") && ch != -1 ) 
    		{
    			sb.setLength(0);
    			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((ch = reader.read()) != -1) 
				{
					if (13 == ch) {
						continue;
					}
					if (10 == ch) {
						break;
					}					
					sb.append((char) ch);
					// write(int) keeps only the low eight bits of each character.
					bytes.write(ch);
				}
				if ( !sb.toString().startsWith("=yend") ) {
					bo.write(decode(bytes.toByteArray()));
				}
    		}
    		// Anything after the end line is read and discarded.
    		if ( ch != -1 ) { //consume the rest of the input
    			while ((ch = reader.read()) != -1) {
    				
    			}
    		}
    		// Closed here so that a failed write of the buffered rest reaches the caller.
    		bo.close();
    	}  
    	catch (IOException e) {
    		throw e;
    	} catch (Exception e) {
            throw new IOException("Error decoding YEnc data: "+e.getMessage());
        } finally {
            try {
                bo.flush();
                bo.close();
            }
            catch (Exception ignore) {
            }
        }
    	
    }
    
    public byte[] decode(byte[] yencEncoded) 
    {
    	ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (int i = 0; i < yencEncoded.length; i++) 
        {
        	int value = yencEncoded[i];
            if (13 != value && 10 != value) 
            {
                int currentByte = yencEncoded[i];
                // An escaped byte loses 64 and then 42. "=@" gives 64 - 64 - 42 = -42, which write
                // stores as 214.
                if ('=' == currentByte) 
                {
                    // A '=' as the final byte indexes past the array. decodeFile rethrows that
                    // failure as an IOException.
                    i++;
                    currentByte = yencEncoded[i];
                    currentByte -= 64;
                    currentByte = currentByte % 255;
                }
                // Values stay between -255 and 255, so % 255 leaves them unchanged. An unescaped
                // '*' (42) decodes to 0.
                currentByte = (currentByte - 42) % 255;
                bo.write(currentByte);
            }
        }
        return bo.toByteArray();
    }
}
