// Stand-in for the missing com.talrera.common IM library: the error an IQ answer carries.
package com.talrera.common.xmpp.packet;

public class XMPPError {

    private final String condition;

    public XMPPError(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        return condition;
    }
}
