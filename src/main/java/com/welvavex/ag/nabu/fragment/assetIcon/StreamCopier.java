package com.welvavex.ag.nabu.fragment.assetIcon;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {
    /**
     * Copy the content of the input stream into the output stream, using a
     * 1024-byte buffer. Any error ends the copy and is rethrown unchecked.
     *
     * @param in  The input stream to copy from.
     * @param out The output stream to copy to.
     */
    public static void copyStream(InputStream in, OutputStream out) {
        try {
            byte[] bIn = new byte[1024];
            int read = 0;
            // Writes only the count each read returned, so a short last read copies no stale
            // buffer bytes. Neither stream is closed here.
            while ((read = in.read(bIn, 0, 1024)) != -1) {
                out.write(bIn, 0, read);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
