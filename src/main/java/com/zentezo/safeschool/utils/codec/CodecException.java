/*
 * Declares an IOException subtype whose only constructor takes a message.
 */
package com.zentezo.safeschool.utils.codec;

import java.io.IOException;

public class CodecException extends IOException
{
    public CodecException(String msg)
    {
        super(msg);
    }
}
