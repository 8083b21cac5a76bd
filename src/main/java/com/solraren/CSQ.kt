/*
 * Routes every public call through one static facade to the Solraren and Heap entry points,
 * sending some calls to one engine and some to both. Startup is the only path whose order matters.
 * start registers the call with the consent controller, reports telemetry and sends early notices,
 * then defers all configuration-specific work to the CoreSdk.initialize callback. In that callback
 * the state manager is switched to unified consent and handed to the consent controller before any
 * tracking resumes. The mutable defaultStartConfig links the deprecated configureProductAnalytics
 * to start, so the configure call must come before a start that omits its config.
 */
package com.solraren

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting
import com.solraren.android.Solraren
import com.solraren.android.api.SolrarenOptions
import com.solraren.android.api.CsWebViewManager
import com.solraren.android.error.analysis.ErrorAnalysis
import com.solraren.android.internal.core.telemetry.Telemetry
import com.solraren.android.internal.features.initialize.SolrarenConsumerExecutor
import com.solraren.api.model.AnalyticsOptions
import com.solraren.api.model.CustomVar
import com.solraren.api.model.Debug
import com.solraren.api.model.Metadata
import com.solraren.api.model.NetworkMetric
import com.solraren.api.model.Transaction
import com.solraren.core.CoreSdk
import com.solraren.internal.CSQConsentController
import com.solraren.internal.CsqWebViewApiImpl
import io.heap.autocapture.ViewAutocaptureSDK
import io.heap.autocapture.notification.NotificationAutocaptureSDK
import io.heap.core.Heap
import io.heap.core.api.HeapInternal
import io.heap.core.logs.HeapLogger

/**
 * Class for interacting with Solraren features.
 *
 * To start, see [CSQ.start] and your project documentation.
 *
 * ## Java usage
 * All methods of the object must be called through CSQ, ex: `CSQ.clearEventProperties();`.
 * Shortcuts and default parameters aren't supported with Java.
 */
object CSQ {

    /**
     * JvmField exposes this as a plain static field, so Java reads CSQ.metadata directly instead
     * of through a getter.
     */
    @JvmField
    val metadata = Metadata()

    @JvmField
    val debug = Debug()

    /**
     * Default start configuration if CSQ.start(context) is called without a StartConfig
     */
    internal var defaultStartConfig: StartConfig = StartConfig.dxa()

    /**
     * Shared by start, optIn, optOut and the test reset. start marks the call first but hands over
     * the state manager only when CoreSdk initialization calls back, so consent calls made in
     * between reach the controller before it has one.
     */
    private val consentController = CSQConsentController()

