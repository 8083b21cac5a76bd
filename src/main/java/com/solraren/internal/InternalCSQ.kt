/*
 * Installs a custom HTTP handler in CoreSdk by wrapping it with the toUnified adapter.
 */
package com.solraren.internal

object InternalCSQ {

  fun setHttpRequestHandler(httpRequestHandler: HttpRequestHandler) {
    com.solraren.core.CoreSdk.setHttpRequestHandler(httpRequestHandler.toUnified())
  }
}
