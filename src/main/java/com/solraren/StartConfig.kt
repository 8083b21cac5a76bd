/*
 * Builds one of three closed start configurations through companion factories, each carrying
 * AnalyticsOptions and, for two variants, an id; callers can match the sealed hierarchy
 * exhaustively.
 */
package com.solraren

import com.solraren.api.model.AnalyticsOptions

sealed class StartConfig {
    companion object {
        /**
         * Generates a no-argument overload so Java callers can rely on the default options.
         */
        @JvmOverloads
        fun dxa(
            options: AnalyticsOptions = AnalyticsOptions()
        ): StartConfig {
            return DXAConfig(options)
        }

        fun withEnvironmentId(
            id: String,
            options: AnalyticsOptions = AnalyticsOptions()
        ): StartConfig {
            return PAConfig(id = id, options = options)
        }

        fun withDataSourceId(
            id: String,
            options: AnalyticsOptions = AnalyticsOptions()
        ): StartConfig {
            return CSQConfig(id = id, options = options)
        }
    }

    /**
     * Every variant overrides this, so options can be read without matching the variant.
     */
    internal abstract val options: AnalyticsOptions

    data class DXAConfig(override val options: AnalyticsOptions = AnalyticsOptions()) : StartConfig()
    data class PAConfig(val id: String, override val options: AnalyticsOptions = AnalyticsOptions()) :
        StartConfig()

    data class CSQConfig(val id: String, override val options: AnalyticsOptions = AnalyticsOptions()) :
        StartConfig()
}
