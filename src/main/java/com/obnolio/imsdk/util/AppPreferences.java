package com.obnolio.imsdk.util;

/**
 * Login values and flags shared by IMCore, IMService and Packet (the header carries the app id,
 * AesCipher derives its key from the app key)
 */
public class AppPreferences {
    private static AppPreferences instance = new AppPreferences();

    private boolean kickOut;
    private boolean logout;
    private boolean loginSuccess;
    private long userId;
    private int appId;
    private String appKey = "";

    public static AppPreferences getInstance() {
        return instance;
    }

    public boolean isKickOut() {
        return kickOut;
    }

    public void setKickOut(boolean kickOut) {
        this.kickOut = kickOut;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey == null ? "" : appKey;
    }
}
