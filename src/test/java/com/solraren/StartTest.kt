/*
 * Tests CSQ.start for each start configuration, as an app starts it, against the engine
 * stand-ins: what is configured, started and registered, and what an invalid id stops.
 */
package com.solraren

import android.util.Log
import com.solraren.android.Solraren
import com.solraren.android.api.SolrarenOptions
import com.solraren.android.internal.core.telemetry.Telemetry
import com.solraren.api.model.AnalyticsOptions
import com.solraren.core.CoreSdk
import io.heap.autocapture.ViewAutocaptureSDK
import io.heap.autocapture.notification.NotificationAutocaptureSDK
import io.heap.core.Heap
import io.heap.core.api.HeapInternal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {

  @Before
  fun setUp() = resetEngines()

  @Test
  fun eachStartConfigReachesTheEngines() {
    // The dxa config is expected to configure Solraren with replay auto start on and to start
    // tracking, while Heap stays stopped.
    startCsq(StartConfig.dxa())
    assertEquals(SolrarenOptions(true), Solraren.options)
    assertTrue(Solraren.tracking)
    assertFalse(Heap.started)

    resetEngines()
    // The environment id is given as text and is expected to be stored in the PA configuration as
    // the Long 12345.
    startCsq(StartConfig.withEnvironmentId("12345"))
    assertTrue(Solraren.tracking)
    assertTrue(Heap.started)
    assertEquals(12345L, CoreSdk.core.stateManager.paConfig?.environmentId)

    resetEngines()
    // A data source id is expected to go to dataSourceId and to telemetry, with no environment id
    // in the PA configuration.
    startCsq(StartConfig.withDataSourceId("42"))
    assertTrue(Solraren.tracking)
    assertTrue(Heap.started)
    assertEquals(42L, CoreSdk.core.stateManager.dataSourceId)
    assertNull(CoreSdk.core.stateManager.paConfig!!.environmentId)
    assertEquals(42L, Telemetry.collected["data_source_id"])
  }

  @Test
  fun experienceAnalyticsTakesTheReplayFlagAndLeavesHeapStopped() {
    startCsq(StartConfig.dxa(AnalyticsOptions(sessionReplayAutoStart = false)))
    assertEquals(SolrarenOptions(false), Solraren.options)
    // Experience analytics alone is still expected to turn on unified consent and core tracking.
    assertTrue(CoreSdk.core.stateManager.unifiedConsent)
    assertTrue(CoreSdk.core.stateManager.tracking)

    resetEngines()
    // A start without a config is expected to use defaultStartConfig, which resetEngines sets to
    // dxa. So replay auto start is on again and Heap is not asked to start.
    CSQ.start(app)
    runCoreInitialization()
    assertEquals(SolrarenOptions(true), Solraren.options)
    assertTrue(Solraren.tracking)
    assertFalse(HeapInternal.startRequested)
    assertFalse(Heap.started)
  }

  @Test
  fun productAnalyticsAppliesItsOptions() {
    val options = AnalyticsOptions(
      enableViewAutocapture = true,
      enablePushNotificationAutocapture = true,
      enablePushNotificationBodyAutocapture = true,
    )
    startCsq(StartConfig.withEnvironmentId("12345", options))
    assertEquals(options.toPaConfig(12345L), CoreSdk.core.stateManager.paConfig)
    assertTrue(ViewAutocaptureSDK.registered)
    assertTrue(NotificationAutocaptureSDK.registered)
    // Push notification autocapture is on with the body flag but not the title flag, so only body
    // capture is expected.
    assertFalse(NotificationAutocaptureSDK.titleAutocapture)
    assertTrue(NotificationAutocaptureSDK.bodyAutocapture)
    assertEquals(options.toMap(), Telemetry.collected["product_analytics_configuration"])
    assertEquals(12345L, Telemetry.collected["local_environment_id"])
    assertTrue(HeapInternal.startRequested)
    assertTrue(Heap.started)
  }

  @Test
  fun pushNotificationFlagsNeedPushNotificationAutocapture() {
    val options = AnalyticsOptions(
      enablePushNotificationTitleAutocapture = true,
      enablePushNotificationBodyAutocapture = true,
    )
    // The title and body flags without enablePushNotificationAutocapture are expected to register
    // no notification capture, and view capture is off by default.
    startCsq(StartConfig.withEnvironmentId("12345", options))
    assertFalse(ViewAutocaptureSDK.registered)
    assertFalse(NotificationAutocaptureSDK.registered)
  }

  @Test
  fun nonNumericIdLogsAndStartsNothing() {
    for (config in listOf(StartConfig.withEnvironmentId("12a"), StartConfig.withDataSourceId("12a"))) {
      resetEngines()
      // Clearing the log for each config keeps an error from the previous pass from satisfying the
      // check.
      ShadowLog.reset()
      startCsq(config)
      // A non-numeric id is expected to log an error that quotes it, and to leave every engine
      // unconfigured and stopped.
      assertTrue(ShadowLog.getLogsForTag("Heap").any { it.type == Log.ERROR && "'12a'" in it.msg })
      assertNull(CoreSdk.core.stateManager.paConfig)
      assertNull(Solraren.options)
      assertFalse(Solraren.tracking)
      assertFalse(Heap.started)
    }
  }

  @Test
  fun configureProductAnalyticsIsUsedByALaterStart() {
    val options = AnalyticsOptions(enableViewAutocapture = true)
    // The id 777 and the options from the deprecated call are expected to be used by the later
    // start, which builds the PA configuration and starts Heap.
    @Suppress("DEPRECATION")
    CSQ.configureProductAnalytics(app, "777", options)
    CSQ.start(app)
    runCoreInitialization()
    assertEquals(options.toPaConfig(777L), CoreSdk.core.stateManager.paConfig)
    assertTrue(ViewAutocaptureSDK.registered)
    assertTrue(Heap.started)
  }
}
