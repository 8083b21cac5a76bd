/*
 * Stand-in for the Solraren engine's telemetry: it keeps each value collected under its key.
 */
package com.solraren.android.internal.core.telemetry

object Telemetry {
    val collected = mutableMapOf<String, Any>()

    fun collect(key: String, value: Any) {
        collected[key] = value
    }
}
