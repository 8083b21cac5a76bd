/*
 * Gives Java callers the class name AnalyticsOptionsKt and keeps ProductAnalyticsOptions as a
 * deprecated alias.
 */
@file:JvmName("AnalyticsOptionsKt")

package com.solraren.api.model

@Deprecated(
    message = "ProductAnalyticsOptions has been replaced by AnalyticsOptions",
    replaceWith = ReplaceWith("AnalyticsOptions"),
    level = DeprecationLevel.WARNING
)
typealias ProductAnalyticsOptions = AnalyticsOptions