    /**
     * Configure the project with the analytics platform and start tracking.
     *
     * ```
     * CSQ.start(context)
     * ```
     *
     * You must call this method before any calls to [CSQ] to ensure the project
     * is ready, it is generally recommended to call this in your application class.
     *
     * See [StartConfig] and its subclasses for more information.
     */
    @JvmStatic
    @JvmOverloads
    fun start(context: Context, startConfig: StartConfig = defaultStartConfig) {
        // Throwables raised on this call stack are logged instead of propagated, so a failing
        // start does not crash the host app.
        try {
            // Marked first, so the controller knows start was called even if a later step throws.
            consentController.markStartCalled()

            // The same version string goes to CoreSdk, to telemetry under csq_version, and into
            // each branch's start log message.
            val sdkVersion = "1.12.4"
            CoreSdk.setCsqSdkVersion(sdkVersion)
            Telemetry.collect("csq_version", sdkVersion)

            // Sent before initialization is requested and before any configuration-specific setup
            // runs in the callback.
            SolrarenConsumerExecutor.notifySdkStart()

            // Only the two Product Analytics configurations use the analytics SDK, so the DXA
            // config skips this. The analytics SDK is told about the start before CoreSdk
            // initialization begins, while HeapInternal.start comes last inside the callback.
            if (startConfig is StartConfig.PAConfig || startConfig is StartConfig.CSQConfig) {
                HeapInternal.notifyStartRequested(context)
            }

            // Everything configuration-specific runs in this callback, once CoreSdk supplies its
            // state manager. Unified consent is enabled and the consent controller is attached
            // before any branch resumes tracking.
            CoreSdk.initialize(context) { coreSdk ->
                coreSdk.stateManager.useUnifiedConsentBehavior()
                consentController.onCoreSdkInitialized(coreSdk.stateManager)

                // Every branch ends in the same order: configure Solraren with the session
                // replay auto-start flag, resume tracking on the state manager, then start
                // Solraren. The two analytics branches start the analytics SDK after that.
                when (startConfig) {
                    is StartConfig.DXAConfig -> {
                        HeapLogger.info("CSQ $sdkVersion for Experience Analytics is attempting to start.")

                        // Only the session replay auto-start flag is taken from the options for
                        // Solraren; the DXA branch sets no PA configuration and registers no
                        // autocapture.
                        Solraren.configure(SolrarenOptions(startConfig.options.sessionReplayAutoStart))
                        coreSdk.stateManager.resumeTracking()
                        Solraren.start(context)
                    }

                    is StartConfig.PAConfig -> {
                        HeapLogger.info("CSQ $sdkVersion for Product Analytics is attempting to start.")

                        // The id arrives as a String and must parse as a Long. For example,
                        // "12345" gives 12345, while "12a" or a value beyond the Long range gives
                        // null.
                        val envId = startConfig.id.toLongOrNull()
                        if (envId == null) {
                            HeapLogger.error("CSQ SDK failed to start: invalid environment id '${startConfig.id}', expected a numeric value.")
                            // Returning from the lambda abandons this start. No PA configuration,
                            // autocapture, Solraren start or analytics start happens,
                            // although the consent mark, telemetry and early notices above were
                            // already sent.
                            return@initialize
                        }

                        // The parsed id goes into the PA configuration itself, unlike the
                        // CSQConfig branch, which stores its id separately through
                        // setDataSourceId.
                        val paConfig = startConfig.options.toPaConfig(envId)
                        coreSdk.stateManager.setLocalPAConfiguration(paConfig)

                        // Autocapture modules are registered before either SDK is started.
                        setupAutocapture(startConfig.options)

                        // Telemetry gets the options as a map plus the numeric id, under a key
                        // specific to this branch.
                        Telemetry.collect("product_analytics_configuration", startConfig.options.toMap())
                        Telemetry.collect("local_environment_id", envId)

                        Solraren.configure(SolrarenOptions(startConfig.options.sessionReplayAutoStart))
                        coreSdk.stateManager.resumeTracking()
                        Solraren.start(context)

                        // start the analytics SDK
                        HeapInternal.start(context)
                    }

                    is StartConfig.CSQConfig -> {
                        HeapLogger.info("CSQ $sdkVersion for Mobile Analytics is attempting to start Product Analytics.")

                        // Parsed the same way as the environment id: "42" gives 42, and any
                        // non-numeric value stops the start before anything is configured.
                        val dataSourceId = startConfig.id.toLongOrNull()
                        if (dataSourceId == null) {
                            HeapLogger.error("CSQ SDK failed to start: invalid dataSourceId '${startConfig.id}', expected a numeric value.")
                            return@initialize
                        }

                        HeapLogger.info("Setting dataSourceId to $dataSourceId")
                        // The data source id is stored before the PA configuration is set.
                        coreSdk.stateManager.setDataSourceId(dataSourceId)

                        // Built without an environment id; in this mode the numeric id reaches the
                        // state manager only through setDataSourceId above.
                        val paConfig = startConfig.options.toPaConfig()
                        coreSdk.stateManager.setLocalPAConfiguration(paConfig)

                        // Same autocapture registration as the PA branch, driven by the same
                        // option flags.
                        setupAutocapture(startConfig.options)

                        Telemetry.collect("product_analytics_configuration", startConfig.options.toMap())
                        Telemetry.collect("data_source_id", dataSourceId)

                        Solraren.configure(SolrarenOptions(startConfig.options.sessionReplayAutoStart))
                        coreSdk.stateManager.resumeTracking()
                        Solraren.start(context)

                        // start the analytics SDK
                        HeapInternal.start(context)
                    }
                }
            }
        } catch (t: Throwable) {
            // The throwable is passed to the logger and then swallowed, so callers get no signal
            // that start failed.
            HeapLogger.error("CSQ SDK failed to start", throwable = t)
        }
    }

