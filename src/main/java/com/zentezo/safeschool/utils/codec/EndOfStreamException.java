/*
 * Declares a message-less IOException that BaseDecoder.decodeStream catches to end its decoding
 * loop.
 */
package com.zentezo.safeschool.utils.codec;

import java.io.IOException;

public class EndOfStreamException extends IOException
{
    public EndOfStreamException()
    {
        super();
    }
}
