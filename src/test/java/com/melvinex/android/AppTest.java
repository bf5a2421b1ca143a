/*
 * Robolectric tests of MainApplication's start-up and the code around it. The first start copies
 * the packaged index.android.bundle into the files dir and saves the version code. A later start
 * keeps or replaces that copy by comparing its modified time with build.txt. A status_change
 * broadcast reaches JsRuntime as a statusChanged event, and the two loggers tag their lines.
 * Robolectric runs onCreate before each test, so the copy already exists when a test begins; a
 * second start is an explicit onCreate call.
 */
package com.melvinex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
  private final File bundle = new File(application.getFilesDir(), "index.android.bundle");

  private byte[] asset() throws Exception {
    try (InputStream in = application.getAssets().open("index.android.bundle")) {
      return in.readAllBytes();
    }
  }

  @Test
  public void firstStartCopiesTheBundleAndSavesTheVersionCode() throws Exception {
    assertArrayEquals(asset(), Files.readAllBytes(bundle.toPath()));
    // The default 0 in getInt means nothing was saved; 1 is the version code this build is
    // expected to store.
    assertEquals(1, application.getSharedPreferences("version", Context.MODE_PRIVATE).getInt("last_version_code", 0));
  }

  @Test
  public void laterStartKeepsACopyNewerThanTheBuildAndReplacesAnOlderOne() throws Exception {
    // Writing the file now gives it a modified time after the build time, so the next onCreate
    // must leave the text in place.
    Files.write(bundle.toPath(), "newer".getBytes(StandardCharsets.UTF_8));
    application.onCreate();
    assertEquals("newer", Files.readString(bundle.toPath()));

    // build.txt holds the build time in seconds, and the file's time is set one second before it
    // (5000 s gives 4999000 ms), so the copy counts as older and onCreate replaces it.
    long buildSeconds = Long.parseLong(new String(application.getAssets().open("build.txt").readAllBytes(), StandardCharsets.UTF_8));
    bundle.setLastModified(buildSeconds * 1000 - 1000);
    application.onCreate();
    assertArrayEquals(asset(), Files.readAllBytes(bundle.toPath()));
  }

  @Test
  public void statusBroadcastReachesJsAsStatusChanged() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    JsRuntime js = new JsRuntime(activity);
    assertEquals(Arrays.asList("VModule", "DnsModule", "ZipModule", "AppModule", "PermissionModule", "InstallApk"), js.moduleNames());

    // setPackage keeps the broadcast inside this app; the idle delivers it on the main looper
    // before the event list is read.
    application.sendBroadcast(new Intent("status_change").setPackage(application.getPackageName()).putExtra("value", 3));
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, js.events.size());
    assertEquals("statusChanged", js.events.get(0)[0]);
    assertEquals(3, ((ReadableMap) js.events.get(0)[1]).getInt("status"));
  }

  @Test
  public void belowApi33AStatusBroadcastFromAnotherAppIsNotReceived() throws Exception {
    int sdk = Build.VERSION.SDK_INT;
    // SDK_INT is static and shared by every test in the JVM, so it is forced to 32 here and put
    // back in finally.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
    try {
      JsRuntime js = new JsRuntime(Robolectric.buildActivity(MainActivity.class).setup().get());
      PackageInfo other = new PackageInfo();
      other.packageName = "org.example.other";
      Shadows.shadowOf(application.getPackageManager()).installPackage(other);
      Intent status = new Intent("status_change").putExtra("value", 3);
      // Sent from another installed package's context, the broadcast must not be received; the
      // same intent sent by the app itself then is.
      application.createPackageContext(other.packageName, 0).sendBroadcast(status);
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      assertEquals(0, js.events.size());
      application.sendBroadcast(status);
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, js.events.size());
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  @Test
  public void loggersTagLinesWithTheComponentAndTheThread() {
    new Logger("Plain").w("up");
    new LoggerWithThread("Threaded").e("down");
    assertEquals("up", ShadowLog.getLogsForTag("Plain").get(0).msg);
    List<ShadowLog.LogItem> threaded = ShadowLog.getLogsForTag("Threaded");
    // LoggerWithThread puts the calling thread's id in braces before the text, while Logger keeps
    // the text as it is.
    assertEquals("{" + Thread.currentThread().getId() + "} down", threaded.get(0).msg);
    assertEquals(android.util.Log.ERROR, threaded.get(0).type);
  }
}