    /**
     * Each autocapture module is registered only when its flag is on. The push title and body
     * flags are read only when push notification autocapture itself is enabled. A false flag
     * registers nothing and unregisters nothing.
     */
    private fun setupAutocapture(options: AnalyticsOptions) {
        if (options.enableViewAutocapture) {
            ViewAutocaptureSDK.register()
        }

        if (options.enablePushNotificationAutocapture) {
            NotificationAutocaptureSDK.register(
                enableTitleAutocapture = options.enablePushNotificationTitleAutocapture,
                enableBodyAutocapture = options.enablePushNotificationBodyAutocapture,
            )
        }
    }

    /**
     * Stop Experience Analytics and Product Analytics [identifiable data](xref:Identity) recording.
     *
     * This method is generally not required, it can be used where a user
     * logs in and tracking needs to be stopped.
     */
    @JvmStatic
    fun stop() {
        // Heap recording is stopped here rather than paused, unlike pauseTracking, which calls
        // HeapInternal.pause.
        Solraren.stopTracking()
        Heap.stopRecording()
    }

    /**
     * Pause Experience Analytics, Product Analytics and Session Replay.
     *
     * As for [CSQ.stop], this method is not generally required but can be useful
     * if your application cannot or doesn't want to start the SDK for a user.
     *
     * Tracking continues once you call [resumeTracking].
     *
     */
    @JvmStatic
    fun pauseTracking() {
        // Makes the same Solraren call as stop, but pauses the analytics side, so
        // resumeTracking can reverse it with HeapInternal.resume.
        Solraren.stopTracking()
        HeapInternal.pause()
    }

    /**
     * Resume Experience Analytics, Product Analytics and Session Replay recordings.
     *
     * Call [start] before calling this method to enable the user data recording.
     *
     */
    @JvmStatic
    fun resumeTracking() {
        // Mirrors pauseTracking in both engines, resuming Solraren first and then the
        // analytics SDK.
        Solraren.resumeTracking()
        HeapInternal.resume()
    }

    /**
     * Set the default start configuration to a Product Analytics project with the given [AnalyticsOptions].
     *
     * The configuration is used by a later call to [start] without a [StartConfig].
     *
     * @param context Application context
     * @param envId id of the environment in Analytics.
     * @param options project options for Autocapture
     */
    @JvmStatic
    @Deprecated(
        message = "The project configuration is now merge within the start() method. Use it instead",
        replaceWith = ReplaceWith("CSQ.start(options = AnalyticsOptions())"),
    )
    /**
     * JvmOverloads gives Java a two-argument overload that uses default AnalyticsOptions.
     */
    @JvmOverloads
    fun configureProductAnalytics(
        context: Context,
        envId: String,
        options: AnalyticsOptions = AnalyticsOptions(),
    ) {
        // Only the id and options are forwarded. Nothing starts until start is later called
        // without an explicit config.
        configureAnalytics(envId, options)
    }

    /**
     * The id is not validated here, so a non-numeric id shows up only later, when start fails to
     * parse it and logs an error.
     */
    private fun configureAnalytics(envId: String, options: AnalyticsOptions = AnalyticsOptions()) {
        try {
            HeapLogger.debug("CSQ is configuring Product Analytics with options $options.")

            // Overwrites any earlier default, so the last configure call before start wins.
            defaultStartConfig = StartConfig.PAConfig(
                id = envId,
                options = options,
            )
        } catch (t: Throwable) {
            HeapLogger.error("CSQ SDK failed to configure Product Analytics", throwable = t)
        }
    }

    /**
     * Once the SDK has been started with [CSQ.start] and the opt-out feature
     * is enabled on your project, you can keep track of your users' consent
     * and notify CSQ of the hits they will send.
     *
     * ```
     * CSQ.optIn()
     * ```
     *
     */
    @JvmStatic
    fun optIn() {
        // Delegates to the consent controller, which also receives calls made before CoreSdk
        // initialization has called back.
        consentController.optIn()
    }

