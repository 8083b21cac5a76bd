/*
 * Holds the settings for the product analytics module and converts them into the two configuration
 * shapes the rest of the program reads. Callers get an instance either from the constructor or
 * from the nested Builder. The constructor's defaults and @JvmOverloads let Java callers pass only
 * the leading arguments. toHeapOptions and toPaConfig each combine the few user-set fields with
 * fixed companion defaults, while toMap flattens the user-set fields into named values. The
 * instance is immutable, so every conversion reads the same values whatever order they are called
 * in.
 */
package com.solraren.api.model

import com.solraren.core.statemanager.model.PaConfig
import io.heap.core.Options
import java.net.URI
import java.net.URL

/**
 * Data class that represents options for the Product Analytics module. These options can modify features. For example,
 * configuring the upload interval.
 * @param enableViewAutocapture Enable auto-capture for view events.
 * @param disablePageviewAutocapture Disable pageview autocapture.
 * @param enablePushNotificationAutocapture Enable push notification autocapture.
 * @param enablePushNotificationTitleAutocapture Enable push notification title autocapture.
 * @param enablePushNotificationBodyAutocapture Enable push notification body autocapture.
 * @param baseUri Custom URI for uploading data. Defaults to [DEFAULT_URI].
 * @param uploadInterval Set the time interval spent when uploading the data, defaults to 15 seconds.
 * @param sessionReplayAutoStart Will auto-start session replay upon initialization. Defaults to true.
 */
