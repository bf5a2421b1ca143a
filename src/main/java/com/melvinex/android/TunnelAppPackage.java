/*
 * Registers the app's native modules with React Native: for each React context it builds six new
 * module instances, all bound to that context, and supplies no view managers.
 */
package com.melvinex.android;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TunnelAppPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    ReactContextBaseJavaModule[] modules = new ReactContextBaseJavaModule[]{new VModule(reactContext), new DnsModule(reactContext), new ZipModule(reactContext), new AppModule(reactContext), new PermissionModule(reactContext), new InstallApkModule(reactContext)};
    // Arrays.asList returns a fixed-size list, so its contents are copied into an ArrayList the
    // caller can grow.
    return new ArrayList<>(Arrays.asList(modules));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // An empty list means this package adds no native UI components.
    return new ArrayList<>();
  }

}
