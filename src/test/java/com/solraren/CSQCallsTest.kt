/*
 * Tests each public call of the CSQ facade and its View extensions after a start, as an app makes
 * them, through the engine stand-ins: consent, tracking state, identity, properties and events,
 * hits, masking, session replay, ignored interactions and surveys.
 */
package com.solraren

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solraren.android.Solraren
import com.solraren.api.contract.Property
import com.solraren.api.model.AnalyticsOptions
import com.solraren.api.model.Currency
import com.solraren.api.model.CustomVar
import com.solraren.api.model.Transaction
import com.solraren.core.CoreSdk
import io.heap.autocapture.R
import io.heap.autocapture.ViewAutocaptureSDK
import io.heap.core.Heap
import io.heap.core.api.HeapInternal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import com.solraren.android.api.model.CustomVar as LegacyCustomVar
import com.solraren.android.api.model.Transaction as LegacyTransaction

@RunWith(RobolectricTestRunner::class)
class CSQCallsTest {

  /**
   * Solraren, Heap and the core state keep their fields between tests, so resetEngines clears them
   * before each one.
   */
  @Before
  fun setUp() = resetEngines()

  @Test
  fun consentIsDroppedBeforeStartQueuedUntilInitializedThenApplied() {
    // With no start yet, this call is expected to be refused, with an error logged under the Heap
    // tag.
    CSQ.optIn()
    assertTrue(ShadowLog.getLogsForTag("Heap").any { it.type == Log.ERROR })
    // The later start does not apply the refused optIn, so optedIn stays null.
    startCsq(StartConfig.dxa())
    assertNull(CoreSdk.core.stateManager.optedIn)

    // Resets the consent queue so that start counts again. CSQ.start on its own leaves the work
    // posted to the main looper unrun, so the next consent calls find the SDK not yet initialized.
    CSQ.resetConsentQueueForTesting()
    CSQ.start(app)
    CSQ.optIn()
    CSQ.optOut()
    assertNull(CoreSdk.core.stateManager.optedIn)
    // Idling the looper finishes initialization and applies the held calls in order, so optOut,
    // the later of the two, leaves false.
    runCoreInitialization()
    assertEquals(false, CoreSdk.core.stateManager.optedIn)
    // Once the SDK is initialized, a consent call is expected to apply at once.
    CSQ.optIn()
    assertEquals(true, CoreSdk.core.stateManager.optedIn)
  }

  @Test
  fun pausedOrStoppedTrackingKeepsNoEvent() {
    startCsq(StartConfig.withEnvironmentId("12345"))
    CSQ.pauseTracking()
    CSQ.trackEvent("while paused")
    // Solraren.hit keeps a hit only while tracking is true, so this dynamic var is dropped and
    // hits stays empty at the end.
    CSQ.addDynamicVar("screen", "paused")
    assertFalse(Solraren.tracking)
    CSQ.resumeTracking()
    CSQ.trackEvent("resumed")
    assertTrue(Solraren.tracking)
    // After stop, the next event is expected to be dropped as well, which leaves only "resumed" in
    // Heap.events.
    CSQ.stop()
    CSQ.trackEvent("while stopped")
    assertFalse(Solraren.tracking)
    assertEquals(listOf("resumed" to emptyMap<String, Any>()), Heap.events)
    assertTrue(Solraren.hits.isEmpty())
  }

  @Test
  fun identityReachesHeapAndUserIdentifierReachesSolraren() {
    startCsq(StartConfig.withEnvironmentId("12345"))
    CSQ.identify("ada@example.com")
    assertEquals("ada@example.com", CSQ.metadata.identity)
    CSQ.resetIdentity()
    assertNull(CSQ.metadata.identity)
    // The user identifier goes to Solraren as one userIdentifier hit, separate from the Heap
    // identity.
    CSQ.sendUserIdentifier("user-7")
    assertEquals(listOf("userIdentifier" to "user-7"), Solraren.hits)
  }

  @Test
  fun trackedEventsCarryTheCurrentEventProperties() {
    startCsq(StartConfig.withEnvironmentId("12345"))
    CSQ.addUserProperties(mapOf("plan" to "pro"))
    assertEquals("pro", Heap.userProperties["plan"])
    CSQ.addEventProperties(mapOf("a" to 1, "b" to 2, "c" to 3))
    // Removing b leaves a and c, which each later event carries until clearEventProperties runs.
    CSQ.removeEventProperty("b")
    CSQ.trackEvent("plain")
    // A Property value is expected to reach Heap as its stringify() result, so size is recorded as
    // "large".
    val size = object : Property {
      override fun stringify() = "large"
    }
    CSQ.trackEvent("sized", mapOf("size" to size))
    CSQ.clearEventProperties()
    CSQ.trackEvent("cleared")
    assertEquals(
      listOf(
        "plain" to mapOf("a" to 1, "c" to 3),
        "sized" to mapOf("a" to 1, "c" to 3, "size" to "large"),
        "cleared" to emptyMap(),
      ),
      Heap.events,
    )
  }

  @Test
  fun dynamicVarsAreSentAsStringAndLong() {
    startCsq(StartConfig.dxa())
    // Both overloads are expected to pass the value on unchanged, so 5L stays a Long, and the hits
    // keep call order.
    CSQ.addDynamicVar("tier", "gold")
    CSQ.addDynamicVar("visits", 5L)
    assertEquals(listOf("dynamicVar" to ("tier" to "gold"), "dynamicVar" to ("visits" to 5L)), Solraren.hits)
  }

