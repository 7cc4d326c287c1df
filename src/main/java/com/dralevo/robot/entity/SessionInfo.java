/*
 * Holds one session row in private fields behind plain getters and setters. It is built either all
 * at once by the full constructor, or empty and then filled by setters. It is Serializable and
 * every field is a String or a primitive, so the whole object can be written with Java
 * serialization while serialVersionUID stays unchanged.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;

public class SessionInfo implements Serializable {
    /**
     * A fixed stream id: changing it makes instances serialized before the change fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3044319355680032516L;

    private String sessionId;
    private String m_sessionId;
    private String draft;
    private int sessionType;
    /**
     * topTime and time are plain longs set only through the constructor or setters; no unit or
     * ordering between them is enforced here.
     */
    private long topTime;
    private String nick;
    private String avatar;
    private long time;
    private int invalid;
    private String content;
    private int member_count;
    private int transState;
    private int textState;
    private int unread_count;//未读消息数目
    private int ignore;//消息免打扰
    private int unreadFlag;//未读消息
    private String sessionName;//群名称

    /**
     * Takes every field in declaration order. Neighbouring parameters share types, so swapping two
     * of them (transState and textState, or nick and avatar) still compiles and quietly stores
     * each value in the other field.
     */
    public SessionInfo(String sessionId, String m_sessionId, String draft, int sessionType, long topTime, String nick, String avatar, long time, int invalid, String content, int member_count, int transState, int textState, int unread_count, int ignore, int unreadFlag, String sessionName) {
        this.sessionId = sessionId;
        this.m_sessionId = m_sessionId;
        this.draft = draft;
        this.sessionType = sessionType;
        this.topTime = topTime;
        this.nick = nick;
        this.avatar = avatar;
        this.time = time;
        this.invalid = invalid;
        this.content = content;
        this.member_count = member_count;
        this.transState = transState;
        this.textState = textState;
        this.unread_count = unread_count;
        this.ignore = ignore;
        this.unreadFlag = unreadFlag;
        this.sessionName = sessionName;
    }

    /**
     * Leaves every String null and every number zero, so readers must cope with a null nick,
     * avatar, content or sessionName until a setter runs.
     */
    public SessionInfo() {

    }


    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getM_sessionId() {
        return m_sessionId;
    }

    public void setM_sessionId(String m_sessionId) {
        this.m_sessionId = m_sessionId;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getInvalid() {
        return invalid;
    }

    public void setInvalid(int invalid) {
        this.invalid = invalid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTransState() {
        return transState;
    }

    public void setTransState(int transState) {
        this.transState = transState;
    }

    public int getTextState() {
        return textState;
    }

    public void setTextState(int textState) {
        this.textState = textState;
    }

    /**
     * Returns the stored count as is; nothing in this class keeps it in step with unreadFlag, so
     * callers that change one must update the other themselves.
     */
    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public int getIgnore() {
        return ignore;
    }

    public void setIgnore(int ignore) {
        this.ignore = ignore;
    }

    public int getUnreadFlag() {
        return unreadFlag;
    }

    public void setUnreadFlag(int unreadFlag) {
        this.unreadFlag = unreadFlag;
    }

    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }
}
