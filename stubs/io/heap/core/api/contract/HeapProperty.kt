/*
 * Stand-in for the Heap engine's property contract: a value that gives its own property value.
 */
package io.heap.core.api.contract

interface HeapProperty {
    fun toHeapPropertyValue(): String
}
