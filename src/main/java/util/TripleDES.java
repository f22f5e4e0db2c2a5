/*
 * Encrypts and decrypts text with DESede in ECB mode with PKCS5 padding under one fixed 24-byte
 * key, turning UTF-8 bytes into Base64 text and back.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords kept in the settings file as Base64 text.
 */
public class TripleDES {
  private static final byte[] KEY = "DiskFerret.Settings.Key!".getBytes(StandardCharsets.US_ASCII);

  private final Key key_ = new SecretKeySpec(KEY, "DESede");

  public String encryptText(String text) {
    return run(Cipher.ENCRYPT_MODE, text);
  }

  public String decryptText(String text) {
    return run(Cipher.DECRYPT_MODE, text);
  }

  private String run(int mode, String text) {
    // Null or empty input, and any failure such as text that is not Base64, give an empty string
    // after the stack trace is printed, so callers never get null.
    if (text == null || text.length() == 0) {
      return "";
    }
    try {
      Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
      cipher.init(mode, key_);
      if (mode == Cipher.ENCRYPT_MODE) {
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
      }
      return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }
}