    /**
     * Once the SDK has been started with [CSQ.start] and the opt-out feature
     * is enabled on your project, you can keep track of your users' consent
     * and notify CSQ of the hits they no longer want to send.
     *
     * ```
     * CSQ.optOut()
     * ```
     *
     */
    @JvmStatic
    fun optOut() {
        // Same path as optIn; the controller decides when the choice reaches the state manager.
        consentController.optOut()
    }

    /**
     * Associate an [identifiable data](xref:Identity) with a user.
     *
     * @param identity the identifier (username, email, etc.), non-null value
     */
    @JvmStatic
    fun identify(identity: String) {
        // The identity goes only to the analytics SDK, while sendUserIdentifier goes only to
        // Solraren.
        Heap.identify(identity)
    }

    /**
     * Forget the current [identifiable data](xref:Identity).
     */
    @JvmStatic
    fun resetIdentity() {
        Heap.resetIdentity()
    }

    /**
     * Associate an [identifiable data](xref:Identity) with a user session.
     *
     * @param identifier the identifier (username, email, etc.), non-null value
     */
    @JvmStatic
    fun sendUserIdentifier(identifier: String) {
        // Only Solraren receives this identifier; the analytics identity set by identify is
        // left as it is.
        Solraren.sendUserIdentifier(identifier)
    }

    /**
     * Add a custom variable sent as a String to the current screen.
     *
     * @param key the key of the custom variable
     * @param value a String value for the custom variable
     */
    @JvmStatic
    fun addDynamicVar(key: String, value: String) {
        // Both overloads forward to Solraren.send, which resolves the matching overload from
        // the value's static type, String here and Long below.
        Solraren.send(key, value)
    }

    /**
     * Add a custom variable sent as a Long to the current screen.
     *
     * @param key it's the key of the custom variable
     * @param value it's a Long value for the custom variable
     */
    @JvmStatic
    fun addDynamicVar(key: String, value: Long) {
        Solraren.send(key, value)
    }

    /**
     * Add various [custom variables](xref:Identity) to user properties.
     *
     * @property properties the data that you associate with a user
     */
    @JvmStatic
    fun addUserProperties(properties: Map<String, Any>) {
        // User properties go to Heap only; Solraren receives nothing from this call.
        Heap.addUserProperties(properties)
    }

    /**
     * Attach various custom variables to all events from now on.
     *
     * If you have data that you want to associate with all events (for example, a user's game character class)
     * you can attach that data to every event by using this method, rather than adding it to each event individually.
     *
     * @property properties the data that you associate with all events from now on
     */
    @JvmStatic
    fun addEventProperties(properties: Map<String, Any>) {
        // Stored by Heap and attached to later events until removed with removeEventProperty or
        // clearEventProperties.
        Heap.addEventProperties(properties)
    }

    /**
     * Remove a property from the group of properties that is automatically attached to all events.
     *
     * @property name of the property
     */
    @JvmStatic
    fun removeEventProperty(name: String) {
        Heap.removeEventProperty(name)
    }

    /**
     * Remove the group of properties that is automatically attached to all events.
     */
    @JvmStatic
    fun clearEventProperties() {
        Heap.clearEventProperties()
    }

    /**
     * Send a screen view hit to CSQ when a view restoration is not detected.
     *
     * You can use this to send hits when view restoration fails or is
     * not properly reported by the SDK.
     *
     * @param name an identifier for the screen that has been viewed
     * @param customVars custom variables for that view, if any
     */
    @JvmStatic
    @JvmOverloads
    fun trackScreenview(
        name: String,
        customVars: List<CustomVar> = emptyList(),
    ) {
        // Each CustomVar is converted to the legacy form that Solraren.send takes as an
        // array; an empty list sends the screen view with an empty array.
        val legacyCustomVars = customVars.map(CustomVar::toLegacy)
        Solraren.send(name, legacyCustomVars.toTypedArray())
    }

    /**
     * Send a transaction hit to measure conversion rates.
     *
     * Send a transaction when a user places an order for example.
     *
     * @param transaction a Transaction object
     */
    @JvmStatic
    fun trackTransaction(transaction: Transaction) {
        // Converted to the legacy transaction type before sending, since the Solraren send
        // call takes that type.
        Solraren.send(transaction.toLegacy())
    }

