/*
 * A pass-through that decodes nothing: decodeStream returns the stream's text unchanged. The
 * strings that ThirdPartyAuthQuery hands it are left as they are written.
 */
package com.wh.authsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XorCodec {
    public static String decodeStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
