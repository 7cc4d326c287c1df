/*
 * One chat message record whose identity rests on msgId alone. equals and hashCode ignore every
 * other field, so hash-based collections treat two records with the same msgId as one.
 */
package com.dralevo.robot.entity;


public class ChatMessage {
    public String msgId;
    public String sessionId;
    public int sessionType;
    public int sendType;
    public int messageType;
    public String uid;
    public String avatar;
    public String nick;
    public String content;
    public int transState;
    public long sendTime;
    public int direct;
    public int read;
    public long createTime;
    public String position;
    public Object contentObj;
    public String objJson;
    public String m_sessionId;

    /**
     * Two records whose msgId is null also compare equal, which matches the hash of 0 below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage that = (ChatMessage) o;
        return msgId != null ? msgId.equals(that.msgId) : that.msgId == null;
    }

    @Override
    public int hashCode() {
        return msgId != null ? msgId.hashCode() : 0;
    }
}
