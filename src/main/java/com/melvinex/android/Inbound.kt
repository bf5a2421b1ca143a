/*
 * Holds three strings, id, nodeID and inbound, as an immutable record with value equality.
 */
package com.melvinex.android

data class Inbound(
    val id: String, val nodeID: String, val inbound: String
)
