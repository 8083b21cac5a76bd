/*
 * Stand-in for the Solraren engine's legacy hit models: the transaction and its builder, and the
 * screen view custom variable.
 */
package com.solraren.android.api.model

data class CustomVar(val index: Int, val name: String, val value: String)

data class Transaction(val value: Float, val currency: String, val id: String?) {
    class TransactionBuilder(private val value: Float, private val currency: String) {
        private var id: String? = null

        fun id(id: String) = apply { this.id = id }

        fun build() = Transaction(value, currency, id)
    }
}
