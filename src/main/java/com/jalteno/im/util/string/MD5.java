package com.jalteno.im.util.string;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Some useful stuffs for md5.
 */
public class MD5 {

    /**
     *
     * get md5 value from string
     * @param value input value
     * @return md5 value
     */
    public static String getStringMD5(String value) {
        String result = null;
        // Null, empty or whitespace-only input returns null instead of a hash.
        if (value != null && value.trim().length() >= 1) {
            try {
                byte[] buf = value.getBytes("UTF-8");
                result = getMD5(buf);
            } catch (UnsupportedEncodingException e) {
                // The checked encoding exception is rethrown unchecked.
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * get md5 value of bytes
     *
     * @param source bytes to be checksummed.
     * @return  md5 value
     */
    public static String getMD5(byte[] source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(source);
            return HexDump.toHex(digest);

        } catch (Exception e) {
            // Any digest failure surfaces as an unchecked exception, unlike getStreamMD5.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * get md5 value of file
     * @param absolutePath absolute path of file
     * @return md5 value
     */
    public static String getStreamMD5(String absolutePath) {
        MessageDigest hash = null;
        String md5 = null;
        BufferedInputStream in = null;
        try {
            int BUFFER_SIZE = 4096;
            byte[] buffer = new byte[BUFFER_SIZE];
            hash = MessageDigest.getInstance("MD5");
            int len;
            in = new BufferedInputStream(new FileInputStream(absolutePath));
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                hash.update(buffer, 0, len);
            }
            in.close();
            md5 = HexDump.toHex(hash.digest());
        } catch (Exception e) {
            // Any failure, including a missing file, is only logged and null is returned.
            e.printStackTrace();
        } finally {
            try {
                // Covers the paths where an exception skipped the earlier close.
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5;
    }
}
