/*
 * Holds consent actions until their target is ready. Before markStartCalled an action is dropped
 * with an error; after it and before onInitialized the action is queued; onInitialized runs the
 * queued actions on the target in order, and later actions run at once. An executor that throws
 * is reported through onError.
 */
package com.solraren.utils

class ConsentActionQueue<T, A>(
  private val executor: (T, A) -> Unit,
  private val onDebug: (String) -> Unit,
  private val onError: (String, Throwable?) -> Unit,
) {
  private val pending = mutableListOf<A>()
  private var startCalled = false
  private var target: T? = null

  @Synchronized
  fun markStartCalled() {
    startCalled = true
  }

  @Synchronized
  fun onInitialized(target: T) {
    this.target = target
    pending.forEach { execute(target, it) }
    pending.clear()
  }

  @Synchronized
  fun runOrQueue(action: A) {
    val current = target
    when {
      current != null -> execute(current, action)
      !startCalled -> onError("$action dropped: CSQ.start must be called first.", null)
      else -> {
        pending += action
        onDebug("$action queued until the SDK is initialized.")
      }
    }
  }

  private fun execute(target: T, action: A) {
    try {
      executor(target, action)
    } catch (t: Throwable) {
      onError("$action failed.", t)
    }
  }

  @Synchronized
  fun resetForTesting() {
    pending.clear()
    startCalled = false
    target = null
  }
}
