/*
 * Stand-in for the core SDK shared by both engines; the real one is not here. It keeps the state
 * manager, the event source, the CSQ version and the app's HTTP handler in memory. Initialization
 * completes on the main looper, as a real start completes later than the call that asks for it.
 */
package com.solraren.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.solraren.core.events.EventSource
import com.solraren.core.network.HttpRequestHandler
import com.solraren.core.statemanager.SdkStateManager

class CoreSdk private constructor() {
    val stateManager = SdkStateManager()
    val eventSource = EventSource()

    companion object {
        var instance: CoreSdk? = null
            private set
        val core: CoreSdk
            get() = checkNotNull(instance) { "CoreSdk is not initialized" }
        var csqSdkVersion: String? = null
            private set
        var requestHandler: HttpRequestHandler? = null
            private set
        private val initializedListeners = mutableListOf<(CoreSdk) -> Unit>()

        fun setCsqSdkVersion(version: String) {
            csqSdkVersion = version
        }

        fun setHttpRequestHandler(handler: HttpRequestHandler) {
            requestHandler = handler
        }

        fun initialize(context: Context, callback: (CoreSdk) -> Unit) {
            Handler(Looper.getMainLooper()).post {
                val sdk = instance ?: CoreSdk().also { created ->
                    instance = created
                    initializedListeners.forEach { it(created) }
                }
                callback(sdk)
            }
        }

        fun addSdkInitializedListener(listener: (CoreSdk) -> Unit) {
            instance?.let(listener) ?: initializedListeners.add(listener)
        }
    }
}
