/*
 * Static hashing and character helpers. MD5 can be computed over a whole file, a stream, a byte
 * range of a file or a byte array, each rendered as 32 lowercase hex characters. A self-inverse
 * XOR maps string characters, and demo runs a sample through md5Hex and through xorString twice.
 */
package com.wh.authsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

public class CryptoUtils {

  /**
   * XORs every char with the same constant, so applying it twice restores the input, as demo
   * shows.
   */
  public static String xorString(String value) {
    char[] chars = value.toCharArray();
    for (int i = 0; i < chars.length; i++) {
        chars[i] ^= 116;
    }
    return new String(chars);
  }

  /**
   * Returns null for a non-file or on any read error. BigInteger drops leading zero nibbles, so
   * the loop pads back to 32 characters; for example, a digest starting with byte 0x0a prints 31
   * characters and gets one '0' prepended.
   */
  public static String md5File(File file) {
      if (!file.isFile()) {
          return null;
      }

      MessageDigest digest;
      FileInputStream in = null;
      byte buffer[] = new byte[1024];
      int len;
      try {
          digest = MessageDigest.getInstance("MD5");
          in = new FileInputStream(file);
          while ((len = in.read(buffer, 0, 1024)) != -1) {
              digest.update(buffer, 0, len);
          }
          in.close();
      } catch (Exception e) {
          e.printStackTrace();
          try {
              if (in != null) {
                  in.close();
              }
          } catch (Exception e2) {
          }
          return null;
      }
      BigInteger bigInt = new BigInteger(1, digest.digest());
      StringBuilder result = new StringBuilder(bigInt.toString(16));
      while (result.length() < 32) {
          result.insert(0, '0');
      }
      return result.toString();
  }

  /**
   * Null input yields an empty string, while a read error yields null. The stream is closed on
   * both the success and error paths, so callers cannot reuse it.
   */
  public static String md5Stream(InputStream inputStream) {
      if (inputStream == null) {
          return "";
      }
      MessageDigest digest;
      byte buffer[] = new byte[1024];
      int len;
      try {
          digest = MessageDigest.getInstance("MD5");
          while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
             digest.update(buffer, 0, len);
          }
          inputStream.close();
      } catch (Exception e) {
          e.printStackTrace();
          try {
              inputStream.close();
          } catch (Exception e2) {
          }
          return null;
      }
      BigInteger bigInt = new BigInteger(1, digest.digest());
      StringBuilder result = new StringBuilder(bigInt.toString(16));
      while (result.length() < 32) {
          result.insert(0, '0');
      }
      return result.toString();
  }

  /**
   * Hashes up to length bytes starting at offset, in chunks of at most 64 KiB. A short file stops
   * the loop at EOF, so only the bytes present are hashed, and an offset past the end hashes
   * nothing.
   */
  public static String md5FileRange(File file, long offset, int length) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    RandomAccessFile f = null;
    StringBuffer sb = new StringBuffer();
    try {
    f = new RandomAccessFile(file, "r");
    byte[] buf = new byte[0x10000];
    f.seek(offset);
    int remaining = length;
    // read at most one buffer per call
    int chunk = length < buf.length ? length : buf.length;
    int numRead;
    while ((numRead = f.read(buf, 0, chunk)) != -1) {
      md.update(buf, 0, numRead);
      remaining -= numRead;
      if (remaining <= 0) {
        break;
      }
      // Shrinks the final read so no bytes past offset+length are hashed; for example, a length of
      // 70000 reads 65536 bytes, then 4464.
      if (remaining < chunk) {
        chunk = remaining;
      }
    }
    byte[] b = md.digest();
    int i;
    // Negative bytes are shifted into 0..255 and values under 16 get a leading zero, keeping two
    // hex characters per byte.
    for (int offset2 = 0; offset2 < b.length; offset2++) {
      i = b[offset2];
      if (i < 0) {
        i += 256;
      }
      if (i < 16) {
        sb.append("0");
      }
      sb.append(Integer.toHexString(i));
    }
    } catch (Exception e) {
      return null;
    } finally {
      try {
        if (f != null) {
            f.close();
        }
      } catch (Exception e2) {
      }
    }
    return sb.toString();
  }

  /**
   * Uses the same two-digit hex encoding; returns an empty string if MD5 is unavailable.
   */
  public static String md5Bytes(byte[] bytes) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
    byte[] digest = md.digest(bytes);
    StringBuffer sb = new StringBuffer();
    int i;
    for (int offset = 0; offset < digest.length; offset++) {
      i = digest[offset];
      if (i < 0) {
        i += 256;
      }
      if (i < 16) {
        sb.append("0");
      }
      sb.append(Integer.toHexString(i));
    }
    return sb.toString();
  }

    public static void demo(String[] args) {
        String src = "sampletext";
        System.out.println("原始：" + src);

        String md5Str = md5Hex(src);
        System.out.println("MD5后：" + md5Str);

        String xstr = xorString(src);
        System.out.println("加密的：" + xstr);

        String x2str = xorString(xstr);
        System.out.println("解密的：" + x2str);
    }

    /**
     * Encodes with the platform default charset, so non-ASCII text can hash differently on devices
     * with different defaults.
     */
    public static String md5Hex(String text) {
        return md5Bytes(text.getBytes());
    }
}
