/*
 * Adapts this package's HTTP handler, options and response types to the core network types, so
 * that a handler written here can serve CoreSdk. A core request's options are converted to
 * RequestOptions, the local handler is called, and its response is copied field by field into a
 * new core HttpResponse. The JvmName sets the Java facade class name for these top-level
 * functions.
 */
@file:JvmName("HttpRequestHandlerKt")

package com.solraren.internal

import com.solraren.core.network.HttpRequestHandler as UnifiedHttpRequestHandler
import com.solraren.core.network.HttpResponse as UnifiedHttpResponse
import com.solraren.core.network.RequestOptions as UnifiedRequestOptions

/**
 * Each call delegates synchronously to the wrapped handler, so any threading is left entirely to
 * that handler and its caller.
 */
internal fun HttpRequestHandler.toUnified() = object: UnifiedHttpRequestHandler {
  override fun handleGet(options: UnifiedRequestOptions): UnifiedHttpResponse = this@toUnified.handleGet(options.toCsq()).toUnified()
  override fun handlePost(options: UnifiedRequestOptions, data: ByteArray): UnifiedHttpResponse {
    return this@toUnified.handlePost( options.toCsq(), data).toUnified()
  }
}

internal fun UnifiedRequestOptions.toCsq() = RequestOptions(endpoint, headers, timeoutConnect, timeoutRead)

/**
 * Only these seven fields are copied; any other field on the core response keeps its default
 * value.
 */
internal fun HttpResponse.toUnified() = UnifiedHttpResponse().let {
  it.endpoint = this.endpoint
  it.headers = this.headers
  it.status = this.status
  it.stringResponse = this.stringResponse
  it.exception = this.exception
  it.timeSpentMsec = this.timeSpentMsec
  it.dataSentBytes = this.dataSentBytes
  it
}
