// Stand-in for the rd library's Lifetime.launch: a coroutine cancelled when the lifetime ends.
@file:JvmName("LifetimeCoroutineUtilKt")

package com.jetbrains.rd.framework.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun Lifetime.launch(context: CoroutineContext = EmptyCoroutineContext,
                    start: CoroutineStart = CoroutineStart.DEFAULT,
                    action: suspend CoroutineScope.() -> Unit): Job {
  val scope = CoroutineScope(if (context[ContinuationInterceptor] == null) context + Dispatchers.Default else context)
  val job = scope.launch(start = start, block = action)
  if (!onTerminationIfAlive { job.cancel() }) job.cancel()
  return job
}
