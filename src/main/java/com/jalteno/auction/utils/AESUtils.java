/*
 * Encrypts strings with a password using AES-GCM and returns uppercase hex text. encrypt draws 28
 * random bytes (16 salt, 12 nonce) and derives a 128-bit key from the seed and salt with
 * PBKDF2-HMAC-SHA1 at 10000 iterations. It outputs hex of salt and nonce followed by hex of the
 * ciphertext. decrypt splits off the same 28-byte prefix, derives the key again and decrypts.
 * hex2byte and byte2Hex convert between bytes and two-digit hex.
 */
package com.jalteno.auction.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final String AES = "AES";
    private static final String HEX = "0123456789ABCDEF";
    /** Each ciphertext starts with its own random key salt and GCM nonce. */
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    private static final int ITERATIONS = 10000;

    private void AESUtils() {
        throw new AssertionError();
    }


    public static String encrypt(String seed, String cleartext) throws NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchPaddingException, NoSuchProviderException {
        // Output size example: the 28-byte prefix becomes 56 hex chars, and a 5-byte cleartext
        // gives 5 + 16 tag bytes = 21 bytes, so 42 more chars, 98 in all.
        byte[] saltAndIv = new byte[SALT_LENGTH + IV_LENGTH];
        new SecureRandom().nextBytes(saltAndIv);
        byte[] rawKey = getRawKey(seed.toCharArray(), saltAndIv);
        // getBytes and the new String in decrypt both use the platform default charset, so text
        // round-trips only between devices sharing that charset.
        byte[] result = encryptOrDecrypt(rawKey, saltAndIv, cleartext.getBytes(), Cipher.ENCRYPT_MODE);
        return byte2Hex(saltAndIv) + byte2Hex(result);
    }

    public static String decrypt(String seed, String encrypted) throws NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchPaddingException, NoSuchProviderException {
        byte[] enc = hex2byte(encrypted);
        // If the decoded input is shorter than 28 bytes, the copyOfRange below throws
        // IllegalArgumentException. A wrong seed or altered text makes doFinal throw
        // AEADBadTagException, a BadPaddingException.
        byte[] saltAndIv = Arrays.copyOf(enc, SALT_LENGTH + IV_LENGTH);
        byte[] rawKey = getRawKey(seed.toCharArray(), saltAndIv);
        byte[] result = encryptOrDecrypt(rawKey, saltAndIv, Arrays.copyOfRange(enc, saltAndIv.length, enc.length), Cipher.DECRYPT_MODE);
        return new String(result);
    }

    /**
     * Parses each pair of hex chars into one byte, so "0AFF" gives {10, -1} ("FF" is 255, which
     * byteValue turns into -1). An odd trailing char is ignored, and a non-hex char throws
     * NumberFormatException.
     */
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
            // Masking with 255 turns a negative byte into 0..255, so -1 becomes 255 and is written
            // "FF" rather than picking up sign bits.
            int i = (int) aBin & 255;
            sb.append(HEX.charAt((i >> 4) & 0xf));
            sb.append(HEX.charAt(i & 0xf));
        }
        return sb.toString();
    }

    private static byte[] encryptOrDecrypt(byte[] raw, byte[] saltAndIv, byte[] clear, int mode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec skey = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        try {
            // Uses a 128-bit tag and takes the 12-byte nonce from offset 16 of the shared
            // salt-and-nonce array.
            cipher.init(mode, skey, new GCMParameterSpec(128, saltAndIv, SALT_LENGTH, IV_LENGTH));
        } catch (InvalidAlgorithmParameterException e) {
            // Wraps the error so callers see only the declared exception types.
            throw new InvalidKeyException(e);
        }
        return cipher.doFinal(clear);
    }

    private static byte[] getRawKey(char[] seed, byte[] saltAndIv) throws NoSuchAlgorithmException, InvalidKeyException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        try {
            // The salt is the first 16 bytes, and the 128-bit output makes this AES-128.
            return factory.generateSecret(new PBEKeySpec(seed, Arrays.copyOf(saltAndIv, SALT_LENGTH), ITERATIONS, 128)).getEncoded();
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e);
        }
    }
}
