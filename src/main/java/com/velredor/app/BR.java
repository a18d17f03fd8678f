/*
 * Holds a single constant, _all, fixed at zero.
 */
package com.velredor.app;

public class BR {
  public static final int _all = 0;
}
