// Stand-in for Tencent MTA's MtaSDkException (not served): statistics could not be started.
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
