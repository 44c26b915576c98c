/*
 * Command codes written to the header's 2-byte opcode field. Each paired response is its request
 * code plus one, and the high byte groups gateway (0x01), user (0x11, 0x12) and message (0x21)
 * commands.
 */
package com.obnolio.imsdk.im.protocol;

public enum  Opcode {

    //心跳保活
    GATEWAY_REQ_HEARTBEAT(0X0101),
    GATEWAY_RES_HEARTBEAT(0X0102),
    //通知
    GATEWAY_CONNECTION_DROP(0X0103),
    //用户
    USER_REQ_LOGIN(0X1101),
    USER_RES_LOGIN(0X1102),
    USER_REQ_LOGOUT(0X1103),
    USER_RES_LOGOUT(0X1104),
    USER_REQ_ACTIVE(0X1201),
    USER_RES_ACTIVE(0X1202),
    USER_REQ_IOS_TOKEN(0X1203),
    USER_RES_IOS_TOKEN(0X1204),

    //消息
    MESSAGE_REQ_SEND(0X2101),
    MESSAGE_RES_SEND(0X2102),
    MESSAGE_PUSH(0X2103),
    MESSAGE_REQ_PULL_MSG(0X2104),
    MESSAGE_RES_PULL_MSG(0X2105),
    MESSAGE_REQ_MSG_RECEIVED(0X2106),
    MESSAGE_RES_MSG_RECEIVED(0X2107),

    //通知
    NOTICE_PUSH(0X2108);

    private final int code;

    Opcode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
