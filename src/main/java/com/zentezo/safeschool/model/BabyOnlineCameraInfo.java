/*
 * Serializable description of one camera: its id, name, channel number, preview image, video
 * address, two time strings, and flags for online and playing. A new instance starts with its own
 * random UUID and is marked online and not playing. Setters then fill in the rest, and setUuid can
 * replace the generated UUID.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.UUID;

public class BabyOnlineCameraInfo implements Serializable {
    private String AM;
    private String PM;
    private String cameraId;//摄像头id

    private String cameraName;//摄像头名字
    public int channelId;//ys用到的通道id

    private String page;//摄像头预览图
    private String uuid;
    private String videoUrl;

    private boolean onLine;
    private boolean playing;

    /**
     * The random UUID gives each instance a distinct key before any other data is set. onLine
     * defaults to true, so a camera reads as online until setOnLine(false) is called.
     */
    public BabyOnlineCameraInfo() {
        uuid = UUID.randomUUID().toString();
        onLine = true;
        playing = false;
    }

    public String getAM() {
        return AM;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Returns the page field, which holds the preview-image address; setImageUrl writes the same
     * field.
     */
    public String getImageUrl() {
        return page;
    }

    public boolean getOnLine() {
        return onLine;
    }

    public String getPM() {
        return PM;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setAM(String AM) {
        this.AM = AM;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setImageUrl(String page) {
        this.page = page;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public void setPM(String PM) {
        this.PM = PM;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
