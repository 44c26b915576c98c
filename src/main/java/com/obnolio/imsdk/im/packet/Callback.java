/*
 * Callback pair for a result object and a completion notice.
 */
package com.obnolio.imsdk.im.packet;

public interface Callback {

    void onResult(Object object);

    void onComplete();
}
