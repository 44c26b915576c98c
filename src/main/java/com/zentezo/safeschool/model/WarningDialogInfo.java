package com.zentezo.safeschool.model;

import a.c.a.b;

import java.util.List;

/**
 * 警报弹窗信息实体
 */
public final class WarningDialogInfo {
    public List<? extends CameraInfo> nearbyCameras;
    public String warnId;
    public String message;

    public final String getMessage() {
        String str = this.message;
        if (str == null) {
            b.b("message");
        }
        return str;
    }

    /**
     * Each getter passes its field name to b.b when the field is null, before returning it.
     */
    public final List<CameraInfo> getNearbyCameras() {
        List<? extends CameraInfo> list = this.nearbyCameras;
        if (list == null) {
            b.b("nearbyCameras");
        }
        // Unchecked cast of the wildcard list. The list stored by the setter is returned itself,
        // not copied.
        return (List<CameraInfo>) list;
    }

    public final String getWarnId() {
        String str = this.warnId;
        if (str == null) {
            b.b("warnId");
        }
        return str;
    }

    public final void setMessage(String str) {
        b.b(str, "<set-?>");
        this.message = str;
    }

    public final void setNearbyCameras(List<? extends CameraInfo> list) {
        b.b(list, "<set-?>");
        this.nearbyCameras = list;
    }

    public final void setWarnId(String str) {
        b.b(str, "<set-?>");
        this.warnId = str;
    }
}
