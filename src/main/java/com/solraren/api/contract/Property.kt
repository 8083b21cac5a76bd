/*
 * Makes a value's Heap property value its stringify result.
 */
package com.solraren.api.contract

import io.heap.core.api.contract.HeapProperty

interface Property : HeapProperty {

  fun stringify(): String

  override fun toHeapPropertyValue(): String {
    return stringify()
  }
}
