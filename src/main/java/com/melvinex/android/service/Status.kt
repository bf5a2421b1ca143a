package com.melvinex.android.service

/**
 * State of LocalVpnService, sent as its ordinal in the "status_change" broadcast and by
 * IVpnService.getStatus.
 */
enum class Status {
    Invalid, Stopped, Starting, Running, Stopping;

    fun toInt(): Int = ordinal

    companion object {
        /** A value out of range gives Invalid. */
        fun fromInt(value: Int): Status = entries.getOrElse(value) { Invalid }
    }
}
