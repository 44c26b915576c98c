/*
 * Runs the IM client from a single static instance that holds the application, the bound
 * IMService, the login parameters and the listener lists. bindIMService starts and binds the
 * service, and onServiceConnected fills the service field later. For that reason login only stores
 * its parameters and posts a message: the handler polls every 500 ms until the service is set,
 * checks the network, asks the service to connect and, once connected, logs in through
 * connectService. Text sends build a request and go straight to sendProtocol. Voice and image
 * sends first upload the file through the service, then send the request from the upload callback
 * with a JSON content string. setApplication must run before login, since the handler's network
 * check uses the stored application.
 */
package com.obnolio.imsdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.obnolio.imsdk.callback.CompleteCallback;
import com.obnolio.imsdk.callback.DoneCallback;
import com.obnolio.imsdk.callback.ErrorCallback;
import com.obnolio.imsdk.callback.FailureCallback;
import com.obnolio.imsdk.callback.MessageCallback;
import com.obnolio.imsdk.callback.MessageListCallback;
import com.obnolio.imsdk.callback.ResultCallback;
import com.obnolio.imsdk.callback.SendCallback;
import com.obnolio.imsdk.callback.StatusCallback;
import com.obnolio.imsdk.model.Session;
import com.obnolio.imsdk.im.protocol.Opcode;
import com.obnolio.imsdk.im.packet.Packet;
import com.obnolio.imsdk.im.proto.IMErrorCode;
import com.obnolio.imsdk.im.proto.IMSendMsgReq;
import com.obnolio.imsdk.util.AppPreferences;
import com.obnolio.imsdk.util.DeviceUtil;
import com.zentezo.safeschool.utils.Logger;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * IM core
 */
public class IMCore {
    // application
    private static Application application;
    // instance
    private static IMCore instance = new IMCore();
    // service bind
    private ServiceConnection serviceConnection;
    // service
    private IMService service;
    // user id, app id, app key and login callback
    private Session callbacks = new Session();
    // send callback list
    private List<SendCallback> pendingSends = new ArrayList<>();
    // session listener list
    private List<MessageCallback> sessionListeners = new ArrayList<>();
    // message listener list
    private List<MessageListCallback> messageListeners = new ArrayList<>();
    // state listener
    private CompleteCallback statusListener = null;
    // event listener list
    private List<ErrorCallback> eventListeners = new ArrayList<>();
    // handler
    private Handler handler;

    /**
     * Message code the handler is posted with, both for login and for each 500 ms re-check;
     * handleMessage never reads the code, so any message posted to it runs the same login steps.
     */
    private final int typeOne = 1;
    private final int typeTwo = 2;

    /**
     * Constructor, should not be used
     */
    private IMCore() {
        // Bind callback: once the bindService call in bindIMService completes, the service field
        // is set here, and only from then on can the handler get past its polling step.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Pulls the service instance out of the binder; every later service call in this
                // class goes through this field.
                IMCore.this.service = ((IMService.LocalBinder) service)
                        .getService();

                Logger.logInfoWithTag("IMDCC",
                        "onServiceConnected mImService=" + IMCore.this.service);
            }

