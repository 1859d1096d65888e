/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and passes the ciphertext
 * around as hex text. Both directions derive the key by hashing the passphrase with SHA-256 and
 * use the same constant IV bytes, so encrypt output decrypts only with the same passphrase. Any
 * exception is logged and becomes an empty string, so a caller of decrypt cannot tell a failure
 * from an empty plaintext.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptoUtils {
    private static final String TAG = "AESCryptoUtils";
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    /**
     * Data is the plaintext and key the passphrase. Only the ciphertext is returned; no IV is
     * prepended, and the copy into ivAndCipher is a same-length copy of out.
     */
    public static String encrypt(String Data, String key) {
        try {
            final SecretKeySpec secretKey = generateKey(key);
            byte[] iv = generateRandomIV();
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            // Encoding as UTF-8 matches the UTF-8 decode in decrypt, so non-ASCII text survives
            // the round trip.
            final byte[] bytes = Data.getBytes("UTF-8");
            final byte[] out = cipher.doFinal(bytes);
            byte[] ivAndCipher = new byte[out.length];
            System.arraycopy(out, 0, ivAndCipher, 0, out.length);
            // Two uppercase hex characters per byte, so a 5-byte plaintext padded to one 16-byte
            // block gives 32 characters.
            return byteArrayToHex(ivAndCipher).toUpperCase();
        } catch (Exception e) {
            LogModule.e(TAG, "encrypt exception:" + e.getMessage());
        }
        return "";
    }


    /**
     * password is the hex ciphertext and secret the passphrase. A null or non-hex input, an odd
     * length, or bad padding from a wrong passphrase ends in the catch and returns an empty
     * string.
     */
    public static String decrypt(String password, String secret) {
        try {
            final SecretKeySpec secretKey = generateKey(secret);
            byte[] ivAndCipherBytes = hexToByteArray(password.toLowerCase());
            // The IV comes from generateRandomIV, not from the input, which only works because
            // that method returns the same bytes that encrypt used.
            byte[] iv = generateRandomIV();
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            int cipherLength = ivAndCipherBytes.length;
            byte[] cipherBytes = new byte[cipherLength];
            System.arraycopy(ivAndCipherBytes, 0, cipherBytes, 0,
                    ivAndCipherBytes.length);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            byte[] plainTextBytes = cipher.doFinal(cipherBytes);
            return new String(plainTextBytes, "UTF-8");
        } catch (Exception e) {
            LogModule.e(TAG, "decrypt exception:" + e.getMessage());
        }
        return "";
    }

    //----------------------------------------------------
    // 根据密码生成密钥
    private static SecretKeySpec generateKey(String secret) throws Exception {
        // SHA-256 yields 32 bytes whatever the passphrase length, so the cipher always gets a
        // 256-bit AES key.
        final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] key = sha256.digest(secret.getBytes("UTF-8"));
        return new SecretKeySpec(key, ALGORITHM);
    }

    /**
     * Returns the same 16 bytes on every call, the block size CBC needs for its IV, encoded with
     * the platform default charset.
     */
    private static byte[] generateRandomIV() {
        return "nglbs_iv_vector!".getBytes();
    }


    // 字节数组转换成十六进制
    private static String byteArrayToHex(byte[] a) {
        char[] code = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f',};
        char[] result = new char[a.length * 2];

        int c = 0;
        for (byte b : a) {
            // The mask drops the sign bits that promotion to int adds, so byte 0xA3 (-93) maps to
            // 'a' and then '3'.
            result[c++] = code[(b >>> 4) & 0xf];
            result[c++] = code[b & 0xf];
        }

        return new String(result);
    }

    private static byte[] hexToByteArray(String hex) {
        // Null or empty input yields an empty array instead of an exception.
        if (hex == null || hex.length() == 0) {
            byte[] l_ret = new byte[0];
            return l_ret;
        }
        // Whitespace is stripped before the even-length check, so "A3 0F" parses to two bytes.
        hex = hex.replaceAll("\\s+", "").toLowerCase();
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("error length");
        }
        int l_len = hex.length();
        byte[] l_ret = new byte[l_len / 2];
        for (int i = 0; i < l_len; i += 2) {
            char ch0 = hex.charAt(i);
            char ch1 = hex.charAt(i + 1);
            int val0 = hexCharToValue(ch0);
            int val1 = hexCharToValue(ch1);
            if (val0 == -1 || val1 == -1) {
                throw new IllegalArgumentException("error: " + ch0 + ch1);
            }
            // Worked case: 'a' and '3' give 10 and 3, and (10 << 4) | 3 is 0xA3.
            l_ret[i / 2] = (byte) ((val0 << 4) | val1);
        }
        return l_ret;
    }

    /**
     * Returns -1 for any character outside 0-9, a-f and A-F, which hexToByteArray rejects.
     */
    private static int hexCharToValue(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        }
        if ('a' <= c && c <= 'f') {
            return c - 'a' + 10;
        }
        if ('A' <= c && c <= 'F') {
            return c - 'A' + 10;
        }
        return -1;
    }
}
