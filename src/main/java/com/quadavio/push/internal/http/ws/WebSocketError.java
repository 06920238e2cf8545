/*
 * Mutable holder for a socket error's status code and message; updateError overwrites both, and
 * toString renders them for logging.
 */
package com.quadavio.push.internal.http.ws;

public class WebSocketError {
    public int statusCode;
    /**
     * Starts empty and statusCode starts at 0 until updateError is called.
     */
    public String msg = "";

    public void updateError(int statusCode, String msg) {
        this.statusCode = statusCode;
        this.msg = msg;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebSocketError")
                .append(":[")
                .append("statusCode:").append(statusCode).append(",")
                .append("msg:").append(msg).append(",").append("]");
        return sb.toString();
    }
}