            // Only logs; the service field keeps its last value.
            public void onServiceDisconnected(ComponentName name) {
                Logger.logInfoWithTag("IMDCC", "onServiceDisconnected");
            }
        };
        // Created with the no-argument Handler constructor while the static instance is built, so
        // it runs on the looper of the thread that first loads IMCore, and that thread needs a
        // looper.
        handler = new Handler() {
            private final int placeholder = 0;
            // Counts failed connect attempts since the last reset and picks the branch below: 0
            // starts a connect attempt, above 0 reports a timeout.
            private int retry = 0;

            @Override
            public void handleMessage(Message msg) {
                // Service not bound yet: re-post the same message in 500 ms and keep waiting, with
                // no limit on how long.
                if (service == null) {
                    Logger.logInfoWithTag("IMDCC", "login check mImService");
                    handler.sendEmptyMessageDelayed(typeOne, 500);
                    return;
                }
                // No network: reports 1004 with a message to the login callback, if one is set,
                // and stops; nothing re-posts, so login has to be called again.
                if (!DeviceUtil.isNetworkAvailable(application)) {
                    if (callbacks.callback != null) {
                        callbacks.callback.onStatusError(1004, "网络不可用, 请检查网络");
                    }
                    return;
                }
                // Trace: on the first pass retry is 0 and the service is not connected, so a
                // connect is requested. On failure retry becomes 1 and the message is re-posted.
                // If the service is still not connected on that pass, the next branch resets retry
                // to 0 and reports 1002, so one login makes one connect attempt before giving up.
                if (!service.isConnected() && retry <= 0) {
                    Logger.logInfoWithTag("IMDCC", "start server by hand");
                    addConnectCallback(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // On a successful connect the kick-out, logout and login-success flags
                            // are set false, and the login parameters are saved to preferences: id
                            // as user id, status as app id, title as app key.
                            AppPreferences.getInstance().setKickOut(false);
                            AppPreferences.getInstance().setLogout(false);
                            AppPreferences.getInstance().setLoginSuccess(false);
                            AppPreferences.getInstance().setUserId(
                                    callbacks.id);
                            AppPreferences.getInstance().setAppId(
                                    callbacks.status);
                            AppPreferences.getInstance().setAppKey(
                                    callbacks.title);
                            Logger.logInfoWithTag("IMDCC", "onConnectSuccess");
                            // Resets the attempt count and hands the stored login callback to the
                            // service.
                            retry = 0;
                            service
                                    .setLoginCallback(callbacks.callback);
                        }

                        @Override
                        public void onFailure() {
                            Logger.logInfoWithTag("IMDCC", "onConnectFailed");
                            // Counts the failure and tries again in 500 ms; the next pass goes to
                            // the timeout branch unless the service has connected meanwhile.
                            retry++;
                            handler.sendEmptyMessageDelayed(typeOne, 500);
                        }
                    });
                } else if (!service.isConnected() && retry >= 0) {
                    // Reached with retry above 0: resets the count so the next login starts with a
                    // fresh connect attempt, then reports 1002 to the login callback.
                    retry = 0;
                    if (callbacks.callback != null) {
                        callbacks.callback.onStatusError(1002,
                                "连接超时");
                    }
                } else if (service.isConnected()) {
                    // Already connected: skip connecting and go on to the login-state check in
                    // connectService.
                    retry = 0;
                    connectService();
                }
            }
        };
    }

    /**
     * Get instance
     *
     * @return instance
     */
    protected static IMCore getInstance() {
        // Same instance for every caller; it is built when the class loads, which also creates the
        // handler and the bind callback.
        return instance;
    }

    /**
     * 解析URL
     *
     * @param responseStr
     * @return url
     */
    private String parseResultUrl(String responseStr) {
        // errCode
        int errCode;
        // errMsg
        String errMsg;
        // url
        String url = "";

        // Reads the upload response, expected as an object with errCode, errMsg and, on success,
        // data.url. Any parse error, or a success code without a data object, lands in the catch
        // and leaves url empty.
        try {
            Logger.logInfoWithTag("IMDCC", "json=" + responseStr);
            JSONObject result = new JSONObject(responseStr);
            errCode = result.optInt("errCode");
            errMsg = result.optString("errMsg");
            // Only the success code yields a url; any other code returns empty, which the send
            // methods treat as an upload error.
            if (IMErrorCode.DEFAULT_CODE == errCode) {
                JSONObject data = result.optJSONObject("data");
                url = data.optString("url");
            } else {
                Logger.logInfoWithTag("IMDCC", "upload file errMsg=" + errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty string means failure to the callers, who check it with TextUtils.isEmpty.
        return url;
    }

    /**
     * 解析错误码
     *
     * @param responseStr
     * @return errCode
     */
    private int parseResultCode(String responseStr) {
        try {
            // optInt gives 0 when errCode is absent or not a number; only text that is not a JSON
            // object falls to the catch.
            return new JSONObject(responseStr).optInt("errCode");
        } catch (Exception e) {
            e.printStackTrace();
            // Unparseable text yields DEFAULT_CODE, the same code parseResultUrl compares against
            // to accept a url.
            return IMErrorCode.DEFAULT_CODE;
        }
    }

    /**
     * 构造语音内容
     *
     * @param url
     * @param duration
     * @return audio json
     */
    private String buildVoiceContent(String url, int duration) {
        String result = "";

        try {
            // Builds an object with url and duration; for example, url "u" and 5 give an object
            // with url "u" and duration 5, with key order set by HashMap, not by insertion.
            Map<String, Object> audio = new HashMap<>();
            audio.put("url", url);
            audio.put("duration", duration);
            // On any failure result stays empty, and the caller sends that empty string as the
            // content.
            result = new JSONObject(audio).toString();
            Logger.logInfoWithTag("IMDCC", "json=" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 构造图片内容
     *
     * @param url
     * @param width
     * @param height
     * @param largeUrl
     * @return image json
     */
    private String buildImageContent(String url, int width, int height,
                                     String largeUrl) {
        String result = "";
        try {
            Map<String, Object> image = new HashMap<>();
            // largeUrl is added only when non-empty, so an image with no large version, or whose
            // large upload gave no url, sends just url, width and height.
            if (!TextUtils.isEmpty(largeUrl)) {
                image.put("largeUrl", largeUrl);
            }
            image.put("width", width);
            image.put("height", height);
            image.put("url", url);
            result = new JSONObject(image).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logInfoWithTag("IMDCC", "json=" + result);

        return result;
    }

    /**
     * Set application
     *
     * @param application application
     */
    protected static void setApplication(Application application) {
        // Must be set before login; the handler's network check and bindIMService both use it.
        IMCore.application = application;
    }

    /**
     * Connect service
     */
    private void connectService() {
        // Chooses by the service's login state: 2 only fires onStart on the login callback, 1 only
        // hands the callback over, and any other value starts a full login with the stored id,
        // status and title.
        if (service.getLoginState() == 2) {
            if (callbacks.callback != null) {
                callbacks.callback.onStart();
            }
        } else if (service.getLoginState() == 1) {
            service.setLoginCallback(callbacks.callback);
        } else {
            service.login(callbacks.id, callbacks.status, callbacks.title,
                    callbacks.callback);
        }
    }

    /**
     * Login
     *
     * @param userId   user id
     * @param appId    app id
     * @param appKey   app key
     * @param callback status callback
     */
    protected void login(long userId, int appId, String appKey,
                         StatusCallback callback) {
        Logger.logInfoWithTag("IMDCC", "login start ... ");
        // The parameters are kept in the shared Session so the handler and the connect callback
        // can read them later; a second login before the first finishes overwrites them.
        callbacks.id = userId;
        callbacks.status = appId;
        callbacks.title = appKey;
        callbacks.callback = callback;

        // Returns at once; the result arrives on the callback after the handler runs.
        handler.sendEmptyMessage(typeOne);
    }

    /**
     * Send text message
     *
     * @param ciMsgId      client id
     * @param text         text
     * @param groupId      group id or uuid
     * @param groupType    group type
     * @param receiverList receiver list
     * @param callback     send callback
     */
    protected void sendText(long ciMsgId, String text, String groupId,
                            int groupType, List<Long> receiverList,
                            SendCallback callback) {
        // A fresh builder for each send, carrying ciMsgId, which every error callback reports back
        // as well.
        IMSendMsgReq.Builder builder = new IMSendMsgReq.Builder();
        builder.clientMsgId(ciMsgId).receiverIds(receiverList);
        // Group fields are set only with a non-empty groupId and a positive groupType; otherwise
        // the request carries just the receiver ids.
        if (!TextUtils.isEmpty(groupId) && groupType > 0) {
            builder.groupId(groupId).groupType(groupType);
        }
        builder.content(text);
        // text content
        builder.contentType(1);
        // The raw text is passed along as the message text.
        sendProtocol(builder, ciMsgId, text, callback);
    }

    /**
     * Send voice message
     *
     * @param ciMsgId       client id
     * @param path          voice path
     * @param voiceDuration voice duration
     * @param groupId       group id or uuid
     * @param groupType     group type, 0 is single group
     * @param receiverList  receiver list
     * @param callback      send callback
     */
    protected void sendVoice(long ciMsgId, String path, int voiceDuration,
                             String groupId, int groupType, List<Long> receiverList,
                             SendCallback callback) {
        IMSendMsgReq.Builder builder = new IMSendMsgReq.Builder();
        builder.clientMsgId(ciMsgId).receiverIds(receiverList);
        if (!TextUtils.isEmpty(groupId) && groupType > 0) {
            builder.groupId(groupId).groupType(groupType);
        }
        // voice content
        builder.contentType(4);
        // Runs after the upload. An empty url means the upload failed, and the error is reported
        // with the parsed code and the raw response. Otherwise the url and duration become the
        // JSON content and the request is sent.
        FailureCallback fileListener = new FailureCallback() {
            @Override
            public void onMessage(String responseStr) {
                String url = parseResultUrl(responseStr);
                if (TextUtils.isEmpty(url)) {
                    if (callback != null) {
                        callback.onSendError(parseResultCode(responseStr),
                                responseStr, ciMsgId);
                    }
                    return;
                }
                String content = buildVoiceContent(url, voiceDuration);
                // The builder is shared with this callback and only gets its content here, after
                // the upload.
                builder.content(content);
                sendProtocol(builder, ciMsgId, content, callback);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onSendError(errCode, errMsg, ciMsgId);
                }
            }
        };
        // The service must already be bound when this is called, since it is used directly.
        service.sendRemoteRequest("voice", path, fileListener);
    }

    /**
     * Send image message
     *
     * @param ciMsgId     client id
     * @param imagePath   image path
     * @param width       image width
     * @param height      image height
     * @param largePath   large image path
     * @param groupId     group id or uuid
     * @param groupType   group type, 0 is single group
     * @param receiverList receiver list
     * @param callback    send callback
     */
    protected void sendImage(long ciMsgId, String imagePath, int width,
                             int height, String largePath, String groupId, int groupType,
                             List<Long> receiverList, SendCallback callback) {
        IMSendMsgReq.Builder builder = new IMSendMsgReq.Builder();
        builder.clientMsgId(ciMsgId).receiverIds(receiverList);
        if (!TextUtils.isEmpty(groupId) && groupType > 0) {
            builder.groupId(groupId).groupType(groupType);
        }
        // image content
        builder.contentType(2);
        // Two-stage upload: the small image goes first and, only when it returns a url, the large
        // image is uploaded; the request is sent from whichever callback finishes last.
        FailureCallback smallFileListener = new FailureCallback() {

            @Override
            public void onMessage(String smallResponseStr) {
                final String smallUrl = parseResultUrl(smallResponseStr);
                if (TextUtils.isEmpty(smallUrl)) {
                    if (callback != null) {
                        callback.onSendError(parseResultCode(smallResponseStr),
                                smallResponseStr, ciMsgId);
                    }
                    return;
                }
                if (!TextUtils.isEmpty(largePath)) {
                    FailureCallback largeFileListener = new FailureCallback() {

                        @Override
                        public void onMessage(String largeResponseStr) {
                            // A large upload that returns no url still sends, with only the small
                            // url, because buildImageContent drops an empty largeUrl.
                            String largeUrl = parseResultUrl(largeResponseStr);
                            String content = buildImageContent(smallUrl, width,
                                    height, largeUrl);
                            builder.content(content);
                            sendProtocol(builder, ciMsgId,
                                    content, callback);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            // A transport failure on the large upload reports an error and sends
                            // nothing, even though the small image is already uploaded.
                            if (callback != null) {
                                callback.onSendError(errCode, errMsg,
                                        ciMsgId);
                            }
                        }
                    };
                    service.sendRemoteRequest("image",
                            largePath, largeFileListener);
                } else {
                    // No large path: send straight away with the small url only.
                    String content = buildImageContent(smallUrl, width,
                            height, null);
                    builder.content(content);
                    sendProtocol(builder, ciMsgId, content,
                            callback);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onSendError(errCode, errMsg, ciMsgId);
                }
            }

        };
        service.sendRemoteRequest("image", imagePath,
                smallFileListener);
    }

    /**
     * Add connect result callback
     *
     * @param callback connect callback
     */
    protected void addConnectCallback(ResultCallback callback) {
        // Without a bound service the callback is dropped and never called.
        if (service != null) {
            service.connectWithCallback(callback);
        }
    }

    /**
     * Set status listener
     *
     * @param statusListener state listener
     */
    protected void setStatusListener(CompleteCallback statusListener) {
        // Null is ignored, so the listener can be replaced but not cleared.
        if (statusListener != null) {
            this.statusListener = statusListener;
        }
    }

    /**
     * Add message listener
     *
     * @param messageListener message listener
     */
    protected void addMessageListener(MessageListCallback messageListener) {
        // Skips null and any listener already present by equals, so adding the same one twice
        // registers it once.
        if (messageListener != null && !messageListeners.contains(messageListener)) {
            messageListeners.add(messageListener);
        }
    }

    /**
     * Add session list listener
     *
     * @param sessionListener session list listener
     */
    protected void addSessionListener(
            MessageCallback sessionListener) {
        // Same rule as addMessageListener: null and duplicates are skipped.
        if (sessionListener != null && !sessionListeners.contains(sessionListener)) {
            sessionListeners.add(sessionListener);
        }
    }

    /**
     * Add event listener
     *
     * @param eventListener event listener
     */
    protected void addEventListener(ErrorCallback eventListener) {
        // Same rule: null and duplicates are skipped.
        if (eventListener != null && !eventListeners.contains(eventListener)) {
            eventListeners.add(eventListener);
        }
    }

    /**
     * Add logout service listener
     *
     * @param serviceListener service listener
     */
    protected void addServiceListener(DoneCallback serviceListener) {
        // Asks the service to log out, with the listener as its callback; nothing happens when the
        // service is not bound.
        if (service != null) {
            service.logout(serviceListener);
        }
    }

    /**
     * Send protocol
     *
     * @param builder   builder
     * @param ciMsgId   client id
     * @param text      text
     * @param callback send callback
     */
    protected void sendProtocol(IMSendMsgReq.Builder builder,
                                long ciMsgId, String text, SendCallback callback) {
        // Wraps the built request in a packet tagged with the send opcode and encodes it to a
        // buffer for sendBuffer.
        IMSendMsgReq protocol = builder.build();
        Packet packet = new Packet();
        packet.header.opcode = (short) Opcode.MESSAGE_REQ_SEND.getCode();
        packet.body.request = protocol;
        Logger.logInfoWithTag("IMDCC", "protocol=" + protocol);
        sendBuffer(packet.encode(), ciMsgId, text, callback);
    }

    /**
     * Send buffer protocol
     *
     * @param protocolBuff protocol
     * @param ciMsgId      client id
     * @param text         text
     * @param callback     send callback
     * @return false if sending threw, otherwise true
     */
    protected boolean sendBuffer(ByteBuf protocolBuff,
                                 long ciMsgId, String text, SendCallback callback) {
        // Without a bound service nothing is sent and true is still returned. Only an exception
        // from sendMessage gives false, and in that case the send callback is not called here.
        if (service != null) {
            try {
                service.sendMessage(protocolBuff,
                        ciMsgId, text, callback);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Get application
     *
     * @return application
     */
    protected Application getApplication() {
        return application;
    }

    /**
     * Remove message listener
     *
     * @param messageListener message listener
     */
    protected void removeMessageListener(
            MessageListCallback messageListener) {
        if (messageListener != null) {
            // Removal is by equals; removing an absent listener does nothing.
            messageListeners.remove(messageListener);
        }
    }

    /**
     * Remove session list listener
     *
     * @param sessionListener session list listener
     */
    protected void removeSessionListener(
            MessageCallback sessionListener) {
        if (sessionListener != null) {
            sessionListeners.remove(sessionListener);
        }
    }

    /**
     * Bind service
     */
    protected void bindIMService() {
        // Starts the service first when it is not running, so it is started as well as bound and
        // keeps running after the binding ends; the bind result arrives later in
        // onServiceConnected.
        Intent serviceIntent = new Intent(application,
                IMService.class);
        if (!DeviceUtil.isServiceRunning(application,
                IMService.class.getName())) {
            application.startService(serviceIntent);
        }
        application.bindService(serviceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Get session listener list
     *
     * @return listener list
     */
    protected List<MessageCallback> getSessionListeners() {
        // Returns the live list itself, so changes made through it change the registered
        // listeners.
        return this.sessionListeners;
    }

    /**
     * Get event listener list
     *
     * @return listener list
     */
    protected List<ErrorCallback> getEventListeners() {
        return this.eventListeners;
    }

    /**
     * Get state listener
     *
     * @return state listener
     */
    protected CompleteCallback getStatusListener() {
        // Null until setStatusListener is given a listener.
        return statusListener;
    }

    /**
     * Get message listener list
     *
     * @return listener list
     */
    protected List<MessageListCallback> getMessageListeners() {
        return this.messageListeners;
    }

}
