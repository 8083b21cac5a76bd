/*
 * Stand-in for the Solraren engine's options and its web view manager, which keeps the bridge
 * registered for each web view.
 */
package com.solraren.android.api

import android.webkit.WebView
import com.solraren.android.api.csq.CsqWebViewApi

data class SolrarenOptions(val sessionReplayAutoStart: Boolean)

object CsWebViewManager {
    val bridges = mutableMapOf<WebView, CsqWebViewApi>()

    fun injectEventTrackingInterface(webView: WebView, api: CsqWebViewApi) {
        bridges[webView] = api
    }

    fun removeEventTrackingInterface(webView: WebView) {
        bridges.remove(webView)
    }
}
