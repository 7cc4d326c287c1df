// Stand-in for the missing com.talrera.common IM library: the logged-in IM user.
package com.talrera.common.xmpp.core;

public class User {

    private final String jid;

    public User(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }
}
