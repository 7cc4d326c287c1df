// Stand-in for the missing com.talrera.common IM library: the IQ stanza types.
package com.talrera.common.xmpp.packet;

public class IQ {

    public enum Type { GET, SET, RESULT, ERROR }
}
