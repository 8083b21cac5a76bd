/*
 * Stand-in for the Heap engine's push notification autocapture: it keeps whether it is registered
 * and whether titles and bodies are captured.
 */
package io.heap.autocapture.notification

object NotificationAutocaptureSDK {
    var registered = false
    var titleAutocapture = false
    var bodyAutocapture = false

    fun register(enableTitleAutocapture: Boolean, enableBodyAutocapture: Boolean) {
        registered = true
        titleAutocapture = enableTitleAutocapture
        bodyAutocapture = enableBodyAutocapture
    }
}
