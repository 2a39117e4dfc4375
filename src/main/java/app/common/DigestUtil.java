/*
 * Computes SHA-1 or SHA-256 digests of bytes or text, renders digests as lowercase hex, and
 * derives an 8-byte hex value from a secret and two hex blocks. encryptData builds on hashHex and
 * hashBytes: the secret's digest keys a BlockCipher, and a SHA-256 digest of one ciphertext keys a
 * second cipher.
 */
package app.common;

import app.crypto.BlockCipher;
import app.crypto.HexCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil
{
  public DigestUtil()
  {
  }
  
  // algorithm: 1 = SHA-1, 2 = SHA-256
  public static byte[] hashBytes(byte[] data, int algorithm)
  {
    MessageDigest digest = null;
    try {
        switch (algorithm) {
          case 1: 
            digest = MessageDigest.getInstance("SHA-1");
            break;
          case 2: 
            digest = MessageDigest.getInstance("SHA-256");
            break;
        }
        digest.update(data);
        return digest.digest();
        
    } catch (NoSuchAlgorithmException e) {
        return null;
    }
    
  }
  
  /**
   * Uses the same algorithm selection as hashBytes, but hashes the string's bytes and returns
   * toHex of the digest, e.g. 40 hex characters for SHA-1.
   */
  public static String hashHex(String text, int algorithm)
  {
    byte[] textBytes = text.getBytes();
    MessageDigest digest = null;
    try {
        switch (algorithm) {
          case 1: 
            digest = MessageDigest.getInstance("SHA-1");
            break;
          case 2: 
            digest = MessageDigest.getInstance("SHA-256");
            break;
        }
        digest.update(textBytes);
        return toHex(digest.digest());
        
    } catch (NoSuchAlgorithmException e) {
        return null;
    }
  }
  
  public static String encryptData(String secret, String firstHex, String secondHex, int algorithm)
  {
    String hashHex = hashHex(secret, algorithm);
    // Two hex characters make one byte, so the key is 20 bytes for SHA-1 or 32 for SHA-256.
    int keyLength = hashHex.length() / 2;
    byte[] key = new byte[keyLength];
    HexCodec.hexToBytes(hashHex, key, 0, 0, keyLength);
    byte[] firstBlock = new byte[8];
    byte[] secondBlock = new byte[8];
    // Only the first 8 bytes (16 hex characters) of each input become a block.
    HexCodec.hexToBytes(firstHex, firstBlock, 0, 0, 8);
    HexCodec.hexToBytes(secondHex, secondBlock, 0, 0, 8);
    byte[] encryptedSecond = new byte[8];
    byte[] encryptedFirst = new byte[8];
    BlockCipher cipher = new BlockCipher(key);
    cipher.encrypt(secondBlock, encryptedSecond);
    cipher.encrypt(firstBlock, encryptedFirst);
    // The SHA-256 digest of the first encrypted block, 32 bytes, keys a new cipher that decrypts
    // the second encrypted block; the 8-byte result comes back as 16 hex characters.
    byte[] hashBytes = hashBytes(encryptedFirst, 2);
    cipher = new BlockCipher(hashBytes);
    hashBytes = new byte[8];
    cipher.decrypt(encryptedSecond, hashBytes);
    return HexCodec.bytesToHex(hashBytes, 0, 8);
  }
  
  public static String toHex(byte[] bytes)
  {
    String result = "";
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xFF turns a negative byte such as -1 into 255, giving ff; a single digit
      // such as a for 10 gets a leading zero so every byte takes two characters.
      String hex = Integer.toHexString(bytes[i] & 0xFF);
      if (hex.length() == 1) {
        result = result + "0";
      }
      result = result + hex;
    }
    return result;
  }
}
