/*
 * Stand-in for the Heap engine's logger: it writes to the Android log.
 */
package io.heap.core.logs

import android.util.Log

object HeapLogger {
    private const val TAG = "Heap"

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
