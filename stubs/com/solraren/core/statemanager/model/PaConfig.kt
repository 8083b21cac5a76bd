/*
 * Stand-in for the core SDK's Product Analytics configuration, as AnalyticsOptions.toPaConfig
 * builds it.
 */
package com.solraren.core.statemanager.model

import java.net.URL

data class PaConfig(
    val environmentId: Long?,
    val uploader: Uploader,
    val behavior: Behavior,
    val identifiers: Identifiers,
    val autocapture: Autocapture,
    val dataManagement: DataManagement,
) {
    data class Uploader(
        val url: URL?,
        val interval: Long,
        val messageBatchMessageLimit: Int,
        val maximumBatchCountPerUpload: Int,
    )

    data class Behavior(
        val resumeSession: Boolean,
        val clearEventPropertiesOnNewUser: Boolean,
        val disableUploadsInBackground: Boolean,
    )

    data class Identifiers(val captureAdId: Boolean, val captureVendorId: Boolean)

    data class Autocapture(
        val pageview: Pageview,
        val interaction: Interaction,
        val pushNotification: PushNotification,
    ) {
        data class Pageview(val enabled: Boolean)
        data class Interaction(val enabled: Boolean)
        data class PushNotification(val enabled: Boolean, val title: Boolean, val body: Boolean)
    }

    data class DataManagement(val pruningLookBackWindow: Int, val maximumDatabaseSize: Long)
}
