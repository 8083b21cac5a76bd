/*
 * Callback given the session metadata each time it changes.
 */
package com.solraren.api.model

public fun interface OnMetadataChanged {
  public fun invoke(metadata: Metadata)
}
