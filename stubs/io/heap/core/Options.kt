/*
 * Stand-in for the Heap engine's options, as AnalyticsOptions.toHeapOptions passes them.
 */
package io.heap.core

import java.net.URI

data class Options(
    val baseUri: URI,
    val uploadInterval: Double,
    val captureAdId: Boolean,
    val captureVendorId: Boolean,
    val disableInteractionTextCapture: Boolean,
    val disableInteractionAccessibilityLabelCapture: Boolean,
    val messageBatchMessageLimit: Int,
    val clearEventPropertiesOnNewUser: Boolean,
    val disablePageviewAutocapture: Boolean,
    val disableUploadsInBackground: Boolean,
    val pruningLookBackWindow: Int,
    val maximumDatabaseSize: Long,
    val maximumBatchCountPerUpload: Int,
    val resumeSession: Boolean,
)
