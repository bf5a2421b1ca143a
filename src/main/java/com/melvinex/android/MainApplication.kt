/*
 * Configures the React Native host to load its JavaScript bundle from the app's files directory
 * instead of assets. On startup it copies the shipped index.android.bundle there when needed. The
 * copy is skipped only when a file already exists, is newer than the build timestamp read from
 * assets/build.txt, and the stored version code equals a nonzero installed one. Otherwise the
 * asset replaces the file and the current version code is saved in shared preferences. onCreate
 * runs this copy synchronously, before any activity starts.
 */
package com.melvinex.android

import android.annotation.SuppressLint
import android.app.Application
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            // Adds TunnelAppPackage to the autolinked package list.
            override fun getPackages(): List<ReactPackage>  = PackageList(this).packages.apply {
                add(TunnelAppPackage())
            }

            override fun getJSMainModuleName(): String = "index"
            override fun getJSBundleFile(): String {
                // Whatever file is at this path is the bundle that gets loaded, normally the copy
                // made in onCreate.
                return applicationContext.filesDir.toString() + "/index.android.bundle"
            }

            // With developer support off, the bundle file is used rather than a development
            // server.
            override fun getUseDeveloperSupport(): Boolean = false

            override val isNewArchEnabled: Boolean = false

            override val isHermesEnabled: Boolean = true
        }

    override val reactHost: ReactHost
        get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()
        SoLoader.init(this, false)
        copyBundleFromAssetsToFilesDir()
    }
    @SuppressLint("ResourceType")
    private fun copyBundleFromAssetsToFilesDir() {
        // Copy bundle from assets to application files directory
        val bundleFile = File(applicationContext.filesDir, "index.android.bundle")
        val currentVersionCode = getCurrentVersionCode()
        if (bundleFile.exists()) {
            try {
                var buildDate :Long = 0
                val buildDateStr = assets.open("build.txt").bufferedReader().use {
                    it.readText()
                }
                // Non-numeric content leaves buildDate at 0, so any existing file counts as newer
                // than the build.
                if (buildDateStr.toLongOrNull() != null) {
                    buildDate = buildDateStr.toLongOrNull()!!
                }
                val lastVersionCode = getLastVersionCode()
                // Keep the existing bundle only if it is newer than the build and the app version is unchanged
                if (buildDate < bundleFile.lastModified() / 1000 && currentVersionCode != 0
                    && currentVersionCode == lastVersionCode) {
                    return
                }
                // An exception in these checks, such as a missing build.txt, skips the delete but
                // still falls through to the copy below, which overwrites the file.
                bundleFile.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val inputStream: InputStream = try {
            assets.open("index.android.bundle")
        } catch (e: IOException) {
            e.printStackTrace()
            // If the asset cannot be opened, nothing is copied and the version code is not saved.
            return
        }
        try {
            inputStream.use { bundleStream ->
                FileOutputStream(bundleFile).use { outputStream ->
                    copyStream(bundleStream, outputStream)
                }
                // Saved only after the copy finishes without an IOException, so after a failed
                // copy the stored code still differs from an updated version and the next launch
                // copies again.
                saveCurrentVersionCode(currentVersionCode)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        val buffer = ByteArray(1024)
        var length: Int
        // read returns -1 at end of stream; each pass writes only the bytes actually read, up to
        // 1024.
        while ((inputStream.read(buffer).also { length = it }) != -1) {
            outputStream.write(buffer, 0, length)
        }
    }
    companion object {
        private const val PREFS_NAME = "version"
        private const val LAST_VERSION_KEY = "last_version_code"
    }

    private fun getCurrentVersionCode(): Int {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // Uses the int versionCode; 0 is returned if the package lookup fails, which the copy
            // logic treats as unknown.
            packageInfo.versionCode
        } catch (_: PackageManager.NameNotFoundException) {
            0
        }
    }

    private fun getLastVersionCode(): Int {
        val prefs: SharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // Returns 0 when nothing has been saved yet, as on first launch.
        return prefs.getInt(LAST_VERSION_KEY, 0)
    }

    private fun saveCurrentVersionCode(version: Int) {
        val prefs: SharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putInt(LAST_VERSION_KEY, version)
        // apply writes to disk asynchronously and reports no result.
        editor.apply()
    }
}
