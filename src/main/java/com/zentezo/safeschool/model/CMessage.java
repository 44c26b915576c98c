/*
 * Extends the SDK message type Message2 with local display state: audio playback state, send
 * state, local path, remote url, voice duration and image size. setValue copies the base message
 * fields from another Message2 onto this object and leaves the extra local fields as they are.
 */
package com.zentezo.safeschool.model;

import com.obnolio.imsdk.model.Message2;

public class CMessage extends Message2
{

    public static final int             AUDIO_PLAYING_STATE_DEFAULT = 0;
    public static final int             AUDIO_PLAYING_STATE_START   = 1;
    public static final int             AUDIO_PLAYING_STATE_PLAYING = 2;
    public static final int             AUDIO_PLAYING_STATE_STOP    = 3;
    
    public static final int             MSG_SEND_STATE_FAIL         = 0;
    public static final int             MSG_SEND_STATE_SUCCESS      = 1;
    public static final int             MSG_SEND_STATE_SENDING      = 2;
    
    public int audioPlayingState = AUDIO_PLAYING_STATE_DEFAULT;  // 播放音频状态
    public String path = "";                   // 本地图片路径
    public int readState = 0;                  // 读取状态(是否已播放语音)
    /**
     * Defaults to MSG_SEND_STATE_SUCCESS (1), so a message shows as failed or in progress only
     * when code sets this to 0 or 2.
     */
    public int sendState = MSG_SEND_STATE_SUCCESS;                  // 0-发送失败 1-发送成功  2-正在发送
    public String url = "";                    // 图片/语音服务映射路径
    public int duration = 0;                   // 语音时长
    public int width = 0;                   // 图片的宽高
    public int height = 0;                   // 图片的宽高
	
	
	/**
	 * Copies nine fields one by one; fields of Message2 not listed here are not carried over, and
	 * msg must not be null.
	 */
	public void setValue(Message2 msg) {
		this.clientMsgId = msg.clientMsgId;
		this.msgId = msg.msgId; 
		this.createTime = msg.createTime;
		this.content = msg.content;
		this.contentType = msg.contentType;
		this.senderId = msg.senderId;
		this.groupId = msg.groupId;
		this.groupType = msg.groupType;
		this.receiverId = msg.receiverId;
	}
}
