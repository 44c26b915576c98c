package com.obnolio.imsdk.model;

import com.obnolio.imsdk.callback.StatusCallback;

/**
 * Login values held until the service is bound: user id, app id, app key and login callback
 */
public class Session {
    public long id;
    public int status;
    public String title;
    public StatusCallback callback;
}
