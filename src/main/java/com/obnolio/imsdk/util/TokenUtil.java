package com.obnolio.imsdk.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Header token: a fresh value for each packet
 */
public class TokenUtil {
    private static final AtomicInteger seq = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static int generate() {
        return seq.incrementAndGet();
    }
}
