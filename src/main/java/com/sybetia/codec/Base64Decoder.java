/*
 * Decodes base64 text, read line by line, into a file. Decoding stops at a MIME-style boundary
 * line or at a line that ends in a dot. decodeFile checks each line for end markers and for a
 * length that is a multiple of four, then passes it to decodeChunk. decodeChunk maps the
 * characters through the static DECODE_TABLE and writes up to three bytes per four characters. The
 * constructors and setBoundary supply the reader and the optional boundary before decodeFile runs.
 */
package com.sybetia.codec;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Methods to decode a base64 encoded string
 * 
 *
 */
public class Base64Decoder {

	private BufferedReader reader = null;
	/**
	 * When this is null, decoding ends only at a line starting with "------=" or a line ending in
	 * a dot. When it is set, any line containing this text also ends decoding.
	 */
	private String boundary = null;

	private static char[] ALPHABET = new char[64];
	private static byte[] DECODE_TABLE;

	static {
		int i = 0;
		for (char ch = 'A'; ch <= 'Z'; ++ch) {
			ALPHABET[i++] = ch;
		}
		for (char ch = 'a'; ch <= 'z'; ++ch) {
			ALPHABET[i++] = ch;
		}
		for (char ch = '0'; ch <= '9'; ++ch) {
			ALPHABET[i++] = ch;
		}
		ALPHABET[i++] = '+';
		ALPHABET[i++] = '/';

		// The table is indexed by character code, so it covers only 7-bit characters. Every entry
		// not filled from ALPHABET stays -1 and marks an illegal character, and that includes '='.
		DECODE_TABLE = new byte[128];
		for (i = 0; i < DECODE_TABLE.length; ++i)
			DECODE_TABLE[i] = -1;
		for (i = 0; i < 64; ++i)
			DECODE_TABLE[ALPHABET[i]] = (byte) i;

	}

	public Base64Decoder(InputStream inputStream) {
		this.reader = new BufferedReader(new InputStreamReader(inputStream));
	}

	public Base64Decoder(BufferedReader reader) {
		this.reader = reader;
	}
	
	public Base64Decoder(BufferedReader reader, String boundary) {
		this.reader = reader;
		this.setBoundary(boundary);
	}

	public void setBoundary(String boundary) {
		this.boundary = boundary;
	}

	public boolean decodeFile(String outfileName) throws IOException {

		boolean complete = false;

		// The output file is created or truncated before any input is read, so a decode that fails
		// still leaves the bytes written so far in the file.
		FileOutputStream out = new FileOutputStream(outfileName);

		try {
			
			String line = reader.readLine();
			while ( line != null ) {
				if ( line.length() == 0 ) {
					//blank line
					line = reader.readLine();
					continue;
				}
				else if ( line.startsWith("------=") ) {
					// Returning here still runs the finally block, which flushes and closes the
					// file.
					return true;
				}
				else if ( boundary != null && line.indexOf(boundary) != -1 ) {
					return true;
				}
				else if ( line.equals(".\n") ) {
					return true;
				}
				else if ( line.endsWith(".") ) {
					// The dot is dropped and the rest of the line is still decoded. complete then
					// stops the loop after this line, so decodeFile returns true; reaching the end
					// of input returns false.
					line = line.substring(0, (line.length() - 1));
					complete = true;
				}
				
				if ( (line.length() % 4) != 0 ) {
					throw new IOException("Length of Base64 encoded input string is not a multiple of 4. '"+line+"'");
				}
				decodeChunk(out, line.toCharArray());
				if ( complete ) {
					break;
				}
				line = reader.readLine();
			}

		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException("Error decoding UUEncoded data: "+ex.getMessage());
		} finally {
			
			try {
				out.flush();
				out.close();
			}
			catch (Exception ignore) {

			}
		}
		
		return complete;
	}

	private void decodeChunk(OutputStream out, char[] enc) throws IOException {
		// count the padding characters
		int len = enc.length;
		if (len % 4 != 0) {
			throw new IOException("Length of Base64 encoded input string is not a multiple of 4. ");
		}

		// Only trailing '=' characters are stripped. An '=' earlier in the line maps to -1 and is
		// rejected below.
		while (len > 0 && enc[len - 1] == '=')
			--len;

		// four chars turn into three bytes
		int outLen = (len * 3) / 4;
		int idx = 0;
		int outIdx = 0;
		while (idx < len) {
			// read four chars
			char c0 = enc[idx++];
			char c1 = enc[idx++];
			// Positions past the stripped padding are filled with 'A', which decodes to 0, and
			// outLen limits how many bytes are written. For example, "QUI=" gives len 3 and outLen
			// 9/4 = 2, so only bits0 (65, 'A') and bits1 (66, 'B') are written.
			char c2 =  idx < len ? enc[idx++] : 'A';
			char c3 =  idx < len ? enc[idx++] : 'A';

			// This check comes before the table lookup because DECODE_TABLE has only 128 entries.
			if (c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127) {
				throw new IOException("Illegal character in Base64 encoded data.");
			}

			byte b0 = DECODE_TABLE[c0];
			byte b1 = DECODE_TABLE[c1];
			byte b2 = DECODE_TABLE[c2];
			byte b3 = DECODE_TABLE[c3];

			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IOException("Illegal character in Base64 encoded data.");
			}

			// Each character carries six bits. The 24 bits of four characters are split into three
			// bytes, and part of each value falls into the neighbouring byte.
			int bits0 = (b0 << 2) | (b1 >>> 4);
			int bits1 = ((b1 & 0x0F) << 4) | (b2 >>> 2);
			int bits2 = ((b2 & 0x03) << 6) | b3;

			// write out the bytes
			out.write((byte) bits0);
			outIdx++;
			// if there is only one byte of padding, write out a second byte
			if (outIdx < outLen) {
				out.write((byte) bits1);
				outIdx++;
			}
			// only use the third byte if there is no padding
			if (outIdx < outLen) {
				out.write((byte) bits2);
				outIdx++;
			}
		}
	}
}
