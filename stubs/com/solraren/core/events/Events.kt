/*
 * Stand-in for the core SDK's event source: it keeps each event tracked, where the real one would
 * commit and upload it.
 */
package com.solraren.core.events

import com.solraren.core.util.SDKLibraryInfo
import java.util.Date

enum class EventType { CLICK, VALUE_CHANGE, SUBMIT }

data class UncommittedEvent(
    val type: EventType?,
    val name: String?,
    val hierarchy: String?,
    val targetText: String?,
    val properties: Map<String, String>,
    val library: SDKLibraryInfo,
    val time: Date,
    val screenViewBehavior: ScreenViewBehavior?,
) {
    sealed class ScreenViewBehavior {
        object Resolve : ScreenViewBehavior()
    }
}

class EventSource {
    val events = mutableListOf<UncommittedEvent>()

    fun trackCustomEvent(
        name: String,
        properties: Map<String, String>,
        screenViewBehavior: UncommittedEvent.ScreenViewBehavior,
        library: SDKLibraryInfo,
        time: Date,
    ) {
        events += UncommittedEvent(null, name, null, null, properties, library, time, screenViewBehavior)
    }
}

fun EventSource.trackWebviewEvent(
    type: EventType,
    hierarchy: String,
    targetText: String?,
    properties: Map<String, String>,
    library: SDKLibraryInfo,
) {
    events += UncommittedEvent(type, null, hierarchy, targetText, properties, library, Date(), null)
}
