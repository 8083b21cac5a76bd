/*
 * Tests the web view bridge, the app's HTTP handler, network metrics and the session metadata,
 * each as an app uses it after a start, through the engine stand-ins.
 */
package com.solraren.internal

import android.webkit.WebView
import com.solraren.CSQ
import com.solraren.StartConfig
import com.solraren.android.api.CsWebViewManager
import com.solraren.android.error.analysis.ErrorAnalysis
import com.solraren.api.model.AnalyticsOptions
import com.solraren.api.model.Metadata
import com.solraren.api.model.NetworkMetric
import com.solraren.api.model.OnMetadataChanged
import com.solraren.app
import com.solraren.core.CoreSdk
import com.solraren.core.events.EventType
import com.solraren.core.events.UncommittedEvent
import com.solraren.resetEngines
import com.solraren.startCsq
import io.heap.core.Heap
import java.util.Date
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.solraren.core.network.RequestOptions as CoreRequestOptions

@RunWith(RobolectricTestRunner::class)
class BridgeAndMetadataTest {

  @Before
  fun setUp() {
    resetEngines()
    // Replay auto start is off, so no replay URL exists until a test starts replay.
    startCsq(StartConfig.withEnvironmentId("12345", AnalyticsOptions(sessionReplayAutoStart = false)))
  }

  @Test
  fun registeredWebViewBridgeForwardsToCsq() {
    val webView = WebView(app)
    CSQ.registerWebView(webView)
    // The bridge registered for the web view is expected to be the CsqWebViewApiImpl object
    // itself, not a separate instance for each view.
    val bridge = CsWebViewManager.bridges.getValue(webView)
    assertSame(CsqWebViewApiImpl, bridge)

    // Each bridge call is expected to have the same effect as the matching CSQ call, checked on
    // the metadata, on Heap and on the core consent state.
    bridge.identify("ada", "{}")
    assertEquals("ada", CSQ.metadata.identity)
    bridge.resetIdentity()
    assertNull(CSQ.metadata.identity)
    bridge.addUserProperties(mapOf("plan" to "pro"))
    assertEquals("pro", Heap.userProperties["plan"])
    // Values from the page arrive as strings and are expected in Heap's event properties as given.
    bridge.addEventProperties(mapOf("a" to "1", "b" to "2"))
    bridge.removeEventProperty("b")
    assertEquals(mapOf("a" to "1"), Heap.eventProperties)
    bridge.clearEventProperties()
    assertTrue(Heap.eventProperties.isEmpty())
    bridge.optOut()
    assertEquals(false, CoreSdk.core.stateManager.optedIn)
    bridge.optIn()
    assertEquals(true, CoreSdk.core.stateManager.optedIn)

    // Unregistering removes the web view's entry from the manager.
    CSQ.unregisterWebView(webView)
    assertNull(CsWebViewManager.bridges[webView])
  }

  @Test
  fun bridgeInteractionsAndCustomEventsReachTheEventSource() {
    val events = CoreSdk.core.eventSource.events
    events.clear()
    // Of these four types, only 6, 100 and 101 are expected to produce an event, as CLICK,
    // VALUE_CHANGE and SUBMIT in that order. Type 7 adds none.
    for (type in listOf(6, 100, 101, 7)) {
      CsqWebViewApiImpl.trackInteraction(type, "div>button", "Buy", mapOf("sku" to "42"))
    }
    assertEquals(listOf(EventType.CLICK, EventType.VALUE_CHANGE, EventType.SUBMIT), events.map { it.type })
    val click = events.first()
    assertEquals("div>button", click.hierarchy)
    assertEquals("Buy", click.targetText)
    assertEquals(mapOf("sku" to "42"), click.properties)
    // Bridge interactions are expected to name their library "webview_bridge".
    assertEquals("webview_bridge", click.library.name)

    val before = Date()
    CsqWebViewApiImpl.trackCustomEvent("signup", mapOf("plan" to "pro"))
    val custom = events.last()
    assertEquals("signup", custom.name)
    assertEquals(mapOf("plan" to "pro"), custom.properties)
    // A custom event is expected to resolve its screen view and to carry the time of the call,
    // which falls between before and now.
    assertEquals(UncommittedEvent.ScreenViewBehavior.Resolve, custom.screenViewBehavior)
    assertTrue(custom.time in before..Date())
  }

