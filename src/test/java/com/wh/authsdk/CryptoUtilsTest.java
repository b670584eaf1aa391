/*
 * Checks CryptoUtils' MD5 helpers against fixed digests of the same data, and that xorString
 * undoes itself.
 */
package com.wh.authsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

public class CryptoUtilsTest {

    @Test
    public void md5OfFileStreamRangeBytesAndString() throws Exception {
        // 70000 bytes, so the file and the range span more than one read buffer.
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            // i % 251 gives bytes that repeat 0..250, so the content is fixed and the expected
            // digests stay reproducible.
            data[i] = (byte) (i % 251);
        }
        File file = File.createTempFile("crypto", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        // Digests computed with Python's hashlib.
        assertEquals("83a59980ece79dbb8eaadbea1819fd2b", CryptoUtils.md5File(file));
        // The file, stream and byte-array helpers must all agree on the same 70000 bytes.
        assertEquals("83a59980ece79dbb8eaadbea1819fd2b", CryptoUtils.md5Stream(new ByteArrayInputStream(data)));
        assertEquals("83a59980ece79dbb8eaadbea1819fd2b", CryptoUtils.md5Bytes(data));
        // The range digest reads a slice that begins at offset 100, and so differs from the
        // whole-data digest.
        assertEquals("2298a2cca3614f27ab382fcdd5e82499", CryptoUtils.md5FileRange(file, 100, 66000));
        assertEquals("9ba4a43ce8c7c6a4de68b58f9a444a49", CryptoUtils.md5Hex("sampletext"));
    }

    @Test
    public void xorStringTwiceGivesTheInputBack() {
        String text = "实名认证 sampletext";
        // Applying xorString twice must return the input, with Chinese characters and spaces
        // included.
        assertEquals(text, CryptoUtils.xorString(CryptoUtils.xorString(text)));
    }
}
