/*
 * Stand-in for the Heap engine's internal controls: start, pause and resume change the state that
 * Heap.track reads, and text masking is kept.
 */
package io.heap.core.api

import android.content.Context
import io.heap.core.Heap

object HeapInternal {
    var startRequested = false
    var textsMasked = false

    fun notifyStartRequested(context: Context) {
        startRequested = true
    }

    fun start(context: Context) {
        Heap.started = true
        Heap.recording = true
    }

    fun pause() {
        Heap.paused = true
    }

    fun resume() {
        Heap.paused = false
    }

    fun maskTexts(masked: Boolean) {
        textsMasked = masked
    }
}
