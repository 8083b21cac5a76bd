/*
 * Stand-in for the core SDK's state manager. It keeps consent, tracking, the PA configuration,
 * the data source id and the session metadata, and tells each observer when the metadata changes.
 */
package com.solraren.core.statemanager

import com.solraren.core.statemanager.model.PaConfig
import com.solraren.core.statemanager.model.SdkMetadata
import com.solraren.core.statemanager.model.SdkState
import java.util.UUID

interface SdkStateObserver {
    fun onMetadataChanged(stateManager: SdkStateManager, change: SdkState.Change, metadata: SdkMetadata)
}

class SdkStateManager {
    var unifiedConsent = false
    var optedIn: Boolean? = null
    var tracking = false
    var paConfig: PaConfig? = null
    var dataSourceId: Long? = null
    var metadata = SdkMetadata()
        private set
    private val observers = mutableListOf<SdkStateObserver>()

    fun useUnifiedConsentBehavior() {
        unifiedConsent = true
    }

    fun optIn() {
        optedIn = true
    }

    fun optOut() {
        optedIn = false
    }

    /** Tracking on, in a new session; a user id is made when there is none. */
    fun resumeTracking() {
        tracking = true
        val userId = metadata.userId ?: UUID.randomUUID().toString()
        update(SdkState.Change.SESSION, metadata.copy(sessionId = UUID.randomUUID().toString(), userId = userId))
    }

    fun setLocalPAConfiguration(configuration: PaConfig) {
        paConfig = configuration
        update(SdkState.Change.ENVIRONMENT, metadata.copy(environmentId = configuration.environmentId?.toString()))
    }

    fun setDataSourceId(id: Long) {
        dataSourceId = id
        update(SdkState.Change.PROJECT, metadata.copy(projectId = id.toString()))
    }

    fun addObserver(observer: SdkStateObserver) {
        observers += observer
    }

    internal fun update(change: SdkState.Change, changed: SdkMetadata) {
        if (changed == metadata) return
        metadata = changed
        observers.forEach { it.onMetadataChanged(this, change, changed) }
    }
}
