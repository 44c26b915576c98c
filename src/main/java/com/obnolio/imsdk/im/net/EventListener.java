/*
 * Single callback through which the connection code reports numbered events with an optional
 * payload.
 */
package com.obnolio.imsdk.im.net;

public interface EventListener {

    void onEvent(int event, Object m);
}
