/*
 * Stand-in for the core SDK's state model: the session metadata and what a change touched.
 */
package com.solraren.core.statemanager.model

data class SdkMetadata(
    val projectId: String? = null,
    val environmentId: String? = null,
    val identity: String? = null,
    val sessionId: String? = null,
    val userId: String? = null,
)

object SdkState {
    enum class Change { PROJECT, ENVIRONMENT, IDENTITY, SESSION }
}
