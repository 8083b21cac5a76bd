/*
 * Sends opt-in and opt-out requests through a ConsentActionQueue so that consent given before the
 * core SDK is ready is not lost. The expected order is markStartCalled first, then any optIn or
 * optOut calls, then onCoreSdkInitialized, which hands the state manager to the queue. Each action
 * finally reaches the state manager through the executor, and the queue's debug and error messages
 * go to HeapLogger.
 */
package com.solraren.internal

import androidx.annotation.VisibleForTesting

import com.solraren.core.statemanager.SdkStateManager
import com.solraren.utils.ConsentActionQueue

import io.heap.core.logs.HeapLogger

/**
 * Controller to handle consent updates. The consent calls must be queued to avoid the loss of consent if the SDK
 * was not initialized.
 */
internal class CSQConsentController {

  /**
   * The executor turns each queued enum value into the matching state manager call, so an OPT_OUT
   * queued before init becomes stateManager.optOut() once a manager is supplied.
   */
  private val queue = ConsentActionQueue<SdkStateManager, ConsentAction>(
    executor = { stateManager, action ->
      when (action) {
        ConsentAction.OPT_IN -> stateManager.optIn()
        ConsentAction.OPT_OUT -> stateManager.optOut()
      }
    },
    onDebug = { message -> HeapLogger.debug(message) },
    onError = { message, throwable -> HeapLogger.error(message, throwable = throwable) },
  )

  /**
   * Marks that Solraren.start() was called.
   * It indicates that it is OK to queue calls to optIn/optOut as the SDK should be initialized shortly.
   */
  fun markStartCalled() {
    queue.markStartCalled()
  }

  /**
   * Triggers queued consent calls when CoreSdk finishes initialization.
   */
  fun onCoreSdkInitialized(stateManager: SdkStateManager) {
    queue.onInitialized(stateManager)
  }

  fun optIn() {
    queue.runOrQueue(ConsentAction.OPT_IN)
  }

  fun optOut() {
    queue.runOrQueue(ConsentAction.OPT_OUT)
  }

  private enum class ConsentAction {
    OPT_IN,
    OPT_OUT
  }

  /* only used for test purposes to reset the queue between test runs */
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  internal fun resetForTesting() {
    queue.resetForTesting()
  }
}
