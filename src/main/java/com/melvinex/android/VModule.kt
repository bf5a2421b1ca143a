/*
 * Bridges a React Native app to a VPN service that runs as LocalVpnService. connect copies the JS
 * options into fields and asks for VPN consent; startService then saves them to shared
 * preferences, starts the foreground service with them as extras and binds to it. Once bound,
 * vpnService is the binder proxy that getStatus, getTime and reload call, and `bound` tracks that
 * link: the connection sets it, and remote failures clear it and rebind. Blocking work such as
 * activity polling, socket probes and package scans runs on its own Thread or on the IO coroutine
 * scope. Helpers also cover installed-app lists with cached icons, TCP latency probes, the
 * notification permission and a root check.
 */
package com.melvinex.android

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvinex.android.service.LocalVpnService
import com.melvinex.android.service.Status
import com.scottyab.rootbeer.RootBeer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.selects.select
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Registers itself as an activity event listener in init so that the VPN consent result reaches
 * onActivityResult.
 */
class VModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), ActivityEventListener {
    private val log = Logger("VModule")
    /**
     * True from onServiceConnected until a disconnect, unbind or failed remote call; bindService
     * and unbindService use it to skip redundant work.
     */
    private var bound = false
    private var listenerCount = 0
    /**
     * Connection options, set only by connect and read by startService when it builds the start
     * intent and the saved preferences.
     */
    private var config = ""
    private var homeDir = ""
    private var logFile = ""
    private var logLevel = "silent"
    private var serviceStay = false
    /**
     * Holds the promise from the latest connect, which is settled later in onActivityResult when
     * the consent dialog was shown.
     */
    var permissionCallback: Promise? = null
    /**
     * Null until the first bind completes and again after unbindService; onServiceDisconnected
     * leaves the old proxy here, so calls on it fail and go through the rebind path in
     * getVpnServiceValue.
     */
    internal var vpnService: IVpnService? = null

