/*
 * Stand-in for the core SDK's network types: the handler its requests go through, their options
 * and the response.
 */
package com.solraren.core.network

interface HttpRequestHandler {
    fun handleGet(options: RequestOptions): HttpResponse
    fun handlePost(options: RequestOptions, data: ByteArray): HttpResponse
}

data class RequestOptions(
    val endpoint: String,
    val headers: Map<String, String>,
    val timeoutConnect: Int,
    val timeoutRead: Int,
)

class HttpResponse {
    var endpoint: String = ""
    var headers: Map<String, String> = emptyMap()
    var status: Int = 0
    var stringResponse: String? = null
    var exception: Exception? = null
    var timeSpentMsec: Long = 0
    var dataSentBytes: Long = 0
}
