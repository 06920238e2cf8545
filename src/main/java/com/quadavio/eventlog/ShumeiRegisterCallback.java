/*
 * Receives one ID request outcome: an id string or an error code.
 */
package com.quadavio.eventlog;

public interface ShumeiRegisterCallback {
    public void success (String smId);
    public void failed(int errorCode);
}
