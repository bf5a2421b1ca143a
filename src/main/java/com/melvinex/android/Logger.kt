/*
 * Writes log lines to logcat at error, warning or verbose level, tagged with a component name.
 * Instances fix the tag when constructed and forward to the companion functions, which can also be
 * called directly with an explicit tag. The class and its instance methods are open, so subclasses
 * can override them.
 */
package com.melvinex.android

import android.util.Log

open class Logger(private val component: String) {

    open fun e(message: String) {
        e(component, message)
    }

    open fun w(message: String) {
        w(component, message)
    }

    open fun v(message: String) {
        v(component, message)
    }

    companion object {
        @Suppress("SameParameterValue")
        private fun logcatLine(level: Int, component: String, message: String) {
            Log.println(level, component, message)
        }

        fun e(component: String, message: String) {
            logcatLine(Log.ERROR, component, message)
        }

        fun w(component: String, message: String) {
            logcatLine(Log.WARN, component, message)
        }

        fun v(component: String, message: String) {
            logcatLine(Log.VERBOSE, component, message)
        }
    }
}
