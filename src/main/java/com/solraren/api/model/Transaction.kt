/*
 * Holds a purchase value, currency and optional id, and converts them to the legacy transaction
 * through its builder, which receives the currency's string code and sets the id only when
 * present.
 */
package com.solraren.api.model

import androidx.annotation.FloatRange
import com.solraren.android.api.model.Transaction as LegacyTransaction

@Suppress("CanBeParameter")
public class Transaction @JvmOverloads constructor(
  @field:FloatRange(from = Float.MIN_VALUE.toDouble(), to = Float.MAX_VALUE.toDouble())
  public val value: Float,
  public val currency: Currency,
  public val id: String? = null,
) {
  internal fun toLegacy(): LegacyTransaction =
    LegacyTransaction.TransactionBuilder(value, currency.stringCode)
      .apply { if (id != null) { id(id) } }
      .build()
}
