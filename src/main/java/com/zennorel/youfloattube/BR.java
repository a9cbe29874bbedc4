/*
 * Integer keys for data-binding variables, where _all (0) means every property.
 */
package com.zennorel.youfloattube;

public class BR {
  public static final int _all = 0;
  public static final int activity = 1;
  public static final int viewModel = 2;
}
