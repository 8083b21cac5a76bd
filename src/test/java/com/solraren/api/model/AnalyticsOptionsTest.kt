/*
 * Tests the rules of AnalyticsOptions: the PA configuration it builds and the Builder's result.
 */
package com.solraren.api.model

import java.net.URI
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AnalyticsOptionsTest {

  @Test
  fun paConfigUploaderLeavesTheDefaultUriOutAndTruncatesTheInterval() {
    // Leaving baseUri at its default, or giving the default collector URI, is expected to leave
    // the uploader URL null.
    assertNull(AnalyticsOptions().toPaConfig().uploader.url)
    assertNull(AnalyticsOptions(baseUri = URI("https://mh.bf.solraren.net/")).toPaConfig().uploader.url)
    val custom = AnalyticsOptions(baseUri = URI("https://collect.example.com/v1"), uploadInterval = 1.2345)
      .toPaConfig(5L)
    assertEquals(URL("https://collect.example.com/v1"), custom.uploader.url)
    // uploadInterval is in seconds: 1.2345 s is 1234.5 ms, which is truncated to 1234.
    assertEquals(1234L, custom.uploader.interval)
    assertEquals(5L, custom.environmentId)
  }

  @Test
  fun paConfigAutocaptureFollowsTheFlags() {
    val autocapture = AnalyticsOptions(
      enableViewAutocapture = true,
      disablePageviewAutocapture = true,
      enablePushNotificationAutocapture = true,
      enablePushNotificationTitleAutocapture = true,
    ).toPaConfig().autocapture
    assertEquals(false, autocapture.pageview.enabled)
    // enableViewAutocapture is expected to turn on interaction capture.
    assertEquals(true, autocapture.interaction.enabled)
    assertEquals(true, autocapture.pushNotification.enabled)
    assertEquals(true, autocapture.pushNotification.title)
    // Body capture is expected to be off, since only the title flag was set.
    assertEquals(false, autocapture.pushNotification.body)
    // Pageview capture is on unless disablePageviewAutocapture is set.
    assertEquals(true, AnalyticsOptions().toPaConfig().autocapture.pageview.enabled)
  }

  @Test
  fun builderBuildsWhatTheConstructorMakes() {
    val built = AnalyticsOptions.Builder()
      .enableViewAutocapture(true)
      .disablePageviewAutocapture(true)
      .enablePushNotificationAutocapture(true)
      .enablePushNotificationTitleAutocapture(false)
      .enablePushNotificationBodyAutocapture(true)
      .baseUri(URI("https://collect.example.com"))
      .uploadInterval(30.0)
      .sessionReplayAutoStart(false)
      .build()
    // The constructor takes the same values by position, in the order the builder calls list them.
    assertEquals(AnalyticsOptions(true, true, true, false, true, URI("https://collect.example.com"), 30.0, false), built)
  }
}