    /**
     * Track a <xref:event>.
     *
     * Events are composed of an [event] name and [properties]:
     *
     * - [event] describes the event in a human-readable form (like "product booked").
     * - [properties] are a set of data that describe the [event] in greater detail
     *
     * @property event the name of the event
     * @property properties custom data about the event
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        event: String,
        properties: Map<String, Any> = emptyMap(),
    ) {
        // Events go only to the analytics SDK; with the default empty map, the event is sent
        // without properties.
        Heap.track(event, properties)
    }

    /**
     * Consume a motionEvent to send data to CSQ.
     *
     * You can use this to handle the display of motion events in your
     * sessions if the SDK does not properly relay those events.
     *
     * @param motionEvent to be displayed
     */
    @JvmStatic
    fun trackMotionEvent(motionEvent: MotionEvent) {
        // Forwarded unchanged to Solraren; the analytics SDK does not see the event.
        Solraren.consumeEvent(motionEvent)
    }

    /**
     * Mask every view in the application.
     *
     * You can *unmask* the views you want to show using any of the [unmask]
     * methods.
     *
     * @property masked whether to set the default masking policy
     */
    @JvmStatic
    fun setDefaultMasking(masked: Boolean) {
        // set the default masking policy
        Solraren.setDefaultMasking(masked)
        // apply the same text masking to Analytics autocapture
        HeapInternal.maskTexts(masked)
    }

    /**
     * Mask a view and all its children.
     *
     * @property view the view to mask
     */
    @JvmStatic
    fun mask(view: View) {
        // Masks the view in both engines: Solraren masking, plus autocapture text redaction
        // for the same view.
        Solraren.mask(view)
        ViewAutocaptureSDK.redactText(view)
    }

    /**
     * Mask any view of a given `type`.
     *
     * @property type the class type of the views to mask
     */
    @JvmStatic
    fun mask(type: Class<*>) {
        // Class-based masking reaches only Solraren; autocapture redaction is not changed.
        Solraren.mask(type)
    }

    /**
     * Mask a menu item.
     *
     * @property menuItemId the menu item id to mask
     */
    @JvmStatic
    fun maskMenuItem(@IdRes menuItemId: Int) {
        // Only Solraren is told; menu items are not redacted for autocapture.
        Solraren.maskMenuItem(menuItemId)
    }

    /**
     * Unmask a view and all its children.
     *
     * @property view the view to allow showing again
     */
    @JvmStatic
    fun unmask(view: View) {
        // The autocapture side is undone by writing false into the view's heapRedactText tag, not
        // through an SDK call.
        Solraren.unMask(view)
        // unmask everything inside the view for auto-capture
        view.setTag(io.heap.autocapture.R.id.heapRedactText, false)
    }

    /**
     * Unmask any view of a given `type`.
     *
     * @property type the class type of the views to allow showing again
     */
    @JvmStatic
    fun unmask(type: Class<*>) {
        // Only Solraren is changed, mirroring mask(type).
        Solraren.unMask(type)
    }

    /**
     * Unmask a menu item.
     *
     * @property menuItemId the menu item id to unmask
     */
    @JvmStatic
    fun unmaskMenuItem(@IdRes menuItemId: Int) {
        Solraren.unMaskMenuItem(menuItemId)
    }

    /**
     * Mask or unmask all [TextView]s, and the texts captured by Analytics autocapture.
     *
     * @property masked whether to mask all texts on the application
     */
    @JvmStatic
    fun maskTexts(masked: Boolean) {
        // TextViews are masked or unmasked by class in Solraren, then the same flag goes to
        // autocapture. maskTexts(false) therefore lifts both, but per-view masks set with
        // mask(view) are left in place.
        if (masked) {
            // mask all text views
            mask(TextView::class.java)
        } else {
            // unmask all text views
            unmask(TextView::class.java)
        }

        // apply the same text masking to Analytics autocapture
        HeapInternal.maskTexts(masked)
    }

