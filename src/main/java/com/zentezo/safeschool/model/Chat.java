package com.zentezo.safeschool.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Chat
{
    public static final int MSG_READ_STATE_UNREAD = 0;
    public static final int MSG_READ_STATE_READ   = 1;
    
    /**
     * Receiver type values are shorts, while the receiverType field itself is an int.
     */
    public static final short MSG_RECEIVER_TYPE_PERSONAL = 0;
    public static final short MSG_RECEIVER_TYPE_MUL = 1;
    public static final short MSG_RECEIVER_TYPE_MULTI_GROUP_CHAT = 2;
    
    public long topicId = 0;
    public String identifier = "";
    public String groupId = "";
    public int groupType = 0;
    public long receiverId = 0;
    
    public String title = "";                  // 主题
    public String content = "";                // 内容
    public int contentType = 0;
    /**
     * Starts empty, so it is not null unless the field is reassigned.
     */
    public List<CMessage> messageList =  new ArrayList<CMessage>();
    DateCompare dateComparator = new DateCompare(); 
    public int unReadCnt = 0;                  // 未读消息数
    public int receiverType = 0;               // 接收者类型
    public Date lastMsgTime;              // 消息发送时间
        
    public String getContent()
    {
        return content;
    }
    /**
     * Returns -1 when no message has this clientMsgId. The loop never stops early, so with several
     * matches the position from the later match is returned.
     */
    public int getCMessagePos(long clientMsgId)
    {
    	int pos = -1;
        for (CMessage cMessage : messageList)
        {
            if (cMessage.clientMsgId == clientMsgId)
            {
            	pos = messageList.indexOf(cMessage);
            }
        }
        return pos;
    } 
    /**
     * Orders messages by createTime, oldest first. It returns -1 only when m1 is strictly earlier
     * and 1 otherwise, so equal times also give 1.
     */
    public class DateCompare implements Comparator<CMessage> {  
        @Override
        public int compare(CMessage m1, CMessage m2) {  
        	Date d1 = new Date(m1.createTime);
        	Date d2 = new Date(m2.createTime);
        	return !d1.after(d2)&&d1.before(d2) ? -1 : 1;
    	}
    } 
    /**
     * Sorts messageList in place, oldest first.
     */
    public void sortMsg() {   
        Collections.sort(messageList, dateComparator);   
    } 
    
    public String getGroupId()
    {
        return groupId;
    }
    
    public int getGroupType()
    {
        return groupType;
    }
    
    public String getIdentifier()
    {
        return identifier;
    }
    
    public Date getLastMsgTime()
    {
        return lastMsgTime;
    }
    
    public long getReceiverId()
    {
        return receiverId;
    }
    
    public int getReceiverType()
    {
        return receiverType;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public long getTopicId()
    {
        return topicId;
    }
    public int getUnReadCnt()
    {
        return unReadCnt;
    }
    public void setContent(String content)
    {
        this.content = content;
    }
    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }
    
    public void setGroupType(int groupType)
    {
        this.groupType = groupType;
    }
    
    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }
    
    public void setLastMsgTime(Date lastMsgTime)
    {
        this.lastMsgTime = lastMsgTime;
    }
    
    
    public void setReceiverId(long receiverId)
    {
        this.receiverId = receiverId;
    }
    
    public void setReceiverType(int receiverType)
    {
        this.receiverType = receiverType;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setTopicId(long topicId)
    {
        this.topicId = topicId;
    }
    
    public void setUnReadCnt(int unReadCnt)
    {
        this.unReadCnt = unReadCnt;
    }
}
