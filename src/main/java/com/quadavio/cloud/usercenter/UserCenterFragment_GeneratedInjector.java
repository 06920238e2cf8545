package com.quadavio.cloud.usercenter;

/**
 * Used to inject the fields of a UserCenterFragment instance.
 */
public interface UserCenterFragment_GeneratedInjector {
  void injectUserCenterFragment(UserCenterFragment userCenterFragment);
}
