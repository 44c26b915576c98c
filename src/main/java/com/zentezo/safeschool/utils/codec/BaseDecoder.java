/*
 * Provides the line-driven loop for decoders that turn text into bytes. decodeStream wraps the
 * input in a PushbackInputStream and calls decodeStart. For each line it asks readLineLength for
 * the line's byte count, passes the line to decodeLine in atoms of getEncodedBlockSize bytes, and
 * then calls decodeLineEnd. The loop stops normally only when a hook throws EndOfStreamException,
 * after which decodeEnd runs; any other IOException propagates and skips decodeEnd.
 */
package com.zentezo.safeschool.utils.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class BaseDecoder
{
    /**
     * Reads up to totalSize bytes from inStream into tmpBuffer starting at
     * offset. Returns the number of bytes read, or -1 if none could be read.
     */
    protected int readBytes(InputStream inStream, byte tmpBuffer[],
            int offset, int totalSize) throws IOException
    {
        // Reads one byte at a time. With totalSize 4 and two bytes left, it fills
        // tmpBuffer[offset] and tmpBuffer[offset+1] and returns 2; with totalSize 0 it returns 0
        // without reading.
        int bytesRead = 0, currentRead = -1;
        while(bytesRead < totalSize)
        {
            currentRead = inStream.read();
            if(currentRead != -1)
            {
                tmpBuffer[bytesRead + offset] = (byte)currentRead;
                bytesRead++;
            }
            else
            {
                if(bytesRead == 0)
                    return -1;
                return bytesRead;
            }
        }
        return totalSize;
    }

    public void decodeStream(InputStream aStream, OutputStream bStream) throws IOException
    {
        // Hooks get this wrapper rather than aStream, so they can unread a byte they peeked at.
        PushbackInputStream pushbackStream = new PushbackInputStream(aStream);

        decodeStart(pushbackStream, bStream);
        try
        {
            int readca = 0;
            while (true) {

                int numOfBytes = readLineLength(pushbackStream, bStream);
                int totalBytes = 0;

                // Decode all the full atoms in this line
                for (totalBytes = 0;
                     getEncodedBlockSize() + totalBytes < numOfBytes;
                     totalBytes += getEncodedBlockSize()) {

                    decodeLine(pushbackStream, bStream,
                            getEncodedBlockSize());
                    readca += getEncodedBlockSize();
                }

                // The last atom is decoded separately so it may be short. With atoms of 4 and a
                // 10-byte line, the loop decodes 4 and 4, then 12 != 10 sends the remaining 2 to
                // decodeLine; with an 8-byte line, this branch decodes the final full 4.
                if (getEncodedBlockSize() + totalBytes == numOfBytes)
                {
                    decodeLine(pushbackStream, bStream,
                            getEncodedBlockSize());
                    readca += getEncodedBlockSize();
                }
                else
                {
                    decodeLine(pushbackStream, bStream,
                            numOfBytes-totalBytes);
                    readca+=numOfBytes-totalBytes;
                }
                decodeLineEnd(pushbackStream, bStream);
            }
        }
        catch (EndOfStreamException e)
        {
            // input exhausted
        }

        decodeEnd(pushbackStream, bStream);


    }

    protected void decodeStart(PushbackInputStream inStream, OutputStream outStream)
    {
    }

    abstract protected int getEncodedBlockSize();

    protected void decodeLine(PushbackInputStream inStream, OutputStream outStream, int readCount) throws IOException
    {
        // Any override must throw EndOfStreamException once input runs out, since that is how
        // decodeStream's loop ends.
        throw new EndOfStreamException();
    }

    protected void decodeEnd(PushbackInputStream inStream, OutputStream outStream)
    {

    }

    public byte[] decodeString(String inputString) throws IOException {
        byte[] destBuffer = new byte[inputString.length()];
        // This getBytes form keeps only the low eight bits of each char, giving one byte per char.
        inputString.getBytes(0, inputString.length(), destBuffer, 0);

        InputStream inStream = new ByteArrayInputStream(destBuffer);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        decodeStream(inStream,outStream );


        return outStream.toByteArray();
    }


    /**
     *
     * This method implements the default line method.  To implement
     * a different method, it should be overridden.
     */

    protected int readLineLength(PushbackInputStream inStream, OutputStream outStream) {
        return getDecodedBlockSize();
    }

    protected void decodeLineEnd(PushbackInputStream inStream, OutputStream outStream)
    {

    }

    /**
     * Returns the number of bytes in a full line for this decoder.
     */
    abstract protected int getDecodedBlockSize();


}
