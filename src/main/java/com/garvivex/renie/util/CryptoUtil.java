package com.garvivex.renie.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key and IV given as text. GCM authenticates the cipher text, so a wrong key always
 * fails instead of decrypting to garbage.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String IV_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /** The SHA-256 digest of text in hex, cut to length characters. */
    public static String SHA256(String text, int length) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // The "%02x" format zero-pads each byte to two characters, so 0x0a becomes "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, length);
    }

    /** A random IV of length one-byte characters, so it can stand in front of the cipher text. */
    public static String generateRandomIV(int length) {
        StringBuilder iv = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            iv.append(IV_CHARACTERS.charAt(random.nextInt(IV_CHARACTERS.length())));
        }
        return iv.toString();
    }

    public String encrypt(String plainText, String key, String iv) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(String encryptedText, String key, String iv) throws Exception {
        // Decoding needs NO_WRAP, matching encrypt(). A wrong key, IV or altered text makes
        // doFinal throw.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(encryptedText, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key must be 16, 24 or 32 bytes in UTF-8, or init throws. The 128-bit tag adds 16
        // bytes, so a 5-byte text becomes 21 bytes, which is 28 Base64 characters.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
