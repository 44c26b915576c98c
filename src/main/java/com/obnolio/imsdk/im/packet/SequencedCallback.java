/*
 * Callback carrying a public sequence number taken from the constructor; both methods are empty.
 */
package com.obnolio.imsdk.im.packet;

public class SequencedCallback implements Callback {

    public long seq;

    public SequencedCallback(long ts) {
        this.seq = ts;
    }
    @Override
    public void onResult(Object object) {

    }

    @Override
    public void onComplete() {

    }
}
