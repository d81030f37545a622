/*
 * Computes MD5 digests of a string or of a file's contents and returns them as lowercase hex. Both
 * methods feed bytes into a fresh MessageDigest and pass the 16-byte result to toHex, which gives
 * 32 characters.
 */
package com.sybetia.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utilities to compute MD-5 hashes from Java
 */
public class Md5Digest {

    /**
     * Converts a string to an MD5 digest
     * 
     * @param string
     *            The string to convert
     * @return The digest as lowercase hex
     */
    public static String md5OfString(String string) throws NoSuchAlgorithmException {
        // The bytes come from the platform default charset.
        byte[] data = string.getBytes();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(data);
        byte[] hash = digest.digest();
        return toHex(hash);
    }

    public static String md5OfFile(String path) throws NoSuchAlgorithmException, IOException {
        MessageDigest digester = MessageDigest.getInstance("MD5");
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));
        int by;
        // read returns each byte as 0 to 255 and returns -1 only at the end of the stream, so the
        // cast back to byte keeps the value.
        while ((by = bis.read()) != -1) {
            digester.update((byte) by);
        }
        bis.close();
        byte[] bytes = digester.digest();
        return toHex(bytes);
    }

    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte such as -1 into 255, which gives "ff". Values below 16
            // have one hex digit, so 10 is padded to "0a".
            int b = bytes[i] & 0xff;
            if (b < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }
}
