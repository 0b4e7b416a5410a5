/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.hc.sleepmgr;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.hc.sleepmgr.permission.JPUSH_MESSAGE";
  }
}
