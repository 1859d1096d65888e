/*
 * Turns text into an uppercase hex string of AES-CBC ciphertext and back again, using a key string
 * and a constant IV. Both public methods build a 256-bit key by hashing the key string with
 * SHA-256. They take the same fixed IV and run a Cipher in the matching mode, and the helpers
 * below do the hex conversion by hand. Any failure, including null input or bad hex, is logged and
 * becomes an empty string rather than an exception, so callers must treat an empty result as
 * failure.
 */
package com.netease.ntunisdk.lbs;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptoUtils {
    private static final String TAG = "AESCryptoUtils";
    private static final String ALGORITHM = "AES";
    /**
     * PKCS7 padding rounds ciphertext up to the next 16-byte block: a 5-byte input becomes 16
     * bytes, and a 16-byte input becomes 32 because a whole padding block is added.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    /**
     * 加密
     *
     * @param text 要加密的文本
     * @param key  加密密钥
     * @return 返回加密后的十六进制字符串（大写），失败时返回空串
     */
    public static String encrypt(String text, String key) {
        try {
            SecretKeySpec secretKey = generateKey(key);
            // The same constant IV is used here and in decrypt, so the output carries no IV and
            // decrypt can rebuild it on its own.
            byte[] iv = generateRandomIV();
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

            // Text is encoded as UTF-8 before encryption, matching the UTF-8 decoding in decrypt.
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            // combined holds only the ciphertext bytes, with no IV or other prefix.
            byte[] combined = new byte[encrypted.length];
            System.arraycopy(encrypted, 0, combined, 0, encrypted.length);

            // Each byte becomes two hex digits, so a 16-byte ciphertext yields 32 characters.
            return byteArrayToHex(combined).toUpperCase();
        } catch (Exception e) {
            // Catching Exception also covers a null text or key, which fail with a
            // NullPointerException before any cipher work.
            UniSdkUtils.e(TAG, "encrypt exception:" + e.getMessage());
            return "";
        }
    }

    /**
     * 解密十六进制字符串
     *
     * @param hexText 要解密的十六进制字符串
     * @param key     解密密钥
     * @return 返回解密后的文本，失败时返回空串
     */
    public static String decrypt(String hexText, String key) {
        try {
            SecretKeySpec secretKey = generateKey(key);
            // hexToByteArray also strips whitespace, and an odd length or a non-hex character
            // throws there and ends up as an empty return.
            byte[] encrypted = hexToByteArray(hexText.toLowerCase());

            byte[] iv = generateRandomIV();
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            byte[] encBytes = new byte[encrypted.length];
            System.arraycopy(encrypted, 0, encBytes, 0, encrypted.length);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Decryption only succeeds with the same key string, because doFinal checks the
            // padding; a wrong key usually fails there and yields an empty string.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decryptedBytes = cipher.doFinal(encBytes);

            return new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "decrypt exception:" + e.getMessage());
            return "";
        }
    }

    /**
     * 使用密钥生成AES密钥（SHA-256摘要）
     *
     * @param key 密钥字符串
     * @return SecretKeySpec对象
     */
    private static SecretKeySpec generateKey(String key) throws Exception {
        // SHA-256 always gives 32 bytes, so a key string of any length maps to an AES-256 key.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] keyBytes = sha.digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(keyBytes, ALGORITHM);
    }

    /**
     * 获取初始化向量(IV)，固定值，加解密两端需一致
     *
     * @return IV字节数组
     */
    private static byte[] generateRandomIV() {
        // Returns the same bytes on every call; getBytes uses the platform charset, and the result
        // must be 16 bytes, the AES block size, or cipher init throws.
        return "nglbs_iv_vector!".getBytes();
    }

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    private static String byteArrayToHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255: byte -1 gives v 255, written as
            // 'f' 'f'.
            v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 将十六进制字符串转换为字节数组
     *
     * @param hex 十六进制字符串
     * @return 字节数组
     */
    private static byte[] hexToByteArray(String hex) {
        // Null or empty input yields an empty array instead of an error.
        if (null == hex || hex.length() == 0) {
            return new byte[0];
        }

        String cleanHex = hex.replaceAll("\\s+", "");
        cleanHex = cleanHex.toLowerCase();

        // Checked after whitespace removal, so "7 f" counts as two digits.
        if (cleanHex.length() % 2 != 0) {
            throw new IllegalArgumentException("error length");
        }

        byte[] byteArray = new byte[cleanHex.length() / 2];

        for (int i = 0; i < cleanHex.length(); i += 2) {
            char h1 = cleanHex.charAt(i);
            char h2 = cleanHex.charAt(i + 1);

            int b1 = hexCharToValue(h1);
            int b2 = hexCharToValue(h2);

            if (b1 == -1 || b2 == -1) {
                throw new IllegalArgumentException("error: " + h1 + h2);
            }

            // The high digit is shifted into the upper four bits: "7f" gives 7<<4 | 15 = 127.
            byteArray[i / 2] = (byte) ((b1 << 4) | b2);
        }

        return byteArray;
    }

    /**
     * 十六进制字符转数值，非法字符返回-1
     */
    private static int hexCharToValue(char hex) {
        // Uppercase is accepted here too, though hexToByteArray lowercases first.
        if (hex >= '0' && hex <= '9') {
            return hex - '0';
        } else if (hex >= 'a' && hex <= 'f') {
            return hex - 'a' + 10;
        } else if (hex >= 'A' && hex <= 'F') {
            return hex - 'A' + 10;
        }
        return -1;
    }
}
