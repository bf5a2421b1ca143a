/*
 * Exposes a restartApp call to JavaScript under the name AppModule; it relaunches the app's launch
 * activity as the root of a new task and then ends the current process.
 */
package com.melvinex.android;

import android.content.ComponentName;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public final class AppModule extends ReactContextBaseJavaModule {
  public AppModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "AppModule";
  }

  @ReactMethod
  private void restartApp() {
    Intent i = getReactApplicationContext().getPackageManager().getLaunchIntentForPackage(getReactApplicationContext().getPackageName());
    ComponentName mainActivityName = null;
    if(i != null) mainActivityName = i.getComponent();

    Intent mStartActivity = Intent.makeRestartActivityTask(mainActivityName);
    getReactApplicationContext().startActivity(mStartActivity);
    // The exit comes after startActivity is requested, so the relaunched activity runs in a fresh
    // process instead of this one.
    Runtime.getRuntime().exit(0);
  }
}
