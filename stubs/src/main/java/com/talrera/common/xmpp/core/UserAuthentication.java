// Stand-in for the missing com.talrera.common IM library: how a login names its account.
package com.talrera.common.xmpp.core;

public class UserAuthentication {

    /** uid: log in with the IM user id and its account token. */
    public enum LoginType { uid }
}
