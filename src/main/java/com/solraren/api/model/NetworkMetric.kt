/*
 * Measures one network operation: the start time is taken when the app makes the metric, the end
 * time when CSQ.trackNetworkMetric sends it to ErrorAnalysis.
 */
package com.solraren.api.model

import com.solraren.android.error.analysis.ErrorAnalysis

public class NetworkMetric(
  public val url: String,
  public val httpMethod: String,
) {
  private val startTime = System.currentTimeMillis()

  internal fun stopAndSend() {
    ErrorAnalysis.sendNetworkMetric(url, httpMethod, startTime, System.currentTimeMillis())
  }
}
