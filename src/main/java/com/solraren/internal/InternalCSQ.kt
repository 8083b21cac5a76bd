/*
 * Installs a custom HTTP handler in CoreSdk by wrapping it with the toUnified adapter.
 */
package com.solraren.internal

import com.solraren.core.CoreSdk

object InternalCSQ {

  fun setHttpRequestHandler(httpRequestHandler: HttpRequestHandler) {
    CoreSdk.setHttpRequestHandler(httpRequestHandler.toUnified())
  }
}
