package com.zentezo.safeschool.utils.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class BaseEncoder
{
    /**
     * The <code>PrintStream</code> to which the ASCII form
     * of the encoded byte stream is written.
     */
    protected PrintStream out;


    /**
     * Reads up to buffer.length bytes into the buffer and returns the number of bytes read.
     */
    protected int readBlock(InputStream inStream, byte buffer[]) throws IOException
    {
        int i = 0;
        while(i < buffer.length)
        {
            int n = inStream.read();
            if (n == -1) return i;
            buffer[i] = (byte)n;
            i++;
        }
        return i;
    }

    /** Encode the <code>inbuffer</code> as a string. */
    public String encodeToString(byte[] inBuffer)
    {
        ByteArrayOutputStream outptStr = new ByteArrayOutputStream();
        ByteArrayInputStream inptStr = new ByteArrayInputStream(inBuffer);
        String outStr = null;
        try
        {
            encodeStream(inptStr, outptStr);
            outStr = outptStr.toString("8859_1");

        }
        catch (Exception ex)
        {
            throw new Error("CharacterEncoder.encode internal error");
        }
        return(outStr);
    }

    /**
     * Encode bytes from the input stream, and write them as text characters
     * to the output stream.  This method will run until it exhausts the
     * input stream, but does not print the line suffix for a final
     * partial line of input.
     */
    public void encodeStream(InputStream inStream, OutputStream outStream) throws IOException
    {
        int j = 0;
        int chunkSize = 0;
        byte tmpbuffer[] = new byte[getLineSize()];
        beginEncoding(outStream);
        while (true)
        {
            j = readBlock(inStream, tmpbuffer);

            if (j == 0) break;

            encodeLinePrefix(outStream, j);

            for (int i = 0; i < j; i += getChunkSize())
            {
                if ((i + getChunkSize()) <= j)
                {
                    encodeAtom(outStream, tmpbuffer, i, getChunkSize());
                }
                else
                {
                    encodeAtom(outStream, tmpbuffer, i, (j - i));
                }
            }
            if (j < getLineSize()) break;
            else encodeLineEnd(outStream);
        }
        encodeEnd(outStream);
    }

    protected void beginEncoding(OutputStream stream)
    {
        out = new PrintStream(stream);
    }

    protected void encodeEnd(OutputStream stream)
    {

    }

    protected void encodeLinePrefix(OutputStream outStream, int lineLength)
    {

    }

    abstract protected void encodeAtom(OutputStream outStream, byte tmpBuffer[], int offset, int length)
            throws IOException;

    /** Gets the number of bytes encoded in a single line. */
    protected abstract int getLineSize();

    /** Gets the number of bytes encoded per atom. */
    protected abstract int getChunkSize();

    protected void encodeLineEnd(OutputStream outStream)
    {
        out.println();
    }

}
