// Stand-in for the LeChange Open SDK (camera video SDK): the play window's event listener.
// Every callback is a no-op; the app overrides the ones it needs.
package com.lechange.opensdk.listener;

public class LCOpenSDK_EventListener {

    /** Direction of a slip or long press on the play window. */
    public enum Direction { Left, Right, Up, Down }

    /** Whether a two-finger zoom ended enlarged or reduced. */
    public enum ZoomType { ZOOM_IN, ZOOM_OUT }

    public void onPlayerResult(int index, String code, int type) {
    }

    public void onPlayBegan(int index) {
    }

    public void onStreamCallback(int index, byte[] data, int length) {
    }

    public boolean onSlipBegin(int index, Direction direction, float x, float y) {
        return false;
    }

    public void onSlipping(int index, Direction direction, float prX, float prY, float dx, float dy) {
    }

    public void onSlipEnd(int index, Direction direction, float x, float y) {
    }

    public void onWindowDBClick(int index, float x, float y) {
    }

    public void onWindowLongPressBegin(int index, Direction direction, float x, float y) {
    }

    public void onWindowLongPressEnd(int index) {
    }

    public void onZooming(int index, float scale) {
    }

    public void onZoomEnd(int index, ZoomType zoomType) {
    }

    public void onControlClick(int index, float x, float y) {
    }
}
