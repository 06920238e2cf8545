/*
 * Holds UserCenterViewModel's class name as the string key for the BindsModule binding.
 */
package com.quadavio.cloud.usercenter;

public final class UserCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    static UserCenterViewModel keepFieldType = null;

    public static String lazyClassKeyName = "com.quadavio.cloud.usercenter.UserCenterViewModel";
}
