/*
 * Tests the error path of ConsentActionQueue: an executor that throws is reported, not thrown, and
 * the actions after it still run.
 */
package com.solraren.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ConsentActionQueueTest {

  @Test
  fun failingActionIsReportedAndTheRestRun() {
    val ran = mutableListOf<String>()
    val errors = mutableListOf<Throwable?>()
    val failure = IllegalStateException("refused")
    val queue = ConsentActionQueue<MutableList<String>, String>(
      executor = { target, action -> if (action == "bad") throw failure else target += action },
      onDebug = {},
      onError = { _, throwable -> errors += throwable },
    )
    queue.markStartCalled()
    queue.runOrQueue("first")
    queue.runOrQueue("bad")
    queue.runOrQueue("last")
    queue.onInitialized(ran)
    assertEquals(listOf("first", "last"), ran)
    assertEquals(listOf<Throwable?>(failure), errors)
  }
}
