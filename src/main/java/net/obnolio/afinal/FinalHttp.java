/*
 * Sends each POST as a Request task. onPreExecute registers the task in requests and calls
 * onStart. doInBackground builds a new HttpClient with the current timeout and retry settings,
 * runs the POST, and returns either the body or the Throwable that ended it. onPostExecute
 * unregisters the task and dispatches to onFailure, or to onLoading and then onSuccess.
 * cancelRequest aborts every registered task. timeout and retryCount are read only when a task
 * runs, so a change also affects requests whose background step has not started yet.
 */
package net.obnolio.afinal;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.obnolio.afinal.core.AsyncTask;
import net.obnolio.afinal.http.AjaxCallBack;
import net.obnolio.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * POST requests over Apache HttpClient, which follows the JVM's proxy settings (http.proxyHost,
 * http.proxyPort). The request runs on a worker thread; the callback is called on the main thread.
 */
public class FinalHttp {

    /**
     * Plain http only (the app's servers): Android's own legacy org.apache.http classes hide the
     * library's SSL ones and ConnectTimeoutException's newer constructors, so the SSL factory is
     * left out and a connect timeout is thrown here as ConnectTimeoutException(String).
     */
    private static final ConnectionSocketFactory PLAIN = new PlainConnectionSocketFactory() {
        // Only a SocketTimeoutException during connect is translated; other IOExceptions pass
        // through unchanged.
        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            try {
                return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
            }
        }
    };

    /**
     * Default of 10 s, used as the connect, socket-read and connection-wait timeout.
     */
    private int timeout = 10 * 1000;
    /**
     * Passed to DefaultHttpRequestRetryHandler with request-sent retry off, so a request that was
     * already fully sent is not retried.
     */
    private int retryCount = 5;
    /**
     * Tasks between onPreExecute and onPostExecute or onCancelled; locked because cancelRequest
     * may run on any thread.
     */
    private final List<Request> requests = new ArrayList<Request>();

    /** Connect and read timeout in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    /** Url-encoded form, or multipart/form-data when the params hold a stream. */
    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        // Null params send no body.
        post(url, params == null ? null : params.getEntity(null), null, callBack);
    }

    /** Posts the entity as it is; a null contentType keeps the entity's own. */
    public <T> void post(String url, HttpEntity entity, String contentType, AjaxCallBack<T> callBack) {
        HttpPost post = new HttpPost(url);
        if (entity != null) {
            post.setEntity(entity);
        }
        if (contentType != null) {
            post.setHeader("Content-Type", contentType);
        }
        // The callBack must not be null, because onPreExecute calls onStart on it without a check.
        new Request(post, callBack).execute();
    }

    /** contentType ends with "boundary="; the boundary is made here and appended. */
    public <T> void postMultiPart(String url, AjaxParams params, AjaxCallBack<T> callBack, String contentType) {
        // 32 hex characters from a random UUID with the dashes removed.
        String boundary = UUID.randomUUID().toString().replace("-", "");
        AjaxParams body = params == null ? new AjaxParams() : params;
        // The same boundary goes into both the entity and the header, so the two parts agree.
        post(url, body.getEntity(boundary), contentType + boundary, callBack);
    }

    /** Aborts the running requests of this FinalHttp; their callbacks are not called any more. */
    public void cancelRequest() {
        List<Request> running;
        synchronized (requests) {
            // Copied and cleared under the lock; the cancelling itself happens outside the lock.
            running = new ArrayList<Request>(requests);
            requests.clear();
        }
        for (Request request : running) {
            request.cancel(true);
            // Aborting the HttpPost makes a blocking execute fail, so the worker thread stops
            // waiting on the network.
            request.post.abort();
        }
    }

    private class Request extends AsyncTask<Void, Void, Object> {
        private final HttpPost post;
        private final AjaxCallBack callBack;

        Request(HttpPost post, AjaxCallBack callBack) {
            this.post = post;
            this.callBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            synchronized (requests) {
                requests.add(this);
            }
            callBack.onStart();
        }

        /** Returns the body String, or the Throwable that ended the request. */
        @Override
        protected Object doInBackground(Void... params) {
            // One value for the connect, socket-read and connection-request timeouts.
            post.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
                    .setConnectionRequestTimeout(timeout).build());
            CloseableHttpClient client = null;
            try {
                // A fresh client and connection manager for each request, closed in the finally
                // block; useSystemProperties picks up the proxy settings.
                client = HttpClientBuilder.create().useSystemProperties()
                        .setConnectionManager(new BasicHttpClientConnectionManager(
                                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PLAIN).build()))
                        .setRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false)).build();
                CloseableHttpResponse response = client.execute(post);
                try {
                    StatusLine status = response.getStatusLine();
                    HttpEntity entity = response.getEntity();
                    // The body is read as UTF-8 before the status is checked, so the entity is
                    // consumed before close. With no entity the body is "".
                    String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                    // A non-2xx status is returned, not thrown; for example, 404 reaches onFailure
                    // with errorNo 404.
                    if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
                        return new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
                    }
                    return body;
                } finally {
                    response.close();
                }
            } catch (Throwable t) {
                // Every failure, including timeouts and aborts, is returned as a value for
                // onPostExecute.
                return t;
            } finally {
                try {
                    if (client != null) {
                        client.close();
                    }
                } catch (Exception e) {
                    // nothing left to release
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            synchronized (requests) {
                requests.remove(this);
            }
            if (result instanceof Throwable) {
                Throwable t = (Throwable) result;
                // errorNo is the HTTP status for a bad status and 0 for any other failure.
                int errorNo = t instanceof HttpResponseException ? ((HttpResponseException) t).getStatusCode() : 0;
                callBack.onFailure(t, errorNo, t.getMessage());
            } else {
                String body = (String) result;
                // A single progress call with the body's character count as both total and
                // current.
                callBack.onLoading(body.length(), body.length());
                callBack.onSuccess(body);
            }
        }

        @Override
        protected void onCancelled() {
            // Removes the task so a cancelled request does not stay in the list.
            synchronized (requests) {
                requests.remove(this);
            }
        }
    }
}
