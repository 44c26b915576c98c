/*
 * Holds the data for a warning dialog: a warning id, a message and a list of nearby cameras. Each
 * setter rejects null through Kotlin's Intrinsics. Each getter throws an
 * UninitializedPropertyAccessException naming the field while it is still null, so values must be
 * set before they are read.
 */
package com.zentezo.safeschool.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * 警报弹窗信息实体
 */
public final class WarningDialogInfo {
    /**
     * These fields are public, so assigning them directly skips the setters' null check, and the
     * matching getter then throws on the null.
     */
    public List<? extends CameraInfo> nearbyCameras;
    public String warnId;
    public String message;

    public final String getMessage() {
        String str = this.message;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("message");
        }
        return str;
    }

    /**
     * Each getter passes its field name to Intrinsics when the field is null, before returning it.
     */
    public final List<CameraInfo> getNearbyCameras() {
        List<? extends CameraInfo> list = this.nearbyCameras;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nearbyCameras");
        }
        return (List<CameraInfo>) list;
    }

    public final String getWarnId() {
        String str = this.warnId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("warnId");
        }
        return str;
    }

    public final void setMessage(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.message = str;
    }

    public final void setNearbyCameras(List<? extends CameraInfo> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.nearbyCameras = list;
    }

    public final void setWarnId(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.warnId = str;
    }
}
