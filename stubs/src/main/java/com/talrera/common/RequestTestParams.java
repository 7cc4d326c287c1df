// Stand-in for a class ImText uses and nobody defines: the child of its group-create IQ (sent as JSON).
package com.talrera.common;

import java.util.List;

public class RequestTestParams {

    private String xmlns;
    private List<UserId> userlist;

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public void setUserlist(List<UserId> userlist) {
        this.userlist = userlist;
    }
}
