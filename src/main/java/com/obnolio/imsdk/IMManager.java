package com.obnolio.imsdk;

import android.app.Application;

import com.obnolio.imsdk.callback.CompleteCallback;
import com.obnolio.imsdk.callback.DoneCallback;
import com.obnolio.imsdk.callback.ErrorCallback;
import com.obnolio.imsdk.callback.MessageCallback;
import com.obnolio.imsdk.callback.MessageListCallback;
import com.obnolio.imsdk.callback.SendCallback;
import com.obnolio.imsdk.callback.StatusCallback;
import com.zentezo.safeschool.utils.Logger;

import java.util.List;

/**
 * IM manager
 */
public class IMManager {
    // instance
    private static IMManager instance = new IMManager();

    // core
    private static IMCore core;

    static {
        // The core is fetched once when the class loads, and all callers share it.
        core = IMCore.getInstance();
    }

    /**
     * Constructor, should not be used
     */
    private IMManager() {

    }

    /**
     * Get instance
     *
     * @return instance
     */
    public static IMManager getInstance() {
        // Eager singleton, so the same instance is returned on every call.
        return instance;
    }

    /**
     * Login
     *
     * @param userId   user id
     * @param appId    app id
     * @param appKey   app key
     * @param callback status callback
     */
    public void login(long userId, int appId, String appKey,
                      StatusCallback callback) {
        // Returns at once. The login outcome arrives only through callback.
        core.login(userId, appId, appKey, callback);
    }

    /**
     * Send image message
     *
     * @param ciMsgId       client id
     * @param imagePath     image path
     * @param imageWidth    image width
     * @param imageHeight   image height
     * @param largePath     large image path
     * @param groupId       group id or uuid
     * @param groupType     group type, 0 is single group
     * @param receiverList  receiver list
     * @param callback      send callback
     */
    public void sendImage(long ciMsgId, String imagePath, int imageWidth,
                          int imageHeight, String largePath, String groupId, int groupType,
                          List<Long> receiverList, SendCallback callback) {
        // The image is uploaded first, and the large image too if largePath is set. The message is
        // sent after that, and upload errors arrive through onSendError.
        core.sendImage(ciMsgId, imagePath, imageWidth, imageHeight, largePath,
                groupId, groupType, receiverList, callback);
    }

    /**
     * Send voice message
     *
     * @param ciMsgId       client id
     * @param voicePath     voice path
     * @param voiceDuration voice duration
     * @param groupId       group id or uuid
     * @param groupType     group type, 0 is single group
     * @param receiverList  receiverList receiver list
     * @param callback      send callback
     */
    public void sendVoice(long ciMsgId, String voicePath, int voiceDuration,
                          String groupId, int groupType, List<Long> receiverList,
                          SendCallback callback) {
        // The voice file is uploaded before the message is sent.
        core.sendVoice(ciMsgId, voicePath, voiceDuration, groupId, groupType, receiverList,
                callback);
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
    public void sendText(long ciMsgId, String text, String groupId,
                         int groupType, List<Long> receiverList, SendCallback callback) {
        // groupId and groupType are used only when groupId is non-empty and groupType is above 0.
        // Otherwise the message goes to receiverList only.
        core.sendText(ciMsgId, text, groupId, groupType, receiverList,
                callback);
    }

    /**
     * Set application and bind the IM service
     * call this method at first so that other methods can work properly
     * @param app application instance
     */
    public void init(Application app) {
        IMCore.setApplication(app);
        // Order matters: the application must be set first, because binding starts the service
        // through it.
        core.bindIMService();
    }

    /**
     * Set status listener
     *
     * @param statusListener state listener
     */
    public void setStatusListener(CompleteCallback statusListener) {
        // A null listener is ignored, and the previous one stays.
        core.setStatusListener(statusListener);
    }

    /**
     * Add message listener
     *
     * @param messsageListener message listener
     */
    public void addMessageListener(MessageListCallback messsageListener) {
        // Null and duplicate listeners are ignored.
        core.addMessageListener(messsageListener);
    }

    /**
     * Add session list listener
     *
     * @param sessionListener session list listener
     */
    public void addSessionListener(
            MessageCallback sessionListener) {
        core.addSessionListener(sessionListener);
    }

    /**
     * Add event listener
     *
     * @param eventListener event listener
     */
    public void addEventListener(ErrorCallback eventListener) {
        core.addEventListener(eventListener);
    }

    /**
     * Add logout service listener
     *
     * @param serviceListener service listener
     */
    public void addServiceListener(DoneCallback serviceListener) {
        // This logs out at once through the bound service and passes the listener to it. Before
        // the service is bound it does nothing.
        core.addServiceListener(serviceListener);
    }

    /**
     * Set debug mode
     *
     * @param isDebug debug mode switch
     */
    public void setDebugMode(boolean isDebug) {
        // A global switch on the logger shared by the whole SDK.
        Logger.LogConfig.enabled = isDebug;
    }

    /**
     * Get application
     *
     * @return application
     */
    public Application getApplication() {
        return core.getApplication();
    }

    /**
     * Remove message listener
     *
     * @param messsageListener message listener
     */
    public void removeMessageListener(
            MessageListCallback messsageListener) {
        core.removeMessageListener(messsageListener);

    }

    /**
     * Remove session list listener
     *
     * @param sessionListener session list listener
     */
    public void removeSessionListener(
            MessageCallback sessionListener) {
        core.removeSessionListener(sessionListener);
    }

}
