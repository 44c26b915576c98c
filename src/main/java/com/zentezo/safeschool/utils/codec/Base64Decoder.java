/*
 * A static table maps each ALPHABET character to its 6-bit value and any other byte to -1;
 * decodeLine packs up to four looked-up values into one to three output bytes.
 */
package com.zentezo.safeschool.utils.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Reads what Base64Encoder writes: atoms of 4 characters with '=' padding, line breaks between
 * atoms skipped.
 */
public class Base64Decoder extends BaseDecoder
{
    private static final byte VALUES[] = new byte[256];

    static
    {
        for (int i = 0; i < VALUES.length; i++)
            VALUES[i] = -1;
        for (int i = 0; i < Base64Encoder.ALPHABET.length; i++)
            VALUES[Base64Encoder.ALPHABET[i]] = (byte) i;
    }

    private final byte atom[] = new byte[4];

    protected int getEncodedBlockSize()
    {
        return 4;
    }

    protected int getDecodedBlockSize()
    {
        return 72;
    }

    /** Decodes one atom of readCount characters; throws EndOfStreamException when input is used up. */
    protected void decodeLine(PushbackInputStream inStream, OutputStream outStream, int readCount)
            throws IOException
    {
        if (readCount < 2)
            throw new CodecException("Base64Decoder: Not enough bytes for an atom.");
        int first;
        // Line breaks before an atom are skipped; -1 here means the input ended cleanly between
        // atoms.
        do {
            first = inStream.read();
            if (first == -1)
                throw new EndOfStreamException();
        } while (first == '\n' || first == '\r');
        atom[0] = (byte) first;
        int read = readBytes(inStream, atom, 1, readCount - 1);
        // A -1 from readBytes leaves length 1, which fails the two-character check below.
        int length = read == -1 ? 1 : read + 1;
        // Padding shortens the atom: "QQ==" ends at length 2 and "TWE=" at 3, each giving one byte
        // fewer than its length.
        if (length > 3 && atom[3] == '=')
            length = 3;
        if (length > 2 && atom[2] == '=')
            length = 2;
        if (length < 2)
            throw new CodecException("Base64Decoder: Not enough bytes for an atom.");

        int a = value(atom[0]), b = value(atom[1]);
        // First byte is all six bits of a and the top two of b; for "TWE=", T=19 and W=22 give 76
        // | 1 = 77.
        outStream.write((a << 2) | (b >>> 4));
        if (length > 2) {
            int c = value(atom[2]);
            // Second byte is the low four bits of b and the top four of c: (22 << 4) & 0xf0 = 96,
            // and E=4 gives 4 >>> 2 = 1, so 97.
            outStream.write(((b << 4) & 0xf0) | (c >>> 2));
            if (length > 3)
                outStream.write(((c << 6) & 0xc0) | value(atom[3]));
        }
    }

    private static int value(byte character) throws CodecException
    {
        int value = VALUES[character & 0xff];
        if (value < 0)
            throw new CodecException("Base64Decoder: Bad character " + (char) (character & 0xff));
        return value;
    }
}
