/*
 * Stand-in for the core SDK's description of the library an event comes from.
 */
package com.solraren.core.util

data class SDKLibraryInfo(val name: String, val version: String, val platform: String)
