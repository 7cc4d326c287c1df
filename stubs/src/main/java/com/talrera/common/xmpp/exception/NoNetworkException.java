// Stand-in for the missing com.talrera.common IM library: thrown when a stanza is sent without a live IM connection.
package com.talrera.common.xmpp.exception;

import com.talrera.common.xmpp.core.XMPPException;

public class NoNetworkException extends XMPPException {

    public NoNetworkException(String message) {
        super(message);
    }
}
