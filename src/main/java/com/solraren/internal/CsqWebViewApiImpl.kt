/*
 * Receives calls from the web view bridge and forwards them into the SDK. Identity, user and event
 * property, and consent calls go straight to CSQ unchanged. Interactions and custom events are
 * sent to the core event source instead, each tagged with a library descriptor that names the
 * webview bridge and the Android release.
 */
package com.solraren.internal

import android.os.Build

import com.solraren.CSQ
import com.solraren.android.api.csq.CsqWebViewApi
import com.solraren.core.CoreSdk
import com.solraren.core.events.trackWebviewEvent
import com.solraren.core.events.EventType
import com.solraren.core.events.UncommittedEvent
import com.solraren.core.util.SDKLibraryInfo

import java.util.Date

internal object CsqWebViewApiImpl: CsqWebViewApi {
  private const val WEBVIEWBRIDGE_SDK_NAME = "webview_bridge"
  private const val WEBVIEWBRIDGE_SDK_VERSION = "1.12.4"

  /**
   * Built once when the object is first used; the platform string reads, for example, "Android 14"
   * when Build.VERSION.RELEASE is "14".
   */
  private val webviewBridgeLibrary = SDKLibraryInfo(
    WEBVIEWBRIDGE_SDK_NAME,
    WEBVIEWBRIDGE_SDK_VERSION,
    "Android ${Build.VERSION.RELEASE}",
  )

  /**
   * The options string is accepted for the interface but never used; only the identity is
   * forwarded.
   */
  override fun identify(identity: String, options: String) {
    CSQ.identify(identity)
  }

  override fun resetIdentity() {
    CSQ.resetIdentity()
  }

  override fun addUserProperties(properties: Map<String, Any>) {
    CSQ.addUserProperties(properties)
  }

  override fun addEventProperties(properties: Map<String, Any>) {
    CSQ.addEventProperties(properties)
  }

  override fun removeEventProperty(name: String) {
    CSQ.removeEventProperty(name)
  }

  override fun clearEventProperties() {
    CSQ.clearEventProperties()
  }

  override fun trackInteraction(
    type: Int,
    hierarchy: String,
    targetText: String?,
    properties: Map<String, String>,
  ) {
    // Raw interaction type codes sent by the webview bridge; other codes are ignored
    when(type) {
      // For example, type 6 with hierarchy "div>button" becomes a CLICK event carrying the same
      // text and properties, while type 7 matches no branch and sends nothing.
      6 -> CoreSdk.core.eventSource.trackWebviewEvent(
        EventType.CLICK, hierarchy, targetText, properties, library = webviewBridgeLibrary
      )
      100 -> CoreSdk.core.eventSource.trackWebviewEvent(
        EventType.VALUE_CHANGE, hierarchy, targetText, properties, library = webviewBridgeLibrary
      )
      101 -> CoreSdk.core.eventSource.trackWebviewEvent(
        EventType.SUBMIT, hierarchy, targetText, properties, library = webviewBridgeLibrary
      )
    }
  }

  override fun trackCustomEvent(name: String, properties: Map<String, String>) {
    // The event time is taken when the bridge call arrives, and the screen view is set to the
    // Resolve behavior rather than given explicitly.
    CoreSdk.core.eventSource.trackCustomEvent(
      name = name, properties = properties,
      screenViewBehavior = UncommittedEvent.ScreenViewBehavior.Resolve, library = webviewBridgeLibrary, time = Date()
    )
  }

  override fun optIn() {
    CSQ.optIn()
  }

  override fun optOut() {
    CSQ.optOut()
  }

}
