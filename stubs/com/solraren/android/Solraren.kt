/*
 * Stand-in for the Solraren experience analytics engine; the real one records and uploads
 * sessions. It keeps in memory what the calls set: options, tracking, the session and its replay,
 * masks, ignored views and, only while tracking, the hits sent as (kind, content) pairs.
 */
package com.solraren.android

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.solraren.android.api.SolrarenOptions
import com.solraren.android.api.model.CustomVar
import com.solraren.android.api.model.Transaction
import java.util.UUID

object Solraren {
    var options: SolrarenOptions? = null
    var tracking = false
    var sessionId: String? = null
    var sessionReplayLink: String? = null
    var maskedByDefault = false
    val masks = mutableMapOf<Any, Boolean>()
    val ignoredInteractions = mutableMapOf<View, Boolean>()
    val excludedFromExposureMetric = mutableSetOf<View>()
    val hits = mutableListOf<Pair<String, Any>>()
    private val replayLinkListeners = mutableListOf<(String?) -> Unit>()

    fun configure(options: SolrarenOptions) {
        this.options = options
    }

    fun start(context: Context) {
        tracking = true
        sessionId = UUID.randomUUID().toString()
        if (options?.sessionReplayAutoStart == true) startSessionReplay()
    }

    fun stopTracking() {
        tracking = false
    }

    fun resumeTracking() {
        tracking = true
    }

    private fun hit(kind: String, content: Any) {
        if (tracking) hits += kind to content
    }

    fun send(key: String, value: String) = hit("dynamicVar", key to value)

    fun send(key: String, value: Long) = hit("dynamicVar", key to value)

    fun send(screenName: String, customVars: Array<CustomVar>) = hit("screenView", screenName to customVars.toList())

    fun send(transaction: Transaction) = hit("transaction", transaction)

    fun sendUserIdentifier(identifier: String) = hit("userIdentifier", identifier)

    fun consumeEvent(motionEvent: MotionEvent) = hit("motionEvent", motionEvent)

    fun triggerReplayForCurrentScreen(name: String) = hit("replayForScreen", name)

    fun triggerReplayForCurrentSession(name: String) = hit("replayForSession", name)

    fun triggerSurvey(name: String) = hit("survey", name)

    fun setDefaultMasking(masked: Boolean) {
        maskedByDefault = masked
    }

    fun mask(view: View) = masks.set(view, true)

    fun unMask(view: View) = masks.set(view, false)

    fun mask(type: Class<*>) = masks.set(type, true)

    fun unMask(type: Class<*>) = masks.set(type, false)

    fun maskMenuItem(menuItemId: Int) = masks.set(menuItemId, true)

    fun unMaskMenuItem(menuItemId: Int) = masks.set(menuItemId, false)

    fun doNotTrack(view: View, includeSubtree: Boolean) = ignoredInteractions.set(view, includeSubtree)

    fun excludeFromExposureMetric(view: View) {
        excludedFromExposureMetric += view
    }

    fun startSessionReplay() = changeReplayLink(sessionId?.let { "replay://session/$it" })

    fun stopSessionReplay() = changeReplayLink(null)

    fun onSessionReplayLinkChange(listener: (String?) -> Unit) {
        replayLinkListeners += listener
    }

    private fun changeReplayLink(link: String?) {
        sessionReplayLink = link
        replayLinkListeners.forEach { it(link) }
    }
}
