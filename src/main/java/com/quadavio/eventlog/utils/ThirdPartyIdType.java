/*
 * Names the two kinds of third-party identifiers: AppsFlyer and Firebase.
 */
package com.quadavio.eventlog.utils;

public enum ThirdPartyIdType {
    APPS_FLYER, //AppsFlyer设备ID
    FIREBASE_INSTANCE_ID  //Firebase实例ID
}
