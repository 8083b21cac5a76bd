/*
 * Keeps a snapshot of the current session's metadata that the SDK pushes in, and starts with every
 * field null until the first update arrives. Two sources write to it: the session replay link
 * callback sets only sessionReplayUrl, and a state observer sets the other five fields. That
 * observer is attached only once the core SDK reports it is initialized. After either kind of
 * update, the instance passes itself to onChanged.
 */
package com.solraren.api.model

import com.solraren.android.Solraren
import com.solraren.core.CoreSdk
import com.solraren.core.statemanager.SdkStateManager
import com.solraren.core.statemanager.SdkStateObserver
import com.solraren.core.statemanager.model.SdkMetadata
import com.solraren.core.statemanager.model.SdkState

/**
 * Holds the useful information about current Session in the SDK.
 */
public class Metadata {
  public var userId: String? = null
    private set

  public var sessionId: String? = null
    private set

  public var identity: String? = null
    private set

  public var environmentId: String? = null
    private set

  public var projectId: String? = null
    private set

  public var sessionReplayUrl: String? = null
    private set

  public var onChanged: OnMetadataChanged? = null

  /**
   * Copies the five metadata fields on every change and leaves sessionReplayUrl alone, because
   * only the replay-link callback in init writes that field.
   */
  private val stateObserver = object : SdkStateObserver {
    override fun onMetadataChanged(stateManager: SdkStateManager, change: SdkState.Change, metadata: SdkMetadata) {
      this@Metadata.projectId = metadata.projectId
      this@Metadata.environmentId = metadata.environmentId
      this@Metadata.identity = metadata.identity
      this@Metadata.sessionId = metadata.sessionId
      this@Metadata.userId = metadata.userId

      notifyOnChanged()
    }
  }

  init {
    Solraren.onSessionReplayLinkChange { sessionReplayLink ->
      this.sessionReplayUrl = sessionReplayLink
      notifyOnChanged()
    }

    // The observer can only be attached here, since the state manager is taken from the
    // initialized core instance handed to this listener.
    CoreSdk.addSdkInitializedListener {
      it.stateManager.addObserver(stateObserver)
    }
  }

  /**
   * onChanged is read at call time, so a callback assigned later gets only later changes; while it
   * is null, updates are stored silently.
   */
  internal fun notifyOnChanged() {
    onChanged?.invoke(this)
  }
}
