/*
 * Exposes two React Native calls that look up name resolution data. getDns reads the DNS servers
 * of the currently active network from ConnectivityManager and resolves them as one comma-joined
 * string. getIpAddresses resolves a hostname to all of its addresses on a new background thread
 * and returns them as a JS array. Both answer through the Promise passed in from JavaScript.
 */
package com.melvinex.android

import android.content.Context
import android.net.ConnectivityManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import java.net.InetAddress

class DnsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "DnsModule"
    }

    @ReactMethod
    fun getDns(promise: Promise) {
        val connectivityManager = reactApplicationContext.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork != null) {
            val linkProperties = connectivityManager.getLinkProperties(activeNetwork)
            if (linkProperties != null) {
                val dnsServers = linkProperties.getDnsServers()
                val dnsAddresses =
                    dnsServers.joinToString(",") { address: InetAddress -> address.hostAddress ?: "" }
                promise.resolve(dnsAddresses)
                return
            }
        }
        // Reached when there is no active network or the active network has no link properties.
        promise.reject("Error", "unable to get dns servers")
    }

    @ReactMethod
    fun getIpAddresses(hostname: String, promise: Promise) {
        // getAllByName can block on a network lookup, so it runs off the calling thread; any
        // failure, such as an unknown host, rejects with the exception.
        val thread = Thread {
            try {
                val addresses = InetAddress.getAllByName(hostname)
                val result: WritableArray = Arguments.createArray()
                for (address in addresses) {
                    result.pushString(address.getHostAddress())
                }
                promise.resolve(result)
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
        thread.start()
    }
}
