/*
 * Holds the app's two custom permission names as string constants inside a nested permission
 * class.
 */
package com.renrifen.smartlock;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.renrifen.smartlock.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.renrifen.smartlock.permission.MIPUSH_RECEIVE";
  }
}
