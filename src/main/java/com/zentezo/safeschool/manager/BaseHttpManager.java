/*
 * Base for the request managers: posts to one URL, optionally DES-decrypts the body, parses it
 * through the subclass's parseResponse in a ParseTask, and reports to a ResponseCallback. The flow
 * is setListener, then postForm, postEntity or postMultiPart, then onStart, then the callBack's
 * onSuccess or onFailure, and finally onSuccess2 with the parsed object or onFailure2 with a
 * message string. The listener, the HTTP client and the task are shared instance state, and cancel
 * clears the client so later posts do nothing.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.codec.DesCipher;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import net.obnolio.afinal.FinalHttp;
import net.obnolio.afinal.core.AsyncTask;
import net.obnolio.afinal.http.AjaxCallBack;
import net.obnolio.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/** 基础HTTP获取数据的方法
*/

public abstract class BaseHttpManager<T> {

    /**
     * Key given to DesCipher.decrypt for every successful response while needDecrypt is true.
     */
    public static final String PRIVATEKEY = "YOUR_RESPONSE_DES_KEY_24";
    private final int timeoutMillis = 20000;

   protected Context context;

    private FinalHttp   http;

    /**
     * Used by every callback without a null check, so setListener must be called before any post.
     */
    private ResponseCallback<T> listener;

    /**
     * Both constructors set this to null and no method in this class assigns it, so handleResponse
     * passes the text to parseAsync unchanged.
     */
    private String charset;

    private String url ;

    private ParseTask task;

    /**
     * Defaults to true; only the four-argument constructor can turn decryption off.
     */
    private boolean needDecrypt = true;

    /**
     * The full URL joins the two parts with a slash, so "base" and "list" give "base/list".
     * Requests time out after 20000 ms and are never retried.
     */
    public BaseHttpManager(Context context, String baseUrl, String url) {
        this.url = baseUrl.concat("/").concat(url);
        http = new FinalHttp();
        http.configTimeout(timeoutMillis);
        http.configRequestExecutionRetryCount(0);
        this.context = context;
        this.charset = null;
    }

    public BaseHttpManager(Context context, String baseUrl, String url, boolean needDecrypt) {
        this.url = baseUrl.concat("/").concat(url);
        http = new FinalHttp();
        http.configTimeout(timeoutMillis);
        http.configRequestExecutionRetryCount(0);
        this.context = context;
        this.charset = null;
        this.needDecrypt = needDecrypt;
    }

    protected abstract T parseResponse(String text) ;

    AjaxCallBack<T> callBack = new AjaxCallBack<T>() {
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Logger.debug(t.toString());
            // Falls back to the generic message when the throwable matches none of the types
            // below. HttpResponseException and ConnectException both map to the network message.
            String errorMsg = context.getString(R.string.something_error);
            if(t !=null){
                if(t instanceof HttpResponseException){
                    errorMsg = context.getString(R.string.network_error);
                }else if(t instanceof ConnectTimeoutException){
                    errorMsg = context.getString(R.string.server_connect_timeout);
                }else if(t instanceof UnknownHostException){
                    errorMsg = context.getString(R.string.server_error);
                }else if(t instanceof ConnectException){
                    errorMsg = context.getString(R.string.network_error);
                }
            }
            listener.onFailure2(errorMsg);
        }

        @Override
        public void onSuccess(T t) {
            super.onSuccess(t);
            try {
                if (needDecrypt) {
                    String text = DesCipher.decrypt(t.toString(), PRIVATEKEY);

                    handleResponse(text);
                } else {
                    handleResponse(t.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                String errorMsg = context.getString(R.string.something_error);
                listener.onFailure2(errorMsg);
            }

        }
    };

    private void handleResponse(String text) {

        Logger.debug("解密后"+text);
        if (charset == null) {
            parseAsync(text);
        } else{
            try {
                parseAsync(new String(text.getBytes(), charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    public FinalHttp getHttp (){
        return http;
    }

    //设置监听器
    public void setListener(ResponseCallback<T> listener) {
        this.listener = listener;
    }

    /**
     * A fresh ParseTask is made for each response and the field is cleared right after execute,
     * because a task instance can be executed once.
     */
    protected void parseAsync(String strResult) {

        if (task == null) {
            task = new ParseTask();
        }
        task.execute(new String[] {strResult});
        task = null;
    }

     class ParseTask extends AsyncTask<String, Void, T> {
        /**
         * Runs in the task's background step, so subclasses' parseResponse methods do their JSON
         * and Gson work there; a cancelled task returns null.
         */
        protected T doParse(String... params) {
            if(isCancelled()) return null;
            return parseResponse(params[0]);
        }

        @Override
        protected T doInBackground(String... params) {
            return doParse(params);
        }

        @Override
        protected void onCancelled () {
            listener.onCancel();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(T userInfos) {
            listener.onSuccess2(userInfos);
            super.onPostExecute(userInfos);
        }
    };

    public interface ResponseCallback<T>{
        void onSuccess2(T t);
        void onFailure2(String errMsg);
        void onStart();
        void onCancel();
    }

    /**
     * onStart fires only while both a listener and a client exist, so nothing is reported after
     * cancel has cleared the client.
     */
    public void postForm(AjaxParams params){
        if (listener != null && http !=null){
            listener.onStart();
        }
        if (http !=null){
            http.post(url, params, callBack);
        }

        Logger.info("FinalHttp", "Url=" + url);
    }

    public void postEntity(HttpEntity entity){
        // Every manager except JsonLoggingManager refreshes the global ticket before sending an
        // entity.
        if(!(this instanceof JsonLoggingManager)){
            GlobalContext.getInstance().refreshTicket();
        }
        if (listener != null && http !=null){
            listener.onStart();
        }
        if (http !=null){
            // The entity is sent as URL-encoded form data in UTF-8, whatever its own content.
            http.post(url, entity, "application/x-www-form-urlencoded;charset=utf-8",callBack);
        }
        Logger.info("FinalHttp", "Url=" + url);
    }

    /**
     * After this call http is null, so postForm, postEntity and postMultiPart neither send nor
     * call onStart; a new manager is needed for further requests.
     */
    public void cancel() {
        if(http !=null){
            http.cancelRequest();
        }
        if(task !=null){
            task.cancel(true);
            System.out.println("我刚刚禁止了--------------------");
        }
         http = null;
    }

    /**
     * 上传文件
     */
    public void postMultiPart(AjaxParams params) {
        if (listener != null && http != null) {
            listener.onStart();
        }
        if (http != null) {
            http.postMultiPart(url, params, callBack, "multipart/form-data; boundary=");
        }

        Logger.info("FinalHttp", "Url=" + url);
    }

}
