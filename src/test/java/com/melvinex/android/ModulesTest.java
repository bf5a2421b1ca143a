/*
 * Robolectric tests of the native modules that JsRuntime exposes to JavaScript: DNS lookups, tgz
 * extraction, app restart, APK install and its permission, TCP pings, the installed-app listing,
 * notification permission, VPN settings and the root check. Each test calls a module method by
 * name through js.call, which gives a CompletableFuture. It then reads that future with settled
 * for a resolved value, or with rejection for the message of a rejected one. The activity and
 * runtime are built fresh for every test instance. Package, connectivity and permission state is
 * set through Robolectric shadows before the calls that read it.
 */
package com.melvinex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.scottyab.rootbeer.RootBeer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final JsRuntime js;

  public ModulesTest() throws ReflectiveOperationException {
    js = new JsRuntime(activity);
  }

  private static Object settled(CompletableFuture<Object> promise) throws Exception {
    return JsRuntime.await(promise);
  }

  private static String rejection(CompletableFuture<Object> promise) {
    // A rejected promise makes await throw ExecutionException with the module's message on its
    // cause; the assertion fails if the promise resolved instead.
    return assertThrows(ExecutionException.class, () -> JsRuntime.await(promise)).getCause().getMessage();
  }

  /**
   * Registers a fake package with the given ApplicationInfo flags, such as FLAG_SYSTEM, so the
   * package manager lists it.
   */
  private void install(String packageName, int flags) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.flags = flags;
    shadowOf(activity.getPackageManager()).installPackage(info);
  }

  @Test
  public void dnsServersOfTheActiveNetworkOrRejection() throws Exception {
    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    // With no link properties set for the active network the call rejects; once two DNS servers
    // are set it resolves with them joined by commas, in their order.
    assertEquals("unable to get dns servers", rejection(js.call("DnsModule", "getDns")));
    LinkProperties link = new LinkProperties();
    link.setDnsServers(Arrays.asList(InetAddress.getByName("10.0.0.1"), InetAddress.getByName("10.0.0.2")));
    shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
    assertEquals("10.0.0.1,10.0.0.2", settled(js.call("DnsModule", "getDns")));
  }

  @Test
  public void ipAddressesOfAHostOrRejection() throws Exception {
    ReadableArray addresses = (ReadableArray) settled(js.call("DnsModule", "getIpAddresses", "127.0.0.1"));
    assertEquals(Arrays.asList("127.0.0.1"), addresses.toArrayList());
    rejection(js.call("DnsModule", "getIpAddresses", "[::1"));
  }

  @Test
  public void unzipTgzExtractsUnderDestAndSkipsEntriesOutsideIt() throws Exception {
    File dir = activity.getCacheDir();
    File archive = new File(dir, "package.tgz");
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(archive)))) {
      // The archive holds a directory entry, a file whose content is its own name, and an entry
      // whose ../ would leave dest.
      for (String name : new String[] {"package/", "package/index.json", "../outside.txt"}) {
        TarArchiveEntry entry = new TarArchiveEntry(name);
        byte[] data = name.endsWith("/") ? new byte[0] : name.getBytes();
        entry.setSize(data.length);
        tar.putArchiveEntry(entry);
        tar.write(data);
        tar.closeArchiveEntry();
      }
    }
    String dest = new File(dir, "out").getPath();
    // The promise resolves with the path of the extracted index.json, and the ../ entry must not
    // appear in the parent of dest.
    assertEquals(dest + "/package/index.json", settled(js.call("ZipModule", "unzipTgz", archive.getPath(), dest)));
    assertEquals("package/index.json", Files.readString(new File(dest, "package/index.json").toPath()));
    assertFalse(new File(dir, "outside.txt").exists());
    rejection(js.call("ZipModule", "unzipTgz", new File(dir, "missing.tgz").getPath(), dest));
  }

  @Test
  @SuppressWarnings("removal")
  public void restartAppStartsTheLaunchActivityInANewTaskThenExits() throws Exception {
    // System.exit is turned into a SecurityException carrying the status and every other check is
    // allowed, so the test survives restartApp's exit; the manager is JVM-wide and is removed in
    // finally.
    SecurityManager trap = new SecurityManager() {
      @Override
      public void checkPermission(java.security.Permission permission) {}

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    };
    System.setSecurityManager(trap);
    try {
      // The exit happens during the call itself, so js.call throws with the SecurityException as
      // its cause instead of returning a promise.
      Exception exit = assertThrows(Exception.class, () -> js.call("AppModule", "restartApp"));
      assertEquals("exit 0", exit.getCause().getMessage());
    } finally {
      System.setSecurityManager(null);
    }
    // The launch activity was started before the exit, from the application context and with
    // FLAG_ACTIVITY_NEW_TASK.
    Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void installApkOpensTheInstallerForAFileInTheExternalFilesDir() throws Exception {
    // The name is resolved against getExternalFilesDir(""); one byte is enough to make the file
    // exist.
    assertEquals("File doesn't exist", rejection(js.call("InstallApk", "installApk", "app.apk")));
    try (OutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(""), "app.apk"))) {
      out.write(1);
    }
    assertEquals(true, settled(js.call("InstallApk", "installApk", "app.apk")));
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The installer gets a content URI through the app's file provider, together with read
    // permission on it.
    assertEquals(Uri.parse("content://com.melvinex.android.fileprovider/files/app.apk"), install.getData());
    assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  @Test
  public void requestInstallPermissionAnswersWithTheGrantWhenSettingsReturn() throws Exception {
    // The result code is set opposite to the grant, RESULT_OK when denied and RESULT_CANCELED when
    // granted, so the answer must come from canRequestPackageInstalls and not from the code.
    for (boolean granted : new boolean[] {false, true}) {
      CompletableFuture<Object> promise = js.call("InstallApk", "requestInstallPermission");
      Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
      assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
      shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(granted);
      shadowOf(activity).receiveResult(settings, granted ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
      if (granted) {
        assertEquals(true, settled(promise));
      } else {
        assertEquals("Permission denied", rejection(promise));
      }
    }
    // With the grant already in place the promise resolves true with no activity result fed back.
    assertEquals(true, settled(js.call("InstallApk", "requestInstallPermission")));
  }

  @Test
  public void pingMeasuresAnOpenPortAndGivesMinusOneForAClosedOne() throws Exception {
    // Port 0 picks a free port; the second socket is closed at once, so its port refuses
    // connections.
    try (ServerSocket open = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); ServerSocket closed = new ServerSocket(0)) {
      int closedPort = closed.getLocalPort();
      closed.close();
      assertTrue((Integer) settled(js.call("VModule", "ping", "localhost", open.getLocalPort())) >= 0);
      assertEquals(-1, settled(js.call("VModule", "ping", "127.0.0.1", closedPort)));
      // pingAll takes JSON entries whose inbound lists host:port pairs and reports the node as
      // nodeID:id with a whole-number time, here n1:7. An empty list gives [], and broken JSON
      // rejects.
      String inbounds = "[{\"id\":\"7\",\"nodeID\":\"n1\",\"inbound\":\"127.0.0.1:" + closedPort + ",127.0.0.1:" + open.getLocalPort() + "\"}]";
      String fastest = (String) settled(js.call("VModule", "pingAll", inbounds));
      assertTrue(fastest, fastest.matches("\\[\\{\"first\":\"n1:7\",\"second\":\\d+}]"));
      assertEquals("[]", settled(js.call("VModule", "pingAll", "[]")));
      rejection(js.call("VModule", "pingAll", "[{"));
    }
  }

  @Test
  public void installedAppsWithIconsAndProxyAppsLeaveOutTheAppAndSystemApps() throws Exception {
    install("org.example.user", 0);
    install("org.example.system", ApplicationInfo.FLAG_SYSTEM);
    ReadableArray apps = (ReadableArray) settled(js.call("VModule", "getInstalledApps"));
    assertEquals(2, apps.size());
    ReadableMap user = apps.getMap(0).getString("packageName").equals("org.example.user") ? apps.getMap(0) : apps.getMap(1);
    assertEquals("file://" + new File(activity.getCacheDir(), "org.example.user_icon.png").getAbsolutePath(), user.getString("icon"));
    assertTrue(new File(activity.getCacheDir(), "org.example.user_icon.png").length() > 0);
    assertEquals(String.valueOf(activity.getPackageManager().getApplicationInfo("org.example.user", 0).flags), user.getString("flag"));

    // setProxyApp also leaves out the system app, so only the user package remains, under the key
    // p.
    ReadableArray proxy = (ReadableArray) settled(js.call("VModule", "setProxyApp"));
    assertEquals(1, proxy.size());
    assertEquals("org.example.user", proxy.getMap(0).getString("p"));
  }

  @Test
  public void notificationPermissionIsCheckedThenAskedThenItsSettingsOpened() throws Exception {
    assertEquals(false, settled(js.call("VModule", "checkNotificationPermission")));
    // The first request asks for POST_NOTIFICATIONS and resolves true. The second, with the
    // permission still missing, opens the app's notification settings, which the test can see only
    // after idling the main looper.
    assertEquals(true, settled(js.call("VModule", "requestNotificationPermission")));
    assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertEquals(true, settled(js.call("VModule", "requestNotificationPermission")));
    shadowOf(Looper.getMainLooper()).idle();
    Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    assertEquals(true, settled(js.call("VModule", "checkNotificationPermission")));
  }

  @Test
  public void alwaysOnOpensTheVpnSettingsAndRootBeerAnswers() throws Exception {
    // goToAlwaysOn opens the VPN settings from the application context in a new task, and the root
    // check answers the same as RootBeer called directly.
    js.call("VModule", "goToAlwaysOn");
    Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_VPN_SETTINGS, settings.getAction());
    assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertEquals(new RootBeer(activity).isRooted(), settled(js.call("VModule", "checkRootByRootBeer")));
  }
}
