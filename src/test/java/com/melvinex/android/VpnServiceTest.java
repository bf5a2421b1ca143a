/*
 * Robolectric tests of the VPN path: VModule's connect, reload and disconnect through
 * LocalVpnService, the service's start commands and bound IVpnService binder, the callbacks it
 * registers with the core, and equality of vc.Settings. ShadowVpnServiceBuilder records the tun
 * that was established, ShadowVc holds the tun descriptor and the registered IRegister, and
 * ShadowVpnService decides whether consent is needed. Each step that starts or stops the service
 * is followed by js.runVpnService before results are read. Status is checked both through
 * getStatus and through the last statusChanged event.
 */
package com.melvinex.android;

import static com.melvinex.android.JsRuntime.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.melvinex.android.service.LocalVpnService;
import com.melvinex.android.service.Status;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import shadows.ShadowVc;
import shadows.ShadowVpnServiceBuilder;
import vc.IRegister;
import vc.Settings;

@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {
  /**
   * DisallowPackage is split at commas with the spaces trimmed, giving org.example.a and
   * org.example.b on the tun.
   */
  private static final String CONFIG = "{\"MTU\":1400,\"T4\":\"10.8.0.2/32\",\"T6\":\"fd00::2/128\",\"R4\":\"0.0.0.0/0\","
      + "\"DNS\":\"10.8.0.1\",\"DisallowPackage\":\"org.example.a, org.example.b\"}";
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final JsRuntime js;

  public VpnServiceTest() throws ReflectiveOperationException {
    js = new JsRuntime(activity);
  }

  /**
   * These are the options connect and reload take; only config changes between calls.
   */
  private JavaOnlyMap options(String config) {
    return JavaOnlyMap.of("config", config, "homeDir", "/home", "logLevel", "info", "logFile", "vpn.log", "serviceStay", true);
  }

  private Object lastStatus() {
    // Reads the status of the newest event, so at least one event must have been sent.
    return ((ReadableMap) js.events.get(js.events.size() - 1)[1]).getInt("status");
  }

  private ServiceController<LocalVpnService> service() {
    return Robolectric.buildService(LocalVpnService.class).create();
  }

  @Test
  public void connectRunsTheTunFromTheConfigThenReloadsAndDisconnects() throws Exception {
    // A null prepare result means consent is already given, so connect starts the service without
    // a consent activity.
    ShadowVpnService.setPrepareResult(null);
    js.runVpnService();
    CompletableFuture<Object> connected = js.call("VModule", "connect", options(CONFIG));
    js.runVpnService();
    assertEquals(true, await(connected));

    ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.getEstablished();
    assertEquals(1400, tun.mtu);
    assertEquals(Arrays.asList("10.8.0.2/32", "fd00::2/128"), tun.addresses);
    assertEquals(Arrays.asList("0.0.0.0/0"), tun.routes);
    assertEquals(Arrays.asList("10.8.0.1"), tun.dnsServers);
    assertEquals(Arrays.asList("org.example.a", "org.example.b"), tun.disallowedApplications);
    assertNotNull(ShadowVc.getTunFd());
    assertEquals(Status.Running.ordinal(), await(js.call("VModule", "getStatus")));
    assertEquals(Status.Running.ordinal(), lastStatus());
    // getTime is in epoch seconds and must fall within a minute of now.
    assertTrue(Math.abs((Integer) await(js.call("VModule", "getTime")) - System.currentTimeMillis() / 1000) < 60);
    assertEquals(true, await(js.call("VModule", "isRunning")));
    // The config is stored in the xml preferences under c, which a later start by the system reads
    // back.
    assertEquals(CONFIG, activity.getSharedPreferences("xml", Context.MODE_PRIVATE).getString("c", null));

    // reload answers an empty string on success and rejects with a non-empty error for text that
    // is not JSON.
    assertEquals("", await(js.call("VModule", "reload", options("{\"MTU\":1300}"))));
    String error = assertThrows(ExecutionException.class, () -> await(js.call("VModule", "reload", options("not json")))).getCause().getMessage();
    assertFalse(error.isEmpty());

    js.call("VModule", "disconnect");
    js.runVpnService();
    assertEquals(Status.Stopped.ordinal(), lastStatus());
    assertNull(ShadowVc.getTunFd());
    assertEquals(false, await(js.call("VModule", "isRunning")));
  }

  @Test
  public void connectAsksForConsentThenStartsOnOkAndAnswersFalseOnCancel() throws Exception {
    // Without a prepare result the consent activity is started; cancel answers false and OK
    // answers true.
    js.runVpnService();
    for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
      CompletableFuture<Object> connected = js.call("VModule", "connect", options(CONFIG));
      Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
      shadowOf(activity).receiveResult(consent, result, null);
      js.runVpnService();
      assertEquals(result == Activity.RESULT_OK, await(connected));
    }
    assertEquals(Status.Running.ordinal(), await(js.call("VModule", "getStatus")));
  }

  @Test
  public void withoutAServiceStatusIsInvalidAndTimeZero() throws Exception {
    // With the service unbindable, getStatus falls back to Invalid and getTime to 0; fromInt also
    // maps the out-of-range 99 to Invalid.
    shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, LocalVpnService.class));
    assertEquals(Status.Invalid.ordinal(), await(js.call("VModule", "getStatus")));
    assertEquals(0, await(js.call("VModule", "getTime")));
    assertEquals(Status.Invalid, Status.Companion.fromInt(99));
  }

  @Test
  public void systemRestartStartsFromTheStoredPreferences() {
    // commit writes synchronously, so the stored config and the s flag are in place when the
    // service is created; the null intent stands for a restart by the system.
    activity.getSharedPreferences("xml", Context.MODE_PRIVATE).edit().putString("c", CONFIG).putBoolean("s", true).commit();
    LocalVpnService service = service().get();
    assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    assertEquals(1400, ShadowVpnServiceBuilder.getEstablished().mtu);
    assertEquals(Status.Running.ordinal(), IVpnService.Stub.asInterface(service.onBind(new Intent())).getStatus());
  }

  @Test
  public void aConfigurationWithoutSettingsStopsTheService() {
    // The builder is taken before the start so that assertSame proves no new tun was established
    // for a config that is not JSON.
    ShadowVpnServiceBuilder established = ShadowVpnServiceBuilder.getEstablished();
    ServiceController<LocalVpnService> service = service();
    service.withIntent(new Intent("START_VPN_SERVICE").putExtra("config", "not json")).startCommand(0, 1);
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    assertEquals(Status.Stopped.ordinal(), IVpnService.Stub.asInterface(service.get().onBind(new Intent())).getStatus());
    assertSame(established, ShadowVpnServiceBuilder.getEstablished());
  }

  @Test
  public void binderAnswersInProcessAndAcrossAParcel() throws Exception {
    LocalVpnService service = service().get();
    IBinder stub = service.onBind(new Intent());
    assertSame(stub, IVpnService.Stub.asInterface(stub));
    // A proxy IBinder that forwards only transact hides the stub from asInterface, which then
    // returns a proxy that sends every call through Parcels to the stub.
    IBinder remote = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class},
        (self, method, args) -> method.getName().equals("transact")
            ? stub.transact((Integer) args[0], (Parcel) args[1], (Parcel) args[2], (Integer) args[3]) : null);
    IVpnService proxy = IVpnService.Stub.asInterface(remote);
    assertNotEquals(stub, proxy);
    assertEquals(Status.Stopped.ordinal(), proxy.getStatus());
    // A service that was never started reports Stopped and a start time of 0.
    assertEquals(0, proxy.getStartAt());
    assertEquals("", proxy.reload("{}"));
    assertFalse(proxy.reload("[").isEmpty());
    // With serviceStay set, even a STOP_VPN_SERVICE start answers START_STICKY.
    proxy.setServiceStay(true);
    assertEquals(Service.START_STICKY, service.onStartCommand(new Intent("STOP_VPN_SERVICE"), 0, 1));
  }

  @Test
  public void registerAnswersTheCoresCallbacks() {
    ServiceController<LocalVpnService> service = service();
    service.withIntent(new Intent("START_VPN_SERVICE").putExtra("config", CONFIG)).startCommand(0, 1);
    IRegister register = ShadowVc.getRegister();
    // The IRegister given to the core answers the SDK level, the package for a uid or an empty
    // string for an unknown uid, and an interface listing.
    assertEquals(Build.VERSION.SDK_INT, register.buildVersion());
    shadowOf(activity.getPackageManager()).setPackagesForUid(10123, "org.example.a");
    assertEquals("org.example.a", register.findPKG(10123));
    assertEquals("", register.findPKG(10124));
    assertTrue(register.interfaceGetter(), register.interfaceGetter().matches("(?s).*(^|\\n)lo \\d+ \\d+ \\d*[13579] [^\\n]*127\\.0\\.0\\.1/8.*"));
  }

  @Test
  public void settingsCompareAndPrintTheirValues() {
    // Settings objects compare and hash by their field values, and toString prints the fields as
    // name:value, with null for unset ones.
    Settings one = new Settings();
    Settings other = new Settings();
    for (Settings settings : new Settings[] {one, other}) {
      settings.setMTU(1400);
      settings.setT4("10.8.0.2/32");
    }
    assertEquals(one, other);
    assertEquals(one.hashCode(), other.hashCode());
    assertTrue(one.toString(), one.toString().startsWith("Settings{F1:null,") && one.toString().contains(",R4:null,T4:10.8.0.2/32,")
        && one.toString().contains(",MTU:1400,"));
    other.setDNS("10.8.0.1");
    assertNotEquals(one, other);
    // Putting DNS back to null is not enough to make them equal once MTU differs.
    other.setDNS(null);
    other.setMTU(1300);
    assertNotEquals(one, other);
  }
}
