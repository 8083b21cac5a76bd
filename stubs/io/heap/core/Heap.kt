/*
 * Stand-in for the Heap product analytics engine; the real one uploads what it records. It keeps
 * the user and event properties and the events tracked while started, not paused and recording;
 * the identity goes to the core's session metadata.
 */
package io.heap.core

import com.solraren.core.CoreSdk
import com.solraren.core.statemanager.model.SdkState
import io.heap.core.api.contract.HeapProperty

object Heap {
    var started = false
    var paused = false
    var recording = true
    val userProperties = mutableMapOf<String, Any>()
    val eventProperties = mutableMapOf<String, Any>()
    val events = mutableListOf<Pair<String, Map<String, Any>>>()

    fun identify(identity: String) = changeIdentity(identity)

    fun resetIdentity() = changeIdentity(null)

    private fun changeIdentity(identity: String?) {
        val stateManager = CoreSdk.instance?.stateManager ?: return
        stateManager.update(SdkState.Change.IDENTITY, stateManager.metadata.copy(identity = identity))
    }

    fun addUserProperties(properties: Map<String, Any>) {
        userProperties += properties
    }

    fun addEventProperties(properties: Map<String, Any>) {
        eventProperties += properties
    }

    fun removeEventProperty(name: String) {
        eventProperties -= name
    }

    fun clearEventProperties() {
        eventProperties.clear()
    }

    fun track(event: String, properties: Map<String, Any>) {
        if (!started || paused || !recording) return
        val all = (eventProperties + properties).mapValues { (_, value) ->
            if (value is HeapProperty) value.toHeapPropertyValue() else value
        }
        events += event to all
    }

    fun stopRecording() {
        recording = false
    }
}
