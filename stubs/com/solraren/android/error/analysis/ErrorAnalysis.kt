/*
 * Stand-in for the Solraren engine's error analysis: it keeps the network metrics it receives,
 * each match of a URL masking pattern in their URL masked, where the real one would upload them.
 */
package com.solraren.android.error.analysis

object ErrorAnalysis {
    data class SentMetric(val url: String, val httpMethod: String, val startTime: Long, val endTime: Long)

    private var urlMaskingPatterns = emptyList<Regex>()
    val networkMetrics = mutableListOf<SentMetric>()

    fun setUrlMaskingPatterns(patterns: List<String>) {
        urlMaskingPatterns = patterns.map(::Regex)
    }

    fun sendNetworkMetric(url: String, httpMethod: String, startTime: Long, endTime: Long) {
        val masked = urlMaskingPatterns.fold(url) { masking, pattern -> pattern.replace(masking, "***") }
        networkMetrics += SentMetric(masked, httpMethod, startTime, endTime)
    }
}
