package net.obnolio.afinal.http;

/**
 * Callback of a FinalHttp request. Every method is called on the main thread; onSuccess receives
 * the response body as a String.
 */
public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /** count is the length of the response body, current how much of it has been read. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status for a non-2xx reply, 0 for other failures. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
