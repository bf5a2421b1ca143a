/*
 * Drives one VModule session from connect to disconnect through JsRuntime, printing every answer
 * and then each event the modules emitted. The service calls are ordered: runVpnService runs
 * before connect so that LocalVpnService exists for VModule to bind, and again after the consent
 * answer and after disconnect so the service intents started by those steps actually run.
 */
package com.melvinex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric: MainApplication from the manifest, then
 * MainActivity from its launcher intent; then JsRuntime plays the JS side through one VPN session.
 * The README's start command runs it; the tests do not.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    // setup takes the activity through create, start and resume, so JsRuntime can resume its
    // context with a live activity.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    System.out.println("MainActivity started: " + activity.getComponentName().flattenToShortString());

    JsRuntime js = new JsRuntime(activity);
    System.out.println("modules: " + js.moduleNames());
    js.runVpnService();

    String config = "{\"MTU\":1400,\"T4\":\"10.8.0.2/32\",\"R4\":\"0.0.0.0/0\",\"DNS\":\"10.8.0.1\"}";
    JavaOnlyMap options = JavaOnlyMap.of("config", config, "homeDir", application.getFilesDir().getPath(),
        "logLevel", "info", "logFile", "vpn.log", "serviceStay", true);
    // This future stays open until the consent screen is answered and the service has run, so it
    // is awaited only after both.
    var connected = js.call("VModule", "connect", options);
    // the VPN consent screen, answered OK
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    js.runVpnService();
    System.out.println("connect: " + JsRuntime.await(connected));
    System.out.println("getStatus: " + JsRuntime.await(js.call("VModule", "getStatus")));
    System.out.println("getTime: " + JsRuntime.await(js.call("VModule", "getTime")));
    System.out.println("isRunning: " + JsRuntime.await(js.call("VModule", "isRunning")));
    // The quotes make an empty answer visible, and an empty answer is what the service's reload
    // gives when the core accepts the configuration.
    System.out.println("reload: \"" + JsRuntime.await(js.call("VModule", "reload", options)) + "\"");

    js.call("VModule", "disconnect");
    js.runVpnService();
    System.out.println("isRunning: " + JsRuntime.await(js.call("VModule", "isRunning")));
    for (Object[] event : js.events) {
      System.out.println("event " + event[0] + " " + ((ReadableMap) event[1]).toHashMap());
    }
  }
}
