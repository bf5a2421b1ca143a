/*
 * Hosts the React Native UI and forwards status broadcasts into it. A receiver registered in
 * onCreate and removed in onDestroy listens for the "status_change" action. It converts the
 * broadcast's integer extra to a Status and passes it to the notifyCallback of the native module
 * named VModule. Broadcasts that arrive while no React context exists are dropped.
 */
package com.melvinex.android

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.melvinex.android.service.Status

class MainActivity : ReactActivity() {

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "status_change" -> {
                    // A missing extra defaults to 0 before Status.fromInt maps it.
                    val value = intent.getIntExtra("value", 0)
                    val reactContext = reactInstanceManager.currentReactContext
                    if (reactContext == null) {
                        return
                    }
                    val vmodule: VModule =
                        reactContext.nativeModules.find { it.name == "VModule" } as VModule
                    vmodule.notifyCallback(reactContext, Status.fromInt(value))
                }
            }
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun bindReceiver() {
        try {
            val intentFilter = IntentFilter("status_change")
            // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering this
            // action; below it, the app's own signature permission does. Registration errors are
            // swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(
                    broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED
                )
            } else {
                registerReceiver(
                    broadcastReceiver, intentFilter,
                    "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null
                )
            }
        } catch (_: Exception) {
        }
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(
            this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled
        )

    override fun getMainComponentName(): String {
        return "melvinex"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passes null rather than savedInstanceState, so no saved state is restored when the
        // activity is recreated.
        super.onCreate(null)
        this.bindReceiver()
    }

    override fun onDestroy() {
        try {
            // Unregistering throws if the receiver was never registered, for instance after a
            // failed bindReceiver; that exception is ignored.
            unregisterReceiver(broadcastReceiver)
        } catch (_: Exception) {
        }
        super.onDestroy()
    }
}
