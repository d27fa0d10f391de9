package com.jalteno.auction.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final String AES = "AES";
    private static final String HEX = "0123456789ABCDEF";

    private void AESUtils() {
        throw new AssertionError();
    }


    public static String encrypt(String seed, String cleartext) throws NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchPaddingException, NoSuchProviderException {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = encryptOrDecrypt(rawKey, cleartext.getBytes(), Cipher.ENCRYPT_MODE);
        return byte2Hex(result);
    }

    public static String decrypt(String seed, String encrypted) throws NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchPaddingException, NoSuchProviderException {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] enc = hex2byte(encrypted);
        byte[] result = encryptOrDecrypt(rawKey, enc, Cipher.DECRYPT_MODE);
        return new String(result);
    }

    public static byte[] hex2byte(String strhex) {
        if (strhex == null) {
            return null;
        }
        int m = 0, n = 0;
        byte[] ret = new byte[strhex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = Integer.valueOf(strhex.substring(i * 2, n), 16).byteValue();
        }
        return ret;
    }

    public static String byte2Hex(byte[] bin) {
        if (bin == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte aBin : bin) {
            int i = (int) aBin & 255;
            sb.append(HEX.charAt((i >> 4) & 0xf));
            sb.append(HEX.charAt(i & 0xf));
        }
        return sb.toString();
    }

    private static byte[] encryptOrDecrypt(byte[] raw, byte[] clear, int mode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec skey = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init(mode, skey);
        return cipher.doFinal(clear);
    }

    private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "SUN");

        sr.setSeed(seed);
        kgen.init(128, sr); //256 bits or 128 bits,192bits
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }
}
