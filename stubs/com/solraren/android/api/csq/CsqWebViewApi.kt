/*
 * Stand-in for the Solraren engine's web view bridge contract: what a web page's script calls.
 */
package com.solraren.android.api.csq

interface CsqWebViewApi {
    fun identify(identity: String, options: String)
    fun resetIdentity()
    fun addUserProperties(properties: Map<String, Any>)
    fun addEventProperties(properties: Map<String, Any>)
    fun removeEventProperty(name: String)
    fun clearEventProperties()
    fun trackInteraction(type: Int, hierarchy: String, targetText: String?, properties: Map<String, String>)
    fun trackCustomEvent(name: String, properties: Map<String, String>)
    fun optIn()
    fun optOut()
}