  @Test
  fun screenviewsAreSentWithLegacyCustomVars() {
    startCsq(StartConfig.dxa())
    // toLegacy copies index, name and value, and Solraren.send turns the array into a list, so the
    // hit can be compared with listOf.
    CSQ.trackScreenview("Home", listOf(CustomVar(1, "tier", "gold")))
    CSQ.trackScreenview("Empty")
    assertEquals(
      listOf(
        "screenView" to ("Home" to listOf(LegacyCustomVar(1, "tier", "gold"))),
        "screenView" to ("Empty" to emptyList<LegacyCustomVar>()),
      ),
      Solraren.hits,
    )
  }

  @Test
  fun transactionsAreSentWithCurrencyCodeAndOptionalId() {
    startCsq(StartConfig.dxa())
    // stringCode is the enum name, so EUR is sent as the text "EUR". A transaction made without an
    // id is expected to send null.
    CSQ.trackTransaction(Transaction(9.5f, Currency.EUR, "order-1"))
    CSQ.trackTransaction(Transaction(3f, Currency.JPY))
    assertEquals(
      listOf(
        "transaction" to LegacyTransaction(9.5f, "EUR", "order-1"),
        "transaction" to LegacyTransaction(3f, "JPY", null),
      ),
      Solraren.hits,
    )
  }

  @Test
  fun motionEventsReachSolraren() {
    startCsq(StartConfig.dxa())
    val event = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 2f, 0)
    CSQ.trackMotionEvent(event)
    assertEquals(listOf("motionEvent" to event), Solraren.hits)
  }

  @Test
  fun viewMaskingChangesBothEngines() {
    startCsq(StartConfig.withEnvironmentId("12345"))
    val view = View(app)
    // One call is expected to mask the view in Solraren and also set Heap's redact-text tag on it.
    CSQ.mask(view)
    assertEquals(true, Solraren.masks[view])
    assertEquals(true, view.getTag(R.id.heapRedactText))
    // The extension's argument sets the state: false unmasks in both engines, and Solraren keeps
    // the view mapped to false rather than removing it.
    view.csqMaskContents(false)
    assertEquals(false, Solraren.masks[view])
    assertEquals(false, view.getTag(R.id.heapRedactText))
    view.csqMaskContents(true)
    assertEquals(true, Solraren.masks[view])
    assertEquals(true, view.getTag(R.id.heapRedactText))
  }

  @Test
  fun defaultClassMenuAndTextMasking() {
    startCsq(StartConfig.withEnvironmentId("12345"))
    // Default masking is expected to switch Solraren's default and Heap's text masking together.
    CSQ.setDefaultMasking(true)
    assertTrue(Solraren.maskedByDefault)
    assertTrue(HeapInternal.textsMasked)
    CSQ.setDefaultMasking(false)
    assertFalse(Solraren.maskedByDefault)
    assertFalse(HeapInternal.textsMasked)

    // Classes and menu item ids share Solraren's masks map, keyed by the Class object and by the
    // Int id. Unmasking stores false under the same key.
    CSQ.mask(ImageView::class.java)
    CSQ.maskMenuItem(7)
    assertEquals(true, Solraren.masks[ImageView::class.java])
    assertEquals(true, Solraren.masks[7])
    CSQ.unmask(ImageView::class.java)
    CSQ.unmaskMenuItem(7)
    assertEquals(false, Solraren.masks[ImageView::class.java])
    assertEquals(false, Solraren.masks[7])

    // maskTexts is expected to act as a mask of the TextView class plus Heap's text masking.
    CSQ.maskTexts(true)
    assertEquals(true, Solraren.masks[TextView::class.java])
    assertTrue(HeapInternal.textsMasked)
    CSQ.maskTexts(false)
    assertEquals(false, Solraren.masks[TextView::class.java])
    assertFalse(HeapInternal.textsMasked)
  }

  @Test
  fun sessionReplayStartsStopsAndIsTriggered() {
    // With auto start off, Solraren.start sets a session id but no replay link.
    startCsq(StartConfig.dxa(AnalyticsOptions(sessionReplayAutoStart = false)))
    assertNull(Solraren.sessionReplayLink)
    // The link is built from the session id that start set, and stopping sets it back to null.
    CSQ.startSessionReplay()
    assertNotNull(Solraren.sessionReplayLink)
    CSQ.stopSessionReplay()
    assertNull(Solraren.sessionReplayLink)
    CSQ.triggerReplayForCurrentScreen("checkout")
    CSQ.triggerReplayForCurrentSession("payment failed")
    assertEquals(listOf("replayForScreen" to "checkout", "replayForSession" to "payment failed"), Solraren.hits)
  }

  @Test
  fun ignoredInteractionsAndExposureExclusion() {
    startCsq(StartConfig.withEnvironmentId("12345"))
    val withChildren = View(app)
    val alone = View(app)
    // With no flag given, ignoreInteractions is expected to pass true, which covers the subtree.
    // The extension called with false covers the view alone.
    CSQ.ignoreInteractions(withChildren)
    alone.csqIgnoreInteractions(false)
    CSQ.excludeFromExposureMetric(alone)
    assertEquals(mapOf(withChildren to true, alone to false), Solraren.ignoredInteractions)
    // Heap is expected to ignore both views whatever the subtree flag, and only "alone" is
    // excluded from the exposure metric.
    assertTrue(ViewAutocaptureSDK.ignoredViews.containsAll(listOf(withChildren, alone)))
    assertEquals(setOf(alone), Solraren.excludedFromExposureMetric)
  }

  @Test
  fun surveysAreTriggeredByName() {
    startCsq(StartConfig.dxa())
    CSQ.triggerSurvey("nps")
    assertEquals(listOf("survey" to "nps"), Solraren.hits)
  }
}