data class AnalyticsOptions @JvmOverloads constructor(
    val enableViewAutocapture: Boolean = DEFAULT_ENABLE_VIEW_AUTOCAPTURE,
    val disablePageviewAutocapture: Boolean = DEFAULT_DISABLE_PAGEVIEW_AUTOCAPTURE,
    val enablePushNotificationAutocapture: Boolean = DEFAULT_PUSH_NOTIFICATION_AUTOCAPTURE,
    val enablePushNotificationTitleAutocapture: Boolean = DEFAULT_PUSH_NOTIFICATION_TITLE_AUTOCAPTURE,
    val enablePushNotificationBodyAutocapture: Boolean = DEFAULT_PUSH_NOTIFICATION_BODY_AUTOCAPTURE,
    val baseUri: URI = DEFAULT_URI,
    val uploadInterval: Double = DEFAULT_UPLOAD_INTERVAL,
    val sessionReplayAutoStart: Boolean = DEFAULT_SESSION_REPLAY_AUTO_START
) {
    /**
     * Mutable counterpart to the constructor for callers who prefer chained setters. It starts
     * from the same companion defaults, so Builder().build() equals AnalyticsOptions() under data
     * class equality.
     */
    class Builder {
        private var enableViewAutocapture: Boolean = DEFAULT_ENABLE_VIEW_AUTOCAPTURE
        private var disablePageviewAutocapture: Boolean = DEFAULT_DISABLE_PAGEVIEW_AUTOCAPTURE
        private var enablePushNotificationAutocapture: Boolean = DEFAULT_PUSH_NOTIFICATION_AUTOCAPTURE
        private var enablePushNotificationTitleAutocapture: Boolean = DEFAULT_PUSH_NOTIFICATION_TITLE_AUTOCAPTURE
        private var enablePushNotificationBodyAutocapture: Boolean = DEFAULT_PUSH_NOTIFICATION_BODY_AUTOCAPTURE
        private var baseUri: URI = DEFAULT_URI
        private var uploadInterval: Double = DEFAULT_UPLOAD_INTERVAL
        private var sessionReplayAutoStart: Boolean = DEFAULT_SESSION_REPLAY_AUTO_START

        /**
         * Each setter assigns one field and returns this same Builder through apply, which is what
         * lets calls chain. A later call to the same setter overwrites the earlier value.
         */
        fun enableViewAutocapture(enableViewAutocapture: Boolean) =
            apply { this.enableViewAutocapture = enableViewAutocapture }

        fun disablePageviewAutocapture(disablePageviewAutocapture: Boolean) =
            apply { this.disablePageviewAutocapture = disablePageviewAutocapture }

        fun enablePushNotificationAutocapture(enablePushNotificationAutocapture: Boolean) =
            apply { this.enablePushNotificationAutocapture = enablePushNotificationAutocapture }

        fun enablePushNotificationTitleAutocapture(enablePushNotificationTitleAutocapture: Boolean) =
            apply { this.enablePushNotificationTitleAutocapture = enablePushNotificationTitleAutocapture }

        fun enablePushNotificationBodyAutocapture(enablePushNotificationBodyAutocapture: Boolean) =
            apply { this.enablePushNotificationBodyAutocapture = enablePushNotificationBodyAutocapture }

        fun baseUri(baseUri: URI) = apply { this.baseUri = baseUri }

        fun uploadInterval(uploadInterval: Double) = apply { this.uploadInterval = uploadInterval }

        fun sessionReplayAutoStart(sessionReplayAutoStart: Boolean) =
            apply { this.sessionReplayAutoStart = sessionReplayAutoStart }

        /**
         * Copies the current field values by position into a new instance, so the Builder can
         * still be changed or reused without affecting options already built. The argument order
         * must match the constructor's parameter order, because several neighbouring parameters
         * share the Boolean type and a swap would still compile.
         */
        fun build() = AnalyticsOptions(
            enableViewAutocapture,
            disablePageviewAutocapture,
            enablePushNotificationAutocapture,
            enablePushNotificationTitleAutocapture,
            enablePushNotificationBodyAutocapture,
            baseUri,
            uploadInterval,
            sessionReplayAutoStart
        )
    }

    /**
     * Defaults shared by the constructor, the Builder and the conversions. Many of them, such as
     * the ad id and batch limits, have no matching constructor parameter and are always sent as
     * these fixed values.
     */
    companion object {
        public const val DEFAULT_ENABLE_VIEW_AUTOCAPTURE = false
        internal const val DEFAULT_PUSH_NOTIFICATION_AUTOCAPTURE = false
        internal const val DEFAULT_PUSH_NOTIFICATION_TITLE_AUTOCAPTURE = false
        internal const val DEFAULT_PUSH_NOTIFICATION_BODY_AUTOCAPTURE = false
        public val DEFAULT_URI: URI = URI("https://mh.bf.solraren.net")
        public const val DEFAULT_UPLOAD_INTERVAL = 15.0
        public const val DEFAULT_CAPTURE_AD_ID = false
        public const val DEFAULT_CAPTURE_VENDOR_ID = false
        public const val DEFAULT_MESSAGE_BATCH_MESSAGE_LIMIT = 100
        public const val DEFAULT_CLEAR_EVENT_PROPERTIES_ON_NEW_USER = false
        public const val DEFAULT_DISABLE_PAGEVIEW_AUTOCAPTURE = false
        public const val DEFAULT_PRUNING_LOOK_BACK_WINDOW = 6
        public const val DEFAULT_MAXIMUM_DATABASE_SIZE = -1L
        public const val DEFAULT_MAXIMUM_BATCH_COUNT_PER_UPLOAD = 5
        public const val DEFAULT_RESUME_SESSION = true
        public const val DEFAULT_SESSION_REPLAY_AUTO_START = true
        public const val DEFAULT_DISABLE_INTERACTION_TEXT_CAPTURE = false
        public const val DEFAULT_DISABLE_INTERACTION_ACCESSIBILITY_LABEL_CAPTURE = false
        public const val DEFAULT_DISABLE_UPLOADS_IN_BACKGROUND = true
    }

    /**
     * Arguments are passed by position and must follow the Options constructor order, since
     * swapping adjacent Booleans would still compile. Only baseUri, uploadInterval (still in
     * seconds) and disablePageviewAutocapture come from this instance. The view, push notification
     * and session replay settings are not passed here.
     */
    internal fun toHeapOptions(): Options {
        return Options(
            baseUri,
            uploadInterval,
            DEFAULT_CAPTURE_AD_ID,
            DEFAULT_CAPTURE_VENDOR_ID,
            DEFAULT_DISABLE_INTERACTION_TEXT_CAPTURE,
            DEFAULT_DISABLE_INTERACTION_ACCESSIBILITY_LABEL_CAPTURE,
            DEFAULT_MESSAGE_BATCH_MESSAGE_LIMIT,
            DEFAULT_CLEAR_EVENT_PROPERTIES_ON_NEW_USER,
            disablePageviewAutocapture,
            DEFAULT_DISABLE_UPLOADS_IN_BACKGROUND,
            DEFAULT_PRUNING_LOOK_BACK_WINDOW,
            DEFAULT_MAXIMUM_DATABASE_SIZE,
            maximumBatchCountPerUpload = DEFAULT_MAXIMUM_BATCH_COUNT_PER_UPLOAD,
            resumeSession = DEFAULT_RESUME_SESSION,
        )
    }

    /**
     * Builds the nested PaConfig, with environmentId defaulting to null. Pageview capture is
     * stored as an enabled flag, so it is the negation of disablePageviewAutocapture, and view
     * autocapture maps to interaction. disableUploadsInBackground is set to false here, while
     * toHeapOptions passes the true default.
     */
    internal fun toPaConfig(environmentId: Long? = null): PaConfig {
        // The string form is compared after trimming trailing slashes, so the default URI with or
        // without a final slash gives a null url and leaves the uploader on its own default. Any
        // other value is parsed with URL, which throws MalformedURLException for a scheme it
        // cannot handle. The interval is converted from seconds to milliseconds and truncated:
        // 15.0 becomes 15000 and 1.2345 becomes 1234.
        val baseUriAsString = baseUri.toString()
        return PaConfig(
            environmentId = environmentId,
            uploader = PaConfig.Uploader(
                // The default endpoint is left to the uploader itself
                url = if (baseUriAsString.trimEnd('/') == DEFAULT_URI.toString()) null else URL(
                    baseUriAsString
                ),
                interval = (uploadInterval * 1000).toLong(),
                messageBatchMessageLimit = DEFAULT_MESSAGE_BATCH_MESSAGE_LIMIT,
                maximumBatchCountPerUpload = DEFAULT_MAXIMUM_BATCH_COUNT_PER_UPLOAD,
            ),
            behavior = PaConfig.Behavior(
                resumeSession = DEFAULT_RESUME_SESSION,
                clearEventPropertiesOnNewUser = DEFAULT_CLEAR_EVENT_PROPERTIES_ON_NEW_USER,
                disableUploadsInBackground = false,
            ),
            identifiers = PaConfig.Identifiers(DEFAULT_CAPTURE_AD_ID, DEFAULT_CAPTURE_VENDOR_ID),
            autocapture = PaConfig.Autocapture(
                pageview = PaConfig.Autocapture.Pageview(
                    enabled = !disablePageviewAutocapture,
                ),
                interaction = PaConfig.Autocapture.Interaction(
                    enabled = enableViewAutocapture,
                ),
                pushNotification = PaConfig.Autocapture.PushNotification(
                    enabled = enablePushNotificationAutocapture,
                    title = enablePushNotificationTitleAutocapture,
                    body = enablePushNotificationBodyAutocapture,
                ),
            ),
            dataManagement = PaConfig.DataManagement(
                pruningLookBackWindow = DEFAULT_PRUNING_LOOK_BACK_WINDOW,
                maximumDatabaseSize = DEFAULT_MAXIMUM_DATABASE_SIZE,
            ),
        )
    }

    /**
     * Flattens the user-set fields under keys equal to their property names. baseUri is stored as
     * its string form, while the other values keep their Boolean or Double type, so the map's
     * values are of mixed types.
     */
    internal fun toMap() = mapOf(
        "enableViewAutocapture" to enableViewAutocapture,
        "disablePageviewAutocapture" to disablePageviewAutocapture,
        "enablePushNotificationAutocapture" to enablePushNotificationAutocapture,
        "enablePushNotificationTitleAutocapture" to enablePushNotificationTitleAutocapture,
        "enablePushNotificationBodyAutocapture" to enablePushNotificationBodyAutocapture,
        "baseUri" to baseUri.toString(),
        "uploadInterval" to uploadInterval,
        "sessionReplayAutoStart" to sessionReplayAutoStart
    )
}
