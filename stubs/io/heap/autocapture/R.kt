/*
 * Stand-in for the Heap autocapture module's resource ids; the id lies in the app range, which
 * View.setTag requires.
 */
package io.heap.autocapture

object R {
    object id {
        const val heapRedactText = 0x7f0b0001
    }
}
