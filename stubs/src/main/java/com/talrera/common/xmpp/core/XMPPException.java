// Stand-in for the missing com.talrera.common IM library: a failed login or stanza exchange.
package com.talrera.common.xmpp.core;

public class XMPPException extends Exception {

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }
}