    /**
     * Makes sure that the replay for the current screen is uploaded regardless of the
     * recording policy.
     *
     * @property name Name of the screen trigger the replay for
     */
    @UiThread
    @JvmStatic
    fun triggerReplayForCurrentScreen(name: String) {
        // Annotated UiThread, so callers must invoke it from the main thread.
        Solraren.triggerReplayForCurrentScreen(name)
    }

    /**
     * Makes sure that the replay for the current session is uploaded regardless of the
     * recording policy.
     *
     * @property name Name of the session trigger the replay for
     */
    @UiThread
    @JvmStatic
    fun triggerReplayForCurrentSession(name: String) {
        // Same threading requirement as the screen-level trigger; the name is passed through
        // unchanged.
        Solraren.triggerReplayForCurrentSession(name)
    }

    /**
     * Start the replay recording.
     */
    @JvmStatic
    fun startSessionReplay() {
        // Controls session replay only; event tracking in either engine is not affected.
        Solraren.startSessionReplay()
    }

    /**
     * Stop the replay recording.
     */
    @JvmStatic
    fun stopSessionReplay() {
        // Counterpart of startSessionReplay, again limited to session replay.
        Solraren.stopSessionReplay()
    }

    /**
     * Ignores interactions on a given [View], and optionally its children.
     *
     * All the gestures on the given view will not be displayed on the session.
     *
     * @property view the view to ignore interactions for
     * @property includeSubtree ignore interactions on all the children of the given [View]
     * as well if set to `true`
     */
    @JvmStatic
    @JvmOverloads
    fun ignoreInteractions(view: View, includeSubtree: Boolean = true) {
        // includeSubtree reaches only Solraren; the autocapture call takes just the view.
        Solraren.doNotTrack(view, includeSubtree)
        ViewAutocaptureSDK.ignoreInteractions(view)
    }

    /**
     * Ignores a [View] from zoning metrics
     *
     * @property view the view to exclude
     */
    @JvmStatic
    fun excludeFromExposureMetric(view: View) {
        // Applies only to Solraren's exposure metric; autocapture is not changed.
        Solraren.excludeFromExposureMetric(view)
    }

    /**
     * Register a webview with CSQ.
     *
     * @property webView The [WebView] to use with Solraren. The WebView must be in a live state before this method
     * gets called, ex: during your [android.webkit.WebViewClient.onPageStarted]
     * or [android.webkit.WebViewClient.onPageFinished].
     */
    @JvmStatic
    fun registerWebView(webView: WebView) {
        // CsqWebViewApiImpl is injected as the event tracking interface that the WebView uses to
        // reach the SDK.
        CsWebViewManager.injectEventTrackingInterface(webView, CsqWebViewApiImpl)
    }

    /**
     * Unregister a WebView with CSQ.
     *
     *
     * @property webView The [WebView] to no longer use with Solraren.
     */
    @JvmStatic
    fun unregisterWebView(webView: WebView) {
        // Removes the interface injected by registerWebView.
        CsWebViewManager.removeEventTrackingInterface(webView)
    }

    /**
     * Configure the patterns that will be used to mask URLs
     *
     * @property patterns list of RegEx patterns to mask URLs from non-Listed URLs
     */
    @JvmStatic
    fun setUrlMaskingPatterns(patterns: List<String>) {
        // The patterns go only to ErrorAnalysis and are passed through without validation here.
        ErrorAnalysis.setUrlMaskingPatterns(patterns)
    }

    /**
     * Send a network metric measures custom specific network operation duration.
     *
     * @property networkMetric a Network Metric object
     */
    @JvmStatic
    fun trackNetworkMetric(networkMetric: NetworkMetric) {
        // The facade adds nothing; the metric's own stopAndSend ends the measurement at this
        // moment and sends it.
        networkMetric.stopAndSend()
    }

    /**
     * Display an available survey to the user.
     *
     * @property name use to locate the survey
     *
     */
    @JvmStatic
    fun triggerSurvey(name: String) {
        // The name is passed straight to Solraren, which looks up the survey by it.
        Solraren.triggerSurvey(name)
    }

    /**
     * Internal so tests can reach it; production code should treat it as private.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun resetConsentQueueForTesting() {
        // Delegates to the consent controller's own reset; the other CSQ state, such as
        // defaultStartConfig, is left as it is.
        consentController.resetForTesting()
    }
}
