package com.obnolio.imsdk.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (deflate with zlib header)
 */
public class CompressUtil {

    public static byte[] compress(byte[] src) {
        if (src == null) {
            return null;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(src);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(src.length);
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] src) {
        if (src == null) {
            return null;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(src);
        ByteArrayOutputStream out = new ByteArrayOutputStream(src.length * 2);
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            return null;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
