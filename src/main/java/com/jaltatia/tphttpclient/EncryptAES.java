/*
 * Decrypts hex-encoded AES/CBC/PKCS5 ciphertext into a String, using a key and IV that come from
 * native methods. init must run first: it fetches both byte arrays and builds the key spec, IV
 * spec and cipher that decrypt then reuses. decryptString turns the hex text into bytes with
 * hexToBytes, decrypts them and decodes the plaintext with the platform default charset.
 */
package com.jaltatia.tphttpclient;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAES {
    private Cipher cipher;
    private SecretKey secretKey;
    private AlgorithmParameterSpec ivSpec;
    private byte[] keyBytes;
    private byte[] ivBytes;

    static {
        // Runs once when the class initialises, so the native getIv and getKeyValue can be
        // resolved before any instance calls them.
        System.loadLibrary("tp_cloud_aes");
    }

    private String decrypt(String str) {
        String sTmp;
        try {
            // The cipher is re-initialised on every call with the same key and IV, so each
            // decryption starts from the IV rather than from a previous CBC state.
            cipher.init(2, this.secretKey, this.ivSpec);
            sTmp = new String(cipher.doFinal(hexToBytes(str)));
        } catch (BadPaddingException e) {
            sTmp = "";
            e.printStackTrace();
        } catch (InvalidKeyException e2) {
            sTmp = "";
            e2.printStackTrace();
        } catch (InvalidAlgorithmParameterException e3) {
            sTmp = "";
            e3.printStackTrace();
        } catch (IllegalBlockSizeException e4) {
            sTmp = "";
            e4.printStackTrace();
        }
        return sTmp;
    }

    /**
     * Reads two hex digits per byte, high digit times 16 plus low digit; an odd trailing digit is
     * ignored and an empty string gives null. Example: "0aFF" gives 0*16+10 = 10, then 15*16 = 240
     * stored as -16, plus 15 = -1, which is 0xFF.
     */
    private static byte[] hexToBytes(String hex) {
        if (hex.length() <= 0) {
            return null;
        }
        byte[] bytes = new byte[(hex.length() / 2)];
        for (int i = 0; i < hex.length() / 2; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (Integer.parseInt(hex.substring(pos, pos + 1), 16) * 16);
            bytes[i] = (byte) (bytes[i] + Integer.parseInt(hex.substring(pos + 1, pos + 2), 16));
        }
        return bytes;
    }

    public final String decryptString(String what) {
        return decrypt(what);
    }

    /**
     * Builds nothing when either native array is null; if getInstance fails, the exception is
     * printed and cipher stays null.
     */
    public final void init() {
        this.keyBytes = getKeyValue();
        this.ivBytes = getIv();
        if (!(this.keyBytes == null || this.ivBytes == null)) {
            try {
                KeyGenerator.getInstance("AES");
                this.secretKey = new SecretKeySpec(this.keyBytes, "AES");
                this.ivSpec = new IvParameterSpec(this.ivBytes);
                this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e2) {
                e2.printStackTrace();
            }
        }
    }

    public native byte[] getIv();

    public native byte[] getKeyValue();
}
