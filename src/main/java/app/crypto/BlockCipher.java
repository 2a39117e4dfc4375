/*
 * Adapts Crypto to callers that work one 8-byte block at a time and copies each result into a
 * buffer the caller supplies.
 */
package app.crypto;

import app.util.Crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Blowfish (64-bit block, variable key length) on one 8-byte block at a time.
 */
public class BlockCipher {
    /**
     * Held by reference, so later changes to the caller's array change the key.
     */
    private final byte[] key;

    public BlockCipher(byte[] key) {
        this.key = key;
    }

    public void encrypt(byte[] in, byte[] out) {
        try {
            // copyOf cuts a longer input down to 8 bytes or zero-fills a shorter one, so exactly
            // one block is ciphered and only out[0..7] is written.
            System.arraycopy(Crypto.encrypt(key, Arrays.copyOf(in, 8)), 0, out, 0, 8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void decrypt(byte[] in, byte[] out) {
        try {
            System.arraycopy(Crypto.decrypt(key, Arrays.copyOf(in, 8)), 0, out, 0, 8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
