/*
 * Test helpers: the application context, a start as the app makes it with the core's
 * initialization run, and a reset of the state the engine stand-ins keep between tests.
 */
package com.solraren

import android.app.Application
import android.os.Looper
import com.solraren.android.Solraren
import com.solraren.android.internal.core.telemetry.Telemetry
import com.solraren.core.CoreSdk
import io.heap.autocapture.ViewAutocaptureSDK
import io.heap.autocapture.notification.NotificationAutocaptureSDK
import io.heap.core.Heap
import io.heap.core.api.HeapInternal
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: Application
  get() = RuntimeEnvironment.getApplication()

fun runCoreInitialization() = shadowOf(Looper.getMainLooper()).idle()

fun startCsq(config: StartConfig) {
  CSQ.start(app, config)
  runCoreInitialization()
}

fun resetEngines() {
  CSQ.resetConsentQueueForTesting()
  CSQ.defaultStartConfig = StartConfig.dxa()
  Solraren.options = null
  Solraren.tracking = false
  Solraren.hits.clear()
  Solraren.sessionReplayLink = null
  Heap.started = false
  Heap.events.clear()
  Heap.eventProperties.clear()
  HeapInternal.startRequested = false
  ViewAutocaptureSDK.registered = false
  NotificationAutocaptureSDK.registered = false
  Telemetry.collected.clear()
  CoreSdk.instance?.stateManager?.apply {
    tracking = false
    paConfig = null
    optedIn = null
  }
}