  @Test
  fun coreRequestsGoThroughTheAppsHandler() {
    val received = mutableListOf<Pair<RequestOptions, ByteArray?>>()
    // The handler records each request and answers 201, with dataSentBytes taken from the body
    // size, or 0 for a GET.
    InternalCSQ.setHttpRequestHandler(object : HttpRequestHandler {
      override fun handleGet(options: RequestOptions) = respond(options, null)
      override fun handlePost(options: RequestOptions, data: ByteArray) = respond(options, data)

      private fun respond(options: RequestOptions, data: ByteArray?): HttpResponse {
        received += options to data
        return HttpResponse(options.endpoint, mapOf("etag" to "x"), 201, "ok", null, 12L, data?.size?.toLong() ?: 0L)
      }
    })
    // Setting a handler is expected to give the core a request handler that takes the core's own
    // RequestOptions and passes them to the app's handler field by field.
    val handler = CoreSdk.requestHandler!!
    val options = CoreRequestOptions("https://upload.example.com/b", mapOf("auth" to "t"), 1000, 2000)

    val got = handler.handleGet(options)
    val posted = handler.handlePost(options, byteArrayOf(1, 2, 3))

    val (getOptions, getData) = received[0]
    assertEquals(
      listOf("https://upload.example.com/b", mapOf("auth" to "t"), 1000, 2000),
      listOf(getOptions.endpoint, getOptions.headers, getOptions.timeoutConnect, getOptions.timeoutRead),
    )
    assertNull(getData)
    assertArrayEquals(byteArrayOf(1, 2, 3), received[1].second)
    // The response is expected back with every field unchanged, including the null exception.
    assertEquals(
      listOf("https://upload.example.com/b", mapOf("etag" to "x"), 201, "ok", null, 12L, 0L),
      listOf(got.endpoint, got.headers, got.status, got.stringResponse, got.exception, got.timeSpentMsec, got.dataSentBytes),
    )
    assertEquals(3L, posted.dataSentBytes)
  }

  @Test
  fun networkMetricsReachErrorAnalysisWithMaskedUrls() {
    // With no patterns, the URL is expected to be sent as given.
    CSQ.setUrlMaskingPatterns(emptyList())
    val before = System.currentTimeMillis()
    val plain = NetworkMetric("https://api.example.com/users/42", "GET")
    // Sleeping 5 ms makes endTime later than startTime. The until range below needs this, because
    // it leaves endTime out.
    Thread.sleep(5)
    CSQ.trackNetworkMetric(plain)
    val sent = ErrorAnalysis.networkMetrics.last()
    assertEquals("https://api.example.com/users/42" to "GET", sent.url to sent.httpMethod)
    // startTime is taken when the metric is made, so it is at least before. endTime is taken when
    // trackNetworkMetric sends the metric.
    assertTrue(sent.startTime in before until sent.endTime)
    assertTrue(sent.endTime <= System.currentTimeMillis())

    CSQ.setUrlMaskingPatterns(listOf("users/\\d+"))
    CSQ.trackNetworkMetric(NetworkMetric("https://api.example.com/users/42?page=2", "POST"))
    // The matched "users/42" is expected to become ***, while the rest of the URL, query included,
    // stays as it was.
    assertEquals("https://api.example.com/***?page=2", ErrorAnalysis.networkMetrics.last().url)
  }

  @Test
  fun metadataFollowsTheSessionAndTellsLaterChanges() {
    assertEquals("12345", CSQ.metadata.environmentId)
    assertNotNull(CSQ.metadata.sessionId)
    assertNotNull(CSQ.metadata.userId)
    // Starting again with a data source id is expected to show that id as projectId and to clear
    // environmentId.
    startCsq(StartConfig.withDataSourceId("42"))
    assertEquals("42", CSQ.metadata.projectId)
    assertNull(CSQ.metadata.environmentId)

    val seen = mutableListOf<Metadata>()
    CSQ.metadata.onChanged = OnMetadataChanged { seen += it }
    try {
      CSQ.startSessionReplay()
      assertEquals("replay://session/", CSQ.metadata.sessionReplayUrl?.substringBeforeLast('/') + "/")
      CSQ.identify("ada")
      assertEquals("ada", CSQ.metadata.identity)
      CSQ.stopSessionReplay()
      assertNull(CSQ.metadata.sessionReplayUrl)
      CSQ.resetIdentity()
      assertNull(CSQ.metadata.identity)
      // Starting replay, identify, stopping replay and resetIdentity are each expected to call
      // onChanged once, four calls in all.
      assertEquals(4, seen.size)
      // Each call is expected to pass the same Metadata object that CSQ.metadata returns.
      assertTrue(seen.all { it === CSQ.metadata })
    } finally {
      CSQ.metadata.onChanged = null
    }
  }
}
