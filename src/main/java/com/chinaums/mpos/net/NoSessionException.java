/*
 * Checked exception thrown by ResponseDecoder when the reply's result code equals its NO_SESSION
 * value.
 */
package com.chinaums.mpos.net;

public class NoSessionException extends Exception {
    public NoSessionException(String msg) {
        super(msg);
    }

    public NoSessionException(String msg, Throwable tr) {
        super(msg, tr);
    }
}
