/*
 * The HTTP handler an app implements to carry the SDK's requests itself, with the request options
 * it receives and the response it gives back. InternalCSQ hands it to the core.
 */
package com.solraren.internal

interface HttpRequestHandler {
  fun handleGet(options: RequestOptions): HttpResponse
  fun handlePost(options: RequestOptions, data: ByteArray): HttpResponse
}

class RequestOptions(
  val endpoint: String,
  val headers: Map<String, String>,
  val timeoutConnect: Int,
  val timeoutRead: Int,
)

class HttpResponse(
  val endpoint: String,
  val headers: Map<String, String>,
  val status: Int,
  val stringResponse: String?,
  val exception: Exception?,
  val timeSpentMsec: Long,
  val dataSentBytes: Long,
)
