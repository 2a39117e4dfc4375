/*
 * Encrypts and decrypts trade payloads with Blowfish and carries the cipher text as hex. Calling
 * encrypt then encode builds the field value; calling decode then decrypt reads it back.
 */
package app.util;

import app.crypto.HexCodec;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in ECB mode for the trade protocol ("BlowFishECB"). Plain text is zero-filled to a
 * whole block (the reader trims it); cipher text travels as hex in the {@code edata} form field.
 */
public final class Crypto {

    private Crypto() {
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        // NoPadding rejects partial blocks, so the length is rounded up to a multiple of 8 with
        // zero bytes. For example, 13 bytes become (13 + 7) / 8 * 8 = 16; empty data stays empty.
        return run(Cipher.ENCRYPT_MODE, key, Arrays.copyOf(data, (data.length + 7) / 8 * 8));
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        // No padding is added here, so data whose length is not a multiple of 8 makes doFinal
        // throw IllegalBlockSizeException.
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    public static String encode(byte[] data) {
        return HexCodec.bytesToHex(data, 0, data.length);
    }

    /** Throws on text that is not hex, e.g. a reply that came back unencrypted. */
    public static byte[] decode(String hex) {
        // Checked here because hexToBytes reads only data.length digit pairs and would silently
        // drop a lone final digit.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length");
        }
        byte[] data = new byte[hex.length() / 2];
        HexCodec.hexToBytes(hex, data, 0, 0, data.length);
        return data;
    }

    private static byte[] run(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        // A new Cipher on each call means no cipher state is shared between calls or threads.
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "Blowfish"));
        return cipher.doFinal(data);
    }
}
