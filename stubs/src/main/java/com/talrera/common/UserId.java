// Stand-in for a class ImText uses and nobody defines: one member of a group-create IQ.
package com.talrera.common;

public class UserId {

    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
