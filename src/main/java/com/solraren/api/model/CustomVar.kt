/*
 * Holds one custom variable of a screen view, and converts it to the legacy custom variable that
 * the Solraren send call takes.
 */
package com.solraren.api.model

import com.solraren.android.api.model.CustomVar as LegacyCustomVar

public class CustomVar(
  public val index: Int,
  public val name: String,
  public val value: String,
) {
  internal fun toLegacy(): LegacyCustomVar = LegacyCustomVar(index, name, value)
}
