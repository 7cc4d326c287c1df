// Stand-in for the missing com.talrera.common IM library: a message stanza with the fields the app sets and reads.
package com.talrera.common.xmpp.packet;

public class Message {

    public enum Type { chat, error, system, groupchat }

    public enum NewsType { text }

    private Type type = Type.chat;
    private String newsId;
    private String from;
    private String to;
    private String groupId;
    private String body;
    private String time;
    private String custom;
    private String stamp;
    private boolean delay;
    private String roomid;
    private NewsType newstype;
    private String avatar;
    private String nick;

    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public String getNewsId() { return newsId; }
    public void setNewsId(String newsId) { this.newsId = newsId; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    /** Send time in ms that the server attaches to a delayed (offline) message. */
    public String getCustom() { return custom; }
    public void setCustom(String custom) { this.custom = custom; }
    /** UTC stamp "yyyy-MM-ddTHH:mm:ssZ" of a delayed message. */
    public String getStamp() { return stamp; }
    public void setStamp(String stamp) { this.stamp = stamp; }
    public boolean isDelay() { return delay; }
    public void setDelay(boolean delay) { this.delay = delay; }
    public String getRoomid() { return roomid; }
    public void setRoomid(String roomid) { this.roomid = roomid; }
    public NewsType getNewstype() { return newstype; }
    public void setNewstype(NewsType newstype) { this.newstype = newstype; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }

    public String toXML() {
        StringBuilder sb = new StringBuilder("<message");
        attr(sb, "type", type == null ? null : type.name());
        attr(sb, "id", newsId);
        attr(sb, "from", from);
        attr(sb, "to", to);
        attr(sb, "groupid", groupId);
        attr(sb, "roomid", roomid);
        attr(sb, "newstype", newstype == null ? null : newstype.name());
        attr(sb, "nick", nick);
        attr(sb, "avatar", avatar);
        sb.append('>');
        if (body != null) {
            sb.append("<body>").append(escape(body)).append("</body>");
        }
        if (delay) {
            sb.append("<delay");
            attr(sb, "stamp", stamp);
            attr(sb, "custom", custom);
            sb.append("/>");
        }
        return sb.append("</message>").toString();
    }

    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
