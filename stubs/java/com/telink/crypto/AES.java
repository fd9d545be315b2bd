// Replacement for com.telink.crypto.AES (not served by any registry): written from this app's caller,
// com.draletro.ble.lib.mesh.MeshController.
package com.telink.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The mesh cipher, on AES-128 (javax.crypto, ECB blocks). Bytes are used in the order given; the
 * caller reverses what the protocol needs reversed.
 * <ul>
 * <li>encrypt(key, content): the AES encryption of the 16-byte blocks of content under key
 * (login check values and the session key).</li>
 * <li>encrypt(key, nonce, data): a command packet. data[0..2] (the sequence number, also the end of
 * the nonce) stay clear, data[3..4] receive a 2-byte MIC of data[5..], and data[5..] is
 * encrypted.</li>
 * <li>decrypt(key, nonce, data): a notification packet. data[0..4] (sequence number and source
 * address, also the end of the nonce) are clear, data[5..6] hold the MIC and data[7..] is
 * decrypted; null when the MIC does not match.</li>
 * </ul>
 * With an 8-byte nonce N, the payload P (the encrypted part) is XORed with the key stream
 * E(N || 01 || i || 0...) for i = 0, 1, ...; the MIC is the first two bytes of the CBC-MAC of the
 * plain payload, started from E(N || 00 || length(P) || 0...), 16 bytes at a time, zero-padded.
 * A light answers in the same form: it checks and decrypts a command with the 3-byte header, and
 * seals a notification with the 5-byte header.
 */
public class AES {

    private static final int COMMAND_CLEAR = 3;
    private static final int NOTIFY_CLEAR = 5;
    private static final int MIC_LENGTH = 2;

    private AES() {
    }

    public static byte[] encrypt(byte[] key, byte[] content) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException {
        return cipher(key).doFinal(content);
    }

    public static byte[] encrypt(byte[] key, byte[] nonce, byte[] data) {
        try {
            Cipher cipher = cipher(key);
            byte[] result = data.clone();
            int start = COMMAND_CLEAR + MIC_LENGTH;
            System.arraycopy(mic(cipher, nonce, result, start), 0, result, COMMAND_CLEAR, MIC_LENGTH);
            keyStream(cipher, nonce, result, start);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decrypt(byte[] key, byte[] nonce, byte[] data) {
        int start = NOTIFY_CLEAR + MIC_LENGTH;
        if (data == null || data.length < start) {
            return null;
        }
        try {
            Cipher cipher = cipher(key);
            byte[] result = data.clone();
            keyStream(cipher, nonce, result, start);
            byte[] mic = mic(cipher, nonce, result, start);
            for (int i = 0; i < MIC_LENGTH; i++) {
                if (mic[i] != result[NOTIFY_CLEAR + i]) {
                    return null;
                }
            }
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    /**
     * A block of the nonce, a kind byte and a counter or length byte, zero-filled.
     */
    private static byte[] block(byte[] nonce, int kind, int value) {
        byte[] block = new byte[16];
        System.arraycopy(nonce, 0, block, 0, 8);
        block[8] = (byte) kind;
        block[9] = (byte) value;
        return block;
    }

    private static byte[] mic(Cipher cipher, byte[] nonce, byte[] data, int start) throws GeneralSecurityException {
        byte[] x = cipher.doFinal(block(nonce, 0, data.length - start));
        for (int i = start; i < data.length; i += 16) {
            for (int j = 0; j < 16 && i + j < data.length; j++) {
                x[j] ^= data[i + j];
            }
            x = cipher.doFinal(x);
        }
        return x;
    }

    private static void keyStream(Cipher cipher, byte[] nonce, byte[] data, int start) throws GeneralSecurityException {
        for (int i = start, counter = 0; i < data.length; i += 16, counter++) {
            byte[] stream = cipher.doFinal(block(nonce, 1, counter));
            for (int j = 0; j < 16 && i + j < data.length; j++) {
                data[i + j] ^= stream[j];
            }
        }
    }
}
