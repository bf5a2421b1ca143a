package com.melvinex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.melvinex.android.service.LocalVpnService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the part of React Native's JavaScript runtime, which cannot run on this JVM: it gives the
 * modules that TunnelAppPackage creates a ReactApplicationContext resumed with the activity, makes
 * it the context of the app's ReactInstanceManager, calls the modules' @ReactMethods as JS does
 * and records the events they emit. Where Android would start or bind LocalVpnService by itself,
 * it does that part too, which Robolectric records but does not run.
 */
public final class JsRuntime {
  public final ReactApplicationContext context;
  /** Each event emitted to JS: its name and its data. */
  public final List<Object[]> events = new CopyOnWriteArrayList<>();
  private final Map<String, NativeModule> modules = new LinkedHashMap<>();
  private final Application application;
  private ServiceController<LocalVpnService> service;
  private boolean started;

  public JsRuntime(MainActivity activity) throws ReflectiveOperationException {
    application = activity.getApplication();
    ReactInstanceManager manager = ((MainApplication) application).getReactNativeHost().getReactInstanceManager();
    context = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : manager.getPackages()) {
      if (reactPackage instanceof TunnelAppPackage) {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          modules.put(module.getName(), module);
        }
      }
    }
    context.initializeWithInstance(bridge());
    context.onHostResume(activity);
    // The instance manager would set its context once the JS bundle ran.
    Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
    current.setAccessible(true);
    current.set(manager, context);
  }

  public List<String> moduleNames() {
    return new ArrayList<>(modules.keySet());
  }

  /**
   * Calls the module's @ReactMethod of that name with the arguments JS gives; a Promise parameter
   * gets a promise whose settling completes the future (a rejection with the error's message).
   */
  public CompletableFuture<Object> call(String module, String method, Object... args) throws ReflectiveOperationException {
    CompletableFuture<Object> result = new CompletableFuture<>();
    for (Method candidate : modules.get(module).getClass().getDeclaredMethods()) {
      if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
        List<Object> arguments = new ArrayList<>(Arrays.asList(args));
        Class<?>[] types = candidate.getParameterTypes();
        if (types.length > 0 && types[types.length - 1] == Promise.class) {
          arguments.add(new PromiseImpl(
              values -> result.complete(values[0]),
              values -> result.completeExceptionally(new RuntimeException(((ReadableMap) values[0]).getString("message")))));
        } else {
          result.complete(null);
        }
        candidate.setAccessible(true);
        candidate.invoke(modules.get(module), arguments.toArray());
        return result;
      }
    }
    throw new NoSuchMethodException(module + "." + method);
  }

  /** Waits up to 10 s for a promise, while the main thread goes on running its looper as on Android. */
  public static Object await(CompletableFuture<Object> promise) throws Exception {
    for (long end = System.currentTimeMillis() + 10_000; !promise.isDone() && System.currentTimeMillis() < end; Thread.sleep(10)) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    return promise.get(0, TimeUnit.MILLISECONDS);
  }

  /** The JS side's bridge: the native modules, and the JS modules that record what they are sent. */
  private CatalystInstance bridge() {
    MessageQueueThread thread = proxy(MessageQueueThread.class, (method, args) -> {
      if (method.getName().equals("runOnQueue")) {
        ((Runnable) args[0]).run();
      }
      return null;
    });
    ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (method, args) -> thread);
    return proxy(CatalystInstance.class, (method, args) -> {
      switch (method.getName()) {
        case "getReactQueueConfiguration":
          return queues;
        case "getNativeModules":
          return Collections.unmodifiableCollection(modules.values());
        case "getJSModule":
          return proxy((Class<?>) args[0], (emit, values) -> events.add(values));
        default:
          return null;
      }
    });
  }

  private interface Handler {
    Object invoke(Method method, Object[] args);
  }

  /** An implementation of the interface whose methods answer through handler, false or 0 for a primitive null. */
  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, Handler handler) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
      Object value = handler.invoke(method, args);
      if (value == null && method.getReturnType() == boolean.class) {
        return method.getName().equals("isOnThread");
      }
      return value;
    });
  }

  /**
   * What Android does for LocalVpnService: creates it and hands its binder to whoever binds it,
   * runs each intent started for it, and lists it among the running services while it is started.
   * Call once before VModule binds it, then after each call that starts it.
   */
  public void runVpnService() {
    if (service == null) {
      createVpnService();
    }
    shadowOf(Looper.getMainLooper()).idle();
    for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
      // Robolectric lists the intents of bindService here too; VModule's carry no action
      if (intent.getAction() == null) {
        continue;
      }
      service.withIntent(intent).startCommand(0, 1);
      started = !shadowOf(service.get()).isStoppedBySelf();
      if (!started) {
        service.destroy();
        createVpnService();
      }
    }
    List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    if (started) {
      ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
      info.service = new ComponentName(application, LocalVpnService.class);
      running.add(info);
    }
    shadowOf(application.getSystemService(ActivityManager.class)).setServices(running);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void createVpnService() {
    service = Robolectric.buildService(LocalVpnService.class).create();
    Intent bind = new Intent(application, LocalVpnService.class);
    shadowOf(application).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
  }
}
