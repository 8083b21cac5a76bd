/*
 * Stand-in for the Solraren engine's start notice: it counts the SDK starts it is told of.
 */
package com.solraren.android.internal.features.initialize

object SolrarenConsumerExecutor {
    var sdkStarts = 0

    fun notifySdkStart() {
        sdkStarts++
    }
}
