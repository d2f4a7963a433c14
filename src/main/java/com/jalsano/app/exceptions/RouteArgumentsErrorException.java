/*
 * Checked exception for route argument errors; printStackTrace first logs a fixed message under
 * TAG.
 */
package com.jalsano.app.exceptions;

import com.jalsano.app.utils.Log;

/**
 * 路由参数错误
 */
public class RouteArgumentsErrorException extends Exception {

  private static final String TAG = "RouteArgumentsErrorException";

  @Override
  public void printStackTrace() {
    Log.e(TAG, "路由参数错误");
    super.printStackTrace();
  }

}
