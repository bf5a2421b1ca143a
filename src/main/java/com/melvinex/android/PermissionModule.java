package com.melvinex.android;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Module exposed to JavaScript under the name returned by getName; it has no methods of its own.
 */
public final class PermissionModule extends ReactContextBaseJavaModule {
  public PermissionModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "PermissionModule";
  }
}
