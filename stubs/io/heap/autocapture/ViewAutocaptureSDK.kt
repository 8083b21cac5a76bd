/*
 * Stand-in for the Heap engine's view autocapture: it keeps whether it is registered and the views
 * whose interactions are ignored, and marks a view's text as redacted in its heapRedactText tag.
 */
package io.heap.autocapture

import android.view.View

object ViewAutocaptureSDK {
    var registered = false
    val ignoredViews = mutableSetOf<View>()

    fun register() {
        registered = true
    }

    fun redactText(view: View) {
        view.setTag(R.id.heapRedactText, true)
    }

    fun ignoreInteractions(view: View) {
        ignoredViews += view
    }
}
