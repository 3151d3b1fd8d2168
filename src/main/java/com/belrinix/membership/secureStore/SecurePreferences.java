package com.belrinix.membership.secureStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The member's data in SharedPreferences, encrypted. The AES key is derived (PBKDF2) from the
 * app's package name and the given salt; each value is stored as Base64 of a random IV followed by
 * the AES/CBC cipher text, under the Base64 SHA-256 hash of its key, so neither keys nor values
 * are readable in the preference file. putString() only stages a value; commit() writes what was
 * staged.
 */
public class SecurePreferences {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int KEY_ITERATIONS = 1000;
    private static final int KEY_BITS = 128;
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;
    private final SecureRandom random = new SecureRandom();
    private SharedPreferences.Editor editor;

    public SecurePreferences(Context context, SharedPreferences preferences, byte[] salt) {
        this.preferences = preferences;
        this.secretKey = deriveKey(context.getPackageName(), salt);
    }

    private static SecretKeySpec deriveKey(String password, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, KEY_ITERATIONS, KEY_BITS);
            byte[] key = factory.generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No key for the member preferences", e);
        }
    }

    /**
     * The stored value of key, or defValue when there is none or it cannot be decrypted (written
     * with another key).
     */
    public String getString(String key, String defValue) {
        String stored = preferences.getString(hashKey(key), null);
        if (stored == null) {
            return defValue;
        }
        String value = decrypt(stored);
        return (value != null) ? value : defValue;
    }

    /**
     * Stages the value; a null value removes the key. Nothing is written until commit().
     */
    public synchronized void putString(String key, String value) {
        if (value == null) {
            getEditor().remove(hashKey(key));
        } else {
            getEditor().putString(hashKey(key), encrypt(value));
        }
    }

    public synchronized boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean written = editor.commit();
        editor = null;
        return written;
    }

    /**
     * Removes every stored value at once, staged values included.
     */
    public synchronized void clearAll() {
        editor = null;
        preferences.edit().clear().commit();
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    private String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            if (bytes.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bytes, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }
}
