/*
 * Turns up to three bytes into four ALPHABET characters; Base64Decoder builds its lookup table
 * from ALPHABET, so both change together. A 57-byte line yields 76 characters.
 */
package com.zentezo.safeschool.utils.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Standard Base64 (RFC 2045 alphabet, '=' padding): atoms of 3 bytes, lines of 57 bytes.
 */
public class Base64Encoder extends BaseEncoder
{
    static final char ALPHABET[] =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    protected int getChunkSize()
    {
        return 3;
    }

    protected int getLineSize()
    {
        return 57;
    }

    /** Writes 4 characters for 1 to 3 bytes, padding with '='. */
    protected void encodeAtom(OutputStream outStream, byte data[], int offset, int length)
            throws IOException
    {
        int a = data[offset] & 0xff;
        int b = length > 1 ? data[offset + 1] & 0xff : 0;
        int c = length > 2 ? data[offset + 2] & 0xff : 0;
        outStream.write(ALPHABET[a >>> 2]);
        // For bytes 77 and 97: 77 >>> 2 = 19 gives 'T', then (77 << 4) & 0x30 = 16 joined with 97
        // >>> 4 = 6 gives 22, 'W'.
        outStream.write(ALPHABET[((a << 4) & 0x30) | (b >>> 4)]);
        // (97 << 2) & 0x3c = 4 gives 'E'; the missing third byte makes the last slot '='.
        outStream.write(length > 1 ? ALPHABET[((b << 2) & 0x3c) | (c >>> 6)] : '=');
        outStream.write(length > 2 ? ALPHABET[c & 0x3f] : '=');
    }
}
