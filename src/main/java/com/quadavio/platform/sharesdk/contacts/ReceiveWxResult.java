/*
 * Adds nothing to BaseReceiveData.
 */
package com.quadavio.platform.sharesdk.contacts;

public class ReceiveWxResult extends BaseReceiveData {
}