    private val vpnServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Turns the raw binder into the typed interface whose calls cross into the service
            // process.
            vpnService = IVpnService.Stub.asInterface(service)
            bound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            bound = false
        }
    }

    override fun getName(): String {
        return "VModule"
    }

    init {
        reactContext.addActivityEventListener(this)
    }


    data class AppInfo(
        val appName: String,
        val packageName: String,
        val icon: String,
        val flag: Int
    )

    /**
     * Tries block up to three times and returns the first result. Each failure clears bound,
     * rebinds and sleeps 500 ms before the next try. For example, if vpnService is still null,
     * `!!` throws three times, about 1.5 s passes in sleep, and default is returned. Because it
     * sleeps, callers run it on their own Thread.
     */
    private fun getVpnServiceValue(block: () -> Int, default: Int) = (1..3).firstNotNullOfOrNull {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
            bound = false
            bindService()
            Thread.sleep(500)
            null
        }
    } ?: default

    /**
     * Called by the JS event emitter when a listener subscribes; only the count changes.
     */
    @ReactMethod
    fun addListener(eventName: String) {
        listenerCount++
    }

    /**
     * BIND_AUTO_CREATE also creates the service if it is not running. bound becomes true only
     * later, in onServiceConnected, so calls made before that each issue a new bind. If no
     * activity appears within the wait, nothing is bound.
     */
    private fun bindService() {
        if (bound) {
            return
        }
        waitForActivity()
        currentActivity?.let {
            val intent = Intent(it, LocalVpnService::class.java)
            it.bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Below Android 13 there is no runtime notification permission, so the answer is true.
     */
    @ReactMethod
    fun checkNotificationPermission(promise: Promise) {
        Thread {
            promise.resolve(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ContextCompat.checkSelfPermission(reactApplicationContext, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                else
                    true
            )
        }.start()
    }

    @ReactMethod
    fun checkRootByRootBeer(promise: Promise) {
        promise.resolve(RootBeer(reactApplicationContext).isRooted)
    }

    /**
     * The options are read only after an activity is found, and a null value makes `!!` throw.
     * VpnService.prepare returns null when consent was already given, so the service starts at
     * once; otherwise the system dialog opens with request code 1.
     */
    @ReactMethod
    fun connect(options: ReadableMap, promise: Promise) {
        // Kept here so onActivityResult can settle it after the consent dialog. If no activity
        // appears, nothing below runs and the promise is rejected.
        permissionCallback = promise
        waitForActivity()
        currentActivity?.let {
            val intent = VpnService.prepare(it)
            config = options.getString("config")!!
            homeDir = options.getString("homeDir")!!
            logLevel = options.getString("logLevel")!!
            logFile = options.getString("logFile")!!
            serviceStay = options.getBoolean("serviceStay")
            if (intent != null) {
                it.startActivityForResult(intent, 1)
            } else {
                try {
                    startService()
                    promise.resolve(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    promise.reject(e.message)
                }
            }
        } ?: promise.reject("Activity doesn't exist")
    }

    /**
     * Asks the service to stop through an action on a start intent, then drops this module's
     * binding.
     */
    @ReactMethod
    fun disconnect() {
        waitForActivity()
        currentActivity?.let {
            val intent = Intent(it, LocalVpnService::class.java)
            intent.action = "STOP_VPN_SERVICE"
            it.startService(intent)
            unbindService()
        }
    }

    /**
     * Runs on the IO scope, so listing and decoding icons stay off the JS thread. The app's own
     * package is left out. flag is the raw ApplicationInfo.flags bit set written as decimal text.
     * Any exception resolves the promise with the apps gathered so far.
     */
    @ReactMethod
    fun getInstalledApps(promise: Promise) {
        coroutineScope.launch {
            val apps = WritableNativeArray()

            try {
                val packageManager = reactApplicationContext.packageManager
                val installedApps = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)

                for (packageInfo in installedApps) {
                    if (packageInfo.packageName == reactApplicationContext.packageName) {
                        continue
                    }

                    val appInfo = WritableNativeMap()
                    appInfo.putString("appName", packageInfo.applicationInfo.loadLabel(packageManager).toString())
                    appInfo.putString("packageName", packageInfo.packageName)
                    appInfo.putString("icon", saveIconToFileSync(packageInfo.packageName, packageInfo.applicationInfo.loadIcon(packageManager)))
                    appInfo.putString("flag", packageInfo.applicationInfo.flags.toString())
                    apps.pushMap(appInfo)
                }

                withContext(Dispatchers.Main) {
                    promise.resolve(apps)
                }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) {
                    promise.resolve(apps)
                }
            }
        }
    }

    /**
     * Falls back to the ordinal of Status.Invalid when the service cannot be reached after three
     * tries.
     */
    @ReactMethod
    fun getStatus(promise: Promise) {
        Thread {
            promise.resolve(getVpnServiceValue({ vpnService!!.status }, Status.Invalid.ordinal))
        }.start()
    }

    /**
     * Falls back to 0 when the service cannot be reached after three tries.
     */
    @ReactMethod
    fun getTime(promise: Promise) {
        Thread {
            promise.resolve(getVpnServiceValue({ vpnService!!.startAt.toInt() }, 0))
        }.start()
    }

    @ReactMethod
    fun goToAlwaysOn() {
        try {
            val intent = Intent(Settings.ACTION_VPN_SETTINGS)
            // The activity is started from the application context, which has no task, so NEW_TASK
            // is required.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            reactApplicationContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * From Android 8 getRunningServices lists only the caller's own services, which is enough to
     * find LocalVpnService. Finding it also rebinds, so a later getStatus can reach it.
     */
    @ReactMethod
    fun isRunning(promise: Promise) {
        Thread {
            val activityManager = reactApplicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var serviceState = false
            @Suppress("DEPRECATION")
            for (service in activityManager.getRunningServices(Int.MAX_VALUE)) {
                if (LocalVpnService::class.java.name == service.service.className) {
                    bindService()
                    serviceState = true
                    break
                }
            }

            promise.resolve(serviceState)
        }.start()
    }

    /**
     * Sends a "statusChanged" event to JS with the status as an int under "status".
     */
    fun notifyCallback(reactContext: ReactContext, state: Status) {
        val params = Arguments.createMap()
        params.putInt("status", state.toInt())
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("statusChanged", params)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 matches the consent dialog opened by connect; RESULT_OK means the user allowed
        // the VPN.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    startService()
                } catch (_: Exception) {
                    // A service that fails to start reports false to the waiting connect call.
                    permissionCallback?.resolve(false)
                }
                permissionCallback?.resolve(true)
            } else
                permissionCallback?.resolve(false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
    }

    // Connects to "host:port" with a 2s timeout; on failure waits 2s and returns null
    internal suspend fun ping(ipPort: String): Long? {
        // The socket is closed in finally on every path, including the early return on success.
        val socket = Socket()
        try {
            val parts = ipPort.split(":")
            val host = parts[0]
            val port = parts[1]
            val startTime = System.currentTimeMillis()
            socket.connect(InetSocketAddress(host, port.toInt()), 2000)
            return System.currentTimeMillis() - startTime
        } catch (e: Exception) {
            // Failures return only after this pause. A probe that is refused in 5 ms therefore
            // ends after about 2005 ms and loses the race in select to a probe that connects in 40
            // ms.
            delay(2000L)
        } finally {
            socket.close()
        }
        return null
    }

    /**
     * Probes a fixed pair of endpoints, and the inbound argument is not read. coroutineScope waits
     * for every async child, so this returns only after the slowest probe ends, even though select
     * has already taken the first result.
     */
    private suspend fun pingNode(inbound: Inbound): Long {
        return kotlinx.coroutines.coroutineScope {
            val endpoints = "192.168.50.2:9999,192.168.50.1:80".split(",")

            val pingJobs = endpoints.map { endpoint ->
                async {
                    try {
                        ping(endpoint)
                    } catch (e: Exception) {
                        9999L
                    }
                }
            }

            // Take whichever endpoint answers first
            val fastestTime = select<Long?> {
                // onAwait takes the first deferred to complete, even when its value is null from a
                // failed probe; null then becomes 9999 and is reported as -1.
                pingJobs.forEach { job -> job.onAwait { it } }
            } ?: 9999L

            if (fastestTime == 9999L) -1L else fastestTime
        }
    }

    /**
     * The JSON is parsed on a short-lived Thread, and the probing continues in a fresh IO
     * CoroutineScope that nothing here cancels. A parse error rejects, an empty list resolves
     * "[]", and only the first inbound is probed, using its comma-separated "host:port" list.
     */
    @ReactMethod
    fun pingAll(data: String, promise: Promise) {
        Thread {
            val gson = Gson()
            val listType = object : TypeToken<List<Inbound>>() {}.type
            val inbounds: List<Inbound> = try {
                gson.fromJson(data, listType)
            } catch (e: Exception) {
                promise.reject(e.message)
                return@Thread
            }
            if (inbounds.isEmpty()) {
                promise.resolve("[]")
                return@Thread
            }

            // Run everything in a coroutine
            CoroutineScope(Dispatchers.IO).launch {
                val inbound = inbounds[0] // Only process the first element
                try {
                    // Get a list of endpoints from the inbound.inbound field
                    val endpoints = inbound.inbound.split(",")

                    // Launch a coroutine for each endpoint ping
                    val pingJobs = endpoints.map { endpoint ->
                        async {
                            try {
                                ping(endpoint)
                            } catch (e: Exception) {
                                9999L
                            }
                        }
                    }

                    // Use 'select' to wait for the first ping to complete
                    val fastestTime = select<Long?> {
                        pingJobs.forEach { job -> job.onAwait { it } }
                    } ?: 9999L

                    // Format the result in the required format
                    val pingResult = if (fastestTime == 9999L) -1L else fastestTime

                    // Resolve result after pinging the first element
                    promise.resolve(gson.toJson(listOf(inbound.nodeID + ":" + inbound.id to pingResult)))

                } catch (e: Exception) {
                    e.printStackTrace()
                    // If error occurs, resolve with an error result
                    promise.resolve("[{\"first\":\"${inbound.nodeID}:${inbound.id}\",\"second\":-1}]")
                }
            }
        }.start()
    }


    /**
     * This is the JS-facing ping; the suspend ping above is a separate overload. The name is
     * resolved first, so the measured time covers only the TCP connect with its 1200 ms timeout,
     * and any failure resolves -1.
     */
    @ReactMethod
    fun ping(host: String, port: Int, promise: Promise) {
        Thread {
            val socket = Socket()
            try {
                val ipAddress = InetAddress.getByName(host).hostAddress
                val startTime = System.currentTimeMillis()
                socket.connect(InetSocketAddress(ipAddress, port), 1200)
                val endTime = System.currentTimeMillis()
                val duration = (endTime - startTime).toInt()
                promise.resolve(duration)
            } catch (e: Exception) {
                promise.resolve(-1)
            } finally {
                socket.close()
            }
        }.start()
    }

    @ReactMethod
    fun prepare(options: ReadableMap, promise: Promise) {
            // Ignores the options and always resolves true.
            promise.resolve(true)
    }

    /**
     * Makes blocking binder calls on the calling bridge thread. serviceStay is applied before the
     * reload.
     */
    @ReactMethod
    fun reload(options: ReadableMap, promise: Promise) {
        val config = options.getString("config")!!
        val serviceStay = options.getBoolean("serviceStay")
        try {
            vpnService?.setServiceStay(serviceStay)

            val errorReload = vpnService?.reload(config)
            // The reload result is treated as an error message: text that prints as empty
            // resolves, and any other text rejects with it. If vpnService is null, the ?. call
            // yields null, which prints as "null" and so rejects.
            if (errorReload.toString() == "")
                promise.resolve(errorReload)
            else
                promise.reject(errorReload.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject(e.message)
        }
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        listenerCount -= count
    }

    /**
     * Resolves before the user answers; true only means a request or the settings screen was
     * launched with an activity present. Permission results go to onRequestPermissionsResult, not
     * onActivityResult, so sharing request code 1 with the VPN dialog does not reach that handler.
     */
    @ReactMethod
    fun requestNotificationPermission(promise: Promise) {
        Thread {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                reactApplicationContext.currentActivity?.let {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(it, android.Manifest.permission.POST_NOTIFICATIONS)) {
                        ActivityCompat.requestPermissions(it, arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 1)
                    } else {
                        if (isFirstTimeRequestingPermission(it, android.Manifest.permission.POST_NOTIFICATIONS))
                            ActivityCompat.requestPermissions(it, arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 1)
                        else
                            openNotificationSetting(it)
                    }
                    promise.resolve(true)
                } ?: promise.resolve(false)
            } else
                promise.resolve(true)
        }.start()
    }

    /**
     * Reading the flag also sets it, so this returns true at most once per permission until the
     * app data is cleared; for example, the key becomes
     * "has_requested_android.permission.POST_NOTIFICATIONS".
     */
    private fun isFirstTimeRequestingPermission(activity: Activity, permission: String): Boolean {
        val sharedPreferences = activity.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE)
        val firstTimeKey = "has_requested_$permission"

        return if (!sharedPreferences.getBoolean(firstTimeKey, false)) {
            // Mark that we have requested this permission
            val editor = sharedPreferences.edit()
            editor.putBoolean(firstTimeKey, true)
            editor.apply()
            true
        } else {
            false
        }
    }

    private fun openNotificationSetting(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        // From Android 8 the package travels in EXTRA_APP_PACKAGE; older settings screens read the
        // "app_package" and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            intent.putExtra("app_package", activity.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        reactApplicationContext.startActivity(intent)
    }

    /**
     * Lists only non-system apps, each with its label under "n" and its package under "p", and
     * without icons. Errors are swallowed and the partial list resolves straight from the IO
     * thread.
     */
    @ReactMethod
    fun setProxyApp(promise: Promise) {
        coroutineScope.launch {
            val apps = WritableNativeArray()

            try {
                val packageManager = reactApplicationContext.packageManager
                val installedApps = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)

                for (packageInfo in installedApps) {
                    // FLAG_SYSTEM is bit 0, so the masked value equals 1 exactly when the bit is
                    // set.
                    if ((packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 1) {
                        continue
                    }

                    if (packageInfo.packageName == reactApplicationContext.packageName) {
                        continue
                    }

                    val appInfo = WritableNativeMap()
                    appInfo.putString("n", packageInfo.applicationInfo.loadLabel(packageManager).toString())
                    appInfo.putString("p", packageInfo.packageName)
                    apps.pushMap(appInfo)
                }
            } catch (_: Exception) {
            }
            promise.resolve(apps)
        }
    }

    private fun unbindService() {
        if (!bound) {
            return
        }
        // Cleared before unbinding so that later calls go through the null fallback rather than
        // the old proxy. If unbindService throws, bound stays true.
        vpnService = null
        try {
            currentActivity?.unbindService(vpnServiceConnection)
            bound = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The options go into both the intent extras and the preferences before the start.
     * startForegroundService obliges the service to promote itself to the foreground soon after it
     * starts, and binding follows the start.
     */
    private fun startService() {
        waitForActivity()
        currentActivity?.let {
            val intent = Intent(it, LocalVpnService::class.java)
            intent.action = "START_VPN_SERVICE"
            intent.putExtra("config", config)
            intent.putExtra("homeDir", homeDir)
            intent.putExtra("logLevel", logLevel)
            intent.putExtra("logFile", logFile)
            intent.putExtra("serviceStay", serviceStay)
            storeConfig(config, homeDir, logLevel, logFile, serviceStay)
            ContextCompat.startForegroundService(reactApplicationContext, intent)
            bindService()
        }
    }

    /**
     * Writes the preference file "xml" with keys c, h, l, f and s for config, homeDir, logLevel,
     * logFile and serviceStay; apply writes to disk asynchronously.
     */
    private fun storeConfig(config: String, homeDir: String, logLevel: String, logFile: String, serviceStay: Boolean) {
        val sharedPreferences = reactApplicationContext.getSharedPreferences("xml", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("c", config)
        editor.putString("h", homeDir)
        editor.putString("l", logLevel)
        editor.putString("f", logFile)
        editor.putBoolean("s", serviceStay)
        editor.apply()
    }

    /**
     * Although declared below init, this is set during construction, before any bridge method can
     * run. SupervisorJob stops one failed launch from cancelling the others.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private suspend fun saveIconToFile(packageName: String, drawable: Drawable): String {
        return withContext(Dispatchers.IO) {
            saveIconToFileSync(packageName, drawable)
        }
    }

    /**
     * Icons are cached in cacheDir by package name, and an existing file is returned without
     * redrawing, so a changed icon stays stale until the cache is cleared. New icons are scaled to
     * 128x128 PNG, a lossless format that ignores the quality value of 80. Failure returns "".
     */
    private fun saveIconToFileSync(packageName: String, drawable: Drawable): String {
        return try {
            val context = reactApplicationContext
            val cacheDir = context.cacheDir
            val iconFile = File(cacheDir, "${packageName}_icon.png")

            if (iconFile.exists()) {
                return "file://${iconFile.absolutePath}"
            }

            val bitmap = drawableToBitmap(drawable) ?: return ""
            val smallerBitmap = Bitmap.createScaledBitmap(
                    bitmap, 128, 128, true)
            FileOutputStream(iconFile).use { out ->
                smallerBitmap.compress(Bitmap.CompressFormat.PNG, 80, out)
            }

            "file://${iconFile.absolutePath}"
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Polls five times at 500 ms: i drops from 5 to 0 across five sleeps, so the wait is at most
     * about 2.5 s on the calling thread. It returns even if no activity appeared, so callers must
     * check currentActivity again.
     */
    private fun waitForActivity() {
        if (currentActivity == null) {
            var i = 5
            while (true) {
                if (currentActivity != null) {
                    break
                }
                i--
                Thread.sleep(500)
                if (i <= 0) {
                    break
                }
            }
        }
    }

    @Suppress("deprecation")
    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            if (drawable is BitmapDrawable) {
                bitmap = drawable.bitmap
            } else {
                // Drawables without an intrinsic size, such as ones that report -1, are drawn at
                // 40 px; an exception during drawing leaves bitmap null, and the icon then saves
                // as "".
                val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 40
                val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 40
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

}
