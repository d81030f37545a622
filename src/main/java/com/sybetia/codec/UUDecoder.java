/*
 * Decodes uuencoded lines from a reader into a file. decodeFile reads the byte count from each
 * line's first character and pads short lines with spaces. It then calls decodeGroup once per four
 * encoded characters. decodeGroup turns those characters into up to three bytes and collects them
 * in the shared outBuffer, writing the buffer to the stream when it is nearly full. lineBytes,
 * outBuffer and outLength are working state that decodeFile sets up, so decodeGroup only works
 * during a decodeFile call.
 */
package com.sybetia.codec;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class UUDecoder {

	private BufferedReader reader = null;

	private byte[] lineBytes;
	private byte[] outBuffer;
	private int outLength;

	public UUDecoder(InputStream inputStream) {
		this.reader = new BufferedReader(new InputStreamReader(inputStream));
	}
	
	public UUDecoder(BufferedReader reader) {
		this.reader = reader;
	}

	/**
	 * Empty lines are skipped. Decoding stops at the first line whose count character gives zero,
	 * or at end of input. Decoded bytes collect in a 20480-byte buffer that is flushed when full
	 * and again at the end.
	 */
	public void decodeFile(String outfileName) throws IOException {

		outBuffer = new byte[20480];
		outLength = 0;

		BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(outfileName));
		
		try {
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				} else if ( line.length() == 0) {
					continue;
				}
				lineBytes = line.getBytes();

				// The count character holds the byte count plus 32, masked to six bits. For
				// example, 'M' (77) gives 45, and a backquote (96) gives 64 & 0x3F = 0.
				int lineLength = (lineBytes[0] - 32) & 0x3F;
				if ( lineLength <= 0 ) {
					break; //the first character holds the decoded byte count plus the space character
				}
				else if ( lineBytes[0] == '\n') {
					break;
				}
				// This rounds the count up to whole groups. For example, 45 bytes need 15 groups,
				// which is 60 characters, plus one for the count character.
				int encodedLength = (lineLength + 2) / 3 * 4;
				// A line shorter than its count implies is padded with spaces, which decode to 0,
				// so decodeGroup never reads past the end of lineBytes.
				if ((encodedLength + 1) > lineBytes.length) {
					byte[] newbytes = new byte[encodedLength + 1];
					int lb = 0;
					for (lb = 0; lb < lineBytes.length; lb++) {
						newbytes[lb] = lineBytes[lb];
					}
					for (; lb < (encodedLength + 1); lb++) {
						newbytes[lb] = ' ';
					}
					lineBytes = newbytes;
				}
				int lineIndex = 1;

				// lineLength is the number of bytes still due on this line. For example, 4 gives
				// one group that writes 3 bytes, then one group that writes 1.
				for (; lineLength > 0; lineLength = lineLength - 3) {
					decodeGroup(bo, lineIndex, lineLength);
					lineIndex += 4;
				}
			}

			// decodeGroup writes out only when the buffer is nearly full, so the bytes still held
			// are written here.
			bo.write(outBuffer, 0, outLength);
			bo.flush();

		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException("Error decoding UUEncoded data: "+ex.getMessage());
		} finally {
			
			try {
				bo.flush();
				bo.close();
			}
			catch (Exception ignore) {

			}
		}
	}

	private void decodeGroup(OutputStream out, int lineIndex, int lineLength) throws IOException {

		byte b1, b2, b3;

		// Each character is reduced to six bits by subtracting 32 and masking. The byte casts drop
		// the bits that the shifts push past eight.
		b1 = (byte) ((((lineBytes[lineIndex] - 32) & 0x3F) << 2) | ((((lineBytes[lineIndex + 1] - 32) & 0x3F) >> 4)));
		b2 = (byte) (((((lineBytes[lineIndex + 1] - 32) & 0x3F) << 4) | (((lineBytes[lineIndex + 2] - 32) & 0x3F) >> 2)));
		b3 = (byte) (((((lineBytes[lineIndex + 2] - 32) & 0x3F) << 6) | (((lineBytes[lineIndex + 3] - 32) & 0x3F))));

		// The buffer is written out and emptied whenever fewer than four free slots remain, so the
		// up to three new bytes always fit.
		if ( (outLength + 3) >= outBuffer.length ) {
			out.write(outBuffer, 0, outLength);
			out.flush();
			outLength = 0;
			if (lineLength >= 1)
				outBuffer[outLength++] = b1;
			if (lineLength >= 2)
				outBuffer[outLength++] = b2;
			if (lineLength >= 3)
				outBuffer[outLength++] = b3;
		} else {
			if (lineLength >= 1)
				outBuffer[outLength++] = b1;
			if (lineLength >= 2)
				outBuffer[outLength++] = b2;
			if (lineLength >= 3)
				outBuffer[outLength++] = b3;
		}
	}
	
}
