package com.melvinex.android.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.Process
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.melvinex.android.IVpnService
import com.melvinex.android.LoggerWithThread
import com.melvinex.android.R
import vc.IRegister
import vc.Settings
import vc.Vc
import java.net.InetSocketAddress
import java.net.NetworkInterface

/**
 * The VPN service that VModule starts, binds and stops. The Go core behind vc.Vc runs the tunnel
 * on the tun that this service builds from the core's Settings.
 */
class LocalVpnService : VpnService() {
    private val log = LoggerWithThread("LocalVpnService")
    private var status = Status.Stopped
    private var startAt = 0L
    private var serviceStay = false
    private var tun: ParcelFileDescriptor? = null

    private val binder = object : IVpnService.Stub() {
        override fun getStatus(): Int = this@LocalVpnService.status.toInt()

        override fun getStartAt(): Long = this@LocalVpnService.startAt

        // "" when the core took the configuration, otherwise its error text.
        override fun reload(data: String): String = Vc.reload(data)

        override fun setServiceStay(stay: Boolean) {
            serviceStay = stay
        }
    }

    /**
     * The core's callbacks into Android. VpnService.protect answers a Boolean where IRegister's
     * answers nothing, so the service hands this object to the core instead of itself.
     */
    private val register = object : IRegister {
        override fun buildVersion(): Int = Build.VERSION.SDK_INT

        override fun findPKG(uid: Int): String = packageManager.getPackagesForUid(uid)?.firstOrNull().orEmpty()

        // The owner of a connection can be asked from Android 10 on.
        override fun findUID(protocol: Int, saddr: String, sport: Int, daddr: String, dport: Int): Int =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) Process.INVALID_UID
            else getSystemService(ConnectivityManager::class.java)!!
                .getConnectionOwnerUid(protocol, InetSocketAddress(saddr, sport), InetSocketAddress(daddr, dport))

        /**
         * One line an interface: name, index, MTU, flags (the bits of Go's net.Flags: 1 up,
         * 4 loopback, 8 point-to-point, 16 multicast) and its addresses as address/prefix.
         */
        override fun interfaceGetter(): String =
            NetworkInterface.getNetworkInterfaces().toList().joinToString("\n") {
                val flags = (if (it.isUp) 1 else 0) or (if (it.isLoopback) 4 else 0) or
                    (if (it.isPointToPoint) 8 else 0) or (if (it.supportsMulticast()) 16 else 0)
                val addresses = it.interfaceAddresses.joinToString(",") { address ->
                    address.address.hostAddress.substringBefore('%') + "/" + address.networkPrefixLength
                }
                "${it.name} ${it.index} ${it.mtu} $flags $addresses"
            }

        override fun protect(fd: Int) {
            this@LocalVpnService.protect(fd)
        }
    }

    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "START_VPN_SERVICE" -> start(
                intent.getStringExtra("config").orEmpty(), intent.getStringExtra("homeDir"),
                intent.getStringExtra("logLevel"), intent.getStringExtra("logFile"),
                intent.getBooleanExtra("serviceStay", false)
            )
            "STOP_VPN_SERVICE" -> stop()
            // Started again by the system: a null intent after a sticky restart, or the action
            // android.net.VpnService for always-on. VModule stored the last start's values.
            else -> getSharedPreferences("xml", MODE_PRIVATE).run {
                start(
                    getString("c", null).orEmpty(), getString("h", null), getString("l", null),
                    getString("f", null), getBoolean("s", false)
                )
            }
        }
        return if (serviceStay) START_STICKY else START_NOT_STICKY
    }

    override fun onRevoke() {
        stop()
    }

    private fun start(config: String, homeDir: String?, logLevel: String?, logFile: String?, stay: Boolean) {
        serviceStay = stay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        startForeground(
            1, NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build()
        )
        setStatus(Status.Starting)
        log.v("starting: home $homeDir, log $logLevel to $logFile")
        Vc.register(register)
        val tun = Vc.prepare(config)?.let { builder(it).establish() }
        if (tun == null) {
            log.e("no tun for this configuration")
            stopped()
            return
        }
        this.tun = tun
        Vc.start(tun.fd.toLong())
        startAt = System.currentTimeMillis() / 1000
        setStatus(Status.Running)
    }

    private fun builder(settings: Settings): Builder {
        val builder = Builder().setMtu(settings.mtu)
        for (address in list(settings.t4) + list(settings.t6)) {
            builder.addAddress(address.substringBefore('/'), address.substringAfter('/').toInt())
        }
        for (route in list(settings.r4) + list(settings.r6)) {
            builder.addRoute(route.substringBefore('/'), route.substringAfter('/').toInt())
        }
        list(settings.dns).forEach { builder.addDnsServer(it) }
        list(settings.allowPackage).forEach { builder.addAllowedApplication(it) }
        list(settings.disallowPackage).forEach { builder.addDisallowedApplication(it) }
        return builder
    }

    private fun list(text: String?) = text.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    private fun stop() {
        setStatus(Status.Stopping)
        Vc.stop()
        tun?.close()
        tun = null
        startAt = 0
        stopped()
    }

    private fun stopped() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        setStatus(Status.Stopped)
        stopSelf()
    }

    /** Sent to this app alone: MainActivity registers its receiver as not exported. */
    private fun setStatus(status: Status) {
        this.status = status
        log.v("status $status")
        sendBroadcast(Intent("status_change").setPackage(packageName).putExtra("value", status.toInt()))
    }

    companion object {
        private const val CHANNEL = "vpn"
    }
}
