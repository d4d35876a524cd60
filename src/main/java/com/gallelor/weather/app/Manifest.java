/*
 * Holds the permission name string for C2D messages as a constant.
 */
package com.gallelor.weather.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.brifit.weather.app.permission.C2D_MESSAGE";
  }
}
