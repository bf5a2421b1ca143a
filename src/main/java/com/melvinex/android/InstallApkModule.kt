/*
 * Lets JavaScript install an APK stored in the app's external files directory, and obtain the
 * install-unknown-apps permission before doing so. requestInstallPermission parks its promise in
 * installPromise and opens the system settings screen. The activity-result listener registered in
 * init later settles that promise by checking the permission again. Only one pending request is
 * held at a time, and a later call replaces it. installApk passes the file to the system package
 * installer through a FileProvider URI. It resolves as soon as the installer is launched, not when
 * installation finishes.
 */
package com.melvinex.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File

class InstallApkModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "InstallApk"
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the return from the unknown-app-sources
         * settings screen.
         */
        private const val REQUEST_CODE = 1234
        private const val REQUEST_CODE_READ_EXTERNAL_STORAGE = 123
    }

    private var installPromise: Promise? = null
    private val activityEventListener: ActivityEventListener =
        object : BaseActivityEventListener() {
            override fun onActivityResult(
                activity: Activity,
                requestCode: Int,
                resultCode: Int,
                data: Intent?
            ) {
                super.onActivityResult(activity, requestCode, resultCode, data)
                if (requestCode == REQUEST_CODE) {
                    if (installPromise != null)
                    {
                        // Settings answers RESULT_CANCELED on back even after a grant, so the
                        // grant itself is read.
                        if (activity.packageManager.canRequestPackageInstalls()) {
                            installPromise!!.resolve(true)
                        } else {
                            installPromise!!.reject("Permission denied")
                        }
                        // Cleared so the promise is settled only once and later results with the
                        // same code are ignored.
                        installPromise = null
                    }
                }
            }
        }

    init {
        reactContext.addActivityEventListener(activityEventListener)
    }

    @ReactMethod
    fun installApk(apkPath: String, promise: Promise) {
        val activity = currentActivity
        if (activity == null) {
            promise.reject("Activity doesn't exist")
            return
        }
        // apkPath is relative to the app-specific external files root, so "update.apk" resolves to
        // that directory plus update.apk.
        val apkFile = File(activity.getExternalFilesDir(""), apkPath)
        if (!apkFile.exists()) {
            promise.reject("File doesn't exist")
            return
        }
        val apkUri =
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        // Gives the installer temporary read access to the content URI; NEW_TASK starts it in its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        promise.resolve(true)
    }

    @ReactMethod
    fun requestInstallPermission(promise: Promise) {
        val activity = currentActivity
        if (activity == null) {
            promise.reject("Activity doesn't exist")
            return
        }
        // Below Android 11 the code resolves true without checking or prompting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Check if the permission to install unknown apps is granted
            if (!activity.packageManager.canRequestPackageInstalls()) {
                installPromise = promise
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + activity.packageName)
                )
                activity.startActivityForResult(intent, REQUEST_CODE)
            } else {
                promise.resolve(true)
            }
        } else {
            promise.resolve(true)
        }
    }
}
